/*
 * Paints a bitmap, scaled to fill and centred, inside a rounded rectangle whose four corners can
 * differ. onBoundsChange rebuilds the shader matrix for the new size, and both it and
 * setCornerRadius rebuild the path, so either can run first. draw only fills that path with the
 * bitmap-shaded paint.
 */
package com.jalrarex.brinenex.moudles.custom.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * 四角可分别设圆角的位图 Drawable, 位图铺满 (居中裁剪) 整个范围.
 */
public class RoundedDrawable extends Drawable {

    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final BitmapShader shader;
    private final Matrix matrix = new Matrix();
    private final Path path = new Path();
    private final RectF rect = new RectF();
    /**
     * Eight values, an x and y radius per corner, in the order top-left, top-right, bottom-right,
     * bottom-left, as Path.addRoundRect expects.
     */
    private final float[] radii = new float[8];

    private RoundedDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        // CLAMP would stretch edge pixels past the bitmap, but the fill scaling below makes the
        // bitmap cover the whole rect.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
    }

    public static RoundedDrawable fromBitmap(Bitmap bitmap) {
        return new RoundedDrawable(bitmap);
    }

    /**
     * 左上、右上、右下、左下的半径.
     */
    public RoundedDrawable setCornerRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        // Each corner's x and y radii are equal, so the corners are circular arcs.
        radii[0] = radii[1] = topLeft;
        radii[2] = radii[3] = topRight;
        radii[4] = radii[5] = bottomRight;
        radii[6] = radii[7] = bottomLeft;
        updatePath();
        invalidateSelf();
        return this;
    }

    public RoundedDrawable setCornerRadius(float radius) {
        return setCornerRadius(radius, radius, radius, radius);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        rect.set(bounds);
        // The larger ratio makes the bitmap cover both sides, and the translation centres any
        // overflow. For example, 200x100 bounds with a 100x100 bitmap give scale 2 and a 200x200
        // image shifted up 50, cropping 50px from top and bottom.
        float scale = Math.max(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(rect.left + (rect.width() - bitmap.getWidth() * scale) / 2f,
                rect.top + (rect.height() - bitmap.getHeight() * scale) / 2f);
        shader.setLocalMatrix(matrix);
        updatePath();
    }

    private void updatePath() {
        path.reset();
        // Until bounds are set, rect is empty, so the path is empty and nothing is drawn.
        path.addRoundRect(rect, radii, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        // Reports the bitmap's own pixel size, not the scaled size.
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // The cut-off corners are transparent, so the result is reported as translucent.
        return PixelFormat.TRANSLUCENT;
    }
}
