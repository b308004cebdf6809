/*
 * Eases animations as 1 - e^(-t/amplitude)·cos(frequency·t), starting at 0 and oscillating toward
 * 1; t=1 with 0.2 and 20 gives about 0.997.
 */
package com.galnoren.smartqrscanner;

import android.view.animation.Interpolator;

class MyBounceInterpolator implements Interpolator {
    private double mAmplitude = 1;
    private double mFrequency = 10;

    MyBounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) *
                Math.cos(mFrequency * time) + 1);
    }
}
