/*
 * RecyclerView that keeps its own wrapper adapter installed permanently and holds the caller's
 * adapter as innerAdapter. It adds header views, footer views and an optional load-more footer
 * with a centered progress bar. init installs the wrapper, a per-view pool and the internal scroll
 * listener through super, so the overridden setAdapter and setOnScrollListener only store the
 * caller's objects. Header and footer changes and adapter swaps all notify the wrapper. b shifts
 * positions by the header count, so callers pass their own adapter's positions.
 */
package com.jalrarex.brinenex.view.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.jalrarex.brinenex.util.Logger;

import java.util.ArrayList;

public class BaseRecyclerView extends RecyclerView {

    RecyclerView.LayoutManager layoutManager;

    /**
     * One pool per view, capped per view type by setRecyclerPoolSize.
     */
    private final RecyclerView.RecycledViewPool recycledViewPool = new BaseRecycledViewPool(this);

    private RecyclerView.OnScrollListener internalScrollListener = new InternalScrollListener(this);
    /**
     * The caller's listener, stored here instead of replacing internalScrollListener.
     */
    RecyclerView.OnScrollListener externalScrollListener;

    LoadMoreCallback loadMoreCallback;
    FrameLayout loadMoreView;

    int scrollOffset = 0;
    boolean loadMoreEnabled = false;
    boolean headersEnabled = true;
    /**
     * Views shown around the caller's items; setLoadMoreEnabled and addFooterView keep the
     * load-more view as the last footer.
     */
    final ArrayList<View> headerViews = new ArrayList<>();
    final ArrayList<View> footerViews = new ArrayList<>();

    RecyclerView.Adapter innerAdapter;

    private RecyclerView.AdapterDataObserver dataObserver = new InternalDataObserver(this);

    final RecyclerView.Adapter wrapperAdapter = new WrapperAdapter(this);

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

    private void init() {
        // Called with 2 before any caller adapter is set, so only view types the wrapper already
        // reports are capped at this point.
        setRecyclerPoolSize(2);
        setRecycledViewPool(recycledViewPool);

        super.setAdapter(wrapperAdapter);
        super.setOnScrollListener(internalScrollListener);
    }

    /**
     * 设置ViewHolder池子，避免复用不了或者产生太多的ViewHolder
     */
    public void setRecyclerPoolSize(int size) {
        // Repeated view types just set the same cap again, and types that appear later are not
        // capped by this call.
        int count = wrapperAdapter.getItemCount();
        for (int i = 0; i < count; i++) {
            int viewType = wrapperAdapter.getItemViewType(i);
            recycledViewPool.setMaxRecycledViews(viewType, size);
        }
    }

    @Override
    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        super.setLayoutManager(this.layoutManager);
    }

    @Override
    public void setOnScrollListener(RecyclerView.OnScrollListener listener) {
        // super is not called, so the internal listener set in init stays registered.
        externalScrollListener = listener;
    }

    public void setLoadMoreCallback(LoadMoreCallback callback) {
        this.loadMoreCallback = callback;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        // A repeated call with the same value does nothing, so the load-more view is never added
        // twice this way.
        if (loadMoreEnabled == enabled) {
            return;
        }

        // Built once and reused; it stays hidden until setLoadingMore(true).
        if (loadMoreView == null) {
            loadMoreView = new FrameLayout(getContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            loadMoreView.setLayoutParams(params);
            ProgressBar progressBar = new ProgressBar(getContext());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            loadMoreView.addView(progressBar, lp);
            loadMoreView.setVisibility(View.GONE);
        }
        loadMoreEnabled = enabled;
        if (loadMoreEnabled) {
            footerViews.add(loadMoreView);
            wrapperAdapter.d(wrapperAdapter.getItemCount() - 1);
        } else {
            footerViews.remove(loadMoreView);
            wrapperAdapter.e(wrapperAdapter.getItemCount());
        }
    }

    public void setLoadingMore(boolean display) {
        // This guard also covers a load-more view that was never created.
        if (!loadMoreEnabled) {
            Logger.log("BaseRecyclerView", "load-more is disabled");
            return;
        }
        loadMoreView.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    public void addHeaderView(View v) {
        if (v == null) {
            Logger.log("BaseRecyclerView", "header cannot be null");
        } else {
            // Null and duplicate headers are ignored.
            if (!headerViews.contains(v)) {
                headerViews.add(v);
                wrapperAdapter.d(headerViews.size() - 1);
            }
        }
    }

    public boolean containsHeaderView(View v) {
        return headerViews.contains(v);
    }

    public boolean removeHeaderView(View v) {
        boolean isDelete = headerViews.remove(v);
        wrapperAdapter.g_();
        return isDelete;
    }

    public void addFooterView(View v) {
        if (v == null) {
            Logger.log("BaseRecyclerView", "footer cannot be null");
        } else {
            if (!footerViews.contains(v)) {
                // Keeps the load-more view last: adding B to the footers [A, loading] gives [A, B,
                // loading].
                if (loadMoreEnabled) {
                    footerViews.add(footerViews.size() - 1, v);
                } else {
                    footerViews.add(v);
                }
                wrapperAdapter.g_();
            }
        }
    }

    public boolean removeFooterView(View v) {
        boolean isDelete = footerViews.remove(v);
        wrapperAdapter.g_();
        return isDelete;
    }

    public int getHeaderViewsCount() {
        return headerViews.size();
    }

    public int getFooterViewsCount() {
        // The load-more view is not counted, so [A, B, loading] reports 2.
        return loadMoreEnabled ? footerViews.size() - 1 : footerViews.size();
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // The data observer moves from the old adapter to the new one, and passing null leaves it
        // registered nowhere.
        if (innerAdapter != null) {
            innerAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        this.innerAdapter = adapter;
        if (innerAdapter != null) {
            innerAdapter.registerAdapterDataObserver(dataObserver);
        }
        wrapperAdapter.g_();
    }

    @Override
    public RecyclerView.ViewHolder b(int position) {
        // position is in the caller's adapter; for example, with two headers, 0 becomes 2.
        return super.b(headerViews.size() + position);
    }

    private static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public LoadMoreViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface LoadMoreCallback {
        void onLoadMore();
    }
}
