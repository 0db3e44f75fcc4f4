/*
 * Feeds a RecyclerView with a header view, one cell per image string in the caller's list, an add
 * cell and a footer. Adapter position p therefore maps to data index p - 1, and the count is
 * always the list size plus three. Cells show the image in a quarter-width square, a cancel button
 * that removes it, and an optional caption looked up from image descriptions. Drags reorder the
 * list through onItemMove; when a drag ends, the holder refreshes everything and copies the list
 * into a snapshot list that bind-time click handlers read from. Removals and drag ends are
 * reported to an optional data change listener.
 */
package com.jalrarex.brinenex.moudles.impression.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.ImageGroupView;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.model.PoiImageDesc;
import com.jalrarex.brinenex.moudles.plan.helper.ItemTouchHelperViewHolder;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The list passed in is kept by reference and edited in place, so the caller's list reflects every
 * move and removal made here.
 */
public class PoiRecyclerAdapter extends RecyclerView.Adapter<PoiRecyclerAdapter.ItemHolder> implements ItemTouchHelperCallback.ItemTouchHelperListener {

    /**
     * View type codes returned by getItemViewType and read back in onCreateViewHolder; they only
     * need to be distinct.
     */
    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_ITEM = 1;
    private static final int ITEM_VIEW_TYPE_FOOTER = 2;
    private static final int ITEM_VIEW_TYPE_ITEM_ADD = 3;

    private ImageGroupView.ImageClickCallback mImageClickCallback;
    private List<String> mData;
    private List<PoiImageDesc> mPoiImageDescs = new ArrayList<>();
    private Context mContext;

    public View headView;
    public View footView;
    public View addItemView;

    /**
     * Snapshot copy of mData that bound click handlers take their url from; it is reordered by
     * onItemMove and recopied after each removal and drag end.
     */
    private List<String> mTempData;

    /**
     * Side length in pixels of each image cell, shared by the image request and both layout param
     * builders.
     */
    private int mImageSize;

    /**
     * Drawee of the cell at adapter position 1, read by getFirstImageBitmap; it is null once that
     * holder is rebound to another position.
     */
    private BaseSimpleDraweeView draweeView;

