package com.jalrarex.brinenex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Blur for the weather background, darkened a little so white text on it stays readable.
 */
public class BlurWeatherProcessor extends BlurPostprocessor {

    public BlurWeatherProcessor(Context context, int radius, int sampling) {
        super(context, radius, sampling);
    }

    @Override
    public void process(Bitmap dest, Bitmap source) {
        super.process(dest, source);
        new Canvas(dest).drawColor(0x33000000);
    }
}
