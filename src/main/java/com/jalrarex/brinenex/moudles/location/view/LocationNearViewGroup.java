/*
 * Fills a fixed panel of six nearby-location slots, each with a name, rating, image and distance,
 * from a list handed in by the caller. setNearData is the entry point: it copies the list and
 * hides all six slots, then either shows the "more" view and fills slots through showNearData, or
 * falls back to the no-result panel. The status methods show the no-result panel with a message
 * and hide the "more" view, but they do not change the slots. Tapping a filled slot opens
 * LocationDetailActivity for the list entry stored in that slot's tag, and tapping the "more" view
 * calls the callback registered with setMoreDataClickCallback.
 */
package com.jalrarex.brinenex.moudles.location.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.model.VO.LocationVO;
import com.jalrarex.brinenex.moudles.location.LocationDetailActivity;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class LocationNearViewGroup extends RelativeLayout {
    private Context mContext;

    /**
     * Threshold on the caller-supplied total above which the "more" view is shown; it equals the
     * number of slots.
     */
    private static int LOCATION_COUNT_LIMIT = 6;

    /**
     * A private copy of the caller's list, so later changes to the caller's list do not affect
     * which entries the slot tags point to.
     */
    private List<LocationVO> mNearByList = new ArrayList<>();

    /**
     * Container for the no-result message; the status methods show it and setNearData hides it
     * when there is data.
     */
    private View mNearNoResult;
    private TextView mLocationNearNoResultView;

    /**
     * Tapping this view calls mOnMoreDataClickCallback through mOnClickListener.
     */
    private RelativeLayout mLocationMoreView;

    /**
     * Slot containers, one per index 0 to 5. Each gets its index as its tag when it is filled.
     */
    private LinearLayout mLocationNearLayoutOne;
    private LinearLayout mLocationNearLayoutTwo;
    private LinearLayout mLocationNearLayoutThree;
    private LinearLayout mLocationNearLayoutFour;
    private LinearLayout mLocationNearLayoutFive;
    private LinearLayout mLocationNearLayoutSix;

    private TextView mLocationNearDistanceOne;
    private TextView mLocationNearDistanceTwo;
    private TextView mLocationNearDistanceThree;
    private TextView mLocationNearDistanceFour;
    private TextView mLocationNearDistanceFive;
    private TextView mLocationNearDistanceSix;

    private BaseSimpleDraweeView mLocationNearImageOne;
    private BaseSimpleDraweeView mLocationNearImageTwo;
    private BaseSimpleDraweeView mLocationNearImageThree;
    private BaseSimpleDraweeView mLocationNearImageFour;
    private BaseSimpleDraweeView mLocationNearImageFive;
    private BaseSimpleDraweeView mLocationNearImageSix;

    private TextView mLocationNearNameOne;
    private TextView mLocationNearNameTwo;
    private TextView mLocationNearNameThree;
    private TextView mLocationNearNameFour;
    private TextView mLocationNearNameFive;
    private TextView mLocationNearNameSix;

    private RatingBar mLocationNearRatingOne;
    private RatingBar mLocationNearRatingTwo;
    private RatingBar mLocationNearRatingThree;
    private RatingBar mLocationNearRatingFour;
    private RatingBar mLocationNearRatingFive;
    private RatingBar mLocationNearRatingSix;

    public LocationNearViewGroup(Context context) {
        this(context, null);
    }

    public LocationNearViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // The layout is inflated with attachToRoot true, so its views become children of this
        // group and can be found with findViewById.
        LayoutInflater.from(context).inflate(R.layout.location_detail_near_layout, this, true);
        initView();
    }

    private void initView() {
        mNearNoResult = findViewById(R.id.location_detail_near_no_result_layout);
        mLocationNearNoResultView = (TextView) findViewById(R.id.location_detail_near_no_result);
        mLocationMoreView = (RelativeLayout) findViewById(R.id.location_detail_near_data_more);
        mLocationMoreView.setOnClickListener(mOnClickListener);
        mLocationNearLayoutOne = (LinearLayout) findViewById(R.id.location_detail_near_layout_one);
        mLocationNearLayoutTwo = (LinearLayout) findViewById(R.id.location_detail_near_layout_two);
        mLocationNearLayoutThree = (LinearLayout) findViewById(R.id.location_detail_near_layout_three);
        mLocationNearLayoutFour = (LinearLayout) findViewById(R.id.location_detail_near_layout_four);
        mLocationNearLayoutFive = (LinearLayout) findViewById(R.id.location_detail_near_layout_five);
        mLocationNearLayoutSix = (LinearLayout) findViewById(R.id.location_detail_near_layout_six);

        mLocationNearDistanceOne = (TextView) findViewById(R.id.location_detail_near_distance_one);
        mLocationNearDistanceTwo = (TextView) findViewById(R.id.location_detail_near_distance_two);
        mLocationNearDistanceThree = (TextView) findViewById(R.id.location_detail_near_distance_three);
        mLocationNearDistanceFour = (TextView) findViewById(R.id.location_detail_near_distance_four);
        mLocationNearDistanceFive = (TextView) findViewById(R.id.location_detail_near_distance_five);
        mLocationNearDistanceSix = (TextView) findViewById(R.id.location_detail_near_distance_six);

        mLocationNearImageOne = (BaseSimpleDraweeView) findViewById(R.id.location_detail_near_image_one);
        mLocationNearImageTwo = (BaseSimpleDraweeView) findViewById(R.id.location_detail_near_image_two);
        mLocationNearImageThree = (BaseSimpleDraweeView) findViewById(R.id.location_detail_near_image_three);
        mLocationNearImageFour = (BaseSimpleDraweeView) findViewById(R.id.location_detail_near_image_four);
        mLocationNearImageFive = (BaseSimpleDraweeView) findViewById(R.id.location_detail_near_image_five);
        mLocationNearImageSix = (BaseSimpleDraweeView) findViewById(R.id.location_detail_near_image_six);

        mLocationNearNameOne = (TextView) findViewById(R.id.location_detail_near_name_one);
        mLocationNearNameTwo = (TextView) findViewById(R.id.location_detail_near_name_two);
        mLocationNearNameThree = (TextView) findViewById(R.id.location_detail_near_name_three);
        mLocationNearNameFour = (TextView) findViewById(R.id.location_detail_near_name_four);
        mLocationNearNameFive = (TextView) findViewById(R.id.location_detail_near_name_five);
        mLocationNearNameSix = (TextView) findViewById(R.id.location_detail_near_name_six);

        mLocationNearRatingOne = (RatingBar) findViewById(R.id.location_detail_near_rating_one);
        mLocationNearRatingTwo = (RatingBar) findViewById(R.id.location_detail_near_rating_two);
        mLocationNearRatingThree = (RatingBar) findViewById(R.id.location_detail_near_rating_three);
        mLocationNearRatingFour = (RatingBar) findViewById(R.id.location_detail_near_rating_four);
        mLocationNearRatingFive = (RatingBar) findViewById(R.id.location_detail_near_rating_five);
        mLocationNearRatingSix = (RatingBar) findViewById(R.id.location_detail_near_rating_six);

        // All slots start hidden and non-clickable until setNearData fills them.
        initializeNearViews();
    }

    /**
     * INVISIBLE rather than GONE keeps each slot's space in the layout, so the panel does not
     * change size with fewer results. This is called before every refill, so a slot filled for an
     * earlier list is hidden again when the new list is shorter.
     */
    private void initializeNearViews() {
        mLocationNearLayoutOne.setVisibility(INVISIBLE);
        mLocationNearLayoutOne.setClickable(false);
        mLocationNearLayoutTwo.setVisibility(INVISIBLE);
        mLocationNearLayoutTwo.setClickable(false);
        mLocationNearLayoutThree.setVisibility(INVISIBLE);
        mLocationNearLayoutThree.setClickable(false);
        mLocationNearLayoutFour.setVisibility(INVISIBLE);
        mLocationNearLayoutFour.setClickable(false);
        mLocationNearLayoutFive.setVisibility(INVISIBLE);
        mLocationNearLayoutFive.setClickable(false);
        mLocationNearLayoutSix.setVisibility(INVISIBLE);
        mLocationNearLayoutSix.setClickable(false);
    }

    private void showNearData() {
        // Each index 0 to 5 fills its own slot in the switch below. Entries at index 6 or later
        // match no case and are skipped.
        for (int i = 0; i < mNearByList.size(); ++i) {
            LocationVO nearByVO = mNearByList.get(i);
            // Declared inside the loop, so a null here always means the current entry has no
            // images and never carries over images from an earlier entry.
            List<String> imgs = null;
            switch (i) {
                case 0:
                    // Every displayed entry needs a non-null location, because the name, rating,
                    // images and category are all read from it without a check.
                    mLocationNearNameOne.setText(nearByVO.location.getName());
                    // The rating goes through its string form into a Float; for example 4.5
                    // becomes "4.5" and then 4.5f.
                    mLocationNearRatingOne.setRating(Float.valueOf(String.valueOf(nearByVO.location.rating)));
                    // Any exception from getImages leaves imgs null, which leads to the category
                    // default image below.
                    try {
                        imgs = nearByVO.location.getImages();
                    } catch (Exception e) {
                    }
                    if (imgs != null && imgs.size() > 0) {
                        // Only the first image of the list is shown.
                        ImageUtil.displayImage(imgs.get(0), mLocationNearImageOne);
                    } else {
                        setDefaultImage(mLocationNearImageOne, nearByVO.location.category);
                    }
                    // The cast truncates the distance, so 153.8 is displayed as "153m".
                    mLocationNearDistanceOne.setText((int) nearByVO.distance + "m");
                    // The tag is the index into mNearByList that mOnNearClickLisener reads back
                    // when the slot is tapped.
                    mLocationNearLayoutOne.setTag(0);
                    mLocationNearLayoutOne.setVisibility(VISIBLE);
                    // Setting a click listener makes the view clickable again, which undoes the
                    // setClickable(false) done in initializeNearViews.
                    mLocationNearLayoutOne.setOnClickListener(mOnNearClickLisener);
                    break;
                // This case and the ones below repeat the slot-one steps for indexes 1 to 5, each
                // with its own views and tag value.
                case 1:
                    mLocationNearNameTwo.setText(nearByVO.location.getName());
                    mLocationNearRatingTwo.setRating(Float.valueOf(String.valueOf(nearByVO.location.rating)));
                    try {
                        imgs = nearByVO.location.getImages();
                    } catch (Exception e) {
                    }
                    if (imgs != null && imgs.size() > 0) {
                        ImageUtil.displayImage(imgs.get(0), mLocationNearImageTwo);
                    } else {
                        setDefaultImage(mLocationNearImageTwo, nearByVO.location.category);
                    }
                    mLocationNearDistanceTwo.setText((int) nearByVO.distance + "m");
                    mLocationNearLayoutTwo.setTag(1);
                    mLocationNearLayoutTwo.setVisibility(VISIBLE);
                    mLocationNearLayoutTwo.setOnClickListener(mOnNearClickLisener);
                    break;
                // Index 2 fills the third slot, and its tag 2 points back to this entry.
                case 2:
                    mLocationNearNameThree.setText(nearByVO.location.getName());
                    mLocationNearRatingThree.setRating(Float.valueOf(String.valueOf(nearByVO.location.rating)));
                    try {
                        imgs = nearByVO.location.getImages();
                    } catch (Exception e) {
                    }
                    if (imgs != null && imgs.size() > 0) {
                        ImageUtil.displayImage(imgs.get(0), mLocationNearImageThree);
                    } else {
                        setDefaultImage(mLocationNearImageThree, nearByVO.location.category);
                    }
                    mLocationNearDistanceThree.setText((int) nearByVO.distance + "m");
                    mLocationNearLayoutThree.setTag(2);
                    mLocationNearLayoutThree.setVisibility(VISIBLE);
                    mLocationNearLayoutThree.setOnClickListener(mOnNearClickLisener);
                    break;
                // Index 3 fills the fourth slot.
                case 3:
                    mLocationNearNameFour.setText(nearByVO.location.getName());
                    mLocationNearRatingFour.setRating(Float.valueOf(String.valueOf(nearByVO.location.rating)));
                    try {
                        imgs = nearByVO.location.getImages();
                    } catch (Exception e) {
                    }
                    if (imgs != null && imgs.size() > 0) {
                        ImageUtil.displayImage(imgs.get(0), mLocationNearImageFour);
                    } else {
                        setDefaultImage(mLocationNearImageFour, nearByVO.location.category);
                    }
                    mLocationNearDistanceFour.setText((int) nearByVO.distance + "m");
                    mLocationNearLayoutFour.setTag(3);
                    mLocationNearLayoutFour.setVisibility(VISIBLE);
                    mLocationNearLayoutFour.setOnClickListener(mOnNearClickLisener);
                    break;
                // Index 4 fills the fifth slot.
                case 4:
                    mLocationNearNameFive.setText(nearByVO.location.getName());
                    mLocationNearRatingFive.setRating(Float.valueOf(String.valueOf(nearByVO.location.rating)));
                    try {
                        imgs = nearByVO.location.getImages();
                    } catch (Exception e) {
                    }
                    if (imgs != null && imgs.size() > 0) {
                        ImageUtil.displayImage(imgs.get(0), mLocationNearImageFive);
                    } else {
                        setDefaultImage(mLocationNearImageFive, nearByVO.location.category);
                    }
                    mLocationNearDistanceFive.setText((int) nearByVO.distance + "m");
                    mLocationNearLayoutFive.setTag(4);
                    mLocationNearLayoutFive.setVisibility(VISIBLE);
                    mLocationNearLayoutFive.setOnClickListener(mOnNearClickLisener);
                    break;
                // Index 5 fills the last slot. No further index has a slot.
                case 5:
                    mLocationNearNameSix.setText(nearByVO.location.getName());
                    mLocationNearRatingSix.setRating(Float.valueOf(String.valueOf(nearByVO.location.rating)));
                    try {
                        imgs = nearByVO.location.getImages();
                    } catch (Exception e) {
                    }
                    if (imgs != null && imgs.size() > 0) {
                        ImageUtil.displayImage(imgs.get(0), mLocationNearImageSix);
                    } else {
                        setDefaultImage(mLocationNearImageSix, nearByVO.location.category);
                    }
                    mLocationNearDistanceSix.setText((int) nearByVO.distance + "m");
                    mLocationNearLayoutSix.setTag(5);
                    mLocationNearLayoutSix.setVisibility(VISIBLE);
                    mLocationNearLayoutSix.setOnClickListener(mOnNearClickLisener);
                    break;
            }
        }
    }

    /**
     * equals is called on the literal, so a null category causes no exception and falls through to
     * the generic "more" drawable. Each matching literal selects the sight, hotel or food
     * drawable.
     */
    private void setDefaultImage(BaseSimpleDraweeView imageView, String category) {
        if ("景点".equals(category)) {
            ImageUtil.displayImage(R.drawable.location_default_sight, imageView);
        } else if ("住宿".equals(category)) {
            ImageUtil.displayImage(R.drawable.location_default_hotel, imageView);
        } else if ("美食".equals(category)) {
            ImageUtil.displayImage(R.drawable.location_default_food, imageView);
        } else {
            ImageUtil.displayImage(R.drawable.location_default_more, imageView);
        }
    }

    /**
     * total is the caller's overall result count and may be larger than the list size. For
     * example, a list of 6 with a total of 14 shows the "more" view, while a list of 4 with a
     * total of 4 hides it.
     */
    public void setNearData(List<LocationVO> nearByList, int total) {
        // The copy is cleared and all slots are hidden before anything is shown, so no entry or
        // slot from an earlier call remains.
        mNearByList.clear();
        initializeNearViews();
        // A null or empty list shows the no-data message and leaves every slot hidden.
        if (nearByList != null && nearByList.size() > 0) {
            mNearByList.addAll(nearByList);
            mNearNoResult.setVisibility(GONE);
            if (total > LOCATION_COUNT_LIMIT) {
                mLocationMoreView.setVisibility(View.VISIBLE);
            } else {
                mLocationMoreView.setVisibility(View.GONE);
            }
            showNearData();
        } else {
            setNoDataShow();
        }
    }

    /**
     * Shows the same message text as setNoNetWorkShow. Neither method hides slots filled by an
     * earlier setNearData call.
     */
    public void setLoadError() {
        mNearNoResult.setVisibility(View.VISIBLE);
        mLocationMoreView.setVisibility(View.GONE);
        mLocationNearNoResultView.setText(R.string.location_detail_near_no_network);
    }

    public void setNoDataShow() {
        mNearNoResult.setVisibility(View.VISIBLE);
        mLocationMoreView.setVisibility(View.GONE);
        mLocationNearNoResultView.setText(R.string.location_detail_near_no_result);
    }

    /**
     * Shows the no-coordinate message in the same no-result panel.
     */
    public void setNoCoorShow() {
        mNearNoResult.setVisibility(View.VISIBLE);
        mLocationMoreView.setVisibility(View.GONE);
        mLocationNearNoResultView.setText(R.string.location_detail_no_coordinate_tip);
    }

    public void setNoNetWorkShow() {
        mNearNoResult.setVisibility(View.VISIBLE);
        mLocationMoreView.setVisibility(View.GONE);
        mLocationNearNoResultView.setText(R.string.location_detail_near_no_network);
    }

    /**
     * The tag is set only when a slot is filled, and the copy is only replaced together with a
     * reset of all slots, so a visible slot's tag is within mNearByList.
     */
    private View.OnClickListener mOnNearClickLisener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is an Integer, and it is read back through its string form.
            int pos = Integer.valueOf(v.getTag().toString());
            Intent detailIntent = new Intent(mContext, LocationDetailActivity.class);
            detailIntent.putExtra("location_entity", mNearByList.get(pos).location);
            // The add-to-plan mode extra is added only when the application's plan cache returns a
            // plan. Otherwise the detail screen receives only the location.
            if (BrinenexApplication.mPlanCache.getPlan() != null) {
                detailIntent.putExtra("location_mode_type", LocationDetailActivity.MODE_ADD_TO_PLAN);
            }
            mContext.startActivity(detailIntent);
        }
    };

    /**
     * Only the "more" view is registered with this listener; the id check ignores any other view.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.location_detail_near_data_more) {
                // Without a registered callback, tapping "more" does nothing.
                if (mOnMoreDataClickCallback != null) {
                    mOnMoreDataClickCallback.click();
                }
            }
        }
    };

    /**
     * Set by the host through setMoreDataClickCallback, and may stay null.
     */
    private OnMoreDataClickCallback mOnMoreDataClickCallback;

    public void setMoreDataClickCallback(OnMoreDataClickCallback callback) {
        mOnMoreDataClickCallback = callback;
    }

    /**
     * The host implements this to react to taps on the "more" view, for example by opening a full
     * nearby list.
     */
    public interface OnMoreDataClickCallback {
        void click();
    }
}
