/*
 * Wraps a ViewPager whose pages are empty FrameLayouts filled by OnItemViewListener, plus an
 * optional row of indicator dots over the bottom. Setters only store options; setAdapter applies
 * them by building a fresh adapter for count pages, adding the scale and fade transformer when
 * animation is on, rebuilding the dots and starting auto play. Auto play is one Runnable on the
 * main handler that advances a page every switchTime milliseconds, wrapping or stopping at the
 * end. The inner pager sizes itself to its tallest page and watches touches so that a far or fast
 * left drag released on the last page calls OnReleaseCompleteListener.
 */
package com.jalrarex.brinenex.moudles.custom.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.handmark.pulltorefresh.library.PullToRefreshViewPager;

/**
 * 首页的横向卡片/轮播: 每页的视图由 OnItemViewListener 提供 (它自己把视图加进给它的页容器).
 * 可自动轮播、显示圆点指示器、缩放淡化两侧的页; 在最后一页继续向左拖动并松手时回调 OnReleaseCompleteListener.
 */
public class AutoViewPager extends FrameLayout {

    public interface OnItemViewListener {
        View getView(ViewGroup parent, int position);
    }

    /**
     * Added before the indicator row, so the dots draw on top of the pages.
     */
    private final InnerPager viewPager;
    private final LinearLayout indicatorLayout;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnItemViewListener onItemViewListener;
    private PullToRefreshViewPager.OnReleaseCompleteListener onReleaseCompleteListener;
    /**
     * Page count last given to setAdapter; the adapter, the auto-play Runnable, the dots and the
     * last-page check all read it.
     */
    private int count;
    private boolean autoPlay;
    private boolean loopPlay;
    /**
     * autoPlay is the option, playing is whether the cycle runs now; pauseAutoPlay, and reaching
     * the end without loopPlay, clear playing while autoPlay stays set.
     */
    private boolean playing;
    /**
     * Milliseconds between automatic page changes, and also the delay before the first one.
     */
    private int switchTime = 5000;
    /**
     * itemAlpha and itemScale are the alpha and scale a page reaches one full page away from the
     * current position; 1 leaves pages unchanged.
     */
    private float itemAlpha = 1f;
    private float itemScale = 1f;
    private boolean useAnimation;
    /**
     * 0 turns off the fast-fling case in checkRelease.
     */
    private int velocityLimit;
    private boolean showIndicator;
    private int indicatorGap;
    private int indicatorIconSize;
    private int indicatorNormalIcon;
    private int indicatorSelectedIcon;

    private final Runnable autoSwitch = new Runnable() {
        @Override
        public void run() {
            // Returns without rescheduling when paused or with one page or none.
            if (!playing || count <= 1) {
                return;
            }
            int next = viewPager.getCurrentItem() + 1;
            if (next >= count) {
                // Without loopPlay the cycle ends on the last page and playing is cleared, so only
                // startAutoPlay resumes it.
                if (!loopPlay) {
                    playing = false;
                    return;
                }
                next = 0;
            }
            // Animates forward moves but jumps straight back to page 0, so wrapping does not
            // scroll back across every page.
            viewPager.setCurrentItem(next, next != 0);
            // Reposts itself, so one startAutoPlay keeps the cycle going until it is paused,
            // detached or stopped at the end.
            handler.postDelayed(this, switchTime);
        }
    };

    public AutoViewPager(Context context) {
        this(context, null);
    }

    public AutoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Children are not clipped, so side pages and scaled pages may draw outside the pager's
        // own bounds.
        setClipChildren(false);
        viewPager = new InnerPager(context);
        viewPager.setClipChildren(false);
        viewPager.setClipToPadding(false);
        // WRAP_CONTENT height relies on InnerPager.onMeasure, which turns it into the tallest
        // page's height.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        indicatorLayout.setVisibility(GONE);
        addView(indicatorLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // The dots follow every page selection, whether it came from a swipe or from auto play.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
    }

    public void setOnItemViewListener(OnItemViewListener listener) {
        this.onItemViewListener = listener;
    }

    public void setOnReleaseCompleteListener(PullToRefreshViewPager.OnReleaseCompleteListener listener) {
        this.onReleaseCompleteListener = listener;
    }

    public void setAdapter(int count) {
        setAdapter(count, 1);
    }

