/*
 * Declares how a view shows a loaded bitmap with display settings, or a failure bitmap.
 */
package com.jalrarex.common.bitmap.display;

import android.graphics.Bitmap;
import android.view.View;

import com.jalrarex.common.bitmap.core.BitmapDisplayConfig;

public interface Displayer {
    public void loadCompletedisplay(View imageView, Bitmap bitmap, BitmapDisplayConfig config);
    public void loadFailDisplay(View imageView, Bitmap bitmap);
}
