/*
 * Binds nearby places to rows that show an image, a name, a rating and a city/country line with a
 * rounded distance. Each holder's mode is fixed when it is created. If an ItemCheckCallback is
 * set, a tap shows the row's check icon and reports the position to the callback, and binding asks
 * the callback which rows are checked. Without the callback, the check icon is hidden and taps go
 * to the OnRecyclerViewListener, so setItemCheckCallback must be called before the list creates
 * holders.
 */
package com.jalrarex.brinenex.moudles.location.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.listener.OnRecyclerViewListener;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.model.VO.LocationVO;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.util.List;

public class LocationNearListAdapter extends RecyclerView.Adapter {

    private OnRecyclerViewListener mOnRecyclerViewListener;
    /**
     * Replaced wholesale by setDataAndNotifyChanged; a null list gives zero items.
     */
    private List<LocationVO> mLocationList = null;

    private ItemCheckCallback mItemCheckCallback;

    public LocationNearListAdapter(List<LocationVO> locationList) {
        mLocationList = locationList;
    }

    public void setDataAndNotifyChanged(List<LocationVO> locationList) {
        mLocationList = locationList;
        // A full refresh is needed because the whole list reference is swapped.
        notifyDataSetChanged();
    }

    public interface ItemCheckCallback {
        boolean isItemChecked(int itemPos);

        void onItemChecked(int itemPos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.location_near_list_item_layout, null);
        // Whether the row is selectable is decided from the callback at this moment, and holders
        // created earlier keep their mode.
        return new LocationNearListViewHolder(view, mItemCheckCallback != null);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Out-of-range positions and items without a location return early, leaving the holder's
        // views as they were last bound.
        if (position < 0 || position >= mLocationList.size()) return;
        LocationVO locationVO = mLocationList.get(position);
        if (locationVO == null || locationVO.location == null) return;

        LocationNearListViewHolder viewHolder = (LocationNearListViewHolder) holder;
        // The click handler reports this stored position, which is refreshed on each bind.
        viewHolder.position = position;
        viewHolder.mRatingBar.setRating((float) locationVO.location.rating);
        viewHolder.mNameView.setText(locationVO.location.getName());
        // Distance is appended only when positive, e.g. "Paris France ,  3km"; trim drops the
        // trailing space left when the country is empty.
        if (locationVO.distance > 0) {
            String cityCountry = locationVO.location.getCity() + " " + locationVO.location.getCountry() + " ,  " + changeDistance(locationVO.distance);
            viewHolder.mCountryCityView.setText(cityCountry.trim());
        } else {
            String cityCountry = locationVO.location.getCity() + " " + locationVO.location.getCountry();
            viewHolder.mCountryCityView.setText(cityCountry.trim());
        }

        // A place with at least one image shows getImage(); otherwise a dark image for its
        // category is shown.
        if (locationVO.location.getImages() != null && locationVO.location.getImages().size() > 0) {
            ImageUtil.displayImage(locationVO.location.getImage(), viewHolder.mImageView);
        } else {
            Utils.showDarkCategoryImage(viewHolder.mImageView, locationVO.location.category);
        }
        // mCheckIcon is non-null only in selectable holders, and its visibility is set both ways
        // because holders are recycled.
        if (viewHolder.mCheckIcon != null && mItemCheckCallback != null) {
            if (mItemCheckCallback.isItemChecked(position)) {
                viewHolder.mCheckIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mCheckIcon.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getItemCount() {
        if (mLocationList != null) {
            return mLocationList.size();
        }
        return 0;
    }

    /**
     * Above 10000 gives ">10km"; above 2000 gives whole km, e.g. 3750 gives "3km", because the int
     * cast binds before the integer division; 2000 or less gives whole metres, e.g. 850.6 gives
     * "850m".
     */
    private String changeDistance(double distance) {
        String result = null;
        if (distance > 10000) {
            result = ">10km";
        } else if (distance > 2000) {
            result = (int) distance / 1000 + "km";
        } else {
            result = (int) distance + "m";
        }

        return result;
    }

    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.mOnRecyclerViewListener = onRecyclerViewListener;
    }

    public void setItemCheckCallback(ItemCheckCallback callback) {
        mItemCheckCallback = callback;
    }

    class LocationNearListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public int position;
        public BaseSimpleDraweeView mImageView;
        public TextView mNameView;
        public TextView mCountryCityView;
        public RatingBar mRatingBar;
        private ImageView mCheckIcon;

        public LocationNearListViewHolder(View item, boolean isSelectable) {
            super(item);
            item.setOnClickListener(this);
            // Selectable holders keep a reference to the check icon and start with it hidden;
            // other holders just hide it.
            if (isSelectable) {
                mCheckIcon = (ImageView) item.findViewById(R.id.checked_icon);
                mCheckIcon.setVisibility(View.GONE);
            } else {
                item.findViewById(R.id.checked_icon).setVisibility(View.GONE);
            }
            mImageView = (BaseSimpleDraweeView) item.findViewById(R.id.location_near_list_item_image);
            mNameView = (TextView) item.findViewById(R.id.location_near_list_item_name);
            mCountryCityView = (TextView) item.findViewById(R.id.location_near_list_item_country_city);
            mRatingBar = (RatingBar) item.findViewById(R.id.location_near_list_item_rating);
        }

        @Override
        public void onClick(View view) {
            // In selectable mode the tap shows the check right away and reports it, and the
            // OnRecyclerViewListener is not called.
            if (mItemCheckCallback != null) {
                mCheckIcon.setVisibility(View.VISIBLE);
                mItemCheckCallback.onItemChecked(position);
            } else if (mOnRecyclerViewListener != null) {
                mOnRecyclerViewListener.onItemClick(position);
            }
        }
    }
}