    /**
     * count 页; offscreenLimit 为两侧各保留的页数.
     */
    public void setAdapter(int count, int offscreenLimit) {
        this.count = count;
        // Values below 1 become 1; the pager keeps this many pages built on each side of the
        // current one.
        viewPager.setOffscreenPageLimit(Math.max(1, offscreenLimit));
        // A new adapter each time, so calling setAdapter again rebuilds the pages through
        // OnItemViewListener.
        viewPager.setAdapter(new ItemAdapter());
        // useAnimation is read only here, so setUseAnimation has to come before setAdapter to take
        // effect.
        if (useAnimation) {
            viewPager.setPageTransformer(false, new ScalePageTransformer());
        }
        // Dot size, gap and icons are read at this point, so their setters should run before
        // setAdapter.
        initIndicator();
        if (autoPlay) {
            startAutoPlay();
        }
    }

    public void startAutoPlay() {
        // Drops any pending switch first, so repeated calls never queue two Runnables.
        handler.removeCallbacks(autoSwitch);
        if (!autoPlay || count <= 1) {
            return;
        }
        playing = true;
        // The first switch comes after a full switchTime, not at once.
        handler.postDelayed(autoSwitch, switchTime);
    }

    public void pauseAutoPlay() {
        playing = false;
        handler.removeCallbacks(autoSwitch);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setLoopPlay(boolean loopPlay) {
        this.loopPlay = loopPlay;
    }

    /**
     * 播到最后一页后从头再来.
     */
    public void setRestartLoop(boolean restartLoop) {
        // Writes the same field as setLoopPlay; whichever is called last wins.
        this.loopPlay = restartLoop;
    }

    public void setSwitchTime(int switchTime) {
        this.switchTime = switchTime;
    }

    public void setAutoSwitchTime(int switchTime) {
        // Same as setSwitchTime; a change applies from the next post, not to the switch already
        // waiting.
        this.switchTime = switchTime;
    }

    public void setItemAlpha(float itemAlpha) {
        this.itemAlpha = itemAlpha;
    }

    public void setItemScale(float itemScale) {
        this.itemScale = itemScale;
    }

    public void setUseAnimation(boolean useAnimation) {
        this.useAnimation = useAnimation;
    }

    /**
     * 在最后一页快速甩动 (速度超过此值, 像素/秒) 也算松手.
     */
    public void setVelocityLimit(int velocityLimit) {
        this.velocityLimit = velocityLimit;
    }

    public void setPageMargin(int margin) {
        viewPager.setPageMargin(margin);
    }

    /**
     * 每页的宽度; 比控件窄时两侧的页露出一部分.
     */
    public void setPagerWidth(int width) {
        // The cast holds because the pager was added with FrameLayout.LayoutParams; gravity START
        // pins a narrower pager to the leading edge.
        LayoutParams params = (LayoutParams) viewPager.getLayoutParams();
        params.width = width;
        params.gravity = Gravity.START;
        viewPager.setLayoutParams(params);
    }

    public void setPagerPadding(int padding) {
        setPagerPadding(padding, padding);
    }

    public void setPagerPadding(int left, int right) {
        // Keeps the top and bottom padding; with clipToPadding off, neighbouring pages show inside
        // this side padding.
        viewPager.setPadding(left, viewPager.getPaddingTop(), right, viewPager.getPaddingBottom());
    }

    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
        // Rebuilds the dots at once with the current count, so it works before or after
        // setAdapter.
        initIndicator();
    }

    public void setIndicatorLayoutMargin(int bottomMargin) {
        LayoutParams params = (LayoutParams) indicatorLayout.getLayoutParams();
        params.bottomMargin = bottomMargin;
        indicatorLayout.setLayoutParams(params);
    }

    public void setIndicatorGap(int gap) {
        this.indicatorGap = gap;
    }

    public void setIndicatorIconSize(int size) {
        this.indicatorIconSize = size;
    }

    public void setmIndicatorNormalIcon(int icon) {
        this.indicatorNormalIcon = icon;
    }

    public void setmIndicatorSelectedIcon(int icon) {
        this.indicatorSelectedIcon = icon;
    }

