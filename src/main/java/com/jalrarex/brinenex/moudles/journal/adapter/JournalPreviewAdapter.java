/*
 * Backs the read-only journal detail list: section rows wrap LocationListItemHeaderVO day headers,
 * and entry rows wrap JournalItem records with location, rating, a photo pager and comment text.
 * The constructor adopts the caller's list itself, and refreshList later copies new rows into that
 * same list. getView inflates a header or entry layout by isSection, caches views in a ViewHolder
 * tag, and colours each header's timeline point by comparing its date with today. Photo taps go to
 * the PictureViewPager listener passed in, with the row position kept as the pager's tag.
 */
package com.jalrarex.brinenex.moudles.journal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.logic.EntryItem;
import com.jalrarex.brinenex.common.logic.ListItem;
import com.jalrarex.brinenex.common.logic.SectionItem;
import com.jalrarex.brinenex.common.view.viewpager.PictureViewPager;
import com.jalrarex.brinenex.model.JournalItem;
import com.jalrarex.brinenex.model.VO.LocationListItemHeaderVO;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 旅行日志详情页面的Adapter类
 *
 */
public class JournalPreviewAdapter extends BaseAdapter{

    /**
     * The constructor replaces this with the caller's list, which may be null, so the adapter and
     * caller then share one list object.
     */
    private List<ListItem> mList = new ArrayList<ListItem>();

    private Context mContext;

    private PictureViewPager.OnItemClickListener mListItemPhotoClickListener;

    /**
     * The list is kept by reference, not copied.
     */
    public JournalPreviewAdapter(Context context, List<ListItem> list, PictureViewPager.OnItemClickListener clickListener){
        mContext = context;
        mList = list;
        mListItemPhotoClickListener = clickListener;
    }

