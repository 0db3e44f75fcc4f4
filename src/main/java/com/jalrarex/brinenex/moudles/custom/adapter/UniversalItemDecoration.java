/*
 * Sets RecyclerView item offsets for grid, staggered-grid and linear layout managers from one
 * horizontal spacing, one vertical spacing and an edge flag. getItemOffsets subtracts any header
 * views reported by a BaseQuickAdapter from the layout position, then picks a branch by layout
 * manager type. The grid and staggered branches share one column-based split of the horizontal
 * spacing. isLastRow and isLastSpan are separate grid-only helpers that getItemOffsets does not
 * call.
 */
package com.jalrarex.brinenex.moudles.custom.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * 通用分隔线 Item Decoration，根据 LayoutManager 类型自动适配（网格、瀑布流、线性）
 */
public class UniversalItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Horizontal gap in pixels, split between neighbouring items in grids and used whole on both
     * sides of each item in linear lists.
     */
    private int mHorizontalSpacing = 0;
    /**
     * Vertical gap in pixels, applied as a top or bottom offset depending on the edge flag.
     */
    private int mVerticalSpacing = 0;

    /**
     * When true the outer edges of the list also get spacing; when false only the gaps between
     * items do.
     */
    private boolean mIncludeEdge = false;

    /**
     * @param horizontalSpacing   水平间隔
     * @param verticalSpacing     垂直间隔
     * @param mIncludeEdge        是否包含边缘
     */
    public UniversalItemDecoration(int horizontalSpacing, int verticalSpacing, boolean mIncludeEdge) {
        mHorizontalSpacing = horizontalSpacing;
        mVerticalSpacing = verticalSpacing;
        this.mIncludeEdge = mIncludeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildLayoutPosition(view);

        int headerCount = 0;
        RecyclerView.Adapter adapter = parent.getAdapter();
        // Only a BaseQuickAdapter reports header views; any other adapter, or none, leaves
        // headerCount at 0, so positions are used as they are.
        if (adapter != null && adapter instanceof BaseQuickAdapter) {
            headerCount = ((BaseQuickAdapter) adapter).getHeaderViewsCount();
        }
        // Header views get negative data positions: with 2 headers they are -2 and -1, and the
        // first data item is 0.
        int dataPosition = position - headerCount;

        // 网格布局
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            int column = dataPosition % spanCount; // item column
            getGridItemOffsets(outRect, dataPosition, headerCount, column, spanCount);
        }
        // 瀑布流
        else if (parent.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            int spanCount = ((StaggeredGridLayoutManager) parent.getLayoutManager()).getSpanCount();
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            // Staggered items do not fill columns in position order, so the column comes from the
            // span index the layout manager assigned, not from position modulo span count.
            int column = params.getSpanIndex();
            getGridItemOffsets(outRect, dataPosition, column, spanCount);
        }
        // 线性布局
        else if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            // Linear lists put the full horizontal spacing on both sides of every item.
            outRect.right = outRect.left = mHorizontalSpacing;
            if (mIncludeEdge) {
                // With edges, the first item gets a top gap and every item a bottom gap, so n
                // items get n+1 vertical gaps; without edges, only items after the first get a top
                // gap.
                if (dataPosition == 0) {
                    outRect.top = mVerticalSpacing;
                }
                outRect.bottom = mVerticalSpacing;
            } else {
                if (dataPosition > 0) {
                    outRect.top = mVerticalSpacing;
                }
            }
        }
    }

    /**
     * 是否为最后一行
     */
    public boolean isLastRow(int pos, RecyclerView mRecyclerView) {
        int lastRowCount;
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            int itemCount = mRecyclerView.getAdapter().getItemCount();
            // True when pos lies in the final, possibly partial, row. Needs an adapter, and any non-grid
            // manager gives false.
            lastRowCount = itemCount % spanCount == 0 ? spanCount : itemCount % spanCount;
            // Example with 3 columns: 7 items give lastRowCount 1, so only position 6 is in the
            // last row; 6 items give 3, so positions 3 to 5.
            return pos >= itemCount - lastRowCount;
        }
        return false;
    }

    /**
     * 是否为最后一列
     */
    public boolean isLastSpan(int pos, RecyclerView mRecyclerView) {
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            // Decided by position alone: with 3 columns, positions 2, 5 and 8 are last in their
            // row.
            return ((pos + 1) % spanCount == 0);
        }
        return false;
    }

    /**
     * 瀑布流，不支持HeaderView
     */
    private void getGridItemOffsets(Rect outRect, int position, int spanIndex, int spanCount) {
        getGridItemOffsets(outRect, position, 0, spanIndex, spanCount);
    }

    /**
     * 网格布局，支持HeaderView
     *
     * @param position  无HeadView时，第一个Item为0；
     * @param spanIndex 无HeadView时，第一个Item为0；
     */
    private void getGridItemOffsets(Rect outRect, int position, int headCount, int spanIndex, int spanCount) {
        if (mIncludeEdge) {
            // 含边缘时按列号分配左右偏移，使首列左侧与末列右侧各为一个完整间隔
            outRect.left = mHorizontalSpacing * (spanCount - spanIndex) / spanCount;
            // Example with 12 px and 3 columns: left/right come out 12/4, 8/8 and 4/12, so each
            // inner gap is 4+8=12 and both outer edges get 12. Integer division can drop a pixel
            // when the spacing is not a multiple of spanCount.
            outRect.right = mHorizontalSpacing * (spanIndex + 1) / spanCount;
            // position below spanCount marks the first row, the only row that gets a top gap.
            if (position < spanCount) { // top edge
                outRect.top = mVerticalSpacing;
            }
            outRect.bottom = mVerticalSpacing; // item bottom
        } else {
            // position already leaves out the header views, which come out negative
            if (position >= 0) {
                // Example with 12 px and 3 columns: left/right come out 0/8, 4/4 and 8/0, so inner
                // gaps sum to 12 and the outer edges get nothing.
                outRect.left = mHorizontalSpacing * spanIndex / spanCount;
                outRect.right = mHorizontalSpacing * (spanCount - 1 - spanIndex) / spanCount;
            }
            // Rows after the first get a top gap; the first row has none.
            if (position >= spanCount) {
                outRect.top = mVerticalSpacing;  // item top
            }
        }
    }
}
