/*
 * Builds alpha animations that take a view fully in or fully out of sight over the given number of
 * milliseconds.
 */
package com.jalrarex.brinenex.moudles.custom.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * 常用的淡入淡出动画.
 */
public class CommonAnimationUtils {

    /**
     * A new Animation on each call, so two views never share one animation's state.
     */
    public static Animation getFadeInAnimation(long duration) {
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(duration);
        return animation;
    }

    public static Animation getFadeOutAnimation(long duration) {
        Animation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(duration);
        return animation;
    }
}
