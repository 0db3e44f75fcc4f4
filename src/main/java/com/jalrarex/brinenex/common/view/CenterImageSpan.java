/*
 * Image span that draws its bitmap aligned to the line bottom, or to the baseline, and can shift
 * it right. The drawable is cached through a weak reference and rebuilt on demand.
 */
package com.jalrarex.brinenex.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class CenterImageSpan extends ImageSpan {
    private WeakReference<Drawable> mDrawableRef;
    private int mHoritanzalOffset;

    public CenterImageSpan(Context context, Bitmap b, int verticalAlignment, int horitanzalOffset) {
        super(context, b, verticalAlignment);
        mHoritanzalOffset = horitanzalOffset;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top,
                     int y, int bottom, Paint paint) {
        final Drawable d = getCachedDrawable();
        canvas.save();

        // Moves the image so its bounds' bottom meets the line bottom; for example, bottom 100 and
        // bounds bottom 40 give transY 60.
        int transY = bottom - d.getBounds().bottom;
        if (mVerticalAlignment == ALIGN_BASELINE) {
            // Baseline alignment lifts the image by the font descent, so with descent 8 the 60
            // becomes 52.
            transY -= paint.getFontMetricsInt().descent;
        }

        // Only a positive offset shifts the image right; zero or negative values draw it at x.
        if (mHoritanzalOffset > 0) {
            canvas.translate(x + mHoritanzalOffset, transY);
        } else {
            canvas.translate(x, transY);
        }
        d.draw(canvas);
        // Restoring the canvas keeps the translation from affecting later drawing on the same
        // canvas.
        canvas.restore();

    }

    // Redefined locally because it is a private member from DynamicDrawableSpan
    private Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = mDrawableRef;
        Drawable d = null;

        if (wr != null)
            d = wr.get();

        // Rebuilds the drawable when none is cached yet or the weak reference has been cleared.
        if (d == null) {
            d = getDrawable();
            mDrawableRef = new WeakReference<Drawable>(d);
        }

        return d;
    }
}
