/*
 * Renders albums as list rows, reading straight from the list the caller passes in. Later changes
 * to that list appear once notifyDataSetChanged is called. Each row shows the title, an image
 * loaded through ImageUtil, and a subtitle counting journals and themes.
 */
package com.jalrarex.brinenex.moudles.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.model.VO.AlbumVO;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.util.List;

public class AlbumListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The same list instance the caller edits; the adapter keeps the reference and reads it on
     * every call.
     */
    private List<AlbumVO> mAlbumList;

    public AlbumListAdapter(Context context, List<AlbumVO> albumList) {
        mContext = context;
        mAlbumList = albumList;
    }

    @Override
    public int getCount() {
        if (mAlbumList != null) {
            return mAlbumList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (mAlbumList != null) {
            return mAlbumList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id follows the slot, not the album in it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are inflated once and their child views cached in a ViewHolder tag, so recycled
        // rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.album_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (BaseSimpleDraweeView) convertView.findViewById(R.id.album_list_item_image);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.album_list_item_title);
            viewHolder.subTitleView = (TextView) convertView.findViewById(R.id.album_list_item_sub_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        AlbumVO albumVO = mAlbumList.get(position);
        if (albumVO != null) {
            viewHolder.titleView.setText(albumVO.title);

            StringBuilder subTitleStr = new StringBuilder();
            // The subtitle is built from whichever counts are positive. Example: 3 routes and 2
            // themes give "journal x3 · theme x2" in the localized words, and 0 routes with 2
            // themes give "theme x2" with no separator. When both counts are zero the string stays
            // empty.
            if (albumVO.routes_count > 0) {
                subTitleStr.append(mContext.getString(R.string.common_journal));
                subTitleStr.append(" x");
                subTitleStr.append(albumVO.routes_count);
            }
            // The separator is added only when the journal part has already written text.
            if (subTitleStr.length() > 0 && albumVO.themes_count > 0) {
                subTitleStr.append(" · ");

                subTitleStr.append(mContext.getString(R.string.common_theme));
                subTitleStr.append(" x");
                subTitleStr.append(albumVO.themes_count);
            } else if (subTitleStr.length() == 0 && albumVO.themes_count > 0) {
                subTitleStr.append(mContext.getString(R.string.common_theme));
                subTitleStr.append(" x");
                subTitleStr.append(albumVO.themes_count);
            }

            // Utils.formatSubTitle receives the built string even when it is empty.
            viewHolder.subTitleView.setText(Utils.formatSubTitle(subTitleStr.toString()));

            ImageUtil.displayImage(albumVO.image, viewHolder.imageView);
        }
        return convertView;
    }

    /**
     * Caches the three child views of one row so getView can rebind them without lookups.
     */
    class ViewHolder {
        BaseSimpleDraweeView imageView;
        TextView titleView;
        TextView subTitleView;
    }
}
