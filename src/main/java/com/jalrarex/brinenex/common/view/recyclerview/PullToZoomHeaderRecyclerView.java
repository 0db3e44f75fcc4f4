/*
 * Lets a list stretch its header view when the user drags down at the top, then springs the header
 * back to its rest height. A down event, seen in both onInterceptTouchEvent and onTouchEvent,
 * stops any running spring and records the pointer, its Y, and the current and maximum stretch
 * ratios. Each later move, while the header is fully shown, grows the header's layout height by
 * about half the finger travel. Up, cancel, enableZoom(false), or the list coming to rest with the
 * header still stretched start ZoomAnimator. setZoomView must be called before the first touch,
 * and the context must be an Activity.
 */
package com.jalrarex.brinenex.common.view.recyclerview;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.R;

/**
 * 游记详情可以拉伸的recycler view
 */
public class PullToZoomHeaderRecyclerView extends BaseRecyclerView {

    /**
     * Shared by all instances, which works because the interpolator keeps no state.
     */
    private static final Interpolator interpolator = new ZoomInterpolator();
    /**
     * Caps the stretch: maxZoomRatio is screenHeight / zoomHeight, and a height at or above it is
     * not applied.
     */
    private int screenHeight; // 屏幕高度

    private ZoomAnimator zoomAnimator;  // 动画

    /**
     * Id of the pointer whose Y drives the stretch; it is INVALID_POINTER_ID between gestures.
     */
    int activePointerId = MotionEvent.INVALID_POINTER_ID;

    /**
     * Rest height of the header in px; every ratio below is relative to it. setZoomHeaderViewSize
     * replaces it.
     */
    int zoomHeight = 304;

    /**
     * Y of the active pointer at the last handled event; -1 means no gesture is in progress, which
     * ZoomScrollListener checks before springing back.
     */
    float lastTouchY = -1;

    /**
     * Current stretch as header height divided by zoomHeight, where 1.0 is the rest height; it is
     * -1 outside a gesture.
     */
    float zoomRatio = -1;

    float maxZoomRatio = -1;

    View zoomView, zoomImageView;

    private boolean zoomEnabled = true; // 是否允许缩放

    /**
     * Built in a field initializer, so it already exists when the constructors call init.
     */
    private RecyclerView.OnScrollListener scrollListener = new ZoomScrollListener(this);

    public PullToZoomHeaderRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PullToZoomHeaderRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToZoomHeaderRecyclerView(Context context) {
        super(context);
        init(context);
    }

    /**
     * 动画 - 回归头部
     */
    private void animateBack() {
        // Runs a 40 ms spring from whatever height the header has now.
        zoomAnimator.start(40);
    }

    private void init(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        zoomAnimator = new ZoomAnimator();

        // Added beside the listener that callers set through setOnScrollListener.
        addOnScrollListener(scrollListener);
    }

    public void setZoomView(View zoomView) {
        this.zoomView = zoomView;
        this.zoomImageView = this.zoomView.findViewById(R.id.pull_zoom_image);

        // Registered as a header of BaseRecyclerView; passing the same view again does not add it
        // twice.
        addHeaderView(this.zoomView);
    }

    private void onPointerUp(MotionEvent event) {
        // Shifting the action right by ACTION_POINTER_ID_SHIFT gives the index of the pointer the
        // event is about.
        final int pointerIndex = event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
        final int pointerId = event.getPointerId(pointerIndex);

        if (pointerId == activePointerId && pointerIndex != 0) {
            // The active pointer is not the first one; switch to the first pointer.
            lastTouchY = event.getY(0);
            activePointerId = event.getPointerId(0);
        }
    }

    /**
     * Re-posts itself on the view's message queue, shrinking the header from startRatio toward 1.0
     * along the interpolator curve until the ratio reaches 1.0 or stop() is called.
     */
    private class ZoomAnimator implements Runnable {
        long startTime;

        long duration;

        float startRatio;

        boolean stopped = true;

        public void stop() {
            stopped = true;
        }

        @Override
        public void run() {
            // stop() only flips the flag, so an already pending post runs once more and exits
            // here.
            if (!stopped) {
                // A header at or below rest height needs no spring, so nothing is changed or
                // posted.
                if (startRatio > 1.0) {
                    float currentTime = (float) SystemClock.currentThreadTimeMillis() - startTime;
                    float input = currentTime / duration;
                    // Example: startRatio 1.5 halfway through (input 0.5, curve 0.96875) gives 1.5
                    // - 0.5 * 0.96875 = 1.016, about 309 px at zoomHeight 304.
                    float nextRatio = startRatio - (startRatio - 1.0f) * interpolator.getInterpolation(input);
                    ViewGroup.LayoutParams lp = zoomView.getLayoutParams();

                    if (nextRatio > 1.0f) {
                        lp.height = zoomHeight;
                        lp.height = (int) (nextRatio * zoomHeight);
                        zoomView.setLayoutParams(lp);
                        post(this);
                    } else {
                        // When input reaches 1, the curve returns 1 and nextRatio is exactly 1.0,
                        // so the loop ends here without another layout change.
                        stopped = true;
                    }
                }
            }
        }

        public void start(long time) {
            startTime = SystemClock.currentThreadTimeMillis();
            duration = time;
            // Measured from the header's bottom edge; for example, bottom 456 with zoomHeight 304
            // gives 1.5.
            startRatio = ((float) zoomView.getBottom()) / zoomHeight;
            stopped = false;
            post(this);
        }
    }

