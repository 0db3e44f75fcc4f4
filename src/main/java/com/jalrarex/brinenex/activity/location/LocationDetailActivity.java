/*
 * Displays one Location: its pictures, introduction, address or coordinates, transport, opening
 * hours, fee, links, arrival time and memo marker, hiding each row whose value is empty. The
 * entity, list position and mode come from intent extras, and saved state overrides them after
 * recreation. The mode (101, 102, 103 or other) decides which bottom controls appear. Tapping a
 * picture opens a full-screen PhotoViewPager with the action bar hidden, and Back closes that
 * viewer before leaving the screen; click handling lives in listener classes of this package that
 * receive the activity itself.
 */
package com.jalrarex.brinenex.activity.location;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.application.BrinenexApplication;
import com.jalrarex.brinenex.logic.LocationWriter;
import com.jalrarex.brinenex.util.StringUtil;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.view.PhotoViewPager;
import com.jalrarex.brinenex.view.PictureViewPager;

import java.util.List;

public class LocationDetailActivity extends BaseActivity {
    /**
     * Mode from the location_mode_type extra; -1 when absent, which falls into the branch of
     * updateBottomLayout that hides every bottom control.
     */
    private int modeType = -1;
    /**
     * Read from the intent only in mode 101, where it picks the checked or unchecked checkbox
     * image in showDetails.
     */
    boolean checkMode = false;
    /**
     * When true, finish sets RESULT_OK before closing; otherwise this class sets no result.
     */
    boolean returnResult = false;
    /**
     * Left package-visible, like location and the writer, so the listener classes in this package
     * can reach them through the activity they are given.
     */
    int position;
    Location location;
    LocationWriter locationWriter = new LocationWriter();

    LocationPicker locationPicker;

    private RelativeLayout addressLayout;
    private RelativeLayout transportLayout;
    private RelativeLayout openTimeLayout;
    private RelativeLayout ticketLayout;
    private RelativeLayout websiteLayout;
    private RelativeLayout baikeLayout;
    private RelativeLayout memoLayout;
    private RelativeLayout arriveTimeLayout;
    private View bottomDivider;
    private TextView addressText;
    private TextView transportText;
    private TextView openTimeText;
    private TextView ticketText;
    private TextView introText;
    private LinearLayout bottomButtons;
    private PictureViewPager pictureViewPager;
    private Button addToPlanButton;
    private FrameLayout checkboxLayout;
    private View memoTip;

    ImageView addCheckbox;
    TextView arrivalTimeText;

