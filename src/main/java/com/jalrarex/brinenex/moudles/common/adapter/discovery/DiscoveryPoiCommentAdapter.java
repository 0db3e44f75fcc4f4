/*
 * Shows discovery feed items that each pair a pager of poi comments with a header for the poi:
 * cover image, name, city, a favourite star and an add-to-trip count. Binding stores the item
 * position as a tag on the clickable views, and three shared listeners read that tag back to index
 * the list. The star listener toggles the favourite through FavouriteService and announces the
 * change by local broadcast. Login prompts and add clicks go out through the ItemClickCallback the
 * host sets. The item list is held by reference, not copied.
 */
package com.jalrarex.brinenex.moudles.common.adapter.discovery;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.common.view.poicomment.PoiCommenViewPager;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.VO.PoiVO;
import com.jalrarex.brinenex.model.VO.feedFlow.FeedDiscoveryItemVO;
import com.jalrarex.brinenex.model.service.FavouriteService;
import com.jalrarex.brinenex.moudles.location.LocationDetailActivity;
import com.jalrarex.brinenex.moudles.sync.FavoriteType;
import com.jalrarex.brinenex.util.Contants;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.VoUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.util.List;

public class DiscoveryPoiCommentAdapter extends RecyclerView.Adapter<DiscoveryPoiCommentAdapter.ItemViewHolder> {

    private Context mContext;
    private List<FeedDiscoveryItemVO> mItemVOs;
    /**
     * Used both to read local favourite records for the star's state and to create or delete them
     * when the star is toggled.
     */
    private FavouriteService mFavouriteService = new FavouriteService();
    private ItemClickCallback mItemClickCallback;

    public DiscoveryPoiCommentAdapter(Context context, List<FeedDiscoveryItemVO> itemVOs) {
        mContext = context;
        mItemVOs = itemVOs;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root element's layout attributes are not turned into
        // layout params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.feed_discovery_fragment_item, null);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        if (mItemVOs != null && position >= 0 && position < mItemVOs.size()) {
            FeedDiscoveryItemVO itemVO = mItemVOs.get(position);
            if (itemVO != null) {
                // The comment pager is filled even when the poi is missing, while a null item
                // leaves the recycled row untouched.
                holder.mCommenViewPager.setData(itemVO.poiCommentList);

                // Without a poi, the header views are cleared and their listeners removed.
                if (itemVO.poi != null) {
                    ImageUtil.displayImage(itemVO.poi.getRemoteImage(), holder.mPoiDraweeView);
                    holder.mPoiNameView.setText(itemVO.poi.getName());
                    holder.mPoiCityView.setText(itemVO.poi.getCityCountry());

                    holder.mStarView.setText(String.valueOf(itemVO.poi.favs));
                    // Tags hold the position at bind time, and the click listeners parse it back
                    // with toString and Integer.valueOf.
                    holder.mStarView.setTag(position);
                    holder.mStarView.setOnClickListener(mPoiStarClickListener);
                    // The star shows as collected if the faved flag is set or a local favourite
                    // record exists for this user and poi url.
                    if (itemVO.poi.faved || checkPoiIsFavorited(itemVO.poi)) {
                        Utils.setTopDrawable(mContext, holder.mStarView, R.drawable.icon_collected);
                    } else {
                        Utils.setTopDrawable(mContext, holder.mStarView, R.drawable.icon_uncollected);
                    }
                    holder.mPoiLayout.setTag(position);
                    holder.mPoiLayout.setOnClickListener(mPoiClickListener);

                    // Counts above 999 are capped in the text: 1500 shows "999+", while 999 shows
                    // "999".
                    if (itemVO.poi.adds > 999) {
                        holder.mPoiAddView.setText("999+");
                    } else {
                        holder.mPoiAddView.setText(String.valueOf(itemVO.poi.adds));
                    }
                    holder.mPoiAddView.setTag(position);
                    holder.mPoiAddView.setOnClickListener(mPoiAddClickListener);
                } else {
                    holder.mPoiDraweeView.setImageURI((Uri) null);
                    holder.mPoiNameView.setText("");
                    holder.mPoiCityView.setText("");
                    holder.mStarView.setText("");
                    holder.mPoiAddView.setText("");
                    holder.mStarView.setOnClickListener(null);
                    holder.mPoiLayout.setOnClickListener(null);
                    holder.mPoiAddView.setOnClickListener(null);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        if (mItemVOs != null) {
            return mItemVOs.size();
        } else {
            return 0;
        }
    }

    private View.OnClickListener mPoiClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the position stored at bind time to find the item, then opens the location
            // detail screen with a Location built from its poi.
            int index = Integer.valueOf(v.getTag().toString());
            FeedDiscoveryItemVO itemVO = mItemVOs.get(index);
            if (itemVO != null && itemVO.poi != null) {
                Location location = VoUtils.getLocationByPoi(itemVO.poi);
                Intent intent = new Intent(mContext, LocationDetailActivity.class);
                intent.putExtra("location_entity", location);
                mContext.startActivity(intent);
            }
        }
    };

