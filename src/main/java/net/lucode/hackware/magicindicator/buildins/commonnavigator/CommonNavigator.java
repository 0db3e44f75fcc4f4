/*
 * Builds a row of adapter-supplied title views over an indicator container and drives both from
 * pager events. init rebuilds every child from the adapter and runs on setAdapter, on attach to a
 * MagicIndicator, on notifyDataSetChanged and when the adapter notifies its observer. After each
 * layout, onLayout measures every title into mPositionDataList and hands that list to the
 * indicator, so the indicator can place itself only once a layout has happened. Pager events
 * update the selected index, last position and offset, and scroll state, which decide how titles
 * animate and how the row scrolls.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of titles from a {@link CommonNavigatorAdapter} with the adapter's indicator behind them.
 * In adjust mode the titles share the whole width by their weights; otherwise they keep their own
 * width and the row scrolls so that the selected title stands at the scroll pivot.
 */
public class CommonNavigator extends FrameLayout implements IPagerNavigator {
    /**
     * Null means no titles and no indicator; onPageScrolled and onPageSelected then return early,
     * while onPageScrollStateChanged still records the state.
     */
    private CommonNavigatorAdapter mAdapter;
    /**
     * Read only in init, so a change takes effect at the next rebuild.
     */
    private boolean mAdjustMode;
    /**
     * Fraction of the scroll view's width at which the followed title's centre is placed: 0.5
     * centres it, 0 puts it at the left edge.
     */
    private float mScrollPivotX = 0.5f;
    /**
     * When true the row scrolls with each drag offset; when false it only scrolls smoothly once a
     * page is selected.
     */
    private boolean mFollowTouch = true;
    /**
     * When false, a resting non-smooth scroll is skipped if the title is already fully visible.
     */
    private boolean mEnablePivotScroll;

    /**
     * Null in adjust mode, which makes scrollToTitle do nothing there.
     */
    private HorizontalScrollView mScrollView;
    private LinearLayout mTitleContainer;
    private FrameLayout mIndicatorContainer;
    private IPagerIndicator mIndicator;
    /**
     * Refilled in place by preparePositionData; the shown indicators keep a reference to this same
     * list, so they see each layout's new values.
     */
    private final List<PositionData> mPositionDataList = new ArrayList<>();

