/*
 * Blurs each bitmap in place with RenderScript as a Fresco postprocessor; any Throwable is printed
 * and swallowed, so a failed blur does not propagate out of process.
 */
package com.jalrarex.brinenex.util.image;

import android.graphics.Bitmap;

import com.facebook.imagepipeline.request.BasePostprocessor;
import com.jalrarex.brinenex.util.Blur;

/**
 * Bitmap的加工类,主要实现模糊效果
 */
public class ImageBlurUtil extends BasePostprocessor {

    @Override
    public void process(Bitmap bitmap) {
        try {
            Blur.getInstance().blurWithRenderScript(bitmap, false);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }
}
