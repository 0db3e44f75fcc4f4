/*
 * Shows up to six nearby places in fixed slots, each with a name, rating, image and distance. It
 * also has a "more" entry and a message area for no results, no network or no coordinates. setData
 * copies the given list, hides all six slots, then fills one slot per list entry by index, so
 * entries past the sixth stay in the list but are not drawn. The "more" entry depends on the
 * reported total, not on how many places were passed in. Slot and "more" clicks go to listener
 * objects built with this view, and each bound slot's tag holds its index in locations.
 */
package com.jalrarex.brinenex.view.location;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.VO.LocationVO;
import com.jalrarex.brinenex.util.ImageHelper;
import com.jalrarex.brinenex.view.fresco.BaseSimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class LocationNearViewGroup extends RelativeLayout {
    private View noResultLayout;
    private TextView noResultText;

    /**
     * Shown only when the total passed to setData exceeds MORE_THRESHOLD; every show method hides
     * it.
     */
    private RelativeLayout moreDataLayout;

    /**
     * Six fixed slots: slot n shows locations.get(n) and carries n as its tag once bound.
     */
    private LinearLayout layoutOne;
    private LinearLayout layoutTwo;
    private LinearLayout layoutThree;
    private LinearLayout layoutFour;
    private LinearLayout layoutFive;
    private LinearLayout layoutSix;

    private TextView distanceOne;
    private TextView distanceTwo;
    private TextView distanceThree;
    private TextView distanceFour;
    private TextView distanceFive;
    private TextView distanceSix;

    private BaseSimpleDraweeView imageOne;
    private BaseSimpleDraweeView imageTwo;
    private BaseSimpleDraweeView imageThree;
    private BaseSimpleDraweeView imageFour;
    private BaseSimpleDraweeView imageFive;
    private BaseSimpleDraweeView imageSix;

    private TextView nameOne;
    private TextView nameTwo;
    private TextView nameThree;
    private TextView nameFour;
    private TextView nameFive;
    private TextView nameSix;

    private RatingBar ratingOne;
    private RatingBar ratingTwo;
    private RatingBar ratingThree;
    private RatingBar ratingFour;
    private RatingBar ratingFive;
    private RatingBar ratingSix;

    /**
     * Holds a copy of the last list given to setData. It is package-private, so objects in this
     * package that hold this view, such as the listeners built with it, can reach it.
     */
    List<LocationVO> locations = new ArrayList<>();
    /**
     * Compared with totalCount, not with the list size: three places with a total of 10 give three
     * filled slots plus the "more" entry.
     */
    private static int MORE_THRESHOLD = 6;

    public interface OnMoreDataClickListener {
        void onMoreDataClick();
    }

    /**
     * Set by setMoreDataClickCallback and null until then.
     */
    OnMoreDataClickListener moreDataCallback;

    Context context;
    public LocationNearViewGroup(Context context) {
        this(context, null);
    }

    public LocationNearViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.location_detail_near_layout, this, true);
        initViews();
    }

    private void initViews() {
        noResultLayout = findViewById(R.id.location_detail_near_no_result_layout);
        noResultText = (TextView) findViewById(R.id.location_detail_near_no_result);
        moreDataLayout = (RelativeLayout) findViewById(R.id.location_detail_near_data_more);
        // moreClickListener is already assigned here, because field initializers run before the
        // constructor body calls initViews.
        moreDataLayout.setOnClickListener(moreClickListener);

        layoutOne = (LinearLayout) findViewById(R.id.location_detail_near_layout_one);
        layoutTwo = (LinearLayout) findViewById(R.id.location_detail_near_layout_two);
        layoutThree = (LinearLayout) findViewById(R.id.location_detail_near_layout_three);
        layoutFour = (LinearLayout) findViewById(R.id.location_detail_near_layout_four);
        layoutFive = (LinearLayout) findViewById(R.id.location_detail_near_layout_five);
        layoutSix = (LinearLayout) findViewById(R.id.location_detail_near_layout_six);

        distanceOne = (TextView) findViewById(R.id.location_detail_near_distance_one);
        distanceTwo = (TextView) findViewById(R.id.location_detail_near_distance_two);
        distanceThree = (TextView) findViewById(R.id.location_detail_near_distance_three);
        distanceFour = (TextView) findViewById(R.id.location_detail_near_distance_four);

        distanceFive = (TextView) findViewById(R.id.location_detail_near_distance_five);
        distanceSix = (TextView) findViewById(R.id.location_detail_near_distance_six);
        imageOne = (BaseSimpleDraweeView) findViewById(R.id.location_detail_near_image_one);
        imageTwo = (BaseSimpleDraweeView) findViewById(R.id.location_detail_near_image_two);
        imageThree = (BaseSimpleDraweeView) findViewById(R.id.location_detail_near_image_three);
        imageFour = (BaseSimpleDraweeView) findViewById(R.id.location_detail_near_image_four);
        imageFive = (BaseSimpleDraweeView) findViewById(R.id.location_detail_near_image_five);
        imageSix = (BaseSimpleDraweeView) findViewById(R.id.location_detail_near_image_six);

        nameOne = (TextView) findViewById(R.id.location_detail_near_name_one);
        nameTwo = (TextView) findViewById(R.id.location_detail_near_name_two);
        nameThree = (TextView) findViewById(R.id.location_detail_near_name_three);
        nameFour = (TextView) findViewById(R.id.location_detail_near_name_four);
        nameFive = (TextView) findViewById(R.id.location_detail_near_name_five);
        nameSix = (TextView) findViewById(R.id.location_detail_near_name_six);

        ratingOne = (RatingBar) findViewById(R.id.location_detail_near_rating_one);
        ratingTwo = (RatingBar) findViewById(R.id.location_detail_near_rating_two);
        ratingThree = (RatingBar) findViewById(R.id.location_detail_near_rating_three);
        ratingFour = (RatingBar) findViewById(R.id.location_detail_near_rating_four);
        ratingFive = (RatingBar) findViewById(R.id.location_detail_near_rating_five);
        ratingSix = (RatingBar) findViewById(R.id.location_detail_near_rating_six);

        // Starts with all six slots hidden, so nothing shows before the first setData.
        hideAllItems();
    }

    private void hideAllItems() {
        // INVISIBLE keeps each slot's space, so the grid keeps its shape with fewer places.
        // setOnClickListener in bindItems makes a slot clickable again.
        layoutOne.setVisibility(View.INVISIBLE);
        layoutOne.setClickable(false);
        layoutTwo.setVisibility(View.INVISIBLE);
        layoutTwo.setClickable(false);
        layoutThree.setVisibility(View.INVISIBLE);
        layoutThree.setClickable(false);
        layoutFour.setVisibility(View.INVISIBLE);
        layoutFour.setClickable(false);
        layoutFive.setVisibility(View.INVISIBLE);
        layoutFive.setClickable(false);
        layoutSix.setVisibility(View.INVISIBLE);
        layoutSix.setClickable(false);
    }

    private void bindItems() {
        // Loops over the whole list, but only indices 0 to 5 map to a slot; the rest reach default
        // and are skipped.
        for (int i = 0; i < locations.size(); i++) {
            LocationVO location = locations.get(i);
            // Reset on each pass, so a previous entry's images never reach this slot.
            List<String> images = null;
            switch (i) {
                case 0:
                    nameOne.setText(location.location.getName());
                    // The rating goes through its string form, so a value such as 4.5 becomes
                    // "4.5" and then 4.5f. A form that Float cannot parse throws
                    // NumberFormatException out of setData.
                    ratingOne.setRating(Float.valueOf(String.valueOf(location.location.rating)));
                    // Any exception from getImages is dropped and images stays null, which leads
                    // to the category's default image.
                    try {
                        images = location.location.getImages();
                    } catch (Exception e) {
                    }
                    if (images != null && images.size() > 0) {
                        // Only the first image is shown.
                        ImageHelper.ImageLoader.displayImage(images.get(0), imageOne);
                    } else {
                        setDefaultImage(imageOne, location.location.category);
                    }
                    // The int cast drops the fraction, so a distance of 152.9 shows as "152m".
                    distanceOne.setText(((int) location.distance) + "m");
                    // The tag is the list index, which the shared item listener can use to find
                    // the place. Setting the listener also makes the slot clickable again after
                    // hideAllItems.
                    layoutOne.setTag(0);
                    layoutOne.setVisibility(VISIBLE);
                    layoutOne.setOnClickListener(itemClickListener);
                    break;
                // Cases 1 to 5 repeat case 0 for the next slot, each using its own slot index as
                // the tag.
                case 1:
                    nameTwo.setText(location.location.getName());
                    ratingTwo.setRating(Float.valueOf(String.valueOf(location.location.rating)));
                    try {
                        images = location.location.getImages();
                    } catch (Exception e) {
                    }
                    if (images != null && images.size() > 0) {
                        ImageHelper.ImageLoader.displayImage(images.get(0), imageTwo);
                    } else {
                        setDefaultImage(imageTwo, location.location.category);
                    }
                    distanceTwo.setText(((int) location.distance) + "m");
                    layoutTwo.setTag(1);
                    layoutTwo.setVisibility(VISIBLE);
                    layoutTwo.setOnClickListener(itemClickListener);
                    break;
                case 2:
                    nameThree.setText(location.location.getName());
                    ratingThree.setRating(Float.valueOf(String.valueOf(location.location.rating)));
                    try {
                        images = location.location.getImages();
                    } catch (Exception e) {
                    }
                    if (images != null && images.size() > 0) {
                        ImageHelper.ImageLoader.displayImage(images.get(0), imageThree);
                    } else {
                        setDefaultImage(imageThree, location.location.category);
                    }
                    distanceThree.setText(((int) location.distance) + "m");
                    layoutThree.setTag(2);
                    layoutThree.setVisibility(VISIBLE);
                    layoutThree.setOnClickListener(itemClickListener);
                    break;
                case 3:
                    nameFour.setText(location.location.getName());
                    ratingFour.setRating(Float.valueOf(String.valueOf(location.location.rating)));
                    try {
                        images = location.location.getImages();
                    } catch (Exception e) {
                    }
                    if (images != null && images.size() > 0) {
                        ImageHelper.ImageLoader.displayImage(images.get(0), imageFour);
                    } else {
                        setDefaultImage(imageFour, location.location.category);
                    }
                    distanceFour.setText(((int) location.distance) + "m");
                    layoutFour.setTag(3);
                    layoutFour.setVisibility(VISIBLE);
                    layoutFour.setOnClickListener(itemClickListener);
                    break;
                case 4:
                    nameFive.setText(location.location.getName());
                    ratingFive.setRating(Float.valueOf(String.valueOf(location.location.rating)));
                    try {
                        images = location.location.getImages();
                    } catch (Exception e) {
                    }
                    if (images != null && images.size() > 0) {
                        ImageHelper.ImageLoader.displayImage(images.get(0), imageFive);
                    } else {
                        setDefaultImage(imageFive, location.location.category);
                    }
                    distanceFive.setText(((int) location.distance) + "m");
                    layoutFive.setTag(4);
                    layoutFive.setVisibility(VISIBLE);
                    layoutFive.setOnClickListener(itemClickListener);
                    break;
                case 5:
                    nameSix.setText(location.location.getName());
                    ratingSix.setRating(Float.valueOf(String.valueOf(location.location.rating)));
                    try {
                        images = location.location.getImages();
                    } catch (Exception e) {
                    }
                    if (images != null && images.size() > 0) {
                        ImageHelper.ImageLoader.displayImage(images.get(0), imageSix);
                    } else {
                        setDefaultImage(imageSix, location.location.category);
                    }
                    distanceSix.setText(((int) location.distance) + "m");
                    layoutSix.setTag(5);
                    layoutSix.setVisibility(VISIBLE);
                    layoutSix.setOnClickListener(itemClickListener);
                    break;
                // Entries past the sixth stay in locations but get no slot.
                default:
                    break;
            }
        }
    }

    /**
     * Picks a local placeholder by exact category match. Any other value, null included, gets the
     * generic default, since equals on a literal is false for null.
     */
    private void setDefaultImage(BaseSimpleDraweeView image, String category) {
        if ("景点".equals(category)) {
            ImageHelper.ImageLoader.displayResource(R.drawable.location_default_sight, image);
        } else if ("住宿".equals(category)) {
            ImageHelper.ImageLoader.displayResource(R.drawable.location_default_hotel, image);
        } else if ("美食".equals(category)) {
            ImageHelper.ImageLoader.displayResource(R.drawable.location_default_food, image);
        } else {
            ImageHelper.ImageLoader.displayResource(R.drawable.location_default_more, image);
        }
    }

    public void setData(List<LocationVO> locations, int totalCount) {
        // Clearing and hiding first means each call replaces the previous result rather than
        // adding to it.
        this.locations.clear();
        hideAllItems();
        // A null list and an empty list both end in the no-result message, and totalCount is not
        // looked at.
        if (locations != null && locations.size() > 0) {
            this.locations.addAll(locations);
            // The message area is hidden only here, so after a show method it stays visible until
            // a non-empty list arrives.
            noResultLayout.setVisibility(View.GONE);
            if (totalCount > MORE_THRESHOLD) {
                moreDataLayout.setVisibility(View.VISIBLE);
            } else {
                moreDataLayout.setVisibility(View.GONE);
            }
            bindItems();
        } else {
            showNoResult();
        }
    }

    /**
     * The show methods change only the message area and the "more" entry; slots filled by an
     * earlier setData stay visible.
     */
    public void showNoNetwork() {
        noResultLayout.setVisibility(VISIBLE);
        moreDataLayout.setVisibility(View.GONE);
        noResultText.setText(R.string.location_detail_near_no_network);
    }

    public void showNoResult() {
        noResultLayout.setVisibility(VISIBLE);
        moreDataLayout.setVisibility(View.GONE);
        noResultText.setText(R.string.location_detail_near_no_result);
    }

    public void showNoCoordinate() {
        noResultLayout.setVisibility(VISIBLE);
        moreDataLayout.setVisibility(View.GONE);
        noResultText.setText(R.string.location_detail_no_coordinate_tip);
    }

    /**
     * Produces the same state as showNoNetwork.
     */
    public void showNoNetworkTip() {
        noResultLayout.setVisibility(VISIBLE);
        moreDataLayout.setVisibility(View.GONE);
        noResultText.setText(R.string.location_detail_near_no_network);
    }

    public void setMoreDataClickCallback (OnMoreDataClickListener callback) {
        this.moreDataCallback = callback;
    }

    /**
     * Assigned during field initialization, before initViews runs, so bindItems always registers a
     * non-null listener.
     */
    private View.OnClickListener itemClickListener = new NearItemClickListener(this);

    private View.OnClickListener moreClickListener = new NearMoreClickListener(this);
}
