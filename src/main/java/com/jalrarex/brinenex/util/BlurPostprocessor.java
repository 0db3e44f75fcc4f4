/*
 * Blurs an image for Fresco in three steps: it shrinks the source by the sampling factor, blurs
 * that small copy with Fglass.doBlur, and stretches the result over the whole destination bitmap.
 * Both settings are fixed at construction, and getName builds the name from them, so instances
 * with different settings get different names.
 */
package com.jalrarex.brinenex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.facebook.imagepipeline.request.BasePostprocessor;
import com.jalrarex.common.utils.Fglass;

/**
 * Fresco postprocessor that blurs the image: it is scaled down by sampling, blurred with radius
 * and drawn back at full size.
 */
public class BlurPostprocessor extends BasePostprocessor {

    protected final Context mContext;
    protected final int mRadius;
    protected final int mSampling;

    public BlurPostprocessor(Context context, int radius, int sampling) {
        mContext = context.getApplicationContext();
        mRadius = radius;
        // Sampling below 1 is raised to 1, so the divisions in process can never divide by zero.
        mSampling = Math.max(1, sampling);
    }

    @Override
    public void process(Bitmap dest, Bitmap source) {
        // A 1080x720 source with sampling 4 becomes 270x180. The floor of 1 keeps a tiny source
        // from giving a width or height of 0, which createScaledBitmap does not accept.
        int width = Math.max(1, source.getWidth() / mSampling);
        int height = Math.max(1, source.getHeight() / mSampling);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        Bitmap blurred = Fglass.doBlur(small, mRadius, true);
        new Canvas(dest).drawBitmap(blurred, null, new Rect(0, 0, dest.getWidth(), dest.getHeight()), null);
        // doBlur may hand back small itself. The extra recycle runs only when it returned a
        // separate bitmap, so each bitmap is recycled once.
        if (blurred != small) {
            blurred.recycle();
        }
        small.recycle();
    }

    @Override
    public String getName() {
        return getClass().getSimpleName() + "(" + mRadius + "," + mSampling + ")";
    }
}
