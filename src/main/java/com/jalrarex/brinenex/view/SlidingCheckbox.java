/*
 * A toggle switch: a thumb TextView slides inside a FrameLayout whose background swaps between on
 * and off drawables. Taps toggle through the click listener; horizontal drags move the thumb by
 * changing its left margin, and on release the thumb animates to one end. The animation's end
 * handler commits the target kept in smoothChecked through applyChecked, which places the thumb,
 * swaps the background and notifies the listener. Thumb positions depend on checkedMargin, which
 * is known only after onLayout.
 */
package com.jalrarex.brinenex.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.util.Logger;

public class SlidingCheckbox extends FrameLayout {

    final String tag = SlidingCheckbox.class.getSimpleName();
    
    public interface OnCheckChangedListener {
        public void onCheckChanged(boolean checked);
    }

    TextView thumb;
    FrameLayout.LayoutParams thumbParams;

    OnCheckChangedListener listener;
    
    boolean checked = false;
    /**
     * Target state of the running or last animation; onAnimationEnd reads this rather than the
     * checked flag.
     */
    boolean smoothChecked;
    Animator animator;
    boolean dragging;
    /**
     * Horizontal distance already travelled when the drag was recognised; the release thresholds
     * subtract it.
     */
    float dragOffset;
    float touchStartX;
    float touchStartY;
    int touchSlop;
    /**
     * Gap kept between the thumb and the track edges: half the difference of track and thumb
     * heights, e.g. (30 - 26) / 2 = 2 px.
     */
    int thumbOffset;
    /**
     * Left margin of the thumb when checked; set in onLayout and 0 until the first layout.
     */
    int checkedMargin = 0;

    private ValueAnimator autoScrollAnimator;
    private int autoScrollDuration = 200;
    private boolean layoutDone = false;

