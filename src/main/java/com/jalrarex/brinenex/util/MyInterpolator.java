package com.jalrarex.brinenex.util;

import android.view.animation.Interpolator;

/**
 * Eases out: fast at the start, slowing to a stop (cubic).
 */
public class MyInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        float t = 1.0f - input;
        return 1.0f - t * t * t;
    }
}
