/*
 * Binds a mixed list of rows for editing a journal: section rows that are Daily objects become day
 * headers, and the other rows are treated as JournalItemVO location cards. refreshList copies the
 * caller's rows into the adapter's own list and notifies the ListView. getView inflates one of two
 * layouts by isSection, caches the found views in a ViewHolder kept as the view's tag, and then
 * fills them for the row. Tapping a header's intro text sends that row's position to the
 * DailyEditCallback given through setDailyEditCallback. getItemViewType and getViewTypeCount make
 * the ListView hand back recycled views of the matching kind.
 */
package com.jalrarex.brinenex.moudles.journal.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.logic.ListItem;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.model.Daily;
import com.jalrarex.brinenex.model.VO.JournalItemVO;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JournalEditAdapter extends BaseAdapter {

    /**
     * Only one group of fields is filled, depending on which layout was inflated; the fields of
     * the other group stay null for that view.
     */
    class ViewHolder {
        // head view
        TextView mDayView;
        TextView mDescView;
        TextView mIntroView; // 当天简介view

        ImageView mPointView;
        View mHeaderLineTopView;
        View mHeaderLineBottomView;

        // location view
        ImageView categoryView;
        TextView locationNameView;
        RatingBar locationRatingBar;
        TextView locationRatingText;
        LinearLayout journeyCommentLayout;
        TextView journalNoImage;
        BaseSimpleDraweeView journeyImage;
        View journeyImageShade;
        TextView journeyImageCount;
        TextView journeyComment;
        TextView journeyNoComment;
        View journalShadeView;
    }

    /**
     * Owned by the adapter and filled only by refreshList, which replaces its contents in place.
     */
    private List<ListItem> mList = new ArrayList<ListItem>();

    private Context mContext;
    private DailyEditCallback mDailyEditCallback;

    public JournalEditAdapter(Context context){
        mContext = context;
    }

    /**
     * A null argument keeps the current rows and sends no notification, while any non-null list,
     * even an empty one, replaces every row. The rows are copied, so later changes to mData show
     * only after another call.
     */
    public void refreshList(List<ListItem> mData){
        if (mData != null){
            mList.clear();
            mList.addAll(mData);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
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
        // Uses the position as the id, so an id names a different row after refreshList reorders
        // the data.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder = null;
        // Fetched before inflating because the layout choice for a new view depends on whether the
        // row is a section.
        ListItem item = mList.get(position);

        // A recycled view is reused without checking its kind; this relies on getItemViewType so
        // that a header holder never meets a location row.
        if (view == null){
            viewHolder = new ViewHolder();
            if (item.isSection()){
                view = LayoutInflater.from(mContext).inflate(R.layout.journal_edit_day_item_header, parent, false);
                viewHolder.mDayView = (TextView) view.findViewById(R.id.location_list_item_day);
                viewHolder.mDescView = (TextView) view.findViewById(R.id.location_list_item_desc);
                viewHolder.mIntroView = (TextView) view.findViewById(R.id.location_list_day_intro);
                viewHolder.mPointView = (ImageView) view.findViewById(R.id.journal_edit_header_line_point);
                viewHolder.mHeaderLineTopView = view.findViewById(R.id.journal_edit_header_line_top);
                viewHolder.mHeaderLineBottomView = view.findViewById(R.id.journal_edit_header_line_bottom);
            } else {
                view = LayoutInflater.from(mContext).inflate(R.layout.journal_edit_list_item, null);
                viewHolder.categoryView = (ImageView) view.findViewById(R.id.location_list_item_category);
                viewHolder.locationNameView = (TextView) view.findViewById(R.id.location_list_item_name);
                viewHolder.locationRatingBar = (RatingBar) view.findViewById(R.id.location_list_item_rating);
                viewHolder.locationRatingText = (TextView) view.findViewById(R.id.location_list_item_rating_text);
                viewHolder.journeyCommentLayout = (LinearLayout) view.findViewById(R.id.journal_item_comment_layout);
                viewHolder.journalNoImage = (TextView) view.findViewById(R.id.journal_item_image_empty);
                viewHolder.journeyImage = (BaseSimpleDraweeView) view.findViewById(R.id.journal_item_image);
                viewHolder.journeyImageShade = view.findViewById(R.id.journal_item_image_shade);
                viewHolder.journeyImageCount = (TextView) view.findViewById(R.id.journal_item_image_count);
                viewHolder.journeyComment = (TextView) view.findViewById(R.id.journal_item_comment);
                viewHolder.journeyNoComment = (TextView) view.findViewById(R.id.journal_item_no_impression);
                viewHolder.journalShadeView = view.findViewById(R.id.journal_item_shade);
            }
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Header binding needs both a section flag and a Daily instance.
        if (item.isSection() && item instanceof Daily){
            Daily daily = (Daily) item;
            Date today = new Date();
            // Only the first header hides the upper timeline line so the line starts at the first
            // day; the others set it visible again because a recycled view may have it hidden.
            if (position == 0){
                viewHolder.mHeaderLineTopView.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.mHeaderLineTopView.setVisibility(View.VISIBLE);
            }
            if (!StrUtils.isEmpty(daily.desc)) {
                viewHolder.mIntroView.setText(daily.desc);
            } else {
                // Cleared explicitly, otherwise a recycled view would keep the previous day's
                // intro.
                viewHolder.mIntroView.setText("");
            }
            // The row position is kept in the tag so that one shared listener can tell which day
            // was tapped.
            viewHolder.mIntroView.setTag(position);
            viewHolder.mIntroView.setOnClickListener(mDailyClickListener);
            // day counts from zero, so day 0 shows "DAY 1 ".
            viewHolder.mDayView.setText("DAY " + (daily.day + 1) + " ");
            // Each present part is prefixed with a space, and date and weekday are followed by "
            // ,". For example weekday "Mon" with destinations "Paris" gives " Mon , Paris".
            StringBuilder descBuffer = new StringBuilder();
            if (!StrUtils.isEmpty(daily.departureDate)) {
                descBuffer.append(" " + Utils.getDotDateStr(daily.departureDate, "yyyy-MM-dd") + " ,");
            }
            if (!StrUtils.isEmpty(daily.weekday)) {
                descBuffer.append(" " + daily.weekday +" ,");
            }
            if (!StrUtils.isEmpty(daily.destinations)) {
                descBuffer.append(" "+daily.destinations);
            } else if ( descBuffer.length() > 0) {
                // Without destinations only the final comma is dropped, so weekday "Mon" alone
                // gives " Mon " with its trailing space kept.
                descBuffer.deleteCharAt(descBuffer.length() - 1);
            }
            if (descBuffer.length() > 0){
                viewHolder.mDescView.setText(descBuffer.toString());
            } else {
                viewHolder.mDescView.setText("");
            }
        } else {
            JournalItemVO journalListItem = (JournalItemVO) item;
            if (journalListItem != null){
                // 如果存在地点 显示地点
                if (journalListItem.poi != null){
                    viewHolder.locationNameView.setText(journalListItem.poi.getName());
                    Utils.showLocationGreenCategory(journalListItem.poi.getCategory(), viewHolder.categoryView);
                } else {
                    viewHolder.locationNameView.setText("");
                    viewHolder.categoryView.setImageDrawable(null);
                }

                // A comment shows the rating bar, its level text, the image preview and the text;
                // without one, the no-comment label replaces them.
                if (journalListItem.comment != null){
                    viewHolder.journeyNoComment.setVisibility(View.GONE);
                    viewHolder.locationRatingBar.setVisibility(View.VISIBLE);
                    viewHolder.locationRatingBar.setRating(journalListItem.comment.getRating());
                    viewHolder.locationRatingText.setText(Utils.getRatingLevelText(journalListItem.comment.getRating()));
                    // With images, the first one is loaded into the drawee and the count gets a
                    // "P" suffix, so three images show "3P".
                    if (journalListItem.comment.getImages() != null && journalListItem.comment.getImages().size() > 0) {
                        viewHolder.journalNoImage.setVisibility(View.GONE);
                        viewHolder.journeyImageShade.setVisibility(View.VISIBLE);
                        viewHolder.journeyImage.setVisibility(View.VISIBLE);
                        viewHolder.journeyImageCount.setText(journalListItem.comment.getImages().size()+"P");
                        List<String> images = journalListItem.comment.getImages();
                        ImageUtil.displayImage(Utils.emptyCollection(images) ? "" : images.get(0), viewHolder.journeyImage);
                    } else {
                        viewHolder.journalNoImage.setVisibility(View.VISIBLE);
                        viewHolder.journeyImage.setVisibility(View.GONE);
                        viewHolder.journeyImageShade.setVisibility(View.GONE);
                        viewHolder.journeyImageCount.setText("");
                    }
                    // With comment text the shade view spans the full width and the layout gets
                    // the comment background; without it the shade is narrowed to
                    // ViewUtils.getPixels(120) and the background removed.
                    if (!StrUtils.isEmpty(journalListItem.comment.getDesc())) {
                        viewHolder.journeyComment.setText(journalListItem.comment.getDesc());
                        ViewGroup.LayoutParams layoutParams = viewHolder.journalShadeView.getLayoutParams();
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        viewHolder.journalShadeView.setLayoutParams(layoutParams);
                        // View.setBackground exists only from API 16; older devices use the
                        // deprecated setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT >= 16) {
                            viewHolder.journeyCommentLayout.setBackground(mContext.getResources().getDrawable(R.drawable.comment_text_bg));
                        } else {
                            viewHolder.journeyCommentLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.comment_text_bg));
                        }
                    } else {
                        viewHolder.journeyComment.setText("");
                        ViewGroup.LayoutParams layoutParams = viewHolder.journalShadeView.getLayoutParams();
                        layoutParams.width = ViewUtils.getPixels(120);
                        viewHolder.journalShadeView.setLayoutParams(layoutParams);
                        if (Build.VERSION.SDK_INT >= 16) {
                            viewHolder.journeyCommentLayout.setBackground(null);
                        } else {
                            viewHolder.journeyCommentLayout.setBackgroundDrawable(null);
                        }
                    }
                } else {
                    // No comment: show the no-comment label and hide the rating bar and image,
                    // resetting the shade to full width as in the text case.
                    viewHolder.journeyNoComment.setVisibility(View.VISIBLE);
                    viewHolder.journeyImage.setVisibility(View.GONE);
                    viewHolder.journeyImageShade.setVisibility(View.GONE);
                    viewHolder.locationRatingBar.setVisibility(View.GONE);
                    viewHolder.locationRatingText.setText("");
                    viewHolder.journeyComment.setText("");
                    viewHolder.journeyCommentLayout.setBackgroundDrawable(null);
                    ViewGroup.LayoutParams layoutParams = viewHolder.journalShadeView.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    viewHolder.journalShadeView.setLayoutParams(layoutParams);
                }
            }
        }

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 for headers and 1 for location rows; both values must stay below getViewTypeCount.
        return mList.get(position).isSection() ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Shared by every header intro view. It reads the position stored in the tag by getView and
     * does nothing while no callback is set.
     */
    private View.OnClickListener mDailyClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            int position = Integer.valueOf(v.getTag().toString());
            if (mDailyEditCallback != null){
                mDailyEditCallback.select(position);
            }
        }
    };

    /**
     * The callback is read at click time, so it can be set or replaced after rows are shown.
     */
    public void setDailyEditCallback(DailyEditCallback callback){
        mDailyEditCallback = callback;
    }

    /**
     * 编辑每日总结回调
     */
    public interface DailyEditCallback{
        /**
         * 编辑某一天回调
         * @param position
         */
        void select(int position);
    }
}
