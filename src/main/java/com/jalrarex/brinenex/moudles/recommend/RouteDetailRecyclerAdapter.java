/*
 * Binds a list of day-header rows and place rows for a route detail screen into a RecyclerView.
 * Section items use view type 0 and a header holder; all other items use view type 1 and a body
 * holder. A header row shows the day, the place count, the destinations and optional highlights. A
 * place row shows the name, arrival time, a photo pager, text blocks, and either a check box or an
 * arrow. Checking a place updates the inherited mSelected map and the LocationAddManager
 * singleton, and row taps go to the OnItemClickListener; both listeners read the adapter position
 * from view tags that every bind refreshes.
 */
package com.jalrarex.brinenex.moudles.recommend;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.LocationAddManager;
import com.jalrarex.brinenex.common.logic.ListItem;
import com.jalrarex.brinenex.common.view.viewpager.PictureViewPager;
import com.jalrarex.brinenex.model.VO.JournalItemHeaderVO;
import com.jalrarex.brinenex.model.VO.JournalItemVO;
import com.jalrarex.brinenex.model.VO.PoiVO;
import com.jalrarex.brinenex.moudles.common.adapter.common.SelectedRecyclerAdapter;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.VoUtils;

import java.util.List;

/**
 * mSelected comes from SelectedRecyclerAdapter and is keyed by adapter position, so it stays valid
 * only while the list is not reordered.
 */
public class RouteDetailRecyclerAdapter extends SelectedRecyclerAdapter {

