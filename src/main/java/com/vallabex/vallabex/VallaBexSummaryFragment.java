package com.vallabex.vallabex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import az.plainpie.PieView;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Shows the safe-drive percentage as an animated pie chart.
 */
public class VallaBexSummaryFragment extends b.j.a.d {

    private PieView pieView;
    private double percentage = 0.0;

    public static VallaBexSummaryFragment newInstance(double vallaBexPercentage) {
        VallaBexSummaryFragment fragment = new VallaBexSummaryFragment();
        Bundle args = new Bundle();

        // The value is passed as an argument and read back into percentage in c(), before the view
        // is built.
        args.putDouble("vallaBexPercentage", vallaBexPercentage);

        fragment.m(args);
        return fragment;
    }


    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.monitoring_vallabex_summary_fragment, container, false);

        pieView = (PieView) rootView.findViewById(R.id.pieView);

        int color = u().getColor(R.color.colorPrimary);
        pieView.setPercentageBackgroundColor(color);

        setVallaBexPercentage(percentage);

        return rootView;
    }

    public void setVallaBexPercentage(double vallaBexPercentage)
    {

        // This method may be called again later with a new value. Each call re-applies the
        // padding, sets the text and restarts the one-second animation.
        pieView.setPieInnerPadding(100);

        percentage = vallaBexPercentage;

        DecimalFormat df = new DecimalFormat("#.#");
        df.setRoundingMode(RoundingMode.CEILING);
        // Here the value is already a percentage and is not scaled. CEILING turns 87.34 into
        // "87.4%".
        String strPercentage = df.format(percentage) + "%" ;


        pieView.setPercentage((float)percentage);

        pieView.setInnerText(strPercentage);


        Animation animation = new az.plainpie.c.a_2(pieView);

        animation.setDuration(1000);

        pieView.startAnimation(animation);
    }


    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);

        percentage = i().getDouble("vallaBexPercentage", 0.0);

    }
}
