/*
 * Adapter that feeds a sticky-header list of recommended themes, where each row shows a theme's
 * background image, title and highlights, and each group gets a header. Rows are grouped by the
 * header id that each DiscoveryItemVO reports. getHeaderId drives both the header grouping and the
 * bottom padding that getView adds to the last row of each group. Inflated views are reused
 * through ViewHolder objects stored in each view's tag.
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

public class RecommendThemesAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * Holds the caller's list reference, not a copy, so the caller must call notifyDataSetChanged
     * after changing it.
     */
    private List<DiscoveryItemVO> mThemes;
    private Context mContext;

    public RecommendThemesAdapter(Context context, List<DiscoveryItemVO> themes) {
        this.mThemes = themes;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mThemes.size();
    }

    @Override
    public Object getItem(int position) {
        return mThemes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Inflation, view lookup and shade sizing run only for new views; a recycled view reuses
        // the holder kept in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.location_recommend_themes_item, null);
            viewHolder = new ViewHolder();
            viewHolder.image = (BaseSimpleDraweeView) convertView.findViewById(R.id.location_recommend_theme_image);
            viewHolder.imageShade = convertView.findViewById(R.id.location_recommend_theme_image_shade);
            viewHolder.title = (TextView) convertView.findViewById(R.id.location_recommend_theme_title);
            viewHolder.highLights = (TextView) convertView.findViewById(R.id.location_recommend_theme_highlights);

            // 调整高度
            ViewGroup.LayoutParams layoutParams = viewHolder.imageShade.getLayoutParams();
            // Makes the shade square at half the screen width minus the 10-unit gap. For example,
            // with a 1080 px screen and getPixels(10) returning 30, the height is (1080 - 30) / 2
            // = 525.
            int width = (ViewUtils.getScreenWidth() - ViewUtils.getPixels(10)) / 2;
            layoutParams.height = width;
            viewHolder.imageShade.setLayoutParams(layoutParams);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        int padding = ViewUtils.getPixels(5);
        // Resets the bottom padding to 0 on every bind, so a recycled view does not keep the extra
        // bottom padding from a group-ending row.
        convertView.setPadding(padding, padding, padding, 0);

        DiscoveryItemVO theme = mThemes.get(position);
        ImageUtil.displayImage(theme.background_image, viewHolder.image);
        viewHolder.highLights.setText("= " + theme.highlights + " =");
        viewHolder.title.setText(String.valueOf(theme.title));

        // Adds bottom padding only to the last row overall and to the last row of a header group.
        // For header ids [1, 1, 2], positions 1 and 2 get bottom padding and position 0 does not.
        if (position == mThemes.size() - 1) {
            convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(), convertView.getPaddingRight(), ViewUtils.getPixels(5));
        } else {
            if (getHeaderId(position) != getHeaderId(position + 1)) {
                convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(), convertView.getPaddingRight(), ViewUtils.getPixels(5));
            }
        }
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        ViewHolderHeader viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.location_recommend_themes_item_header, null);
            viewHolder = new ViewHolderHeader();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.location_recommend_theme_header_name);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderHeader) convertView.getTag();
        }

        // The header text is the item's header text followed by the common theme string.
        viewHolder.nameView.setText(mThemes.get(position).getHeaderText()
                + mContext.getString(R.string.common_theme));

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        return mThemes.get(position).getHeaderId();
    }

    class ViewHolder {
        BaseSimpleDraweeView image;
        View imageShade;
        TextView title;
        TextView highLights;
    }
    class ViewHolderHeader {
        TextView nameView;
    }
}
