/*
 * Image view that gives press feedback by shrinking on touch-down and growing back on release or
 * cancel. It then leaves normal touch handling, such as clicks, to the superclass.
 */
package com.jalrarex.brinenex.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 能够简单通过点击动画来提供交互的 ImageView
 */
public class ClickScaleImageView extends ImageView {


    public ClickScaleImageView(Context context) {
        super(context);
    }

    public ClickScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickScaleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * ACTION_DOWN 时渐变缩小 ACTION_UP 时渐变放大
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Other actions, such as moves, start no animation.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Scales both axes from full size to 80% over 300 ms, using two independent
                // animators started together.
                ObjectAnimator.ofFloat(this, "ScaleX", 1.0F, 0.8F).setDuration(300).start();
                ObjectAnimator.ofFloat(this, "ScaleY", 1.0F, 0.8F).setDuration(300).start();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release animation starts from 0.8, not from wherever the press animation has
                // reached.
                ObjectAnimator.ofFloat(this, "ScaleX", 0.8F, 1.0F).setDuration(300).start();
                ObjectAnimator.ofFloat(this, "ScaleY", 0.8F, 1.0F).setDuration(300).start();
                break;
        }
        // The superclass result is returned, so click listeners and pressed state keep working
        // after the animation.
        return super.onTouchEvent(event);
    }
}
