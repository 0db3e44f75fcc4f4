/*
 * Adapts a list to a RecyclerView with any number of header and footer views around the data rows.
 * Positions map to view types by range: headers first, then data rows, then footers. Each header
 * or footer gets its own type, so RecyclerView keeps one holder per added view. Subclasses supply
 * the row layout and convert. Clicks are reported with the data index, so the header count is
 * subtracted before the listener sees the position.
 */
package com.jalrarex.brinenex.moudles.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.moudles.custom.listener.OnRecyclerViewItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 的通用适配器, 可加头部和尾部视图. 点击回调给出数据的下标 (不含头部).
 */
public abstract class BaseQuickAdapter<T> extends RecyclerView.Adapter<RecyclerBaseViewHolder> {

    /**
     * Header i gets type -1000 + i and footer i gets -2000 + i. The two ranges stay apart only
     * while each list has fewer than 1000 views.
     */
    private static final int TYPE_HEADER_BASE = -1000;
    private static final int TYPE_FOOTER_BASE = -2000;
    private static final int TYPE_ITEM = 0;

    protected Context mContext;
    protected List<T> mData;
    private final List<View> headerViews = new ArrayList<>();
    private final List<View> footerViews = new ArrayList<>();
    private OnRecyclerViewItemClickListener onItemClickListener;

    public BaseQuickAdapter(Context context, List<T> data) {
        this.mContext = context;
        this.mData = data != null ? data : new ArrayList<T>();
    }

    protected abstract int attachLayoutRes();

    protected abstract void convert(RecyclerBaseViewHolder holder, T item);

    public void addHeaderView(View header) {
        headerViews.add(header);
        // Refreshes everything because every data and footer position shifts by one.
        notifyDataSetChanged();
    }

    public void addFooterView(View footer) {
        footerViews.add(footer);
        notifyDataSetChanged();
    }

    public int getHeaderViewsCount() {
        return headerViews.size();
    }

    public void updateItems(List<T> items) {
        this.mData = items != null ? items : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // For example, 2 headers, 5 items and 1 footer give 8.
        return headerViews.size() + mData.size() + footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerViews.size()) {
            return TYPE_HEADER_BASE + position;
        }
        // Continuing the example, position 7 gives 7 - 2 - 5 = 0, so it is footer 0 with type
        // -2000. Positions 2 to 6 give negative values and fall through to TYPE_ITEM.
        int footerIndex = position - headerViews.size() - mData.size();
        if (footerIndex >= 0) {
            return TYPE_FOOTER_BASE + footerIndex;
        }
        return TYPE_ITEM;
    }

    @Override
    public RecyclerBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A type from -1000 to -1 maps back to header index viewType + 1000. The footer check
        // below does the same for -2000 to -1001.
        if (viewType < TYPE_HEADER_BASE + 1000 && viewType >= TYPE_HEADER_BASE) {
            return new RecyclerBaseViewHolder(detach(headerViews.get(viewType - TYPE_HEADER_BASE)));
        }
        if (viewType < TYPE_FOOTER_BASE + 1000 && viewType >= TYPE_FOOTER_BASE) {
            return new RecyclerBaseViewHolder(detach(footerViews.get(viewType - TYPE_FOOTER_BASE)));
        }
        View itemView = LayoutInflater.from(mContext).inflate(attachLayoutRes(), parent, false);
        return new RecyclerBaseViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerBaseViewHolder holder, int position) {
        // Header and footer holders already carry their own view, so there is nothing to bind.
        if (getItemViewType(position) != TYPE_ITEM) {
            return;
        }
        final int dataPosition = position - headerViews.size();
        convert(holder, mData.get(dataPosition));
        // The click listener is attached only if one was set before this bind; setting it later
        // affects only rows bound afterwards.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time instead of using dataPosition, so a row that moved since
                    // binding reports its current index. NO_POSITION means the row is being
                    // removed.
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(v, adapterPosition - headerViews.size());
                    }
                }
            });
        }
    }

    /**
     * Android will not add a view that already has a parent, so a header or footer still held by
     * an old parent is removed from it first.
     */
    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }
}