    /**
     * Puts every gesture field back to -1 or INVALID_POINTER_ID, so the next move starts from
     * scratch and the scroll listener sees no gesture.
     */
    private void resetTouch() {
        activePointerId = MotionEvent.INVALID_POINTER_ID;
        lastTouchY = -1;
        maxZoomRatio = -1;
        zoomRatio = -1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The down state is also taken here because, once a child handles the gesture, this view's
        // onTouchEvent may never see the down.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_OUTSIDE: {
                if (!zoomAnimator.stopped) {
                    zoomAnimator.stop();
                }
                lastTouchY = event.getY();
                activePointerId = event.getPointerId(0);
                // For example, a 1920 px screen over a 304 px header caps the stretch at about
                // 6.3.
                maxZoomRatio = (float) screenHeight / zoomHeight;
                zoomRatio = (float) zoomView.getBottom() / zoomHeight;
                break;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Turning zoom off ends any gesture and springs the header back; later moves then go straight
     * to the list.
     */
    public void enableZoom(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
        if (!this.zoomEnabled) {
            resetTouch();
            animateBack();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_OUTSIDE: {
                if (!zoomAnimator.stopped) {
                    zoomAnimator.stop();
                }

                lastTouchY = event.getY();
                activePointerId = event.getPointerId(0);
                maxZoomRatio = (float) screenHeight / zoomHeight;
                zoomRatio = (float) zoomView.getBottom() / zoomHeight;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                int pointerIndex = event.getActionIndex();
                lastTouchY = event.getY(pointerIndex);
                activePointerId = event.getPointerId(pointerIndex);
                resetTouch();
                animateBack();
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                try {
                    // If the active pointer is not the first one, tracking moves to the first
                    // pointer; lastTouchY is then re-read so the next move does not jump.
                    onPointerUp(event);
                    lastTouchY = event.getY(event.findPointerIndex(activePointerId));
                } catch (IllegalArgumentException e) {
                    return super.onTouchEvent(event);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                try {
                    int pointerIndex = event.findPointerIndex(activePointerId);

                    // With zoom off, the move skips the stretch logic and goes to the list.
                    if (!zoomEnabled) {
                        pointerIndex = -1;
                    }
                    if (pointerIndex != -1) {
                        float currentY;
                        if (lastTouchY == -1) {
                            lastTouchY = event.getY(pointerIndex);
                        }
                        // While the header is partly scrolled off, only the Y is tracked, so a
                        // stretch starts from the right point once the header is fully shown.
                        if (zoomView.getBottom() < zoomHeight) {
                            lastTouchY = event.getY(pointerIndex);
                        } else {
                            currentY = event.getY(pointerIndex);

                            ViewGroup.LayoutParams zoomLp = zoomView.getLayoutParams();
                            // ratio is where the header bottom would be if it followed the finger,
                            // and averaging it with zoomRatio halves the pull. Example: zoomHeight
                            // 304, bottom 304, zoomRatio 1.0 and the finger 60 px lower give ratio
                            // 1.197, rawFactor 1.099 and a height of 334 px.
                            float ratio = (currentY - lastTouchY + zoomView.getBottom()) / zoomHeight;
                            float yDiff = ratio - zoomRatio;
                            float rawFactor = zoomRatio + yDiff / 2;
                            // At rest and pulling up, the header is pinned to its rest height and
                            // the list scrolls normally.
                            if (zoomRatio <= 1.0 && rawFactor < zoomRatio) {
                                zoomLp.height = zoomHeight;
                                zoomView.setLayoutParams(zoomLp);
                                return super.onTouchEvent(event);
                            }

                            zoomRatio = Math.min(Math.max(rawFactor, 1.0f), maxZoomRatio);
                            zoomLp.height = (int) (zoomHeight * zoomRatio);

                            // A height that reaches the screen height is computed but not applied.
                            if (zoomLp.height < screenHeight) {
                                zoomView.setLayoutParams(zoomLp);
                            }

                            lastTouchY = event.getY(pointerIndex);
                            // Consumes the move so the list does not scroll while the header
                            // stretches.
                            return true;
                        }
                    }
                } catch (IllegalArgumentException e) {
                    return super.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_UP: {
                resetTouch();
                animateBack();
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Changes the header's rest height, and every ratio computed afterwards divides by the new
     * height.
     */
    public void setZoomHeaderViewSize(int width, int height) {
        ViewGroup.LayoutParams lp = zoomView.getLayoutParams();
        if (lp == null) {
            // Inside this RecyclerView subclass, LayoutParams resolves to
            // RecyclerView.LayoutParams; it is used when the header has none yet.
            lp = new LayoutParams(width, height);
        }
        lp.width = width;
        lp.height = height;
        zoomView.setLayoutParams(lp);
        zoomHeight = height;
    }

    /**
     * Eases out: fast at first, slowing down to the end.
     */
    private static class ZoomInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float t) {
            // Clamps t to [0, 1] and returns (t - 1)^5 + 1: t 0 gives 0, t 0.5 gives 0.96875, and
            // t 1 gives 1.
            t = Math.min(Math.max(t, 0f), 1f) - 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    }

    /**
     * Springs a stretched header back once the list stops scrolling.
     */
    private static class ZoomScrollListener extends RecyclerView.OnScrollListener {
        private final PullToZoomHeaderRecyclerView view;

        ZoomScrollListener(PullToZoomHeaderRecyclerView view) {
            this.view = view;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Springs back only when scrolling has stopped, the header exists and is taller than
            // its rest height, and no gesture is tracked (lastTouchY is -1 before the first touch
            // and after resetTouch).
            if (newState == RecyclerView.SCROLL_STATE_IDLE && view.zoomView != null
                    && view.zoomView.getBottom() > view.zoomHeight && view.lastTouchY == -1) {
                view.animateBack();
            }
        }
    }
}