    //列表内容
    private List<ListItem> mList;
    //Context 上下文
    private Context mContext;
    //条目是否需要被选中
    private boolean mIsNeedChecked;
    //选中按钮的OnCheckedChangeListener
    private OnCheckedChangeListener mOnCheckedChangeListener;
    //条目布局的OnClickListener
    private OnClickListener mItemLayoutClickListener;
    //条目点击事件
    private OnItemClickListener mOnItemClickListener;
    //条目照片点击事件
    private PictureViewPager.OnItemClickListener mListItemPhotoClickListener;
    /**
     * The list is kept by reference, so later changes to it show up on the next bind. Both
     * listeners are built once here and shared by every body holder, so they must read the row
     * from the view tag.
     */
    public RouteDetailRecyclerAdapter(Context context, List<ListItem> mList, boolean isNeedChecked,final PictureViewPager.OnItemClickListener listItemPhotoClickListener) {
        this.mList = mList;
        this.mContext = context;
        this.mIsNeedChecked = isNeedChecked;
        this.mListItemPhotoClickListener = listItemPhotoClickListener;

        mOnCheckedChangeListener = new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The tag is the adapter position set in onBindViewHolder before this listener is
                // attached. Binding calls setChecked with this listener detached, and the tag
                // already holds the new position when it is attached again.
                int position = (Integer) buttonView.getTag();
                // containsKey stops a second put, but addLocation is still called each time the
                // box becomes checked. The cast assumes the row at this position is a
                // JournalItemVO whose poi is a PoiVO.
                if (isChecked) {
                    if (!mSelected.containsKey(position))
                        mSelected.put(position, true);

                    LocationAddManager.getInstance().addLocation(VoUtils.getLocationByPoi(((PoiVO) ((JournalItemVO) mList.get(position)).poi)), position);
                } else {
                    // Unchecking removes both the selection entry and the location registered for
                    // the same position, so the two stay in step.
                    mSelected.remove(position);
                    LocationAddManager.getInstance().removeLocation(VoUtils.getLocationByPoi(((PoiVO) ((JournalItemVO) mList.get(position)).poi)), position);
                }
            }
        };

        mItemLayoutClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is read only when a listener is set. With no listener, a tap does
                // nothing.
                if (mOnItemClickListener != null) {
                    int position = (Integer) v.getTag();
                    mOnItemClickListener.onItemClick(position);
                }
            }
        };
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 0 is the section type returned by getItemViewType. Any other value inflates a body row
        // wired to the shared listeners.
        if (viewType == 0) {
            return new HeaderItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.recommend_route_detail_item_header, parent, false));
        } else {
            return new BodyItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.recommend_route_detail_item, parent, false),mOnCheckedChangeListener, mItemLayoutClickListener);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Detaching the listeners and clearing the pager keeps a pooled holder from firing
        // callbacks or holding images for a row it no longer shows. onBindViewHolder attaches them
        // again.
        if (holder != null &&  holder instanceof BodyItemViewHolder) {
            ((BodyItemViewHolder)holder).checkBoxView.setOnCheckedChangeListener(null);
            ((BodyItemViewHolder)holder).itemLayout.setOnClickListener(null);
            ((BodyItemViewHolder)holder).pictureViewPager.setData(null);
        }
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListItem listItem = mList.get(position);
        // The view type depends only on isSection(), so a section item that is not a
        // JournalItemHeaderVO gets a header holder but falls through to the next branch and stays
        // unfilled.
        if (listItem.isSection() && listItem instanceof JournalItemHeaderVO ) {
            HeaderItemViewHolder headerItemViewHolder = (HeaderItemViewHolder) holder;
            JournalItemHeaderVO journalItemHeaderVO = (JournalItemHeaderVO) listItem;
            // The connecting line above the header is hidden only on the first row, so the list
            // does not start with a dangling line.
            if (position == 0) {
                headerItemViewHolder.toplineView.setVisibility(View.INVISIBLE);
            } else {
                headerItemViewHolder.toplineView.setVisibility(View.VISIBLE);
            }
            // day is zero-based: day 0 shows "DAY 1".
            headerItemViewHolder.dayView.setText("DAY " + (journalItemHeaderVO.day + 1));
            // The count ends with a full-width comma because the city text follows it on the same
            // line.
            headerItemViewHolder.locationCountView.setText(journalItemHeaderVO.locationCount + "个地点，");

            // The city is set to empty text rather than skipped, so a recycled header does not
            // keep the previous day's destinations.
            if (!StrUtils.isEmpty(journalItemHeaderVO.destinations))
                headerItemViewHolder.cityView.setText(journalItemHeaderVO.destinations);
            else
                headerItemViewHolder.cityView.setText("");

            // The whole highlight layout is toggled, not only the text view, so its label area
            // disappears too when there are no highlights.
            if (!StrUtils.isEmpty(journalItemHeaderVO.dailyHighLights)) {
                headerItemViewHolder.dailyHighhights.setText("今日概览：" + journalItemHeaderVO.dailyHighLights);
                headerItemViewHolder.dailyHighlightsLayout.setVisibility(View.VISIBLE);
            } else
                headerItemViewHolder.dailyHighlightsLayout.setVisibility(View.GONE);

        } else if (listItem instanceof JournalItemVO) {
            // Only places whose poi is a PoiVO are bound. Other JournalItemVO rows leave the
            // holder as it was.
            if (((JournalItemVO) listItem).poi instanceof PoiVO) {
                BodyItemViewHolder bodyItemHolder = (BodyItemViewHolder) holder;
                PoiVO poi = (PoiVO) ((JournalItemVO) listItem).poi;
                // Tags are set before any listener is attached, so callbacks fired later in this
                // bind already see the new position.
                bodyItemHolder.itemHeaderlayout.setTag(position);
                bodyItemHolder.pictureViewPager.setTag(position);
                bodyItemHolder.checkBoxView.setTag(position);
                bodyItemHolder.itemLayout.setTag(position);

                // Detached here so the setChecked calls below only restore the saved state and do
                // not add or remove the location again.
                bodyItemHolder.checkBoxView.setOnCheckedChangeListener(null);
                // Attached again because onViewRecycled cleared it.
                bodyItemHolder.itemLayout.setOnClickListener(mItemLayoutClickListener);

                if (poi != null) {
                    Utils.showLocationGreenCategory(poi.category, bodyItemHolder.categoryImageView);

                    bodyItemHolder.nameView.setText(poi.getAvailableName());
                    // The arrival time is hidden when empty, so a recycled row does not show the
                    // previous place's time.
                    if (!StrUtils.isEmpty(poi.arrival_time)) {
                        bodyItemHolder.arriveTimeView.setText(String.valueOf(poi.arrival_time));
                        bodyItemHolder.arriveTimeView.setVisibility(View.VISIBLE);
                    } else {
                        bodyItemHolder.arriveTimeView.setVisibility(View.GONE);
                    }
                    // The start page comes from image_index, clamped to the list. With 3 images,
                    // "7" gives 2, "-4" gives 0, and unparseable text stays 0 after the exception
                    // is caught.
                    if (poi.images != null && poi.images.size() > 0) {
                        int index = 0;
                        if (!StrUtils.isEmpty(poi.image_index)) {
                            try {
                                index = Integer.parseInt(poi.image_index);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            if (index >= 0) {
                                if (index >= poi.images.size()) {// 如果index>数组长度，显示最后一个
                                    index = poi.images.size() - 1;
                                }
                            } else {
                                index = 0;
                            }
                        }
                        bodyItemHolder.pictureViewPager.setVisibility(View.VISIBLE);
                        // The tagged pager gets the photos and start page, then the shared photo
                        // listener supplied to the constructor.
                        bodyItemHolder.pictureViewPager.setData(poi.images, index, true, false);
                        bodyItemHolder.pictureViewPager.setOnItemClickListener(mListItemPhotoClickListener);
                    } else {
                        // With no photos, the pager falls back to a default for the place's
                        // category instead of being hidden.
                        bodyItemHolder.pictureViewPager.setDefault(poi.category);
                    }

                    // A note containing this marker switches to the structured layout: a bold
                    // headline wrapped in '#' and three labelled blocks, each hidden when its
                    // field is empty.
                    if (!StrUtils.isEmpty(poi.note) && poi.note.contains("#出发君说")) {
                        if (!StrUtils.isEmpty(poi.headline)) {
                            // The span covers the full string, so both '#' marks are bold along
                            // with the headline.
                            Spannable sp = new SpannableString("#" + poi.headline + "#");
                            sp.setSpan(new StyleSpan(Typeface.BOLD), 0, sp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            bodyItemHolder.headlineView.setText(sp);
                            bodyItemHolder.headlineView.setVisibility(View.VISIBLE);
                        } else {
                            bodyItemHolder.headlineView.setVisibility(View.GONE);
                        }
                        if (!StrUtils.isEmpty(poi.cfb_say)) {
                            Spannable sp = new SpannableString("出发君说：" + poi.cfb_say);
                            // The label "出发君说：" is five characters, so the span 0..5 bolds only
                            // the label and leaves cfb_say plain. The two blocks below use the
                            // same pattern.
                            sp.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            bodyItemHolder.cfbSayView.setText(sp);
                            bodyItemHolder.cfbSayView.setVisibility(View.VISIBLE);
                        } else {
                            bodyItemHolder.cfbSayView.setVisibility(View.GONE);
                        }
                        if (!StrUtils.isEmpty(poi.visit_guide)) {
                            Spannable sp = new SpannableString("游玩指南：" + poi.visit_guide);
                            sp.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            bodyItemHolder.visitGuideView.setText(sp);
                            bodyItemHolder.visitGuideView.setVisibility(View.VISIBLE);
                        } else {
                            bodyItemHolder.visitGuideView.setVisibility(View.GONE);
                        }
                        if (!StrUtils.isEmpty(poi.arrival_guide)) {
                            Spannable sp = new SpannableString("如何到达：" + poi.arrival_guide);
                            sp.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            bodyItemHolder.arrivalGuideView.setText(sp);
                            bodyItemHolder.arrivalGuideView.setVisibility(View.VISIBLE);
                        } else {
                            bodyItemHolder.arrivalGuideView.setVisibility(View.GONE);
                        }
                    } else {
                        // Without the marker, the three labelled blocks are hidden and
                        // headlineView shows the intro and note together.
                        bodyItemHolder.cfbSayView.setVisibility(View.GONE);
                        bodyItemHolder.visitGuideView.setVisibility(View.GONE);
                        bodyItemHolder.arrivalGuideView.setVisibility(View.GONE);
                        if (StrUtils.isEmpty(poi.intro) && StrUtils.isEmpty(poi.note)) {
                            bodyItemHolder.headlineView.setVisibility(View.GONE);
                        } else {
                            bodyItemHolder.headlineView.setVisibility(View.VISIBLE);
                            StringBuilder introSb = new StringBuilder();
                            if (!StrUtils.isEmpty(poi.intro)) {
                                introSb.append(poi.intro);
                            }
                            if (!StrUtils.isEmpty(poi.note)) {
                                // The blank-line separator is added only when an intro came first,
                                // so a note alone starts at index 0.
                                if (introSb.length() > 0) {
                                    introSb.append("\n\n");
                                }
                                // start marks where the label begins. With intro "abc", the
                                // builder holds "abc\n\n" (length 5), so the bold span runs from 5
                                // to 10.
                                int start = introSb.length();
                                introSb.append("出发君说：").append(poi.note);
                                Spannable sp = new SpannableString(introSb);
                                sp.setSpan(new StyleSpan(Typeface.BOLD), start, start + 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                bodyItemHolder.headlineView.setText(sp);
                            } else {
                                // With only an intro, the text is set plain and gets no span.
                                bodyItemHolder.headlineView.setText(introSb);
                            }
                        }
                    }
                    // In selection mode the check box replaces the arrow, and its state is
                    // restored from mSelected by position while the listener is still detached.
                    if (mIsNeedChecked) {
                        bodyItemHolder.checkBoxView.setVisibility(View.VISIBLE);
                        bodyItemHolder.poiArrow.setVisibility(View.GONE);
                        if (mSelected.containsKey(position))
                            bodyItemHolder.checkBoxView.setChecked(true);
                        else
                            bodyItemHolder.checkBoxView.setChecked(false);
                    } else {
                        bodyItemHolder.checkBoxView.setVisibility(View.GONE);
                        bodyItemHolder.poiArrow.setVisibility(View.VISIBLE);
                    }
                }
                // Attached last, outside the poi check, so later user taps reach
                // LocationAddManager but the restore above did not.
                bodyItemHolder.checkBoxView.setOnCheckedChangeListener(mOnCheckedChangeListener);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only isSection() decides the type, so this must agree with the header test in
        // onBindViewHolder.
        ListItem listItem = mList.get(position);
        if(listItem.isSection()){
            return 0;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        if (mList != null)
            return mList.size();
        else
            return 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever it moves in the list.
        return position;
    }

    /**
     * Can be set at any time, because the click listener checks for null on every tap.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Receives the adapter position read from the row layout's tag.
     */
    public interface OnItemClickListener {
        public void onItemClick(int position);
    }

    /**
     * Holds the views of a day header row, found once when the row is inflated.
     */
    public static class HeaderItemViewHolder extends RecyclerView.ViewHolder {
        //列表第一个，顶部线条
        public View toplineView;
        //day数
        public TextView dayView;
        //列表占了几个地点
        public TextView locationCountView;
        //地点
        public TextView cityView;
        //每日亮点
        public TextView dailyHighhights;
        /**
         * Container shown or hidden as a whole in place of the highlight text view.
         */
        public View dailyHighlightsLayout;

        public HeaderItemViewHolder(View view) {
            super(view);
            toplineView = view.findViewById(R.id.location_list_item_header_line_top);
            dayView = (TextView) view.findViewById(R.id.recommend_route_detail_item_header_day);
            locationCountView = (TextView) view.findViewById(R.id.recommend_route_detail_item_header_location_count);
            cityView = (TextView) view.findViewById(R.id.recommend_route_detail_item_header_city);
            dailyHighhights = (TextView) view.findViewById(R.id.recommend_route_detail_item_header_daily_highlight);
            dailyHighlightsLayout = view.findViewById(R.id.recommend_route_detail_item_header_daily_highlight_layout);
        }
    }

    /**
     * Holds the views of a place row. The photo pager height is fixed here once for each holder.
     */
    public static class BodyItemViewHolder extends RecyclerView.ViewHolder {

        //条目布局
        public LinearLayout itemLayout;
        //条目头部布局
        public LinearLayout itemHeaderlayout;
        //到达时间
        public TextView arriveTimeView;
        //列表地点名称
        public TextView nameView;
        // 照片
        public PictureViewPager pictureViewPager;
        //地点分类图标
        public ImageView categoryImageView;
        //选中按钮
        public CheckBox checkBoxView;
        //地点箭头
        public ImageView poiArrow;
        //游记标题
        public TextView headlineView;
        /**
         * These three show the labelled text blocks used only when the note carries the marker.
         */
        public TextView cfbSayView;
        public TextView visitGuideView;
        public TextView arrivalGuideView;


        /**
         * Attaches the shared listeners when the holder is created. Binding later detaches and
         * reattaches the check listener around restoring the state.
         */
        public BodyItemViewHolder(View view,OnCheckedChangeListener onCheckedChangeListener,OnClickListener onItemLayoutClickListener) {
            this(view);
            checkBoxView.setOnCheckedChangeListener(onCheckedChangeListener);
            itemLayout.setOnClickListener(onItemLayoutClickListener);
        }

        public BodyItemViewHolder(View view) {
            super(view);
            itemLayout = (LinearLayout) view.findViewById(R.id.route_detail_item_layout);
            itemHeaderlayout = (LinearLayout) view.findViewById(R.id.recommend_route_detail_item_header_layout);
            arriveTimeView = (TextView) view.findViewById(R.id.recommend_route_detail_item_arrive_time);
            nameView = (TextView) view.findViewById(R.id.recommend_route_detail_item_name);
            pictureViewPager = (PictureViewPager) view.findViewById(R.id.recommend_route_detail_item_photo_viewpager);
            //根据屏幕宽度设置照片组件的高度
            //获取布局参数
            ViewGroup.LayoutParams layoutParams = pictureViewPager.getLayoutParams();
            //动态设置资源组件的大小
            layoutParams.height = (ViewUtils.getScreenWidth() - ViewUtils.getPixels(10.0f)) * 4 / 5;
            // The height uses integer math: with a 1080-pixel screen and 30 pixels from
            // getPixels(10.0f), (1080 − 30) × 4 / 5 = 840.
            pictureViewPager.setLayoutParams(layoutParams);

            categoryImageView = (ImageView) view.findViewById(R.id.recommend_route_detail_item_category_iv);
            // The check box and arrow share a slot. Binding shows one and hides the other
            // according to selection mode.
            checkBoxView = (CheckBox) view.findViewById(R.id.recommend_route_detail_item_checkbox);
            poiArrow = (ImageView) view.findViewById(R.id.poi_arrow);
            headlineView = (TextView) view.findViewById(R.id.recommand_route_detail_title);
            cfbSayView = (TextView) view.findViewById(R.id.recommand_route_detail_chufajun_say);
            visitGuideView = (TextView) view.findViewById(R.id.recommand_route_detail_visit_guide);
            arrivalGuideView = (TextView) view.findViewById(R.id.recommand_route_detail_arrival_guide);
        }
    }
}
