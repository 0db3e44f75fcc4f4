/*
 * A Fresco drawee view that lets the user pinch-zoom, drag, fling and double-tap an image. It
 * keeps its own drawMatrix and concatenates it onto the canvas in onDraw. onTouchEvent passes
 * touches to ScaleDragDetector (pinch, drag, fling) and to a GestureDetectorCompat (taps). Their
 * handlers change drawMatrix and then call checkMatrixBounds, which centres the image or pins it
 * to the view edges and records in alignedEdges which edges it reaches. Nothing responds to touch
 * until update(width, height, ...) has supplied the image size, and flings and zoom animations run
 * as runnables reposted frame by frame on the view.
 */
package com.jalrarex.brinenex.common.view.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

import androidx.core.view.GestureDetectorCompat;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.image.ImageUtil;

public class DraweePhotoView extends BaseSimpleDraweeView {

    /**
     * Delivers confirmed single taps and double taps to GestureListener; pinch scaling comes from
     * scaleDragDetector instead.
     */
    private GestureDetectorCompat scaleDetector;

    ScaleDragDetector scaleDragDetector;
    /**
     * The fling in progress, or null. DelayedFlingRunnable replaces it, and cancelFling clears it
     * on touch down and on detach.
     */
    FlingRunnable flingRunnable;
    SingleClickListener singleClickListener;
    private ViewParent parent;

    /**
     * Scratch buffer for Matrix.getValues, reused so that getScale allocates nothing on each call.
     */
    private float[] matrixValues = new float[9];
    /**
     * Every getDisplayRectForMatrix call returns this same object, so a rect a caller holds is
     * overwritten by the next call on this view.
     */
    private RectF displayRect = new RectF();
    private Interpolator interpolator = new AccelerateDecelerateInterpolator();
    /**
     * Maps the image onto the screen. onDraw applies it, and zoom, drag, fling and
     * checkMatrixBounds all change it in place.
     */
    final Matrix drawMatrix = new Matrix();

    /**
     * Zoom limits read by zoomTo, onScale and double tap. The cover path of checkMatrixBounds
     * replaces all three with 1, 1.75 and 3 times the cover scale.
     */
    float minScale = 1;
    float midScale = 1.75F;
    float maxScale = 3;
    /**
     * Both -1 means no image size yet: touches are not consumed, and the display rect and reset do
     * nothing.
     */
    int imageHeight = -1, imageWidth = -1;

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureListener(this);
    private OnScaleDragListener scaleDragListener = new ScaleDragHandler(this);

    /**
     * When false, onDrag keeps the parent from intercepting even at the image edge;
     * alwaysSwallowTouchEvent sets it.
     */
    boolean allowParentIntercept = true;

    /**
     * Bit flags refreshed by checkMatrixBounds: 8 means the left edge is inside the view, 4 the
     * top, 2 the right and 1 the bottom. onDrag reads the left and right bits.
     */
    byte alignedEdges = 0;

