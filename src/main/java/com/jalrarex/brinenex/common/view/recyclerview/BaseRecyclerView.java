/*
 * Wraps RecyclerView so the outer adapter set by callers never reaches RecyclerView directly: an
 * inner adapter is installed instead and lays rows out as headers, then outer items, then footers.
 * The outer adapter's change events come in through an observer and are shifted by the header
 * count before being sent to the inner adapter. Header, footer and load-more changes clear the
 * cached row count in mItemCount so the inner adapter recounts. A scroll listener installed on the
 * RecyclerView passes events on to the caller's listener and drives load-more by watching when the
 * last row comes into view.
 */
package com.jalrarex.brinenex.common.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.util.Logger;

import java.util.ArrayList;

/**
 * Wrapper of RecyclerView Provides following features :
 * 1. Load-More
 * 2. Header and footer, where footers contains the load-more footer
 * 3. RecyclerView (inner adapter) pool
 * 4. Recycle views with the outer-adapter (at all) if the Holder is not an instance of InnerHeaderFooterViewHolder
 */
public class BaseRecyclerView extends RecyclerView {

    /**
     * Listener supplied through setOnScrollListener; mInnerOnScrollListener receives the real
     * scroll events and passes them on to it.
     */
    protected RecyclerView.OnScrollListener mOuterOnScrollListener;

    /**
     * Created lazily by the first call to setLoadMoreEnabled. While load-more is enabled it is
     * kept as the last entry of mFooterViews.
     */
    protected FrameLayout mLoadMoreFooterView;
    protected LoadMoreCallback mLoadMoreCallback;
    protected LayoutManager mLayoutManager;
    /**
     * Never attached to the RecyclerView itself; mInnerAdapter asks it for counts, view types and
     * holders, and mOuterAdapterDataObserver listens to its changes.
     */
    protected RecyclerView.Adapter mOuterAdapter;

    /**
     * Order in these lists is row order: header i is adapter row i, and footer j comes after every
     * header and outer row.
     */
    protected final ArrayList<View> mHeaderViews = new ArrayList<>();
    protected final ArrayList<View> mFooterViews = new ArrayList<>();

    // Store cached views
    private final RecycledViewPool mRecycledViewPool = new RecycledViewPool() {
        // Each override only calls super; the pool is installed in init and capped per view type
        // by setRecyclerPoolSize.
        @Override
        public void clear() {
            super.clear();
        }

        @Override
        public void setMaxRecycledViews(int viewType, int max) {
            super.setMaxRecycledViews(viewType, max);
        }

        @Override
        public ViewHolder getRecycledView(int viewType) {
            return super.getRecycledView(viewType);
        }

        @Override
        public void putRecycledView(ViewHolder scrap) {
            super.putRecycledView(scrap);
        }
    };

    /**
     * Scroll to bottom, load-more callback.
     */
    protected OnScrollListener mInnerOnScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (mOuterOnScrollListener != null) {
                mOuterOnScrollListener.onScrollStateChanged(recyclerView, newState);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (mOuterOnScrollListener != null) {
                mOuterOnScrollListener.onScrolled(recyclerView, dx, dy);
            }

            // mItemCount is the cached total row count, so the index below is the last row, which
            // is the load-more footer while load-more is enabled. When the cache has just been
            // cleared, mItemCount is 0 and this check is skipped until getItemCount runs again.
            if (mItemCount > 0 && mLoadMoreEnabled && mLayoutManager != null) {
                View lastView = mLayoutManager.findViewByPosition(mItemCount - 1);
                if (lastView == null) {
                    // Once the last row has been off screen, it coming back into view is allowed
                    // to fire one more load-more request.
                    mNotifyAfterVisible = true;
                } else if (mNotifyAfterVisible) {
                    // Cleared before the callback so that further scroll events while the row
                    // stays on screen do not request again.
                    mNotifyAfterVisible = false;

                    // The footer's visibility also stops repeat calls: it stays VISIBLE until
                    // setLoadingMore(false) hides it. For example, if the user scrolls away and
                    // back while loading, the flag is set again but no second loadMore is made.
                    if (mLoadMoreFooterView.getVisibility() != VISIBLE) {
                        mLoadMoreFooterView.setVisibility(VISIBLE);
                        if (mLoadMoreCallback != null) {
                            mLoadMoreCallback.loadMore();
                        }
                    }
                }
            }
        }
    };

    public BaseRecyclerView(Context context) {
        super(context);
        init();
    }

    public BaseRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected void init() {
        // At this point the inner adapter has no headers, footers or outer adapter, so no view
        // type is capped yet.
        setRecyclerPoolSize(2);
        setRecycledViewPool(mRecycledViewPool);

        // Calls super, because this class's setAdapter is overridden to take the outer adapter
        // instead.
        super.setAdapter(mInnerAdapter);
        super.setOnScrollListener(mInnerOnScrollListener);
    }

