package com.jalrarex.brinenex.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.jalrarex.common.utils.Fglass;

/**
 * Background blur for headers and covers.
 */
public class Blur {

    private static final int DEFAULT_RADIUS = 25;
    private static Blur sInstance;

    public static synchronized Blur getInstance() {
        if (sInstance == null) {
            sInstance = new Blur();
        }
        return sInstance;
    }

    /**
     * Blurs the bitmap in place (a copy when it is immutable) and returns it. light lays a white
     * veil over the result.
     */
    public Bitmap blurWithRenderScript(Bitmap bitmap, boolean light) {
        Bitmap result = Fglass.doBlur(bitmap, DEFAULT_RADIUS, true);
        if (light) {
            new Canvas(result).drawColor(0x4DFFFFFF);
        }
        return result;
    }

    /**
     * Returns a blurred copy; recycle frees the source afterwards.
     */
    public Bitmap blurWithRenderScript(Bitmap bitmap, float radius, boolean recycle) {
        Bitmap result = Fglass.doBlur(bitmap, Math.round(radius), false);
        if (recycle && result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    public void destroy() {
        synchronized (Blur.class) {
            sInstance = null;
        }
    }
}