    public DraweePhotoView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        initView(context);
        // Runs after initView, so the caller's hierarchy replaces the default FIT_CENTER one built
        // there.
        setHierarchy(hierarchy);
    }

    public DraweePhotoView(Context context) {
        super(context);
        initView(context);
    }

    public DraweePhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DraweePhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // The drawing cache lets getVisibleRectangleBitmap return what is on screen, zoom
        // included.
        setDrawingCacheEnabled(true);
        setDrawingCacheQuality(DRAWING_CACHE_QUALITY_HIGH);
        GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder.newInstance(getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .setPlaceholderImage(ImageUtil.getDefaultImageDrawable(getResources()), ScalingUtils.ScaleType.FIT_CENTER)
                .setFailureImage(ImageUtil.getDefaultImageDrawable(getResources()), ScalingUtils.ScaleType.FIT_CENTER)
                .build();
        setHierarchy(hierarchy);
        scaleDragDetector = new ScaleDragDetector(context, scaleDragListener);
        scaleDetector = new GestureDetectorCompat(context, gestureListener);
    }

    final void zoomTo(float scale, float focalX, float focalY, boolean isAnim) {
        // Targets outside minScale to maxScale are ignored rather than clamped.
        if (scale < minScale || scale > maxScale) {
            return;
        }
        if (isAnim) {
            post(new AnimatedZoomRunnable(getScale(), scale, focalX, focalY));
        } else {
            // setScale replaces the whole matrix and drops any earlier translation;
            // checkAndDisplayMatrix then re-centres or re-pins the image.
            drawMatrix.setScale(scale, scale, focalX, focalY);
            checkAndDisplayMatrix();
        }
    }

    public void setSingleClickListener(SingleClickListener listener) {
        singleClickListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Aborting the scroller makes any fling frame already posted return at once.
        cancelFling();
        super.onDetachedFromWindow();
    }

    public void fling(int velocityX, int velocityY, boolean isAnim) {
        // Each call posts a new runnable, which cancels a fling still running before it starts its
        // own.
        post(new DelayedFlingRunnable(this, velocityX, velocityY, isAnim));
    }

    private void cancelFling() {
        if (flingRunnable != null) {
            flingRunnable.cancel();
            flingRunnable = null;
        }
    }

    /**
     * With true, the parent (a pager) never takes a drag from this view, even at the image's edge.
     */
    public void alwaysSwallowTouchEvent(boolean swallow) {
        this.allowParentIntercept = !swallow;
    }

    public void update(boolean isShowAnim) {
        // Rebuilds the matrix from identity; true takes the cover-scaling path of
        // checkMatrixBounds.
        resetMatrix(isShowAnim);
    }

    /**
     * Takes the size of the image just decoded (from any thread) and fits it to the view; with
     * meetViewBounds the image covers the whole view.
     */
    public void update(final int width, final int height, final boolean meetViewBounds) {
        post(new Runnable() {
            @Override
            public void run() {
                // Written inside the posted runnable, so the size fields and matrix are only
                // touched on the UI thread.
                imageWidth = width;
                imageHeight = height;
                resetMatrix(meetViewBounds);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        // A new touch stops a running fling.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            cancelFling();
        }
        // Without an image size the event is not consumed, so it goes back to the parent.
        if (imageWidth > 0 && imageHeight > 0) {
            // Claims the gesture on every event. onDrag runs after this and may release it again
            // for edge drags, and the last request in an event wins.
            setParentDisallowIntercept(true, "onTouchEvent");
            scaleDragDetector.onTouchEvent(event);
            scaleDetector.onTouchEvent(event);
            if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                // A pinch that left the image smaller than minScale springs back when the fingers
                // lift.
                ensureMinScale();
            }
            handled = true;
        }
        return handled;
    }

    /**
     * Looks up the parent once and caches it; with no parent the request is skipped.
     */
    private void setParentDisallowIntercept(boolean disallow, String from) {
        Logger.d("requestDisallowParentInterceptTouchEvent", from + ":  " + disallow);
        if (parent == null) {
            parent = getParent();
        }
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    // 确保处于最小缩放比例
    final void ensureMinScale() {
        // When a pinch has shrunk the image below minScale, animates back to minScale around the
        // image's centre; at or above minScale nothing happens.
        if (getScale() < minScale) {
            RectF rect = getDisplayRect();
            if (null != rect) {
                post(new AnimatedZoomRunnable(getScale(), minScale, rect.centerX(), rect.centerY()));
            }
        }
    }

    public float getScale() {
        // Length of the matrix's first column. For a scale s with no rotation this is sqrt(s² + 0)
        // = s, for example 2 after postScale(2, 2).
        return (float) Math.sqrt((float) Math.pow(getMatrixValue(drawMatrix, Matrix.MSCALE_X), 2) + (float) Math.pow(getMatrixValue(drawMatrix, Matrix.MSKEW_Y), 2));
    }

    private float getMatrixValue(Matrix matrix, int whichValue) {
        matrix.getValues(matrixValues);
        return matrixValues[whichValue];
    }

    /**
     * Shifts drawMatrix so the image is centred on each axis where it fits and pushed against the
     * view on each axis where it overflows but leaves a gap. Returns false when no image size is
     * known. With isAnim true it first scales the image to cover the view and resets the zoom
     * limits from that scale.
     */
    public boolean checkMatrixBounds(boolean isAnim) {
        Logger.d("checkMatrixBounds", isAnim + "");
        RectF rect = getDisplayRectForMatrix(getDrawMatrix());
        if (rect == null) {
            return false;
        }
        float height = rect.height(), width = rect.width();
        float deltaX = 0, deltaY = 0;
        int screenHeight = getViewHeight();
        int screenWidth = getViewWidth();

        // 还原到最小的Scale
        if (isAnim) {
            // Stays 1 when any size is zero or less, so the image is not scaled and the limits
            // become 1, 1.75 and 3.
            float scale = 1;
            if (height > 0 && width > 0 && screenHeight > 0 && screenWidth > 0) {
                // The larger ratio makes both sides at least as large as the view's. A 1000x500
                // image in a 1000x2000 view gives max(1, 4) = 4, so minScale is 4, midScale 7 and
                // maxScale 12.
                scale = Math.max((float) screenWidth / width, (float) screenHeight / height);
            }
            imageWidth *= scale;
            imageHeight *= scale;
            minScale = scale;
            midScale = minScale * 1.75F;
            maxScale = minScale * 3;
            drawMatrix.postScale(scale, scale);
            rect = getDisplayRectForMatrix(getDrawMatrix());
            if (rect == null) {
                return false;
            }
            height = rect.height();
            width = rect.width();
            screenHeight = getViewHeight();
            screenWidth = getViewWidth();
        }
        // An 800-pixel-high image in a 1920-pixel view with top 0 gets deltaY = (1920 - 800) / 2 -
        // 0 = 560, which centres it. A taller image with top at 50 gets -50, which closes the gap
        // at the top.
        if (height <= screenHeight) {
            deltaY = (screenHeight - height) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < screenHeight) {
            deltaY = screenHeight - rect.bottom;
        }

        // The same rule applies horizontally: centre when narrower, otherwise close a gap at the
        // left or right.
        if (width <= screenWidth) {
            deltaX = (screenWidth - width) / 2 - rect.left;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if (rect.right < screenWidth) {
            deltaX = screenWidth - rect.right;
        }

        // The edge flags come from rect as it was before the delta below is applied.
        alignedEdges &= 0x0;
        if (rect.left >= getPaddingLeft()) {
            alignedEdges |= 0x1 << 3;
        }
        if (rect.top >= getPaddingTop()) {
            alignedEdges |= 0x1 << 2;
        }
        if (rect.right <= screenWidth) {
            alignedEdges |= 0x1 << 1;
        }
        if (rect.bottom <= screenHeight) {
            alignedEdges |= 0x1;
        }
        Logger.d("checkMatrixBounds", "mCurrentAlignedEdge =        " + Integer.toBinaryString(alignedEdges));
        drawMatrix.postTranslate(deltaX, deltaY);
        return true;
    }

    public Matrix getDrawMatrix() {
        return drawMatrix;
    }

    /**
     * View size minus padding; the bounds checks and fling limits use this, not getWidth.
     */
    final int getViewWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    public Bitmap getVisibleRectangleBitmap() {
        return getDrawingCache();
    }

    final int getViewHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    public void checkAndDisplayMatrix() {
        // Redraws only when a bounds check ran, which needs a known image size.
        if (checkMatrixBounds(false)) {
            invalidate();
        }
    }

    public RectF getDisplayRect() {
        // Corrects the matrix first, so the returned rect, which is the shared displayRect,
        // reflects the pinned position.
        checkMatrixBounds(false);
        return getDisplayRectForMatrix(getDrawMatrix());
    }

    private RectF getDisplayRectForMatrix(Matrix matrix) {
        // Returns null only when both sizes are -1; a size with a single -1 still goes ahead.
        if (imageWidth == -1 && imageHeight == -1) {
            return null;
        }
        displayRect.set(0, 0, imageWidth, imageHeight);
        // The hierarchy writes the actual image's bounds into displayRect, and the matrix then
        // maps them to screen coordinates.
        getHierarchy().getActualImageBounds(displayRect);
        matrix.mapRect(displayRect);
        return displayRect;
    }

    final void resetMatrix(boolean isShowAnim) {
        if (imageWidth == -1 && imageHeight == -1) {
            return;
        }
        // Starts from identity, so the bounds check works from the hierarchy's own fit.
        drawMatrix.reset();
        checkMatrixBounds(isShowAnim);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The save and restore keep the zoom matrix from affecting anything drawn after this
        // view's content.
        int saveCount = canvas.save();
        canvas.concat(getDrawMatrix());
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    /**
     * Moves the image by scroller offsets. The scroller position is how far the image's left and
     * top edges lie beyond the view's, and each frame translates by the change in that position.
     */
    class FlingRunnable implements Runnable {

        private final OverScroller scroller;
        private int lastX, lastY;

        public FlingRunnable(Context context) {
            scroller = new OverScroller(context);
        }

        public void cancel() {
            scroller.abortAnimation();
        }

        public void fling(int viewWidth, int viewHeight, int velocityX, int velocityY) {
            final RectF rect = getDisplayRect();
            if (null == rect) {
                return;
            }
            // The offset is the negated left edge. A 2000-wide rect at left -300 in a 1000-wide
            // view starts at 300 and may range from 0 to 1000.
            int startX = Math.round(-rect.left);
            int maxX, minX;
            if (viewWidth < rect.width()) {
                minX = 0;
                maxX = Math.round(rect.width() - viewWidth);
            } else {
                // An image no larger than the view gets a zero-width range, so it cannot move on
                // that axis.
                maxX = startX;
                minX = startX;
            }
            int startY = Math.round(-rect.top);
            int maxY, minY;
            if (viewHeight < rect.height()) {
                minY = 0;
                maxY = Math.round(rect.height() - viewHeight);
            } else {
                maxY = startY;
                minY = startY;
            }
            lastX = startX;
            lastY = startY;
            // There is no fling when the start already equals the maximum on both axes; the
            // scroller then stays finished and run does nothing.
            if (startX != maxX || startY != maxY) {
                scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
            }
        }

        @Override
        public void run() {
            // Ends the frame loop once the scroller has finished or cancel has aborted it.
            if (scroller.isFinished())
                return;
            if (scroller.computeScrollOffset()) {
                final int newX = scroller.getCurrX();
                final int newY = scroller.getCurrY();
                // A growing offset moves the image left or up, hence the last position minus the
                // new one.
                drawMatrix.postTranslate(lastX - newX, lastY - newY);
                invalidate();
                lastX = newX;
                lastY = newY;
                // Reposts itself each frame until the scroller reports no more offset.
                postOnAnimation(DraweePhotoView.this, this);
            }
        }
    }

    /**
     * Zooms to targetScale around a fixed focal point over 200 ms, one step per frame.
     */
    private class AnimatedZoomRunnable implements Runnable {

        private final float focalX, focalY;
        private final long startTime; // 动画开始时间
        private final float startScale, targetScale;

        public AnimatedZoomRunnable(float currentScale, float targetScale, float focalX, float focalY) {
            this.focalX = focalX;
            this.focalY = focalY;
            startTime = System.currentTimeMillis();
            startScale = currentScale;
            this.targetScale = targetScale;
        }

        @Override
        public void run() {
            float t = interpolate();
            float scale = startScale + (targetScale - startScale) * t;
            // onScale multiplies the current scale, so this frame's target is divided by it. From
            // start 1 to target 1.75 with eased t 0.5 the target is 1.375; with a current scale of
            // 1.2 the factor is about 1.146.
            float deltaScale = scale / getScale();
            // Goes through ScaleDragHandler, so growth stops at maxScale and each step is
            // bounds-checked.
            scaleDragListener.onScale(deltaScale, focalX, focalY);
            // The last frame has t = 1 and lands on targetScale, which ends the loop.
            if (t < 1) {
                postOnAnimation(DraweePhotoView.this, this);
            }
        }

        private float interpolate() {
            // Elapsed time over 200 ms, capped at 1 and then eased by the accelerate-decelerate
            // interpolator.
            float t = 1f * (System.currentTimeMillis() - startTime) / 200;
            t = Math.min(1f, t);
            return interpolator.getInterpolation(t);
        }

    }

    private void postOnAnimation(View view, Runnable runnable) {
        // Below API 16 the runnable waits 16 ms instead of waiting for the next animation frame.
        if (Build.VERSION.SDK_INT >= 16) {
            view.postOnAnimation(runnable);
        } else {
            view.postDelayed(runnable, 16);
        }
    }

    public interface SingleClickListener {
        void onClicked(DraweePhotoView photoView);
    }

    /** Scale and drag callbacks of {@link ScaleDragDetector}. */
    interface OnScaleDragListener {
        void onScale(float scaleFactor, float focusX, float focusY);

        void onDrag(float dx, float dy);

        void onFling(float startX, float startY, float velocityX, float velocityY);
    }

    /** Turns touches into pinch-scale, one-finger drags and flings. */
    static class ScaleDragDetector implements ScaleGestureDetector.OnScaleGestureListener {
        private final ScaleGestureDetector scaleGestureDetector;
        private final OnScaleDragListener listener;
        /**
         * How far, in pixels, a finger must move from its down point before drags are reported.
         */
        private final float touchSlop;
        /**
         * Flings are dropped when the faster axis is below this speed, in pixels per second.
         */
        private final float minimumVelocity;
        private VelocityTracker velocityTracker;
        private boolean dragging;
        private float lastX, lastY;
        /**
         * Only this pointer's moves drive drags; it resets on up and on cancel.
         */
        private int activePointerId = MotionEvent.INVALID_POINTER_ID;

        ScaleDragDetector(Context context, OnScaleDragListener listener) {
            this.listener = listener;
            scaleGestureDetector = new ScaleGestureDetector(context, this);
            ViewConfiguration configuration = ViewConfiguration.get(context);
            touchSlop = configuration.getScaledTouchSlop();
            minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        }

        boolean isScaling() {
            return scaleGestureDetector.isInProgress();
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            // A NaN or infinite factor would leave drawMatrix unusable, so the event is refused.
            if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                return false;
            }
            listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }

        boolean onTouchEvent(MotionEvent ev) {
            // The scale detector sees every event first, so one move can report both a pinch and a
            // drag; onDrag drops drags while scaling.
            scaleGestureDetector.onTouchEvent(ev);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    activePointerId = ev.getPointerId(0);
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(ev);
                    lastX = ev.getX();
                    lastY = ev.getY();
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE: {
                    int index = ev.findPointerIndex(activePointerId);
                    if (index < 0) {
                        break;
                    }
                    float x = ev.getX(index), y = ev.getY(index);
                    float dx = x - lastX, dy = y - lastY;
                    if (!dragging) {
                        // Slop is measured from the down point, because lastX and lastY only
                        // advance once dragging has started.
                        dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                    }
                    if (dragging) {
                        listener.onDrag(dx, dy);
                        lastX = x;
                        lastY = y;
                        if (velocityTracker != null) {
                            velocityTracker.addMovement(ev);
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    // the pointer that went up was the one followed: follow another one
                    int index = ev.getActionIndex();
                    if (ev.getPointerId(index) == activePointerId) {
                        // Takes index 1 when the first pointer left, otherwise index 0.
                        int newIndex = index == 0 ? 1 : 0;
                        activePointerId = ev.getPointerId(newIndex);
                        lastX = ev.getX(newIndex);
                        lastY = ev.getY(newIndex);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                    if (dragging && velocityTracker != null) {
                        lastX = ev.getX();
                        lastY = ev.getY();
                        velocityTracker.addMovement(ev);
                        // Units of 1000 give velocities in pixels per second.
                        velocityTracker.computeCurrentVelocity(1000);
                        float vX = velocityTracker.getXVelocity(), vY = velocityTracker.getYVelocity();
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minimumVelocity) {
                            // Velocity is negated to match FlingRunnable's offsets: a finger
                            // moving right must shrink the offset so the image moves right.
                            listener.onFling(lastX, lastY, -vX, -vY);
                        }
                    }
                    // fall through
                case MotionEvent.ACTION_CANCEL:
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
            }
            // Always reports the event as consumed.
            return true;
        }
    }

    /** Applies the detector's scale and drags to drawMatrix and hands edge drags to the parent. */
    static class ScaleDragHandler implements OnScaleDragListener {
        private final DraweePhotoView view;

        ScaleDragHandler(DraweePhotoView view) {
            this.view = view;
        }

        @Override
        public void onScale(float scaleFactor, float focusX, float focusY) {
            // Zooming in stops once the scale reaches maxScale. Zooming out always passes, even
            // below minScale, and ensureMinScale restores the scale on release.
            if (view.getScale() < view.maxScale || scaleFactor < 1f) {
                view.drawMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
                view.checkAndDisplayMatrix();
            }
        }

        @Override
        public void onDrag(float dx, float dy) {
            // Drags during a pinch are dropped.
            if (view.scaleDragDetector.isScaling()) {
                return;
            }
            view.drawMatrix.postTranslate(dx, dy);
            view.checkAndDisplayMatrix();
            // At the left edge dragging right, or at the right edge dragging left, the pager may
            // take the gesture and turn the page.
            if (view.allowParentIntercept) {
                // The flags come from the bounds check just run in checkAndDisplayMatrix.
                boolean atLeft = (view.alignedEdges & (0x1 << 3)) != 0;
                boolean atRight = (view.alignedEdges & (0x1 << 1)) != 0;
                // The 1-pixel threshold ignores jitter: a 3-pixel drag to the right at the left
                // edge frees the parent, a 0.5-pixel one does not.
                if ((atLeft && dx >= 1f) || (atRight && dx <= -1f)) {
                    view.setParentDisallowIntercept(false, "onDrag");
                }
            }
        }

        @Override
        public void onFling(float startX, float startY, float velocityX, float velocityY) {
            // The float velocities are truncated to ints, and the fling is posted and animated.
            view.fling((int) velocityX, (int) velocityY, true);
        }
    }

    /** Single tap reports to the click listener; double tap steps the zoom min, mid, max, min. */
    static class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private final DraweePhotoView view;

        GestureListener(DraweePhotoView view) {
            this.view = view;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Without a listener the tap is not consumed.
            if (view.singleClickListener != null) {
                view.singleClickListener.onClicked(view);
                return true;
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            float scale = view.getScale();
            float x = e.getX(), y = e.getY();
            // With minScale 1, a double tap at scale 1 goes to 1.75, at 1.75 to 3, and at 3 back
            // to 1, each time around the tapped point.
            if (scale < view.midScale) {
                view.zoomTo(view.midScale, x, y, true);
            } else if (scale < view.maxScale) {
                view.zoomTo(view.maxScale, x, y, true);
            } else {
                view.zoomTo(view.minScale, x, y, true);
            }
            return true;
        }
    }

    /** Starts a fling once the view has been laid out (posted). */
    static class DelayedFlingRunnable implements Runnable {
        private final DraweePhotoView view;
        private final int velocityX, velocityY;
        private final boolean isAnim;

        DelayedFlingRunnable(DraweePhotoView view, int velocityX, int velocityY, boolean isAnim) {
            this.view = view;
            this.velocityX = velocityX;
            this.velocityY = velocityY;
            this.isAnim = isAnim;
        }

        @Override
        public void run() {
            // Stops any running fling so that two scrollers never move the matrix at once.
            view.cancelFling();
            view.flingRunnable = view.new FlingRunnable(view.getContext());
            view.flingRunnable.fling(view.getViewWidth(), view.getViewHeight(), velocityX, velocityY);
            if (isAnim) {
                // The fling either starts on the next frame or takes its first step now; in both
                // cases run reposts itself while the scroller keeps moving.
                view.postOnAnimation(view, view.flingRunnable);
            } else {
                view.flingRunnable.run();
            }
        }
    }

}
