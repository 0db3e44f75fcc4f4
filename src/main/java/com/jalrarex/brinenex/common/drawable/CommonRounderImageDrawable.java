/*
 * Draws a bitmap stretched to fill the drawable's bounds, clipped to a rounded rectangle. The
 * constructor binds the bitmap to a clamping shader on the paint; each draw resizes the shader's
 * matrix to the current bounds and paints one round rect through it, so the bitmap is never drawn
 * directly.
 */
package com.jalrarex.brinenex.common.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.jalrarex.brinenex.util.ViewUtils;

/**
 * A bitmap drawn to fill its bounds with rounded corners.
 */
public class CommonRounderImageDrawable extends Drawable {

    private final Bitmap mBitmap;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final BitmapShader mShader;
    private final float mRadius;
    /**
     * Reused by every draw to hold the current bounds as floats.
     */
    private final RectF mRect = new RectF();

    public CommonRounderImageDrawable(Bitmap bitmap, float radius) {
        mBitmap = bitmap;
        mRadius = radius;
        mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mPaint.setShader(mShader);
    }

    /**
     * Corners of 2dp.
     */
    public static CommonRounderImageDrawable createInstanceOf2dpCorner(Bitmap bitmap) {
        // ViewUtils.getPixels(2) is taken as the corner radius in pixels.
        return new CommonRounderImageDrawable(bitmap, ViewUtils.getPixels(2));
    }

    @Override
    public void draw(Canvas canvas) {
        mRect.set(getBounds());
        Matrix matrix = new Matrix();
        // Scales the bitmap to the bounds on each axis; max(1, ...) keeps a zero-sized bitmap from
        // dividing by zero. A 100x50 bitmap in bounds (10,20)-(210,120) gets scale 2 by 2, then
        // moves to (10,20).
        matrix.setScale(mRect.width() / Math.max(1, mBitmap.getWidth()), mRect.height() / Math.max(1, mBitmap.getHeight()));
        // The shader works in canvas coordinates, so the scaled bitmap must be moved to the
        // bounds' corner or it would be drawn from (0,0).
        matrix.postTranslate(mRect.left, mRect.top);
        mShader.setLocalMatrix(matrix);
        // The corner radius is the same on both axes.
        canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the cut corners show what lies beneath, and setAlpha can fade the
        // whole image.
        return PixelFormat.TRANSLUCENT;
    }
}