    /**
     * Page the titles show as selected; init clamps it when the adapter shrinks.
     */
    private int mSelectedIndex;
    /**
     * Last pager position and offset, replayed to the indicator after each layout.
     */
    private int mLastPosition;
    private float mLastOffset;
    /**
     * Mirrors the pager's scroll state; anything but idle means a drag or settle is under way.
     */
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            init();
        }
    };

    public CommonNavigator(Context context) {
        super(context);
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        // Same adapter: no re-registration and no rebuild.
        if (mAdapter == adapter) {
            return;
        }
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // Runs even for a null adapter, leaving an empty row.
        init();
    }

    public void setAdjustMode(boolean adjustMode) {
        mAdjustMode = adjustMode;
    }

    public void setScrollPivotX(float scrollPivotX) {
        mScrollPivotX = scrollPivotX;
    }

    public void setFollowTouch(boolean followTouch) {
        mFollowTouch = followTouch;
    }

    public void setEnablePivotScroll(boolean enablePivotScroll) {
        mEnablePivotScroll = enablePivotScroll;
    }

    public IPagerTitleView getPagerTitleView(int index) {
        // Null for out-of-range indices and before the first build; the cast holds because init
        // adds only title views to this container.
        if (mTitleContainer == null || index < 0 || index >= mTitleContainer.getChildCount()) {
            return null;
        }
        return (IPagerTitleView) mTitleContainer.getChildAt(index);
    }

    private int getCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    private void init() {
        // Previous views are discarded; title views are requested anew from the adapter on each
        // rebuild.
        removeAllViews();
        mScrollView = null;
        FrameLayout row = new FrameLayout(getContext());
        mIndicatorContainer = new FrameLayout(getContext());
        mTitleContainer = new LinearLayout(getContext());
        mTitleContainer.setOrientation(LinearLayout.HORIZONTAL);
        row.addView(mIndicatorContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // In adjust mode the title container matches the row width so weights can split it;
        // otherwise it wraps its titles and may be wider than the screen.
        row.addView(mTitleContainer, new LayoutParams(mAdjustMode ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (mAdjustMode) {
            addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            mScrollView = new HorizontalScrollView(getContext());
            mScrollView.setHorizontalScrollBarEnabled(false);
            // fillViewport stretches the row to at least the scroll view's width when the titles
            // are narrower.
            mScrollView.setFillViewport(true);
            mScrollView.addView(row, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addView(mScrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        int count = getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView titleView = mAdapter.getTitleView(getContext(), i);
            // A title that is not a View is not added, so later titles take a lower child index.
            if (titleView instanceof View) {
                LinearLayout.LayoutParams lp;
                if (mAdjustMode) {
                    // Zero width plus weight: weights 1, 1 and 2 in a 400px row give titles of
                    // 100, 100 and 200px.
                    lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.weight = mAdapter.getTitleWeight(getContext(), i);
                } else {
                    lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                mTitleContainer.addView((View) titleView, lp);
            }
        }
        mIndicator = mAdapter == null ? null : mAdapter.getIndicator(getContext());
        if (mIndicator instanceof View) {
            // an indicator the adapter keeps is still in the container of the last build
            if (((View) mIndicator).getParent() instanceof ViewGroup) {
                ((ViewGroup) ((View) mIndicator).getParent()).removeView((View) mIndicator);
            }
            mIndicatorContainer.addView((View) mIndicator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Shrinking from 5 pages to 3 with index 4 selected moves the selection to 2; with no
        // pages it becomes 0.
        if (mSelectedIndex >= count) {
            mSelectedIndex = Math.max(0, count - 1);
        }
        // Titles get their settled states now; positions are unknown until onLayout.
        updateSelection();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null || mTitleContainer == null) {
            return;
        }
        // Positions come from laid-out children, so this has to follow super.onLayout.
        preparePositionData();
        if (mIndicator != null) {
            mIndicator.onPositionDataProvide(mPositionDataList);
            // Replays the last pager place so the indicator is drawn on the fresh positions
            // without waiting for a scroll event.
            mIndicator.onPageScrolled(mLastPosition, mLastOffset, 0);
        }
        // During a drag the row follows onPageScrolled instead, so a layout does not pull it back.
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            scrollToTitle(mSelectedIndex, 0f, false);
        }
    }

    private void preparePositionData() {
        mPositionDataList.clear();
        for (int i = 0; i < mTitleContainer.getChildCount(); i++) {
            View v = mTitleContainer.getChildAt(i);
            PositionData data = new PositionData();
            data.mLeft = v.getLeft();
            data.mTop = v.getTop();
            data.mRight = v.getRight();
            data.mBottom = v.getBottom();
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                Paint paint = tv.getPaint();
                // For a TextView the content box is the text, centred in the view: a 120px title
                // with 80px of text has content from left+20 to left+100.
                int textWidth = (int) paint.measureText(tv.getText().toString());
                Paint.FontMetrics fm = paint.getFontMetrics();
                // Text height runs from ascent to descent and is centred vertically the same way.
                int textHeight = (int) (fm.descent - fm.ascent);
                data.mContentLeft = data.mLeft + (data.width() - textWidth) / 2;
                data.mContentRight = data.mContentLeft + textWidth;
                data.mContentTop = data.mTop + (v.getHeight() - textHeight) / 2;
                data.mContentBottom = data.mContentTop + textHeight;
            } else {
                data.mContentLeft = data.mLeft;
                data.mContentTop = data.mTop;
                data.mContentRight = data.mRight;
                data.mContentBottom = data.mBottom;
            }
            mPositionDataList.add(data);
        }
    }

    /** Scrolls the row so that the title between index and index + 1 stands at the pivot. */
    private void scrollToTitle(int index, float offset, boolean smooth) {
        if (mScrollView == null || mPositionDataList.isEmpty()) {
            return;
        }
        // Both indices are clamped, so on the last page next equals current and the centre stays
        // on that title.
        int i = Math.min(Math.max(index, 0), mPositionDataList.size() - 1);
        int next = Math.min(i + 1, mPositionDataList.size() - 1);
        PositionData current = mPositionDataList.get(i);
        PositionData nextData = mPositionDataList.get(next);
        // Interpolates between the two centres: centres 100 and 300 at offset 0.25 give 150.
        float center = current.horizontalCenter() + (nextData.horizontalCenter() - current.horizontalCenter()) * offset;
        // With pivot 0.5 in a 400px scroll view, centre 150 gives -50, which HorizontalScrollView
        // clamps to 0.
        int target = (int) (center - mScrollView.getWidth() * mScrollPivotX);
        if (!mEnablePivotScroll && !smooth && offset == 0f) {
            // only bring the title into view when it is outside
            int scrollX = mScrollView.getScrollX();
            // Visibility is tested against the whole title bounds, not the content box.
            if (current.mLeft >= scrollX && current.mRight <= scrollX + mScrollView.getWidth()) {
                return;
            }
        }
        // Page selections scroll smoothly; drags and layouts jump so the row keeps up with the
        // finger.
        if (smooth) {
            mScrollView.smoothScrollTo(target, 0);
        } else {
            mScrollView.scrollTo(target, 0);
        }
    }

    private void updateSelection() {
        // Full percent 1 puts each title in its finished look rather than mid-transition.
        int count = getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView titleView = getPagerTitleView(i);
            if (titleView == null) {
                continue;
            }
            if (i == mSelectedIndex) {
                titleView.onSelected(i, count);
                titleView.onEnter(i, count, 1f, false);
            } else {
                titleView.onDeselected(i, count);
                titleView.onLeave(i, count, 1f, false);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mAdapter == null) {
            return;
        }
        // Saved even while idle so the next layout can replay them.
        mLastPosition = position;
        mLastOffset = positionOffset;
        if (mIndicator != null) {
            mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        int count = getCount();
        // While idle, such as for ViewPagerHelper's initial call, only the indicator moves; titles
        // animate only during a drag or settle.
        if (mScrollState != ViewPager.SCROLL_STATE_IDLE) {
            IPagerTitleView leaving = getPagerTitleView(position);
            // The next title enters by the offset while the current one leaves by it: at 0.3 both
            // are 30% through; past the last title this is null.
            IPagerTitleView entering = getPagerTitleView(position + 1);
            if (leaving != null) {
                leaving.onLeave(position, count, positionOffset, true);
            }
            if (entering != null) {
                entering.onEnter(position + 1, count, positionOffset, true);
            }
            if (mFollowTouch) {
                scrollToTitle(position, positionOffset, false);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (mAdapter == null) {
            return;
        }
        // Recorded even mid-drag, but titles refresh here only when idle, otherwise when the state
        // returns to idle.
        mSelectedIndex = position;
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mLastPosition = position;
            mLastOffset = 0f;
            if (mIndicator != null) {
                mIndicator.onPageSelected(position);
                mIndicator.onPageScrolled(position, 0f, 0);
            }
            updateSelection();
        } else if (mIndicator != null) {
            mIndicator.onPageSelected(position);
        }
        // With follow-touch off the row did not move during the drag, so it catches up smoothly
        // here.
        if (!mFollowTouch || mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            scrollToTitle(position, 0f, true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
        if (mIndicator != null) {
            mIndicator.onPageScrollStateChanged(state);
        }
        // Returning to idle replaces the partial enter and leave looks with final selected and
        // deselected states.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            updateSelection();
        }
    }

    @Override
    public void onAttachToMagicIndicator() {
        // Views are built on attach, so settings such as adapter and adjust mode made before
        // setNavigator apply here.
        init();
    }

    @Override
    public void onDetachFromMagicIndicator() {
    }

    @Override
    public void notifyDataSetChanged() {
        init();
    }
}