    /**
     * 刷新列表
     * @param mData
     */
    public void refreshList(List<ListItem> mData){
        // Null input is ignored without notification; a null list is first replaced by a new empty
        // one.
        if (mData != null){
            if (mList == null){
                mList = new ArrayList<ListItem>();
            }
            // When the caller passes the list the adapter already holds, clearing it would empty
            // both, so the copy is skipped and only the notification is sent.
            if (mList != mData){
                mList.clear();
                mList.addAll(mData);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // The null check matters here because the constructor may have stored a null list.
        if (mList != null){
            return mList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (mList != null){
            return mList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        ListItem item = mList.get(position);
        ViewHolder viewHolder;

        // Recycled views are reused without a kind check, relying on getItemViewType to match
        // header and entry layouts.
        if (convertView == null){
            viewHolder = new ViewHolder();
            if (item.isSection()){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.journal_detail_item_header, parent, false);
                viewHolder.mDayView = (TextView) convertView.findViewById(R.id.location_list_item_day);
                viewHolder.mDescView = (TextView) convertView.findViewById(R.id.location_list_item_desc);
                viewHolder.mHeaderLineTop = convertView.findViewById(R.id.location_list_item_header_line_top);
                viewHolder.mHeaderLineBottom = convertView.findViewById(R.id.location_list_item_header_line_bottom);
                viewHolder.mPointView = (ImageView) convertView.findViewById(R.id.location_list_item_header_point);
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.journal_preview_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.categoryView = (ImageView) convertView.findViewById(R.id.location_list_item_category);
                viewHolder.locationNameView = (TextView) convertView.findViewById(R.id.location_list_item_name);
                viewHolder.locationRatingBar = (RatingBar) convertView.findViewById(R.id.location_list_item_rating);
                viewHolder.pictureViewPager = (PictureViewPager) convertView.findViewById(R.id.journal_preview_photo_viewpager);
                viewHolder.journeyComment = (TextView) convertView.findViewById(R.id.journal_preview_comment);
                viewHolder.commentLayout = (FrameLayout) convertView.findViewById(R.id.journal_preview_comment_layout);
                // The pager gets a 5:4 width-to-height shape from the screen width minus
                // ViewUtils.getPixels(16); for a 1080 width and a 48 result, (1080 - 48) * 4 / 5 =
                // 825 by integer division. It is set once per inflated view.
                ViewGroup.LayoutParams layoutParams = viewHolder.pictureViewPager.getLayoutParams();
                layoutParams.height = (ViewUtils.getScreenWidth() - ViewUtils.getPixels(16)) * 4 / 5;
                viewHolder.pictureViewPager.setLayoutParams(layoutParams);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (item.isSection()){
            LocationListItemHeaderVO headerVO = (LocationListItemHeaderVO) ((SectionItem) item).getData();
            Date today = new Date();
            // On the first row the point is highlighted when the parsed date is at or after
            // today's midnight, so future days count too; an unparsable date gets the plain point.
            if (position == 0){
                viewHolder.mHeaderLineTop.setVisibility(View.INVISIBLE);
                if (!StrUtils.isEmpty(headerVO.date)) {
                    Date locationDate = Utils.getDate(headerVO.date, "yyyy-MM-dd");
                    Calendar startOfToday = Calendar.getInstance();
                    startOfToday.setTime(today);
                    startOfToday.set(Calendar.HOUR_OF_DAY, 0);
                    startOfToday.set(Calendar.MINUTE, 0);
                    startOfToday.set(Calendar.SECOND, 0);
                    startOfToday.set(Calendar.MILLISECOND, 0);
                    // Midnight is built by zeroing hour, minute, second and millisecond of the
                    // current time in the default calendar.
                    if (locationDate != null && locationDate.compareTo(startOfToday.getTime()) >= 0) {
                        viewHolder.mPointView.setImageResource(R.drawable.location_list_point2_b);
                    } else {
                        viewHolder.mPointView.setImageResource(R.drawable.location_list_point2_a);
                    }
                }
            } else {
                // Other rows are highlighted only when the header date string equals
                // Utils.getDateStr for today, so a future day is not highlighted here.
                viewHolder.mHeaderLineTop.setVisibility(View.VISIBLE);
                if (!StrUtils.isEmpty(headerVO.date)) {
                    String todayStr = Utils.getDateStr(today);
                    if (headerVO.date.equals(todayStr)) {
                        viewHolder.mPointView.setImageResource(R.drawable.location_list_point2_b);
                    } else {
                        viewHolder.mPointView.setImageResource(R.drawable.location_list_point2_a);
                    }
                }
            }
            viewHolder.mDayView.setText(headerVO.dayName + " ");
            // Built as in the edit list: space-prefixed parts, with " ," after date and weekday
            // and the last comma dropped when there is no location name.
            StringBuilder descBuffer = new StringBuilder();
            if (!StrUtils.isEmpty(headerVO.date)) {
                descBuffer.append(" " + Utils.getDotDateStr(headerVO.date, "yyyy-MM-dd") + " ,");
            }
            if (!StrUtils.isEmpty(headerVO.weekday)) {
                descBuffer.append(" "+headerVO.weekday+" ,");
            }
            if (!StrUtils.isEmpty(headerVO.locationName)) {
                descBuffer.append(" "+headerVO.locationName);
            } else if ( descBuffer.length() > 0) {
                descBuffer.deleteCharAt(descBuffer.length()-1);
            }
            if (descBuffer.length() > 0){
                // A leading comma is added to any non-empty text, so weekday "Mon" with location
                // "Museum" shows ", Mon , Museum".
                viewHolder.mDescView.setText("," + descBuffer.toString());
            } else {
                viewHolder.mDescView.setText("");
            }
        } else {
            // Entry rows are expected to be EntryItem instances holding a JournalItem.
            JournalItem journalItem = (JournalItem) ((EntryItem) item).getData();
            if (journalItem != null){
                // 如果存在地点 显示地点
                if (journalItem.location  != null){
                    viewHolder.locationNameView.setText(journalItem.location.getName());
                    Utils.showLocationGreenCategory(journalItem.location.category, viewHolder.categoryView);
                } else {
                    viewHolder.locationNameView.setText("");
                    viewHolder.categoryView.setImageDrawable(null);
                }

                // A comment shows the whole comment area, with the pager and text each hidden when
                // their data is empty.
                if (journalItem.comment != null){
                    viewHolder.commentLayout.setVisibility(View.VISIBLE);
                    viewHolder.locationRatingBar.setVisibility(View.VISIBLE);
                    viewHolder.locationRatingBar.setRating(journalItem.comment.rating);
                    if (journalItem.comment.getImages() != null && journalItem.comment.getImages().size() > 0) {
                        viewHolder.pictureViewPager.setVisibility(View.VISIBLE);
                        // The data is set before setImageIndex so that the page index stored on
                        // the JournalItem is restored against the new images. The position tag
                        // lets the shared click listener find the row.
                        viewHolder.pictureViewPager.setData(journalItem.comment.getImages(), true);
                        viewHolder.pictureViewPager.setTag(position);
                        viewHolder.pictureViewPager.setOnItemClickListener(mListItemPhotoClickListener);
                        viewHolder.pictureViewPager.setImageIndex(journalItem.imageIndex);
                    } else {
                        viewHolder.pictureViewPager.setVisibility(View.GONE);
                    }

                    if (!StrUtils.isEmpty(journalItem.comment.desc)) {
                        viewHolder.journeyComment.setVisibility(View.VISIBLE);
                        viewHolder.journeyComment.setText(journalItem.comment.desc);
                    } else {
                        viewHolder.journeyComment.setVisibility(View.GONE);
                    }

                } else {
                    // Without a comment the rating, text, pager and whole comment area are hidden.
                    viewHolder.locationRatingBar.setVisibility(View.GONE);
                    viewHolder.journeyComment.setVisibility(View.GONE);
                    viewHolder.pictureViewPager.setVisibility(View.GONE);
                    viewHolder.commentLayout.setVisibility(View.GONE);
                }
            }
        }

        return convertView;
    }

    /**
     * Header fields are filled only for header layouts and location fields only for entry layouts.
     */
    class ViewHolder {
        // head view
        TextView mDayView;
        TextView mDescView;
        ImageView mPointView;
        View mHeaderLineTop;
        View mHeaderLineBottom;

        // location view
        ImageView categoryView;
        TextView locationNameView;
        RatingBar locationRatingBar;
        PictureViewPager pictureViewPager;
        TextView journeyComment;
        FrameLayout commentLayout;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 marks a header and 1 an entry, which must stay below getViewTypeCount's 2.
        return mList.get(position).isSection() ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
