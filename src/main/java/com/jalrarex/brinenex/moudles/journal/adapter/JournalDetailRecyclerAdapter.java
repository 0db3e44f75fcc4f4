/*
 * Shows a journal as one RecyclerView list that mixes day header rows with place rows.
 * getItemViewType gives type 0 to section items and 1 to the rest, onCreateViewHolder inflates the
 * matching holder, and onBindViewHolder fills it from mList. Each place row stores its adapter
 * position in the tags of its clickable views. A small set of shared listener fields reads that
 * tag back and passes the index to whichever callback was supplied through the constructor or a
 * setter, doing nothing while that callback is null. Checkbox changes update the inherited
 * mSelected map and LocationAddManager together, both keyed by the same row position.
 */
package com.jalrarex.brinenex.moudles.journal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.app.LocationAddManager;
import com.jalrarex.brinenex.common.callback.ImpressionClickCallback;
import com.jalrarex.brinenex.common.callback.LocationClickCallback;
import com.jalrarex.brinenex.common.callback.PoiCommentClickCallback;
import com.jalrarex.brinenex.common.dialog.SlideUpMenuDialog;
import com.jalrarex.brinenex.common.logic.ListItem;
import com.jalrarex.brinenex.common.view.viewpager.PictureViewPager;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.VO.JournalItemVO;
import com.jalrarex.brinenex.model.VO.PoiVO;
import com.jalrarex.brinenex.model.service.IDaily;
import com.jalrarex.brinenex.model.service.ILocation;
import com.jalrarex.brinenex.moudles.common.adapter.common.SelectedRecyclerAdapter;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.VoUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JournalDetailRecyclerAdapter extends SelectedRecyclerAdapter {
    private Context mContext;
    /**
     * When true, place rows that have a poi show the checkbox in place of the arrow. It is fixed
     * at construction because no setter exists.
     */
    private boolean mIsNeedChecked;
    /**
     * The constructor replaces this empty list with the caller's list object as given, without
     * copying it, so changes the caller makes show up on the next bind. getItemCount treats a null
     * list as empty.
     */
    private List<ListItem> mList = new ArrayList<ListItem>();
    private LocationClickCallback mLocationClickCallback;
    private PoiCommentClickCallback mPoiCommentLikeCallback;
    private ImpressionClickCallback mImpressionClickCallback;
    /**
     * Handed to the photo pager of each row that has comment images. The pager's tag holds that
     * row's position.
     */
    private PictureViewPager.OnItemClickListener mListItemPhotoClickListener;
    /**
     * Receives the zero-based day index of a tapped header row.
     */
    private SlideUpMenuDialog.OnItemClickListener mOnItemClickListener;

    /**
     * The comment-like, impression and header callbacks start out null and are only set through
     * the setters further down. Until then, taps on those views do nothing.
     */
    public JournalDetailRecyclerAdapter(Context context, List<ListItem> list,
                                        boolean isNeedChecked, PictureViewPager.OnItemClickListener onPhotoClickListener, LocationClickCallback clickCallback) {
        mContext = context;
        mList = list;
        mListItemPhotoClickListener = onPhotoClickListener;
        mIsNeedChecked = isNeedChecked;
        mLocationClickCallback = clickCallback;
    }

    @Override
    public int getItemCount() {
        if (mList != null) {
            return mList.size();
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 comes from getItemViewType for section items. It must stay in step with the
        // header cast in onBindViewHolder.
        if (viewType == 0) {
            View headerView = LayoutInflater.from(mContext).inflate(R.layout.journal_detail_item_header, parent, false);
            return new HeaderItemViewHolder(headerView);
        } else {
            View bodyView = LayoutInflater.from(mContext).inflate(R.layout.journal_preview_list_item, parent, false);
            // The listeners are attached here once, but onViewRecycled removes them, so
            // onBindViewHolder attaches them again on every bind.
            return new BodyItemViewHolder(bodyView, mOnLocationClickListener, mOnCheckedChangeListener, mOnImpressionClickListener, mOnImpressionCountClickListener);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder == null) {
            return;
        }
        // Only place holders are cleaned up. Emptying the pager and detaching listeners means a
        // holder waiting in the pool keeps no old photo data and no click or check handlers.
        if (holder instanceof JournalDetailRecyclerAdapter.BodyItemViewHolder) {
            JournalDetailRecyclerAdapter.BodyItemViewHolder viewHolder = (JournalDetailRecyclerAdapter.BodyItemViewHolder) holder;
            viewHolder.pictureViewPager.setData(null);
            viewHolder.itemLocationLayout.setOnClickListener(null);
            viewHolder.commentLayout.setOnClickListener(null);
            viewHolder.checkBoxView.setOnCheckedChangeListener(null);
            viewHolder.commentTextView.setOnClickListener(null);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ListItem listItem = mList.get(position);
        // A null item returns before touching the holder, which keeps whatever it showed last.
        if (listItem == null) {
            return;
        }
        // The header branch needs a section item that also implements IDaily. Every other item is
        // cast to JournalItemVO and bound into a place holder.
        if (listItem.isSection() && listItem instanceof IDaily) {
            HeaderItemViewHolder headerItemViewHolder = (HeaderItemViewHolder) holder;
            final IDaily item = (IDaily) listItem;
            Date date = new Date();
            // The line above the header is hidden only on the list's very first row.
            if (position == 0) {
                headerItemViewHolder.mHeaderLineTop.setVisibility(View.INVISIBLE);
            } else {
                headerItemViewHolder.mHeaderLineTop.setVisibility(View.VISIBLE);
            }

            // The highlight block is shown only for a non-empty description. Otherwise it is set
            // to GONE, so a reused holder does not keep the previous day's text.
            if (!StrUtils.isEmpty(item.getDesc())) {
                headerItemViewHolder.mDailyLayout.setVisibility(View.VISIBLE);
                headerItemViewHolder.mDailyText.setText(item.getDesc());
            } else {
                headerItemViewHolder.mDailyLayout.setVisibility(View.GONE);
            }

            // getDay is zero-based, so day 0 is shown as "DAY 1".
            headerItemViewHolder.mDayView.setText("DAY " + (item.getDay() + 1));
            // Builds the subtitle from the parts that are present. With date D, weekday W and
            // destinations X the text is "D , W , X". Without X the final comma is deleted, giving
            // "D , W " with the trailing space kept. If all three are empty nothing is appended
            // and nothing is deleted.
            StringBuilder sb = new StringBuilder();
            if (!StrUtils.isEmpty(item.getDate())) {
                sb.append(item.getDate());
                sb.append(" ,");
            }
            if (!StrUtils.isEmpty(item.getWeekDay())) {
                sb.append(" ");
                sb.append(item.getWeekDay());
                sb.append(" ,");
            }
            if (!StrUtils.isEmpty(item.getDestinations())) {
                sb.append(" ");
                sb.append(item.getDestinations());
            } else {
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
            }
            headerItemViewHolder.mDescView.setText(sb.toString());
            // A new listener is made on each bind, capturing this row's item. The listener reads
            // mOnItemClickListener at click time, so a listener set after binding still receives
            // the day index.
            headerItemViewHolder.linGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onClick(item.getDay());
                    }
                }
            });

        } else {
            final JournalItemVO journalItemVO = (JournalItemVO) listItem;
            BodyItemViewHolder bodyItemViewHolder = (BodyItemViewHolder) holder;
            // Place rows get their listeners back here because onViewRecycled cleared them.
            bodyItemViewHolder.itemLocationLayout.setOnClickListener(mOnLocationClickListener);
            bodyItemViewHolder.commentLayout.setOnClickListener(mOnImpressionClickListener);
            // This runs before any setChecked below. The listener stays detached on rows without a
            // poi or outside selection mode, so the hidden checkbox reports nothing.
            bodyItemViewHolder.checkBoxView.setOnCheckedChangeListener(null);
            bodyItemViewHolder.commentTextView.setOnClickListener(this.mOnImpressionCountClickListener);

            if (journalItemVO.poi != null) {
                bodyItemViewHolder.locationNameView.setText(journalItemVO.poi.getName());
                if (!StrUtils.isEmpty(journalItemVO.poi.getCategory())) {
                    // The category icon is cleared when there is no category, so a reused row does
                    // not show the previous place's icon.
                    Utils.showLocationGreenCategory(journalItemVO.poi.getCategory(), bodyItemViewHolder.categoryView);
                } else {
                    bodyItemViewHolder.categoryView.setImageDrawable(null);
                }
                // The rating, photos, text and counters are filled only when the poi has a
                // comment. Without one, the whole comment block is hidden and the pager is
                // emptied.
                if (journalItemVO.comment != null) {
                    bodyItemViewHolder.commentLayout.setVisibility(View.VISIBLE);
                    bodyItemViewHolder.locationRatingBar.setRating(journalItemVO.comment.getRating());
                    // A rating above zero shows the fixed prefix joined with the level text from
                    // Utils.getRatingLevelText. Zero or less shows the fixed not-rated text
                    // instead.
                    if (journalItemVO.comment.getRating() > 0) {
                        bodyItemViewHolder.ratingLevelText.setText("觉得" + Utils.getRatingLevelText(journalItemVO.comment.getRating()));
                    } else {
                        bodyItemViewHolder.ratingLevelText.setText("暂未评星");
                    }
                    if (journalItemVO.comment.getImages() != null && journalItemVO.comment.getImages().size() > 0) {
                        bodyItemViewHolder.pictureViewPager.setVisibility(View.VISIBLE);
                        // Passes the item's own imageIndex to the pager. The position tag tells
                        // the photo click listener which row the tapped pager belongs to.
                        bodyItemViewHolder.pictureViewPager.setData(journalItemVO.comment.getImages(), journalItemVO.imageIndex, true, false);
                        bodyItemViewHolder.pictureViewPager.setTag(position);
                        bodyItemViewHolder.pictureViewPager.setOnItemClickListener(mListItemPhotoClickListener);
                    } else {
                        // The pager is emptied as well as hidden, so a reused holder does not keep
                        // another row's images.
                        bodyItemViewHolder.pictureViewPager.setData(null);
                        bodyItemViewHolder.pictureViewPager.setVisibility(View.GONE);
                    }
                    if (!StrUtils.isEmpty(journalItemVO.comment.getDesc())) {
                        bodyItemViewHolder.journeyComment.setVisibility(View.VISIBLE);
                        bodyItemViewHolder.journeyComment.setText(journalItemVO.comment.getDesc());
                    } else {
                        bodyItemViewHolder.journeyComment.setVisibility(View.GONE);
                    }
                    // mUseFulClickListener reads this tag to report the row whose like counter was
                    // tapped.
                    bodyItemViewHolder.usefulCountView.setTag(position);
                    bodyItemViewHolder.usefulCountView.setOnClickListener(mUseFulClickListener);
                    // A count of zero or less shows empty text rather than "0". The like counter
                    // below follows the same rule.
                    if (journalItemVO.comment.getCommentCount() > 0) {
                        bodyItemViewHolder.commentTextView.setText(String.valueOf(journalItemVO.comment.getCommentCount()));
                    } else {
                        bodyItemViewHolder.commentTextView.setText("");
                    }
                    if (journalItemVO.comment.getLikesCount() > 0) {
                        bodyItemViewHolder.usefulCountView.setText(String.valueOf(journalItemVO.comment.getLikesCount()));
                    } else {
                        bodyItemViewHolder.usefulCountView.setText("");
                    }
                    // Text colour and left icon are both set in each branch, so a reused row never
                    // mixes the liked and not-liked looks.
                    if (journalItemVO.comment.isLiked()) {
                        bodyItemViewHolder.usefulCountView.setTextColor(BrinenexApplication.getContext().getResources().getColor(R.color.common_green));
                        bodyItemViewHolder.usefulCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.impression_usefull_checked, 0, 0, 0);
                    } else {
                        bodyItemViewHolder.usefulCountView.setTextColor(BrinenexApplication.getContext().getResources().getColor(R.color.common_gray));
                        bodyItemViewHolder.usefulCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.impression_usefull_unchecked, 0, 0, 0);
                    }
                } else {
                    bodyItemViewHolder.pictureViewPager.setData(null);
                    bodyItemViewHolder.commentLayout.setVisibility(View.GONE);
                }
                // In selection mode the checkbox replaces the arrow. setChecked runs with the
                // listener detached; it is attached again afterwards and reads the tag as its index.
                if (mIsNeedChecked) {
                    bodyItemViewHolder.checkBoxView.setTag(position);
                    bodyItemViewHolder.checkBoxView.setVisibility(View.VISIBLE);
                    bodyItemViewHolder.mPoiArrow.setVisibility(View.GONE);
                    // mSelected is keyed by adapter position, the same index that
                    // mOnCheckedChangeListener writes. The checked state therefore belongs to a
                    // position, not to an item object.
                    if (mSelected.containsKey(position)) {
                        bodyItemViewHolder.checkBoxView.setChecked(true);
                    } else {
                        bodyItemViewHolder.checkBoxView.setChecked(false);
                    }
                    bodyItemViewHolder.checkBoxView.setOnCheckedChangeListener(mOnCheckedChangeListener);
                } else {
                    bodyItemViewHolder.checkBoxView.setVisibility(View.GONE);
                    bodyItemViewHolder.mPoiArrow.setVisibility(View.VISIBLE);
                }

                // The tags are refreshed on every bind because a holder moves between positions.
                // The click listeners parse them back with Integer.valueOf(toString()).
                bodyItemViewHolder.commentTextView.setTag(position);
                bodyItemViewHolder.itemLocationLayout.setTag(position);
                bodyItemViewHolder.commentLayout.setTag(position);
            } else {
                // A row without a poi is blanked and shows the arrow, with no checkbox and no
                // comment block. Its tags are still set, so a tap on the location layout reports
                // this position.
                bodyItemViewHolder.locationNameView.setText("");
                bodyItemViewHolder.categoryView.setImageDrawable(null);
                bodyItemViewHolder.pictureViewPager.setData(null);
                bodyItemViewHolder.commentLayout.setVisibility(View.GONE);
                bodyItemViewHolder.checkBoxView.setVisibility(View.GONE);
                bodyItemViewHolder.mPoiArrow.setVisibility(View.VISIBLE);
                bodyItemViewHolder.commentTextView.setTag(position);
                bodyItemViewHolder.itemLocationLayout.setTag(position);
                bodyItemViewHolder.commentLayout.setTag(position);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Section items map to header type 0 and all others to body type 1, matching the two
        // layouts in onCreateViewHolder.
        if (mList.get(position).isSection()) {
            return 0;
        }
        return 1;
    }

    /**
     * Reads the row position from the tapped view's tag and passes it to mLocationClickCallback.
     * The callback is checked at click time, so a later setLocationClickCallBack takes effect
     * without rebinding.
     */
    private View.OnClickListener mOnLocationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mLocationClickCallback != null) {
                int index = Integer.valueOf(v.getTag().toString());
                mLocationClickCallback.clickLocation(index);
            }
        }
    };

    /**
     * Keeps mSelected and LocationAddManager in step for one row. Checking adds the row only when
     * it is not already selected, so a repeated check event cannot add it twice. Unchecking
     * removes the key and tells the manager to remove the location whether or not it was selected.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The cast needs the Integer tag that onBindViewHolder set on the checkbox in
            // selection mode.
            int index = (Integer) buttonView.getTag();
            if (isChecked) {
                if (!mSelected.containsKey(index)) {
                    mSelected.put(index, true);
                    // A PoiVO is first turned into a Location through VoUtils, and a Location is
                    // passed as is. Any other ILocation is marked in mSelected but not added to
                    // the manager.
                    ILocation location = ((JournalItemVO) mList.get(index)).poi;
                    if (location != null) {
                        if (location instanceof PoiVO) {
                            Location loc = VoUtils.getLocationByPoi((PoiVO) location);
                            LocationAddManager.getInstance().addLocation(loc, index);
                        } else if (location instanceof Location) {
                            LocationAddManager.getInstance().addLocation((Location) location, index);
                        }
                    }
                }
            } else {
                mSelected.remove(Integer.valueOf(index));
                ILocation location = ((JournalItemVO) mList.get(index)).poi;
                if (location != null) {
                    if (location instanceof PoiVO) {
                        Location loc = VoUtils.getLocationByPoi((PoiVO) location);
                        LocationAddManager.getInstance().removeLocation(loc, index);
                    } else if (location instanceof Location) {
                        LocationAddManager.getInstance().removeLocation((Location) location, index);
                    }
                }
            }
        }
    };

    /**
     * Reports the like tap with the row position that onBindViewHolder stored on the counter view.
     */
    private View.OnClickListener mUseFulClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mPoiCommentLikeCallback != null) {
                int index = Integer.valueOf(v.getTag().toString());
                mPoiCommentLikeCallback.onLikeClicked(index);
            }
        }
    };

    private View.OnClickListener mRepostClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mPoiCommentLikeCallback != null) {
                int index = Integer.valueOf(v.getTag().toString());
                mPoiCommentLikeCallback.onRepostClicked(index);
            }
        }
    };

    /**
     * The index is used only when it lies in 0..size-1 of the current list. Any other index is
     * dropped without calling the callback.
     */
    private View.OnClickListener mOnImpressionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mImpressionClickCallback != null) {
                int index = Integer.valueOf(v.getTag().toString());
                if (index >= 0 && index < mList.size()) {
                    mImpressionClickCallback.clickImpression(index);
                }
            }
        }
    };

    /**
     * Works the same way as the impression listener above, with the same range check, but reports
     * a tap on the comment counter.
     */
    private View.OnClickListener mOnImpressionCountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mImpressionClickCallback != null) {
                int index = Integer.valueOf(v.getTag().toString());
                if (index >= 0 && index < mList.size()) {
                    mImpressionClickCallback.clickImpressionCount(index);
                }
            }
        }
    };

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever rows above it are inserted or
        // removed.
        return position;
    }

    //点评点赞、转发点击事件回调
    public void setPoiCommentCallBack(PoiCommentClickCallback clickCallback) {
        mPoiCommentLikeCallback = clickCallback;
    }

    //Poi点击事件回调
    public void setLocationClickCallBack(LocationClickCallback clickCallback) {
        // Replaces the callback given to the constructor. mOnLocationClickListener reads this
        // field at click time.
        mLocationClickCallback = clickCallback;
    }

    //点评点击事件回调
    public void setImpressionClickCallback(ImpressionClickCallback clickCallback) {
        mImpressionClickCallback = clickCallback;
    }

    //Header点击事件回调
    public void setOnItemClickListener(SlideUpMenuDialog.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public static class HeaderItemViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout linGroup;
        public TextView mDayView;
        public TextView mDescView;
        public View mHeaderLineTop;
        public View mHeaderLineBottom;
        public ImageView mPointView;
        public RelativeLayout mDailyLayout;
        public TextView mDailyText;

        public HeaderItemViewHolder(View v) {
            super(v);
            // linGroup is the header container that onBindViewHolder makes clickable.
            linGroup = (LinearLayout) v.findViewById(R.id.plan_detail_item_header);
            mDayView = (TextView) v.findViewById(R.id.location_list_item_day);
            mDescView = (TextView) v.findViewById(R.id.location_list_item_desc);
            mHeaderLineTop = v.findViewById(R.id.location_list_item_header_line_top);
            mHeaderLineBottom = v.findViewById(R.id.location_list_item_header_line_bottom);
            mPointView = (ImageView) v.findViewById(R.id.location_list_item_header_point);
            mDailyLayout = (RelativeLayout) v.findViewById(R.id.journal_detail_item_header_daily_highlight_layout);
            mDailyText = (TextView) v.findViewById(R.id.journal_detail_item_header_daily_highlight);
        }

        @Override
        public String toString() {
            return super.toString() + " HeaderItemViewHolder";
        }
    }

    public static class BodyItemViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public LinearLayout itemLocationLayout;
        public ImageView categoryView;
        public TextView locationNameView;
        private ImageView mPoiArrow;
        public CheckBox checkBoxView;
        public RatingBar locationRatingBar;
        public TextView ratingLevelText;
        public PictureViewPager pictureViewPager;
        public TextView journeyComment;
        public FrameLayout commentLayout;
        public TextView usefulCountView;
        public TextView commentTextView;

        public BodyItemViewHolder(View v, View.OnClickListener onClickLocationListener,
                                  CompoundButton.OnCheckedChangeListener onCheckedChangeListener, View.OnClickListener onImpressionListener,
                                  View.OnClickListener onImpressionCountListener) {
            // Calls the one-argument constructor first, because it finds the views these listeners
            // are attached to.
            this(v);
            itemLocationLayout.setOnClickListener(onClickLocationListener);
            commentLayout.setOnClickListener(onImpressionListener);
            checkBoxView.setOnCheckedChangeListener(onCheckedChangeListener);
            commentTextView.setOnClickListener(onImpressionCountListener);
        }

        public BodyItemViewHolder(View v) {
            super(v);
            itemLayout = (LinearLayout) v.findViewById(R.id.journal_detail_item_layout);
            itemLocationLayout = (LinearLayout) v.findViewById(R.id.journal_detail_item_location_layout);
            categoryView = (ImageView) v.findViewById(R.id.location_list_item_category);
            locationNameView = (TextView) v.findViewById(R.id.location_list_item_name);
            mPoiArrow = (ImageView) v.findViewById(R.id.poi_arrow);
            checkBoxView = (CheckBox) v.findViewById(R.id.journal_preview_item_checkbox);
            locationRatingBar = (RatingBar) v.findViewById(R.id.location_list_item_rating);
            ratingLevelText = (TextView) v.findViewById(R.id.rating_level_text);
            pictureViewPager = (PictureViewPager) v.findViewById(R.id.journal_preview_photo_viewpager);
            journeyComment = (TextView) v.findViewById(R.id.journal_preview_comment);
            commentLayout = (FrameLayout) v.findViewById(R.id.journal_preview_comment_layout);
            usefulCountView = (TextView) v.findViewById(R.id.like_text);
            commentTextView = (TextView) v.findViewById(R.id.comment_text);

            // Makes the pager height four fifths of the screen width minus
            // ViewUtils.getPixels(16.0F). For example, if that width comes to 1032, the height is
            // 1032 * 4 / 5 = 825, with integer division dropping the fraction.
            ViewGroup.LayoutParams params = pictureViewPager.getLayoutParams();
            int width = ViewUtils.getScreenWidth() - ViewUtils.getPixels(16.0F);
            params.height = width * 4 / 5;
            pictureViewPager.setLayoutParams(params);
        }

        @Override
        public String toString() {
            return super.toString() + " BodyItemViewHolder";
        }
    }
}
