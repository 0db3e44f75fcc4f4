/*
 * Feeds DiscoveryItemVO routes to a sticky-header list. getView builds a card with a background
 * image, a shade, a title and highlights. getHeaderId and getHeaderView group consecutive items by
 * each item's header id and label each group. Card heights come from the screen width when a row
 * is first inflated. An extra bottom gap marks the last card of each group and of the whole list.
 * The route list is held by reference, not copied.
 */
package com.jalrarex.brinenex.moudles.location.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Package:com.jalrarex.brinenex.moudles.location.adapter
 * ClassName:RecommendRoutesAdapter Description:推荐路线适配器
 */
public class RecommendRoutesAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private Context mContext;
    private List<DiscoveryItemVO> mRoutes;

    public RecommendRoutesAdapter(Context context, List<DiscoveryItemVO> list) {
        mRoutes = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        if (mRoutes == null) {
            return 0;
        }
        return mRoutes.size();
    }

    @Override
    public Object getItem(int position) {

        if (mRoutes == null || position < 0 || position > mRoutes.size() - 1) {
            return null;
        }
        return mRoutes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are recycled, so every call resets the padding before deciding whether this card needs
     * the bottom gap.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.location_recommend_routes_item, null);
            holder = new ViewHolder();
            holder.backgroundImage = (BaseSimpleDraweeView) convertView.findViewById(R.id.location_route_recommend_background);
            holder.backgroundShadeImage = convertView.findViewById(R.id.location_route_recommend_background_shade);
            holder.title = (TextView) convertView.findViewById(R.id.location_route_recommend_title);
            holder.highLights = (TextView) convertView.findViewById(R.id.location_route_recommend_highlights);
            // Sizes depend only on the screen width, so they are set once per inflated row. The
            // image height is (screen width − getPixels(10)) × 2 / 5 and the shade is two thirds
            // of that. For example, a width of 1080 with getPixels(10) = 30 gives 1050 × 2 / 5 =
            // 420 and 4200 / 5 / 3 = 280.
            ViewGroup.LayoutParams params = holder.backgroundImage.getLayoutParams();
            params.height = (ViewUtils.getScreenWidth() - ViewUtils.getPixels(10.0f)) * 2 / 5;

            holder.backgroundImage.setLayoutParams(params);

            ViewGroup.LayoutParams shadeParams = holder.backgroundShadeImage.getLayoutParams();
            shadeParams.height = (ViewUtils.getScreenWidth() - ViewUtils.getPixels(10.0f)) * 2 * 2 / 5 / 3;
            holder.backgroundShadeImage.setLayoutParams(shadeParams);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The bottom padding goes back to zero on each bind, since a recycled view may still carry
        // the gap of a group's last card.
        int padding = ViewUtils.getPixels(5.0f);
        convertView.setPadding(padding, padding, padding, 0);

        final DiscoveryItemVO item = mRoutes.get(position);

        ImageUtil.displayImage(item.background_image, holder.backgroundImage);

        // String.valueOf turns non-string values into text.
        holder.highLights.setText(String.valueOf(item.highlights));

        holder.title.setText(String.valueOf(item.title));

        // The end of the list is tested first, so getHeaderId(position + 1) in the else branch is
        // always called with a valid position.
        if (position == mRoutes.size() - 1/*列表到底部*/) {
            convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(),
                    convertView.getPaddingRight(), ViewUtils.getPixels(5.0f));
        } else {
            if (getHeaderId(position) != getHeaderId(position + 1)) {
                // 这条记录是该分组的最后一条
                convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(),
                        convertView.getPaddingRight(), ViewUtils.getPixels(5.0f));
            }
        }

        return convertView;
    }

    /**
     * Labels a group with the header text of the item at the given position followed by the
     * common_journal string.
     */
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

        DiscoveryItemVO item = mRoutes.get(position);
        holder.nameView.setText(item.getHeaderText() + mContext.getString(R.string.common_journal));

        return convertView;
    }

    /**
     * Items sharing an id form one group; positions outside the list give -1.
     */
    @Override
    public long getHeaderId(int position) {
        if (mRoutes == null || position < 0 || position > mRoutes.size() - 1) {
            return -1;
        }
        return mRoutes.get(position).getHeaderId();
    }

    /**
     * Holds a card's views so that they are looked up only when the card is first inflated.
     */
    class ViewHolder {
        BaseSimpleDraweeView backgroundImage;
        View backgroundShadeImage;
        TextView title;
        TextView highLights;
    }

    class ViewHolderHeader {
        TextView nameView;
    }
}
