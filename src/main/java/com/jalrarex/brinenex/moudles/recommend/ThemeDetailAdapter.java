/*
 * Binds a list of PoiVO places into rows, each with a picture pager, a note, and a header showing
 * the name and city. A row shows either star and add counters or a selection checkbox, fixed once
 * by the constructor's isNeedChecked flag. getView builds a ViewHolder for each new row and tags
 * the clickable views with the row position, which the shared star and add listeners read back to
 * find the item. A star click goes through FavouriteService and sends a local broadcast, or asks
 * the ItemClickCallback for a login when there is no user. An add click is handed to the callback.
 * In checkbox mode, ticks are kept in the inherited mSelected map and mirrored into
 * LocationAddManager.
 */
package com.jalrarex.brinenex.moudles.recommend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.app.LocationAddManager;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.common.view.viewpager.PictureViewPager;
import com.jalrarex.brinenex.model.VO.PoiVO;
import com.jalrarex.brinenex.model.service.FavouriteService;
import com.jalrarex.brinenex.moudles.common.adapter.common.SelectedAdapter;
import com.jalrarex.brinenex.moudles.sync.FavoriteType;
import com.jalrarex.brinenex.util.Contants;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.VoUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.util.List;

public class ThemeDetailAdapter extends SelectedAdapter {

    private Context mContext;
    private List<PoiVO> mList;
    /**
     * Fixed at construction and never changed by getView: true shows the checkbox and hides star
     * and add, false does the reverse.
     */
    private boolean mIsNeedChecked;
    /**
     * Attached to both the header layout and the note view; each carries its row position as tag
     * so the listener can find the item.
     */
    private View.OnClickListener mItemHeaderClickListener;
    private PictureViewPager.OnItemClickListener mListItemPhotoClickListener;
    /**
     * Optional; while it is null, add clicks and star clicks made without a signed-in user do
     * nothing.
     */
    private ItemClickCallback mItemClickCallback;
    private FavouriteService mFavouriteService = new FavouriteService();

    /**
     * Hands the host the two actions the adapter does not perform itself: adding a place at a
     * position, and starting a login when a star is clicked with no user.
     */
    public interface ItemClickCallback {
        void clickPoiAdd(int position);

        void userLogin();
    }

    @SuppressLint("UseSparseArrays")
    public ThemeDetailAdapter(Context context, List<PoiVO> items, boolean isNeedChecked, View.OnClickListener onClickListener, PictureViewPager.OnItemClickListener onItemClickListener) {
        mList = items;
        mContext = context;
        mIsNeedChecked = isNeedChecked;
        mItemHeaderClickListener = onClickListener;
        mListItemPhotoClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so a row's id changes when items are inserted or removed before
        // it.
        return position;
    }