    public PoiRecyclerAdapter(Context context, View headView, View footView, View addItemView, List<String> data) {
        mContext = context;
        this.headView = headView;
        this.footView = footView;
        this.addItemView = addItemView;
        mData = data;
        // Four cells per row after taking getPixels(64) off the screen width; for example, a 1080
        // pixel screen where getPixels gives 192 yields (1080 - 192) / 4 = 222.
        mImageSize = (ViewUtils.getScreenWidth() - ViewUtils.getPixels(64.0F)) / 4;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header, footer and add types wrap the single view instance given to the constructor
        // instead of inflating; only image cells are inflated.
        if (viewType == ITEM_VIEW_TYPE_HEADER) {
            return new ItemHolder(headView);
        }
        if (viewType == ITEM_VIEW_TYPE_FOOTER) {
            return new ItemHolder(footView);
        }
        if (viewType == ITEM_VIEW_TYPE_ITEM_ADD) {
            return new ItemHolder(addItemView);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.adapter_poi_comment, parent, false);
            return new ItemHolder(view);

        }
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, final int position) {
        // Fixed cells keep their own content; only image cells, at positions 1 to n, are bound
        // below.
        if (isHeader(position)) {
            return;
        }
        if (isFooter(position)) {
            return;
        }
        if (isItemAdd(position)) {
            return;
        }
        holder.imgCancel.setVisibility(View.VISIBLE);
        holder.draweeView.setHierarchy(ImageUtil.createDraweeHierarchyOfCommonProperties(mContext.getResources(), false, false));
        // The data index is position - 1 because of the header, and the image is requested at the
        // square cell size.
        ImageUtil.displayImage(mData.get(position - 1), holder.draweeView, mImageSize, mImageSize, null, null);
        // Handlers capture the url, not the index, and look the index up again on click, so they
        // still find the entry after moves; this read needs initTempList to have run.
        holder.relaCancel.setOnClickListener(new CancelClick(mTempData.get(position - 1)));
        holder.draweeView.setOnClickListener(new SelectImgClick(mTempData.get(position - 1)));

        // An empty caption hides the text view, which matters for recycled holders that showed one
        // before.
        String extraInfo = getExtraInfo(mData.get(position - 1));
        if (!StrUtils.isEmpty(extraInfo)) {
            // The caption is as wide as the drawee and a quarter of its height, aligned to the
            // drawee's bottom edge.
            holder.txtExtraInfo.setLayoutParams(generateExtraViewLayoutParams(holder.draweeView));
            holder.txtExtraInfo.setVisibility(View.VISIBLE);
            holder.txtExtraInfo.setText(extraInfo);
        } else {
            holder.txtExtraInfo.setVisibility(View.GONE);
        }
        // This keeps the drawee of the image at index 0 while its holder is bound to it.
        if (position == 1) {
            draweeView = holder.draweeView;
        } else if (draweeView == holder.draweeView) {
            draweeView = null;
        }
    }

    /**
     * Returns the drawing cache of the first image's drawee, or null when no holder is bound at
     * position 1.
     */
    public Bitmap getFirstImageBitmap() {
        if (draweeView != null) {
            return draweeView.getDrawingCache();
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // Adds the header, the add cell and the footer; an empty list gives 3, with the add cell
        // at 1 and the footer at 2.
        return mData.size() + 3;
    }

    @Override
    public int getItemViewType(int position) {
        // With n images the add cell is at n + 1 and the footer at n + 2, so none of these checks
        // overlap.
        if (isHeader(position)) {
            return ITEM_VIEW_TYPE_HEADER;
        }
        if (isFooter(position)) {
            return ITEM_VIEW_TYPE_FOOTER;
        }
        if (isItemAdd(position)) {
            return ITEM_VIEW_TYPE_ITEM_ADD;
        }
        return ITEM_VIEW_TYPE_ITEM;
    }

    public boolean isFooter(int position) {
        return getItemCount() == position + 1;
    }

    public boolean isHeader(int position) {
        return position == 0;
    }

    public boolean isItemAdd(int position) {
        return position == getItemCount() - 2;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Both positions are checked against mData's size and used directly as list indices, while
        // the notification shifts them by one for the header.
        if (fromPosition >= 0 && toPosition >= 0 && fromPosition < mData.size() && toPosition < mData.size()) {
            String newPoiImg = mData.get(fromPosition);
            mData.remove(fromPosition);
            mData.add(toPosition, newPoiImg);

            // The snapshot is reordered too, so its indices stay aligned with mData.
            mTempData.remove(fromPosition);
            mTempData.add(toPosition, newPoiImg);
            notifyItemMoved(fromPosition + 1, toPosition + 1);
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        BaseSimpleDraweeView draweeView;

        ImageView imgCancel;

        RelativeLayout relaCancel;

        TextView txtExtraInfo;

        View itemView;

        /**
         * Every view except the head and foot views, the add view included, is searched for the
         * drawee, cancel and caption children, and the drawee's size is set once here.
         */
        public ItemHolder(View itemView) {
            super(itemView);
            if (itemView.equals(headView) || itemView.equals(footView)) {
                return;
            } else {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mImageClickCallback != null) {
                            // Reports the data index, one less than the adapter position; for the
                            // add cell this equals the list size.
                            mImageClickCallback.onImageClicked(v, getAdapterPosition() - 1);
                        }
                    }
                });
                this.itemView = itemView;
                draweeView = (BaseSimpleDraweeView) itemView.findViewById(R.id.adapter_drawee_poi_comment);
                draweeView.setLayoutParams(generateItemViewLayoutParams());
                imgCancel = (ImageView) itemView.findViewById(R.id.adapter_img_cancel_poi_comment);
                relaCancel = (RelativeLayout) itemView.findViewById(R.id.adapter_rela_cancel_poi_comment);
                txtExtraInfo = (TextView) itemView.findViewById(R.id.adapter_img_poi_extra_info);
            }

        }

        @Override
        public void onItemSelected() {
            // Dims the cell while it is dragged; onItemClear restores full opacity.
            itemView.setAlpha(0.6f);
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1.0f);
            // A full refresh follows the drag, then the snapshot is recopied from mData so later
            // binds and clicks use the final order before the listener is told.
            notifyDataSetChanged();

            mTempData.clear();
            mTempData.addAll(mData);
            if (onDataChangeListener != null) {
                onDataChangeListener.onDataChange();
            }
        }
    }

    public List<String> getData() {
        return mData;
    }

    /**
     * Counts entries without the poi_comment_ prefix; for example, [a.jpg, poi_comment_1] gives 1.
     */
    public int getServerCount() {
        int count = 0;
        for (int i = 0; i < mData.size(); i++) {
            if (!mData.get(i).startsWith("poi_comment_")) {
                count++;
            }
        }
        return count;
    }

    /**
     * Must be called before the first bind, since binding and onItemMove read the snapshot;
     * calling it again replaces the snapshot with a fresh copy.
     */
    public void initTempList() {
        mTempData = new ArrayList<>();
        mTempData.addAll(mData);
    }

    public void setImageClickCallback(ImageGroupView.ImageClickCallback imageClickCallback) {
        mImageClickCallback = imageClickCallback;
    }

    class CancelClick implements View.OnClickListener {

        private String mUrl;
        private int mPosition;

        public CancelClick(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View v) {
            // -1 means the url is no longer in the list
            mPosition = -1;
            // The url is looked up again because its index may have changed since binding; with
            // duplicate urls, the loop keeps the last match.
            for (int i = 0; i < mData.size(); i++) {
                if (mUrl.equals(mData.get(i))) {
                    mPosition = i;
                }
            }
            if (mPosition >= 0) {
                if (onDataChangeListener != null) {
                    // The listener gets the name and index before removal, while mData still holds
                    // the entry.
                    onDataChangeListener.onDataName(mData.get(mPosition), mPosition);
                }
                mData.remove(mPosition);
                // The adapter position is the index plus one for the header; the snapshot is then
                // recopied and the new size reported.
                notifyItemRemoved(mPosition + 1);
                mTempData.clear();
                mTempData.addAll(mData);
                if (onDataChangeListener != null) {
                    onDataChangeListener.onDataSize(mData.size());
                }
            }

        }
    }

    class SelectImgClick implements View.OnClickListener {

        private String mUrl;
        private int mPosition;

        public SelectImgClick(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View v) {
            // Finds the url's current index, keeping the last match, and reports it to the image
            // callback.
            for (int i = 0; i < mData.size(); i++) {
                if (mUrl.equals(mData.get(i))) {
                    mPosition = i;
                }
            }
            if (mImageClickCallback != null) {
                mImageClickCallback.onImageClicked(v, mPosition);
            }
        }
    }

    /**
     * Optional; every call site checks it for null.
     */
    private OnDataChangeListener onDataChangeListener;

    public void setOnDataChangeListener(OnDataChangeListener listener) {
        onDataChangeListener = listener;
    }

    public interface OnDataChangeListener {
        void onDataChange();

        void onDataName(String name, int index);

        void onDataSize(int size);
    }

    public void setImageExtraInfo(List<PoiImageDesc> poiImageDescs) {
        // Copies into the adapter's own list; captions change only when cells are next bound,
        // since nothing is notified here.
        mPoiImageDescs.clear();
        mPoiImageDescs.addAll(poiImageDescs);
    }

    /**
     * Linear scan where the last description with an equal key wins; returns an empty string when
     * none matches.
     */
    private String getExtraInfo(String key) {
        String tempTxt = "";
        for (int i = 0; i < mPoiImageDescs.size(); i++) {
            if (mPoiImageDescs.get(i).getKey().equals(key)) {
                tempTxt = mPoiImageDescs.get(i).getValue();
            }
        }
        return tempTxt;
    }

    /**
     * A square of mImageSize - 16 with 16 pixel margins on each side; with mImageSize 222, the
     * drawee is 206 by 206.
     */
    private RelativeLayout.LayoutParams generateItemViewLayoutParams() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.height = mImageSize - 16;
        layoutParams.width = mImageSize - 16;
        layoutParams.setMargins(16, 16, 16, 16);
        return layoutParams;
    }

    private RelativeLayout.LayoutParams generateExtraViewLayoutParams(View targetView) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.width = mImageSize - 16;
        // A quarter of the drawee's side, rounded down by integer division; 206 gives 51.
        layoutParams.height = (mImageSize - 16) / 4;
        if (targetView != null) {
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, targetView.getId());
        }
        layoutParams.setMargins(16, 0, 16, 0);
        return layoutParams;
    }
}