    private void initIndicator() {
        indicatorLayout.removeAllViews();
        // One page or none shows no dots even when showIndicator is on.
        if (!showIndicator || count <= 1) {
            indicatorLayout.setVisibility(GONE);
            return;
        }
        indicatorLayout.setVisibility(VISIBLE);
        // Without a set size each dot wraps its icon.
        int size = indicatorIconSize > 0 ? indicatorIconSize : LinearLayout.LayoutParams.WRAP_CONTENT;
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            if (i > 0) {
                // The gap goes left of every dot except the first, so n dots have n − 1 gaps.
                params.leftMargin = indicatorGap;
            }
            indicatorLayout.addView(dot, params);
        }
        // Marks the current page right away instead of waiting for the next page change.
        updateIndicator(viewPager.getCurrentItem());
    }

    private void updateIndicator(int position) {
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            int icon = i == position ? indicatorSelectedIcon : indicatorNormalIcon;
            // An icon id of 0 is skipped, so dots stay blank until icons are set.
            if (icon != 0) {
                ((ImageView) indicatorLayout.getChildAt(i)).setImageResource(icon);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the cycle when the view leaves the window; nothing reposts it on reattach, so
        // startAutoPlay has to be called again.
        handler.removeCallbacks(autoSwitch);
    }

    /**
     * Each page object is the FrameLayout view itself, which the pager uses as its key for that
     * position.
     */
    private class ItemAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return count;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Holds because instantiateItem returns the page view itself as the key.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            FrameLayout page = new FrameLayout(getContext());
            // Plain ViewPager.LayoutParams, so the pager treats it as a normal page rather than a
            // decor view.
            page.setLayoutParams(new ViewPager.LayoutParams());
            if (onItemViewListener != null) {
                // The listener's return value is not used; without a listener the page stays
                // empty.
                onItemViewListener.getView(page, position);
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removing the page lets the listener build a new one when the pager comes back to
            // this position.
            container.removeView((View) object);
        }
    }

    private class ScalePageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(@NonNull View page, float position) {
            // position is shifted by paddingLeft / width so that a page sitting at the left
            // padding counts as centered, then capped at 1 for pages a full page or more away.
            float offset = Math.min(1f, Math.abs(position - (float) viewPager.getPaddingLeft() / Math.max(1, viewPager.getWidth())));
            // For example itemScale 0.8 with offset 0.5 gives 1 − 0.2 × 0.5 = 0.9, and offset 1
            // gives 0.8.
            float scale = 1f - (1f - itemScale) * offset;
            page.setScaleX(scale);
            page.setScaleY(scale);
            // Alpha follows the same line, from 1 at the center to itemAlpha one page away.
            page.setAlpha(1f - (1f - itemAlpha) * offset);
        }
    }

    /**
     * 高度随页内容的 ViewPager, 并检测最后一页的 "拖过头再松手".
     */
    private class InnerPager extends ViewPager {
        /**
         * X of the last ACTION_DOWN, compared with the release point in checkRelease.
         */
        private float downX;
        private VelocityTracker velocityTracker;

        InnerPager(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // An exact height is kept as is; otherwise each current child is measured with
            // unlimited height and the tallest sets an exact height, so only pages already built
            // count.
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
                int height = 0;
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    height = Math.max(height, child.getMeasuredHeight());
                }
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    // A new tracker per gesture; checkRelease or ACTION_CANCEL recycles it.
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(ev);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(ev);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    checkRelease(ev);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    recycleTracker();
                    break;
                default:
                    break;
            }
            // Touches are only observed here; the pager's own handling of every event still runs.
            return super.dispatchTouchEvent(ev);
        }

        private void checkRelease(MotionEvent ev) {
            // Positive when the finger moved left, toward a page after the current one.
            float dragged = downX - ev.getX();
            float velocity = 0;
            if (velocityTracker != null) {
                velocityTracker.addMovement(ev);
                // 1000 makes the velocity pixels per second, the unit of velocityLimit.
                velocityTracker.computeCurrentVelocity(1000);
                // Negated so a leftward fling, which has negative X velocity, counts as positive
                // like dragged.
                velocity = -velocityTracker.getXVelocity();
            }
            recycleTracker();
            // checkRelease runs before the pager handles ACTION_UP, so this is the page shown
            // during the drag, before it settles.
            boolean atLast = count > 0 && getCurrentItem() == count - 1;
            // For example on a 1000-pixel-wide pager a leftward drag of more than 250 pixels is
            // far enough.
            boolean farEnough = dragged > getWidth() / 4f;
            // A fling counts only with a limit set and a leftward drag, so a rightward fling on
            // the last page does not trigger.
            boolean fastEnough = velocityLimit > 0 && velocity > velocityLimit && dragged > 0;
            if (atLast && (farEnough || fastEnough) && onReleaseCompleteListener != null) {
                onReleaseCompleteListener.onReleaseComplete();
            }
        }

        private void recycleTracker() {
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
        }
    }
}
