/*
 * ImageView that paints its drawable through a bitmap shader into a rounded rectangle covering the
 * whole view. onDraw first turns the drawable into a bitmap, and that step calls configureBounds.
 * configureBounds sets the drawable's bounds and fills drawMatrix according to the view's scale
 * type. onDraw then uses drawMatrix as the shader's local matrix. The normal ImageView drawing
 * runs only when no bitmap can be made.
 */
package com.jalrarex.brinenex.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundImageView extends AppCompatImageView {



    /**
     * Corner radius in canvas pixels for both axes. setRadius stores it without calling
     * invalidate, so a new value shows on the next draw.
     */
    private float radius = 16.0f;
    /**
     * Rebuilt by every configureBounds call. Null means the shader maps bitmap pixels one to one
     * from the top-left corner.
     */
    private Matrix drawMatrix;


    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if(drawable == null) {
            return;
        }
        Bitmap bitmap = drawableToBitmap(drawable);
        if (bitmap == null || bitmap.isRecycled()) {
            super.onDraw(canvas);
            return;
        }
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        if(drawMatrix!=null) {
            bitmapShader.setLocalMatrix(drawMatrix);
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(bitmapShader);
        // The rectangle spans the full view including padding, while configureBounds places the
        // image within the padded area. CLAMP repeats the bitmap's edge pixels wherever the shape
        // reaches past the bitmap.
        RectF rectF = new RectF(0,0,getWidth(),getHeight());
        canvas.drawRoundRect(rectF,radius,radius,paint);
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        configureBounds(drawable);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Non-bitmap drawables are rendered into a new bitmap at their intrinsic size, or at their
        // bounds when they have none. createBitmap needs both sizes to be positive.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : drawable.getBounds().width();
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : drawable.getBounds().height();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);
        return bitmap;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    private void configureBounds(Drawable drawable) {
        // Starts as identity. When the image does not fit, scale types not handled below, such as
        // FIT_CENTER, FIT_START and FIT_END, keep this matrix and so draw the bitmap unscaled at
        // the top-left.
        drawMatrix = new Matrix();
        int dwidth = drawable.getIntrinsicWidth();
        int dheight = drawable.getIntrinsicHeight();

        int vwidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int vheight = getHeight() - getPaddingTop() - getPaddingBottom();

        // The drawable fits when each intrinsic side is unknown or equals the padded view side;
        // then no transform is needed.
        boolean fits = (dwidth < 0 || vwidth == dwidth)
                && (dheight < 0 || vheight == dheight);

        // Without an intrinsic size, or with FIT_XY, the bounds take the padded view size and no
        // matrix is used, so a bitmap is painted at its own pixel size.
        if (dwidth <= 0 || dheight <= 0 || ScaleType.FIT_XY == getScaleType()) {
            drawable.setBounds(0, 0, vwidth, vheight);
            drawMatrix = null;
        } else {
            drawable.setBounds(0, 0, dwidth, dheight);
            if (ScaleType.MATRIX == getScaleType()) {
                if (getImageMatrix().isIdentity()) {
                    drawMatrix = null;
                } else {
                    drawMatrix.set(getImageMatrix());
                }
            } else if (fits) {
                drawMatrix = null;
            } else if (ScaleType.CENTER == getScaleType()) {

                drawMatrix.set(getMatrix());
                // Centers without scaling. A 100x50 drawable in a 200x100 area is shifted by 50
                // and 25; adding 0.5 before the int cast rounds.
                drawMatrix.setTranslate((int) ((vwidth - dwidth) * 0.5f + 0.5f),
                        (int) ((vheight - dheight) * 0.5f + 0.5f));

            } else if (ScaleType.CENTER_CROP == getScaleType()) {

                drawMatrix.set(getMatrix());

                float scale;
                float dx = 0, dy = 0;

                // Cross-multiplying compares aspect ratios without division. A relatively wider
                // drawable is scaled to the height and cropped at the sides.
                if (dwidth * vheight > vwidth * dheight) {
                    // Example: a 400x200 drawable in a 100x100 area gives scale 0.5 and dx -50.
                    // The +0.5 and truncation toward zero turn dx into -49.
                    scale = (float) vheight / (float) dheight;
                    dx = (vwidth - dwidth * scale) * 0.5f;
                } else {
                    scale = (float) vwidth / (float) dwidth;
                    dy = (vheight - dheight * scale) * 0.5f;
                }

                drawMatrix.setScale(scale, scale);
                drawMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));

            } else if (ScaleType.CENTER_INSIDE == getScaleType()) {

                drawMatrix.set(getMatrix());

                float scale;
                float dx;
                float dy;

                // Only shrinks. A 400x200 drawable in a 100x100 area gives scale min(0.25, 0.5) =
                // 0.25, a 100x50 image, dx 0 and dy 25.
                if (dwidth <= vwidth && dheight <= vheight) {
                    scale = 1.0f;
                } else {
                    scale = Math.min((float) vwidth / (float) dwidth,
                            (float) vheight / (float) dheight);
                }

                dx = (int) ((vwidth - dwidth * scale) * 0.5f + 0.5f);
                dy = (int) ((vheight - dheight * scale) * 0.5f + 0.5f);

                drawMatrix.setScale(scale, scale);
                drawMatrix.postTranslate(dx, dy);
            }
        }

    }
}
