/*
 * Binds a list of find items to rows that each show the item's image, its title, and a subtitle
 * formatted by Utils.formatSubTitle. The adapter keeps the list it is given, not a copy, so
 * callers that change that list show the change on the next rebind. Row views are recycled through
 * a ViewHolder that is stored as the view tag.
 */
package com.jalrarex.brinenex.moudles.find.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.model.VO.IFindItemVO;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.util.List;

public class FindThemesAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Must be non-null, because getCount and getItem use it without a check.
     */
    private List<? extends IFindItemVO> mThemeList;

    public FindThemesAdapter(Context context, List<? extends IFindItemVO> themeList) {
        mThemeList = themeList;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mThemeList.size();
    }

    @Override
    public Object getItem(int i) {
        return mThemeList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            // Inflation and the child lookups run only for a new row. Recycled views get their
            // cached holder from the tag instead.
            view = LayoutInflater.from(mContext).inflate(R.layout.find_themes_fragment_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mBaseSimpleDraweeView = (BaseSimpleDraweeView) view
                    .findViewById(R.id.theme_recommend_theme_image);
            viewHolder.title = (TextView) view.findViewById(R.id.theme_recommend_theme_title);
            viewHolder.highLights = (TextView) view.findViewById(R.id.theme_recommend_theme_highlights);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        IFindItemVO findItemVO = mThemeList.get(i);
        ImageUtil.displayImage(findItemVO.getImage(), viewHolder.mBaseSimpleDraweeView);
        viewHolder.highLights.setText(Utils.formatSubTitle(findItemVO.getSubTitle()));
        // String.valueOf turns a null title into the text "null" instead of throwing.
        viewHolder.title.setText(String.valueOf(findItemVO.getTitle()));

        return view;
    }

    private static class ViewHolder {
        private TextView         title;
        private TextView         highLights;
        private BaseSimpleDraweeView mBaseSimpleDraweeView;
    }
}
