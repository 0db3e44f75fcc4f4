/*
 * Adapter for a list of discovery cards that keeps its own copy of the items and fills rows
 * through a view holder stored in each row's tag. getView sizes the background image and its
 * overlay container to a 16:9 height derived from the screen width when a row is first inflated.
 * Journal-type DiscoveryItemVO entries also get a clickable avatar and two badges, and all other
 * items get only image, title and subtitle. resetData and appendData change the list without
 * calling notifyDataSetChanged, so the caller must notify for the list view to show the change.
 */
package com.jalrarex.brinenex.moudles.find.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.model.VO.IFindItemVO;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;
import com.jalrarex.brinenex.moudles.user.ProfileActivity;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class FindRoutesAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Own list, filled by addAll, so later changes to the caller's list do not reach the adapter.
     */
    private final List<IFindItemVO> mRouteList = new ArrayList<IFindItemVO>();

    /**
     * A null list gives an empty adapter.
     */
    public FindRoutesAdapter(Context context, List<? extends IFindItemVO> list) {
        if (list != null) {
            mRouteList.addAll(list);
        }
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mRouteList.size();
    }

    @Override
    public Object getItem(int position) {
        return mRouteList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.find_routes_fragment_item, null);
            holder.mBackgroundImage = (BaseSimpleDraweeView) convertView.findViewById(R.id.find_route_recommend_background);
            // Height is nine-sixteenths of the screen width minus ViewUtils.getPixels(16.0F), in
            // integer pixels; with a 1080 width and a 48 result, (1080 - 48) * 9 / 16 = 580. The
            // size is set only at inflation, and recycled rows keep it.
            int imageHeight = (ViewUtils.getScreenWidth() - ViewUtils.getPixels(16.0F)) * 9 / 16;
            ViewGroup.LayoutParams params = holder.mBackgroundImage.getLayoutParams();
            params.height = imageHeight;
            holder.mBackgroundImage.setLayoutParams(params);

            holder.mContainerLayout = (LinearLayout) convertView.findViewById(R.id.discovery_card_container_layout);
            // The overlay container gets the same height so that it covers exactly the background
            // image.
            params = holder.mContainerLayout.getLayoutParams();
            params.height = imageHeight;
            holder.mContainerLayout.setLayoutParams(params);

            holder.mAvatarImage = (BaseSimpleDraweeView) convertView.findViewById(R.id.find_route_user_image);

            holder.mTitleText = (TextView) convertView.findViewById(R.id.find_route_recommend_title);
            holder.mHighlightsText = (TextView) convertView.findViewById(R.id.find_route_recommend_highlights);
            holder.mEssenceImage = (ImageView) convertView.findViewById(R.id.find_route_recommend_essence_image);
            holder.mSpecialImage = (ImageView) convertView.findViewById(R.id.find_route_recommend_special_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null entry leaves a recycled row showing the previous item's content.
        IFindItemVO vo = mRouteList.get(position);
        if (vo != null) {
            ImageUtil.displayImage(vo.getImage(), holder.mBackgroundImage);
            // String.valueOf makes a null title display as the text "null" rather than an empty
            // line.
            holder.mTitleText.setText(String.valueOf(vo.getTitle()));
            // Items that are not DiscoveryItemVO get image, title and subtitle. The avatar and
            // badges are hidden for them.
            if(vo instanceof DiscoveryItemVO){
                DiscoveryItemVO itemVo = (DiscoveryItemVO) vo;
                if(itemVo.type == DiscoveryItemVO.ITEM_TYPE_JOURNAL) {
                    holder.mAvatarImage.setVisibility(View.VISIBLE);
                    // The user id rides on the avatar's tag so that one shared listener serves
                    // every row.
                    holder.mAvatarImage.setTag(Integer.valueOf(itemVo.user_id));
                    holder.mAvatarImage.setOnClickListener(mAvatarClickListener);
                    ImageUtil.displayAvatar(itemVo.avatar, holder.mAvatarImage);

                    // 处理精华和HOT
                    if ((itemVo.journalHot & 1) > 0) {
                        holder.mEssenceImage.setVisibility(View.VISIBLE);
                    } else {
                        holder.mEssenceImage.setVisibility(View.GONE);
                    }
                    if ((itemVo.journalHot & 2) > 0) {
                        holder.mSpecialImage.setVisibility(View.VISIBLE);
                    } else {
                        holder.mSpecialImage.setVisibility(View.GONE);
                    }
                    holder.mHighlightsText.setText(Utils.formatDestinations(itemVo.destinations));
                } else {
                    holder.mSpecialImage.setVisibility(View.GONE);
                    holder.mEssenceImage.setVisibility(View.GONE);
                    holder.mAvatarImage.setVisibility(View.GONE);
                    holder.mHighlightsText.setText(Utils.formatSubTitle(vo.getSubTitle()));
                }
            } else {
                holder.mSpecialImage.setVisibility(View.GONE);
                holder.mEssenceImage.setVisibility(View.GONE);
                holder.mAvatarImage.setVisibility(View.GONE);
                holder.mHighlightsText.setText(Utils.formatSubTitle(vo.getSubTitle()));
            }

        }
        return convertView;
    }

    public void resetData(List<? extends IFindItemVO> practiceItems) {
        mRouteList.clear();
        if (practiceItems != null) {
            mRouteList.addAll(practiceItems);
        }
    }

    public void appendData(IFindItemVO appendData) {
        if (appendData != null) {
            mRouteList.add(appendData);
        }
    }

    class ViewHolder {
        private BaseSimpleDraweeView mBackgroundImage;
        private TextView mTitleText;
        private TextView mHighlightsText;
        private ImageView mEssenceImage;
        private ImageView mSpecialImage;
        private BaseSimpleDraweeView mAvatarImage;
        private LinearLayout mContainerLayout;
    }

    /**
     * Shared avatar listener that reads the user id back from the tag set in getView and opens
     * that user's profile.
     */
    public View.OnClickListener mAvatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int userId = Integer.valueOf(v.getTag().toString());
            Intent intent = new Intent(mContext, ProfileActivity.class);
            intent.putExtra(ProfileActivity.EXTRA_UID, userId);
            mContext.startActivity(intent);
        }
    };
}