//-------------------- Views only -------------------------------------------------------------//

    //-------------------- Recycled pool ---------------------------------------------------//

    public void setRecyclerPoolSize(int poolSize) {
        // Only view types that belong to current rows get the cap, so view types that appear later
        // keep the pool default until this runs again.
        int itemCount = mInnerAdapter.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            mRecycledViewPool.setMaxRecycledViews(mInnerAdapter.getItemViewType(i), poolSize);
        }
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        // Kept so the scroll listener can look up the last row's view.
        mLayoutManager = layout;
        super.setLayoutManager(layout);
    }

    @Override
    public void setOnScrollListener(RecyclerView.OnScrollListener listener) {
        // Does not register with RecyclerView; the inner listener registered in init forwards to
        // this one.
        mOuterOnScrollListener = listener;
    }

    public void setLoadMoreCallback(LoadMoreCallback loadMoreCallback) {
        mLoadMoreCallback = loadMoreCallback;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        // Returning early stops the load-more footer from being added or removed twice.
        if (mLoadMoreEnabled == enabled) {
            return;
        }

        if (mLoadMoreFooterView == null) {
            mLoadMoreFooterView = new FrameLayout(getContext());
            mLoadMoreFooterView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            ProgressBar progressBar = new ProgressBar(getContext());

            FrameLayout.LayoutParams loadMoreParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            loadMoreParams.gravity = Gravity.CENTER;

            mLoadMoreFooterView.addView(progressBar, loadMoreParams);
            // Starts hidden; it is shown when the last row becomes visible, or by
            // setLoadingMore(true).
            mLoadMoreFooterView.setVisibility(GONE);
        }

        mLoadMoreEnabled = enabled;
        // Cleared before the notify calls below so that getItemCount recounts with the changed
        // footer list.
        mItemCount = 0;

        if (mLoadMoreEnabled) {
            mFooterViews.add(mLoadMoreFooterView);
            // Example: with 5 outer items and no headers or other footers, the recount gives 6, so
            // row 5, the new footer, is reported as inserted.
            mInnerAdapter.notifyItemInserted(mInnerAdapter.getItemCount() - 1);

        } else {
            mFooterViews.remove(mLoadMoreFooterView);
            // After the removal the recount is one lower, so that value is the old index of the
            // footer. With 5 outer items the count drops from 6 to 5, and row 5 is reported as
            // removed.
            mInnerAdapter.notifyItemRemoved(mInnerAdapter.getItemCount());
        }

    }

    public void setLoadingMore(boolean loading) {
        if (!mLoadMoreEnabled) {
            Logger.e("BaseRecyclerView", "load-more is disabled");
            return;
        }
        // Load-more is only checked by this guard, so the footer is always non-null here. Callers
        // should pass false when a load ends, or no further loadMore calls are made.
        mLoadMoreFooterView.setVisibility(loading ? VISIBLE : GONE);
    }

    public void addHeaderView(View header) {
        if (header == null) {
            Logger.e("BaseRecyclerView", "header cannot be null");
            return;
        }
        // A view already in the list is ignored, so each header view fills exactly one row.
        if (!mHeaderViews.contains(header)) {
            mHeaderViews.add(header);
            mItemCount = 0;
            // The new header is last among the headers, so its row index is the new size minus
            // one.
            mInnerAdapter.notifyItemInserted(mHeaderViews.size() - 1);
        }
    }

    public void addHeaderView(int index, View header) {
        if (header == null) {
            Logger.e("BaseRecyclerView", "header cannot be null");
            return;
        }
        if (!mHeaderViews.contains(header)) {
            // ArrayList.add throws if index is greater than the current header count.
            mHeaderViews.add(index, header);
            mItemCount = 0;
            mInnerAdapter.notifyItemInserted(index);
        }
    }

    public boolean containsHeaderView(View header) {
        return mHeaderViews.contains(header);
    }

    public boolean removeHeaderView(View header) {
        boolean removed = mHeaderViews.remove(header);
        mItemCount = 0;
        // The whole data set is refreshed because the removed row's index is not tracked.
        mInnerAdapter.notifyDataSetChanged();
        return removed;
    }

    public void addFooterView(View footer) {
        if (footer == null) {
            Logger.e("BaseRecyclerView", "footer cannot be null");
            return;
        }
        if (!mFooterViews.contains(footer)) {
            if (mLoadMoreEnabled) {
                // keep the load-more footer as the last one
                mFooterViews.add(mFooterViews.size() - 1, footer);
            } else {
                mFooterViews.add(footer);
            }
            mItemCount = 0;
            mInnerAdapter.notifyDataSetChanged();
        }
    }

    public boolean containsFooterView(View footer) {
        return mFooterViews.contains(footer);
    }

    public boolean removeFooterView(View footer) {
        boolean removed = mFooterViews.remove(footer);
        mItemCount = 0;
        mInnerAdapter.notifyDataSetChanged();
        return removed;
    }

    public int getHeaderViewsCount() {
        return mHeaderViews.size();
    }

    /**
     * @return Footer count, not including the load-more footer
     */
    public int getFooterViewsCount() {
        // While enabled, the load-more footer is always in mFooterViews, so subtracting one leaves
        // only the caller's footers.
        return mLoadMoreEnabled ? mFooterViews.size() - 1 : mFooterViews.size();
    }

