/*
 * RecyclerView adapter over a list of LocationVO, taking each row's view type from the entry's
 * type field. ItemViewHolder looks up the same location row views that MySelectionAdapter uses and
 * hides the check icon.
 */
package com.jalrarex.brinenex.moudles.impression.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.model.VO.LocationVO;

import java.util.List;

public class LocationSelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<LocationVO> locationVOs;

    /**
     * The list is held by reference and must be non-null, since getItemCount and getItemViewType
     * read it directly.
     */
    public LocationSelectionAdapter(Context context, List<LocationVO> lists) {
        this.mContext = context;
        this.locationVOs = lists;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the only type that ItemTouchHelperCallback lets the user drag.
        return locationVOs.get(position).type;
    }

    @Override
    public int getItemCount() {
        return locationVOs.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public int position;
        private ImageView mCheckIcon;
        public BaseSimpleDraweeView mImageView;
        public TextView mCountryCityView;
        public RatingBar mRatingBar;
        public TextView mNameView;

        /**
         * Expects a layout with checked_icon and the location_near_list_item views; without
         * checked_icon, the setVisibility call throws.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);

            mCheckIcon = (ImageView) itemView.findViewById(R.id.checked_icon);
            mCheckIcon.setVisibility(View.GONE);
            mImageView = (BaseSimpleDraweeView) itemView.findViewById(R.id.location_near_list_item_image);
            mNameView = (TextView) itemView.findViewById(R.id.location_near_list_item_name);
            mCountryCityView = (TextView) itemView.findViewById(R.id.location_near_list_item_country_city);
            mRatingBar = (RatingBar) itemView.findViewById(R.id.location_near_list_item_rating);
        }
    }
}
