/*
 * Feeds a list of discovery cards of three kinds: journal, route and theme. Each kind has its own
 * layout and a cached holder, and items of any other type get a bare View. The adapter keeps its
 * own copy of the items, filled by the constructor and replaced by setData, which also notifies
 * the list. getItemViewType returns each item's getType so that a recycled row is handed back only
 * to items of the same type. Journal cards add a date, duration and destination line, an avatar
 * that opens ProfileActivity for the item's user_id, and two badges driven by journalHot.
 */
package com.jalrarex.brinenex.moudles.find.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;
import com.jalrarex.brinenex.moudles.user.ProfileActivity;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class FindEventAdapter extends BaseAdapter {
    /**
     * Final, and filled by copying with addAll, so later changes to the caller's list do not reach
     * the adapter until setData is called.
     */
    private final List<DiscoveryItemVO> mDiscoveryItemList = new ArrayList<>();
    private Context mContext;

    public FindEventAdapter(Context context, List<DiscoveryItemVO> discoveryItemList) {
        if (discoveryItemList != null) {
            mDiscoveryItemList.addAll(discoveryItemList);
        }
        mContext = context;
    }

    @Override
    public int getCount() {
        return mDiscoveryItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDiscoveryItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Android requires this value to lie from 0 to getViewTypeCount() - 1, so every getType
        // result must stay below 10.
        return mDiscoveryItemList.get(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        // This is only an upper bound on distinct types. It is not the number of types that get a
        // real layout.
        return 10;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final int type = getItemViewType(position);
        // Only these three types get inflated layouts. Any other type returns before holder use,
        // so its item data is never read.
        if (type != DiscoveryItemVO.ITEM_TYPE_ROUTE && type != DiscoveryItemVO.ITEM_TYPE_THEME && type != DiscoveryItemVO.ITEM_TYPE_JOURNAL) {
            // Types without a layout get an empty placeholder view.
            return convertView != null ? convertView : new View(mContext);
        }

        // A non-null convertView here was built for the same view type, so its tag holds a
        // ViewHolder set up for this branch.
        if (convertView == null) {
            holder = new ViewHolder();
            if (type == DiscoveryItemVO.ITEM_TYPE_JOURNAL) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.find_event_journal_item, null);
                holder.mBackgroundImage = (BaseSimpleDraweeView) convertView.findViewById(R.id.find_route_recommend_background);
                // 16:9 card height from the screen width minus side margins
                final int height = (ViewUtils.getScreenWidth() - ViewUtils.getPixels(16.0F)) * 9 / 16;
                ViewGroup.LayoutParams params = holder.mBackgroundImage.getLayoutParams();
                params.height = height;
                holder.mBackgroundImage.setLayoutParams(params);
                holder.mContainerLayout = convertView.findViewById(R.id.discovery_card_container_layout);
                ViewGroup.LayoutParams containerParams = holder.mContainerLayout.getLayoutParams();
                containerParams.height = height;
                holder.mContainerLayout.setLayoutParams(containerParams);
                holder.mTitleText = (TextView) convertView.findViewById(R.id.find_route_recommend_title);
                holder.mHighlightsText = (TextView) convertView.findViewById(R.id.find_route_recommend_highlights);
                holder.mAvatar = (BaseSimpleDraweeView) convertView.findViewById(R.id.find_route_user_image);
                // Only journal holders set mAvatar, mEssenceImage and mSpecialImage. Route and
                // theme holders leave them null, so code that uses them must stay under the
                // journal type check.
                holder.mAvatar.setVisibility(View.VISIBLE);
                holder.mAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The user id is read from the tag at click time. Since the tag is
                        // rewritten on each bind, a recycled row opens the profile of the item it
                        // currently shows.
                        mContext.startActivity(new Intent(mContext, ProfileActivity.class).putExtra(ProfileActivity.EXTRA_UID, (Integer) v.getTag()));
                    }
                });
                holder.mEventDescView = (TextView) convertView.findViewById(R.id.find_event_desc_view);
                holder.mEssenceImage = (ImageView) convertView.findViewById(R.id.find_route_recommend_essence_image);
                holder.mSpecialImage = (ImageView) convertView.findViewById(R.id.find_route_recommend_special_image);
            } else if (type == DiscoveryItemVO.ITEM_TYPE_ROUTE) {
                // Route cards reuse the journal layout but resize a different container id,
                // find_event_route_item_layout.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.find_event_journal_item, null);
                holder.mBackgroundImage = (BaseSimpleDraweeView) convertView.findViewById(R.id.find_route_recommend_background);
                holder.mTitleText = (TextView) convertView.findViewById(R.id.find_route_recommend_title);
                holder.mHighlightsText = (TextView) convertView.findViewById(R.id.find_route_recommend_highlights);
                holder.mEventDescView = (TextView) convertView.findViewById(R.id.find_event_desc_view);
                final int height = (ViewUtils.getScreenWidth() - ViewUtils.getPixels(16.0F)) * 9 / 16;
                holder.mContainerLayout = convertView.findViewById(R.id.find_event_route_item_layout);
                ViewGroup.LayoutParams containerParams = holder.mContainerLayout.getLayoutParams();
                containerParams.height = height;
                holder.mContainerLayout.setLayoutParams(containerParams);
                ViewGroup.LayoutParams params = holder.mBackgroundImage.getLayoutParams();
                params.height = height;
                holder.mBackgroundImage.setLayoutParams(params);
            } else if (type == DiscoveryItemVO.ITEM_TYPE_THEME) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.find_event_theme_item, null);
                holder.mBackgroundImage = (BaseSimpleDraweeView) convertView.findViewById(R.id.theme_recommend_theme_image);
                holder.mTitleText = (TextView) convertView.findViewById(R.id.theme_recommend_theme_title);
                holder.mHighlightsText = (TextView) convertView.findViewById(R.id.theme_recommend_theme_highlights);
                holder.mEventDescView = (TextView) convertView.findViewById(R.id.find_event_desc_view);
                final int height = (ViewUtils.getScreenWidth() - ViewUtils.getPixels(16.0F)) * 9 / 16;
                holder.mContainerLayout = convertView.findViewById(R.id.find_event_theme_item_layout);
                ViewGroup.LayoutParams containerParams = holder.mContainerLayout.getLayoutParams();
                containerParams.height = height;
                holder.mContainerLayout.setLayoutParams(containerParams);
                ViewGroup.LayoutParams params = holder.mBackgroundImage.getLayoutParams();
                params.height = height;
                holder.mBackgroundImage.setLayoutParams(params);
            }
            if (convertView != null) {
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final DiscoveryItemVO discoveryItemVO = mDiscoveryItemList.get(position);

        // Everything from here runs on every call, new or recycled, so each field is set again for
        // the current item.
        ImageUtil.displayImage(discoveryItemVO.getImage(), holder.mBackgroundImage);
        holder.mTitleText.setText(String.valueOf(discoveryItemVO.getTitle()));

        if (type == DiscoveryItemVO.ITEM_TYPE_JOURNAL) {
            // The line is built piece by piece. With a formatted date D, a duration of 5 and
            // destinations X, it reads "D / 5天 / X". Without a usable date, the separator is
            // skipped and it reads "5天 / X".
            holder.mHighlightsText.setText("");
            if (!StrUtils.isEmpty(discoveryItemVO.departure_date)) {
                // Converts the departure date from the yyyy/MM/dd pattern to yyyy.MM.dd. An empty
                // result adds nothing.
                String departure_time = Utils.getDateStr(discoveryItemVO.departure_date, "yyyy/MM/dd", "yyyy.MM.dd");
                if(!StrUtils.isEmpty(departure_time)) {
                    holder.mHighlightsText.append(departure_time);
                }
            }
            if (holder.mHighlightsText.getText().length() > 0) {
                holder.mHighlightsText.append(" / ");
            }
            holder.mHighlightsText.append(String.valueOf(discoveryItemVO.duration));
            // Appends the day unit after the duration number.
            holder.mHighlightsText.append("天");
            holder.mHighlightsText.append(" / ");
            holder.mHighlightsText.append(discoveryItemVO.destinations);

            // Stored as an Integer because the avatar click handler casts the tag back to Integer.
            holder.mAvatar.setTag(Integer.valueOf(discoveryItemVO.user_id));
            ImageUtil.displayAvatar(discoveryItemVO.avatar, holder.mAvatar);
            // journalHot is a bit set: 1 = essence, 2 = special
            if( (discoveryItemVO.journalHot & 1)>0 ) {
                holder.mEssenceImage.setVisibility(View.VISIBLE);
            } else {
                holder.mEssenceImage.setVisibility(View.GONE);
            }
            if( (discoveryItemVO.journalHot & 2) >0 ) {
                holder.mSpecialImage.setVisibility(View.VISIBLE);
            }
            else {
                holder.mSpecialImage.setVisibility(View.GONE);
            }
        }
        else if (type == DiscoveryItemVO.ITEM_TYPE_ROUTE) {
            // Route subtitles go through String.valueOf before formatting, while theme subtitles
            // are passed to Utils.formatSubTitle as they are.
            holder.mHighlightsText.setText(Utils.formatSubTitle(String.valueOf(discoveryItemVO.getSubTitle())));
        }
        else if (type == DiscoveryItemVO.ITEM_TYPE_THEME) {
            holder.mHighlightsText.setText(Utils.formatSubTitle(discoveryItemVO.getSubTitle()));
        }

        holder.mEventDescView.setText(String.valueOf(discoveryItemVO.getEvent()));

        return convertView;
    }

    /**
     * Replaces the whole contents with a copy of the new list. A null list leaves the adapter
     * empty, and the notify call makes the list rebuild its rows.
     */
    public void setData(List<DiscoveryItemVO> discoveryItemList) {
        mDiscoveryItemList.clear();
        if (discoveryItemList != null) {
            mDiscoveryItemList.addAll(discoveryItemList);
        }
        notifyDataSetChanged();
    }

    /**
     * Cached child views of one card. Which fields are set depends on the card type the row was
     * inflated for.
     */
    private static class ViewHolder {
        private BaseSimpleDraweeView mBackgroundImage;
        private BaseSimpleDraweeView mAvatar;
        private TextView mTitleText;
        private TextView mHighlightsText;
        private TextView mEventDescView;
        private ImageView mEssenceImage;
        private ImageView mSpecialImage;
        private View mContainerLayout;
    }

    private static class ViewHolderHeader {
        private TextView textView;
        private ImageView imageView;
    }
}
