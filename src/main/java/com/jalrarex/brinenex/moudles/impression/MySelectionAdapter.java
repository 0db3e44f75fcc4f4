/*
 * Backs a list of LocationVO rows, each showing name, rating, city and country with an optional
 * distance, plus an image or a category placeholder. A tap on a row marks it and reports its
 * position to an ItemCheckCallback when one is set; otherwise the tap goes to the
 * OnRecyclerViewListener. When a head position above zero is set, the first row shows a top label,
 * and the row at that position shows a bottom label and a load-more label whose tap calls
 * OnCreateHeadRefreshListener. Search mode hides those labels.
 */
package com.jalrarex.brinenex.moudles.impression;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.listener.OnCreateHeadRefreshListener;
import com.jalrarex.brinenex.common.listener.OnRecyclerViewListener;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.model.VO.LocationVO;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.util.List;

public class MySelectionAdapter extends BaseAdapter {
    private boolean isSearchMode;
    private OnCreateHeadRefreshListener mOnCreateHeadRefreshListener;
    private List<LocationVO> mLocationList = null;
    private OnRecyclerViewListener mOnRecyclerViewListener;
    private ItemCheckCallback mItemCheckCallback;
    /**
     * Starts true; once set false, setupHeadView shows the load-more label on every row outside
     * search mode.
     */
    private boolean isLoadMore = true;
    /**
     * Adapter position of the row that carries the bottom and load-more labels; zero or below
     * turns off all head-label handling in getView.
     */
    private int mHeadPosition;

    public MySelectionAdapter(List<LocationVO> mLocationList) {
        this.mLocationList = mLocationList;
    }

    public void setDataAndNotifyChanged(List<LocationVO> mLocationList) {
        this.mLocationList = mLocationList;
        notifyDataSetChanged();
    }

    public void setSearchMode(boolean searchMode) {
        this.isSearchMode = searchMode;
    }

    public void setLoadMore(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows.
        return mLocationList == null ? 0 : mLocationList.size();
    }

    @Override
    public Object getItem(int position) {
        return mLocationList.get(position);
    }

    public void setHeadPosition(int position) {
        mHeadPosition = position;
    }

    public void setOnCreateHeadRefreshListener(OnCreateHeadRefreshListener onCreateHeadRefreshListener) {
        this.mOnCreateHeadRefreshListener = onCreateHeadRefreshListener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Per-row view cache, stored as the row's tag; it also acts as the row's click listener and
     * records the position last bound.
     */
    class Hoder implements View.OnClickListener {
        /**
         * Runs on every getView call, not only after inflation, so recycled rows get their
         * listener and view lookups refreshed; the check icon starts hidden, and getView reveals
         * it for checked rows.
         */
        void init(View convertView, boolean hasCheckedIcon) {
            convertView.setOnClickListener(this);
            mCheckIcon = (ImageView) convertView.findViewById(R.id.checked_icon);
            if (hasCheckedIcon) {
                mCheckIcon.setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.checked_icon).setVisibility(View.GONE);
            }
            txtTop = (TextView) convertView.findViewById(R.id.location_near_txt_top);
            txtBottom = (TextView) convertView.findViewById(R.id.location_near_txt_bottom);
            txtLoadMore = (TextView) convertView.findViewById(R.id.location_near_txt_load_more);
            mImageView = (BaseSimpleDraweeView) convertView.findViewById(R.id.location_near_list_item_image);
            mNameView = (TextView) convertView.findViewById(R.id.location_near_list_item_name);
            mCountryCityView = (TextView) convertView.findViewById(R.id.location_near_list_item_country_city);
            mRatingBar = (RatingBar) convertView.findViewById(R.id.location_near_list_item_rating);
        }

        public BaseSimpleDraweeView mImageView;
        public TextView mCountryCityView;
        public RatingBar mRatingBar;
        public TextView mNameView;
        private ImageView mCheckIcon;
        public TextView txtBottom;
        public TextView txtTop;
        public int position;
        public TextView txtLoadMore;

        @Override
        public void onClick(View v) {
            // Check mode wins: with an ItemCheckCallback set, the icon is shown at once without
            // waiting for a rebind, and the recycler listener is not called.
            if (mItemCheckCallback != null) {
                mCheckIcon.setVisibility(View.VISIBLE);
                mItemCheckCallback.onItemChecked(position);
                return;
            }
            if (mOnRecyclerViewListener != null) {
                mOnRecyclerViewListener.onItemClick(position);
            }
        }
    }

