/*
 * Added to Android-PullToRefresh (com.handmark, built from its served apklib sources), which lacks
 * it: a GridView with header views above its items. Each header takes a whole row; the adapter is
 * wrapped so that the header rows come first. Header cells are not items: getItem gives null,
 * getItemId -1, and they are not clickable as items.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

public class HeaderGridView extends GridView {
    /** Each header inside the full-width frame that holds it in the grid. */
    private final List<FrameLayout> headerFrames = new ArrayList<FrameLayout>();
    private HeaderAdapter wrapper;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Adds a header row below those already added; it may come before or after setAdapter. */
    public void addHeaderView(View view) {
        FrameLayout frame = new FullWidthFrame(getContext());
        frame.addView(view);
        headerFrames.add(frame);
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    public int getHeaderViewCount() {
        return headerFrames.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        wrapper = adapter == null ? null : new HeaderAdapter(adapter);
        super.setAdapter(wrapper);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Header rows span all columns, so a new column count moves every item.
        if (wrapper != null && wrapper.columns != columns()) {
            wrapper.notifyDataSetChanged();
        }
    }

    private int columns() {
        int n = getNumColumns();
        return n > 0 ? n : 1;
    }

    /** Measures to the grid's full inner width, whatever width the grid gives its column. */
    private class FullWidthFrame extends FrameLayout {
        FullWidthFrame(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            if (width <= 0) {
                width = MeasureSpec.getSize(widthMeasureSpec);
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /** Fills the rest of a header row, as tall as the header, so the next row starts below it. */
    private static class RowFiller extends View {
        private final View header;

        RowFiller(Context context, View header) {
            super(context);
            this.header = header;
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
        }
    }

    private class HeaderAdapter extends BaseAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;
        int columns = 1;

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int headerCells() {
            return headerFrames.size() * columns;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public int getCount() {
            columns = columns();
            return headerCells() + adapter.getCount();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return headerFrames.isEmpty() && adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            int h = headerCells();
            return position >= h && adapter.isEnabled(position - h);
        }

        @Override
        public Object getItem(int position) {
            int h = headerCells();
            return position < h ? null : adapter.getItem(position - h);
        }

        @Override
        public long getItemId(int position) {
            int h = headerCells();
            return position < h ? -1 : adapter.getItemId(position - h);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int h = headerCells();
            // Header cells are never recycled into item views.
            return position < h ? AdapterView.ITEM_VIEW_TYPE_IGNORE : adapter.getItemViewType(position - h);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int h = headerCells();
            if (position >= h) {
                return adapter.getView(position - h, convertView, parent);
            }
            FrameLayout frame = headerFrames.get(position / columns);
            if (position % columns == 0) {
                return frame;
            }
            return new RowFiller(getContext(), frame);
        }
    }
}
