/*
 * Draws a view background made of a rounded rectangle in the fill color with a blurred shadow
 * around it. setShadowDrawable builds the drawable, switches the view to a software layer and
 * installs it. setBounds then works out the one rectangle that draw uses for both the shadow pass
 * and the fill pass, so bounds must be set before any drawing.
 */
package com.jalrarex.brinenex.moudles.custom.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * 带阴影的圆角背景. 阴影占用 shadowRadius 的边距 (再加偏移), 内容区是填充色的圆角矩形.
 */
public class ShadowDrawable extends Drawable {

    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int radius;
    private final int shadowRadius;
    private final int offsetX;
    private final int offsetY;
    /**
     * Shared by setBounds and draw. It is inset so that the rectangle plus the shadow's blur and
     * offset fits inside the bounds.
     */
    private final RectF rect = new RectF();

    private ShadowDrawable(int color, int radius, int shadowColor, int shadowRadius, int offsetX, int offsetY) {
        this.radius = radius;
        this.shadowRadius = shadowRadius;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        fillPaint.setColor(color);
        // The shadow paint's own color is transparent, so only its shadow layer shows. The fill
        // pass then covers the area under the rectangle.
        shadowPaint.setColor(android.graphics.Color.TRANSPARENT);
        shadowPaint.setShadowLayer(shadowRadius, offsetX, offsetY, shadowColor);
    }

    /**
     * 给 view 设阴影背景: color 为填充色, radius 为圆角, shadowColor/shadowRadius 为阴影, offsetX/offsetY 为阴影偏移.
     */
    public static void setShadowDrawable(View view, int color, int radius, int shadowColor, int shadowRadius, int offsetX, int offsetY) {
        ShadowDrawable drawable = new ShadowDrawable(color, radius, shadowColor, shadowRadius, offsetX, offsetY);
        // Shadow layers on shapes are not drawn by hardware rendering on many Android versions, so
        // the view is switched to a software layer to make the shadow appear.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, drawable);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Each side moves in by shadowRadius and against the offset. Example: bounds 0..100 wide,
        // shadowRadius 10 and offsetX 4 give a rect of 6..86, and the shadow, shifted 4 and
        // blurred 10, spans 0..100.
        rect.set(left + shadowRadius - offsetX, top + shadowRadius - offsetY,
                right - shadowRadius - offsetX, bottom - shadowRadius - offsetY);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(rect, radius, radius, shadowPaint);
        canvas.drawRoundRect(rect, radius, radius, fillPaint);
    }

    @Override
    public boolean getPadding(Rect padding) {
        return false;
    }

    @Override
    public void setAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
        shadowPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the fill takes the filter; the shadow keeps its color.
        fillPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
