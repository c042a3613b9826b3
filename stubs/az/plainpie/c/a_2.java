/*
 * Stand-in for the plainpie library's pie animation: sweeps the pie's arc from 0 to the
 * percentage it had when the animation was made.
 */
package az.plainpie.c;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import az.plainpie.PieView;

public class a_2 extends Animation {

    private final PieView pieView;
    private final float targetPercentage;

    public a_2(PieView pieView) {
        this.pieView = pieView;
        this.targetPercentage = pieView.getPercentage();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        pieView.setPercentage(targetPercentage * interpolatedTime);
    }
}