    public SlidingCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setBackgroundResource(R.drawable.sliding_check_box_bg_off);
        setOnTouchListener(touchListener);
        setOnClickListener(clickListener);
        thumb = new TextView(context);
        thumb.setTextColor(context.getResources().getColor(R.color.common_white));
        thumb.setGravity(Gravity.CENTER);
        thumb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        thumb.setBackgroundResource(R.drawable.sliding_check_box_bg);
        thumbOffset = (context.getResources().getDimensionPixelOffset(R.dimen.sliding_checkbox_height)
                - context.getResources().getDimensionPixelOffset(R.dimen.sliding_checkbox_block_height)) / 2;
        thumbParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        thumbParams.width = context.getResources().getDimensionPixelOffset(R.dimen.sliding_checkbox_block_width);
        thumbParams.height = context.getResources().getDimensionPixelOffset(R.dimen.sliding_checkbox_block_height);
        thumbParams.gravity = Gravity.CENTER_VERTICAL;
        addView(thumb, thumbParams);
    }

    private View.OnClickListener clickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Reached only for touches that did not become drags, because the touch listener
            // consumes the release of a drag.
            setCheckedSmooth(!isChecked());
        }
    };

    private View.OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                touchStartX = event.getX();
                touchStartY = event.getY();
                if (animator != null) {
                    // Cancelling also fires onAnimationEnd on the attached listener, so an
                    // interrupted animation commits its target before the new gesture.
                    animator.cancel();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    if (event.getEventTime() - event.getDownTime() < ViewConfiguration.getTapTimeout()
                            && thumbParams.leftMargin < dragOffset + thumbOffset) {
                        if (thumbParams.leftMargin < checkedMargin - dragOffset - thumbOffset) {
                            setCheckedSmooth(true);
                        } else {
                            setCheckedSmooth(false);
                        }
                    } else {
                        if (thumbParams.leftMargin >= checkedMargin - dragOffset - thumbOffset) {
                            setCheckedSmooth(true);
                        }
                        else {
                            setCheckedSmooth(false);
                        }
                    }
                    // Consuming the release keeps onTouchEvent from also turning the drag into a
                    // click that would toggle again.
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - touchStartX;
                float dy = event.getY() - touchStartY;
                if (!dragging) {
                    // A drag starts only for rightward motion beyond the touch slop that is more
                    // than twice as horizontal as vertical.
                    if (dx > 0 && dx > touchSlop
                            && Math.abs(dx) > 2 * Math.abs(dy)) {
                        dragging = true;
                        dragOffset = dx;
                    }
                } else {
                    // The thumb follows the finger from its resting position; only the left side
                    // is clamped, at 0.
                    thumbParams.leftMargin = (int) (isChecked() ? checkedMargin + dx : thumbOffset + dx);
                    if (thumbParams.leftMargin < 0) {
                        thumbParams.leftMargin = 0;
                    }
                    thumb.setLayoutParams(thumbParams);
                    invalidate();
                    return true;
                }
                break;
            }
            return false;
        }
    };
    
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The listener is notified even when the target equals the previous state.
            if (smoothChecked) {
                applyChecked(true, true);
            } else {
                applyChecked(false, true);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }
    };
    
    private ValueAnimator.AnimatorUpdateListener updateListener =
            new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int leftMargin = (Integer) animation.getAnimatedValue();
                    thumbParams.leftMargin = leftMargin;
                    thumb.setLayoutParams(thumbParams);
                    invalidate();
                }
            };

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Logger.log(tag, "onLayout: " + (right - left));
        // Example: width 100, thumbOffset 2 and thumb width 50 give 48, leaving the same 2 px gap
        // on the right as on the left.
        checkedMargin = right - left - thumbOffset - thumbParams.width;
        // Only the first layout places the thumb from the checked flag, which also corrects a
        // setChecked made before layout when checkedMargin was 0; later layouts leave a dragged or
        // animating thumb alone.
        if (!layoutDone) {
            layoutDone = true;
            if (checked) {
                thumbParams.leftMargin = checkedMargin;
            } else {
                thumbParams.leftMargin = thumbOffset;
            }
        }
        super.onLayout(changed, left, top, right, bottom);
    }
    
    /**
     * start auto scroll
     */
    final void startAutoScroll() {
        int distance;
        int leftMargin;
        if (smoothChecked) {
            distance = checkedMargin - thumbParams.leftMargin;
            leftMargin = checkedMargin;
        } else {
            // When unchecking, the distance is measured to margin 0, not to thumbOffset.
            distance = thumbParams.leftMargin;
            leftMargin = thumbOffset;
        }
        // Duration scales with the remaining distance: 36 px of 48 gives 200 * 0.75 = 150 ms;
        // before layout checkedMargin is 0 and the clamp below gives 1 ms.
        int remainedTime = checkedMargin == 0 ? 0 
                : (int) (autoScrollDuration * ((float) distance / checkedMargin));
        remainedTime = Math.max(remainedTime, 1);
        Logger.log(tag, "startAutoScroll: remainedTime = " + remainedTime);
        if (autoScrollAnimator != null) {
            // Listeners are removed first, since cancel would otherwise fire onAnimationEnd and
            // commit the superseded target.
            autoScrollAnimator.removeAllListeners();
            autoScrollAnimator.cancel();
        }
        autoScrollAnimator = ValueAnimator.ofInt(thumbParams.leftMargin, leftMargin).setDuration(remainedTime);
        // Kept in animator so that a new touch-down can cancel it.
        animator = autoScrollAnimator;
        autoScrollAnimator.addListener(animatorListener);
        autoScrollAnimator.addUpdateListener(updateListener);
        autoScrollAnimator.start();
    }
    
    public void setOnCheckChangedListener(OnCheckChangedListener l) {
        listener = l;
    }
    
    /**
     * set checked without animation
     */
    public void setChecked(boolean checked) {
        // The listener is still notified.
        applyChecked(checked, true);
    }
    
    /**
     * notify false changes the state silently; both callers here pass true.
     */
    public void applyChecked(boolean checked, boolean notify) {
        this.checked = checked;
        if (this.checked) {
            thumbParams.leftMargin = checkedMargin;
            setBackgroundResource(R.drawable.sliding_check_box_bg_on);
        } else {
            thumbParams.leftMargin = thumbOffset;
            setBackgroundResource(R.drawable.sliding_check_box_bg_off);
        }
        thumb.setLayoutParams(thumbParams);
        invalidate();
        if (notify && listener != null) {
            listener.onCheckChanged(checked);
        }
    }
    
    /**
     * set checked auto scrolling
     */
    public void setCheckedSmooth(boolean checked) {
        smoothChecked = checked;
        startAutoScroll();
    }
    
    public boolean isChecked() {
        return this.checked;
    }
}