    @Override
    public View getView(final int position, View convertView,
                        final ViewGroup parent) {
        ViewHolder holder = null;
        // Finding views, sizing the pager and attaching listeners happen only for a newly inflated
        // row; a recycled row reuses the holder from its tag, so only per-item values are set
        // below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.recommend_theme_detail_item, null);
            holder = new ViewHolder();
            holder.pictureViewPager = (PictureViewPager) convertView.findViewById(R.id.recommend_theme_detail_item_image);
            holder.noteView = (TextView) convertView.findViewById(R.id.recommend_theme_detail_item_note);
            ViewGroup.LayoutParams params = holder.pictureViewPager.getLayoutParams();
            // Pager height is 4/5 of the screen width minus ViewUtils.getPixels(32), in integer
            // math: with a width of 1080 and 96 from getPixels, (1080 - 96) * 4 / 5 = 3936 / 5 =
            // 787.
            params.height = (ViewUtils.getScreenWidth() - ViewUtils.getPixels(32)) * 4 / 5;
            holder.pictureViewPager.setLayoutParams(params);
            holder.headerLayout = (RelativeLayout) convertView.findViewById(R.id.recommend_theme_detail_item_header_layout);
            holder.headerLayout.setOnClickListener(mItemHeaderClickListener);
            holder.categoryImageView = (BaseSimpleDraweeView) convertView.findViewById(R.id.recommend_theme_detail_item_header_image);
            holder.nameView = (TextView) convertView.findViewById(R.id.recommend_theme_detail_item_header_name);
            holder.cityCountryView = (TextView) convertView.findViewById(R.id.recommend_theme_detail_item_header_city_country);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.recommend_theme_detail_item_header_checkbox);
            holder.mPoiArrow = (ImageView) convertView.findViewById(R.id.theme_detail_location_arrow);
            holder.mStarView = (TextView) convertView.findViewById(R.id.poi_star);
            holder.mPoiAddView = (TextView) convertView.findViewById(R.id.poi_add);
            // These listeners are the adapter's shared fields, so every row uses the same
            // instances and tells rows apart only by the position tag set on each bind.
            holder.mStarView.setOnClickListener(mPoiStarClickListener);
            holder.mPoiAddView.setOnClickListener(mPoiAddClickListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Tags are reset on every bind because a recycled view still holds the position of the row
        // it showed before.
        holder.pictureViewPager.setTag(Integer.valueOf(position));
        PoiVO item = mList.get(position);
        // With no images the pager shows a default keyed by the place's category, and the photo
        // click listener is set only when images exist.
        if (item.images != null && item.images.size() > 0) {
            holder.pictureViewPager.setData(item.images, 0, true);
            holder.pictureViewPager.setTag(Integer.valueOf(position));
            holder.pictureViewPager.setOnItemClickListener(mListItemPhotoClickListener);
        } else {
            holder.pictureViewPager.setDefault(item.category);
        }
        holder.noteView.setText(item.note);
        holder.noteView.setTag(Integer.valueOf(position));
        holder.noteView.setOnClickListener(mItemHeaderClickListener);

        holder.headerLayout.setTag(Integer.valueOf(position));
        holder.mStarView.setTag(Integer.valueOf(position));
        holder.mStarView.setText(String.valueOf(item.favs));
        // The star shows as collected when either faved is set or a local favourite record exists
        // for the signed-in user; the second check runs a FavouriteService lookup on each bind
        // where faved is false.
        if (item.faved || checkPoiIsFavorited(item)) {
            Utils.setTopDrawable(mContext, holder.mStarView, R.drawable.icon_collected);
        } else {
            Utils.setTopDrawable(mContext, holder.mStarView, R.drawable.icon_uncollected);
        }

        // Counts above 999 are capped in the text: 1000 shows as 999+, while 999 shows as 999.
        if (item.adds > 999) {
            holder.mPoiAddView.setText("999+");
        } else {
            holder.mPoiAddView.setText(String.valueOf(item.adds));
        }
        holder.mPoiAddView.setTag(Integer.valueOf(position));

        ImageUtil.displayImage(item.getRemoteImage(), holder.categoryImageView);
        holder.nameView.setText(item.getAvailableName());
        holder.cityCountryView.setText(item.city + ", " + item.country);

        // Each visibility is set in both branches, so a recycled row never keeps the other mode's
        // state.
        if (mIsNeedChecked) {
            holder.mPoiArrow.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.mPoiAddView.setVisibility(View.GONE);
            holder.mStarView.setVisibility(View.GONE);

            // The position is autoboxed to an Integer, the same type as the other tags, so the
            // listener's cast back to Integer holds.
            holder.checkBox.setTag(position);
            // mSelected is keyed by list position, so the selection refers to positions, not
            // places. The old listener is detached first, so setChecked here changes no selection.
            holder.checkBox.setOnCheckedChangeListener(null);
            if (mSelected.containsKey(position)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Reads the row from the tag set at bind time, then records or drops it in
                    // mSelected and adds or removes the matching location in LocationAddManager
                    // under the same position.
                    int pos = (Integer) buttonView.getTag();
                    if (isChecked) {
                        if (!mSelected.containsKey(pos)) {
                            mSelected.put(pos, true);
                        }
                        LocationAddManager.getInstance().addLocation(VoUtils.getLocationByPoi(mList.get(pos)), pos);
                    } else {
                        mSelected.remove(pos);
                        LocationAddManager.getInstance().removeLocation(VoUtils.getLocationByPoi(mList.get(pos)), pos);
                    }
                }
            });
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.mPoiArrow.setVisibility(View.GONE);
            holder.mPoiAddView.setVisibility(View.VISIBLE);
            holder.mStarView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Holds one row's views so recycled rows skip findViewById; it is stored as the row view's
     * tag.
     */
    private static class ViewHolder {
        private BaseSimpleDraweeView categoryImageView;
        private TextView nameView;
        private TextView cityCountryView;
        private CheckBox checkBox;
        private RelativeLayout headerLayout;
        PictureViewPager pictureViewPager;
        TextView noteView;
        private ImageView mPoiArrow;
        public TextView mStarView;
        public TextView mPoiAddView;
    }

