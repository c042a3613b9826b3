/*
 * Shows a percentage in a pie chart with matching centre text and a one-second animation. The
 * value comes from the fragment arguments in onCreate and is drawn once the view exists.
 * setVallaBexPercentage can redraw it later with a new value.
 */
package com.vallabex.vallabex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import az.plainpie.PieView;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class VallaBexSummaryFragment extends androidx.fragment.app.Fragment {

    private PieView pieView;
    private double percentage = 0.0;

    public static VallaBexSummaryFragment newInstance(double vallaBexPercentage) {
        VallaBexSummaryFragment fragment = new VallaBexSummaryFragment();
        Bundle args = new Bundle();

        // The value is passed as an argument and read back into percentage in onCreate(), before the view
        // is built.
        args.putDouble("vallaBexPercentage", vallaBexPercentage);

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.monitoring_vallabex_summary_fragment, container, false);

        pieView = rootView.findViewById(R.id.pieView);

        int color = getResources().getColor(R.color.colorPrimary);
        pieView.setPercentageBackgroundColor(color);

        setVallaBexPercentage(percentage);

        return rootView;
    }

    /**
     * Needs onCreateView to have run, since pieView must be set. The value is already a
     * percentage: 42.31 shows as "42.4%" after rounding up to one decimal, while the pie receives
     * it as a float.
     */
    public void setVallaBexPercentage(double vallaBexPercentage)
    {

        pieView.setPieInnerPadding(100);

        percentage = vallaBexPercentage;

        DecimalFormat df = new DecimalFormat("#.#");
        df.setRoundingMode(RoundingMode.CEILING);
        String strPercentage = df.format(percentage) + "%" ;


        pieView.setPercentage((float)percentage);

        pieView.setInnerText(strPercentage);


        Animation animation = new az.plainpie.c.a_2(pieView);

        // Duration is in milliseconds, so the animation runs for one second.
        animation.setDuration(1000);

        pieView.startAnimation(animation);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to 0.0 when the key is absent.
        percentage = getArguments().getDouble("vallaBexPercentage", 0.0);

    }
}
