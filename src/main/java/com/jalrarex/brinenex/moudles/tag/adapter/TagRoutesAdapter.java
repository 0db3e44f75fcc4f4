/*
 * Adapter that turns a list of IFindItemVO entries into feed rows for a sticky-header list,
 * grouping rows under headers by item type. getView reuses rows through a ViewHolder and fills the
 * image and title for every item. DiscoveryItemVO journals also get a clickable avatar, two badges
 * driven by bits of journalHot and a highlights line, while other discovery items show their
 * subtitle. getHeaderId returns each item's type, so neighbouring rows of one type share a header,
 * and getHeaderView labels it official for routes and from users otherwise. Avatar taps open
 * ProfileActivity for the user id stored on the avatar view.
 */
package com.jalrarex.brinenex.moudles.tag.adapter;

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
import com.jalrarex.brinenex.model.VO.IFindItemVO;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;
import com.jalrarex.brinenex.moudles.user.ProfileActivity;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class TagRoutesAdapter extends BaseAdapter implements StickyListHeadersAdapter {


    private Context mContext;
    /**
     * 存储数据
     */
    private List<IFindItemVO> mRouteList = null;

    /**
     * The list is stored by reference, not copied, so changes the caller makes to it show up after
     * notifyDataSetChanged.
     */
    public TagRoutesAdapter(Context context, List<IFindItemVO> routeList) {
        this.mRouteList = routeList;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows.
        return mRouteList != null ? mRouteList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mRouteList != null ? mRouteList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are inflated once and then recycled. The holder stored as the view tag avoids
        // repeating the findViewById lookups when a row is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.find_routes_fragment_item, null);
            holder.mImageView = (BaseSimpleDraweeView) convertView.findViewById(R.id.find_route_recommend_background);
            holder.mAvatarImageView = (BaseSimpleDraweeView) convertView.findViewById(R.id.find_route_user_image);
            holder.mTitleText = (TextView) convertView.findViewById(R.id.find_route_recommend_title);
            holder.mHighlightsText = (TextView) convertView.findViewById(R.id.find_route_recommend_highlights);
            holder.mEssenceImage = (ImageView) convertView.findViewById(R.id.find_route_recommend_essence_image);
            holder.mSpecialImage = (ImageView) convertView.findViewById(R.id.find_route_recommend_special_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        IFindItemVO item = mRouteList.get(position);
        if (item != null) {
            ImageUtil.displayImage(item.getImage(), holder.mImageView);
            holder.mTitleText.setText(String.valueOf(item.getTitle()));
            // Only DiscoveryItemVO items get the avatar, badges and highlights. For any other
            // IFindItemVO only the image and title are set.
            if (item instanceof DiscoveryItemVO) {
                DiscoveryItemVO discoveryItem = (DiscoveryItemVO) item;
                if (discoveryItem.type == DiscoveryItemVO.ITEM_TYPE_JOURNAL) {
                    holder.mAvatarImageView.setVisibility(View.VISIBLE);
                    // The user id is stored on the avatar view as an Integer, so the one shared
                    // click listener can tell which row's user was tapped.
                    holder.mAvatarImageView.setTag(Integer.valueOf(discoveryItem.user_id));
                    holder.mAvatarImageView.setOnClickListener(mAvatarClickListener);
                    ImageUtil.displayAvatar(discoveryItem.avatar, holder.mAvatarImageView);

                    // journalHot is read as bit flags: bit 1 shows the essence badge and bit 2 the
                    // special badge. For example, 3 shows both, 2 only the special one, and 0
                    // neither.
                    if ((discoveryItem.journalHot & 1) > 0) {
                        holder.mEssenceImage.setVisibility(View.VISIBLE);
                    } else {
                        holder.mEssenceImage.setVisibility(View.GONE);
                    }

                    if ((discoveryItem.journalHot & 2) > 0) {
                        holder.mSpecialImage.setVisibility(View.VISIBLE);
                    } else {
                        holder.mSpecialImage.setVisibility(View.GONE);
                    }

                    // Builds the text "date / N天 / destinations", leaving out the date part when
                    // departure_date or its reformatted value is empty. For example, with no date,
                    // duration 5 and destinations "A", the text is "5天 / A".
                    StringBuilder builder = new StringBuilder();
                    if (!StrUtils.isEmpty(discoveryItem.departure_date)) {
                        String departure_date = Utils.getDateStr(discoveryItem.departure_date, "yyyy/MM/dd", "yyyy.MM.dd");
                        if (!StrUtils.isEmpty(departure_date)) {
                            builder.append(departure_date);
                        }
                    }
                    if (builder.length() > 0) {
                        builder.append(" / ");
                        builder.append(discoveryItem.duration);
                        builder.append("天");
                    } else {
                        builder.append(discoveryItem.duration);
                        builder.append("天");
                    }
                    if (builder.length() > 0) {
                        builder.append(" / ");
                        builder.append(discoveryItem.destinations);
                    } else {
                        builder.append(discoveryItem.destinations);
                    }
                    holder.mHighlightsText.setText(builder.toString());
                } else {
                    // A recycled row may have shown a journal before, so the journal-only views
                    // are hidden here.
                    holder.mAvatarImageView.setVisibility(View.GONE);
                    holder.mEssenceImage.setVisibility(View.GONE);
                    holder.mSpecialImage.setVisibility(View.GONE);
                    holder.mHighlightsText.setText(String.valueOf(item.getSubTitle()));
                }

            }
        }

        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        ViewHolderHeader holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.location_recommend_routes_item_header, null);
            holder = new ViewHolderHeader();
            holder.nameView = (TextView) convertView.findViewById(R.id.location_recommend_route_header_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderHeader) convertView.getTag();
        }
        IFindItemVO item = mRouteList.get(position);
        // Headers only tell routes apart from everything else: ITEM_TYPE_ROUTE is labelled
        // official, and any other type is labelled as from users.
        if (item.getType() == DiscoveryItemVO.ITEM_TYPE_ROUTE) {
            holder.nameView.setText(mContext.getString(R.string.find_tag_from_official));
        } else {
            holder.nameView.setText(mContext.getString(R.string.find_tag_from_user));
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The sticky list starts a new header wherever this id changes between adjacent rows, so
        // items of one type get a single header only if they sit next to each other. Positions out
        // of range return -1.
        if (position >= 0 && position < mRouteList.size()) {
            IFindItemVO item = mRouteList.get(position);
            return item.getType();
        }
        return -1;
    }

    class ViewHolderHeader {
        TextView nameView;
    }

    class ViewHolder {
        private BaseSimpleDraweeView mImageView;
        private BaseSimpleDraweeView mAvatarImageView;
        private TextView mTitleText;
        private TextView mHighlightsText;
        private ImageView mEssenceImage;
        private ImageView mSpecialImage;
    }


    public View.OnClickListener mAvatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads back the Integer set in getView through its string form and opens that user's
            // profile.
            int uid = Integer.valueOf(v.getTag().toString());
            Intent intent = new Intent(mContext, ProfileActivity.class);
            intent.putExtra(ProfileActivity.EXTRA_UID, uid);
            mContext.startActivity(intent);
        }
    };
}