    private View.OnClickListener mPoiStarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = Integer.valueOf(v.getTag().toString());
            FeedDiscoveryItemVO itemVO = mItemVOs.get(index);
            if (itemVO != null && itemVO.poi != null) {
                // 用户未登录
                if (BrinenexApplication.getUser_2() == null) {
                    // Without a logged-in user nothing is toggled; the host is asked to handle
                    // login, and with no callback set the click does nothing.
                    if (mItemClickCallback != null) {
                        mItemClickCallback.userLogin();
                    }
                    return;
                }

                // The toggle matches the displayed state: the faved flag or a local favourite record.
                if (itemVO.poi.faved || checkPoiIsFavorited(itemVO.poi)) {
                    // Clearing faved is needed because the star check also reads this flag; the
                    // delete below removes the other source.
                    itemVO.poi.faved = false;
                    mFavouriteService.delete(itemVO.poi, BrinenexApplication.getUser_2());
                    // just refresh the poi's star state
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(Contants.INTENT_ACTION_POI_STAR_CHANGED)
                            .putExtra("poi_url", itemVO.poi.getUrl())
                            .putExtra("stared", false));
                } else {
                    // Adding creates a local favourite record for the current user, and the
                    // broadcast carries the poi url so receivers can update that poi's star.
                    mFavouriteService.create(itemVO.poi, BrinenexApplication.getUser_2());
                    // just refresh the poi's star state
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(Contants.INTENT_ACTION_POI_STAR_CHANGED)
                            .putExtra("poi_url", itemVO.poi.getUrl())
                            .putExtra("stared", true));
                }
            }
        }
    };

    private View.OnClickListener mPoiAddClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Add clicks only forward the bound position to the host callback; with no callback
            // set, nothing happens.
            int index  = Integer.valueOf(v.getTag().toString());

            if (mItemClickCallback != null) {
                mItemClickCallback.clickPoiAdd(index);
            }
        }
    };

    /**
     * Looks up a location-type favourite by the user's main account and the poi url, and any
     * non-null record counts; without a logged-in user the result is false.
     */
    private boolean checkPoiIsFavorited(PoiVO poiVO) {
        if (BrinenexApplication.getUser_2() != null) {
            return mFavouriteService.getByType(BrinenexApplication.getUser_2().main_account, FavoriteType.LOCATION.value(), poiVO.getUrl()) != null;
        }

        return false;
    }

    public void setItemClickCallback(ItemClickCallback clickCallback) {
        mItemClickCallback = clickCallback;
    }

    /**
     * Host hooks: userLogin when the star is tapped while logged out, and clickPoiAdd with the row
     * position when the add count is tapped.
     */
    public interface ItemClickCallback {
        void userLogin();
        void clickPoiAdd(int position);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder{
        //poi评论viewPager
        public PoiCommenViewPager mCommenViewPager;
        //poi封面图片
        public BaseSimpleDraweeView mPoiDraweeView;
        //poi名称
        public TextView mPoiNameView;
        //poi城市国家
        public TextView mPoiCityView;
        //poi收藏
        public TextView mStarView;
        //xxxxx人添加到旅程
        public TextView mPoiAddView;
        /**
         * Clickable header area that opens the location detail screen.
         */
        public RelativeLayout mPoiLayout;

        /**
         * Looks up each header view by id in the inflated row; the casts assume the layout's
         * element types.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);

            mCommenViewPager = (PoiCommenViewPager)itemView.findViewById(R.id.poi_comment_viewpager);
            mPoiDraweeView = (BaseSimpleDraweeView) itemView.findViewById(R.id.poi_image);
            mPoiCityView = (TextView)itemView.findViewById(R.id.poi_city);
            mPoiNameView = (TextView)itemView.findViewById(R.id.poi_name);
            mStarView = (TextView)itemView.findViewById(R.id.poi_star);
            mPoiAddView = (TextView)itemView.findViewById(R.id.poi_add);
            mPoiLayout = (RelativeLayout)itemView.findViewById(R.id.poi_layout);
        }
    }
}