    /**
     * Returns false when no user is signed in; otherwise returns true when FavouriteService finds
     * a LOCATION favourite for the user's main_account and the place URL.
     */
    private boolean checkPoiIsFavorited(PoiVO poi) {
        boolean isStarFavorite = false;

        if (BrinenexApplication.getUser_2() != null) {
            if (mFavouriteService.getByType(BrinenexApplication.getUser_2().main_account, FavoriteType.LOCATION.value(), poi.getUrl()) != null) {
                isStarFavorite = true;
            }
        }

        return isStarFavorite;
    }

    private View.OnClickListener mPoiStarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is the Integer position set in getView; toString followed by valueOf turns
            // it back into an int.
            int position = Integer.valueOf(v.getTag().toString());

            if (mList == null || mList.get(position) == null) {
                return;
            }

            // With no user nothing is changed, and the callback, if set, is asked to start a
            // login.
            if (BrinenexApplication.getUser_2() == null) {
                if (mItemClickCallback != null) {
                    mItemClickCallback.userLogin();
                }
            } else {
                // Toggles on the shown state: item.faved or the local record. The broadcast carries
                // the URL and the new state so other screens can sync; this row is not redrawn here.
                if (mList.get(position).faved || checkPoiIsFavorited(mList.get(position))) {
                    // Unstarring clears faved and deletes the local record, while starring below
                    // only creates the record, so a later bind reads the starred state from
                    // checkPoiIsFavorited rather than from faved.
                    mList.get(position).faved = false;
                    mFavouriteService.delete(mList.get(position), BrinenexApplication.getUser_2());
                    LocalBroadcastManager.getInstance(mContext)
                            .sendBroadcast(new Intent(Contants.INTENT_ACTION_POI_STAR_CHANGED)
                                    .putExtra("poi_url", mList.get(position).getUrl())
                                    .putExtra("stared", false));
                } else {
                    mFavouriteService.create(mList.get(position), BrinenexApplication.getUser_2());
                    LocalBroadcastManager.getInstance(mContext)
                            .sendBroadcast(new Intent(Contants.INTENT_ACTION_POI_STAR_CHANGED)
                                    .putExtra("poi_url", mList.get(position).getUrl())
                                    .putExtra("stared", true));
                }
            }
        }
    };

    private View.OnClickListener mPoiAddClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the position is passed on; what adding means is left to the callback, and
            // nothing happens when none is set.
            int position = Integer.valueOf(v.getTag().toString());

            if (mItemClickCallback != null) {
                mItemClickCallback.clickPoiAdd(position);
            }
        }
    };

    /**
     * May be set at any time after construction; the listeners read the field on each click, so
     * the latest callback is the one used.
     */
    public void setItemClickCallback(ItemClickCallback callback) {
        mItemClickCallback = callback;
    }
}
