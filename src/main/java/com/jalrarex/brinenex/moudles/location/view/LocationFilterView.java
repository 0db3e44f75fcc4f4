/*
 * Shows three filter choices (destination, category and sort) as a collapsed bar of result labels
 * that expands, with animation, into three columns of selectable rows. setData stores the current
 * choices and rebuilds every column from the label lists. Tapping a row updates that choice, its
 * bar label and the selection marks, then reports all three values to the FitlerCallback. The
 * one-argument setData swaps the category and sort labels for a hotel set and adds a price line to
 * each sort row. Tapping the result bar opens the panel and tapping the shade closes it; both
 * animations resize mShowLayout between two fixed heights.
 */
package com.jalrarex.brinenex.moudles.location.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.PlanDestination;
import com.jalrarex.brinenex.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class LocationFilterView extends FrameLayout {

    /**
     * Null until setData receives a non-empty list, which sets it to that list's first element.
     */
    private PlanDestination mCurPlanDestination = null;
    private List<PlanDestination> mPlanDestinationList = new ArrayList<PlanDestination>();
    /**
     * The defaults match the first labels that setCategoryData and setSortData add, and are sent
     * unchanged to the callback.
     */
    private String mCurCategory="景点";
    private String mCurSortField="热门排序";
    private Context mContext;

    private TextView mDestinationResultView;
    private TextView mCategoryResultView;
    private TextView mSortResultView;

    private FrameLayout mShowLayout;
    private FrameLayout mResultLayout;

    private View mShowView;
    private View mResultView;
    private View mBgShadeView;

    private LinearLayout mdestinationLayout;
    private LinearLayout mCategoryLayout;
    private LinearLayout mSortLayout;

    /**
     * Holds the rows this view added to each column, so removeRows can detach exactly these before
     * a refill and leave any other children of the layouts in place.
     */
    private List<LocationFilterItemView> mDestinationViewList=new ArrayList<LocationFilterItemView>();
    private List<LocationFilterItemView> mCategoryViewList=new ArrayList<LocationFilterItemView>();
    private List<LocationFilterItemView> mSortViewList=new ArrayList<LocationFilterItemView>();

    /**
     * These lists supply the column labels, and the one-argument setData replaces the category and
     * sort contents. mPriceList is read by index alongside mSortList, so in hotel mode both must
     * hold the same count (four each here).
     */
    private List<String> mSortList=new ArrayList<String>();
    private List<String> mCatogoryList=new ArrayList<String>();
    private List<String> mPriceList =new ArrayList<String>();


    /**
     * Row height, passed through ViewUtils.getPixels for every filter row.
     */
    private static int ITEM_HEIGHT = 48;

    private FitlerCallback mFitlerCallback;

    /**
     * Called with the destination, category and sort label each time the user taps a row in any
     * column.
     */
    public interface FitlerCallback {
        void search(PlanDestination planDestination, String category, String order);
    }


    public LocationFilterView(Context context) {
        this(context, null);
    }

    public LocationFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Field initializers run before this constructor body, so mOnClickListener and the row
        // listeners declared further down are already assigned when init registers them.
        init();
    }

    private void init() {
        // Attaching to this view (true) makes the inflated children its descendants, so the
        // findViewById calls below resolve against them.
        LayoutInflater.from(mContext).inflate(R.layout.location_filter_view_layout, this, true);

        mBgShadeView= findViewById(R.id.filter_bg_layout);
        mBgShadeView.setOnClickListener(mOnClickListener);

        mDestinationResultView = (TextView) findViewById(R.id.filter_destination_view);
        mCategoryResultView = (TextView) findViewById(R.id.filter_type_view);
        mSortResultView = (TextView) findViewById(R.id.filter_sort_view);



        mShowLayout = (FrameLayout) findViewById(R.id.filter_show_layout);
        mResultLayout = (FrameLayout) findViewById(R.id.filter_result_layout);

        mResultView= findViewById(R.id.filter_result_view);
        mShowView= findViewById(R.id.filter_show_view);

        // mOnClickListener has no branch for mShowLayout, so registering it only makes the open
        // panel clickable, and taps on the panel are consumed there instead of falling through to
        // views below.
        mShowLayout.setOnClickListener(mOnClickListener);
        mResultLayout.setOnClickListener(mOnClickListener);

        mdestinationLayout=(LinearLayout)findViewById(R.id.destination_layout);

        mCategoryLayout=(LinearLayout) findViewById(R.id.category_layout);

        mSortLayout=(LinearLayout)findViewById(R.id.sort_layout);

        // Only the default category and sort labels and the price list load here; the hotel labels
        // are added only by the one-argument setData.
        setSortData();

        setCategoryData();

        setHotelPriceData();
    }

    private void setSortData(){
        mSortList.add("热门排序");
        mSortList.add("距离最近");
    }

    private void setCategoryData(){
        mCatogoryList.add("景点");
        mCatogoryList.add("美食");
        mCatogoryList.add("其它");
    }

    private void setHotelData(){
        mCatogoryList.add("评分高到低");
        mCatogoryList.add("价格高到底");
        mCatogoryList.add("价格低到高");
    }

    private void setSortHotelData(){
        mSortList.add("不限");
        mSortList.add("经济");
        mSortList.add("普通");
        mSortList.add("豪华");
    }

    private void setHotelPriceData(){
        mPriceList.add("");
        mPriceList.add("¥ 0-300");
        mPriceList.add("¥ 300-800");
        mPriceList.add("¥ 800以上");

    }
    /**
     * Maps a hotel sort label to a fixed index: "评分高到低" gives 0, "价格低到高" gives 1 and "价格高到底" gives
     * 2. Any other label falls back to 0, and a null sort throws NullPointerException.
     */
    public int getHotelPosition(String sort){
        if(sort.equals("评分高到低")){
            return 0;
        }else if(sort.equals("价格高到底")){
            return 2;
        }else if(sort.equals("价格低到高")){
            return 1;
        }else {
            return 0;
        }

    }
    /**
     * Scans the whole list and keeps the last match, so an absent label returns 0, the same result
     * as the first entry. With the hotel labels loaded, "价格高到底" gives 1.
     */
    public int getHotelCategory(String category){
        int size = mCatogoryList.size();

        int result=0;

        for(int i=0;i<size;i++){
            if(mCatogoryList.get(i).equals(category)){
                result=i;
            }
        }

        return result;

    }
    /**
     * Does the same lookup over mSortList: with the hotel labels, "经济" gives 1 and an unknown
     * label gives 0.
     */
    public int getHotelOrder(String order){
        int size = mSortList.size();
        int result=0;

        for(int i=0;i<size;i++){
            if(mSortList.get(i).equals(order)){
                result=i;
            }
        }

        return result;
    }

    /**
     * An empty list leaves all state and rows unchanged. Otherwise the first destination is chosen
     * and category and order are stored as given; if either matches no label, no row in that
     * column is marked. The current values are set before the refills because each refill compares
     * its rows against them.
     */
    public void setData(List<PlanDestination> planDestinationList, String category, String order) {
        if (planDestinationList.size() > 0) {
            mPlanDestinationList.clear();
            mPlanDestinationList.addAll(planDestinationList);
            mCurPlanDestination = planDestinationList.get(0);
            mCurCategory = category;
            mCurSortField = order;

            setResultViewData();
            fillDestinationViewData();
            fillCategoryViewData();
            fillSortViewData(false);
        }
    }

    /**
     * Replaces the category and sort labels with the hotel sets, which stay in place for later
     * calls, and resets the choices to the first label of each set. An empty list changes nothing,
     * not even the label lists.
     */
    public void setData(List<PlanDestination> planDestinationList){

        if (planDestinationList.size() > 0) {
            // Clearing first stops the hotel labels from being appended after the earlier entries.
            mCatogoryList.clear();
            mSortList.clear();

            setHotelData();
            setSortHotelData();

            mPlanDestinationList.clear();
            mPlanDestinationList.addAll(planDestinationList);
            mCurPlanDestination = planDestinationList.get(0);
            mCurCategory = "评分高到低";
            mCurSortField = "不限";

            setResultViewData();
            fillDestinationViewData();
            fillCategoryViewData();
            // Passing true makes each sort row also show the price text at the same index.
            fillSortViewData(true);
        }

    }

    /**
     * Needs mCurPlanDestination to be non-null; both setData overloads assign it just before
     * calling this.
     */
    private void setResultViewData() {
        mDestinationResultView.setText(mCurPlanDestination.name);
        mCategoryResultView.setText(mCurCategory);
        mSortResultView.setText(mCurSortField);
    }

    /**
     * Detaches only the rows this view added, then empties the tracking list so the next fill
     * starts from zero.
     */
    private void removeRows(LinearLayout layout, List<LocationFilterItemView> rows) {
        for (LocationFilterItemView row : rows) {
            layout.removeView(row);
        }
        rows.clear();
    }

    /**
     * Builds one row per destination and marks the row whose object equals the current
     * destination. Each row is tagged with its list index, which mDestinationOnClickListener turns
     * back into the destination.
     */
    private void fillDestinationViewData() {
        removeRows(mdestinationLayout, mDestinationViewList);
        for (int i = 0; i < mPlanDestinationList.size(); i++) {
            LocationFilterItemView filterItemView = new LocationFilterItemView(mContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.getPixels(ITEM_HEIGHT));
            filterItemView.setLayoutParams(layoutParams);
            filterItemView.setData(mPlanDestinationList.get(i).name);

            if (mPlanDestinationList.get(i).equals(mCurPlanDestination)) {
                filterItemView.setSelected(true);
            } else {
                filterItemView.setSelected(false);
            }
            filterItemView.setTag(i);
            filterItemView.setOnClickListener(mDestinationOnClickListener);
            mdestinationLayout.addView(filterItemView);
            mDestinationViewList.add(filterItemView);
        }
    }

    private void fillCategoryViewData() {
        removeRows(mCategoryLayout, mCategoryViewList);

        for (int i = 0; i < mCatogoryList.size(); i++) {
            LocationFilterItemView filterItemView = new LocationFilterItemView(mContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.getPixels(ITEM_HEIGHT));
            filterItemView.setLayoutParams(layoutParams);
            filterItemView.setData(mCatogoryList.get(i));

            if (mCatogoryList.get(i).equals(mCurCategory)) {
                filterItemView.setSelected(true);
            } else {
                filterItemView.setSelected(false);
            }
            // Tagging with the label lets the click listener read the chosen category straight
            // from the tag.
            filterItemView.setTag(mCatogoryList.get(i));
            filterItemView.setOnClickListener(mCategoryOnClickListener);
            mCategoryLayout.addView(filterItemView);
            mCategoryViewList.add(filterItemView);

        }


    }

    /**
     * In hotel mode row i shows mSortList[i] together with mPriceList[i]; for example the second
     * row pairs "经济" with "¥ 0-300". mPriceList needs at least as many entries as mSortList, or
     * get(i) throws IndexOutOfBoundsException.
     */
    private void fillSortViewData(boolean isHotel) {
        removeRows(mSortLayout, mSortViewList);
        for (int i = 0; i < mSortList.size(); i++) {
            LocationFilterItemView filterItemView = new LocationFilterItemView(mContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.getPixels(ITEM_HEIGHT));
            filterItemView.setLayoutParams(layoutParams);

            if(isHotel){
                filterItemView.setData(mSortList.get(i),mPriceList.get(i));
            }else{
                filterItemView.setData(mSortList.get(i));
            }


            if (mSortList.get(i).equals(mCurSortField)) {
                filterItemView.setSelected(true);
            } else {
                filterItemView.setSelected(false);
            }
            filterItemView.setTag(mSortList.get(i));
            filterItemView.setOnClickListener(mSortOnClickListener);
            mSortLayout.addView(filterItemView);
            mSortViewList.add(filterItemView);

        }

    }

    private OnClickListener mDestinationOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the Integer set in fillDestinationViewData, and the range check ignores
            // any position outside the current list.
            int position = Integer.valueOf(v.getTag().toString());
            if (position >= 0 && position < mPlanDestinationList.size()) {
                mCurPlanDestination = mPlanDestinationList.get(position);
                mDestinationResultView.setText(mCurPlanDestination.name);
                // The callback runs before the selection marks are updated.
                search();
                setDestinationViewSelected();
            }
        }
    };

    private OnClickListener mCategoryOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the label the row was built from, so that label becomes the current
            // category.
            String category = v.getTag().toString();
            mCurCategory = category;

            mCategoryResultView.setText(mCurCategory);
            search();
            setCatogoryViewSelected();
        }
    };

    private OnClickListener mSortOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String sortField = v.getTag().toString();
            mCurSortField = sortField;

            mSortResultView.setText(mCurSortField);
            search();
            setSortViewSelected();
        }
    };

    /**
     * Marks rows by comparing the chosen destination's name with each row's text, so every row
     * with that name is marked, not only the row of the same object.
     */
    private void setDestinationViewSelected() {
        if (mDestinationViewList != null && mCurPlanDestination != null){
            for (LocationFilterItemView locationFilterItemView : mDestinationViewList) {
                if (mCurPlanDestination.name.equals(locationFilterItemView.getText())) {
                    locationFilterItemView.setSelected(true);
                } else {
                    locationFilterItemView.setSelected(false);
                }
            }
        }

    }
    /**
     * Marks sort rows by text equality with mCurSortField.
     */
    private void setSortViewSelected() {
        if (mSortViewList != null && mCurSortField != null){
            for (LocationFilterItemView locationFilterItemView : mSortViewList) {
                if (mCurSortField.equals(locationFilterItemView.getText())) {
                    locationFilterItemView.setSelected(true);
                } else {
                    locationFilterItemView.setSelected(false);
                }
            }
        }

    }

    private void setCatogoryViewSelected() {
        if (mCategoryViewList != null && mCurCategory != null){
            for (LocationFilterItemView locationFilterItemView : mCategoryViewList) {
                if (mCurCategory.equals(locationFilterItemView.getText())) {
                    locationFilterItemView.setSelected(true);
                } else {
                    locationFilterItemView.setSelected(false);
                }
            }
        }

    }

    /**
     * Shared by the result bar, the show layout and the shade: the result bar opens the panel, and
     * the shade closes it only while the panel is showing.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.filter_result_layout) {
                expand();
            } else if (id == R.id.filter_bg_layout) {
                if (isExpanded()) {
                    collapse();
                }
            }
        }
    };

    /**
     * These are the collapsed and expanded heights of mShowLayout, converted by
     * ViewUtils.getPixels from 40 and 248, and both animations interpolate between them.
     */
    int collapseHeight = ViewUtils.getPixels(40);
    int expandHeight = ViewUtils.getPixels(248);


    public void expand() {
        expandShow();
    }

    public void collapse() {
        collapseShow();
    }

    /**
     * The expand runs for 400 ms. From 0 to 100 ms the result bar fades out. At 100 ms the height
     * animator hides the bar, shows mShowLayout and grows it from collapseHeight to expandHeight
     * until 300 ms. From 300 to 400 ms mShowView fades in. The shade becomes visible at once,
     * without waiting for the animation.
     */
    public void expandShow() {

        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator hideAlphaAnimator = ObjectAnimator.ofFloat(mResultLayout, "alpha", 1, 0).setDuration(100);


        ValueAnimator heightAnimator = ValueAnimator.ofInt(collapseHeight, expandHeight).setDuration(200);
        heightAnimator.setStartDelay(100);
        heightAnimator.setDuration(200);
        heightAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mResultLayout.setVisibility(View.GONE);
                mShowLayout.setVisibility(View.VISIBLE);
            }
        });
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams layoutParams = mShowLayout.getLayoutParams();
                // ofInt makes getAnimatedValue an Integer; each frame writes it into the layout
                // params and reapplies them so the layout is measured at the new height.
                layoutParams.height = Integer.valueOf(animation.getAnimatedValue().toString());
                mShowLayout.setLayoutParams(layoutParams);
            }
        });
        ObjectAnimator showAlphaAnimator = ObjectAnimator.ofFloat(mShowView, "alpha", 0, 1).setDuration(100);
        showAlphaAnimator.setStartDelay(300);
        showAlphaAnimator.setDuration(100);
        animatorSet.playTogether(heightAnimator, hideAlphaAnimator, showAlphaAnimator);
        animatorSet.start();
        mBgShadeView.setVisibility(View.VISIBLE);
    }

    /**
     * The collapse reverses the expand over 400 ms. From 0 to 200 ms mShowLayout shrinks to
     * collapseHeight, and from 200 to 300 ms mShowView fades out. From 300 to 400 ms the result
     * bar fades back in. The shade is hidden immediately, not at the end.
     */
    public void collapseShow() {

        AnimatorSet animatorSet = new AnimatorSet();


        ObjectAnimator hideAlphaAnimator = ObjectAnimator.ofFloat(mShowView, "alpha", 1, 0).setDuration(100);
        hideAlphaAnimator.setStartDelay(200);
        hideAlphaAnimator.setDuration(100);
        hideAlphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // This swap runs at 300 ms, so the result bar becomes visible still at the alpha 0
                // left by the expand and then fades in from there.
                mResultLayout.setVisibility(View.VISIBLE);
                mShowLayout.setVisibility(View.GONE);
            }
        });

        ValueAnimator heightAnimator = ValueAnimator.ofInt(expandHeight, collapseHeight).setDuration(200);
        heightAnimator.setDuration(200);
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams layoutParams = mShowLayout.getLayoutParams();
                layoutParams.height = Integer.valueOf(animation.getAnimatedValue().toString());
                mShowLayout.setLayoutParams(layoutParams);
            }
        });

        ObjectAnimator showAlphaAnimator = ObjectAnimator.ofFloat(mResultLayout, "alpha", 0, 1).setDuration(100);
        showAlphaAnimator.setStartDelay(300);
        showAlphaAnimator.setDuration(100);
        animatorSet.playTogether(heightAnimator, hideAlphaAnimator, showAlphaAnimator);
        animatorSet.start();
        mBgShadeView.setVisibility(View.GONE);
    }

    /**
     * isShown also checks every ancestor, so this stays true through the first 300 ms of a
     * collapse and turns false once mShowLayout is GONE.
     */
    public boolean isExpanded() {
        return mShowView.isShown();
    }

    /**
     * Without a callback, taps only update this view.
     */
    private void search() {
        if (mFitlerCallback != null) {
            mFitlerCallback.search(mCurPlanDestination, mCurCategory, mCurSortField);
        }

    }

    public void setFilterCallback(FitlerCallback fitlerCallback) {
        mFitlerCallback = fitlerCallback;
    }
}
