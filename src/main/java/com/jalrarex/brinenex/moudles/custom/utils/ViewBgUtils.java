/*
 * Builds GradientDrawable shapes in code from a fill color, optional stroke, gradient colors and
 * corner radius, and StateListDrawables that switch between two such shapes or two resources for
 * one view state. The set methods install the result through ViewCompat.setBackground, while
 * getDrawable and getSelectorBg return it for the caller to place. Every call creates new
 * drawables, so views never share one.
 */
package com.jalrarex.brinenex.moudles.custom.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

/**
 * 代码生成的背景: 纯色/描边/渐变的圆角形状, 以及按状态切换的背景.
 * shape 为 GradientDrawable 的形状 (0 = RECTANGLE, 1 = OVAL); 颜色 0 为透明.
 */
public class ViewBgUtils {

    public static void setShapeBg(View view, int shape, int fillColor, int radius) {
        // Replaces any existing background; the radius applies to all four corners and is in
        // pixels.
        ViewCompat.setBackground(view, getDrawable(shape, fillColor, radius));
    }

    /**
     * radii 为四角各自的 x/y 半径 (8 个数, 左上起顺时针).
     */
    public static void setShapeBg(View view, int shape, int fillColor, float[] radii) {
        // setCornerRadii takes the eight values as x/y pairs per corner and overrides a single
        // corner radius.
        GradientDrawable drawable = newDrawable(shape);
        drawable.setColor(fillColor);
        drawable.setCornerRadii(radii);
        ViewCompat.setBackground(view, drawable);
    }

    public static void setShapeBg(View view, int shape, int fillColor, int strokeColor, int strokeWidth, int radius) {
        ViewCompat.setBackground(view, getDrawable(shape, fillColor, strokeColor, strokeWidth, radius));
    }

    public static void setShapeBg(View view, int shape, GradientDrawable.Orientation orientation, int[] colors, int radius) {
        ViewCompat.setBackground(view, getDrawable(shape, orientation, colors, radius));
    }

    public static GradientDrawable getDrawable(int shape, int fillColor, int radius) {
        GradientDrawable drawable = newDrawable(shape);
        drawable.setColor(fillColor);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    public static GradientDrawable getDrawable(int shape, int fillColor, int strokeColor, int strokeWidth, int radius) {
        // Adds the stroke on top of the rounded fill; the stroke width is in pixels.
        GradientDrawable drawable = getDrawable(shape, fillColor, radius);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    public static GradientDrawable getDrawable(int shape, GradientDrawable.Orientation orientation, int[] colors, int radius) {
        // The gradient runs through colors in array order along the given orientation.
        GradientDrawable drawable = new GradientDrawable(orientation, colors);
        drawable.setShape(shape);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * 两张图: drawableRes[0] 为常态, drawableRes[1] 为 state 状态. ImageView 设为图片, 其它控件设为背景.
     */
    public static void setSelectorBg(Context context, View view, int state, int[] drawableRes) {
        // An ImageView gets the drawable as its image instead of its background, so its scaleType
        // applies to it.
        Drawable drawable = getSelectorBg(context, state, drawableRes);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        } else {
            ViewCompat.setBackground(view, drawable);
        }
    }

    public static Drawable getSelectorBg(Context context, int state, int[] drawableRes) {
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first matching entry, and the empty set matches every state,
        // so the state entry has to be added first or drawableRes[1] would never show.
        drawable.addState(new int[]{state}, ContextCompat.getDrawable(context, drawableRes[1]));
        drawable.addState(new int[]{}, ContextCompat.getDrawable(context, drawableRes[0]));
        return drawable;
    }

    /**
     * fillColors[0] 为常态, fillColors[1] 为 state 状态.
     */
    public static void setSelectorBg(View view, int state, int shape, int[] fillColors, int radius) {
        // Passes transparent strokes of width 0 for both states, so only the fill color changes.
        setSelectorBg(view, state, shape, fillColors, new int[]{0, 0}, 0, radius);
    }

    public static void setSelectorBg(View view, int state, int shape, int[] fillColors, int[] strokeColors, int strokeWidth, int radius) {
        StateListDrawable drawable = new StateListDrawable();
        // Both shapes share shape, stroke width and radius; for example with
        // android.R.attr.state_pressed, fillColors[1] and strokeColors[1] show while pressed and
        // index 0 otherwise.
        drawable.addState(new int[]{state}, getDrawable(shape, fillColors[1], strokeColors[1], strokeWidth, radius));
        drawable.addState(new int[]{}, getDrawable(shape, fillColors[0], strokeColors[0], strokeWidth, radius));
        ViewCompat.setBackground(view, drawable);
    }

    /**
     * Sets the shape only; callers add color and corners.
     */
    private static GradientDrawable newDrawable(int shape) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        return drawable;
    }
}