    /**
     * Shared by every load-more label; it forwards taps to the head refresh listener when one is
     * set.
     */
    View.OnClickListener headClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mOnCreateHeadRefreshListener != null) {
                mOnCreateHeadRefreshListener.onHeadRefresh();
            }
        }
    };

    /**
     * Treats the input as metres. Above 10000 it gives ">10km". Above 2000 it gives whole
     * kilometres: the cast runs before the integer division, so 2500.7 becomes 2500 and then
     * "2km". Anything else gives whole metres, such as "1500m".
     */
    private String changeDistance(double distance) {
        String disString;
        if (distance > 10000) {
            disString = ">10km";
        } else if (distance > 2000) {
            disString = (int) distance / 1000 + "km";
        } else {
            disString = (int) distance + "m";
        }
        return disString;
    }

    /**
     * Called only when mHeadPosition is above zero. Outside search mode, row 0 shows the top
     * label, and the row at mHeadPosition shows the bottom label and a load-more label wired to
     * headClick.
     */
    private void setupHeadView(int position, Hoder holder) {
        if (isSearchMode) {
            holder.txtLoadMore.setVisibility(View.GONE);
            holder.txtBottom.setVisibility(View.GONE);
            holder.txtTop.setVisibility(View.GONE);
        } else {
            if (position == 0) {
                holder.txtTop.setVisibility(View.VISIBLE);
                holder.txtLoadMore.setVisibility(View.GONE);
                holder.txtBottom.setVisibility(View.GONE);
            } else {
                holder.txtTop.setVisibility(View.GONE);
                if (position == mHeadPosition) {
                    holder.txtLoadMore.setVisibility(View.VISIBLE);
                    holder.txtLoadMore.setOnClickListener(headClick);
                    holder.txtBottom.setVisibility(View.VISIBLE);
                } else {
                    holder.txtLoadMore.setVisibility(View.GONE);
                    holder.txtBottom.setVisibility(View.GONE);
                }
            }
            // Runs last, so it overrides the GONE set above on every row.
            if (!isLoadMore) {
                holder.txtLoadMore.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Hoder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.location_near_list_item_layout, null);
            holder = new Hoder();
            convertView.setTag(holder);
        } else {
            holder = (Hoder) convertView.getTag();
        }
        holder.init(convertView, mItemCheckCallback == null);
        // Positions outside the list leave the recycled row as it was.
        if (position >= 0 && position < mLocationList.size()) {
            LocationVO entity = mLocationList.get(position);
            // Null entries, or entries without a location, keep the views and click position from
            // the row's last bind.
            if (entity != null && entity.location != null) {
                // 填充内容
                holder.position = position;
                holder.mRatingBar.setRating((float) entity.location.rating);
                holder.mNameView.setText(entity.location.getName());
                // A positive distance is appended; city "Lyon", country "France" and 1500 give
                // "Lyon France ,  1500m". Otherwise only "Lyon France" shows, and trim drops the
                // leading space when the city is empty.
                if (entity.distance > 0) {
                    String countryCity = entity.location.getCity() + " " + entity.location.getCountry()
                            + " ,  " + changeDistance(entity.distance);
                    holder.mCountryCityView.setText(countryCity.trim());
                } else {
                    String countryCity = entity.location.getCity() + " " + entity.location.getCountry();
                    holder.mCountryCityView.setText(countryCity.trim());
                }
                // Rows whose location has no images get a placeholder chosen by the location's
                // category.
                if (entity.location.getImages() != null && entity.location.getImages().size() > 0) {
                    ImageUtil.displayImage(entity.location.getImage(), holder.mImageView);
                } else {
                    Utils.showDarkCategoryImage(holder.mImageView, entity.location.category);
                }
                // The check state is read back from the callback on every bind, so a recycled row
                // does not keep another row's check.
                if (holder.mCheckIcon != null && mItemCheckCallback != null) {
                    if (mItemCheckCallback.isItemChecked(position)) {
                        holder.mCheckIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.mCheckIcon.setVisibility(View.GONE);
                    }
                }
            }
            if (mHeadPosition > 0) {
                setupHeadView(position, holder);
            }
        }

        return convertView;
    }

    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        mOnRecyclerViewListener = onRecyclerViewListener;
    }

    public void setItemCheckCallback(ItemCheckCallback itemCheckCallback) {
        this.mItemCheckCallback = itemCheckCallback;
    }

    /**
     * Implemented by the caller, which owns the checked state: the adapter asks isItemChecked
     * while binding and reports taps through onItemChecked, and keeps no selection of its own.
     */
    public interface ItemCheckCallback {
        boolean isItemChecked(int position);

        void onItemChecked(int position);
    }
}