//-------------------- Views and Adapter -----------------------------------------------------//

    /**
     * @param adapter The Outer adapter
     */
    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // The observer is moved from the old adapter to the new one, so changes from the old
        // adapter stop reaching the inner adapter.
        if (mOuterAdapter != null) {
            mOuterAdapter.unregisterAdapterDataObserver(mOuterAdapterDataObserver);
        }
        mOuterAdapter = adapter;
        if (mOuterAdapter != null) {
            mOuterAdapter.registerAdapterDataObserver(mOuterAdapterDataObserver);
        }
        mItemCount = 0;
        // The inner adapter stays attached, so swapping adapters is sent as a full refresh.
        mInnerAdapter.notifyDataSetChanged();
    }

//-------------------- Outer adapter only ----------------------------------------------------//

    /**
     * Add 'header-size' to position
     *
     * @param position The position of views INSIDE outer adapter
     * @return Views ViewHolder
     */
    @Override
    public ViewHolder findViewHolderForPosition(int position) {
        // Example: with 2 headers, outer position 0 is inner row 2.
        return super.findViewHolderForPosition(position + mHeaderViews.size());
    }

    /**
     * @param position Scrolling position
     */
    @Override
    public void smoothScrollToPosition(int position) {
        // The position is passed unshifted, so unlike findViewHolderForPosition it counts header
        // rows too.
        super.smoothScrollToPosition(position);
    }

    /**
     * Forwards outer adapter changes to the inner adapter, shifted by the header count.
     */
    protected RecyclerView.AdapterDataObserver mOuterAdapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            // The per-type pool cap is applied again because a full change may bring in view types
            // that were not there before.
            setRecyclerPoolSize(2);
            mItemCount = 0;
            mInnerAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            mItemCount = 0;
            // Example: with 3 headers, a change at outer positions 4 to 5 is reported at inner
            // rows 7 to 8.
            mInnerAdapter.notifyItemRangeChanged(positionStart + mHeaderViews.size(), itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            mItemCount = 0;
            mInnerAdapter.notifyItemRangeInserted(positionStart + mHeaderViews.size(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            mItemCount = 0;
            mInnerAdapter.notifyItemRangeRemoved(positionStart + mHeaderViews.size(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            for (int i = 0; i < itemCount; i++) {
                mInnerAdapter.notifyItemMoved(mHeaderViews.size() + fromPosition,
                        mHeaderViews.size() + toPosition);
            }
        }
    };

    /**
     * Providing ItemCount, ItemViewType, OnCreateViewHolder and OnBindViewHolder functions
     */
    protected final RecyclerView.Adapter mInnerAdapter = new RecyclerView.Adapter() {

        /**
         * 用[base, base + header - 1]的负数范围来表示header
         * 用[base - footer + 1, base]的正数范围(Int.MAX_VALUE)来表示footer.
         *
         * @param position 位置
         * @return mViewType
         */
        @Override
        public int getItemViewType(int position) {
            // Headers use view types starting at Integer.MIN_VALUE and footers use types counting
            // down from Integer.MAX_VALUE. Outer view types must not fall in either range, or
            // createInnerViewHolderByType will treat them as headers or footers.
            int header = mHeaderViews.size();
            if (position < header) { // View Header type
                // Example: header 1 gets type Integer.MIN_VALUE + 1.
                return position + Integer.MIN_VALUE;

            }

            position -= header;
            // Without an outer adapter the rows after the headers are all footers.
            int count = mOuterAdapter != null ? mOuterAdapter.getItemCount() : 0;
            if (position < count) {  // View Outer.ViewType type
                return mOuterAdapter.getItemViewType(position);

            }

            if ((position -= count) < mFooterViews.size()) { // View Footer type
                // Example: footer 0 gets Integer.MAX_VALUE and footer 2 gets Integer.MAX_VALUE -
                // 2.
                return Integer.MAX_VALUE - position;
            }
            return super.getItemViewType(position);
        }

        @Override
        public void setHasStableIds(boolean hasStableIds) {
            super.setHasStableIds(hasStableIds);
        }

        @Override
        public long getItemId(int position) {
            // Only outer rows take their ids from the outer adapter. Header and footer rows fall
            // back to the base Adapter id.
            int outerPosition = position - mHeaderViews.size();
            if (mOuterAdapter != null && outerPosition >= 0
                    && outerPosition < mOuterAdapter.getItemCount()) {
                return mOuterAdapter.getItemId(outerPosition);
            }

            return super.getItemId(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Header and footer types are tried first, and anything else is created by the outer
            // adapter. With no outer adapter this can return null.
            ViewHolder holder = createInnerViewHolderByType(viewType);
            if (holder == null && mOuterAdapter != null) {
                return mOuterAdapter.onCreateViewHolder(parent, viewType);
            }
            return holder;
        }

        private ViewHolder createInnerViewHolderByType(int viewType) {
            // This reverses the encoding in getItemViewType. With 2 headers, the types MIN_VALUE
            // and MIN_VALUE + 1 are below MIN_VALUE + 2 and map to indexes 0 and 1.
            if (viewType < mHeaderViews.size() + Integer.MIN_VALUE) {
                View header = mHeaderViews.get(viewType - Integer.MIN_VALUE);
                return new InnerHeaderFooterViewHolder(header);

            } else if (viewType > Integer.MAX_VALUE - mFooterViews.size()) {
                // With 3 footers, the types above MAX_VALUE - 3 map back to indexes 0, 1 and 2.
                View footer = mFooterViews.get(Integer.MAX_VALUE - viewType);
                return new InnerHeaderFooterViewHolder(footer);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Header and footer holders wrap views the caller has already built, so only outer
            // rows are bound, at positions shifted back by the header count.
            if (mOuterAdapter != null && position >= mHeaderViews.size() &&
                    position < mHeaderViews.size() + mOuterAdapter.getItemCount()) {
                mOuterAdapter.onBindViewHolder(holder, position - mHeaderViews.size());
            }
        }

        @Override
        public int getItemCount() {
            // A cached value of zero is treated as unknown, so an empty list is recounted on every
            // call.
            if (mItemCount > 0) {
                return mItemCount;
            }

            mItemCount = mHeaderViews.size() + mFooterViews.size();

            if (mOuterAdapter != null) {
                mItemCount += mOuterAdapter.getItemCount();
            }
            return mItemCount;
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            // The outer adapter only gets holders it created; header and footer holders stay
            // inside this class.
            if (mOuterAdapter != null && !(holder instanceof InnerHeaderFooterViewHolder)) {
                mOuterAdapter.onViewRecycled(holder);
            }
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            if (mOuterAdapter != null && !(holder instanceof InnerHeaderFooterViewHolder)) {
                mOuterAdapter.onViewAttachedToWindow(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            if (mOuterAdapter != null && !(holder instanceof InnerHeaderFooterViewHolder)) {
                mOuterAdapter.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
            super.registerAdapterDataObserver(observer);
        }

        @Override
        public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
            super.unregisterAdapterDataObserver(observer);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            // The outer adapter is never attached directly, so attach and detach events are
            // forwarded to it here.
            if (mOuterAdapter != null) {
                mOuterAdapter.onAttachedToRecyclerView(recyclerView);
            }
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            if (mOuterAdapter != null) {
                mOuterAdapter.onDetachedFromRecyclerView(recyclerView);
            }
        }
    };

    /**
     * Called from the scroll listener on the RecyclerView's scroll callbacks when the last row
     * comes into view and the load-more footer was hidden.
     */
    public interface LoadMoreCallback {
        void loadMore();
    }

    /**
     * Cached total row count used by getItemCount and the scroll listener. Each change to headers,
     * footers, load-more or outer data sets it back to 0 to force a recount.
     */
    protected int mItemCount = 0;
    protected boolean mLoadMoreEnabled = false;
    /**
     * Starts true so that the first time the last row is seen it can already trigger load-more.
     */
    protected boolean mNotifyAfterVisible = true;

    /**
     * Marks holders that wrap header or footer views, so recycle and attach events for them are
     * not forwarded to the outer adapter.
     */
    protected static class InnerHeaderFooterViewHolder extends ViewHolder {
        public InnerHeaderFooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