    /**
     * True while the photo viewer is open; showPhotos and hidePhotos check it so each acts only on
     * a state change, and onBackPressed uses it to decide what Back does.
     */
    private boolean photosShown = false;
    private PhotoViewPager photoViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_detail_activity);

        // init data from intent
        if (getIntent() != null && getIntent().hasExtra("location_entity")) {
            location = (Location) getIntent().getSerializableExtra("location_entity");
        }
        position = getIntent().getIntExtra("location_position", -1);
        modeType = getIntent().getIntExtra("location_mode_type", -1);

        // get data from bundle
        if (savedInstanceState != null) {
            // Saved values replace the intent's on recreation; position and mode fall back to -1
            // if their keys are missing.
            if (savedInstanceState.containsKey("location_entity"))
                location = (Location) savedInstanceState.getSerializable("location_entity");
            position = savedInstanceState.getInt("location_position", -1);
            modeType = savedInstanceState.getInt("location_mode_type", -1);
            // A plan_id other than -1 asks the app helper to refresh that plan, and this happens
            // only on this restore path.
            if (location.plan_id != -1) {
                BrinenexApplication.appHelper.refreshPlan(location.plan_id);
            }
        }

        // checkMode always comes from the intent, even after recreation, and stays false in every
        // mode but 101.
        if (modeType == 101)
            checkMode = getIntent()
                    .getBooleanExtra("location_check_mode_extra", false);

        // Neither source guarantees a location, and it is used here without a check, so the caller
        // must supply location_entity.
        setTitle(location.getName());
        initViews();
        showDetails();
    }

    private void initViews() {
        pictureViewPager = (PictureViewPager) findViewById(R.id.location_detail_pics_vp);
        pictureViewPager.setOnItemClickListener(picturePageListener);
        introText = (TextView) findViewById(R.id.location_detail_intro);

        addressLayout = (RelativeLayout) findViewById(R.id.location_detail_address_layout);
        addressLayout.setOnClickListener(clickListener);
        addressText = (TextView) findViewById(R.id.location_detail_address_tv);

        transportLayout = (RelativeLayout) findViewById(R.id.location_detail_transportation_layout);
        transportText = (TextView) findViewById(R.id.location_detail_transportation_detail_tv);

        openTimeLayout = (RelativeLayout) findViewById(R.id.location_detail_opentime_layout);
        openTimeText = (TextView) findViewById(R.id.location_detail_opentime_detail_tv);

        ticketLayout = (RelativeLayout) findViewById(R.id.location_detail_ticket_price_layout);
        ticketText = (TextView) findViewById(R.id.location_detail_ticket_price_detail_tv);

        websiteLayout = (RelativeLayout) findViewById(R.id.location_detail_official_website_layout);
        websiteLayout.setOnClickListener(clickListener);

        baikeLayout = (RelativeLayout) findViewById(R.id.location_detail_baike_layout);
        baikeLayout.setOnClickListener(clickListener);

        bottomButtons = (LinearLayout) findViewById(R.id.location_datail_bottom_btn_layout);

        arriveTimeLayout = (RelativeLayout) findViewById(R.id.location_detail_arrive_time_layout);
        arriveTimeLayout.setOnClickListener(clickListener);
        arrivalTimeText = (TextView) findViewById(R.id.location_detail_arrival_time_tv);

        memoLayout = (RelativeLayout) findViewById(R.id.location_detail_memo_layout);
        memoTip = findViewById(R.id.location_detail_memo_show_tip);
        memoLayout.setOnClickListener(clickListener);

        checkboxLayout = (FrameLayout) findViewById(R.id.location_datail_bottom_checkbox_layout);
        checkboxLayout.setOnClickListener(checkboxClickListener);

        addCheckbox = (ImageView) findViewById(R.id.location_detail_bottom_add_checkbox);
        addToPlanButton = (Button) findViewById(R.id.location_datail_bottom_add_to_plan_btn);
        addToPlanButton.setOnClickListener(clickListener);
        bottomDivider = findViewById(R.id.location_datail_bottom_divider);

        // Runs once the bottom views exist; it depends only on modeType, which nothing here
        // changes after onCreate.
        updateBottomLayout();

        photoViewPager = (PhotoViewPager) findViewById(R.id.location_datail_photo_view_pager);
        photoViewPager.setOnSingleTapListener(photoTapListener);
    }

    // mode 101 shows the checkbox, 102 the bottom buttons, 103 the add-to-plan button
    private void updateBottomLayout() {
        if (modeType == 101) {
            bottomButtons.setVisibility(View.GONE);
            checkboxLayout.setVisibility(View.VISIBLE);
            addToPlanButton.setVisibility(View.GONE);
        } else if (modeType == 102) {
            bottomButtons.setVisibility(View.VISIBLE);
            checkboxLayout.setVisibility(View.GONE);
            addToPlanButton.setVisibility(View.GONE);
        } else if (modeType == 103) {
            addToPlanButton.setVisibility(View.VISIBLE);
            bottomButtons.setVisibility(View.GONE);
            checkboxLayout.setVisibility(View.GONE);
        } else {
            // The divider is hidden only here; in modes 101 to 103 it keeps whatever visibility
            // the layout gives it.
            bottomButtons.setVisibility(View.GONE);
            checkboxLayout.setVisibility(View.GONE);
            bottomDivider.setVisibility(View.GONE);
            addToPlanButton.setVisibility(View.GONE);
        }
    }

    private void showDetails() {
        if (!StringUtil.isEmpty(location.intro)) {
            introText.setText(location.intro);
            introText.setVisibility(View.VISIBLE);
        } else {
            introText.setVisibility(View.GONE);
        }
        if (!StringUtil.isEmpty(location.address)) {
            addressText.setText(location.address);
            addressLayout.setVisibility(View.VISIBLE);
        } else if (location.latitude != 0 && location.longitude != 0 &&
                Math.abs(location.latitude) <= 90 && Math.abs(location.longitude) <= 180) {
            addressText.setText(StringUtil.formatNumber(location.latitude) + "," + StringUtil.formatNumber(location.longitude));
            addressLayout.setVisibility(View.VISIBLE);
        } else {
            addressLayout.setVisibility(View.GONE);
        }
        if (!StringUtil.isEmpty(location.transportation)) {
            transportText.setText(location.transportation);
            transportLayout.setVisibility(View.VISIBLE);
            transportText.setVisibility(View.VISIBLE);
        } else {
            transportLayout.setVisibility(View.GONE);
        }
        if (!StringUtil.isEmpty(location.opening)) {
            openTimeText.setText(location.opening);
            openTimeLayout.setVisibility(View.VISIBLE);
            openTimeText.setVisibility(View.VISIBLE);
        } else {
            openTimeLayout.setVisibility(View.GONE);
        }
        if (!StringUtil.isEmpty(location.fee)) {
            ticketText.setText(String.valueOf(location.fee));
            ticketLayout.setVisibility(View.VISIBLE);
            ticketText.setVisibility(View.VISIBLE);
        } else {
            ticketLayout.setVisibility(View.GONE);
        }
        if (!StringUtil.isEmpty(location.website)) {
            websiteLayout.setVisibility(View.VISIBLE);
        } else {
            websiteLayout.setVisibility(View.GONE);
        }

        if (!StringUtil.isEmpty(location.baike)) {
            baikeLayout.setVisibility(View.VISIBLE);
        } else {
            baikeLayout.setVisibility(View.GONE);
        }


        if (!StringUtil.isEmpty(location.visit_begin)) {
            arrivalTimeText.setVisibility(View.VISIBLE);
            arrivalTimeText.setText(location.visit_begin);
        } else {
            arrivalTimeText.setVisibility(View.GONE);
        }

        // images holds a JSON array of strings; an empty string or an empty array falls back to
        // the category's default picture.
        if (!StringUtil.isEmpty(location.images)) {
            if (JSON.parseArray(location.images, String.class).size() > 0) {
                pictureViewPager.setData(JSON.parseArray(location.images, String.class));
            } else {
                pictureViewPager.setDefault(location.category);
            }
        } else {
            pictureViewPager.setDefault(location.category);
        }
        // The checkbox image reflects checkMode only in mode 101, the one mode whose checkbox
        // layout is visible.
        if (modeType == 101) {
            if (checkMode) {
                addCheckbox.setImageResource(R.drawable.location_detail_activity_checkbox_checked);
            } else {
                addCheckbox.setImageResource(R.drawable.location_detail_activity_checkbox_unchecked);
            }
        }

        updateMemoTip();

    }

    /**
     * Shows the memo marker only when location.detail has text; it is package-visible and final,
     * so other classes here can call it after the detail changes.
     */
    final void updateMemoTip() {
        if (!StringUtil.isEmpty(location.detail))
            memoTip.setVisibility(View.VISIBLE);
        else
            memoTip.setVisibility(View.GONE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Position and mode are saved as they are, so a restored screen keeps its bottom controls.
        outState.putInt("location_position", position);
        outState.putInt("location_mode_type", modeType);
        outState.putSerializable("location_entity", location);
        super.onSaveInstanceState(outState);
    }

    /**
     * Field initializers run at construction, so these listeners already exist when onCreate calls
     * initViews, even though they are declared below it.
     */
    private View.OnClickListener clickListener = new DetailClickListener(this);

    LocationPicker.LocationClickListener locationClickListener = new LocationPickedListener(this);

    private View.OnClickListener checkboxClickListener = new CheckboxClickListener(this);

    private PictureViewPager.OnItemClickListener picturePageListener = new PictureItemClickListener(this);

    // lets the listener classes of this package open the photo viewer
    static void openPhotos(LocationDetailActivity activity, List data, int index) {
        activity.showPhotos(data, index);
    }

    /**
     * Opens the viewer at the given index and hides the action bar and its background through
     * setActionBarVisible; repeated calls while it is open are ignored.
     */
    private void showPhotos(List data, int index) {
        if (!photosShown) {
            photosShown = true;
            photoViewPager.setVisibility(View.VISIBLE);
            photoViewPager.setPhotos(data, index);
            setActionBarVisible(false);
        }
    }

    /**
     * Reverses showPhotos and clears the pager's photos; it does nothing if the viewer is already
     * closed.
     */
    final void hidePhotos() {
        if (photosShown) {
            photosShown = false;
            photoViewPager.setVisibility(View.GONE);
            photoViewPager.clear();
            setActionBarVisible(true);
        }
    }

    private PhotoViewPager.OnSingleTapListener photoTapListener = new PhotoTapListener(this);

    @Override
    public void finish() {
        if (returnResult)
            setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open photo viewer; only a second press reaches the default handling
        // and leaves the screen.
        if (photosShown) {
            hidePhotos();
        } else {
            super.onBackPressed();
        }
    }
}
