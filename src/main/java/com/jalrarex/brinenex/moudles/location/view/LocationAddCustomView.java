/*
 * Shows one custom point of interest in a location-adding list, or a create-button panel when
 * there is none to show. Callers pick the panel with showCreateBtnLayout or
 * showCustomLocationLayout, then fill it with setCustomLocationShow or createNewCustomLocation,
 * which store the CustomPoi in mCustomPoi and refresh its name, category icon, destination,
 * missing-coordinate tip and check mark. The mCurLocationChecked flag is shared by the check-box
 * toggle, which pushes changes to LocationAddManager, and the row click, which reports the POI and
 * that flag through CreateCustomPoiCallback. Feedback taps open FeedbackActivity with the last
 * query text.
 */
package com.jalrarex.brinenex.moudles.location.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.app.LocationAddManager;
import com.jalrarex.brinenex.model.CustomPoi;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.service.CustomPoiService;
import com.jalrarex.brinenex.moudles.feedback.FeedbackActivity;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocationAddCustomView extends FrameLayout {
    private TextView nameView;
    private ImageView categoryView;
    private TextView countryCityView;
    private RelativeLayout checkLayout;
    private ImageView checkBoxView;
    private TextView mNoCoordinateView;
    private TextView addView;
    private TextView mCreateCustomLocBtn;
    private View mPostFeedback;
    private LinearLayout mCustomCreateLayout;
    private LinearLayout mCustomLocationLayout;
    private ImageView mCheckedIcon;
    private CustomPoi mCustomPoi;
    /**
     * Mirrors the check-box image; set by setCustomLocationChecked/Unchecked and by the
     * check-layout toggle, and passed out on row clicks.
     */
    private boolean mCurLocationChecked;
    private CustomPoiService mCustomPoiService = new CustomPoiService();
    private CreateCustomPoiCallback mCreateCustomPoiCallback;
    private Context mContext;
    /**
     * One shared listener for the create button, both feedback entries and the whole POI row;
     * initView attaches it, and the view id picks the branch.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.location_list_add_create_poi_tv:// 创建地点
                    if (mCreateCustomPoiCallback != null) {
                        mCreateCustomPoiCallback.create();
                    }
                    if (mCustomPoi != null) {
                        Log.w("mCustomPoi >", mCustomPoi.uuid + " " + mCustomPoi.name);
                    }
                    break;
                case R.id.location_post_feedback:// 问题反馈
                case R.id.location_post_feedback_1:// 问题反馈
                    Intent intent = new Intent(getContext(), FeedbackActivity.class);
                    // queryText stays null unless setQueryText was called before the tap.
                    intent.putExtra("queryText",queryText);
                    getContext().startActivity(intent);
                    break;
                case R.id.location_search_item_add_layout:// 整个Layout俩点击
                    if (mCustomPoi != null) {
                        Log.w("mCustomPoi >",mCustomPoi.uuid+" "+mCustomPoi.name);
                    }
                    // Both checks are needed: without a POI there is nothing to convert to a
                    // Location, and the callback is optional.
                    if (mCreateCustomPoiCallback != null && mCustomPoi != null) {
                        mCreateCustomPoiCallback.clickCustomPoi(mCustomPoiService.toLocation(mCustomPoi),
                                mCurLocationChecked);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    public LocationAddCustomView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public LocationAddCustomView(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
        initView();
    }

    /**
     * Inflates with attachToRoot true, so every findViewById below searches this view's own
     * children; all fields are bound here, before any public setter can use them.
     */
    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.location_list_add_activity_custom_layout, this, true);
        mCustomCreateLayout = (LinearLayout) findViewById(R.id.location_list_add_create_layout);

        mCreateCustomLocBtn = (TextView) findViewById(R.id.location_list_add_create_poi_tv);
        mCreateCustomLocBtn.setOnClickListener(mOnClickListener);
        mPostFeedback = findViewById(R.id.location_post_feedback);
        mPostFeedback.setOnClickListener(mOnClickListener);
        findViewById(R.id.location_post_feedback_1).setOnClickListener(mOnClickListener);
        findViewById(R.id.alrady_create_location).setOnClickListener(mOnClickListener);

        mCustomLocationLayout = (LinearLayout) findViewById(R.id.location_search_item_add_layout);
        mCustomLocationLayout.setOnClickListener(mOnClickListener);

        nameView = (TextView) findViewById(R.id.location_search_item_name);
        categoryView = (ImageView) findViewById(R.id.location_search_item_category);
        countryCityView = (TextView) findViewById(R.id.location_search_item_country_city);
        checkLayout = (RelativeLayout) findViewById(R.id.location_search_item_check_layout);
        checkBoxView = (ImageView) findViewById(R.id.location_search_item_checkbox_view);
        mNoCoordinateView = (TextView) findViewById(R.id.location_search_item_no_coordinate);
        addView = (TextView) findViewById(R.id.location_search_item_add);
        mCheckedIcon = (ImageView) findViewById(R.id.checked_icon);
    }

    public void showCreateBtnLayout() {
        mCustomLocationLayout.setVisibility(GONE);
        mCustomCreateLayout.setVisibility(VISIBLE);
    }

    public void showCustomLocationLayout() {
        mCustomLocationLayout.setVisibility(VISIBLE);
        mCustomCreateLayout.setVisibility(GONE);
    }

    /**
     * 设置自定义地点的展示内容
     */
    public void setCustomLocationShow(CustomPoi customPoi, List<Location> curLocations) {
        // The POI is stored even when null, so later row clicks and toggles see the latest value
        // and do nothing for null.
        mCustomPoi = customPoi;

        if (mCustomPoi != null) {
            setName();
            setCategory();
            setCountryCity();
            setCoordinate();
            setCheckLayoutListener();
            // Shows which plan days already hold this POI, e.g. days at indexes 0 and 2 give [1,
            // 3] and the label "D1、D3已添加".
            addView.setText(getDayAdd(getLocationAddedDayIndexList(mCustomPoiService.toLocation(customPoi))));
        }

        // Runs even for a null POI; checkCurLocationIsAdded then returns false, so the mark is
        // reset to unchecked.
        if(checkCurLocationIsAdded(curLocations,customPoi)) {
            setCustomLocationChecked();
        } else {
            setCustomLocationUnchecked();
        }
    }

    //是否总是隐藏没有坐标的 TIP
    private boolean mAlwaysHideNoCoordinateTip = false;
    public void setUiVisibilityForCreatingPcMode() {
        checkLayout.setVisibility(View.GONE);
        mAlwaysHideNoCoordinateTip = true;
    }

    public void setCheckStateForCreatingPcMode(boolean check) {
        mCheckedIcon.setVisibility(check ? View.VISIBLE : View.GONE);
    }

    /**
     * 创建新的自定义地点
     */
    public void createNewCustomLocation(CustomPoi poi) {
        // Unlike setCustomLocationShow, a new POI is marked checked at once without consulting any
        // list of current locations.
        mCustomPoi = poi;
        if (mCustomPoi != null) {
            setName();
            setCategory();
            setCountryCity();
            setCoordinate();
            setCheckLayoutListener();
            setCustomLocationChecked();
        }
        // Runs even for a null POI, so the row panel is shown in either case.
        showCustomLocationLayout();
    }

    private void setName() {
        // An empty name leaves the text and visibility from any earlier POI unchanged.
        if (!StrUtils.isEmpty(mCustomPoi.name)) {
            nameView.setText(String.valueOf(mCustomPoi.name));
            nameView.setVisibility(View.VISIBLE);
        }
    }

    private void setCoordinate() {
        if (mAlwaysHideNoCoordinateTip) {
            mNoCoordinateView.setVisibility(GONE);
            return ;
        }
        // A POI at exactly 0 latitude and 0 longitude is treated as having no coordinate and shows
        // the tip.
        if (mCustomPoi != null && mCustomPoi.latitude == 0 && mCustomPoi.longitude == 0) {
            mNoCoordinateView.setVisibility(VISIBLE);
        } else {
            mNoCoordinateView.setVisibility(GONE);
        }
    }

    private void setCountryCity() {
        if (mCustomPoi != null && !StrUtils.isEmpty(mCustomPoi.destination)) {
            countryCityView.setText(mCustomPoi.destination);
        } else {
            // Cleared explicitly so a POI without a destination does not show the previous one's
            // text.
            countryCityView.setText("");
        }
    }

    private void setCategory() {
        Utils.showCategoryImage(categoryView, mCustomPoi.category);
    }

    /**
     * Toggles between checked and unchecked on each tap, adding the POI through LocationAddManager
     * with true and removing it with false; the image and flag change only when a POI is present.
     */
    private void setCheckLayoutListener() {
        checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view is checkLayout, so this finds the same checkbox image as
                // checkBoxView.
                ImageView checkImage = (ImageView) v.findViewById(R.id.location_search_item_checkbox_view);
                if (!mCurLocationChecked
                        && mCustomPoi != null) {
                    LocationAddManager.getInstance().changeLocation(mCustomPoiService.toLocation(mCustomPoi), -1, true);
                    checkImage.setImageResource(R.drawable.location_add_checked);
                    mCurLocationChecked = true;
                } else if (mCurLocationChecked
                        && mCustomPoi != null) {
                    LocationAddManager.getInstance().changeLocation(mCustomPoiService.toLocation(mCustomPoi), -1, false);
                    checkImage.setImageResource(R.drawable.location_add_unchecked);
                    mCurLocationChecked = false;
                }
            }
        });
    }

    public void setCheckedInVisable() {
        checkBoxView.setVisibility(GONE);
    }

    public void setCustomLocationChecked() {
        checkBoxView.setImageResource(R.drawable.location_add_checked);
        mCurLocationChecked = true;

    }

    public void setCustomLocationUnchecked() {
        checkBoxView.setImageResource(R.drawable.location_add_unchecked);
        mCurLocationChecked = false;
    }

    public void setCreateCustomPoiCallback(CreateCustomPoiCallback createCustomPoiCallback) {
        mCreateCustomPoiCallback = createCustomPoiCallback;
    }

    private String queryText;
    public void setQueryText(String queryText){
        this.queryText=queryText;
    }

    /**
     * Scans the plan cache's location map by index and returns 1-based day numbers for each entry
     * holding an equal Location; an empty list comes back when the location or map is null.
     */
    private List<Integer> getLocationAddedDayIndexList(Location location) {
        List<Integer> list = new ArrayList<>();
        if (location == null || BrinenexApplication.mPlanCache.getLocationMap() == null)
            return list;

        for (int i = 0; i < BrinenexApplication.mPlanCache.getLocationMap().size(); i++) {
            if(BrinenexApplication.mPlanCache.getLocationMap().get(i).contains(location)) {
                list.add(i + 1);
            }
        }
        return list;
    }

    /**
     * Relies on Location equality, since toLocation builds a new object that must match an entry
     * in the list; null or empty lists give false.
     */
    private boolean checkCurLocationIsAdded(List<Location> locations, CustomPoi customPoi) {
        return locations != null && locations.size() > 0
                && customPoi!=null
                && locations.contains(mCustomPoiService.toLocation(customPoi));
    }

    /**
     * Sorts the day numbers ascending, writes the first as "D" plus the number, appends the rest
     * with a "、D" separator, and adds the suffix only when the list is non-empty, so an empty list
     * gives "".
     */
    private String getDayAdd(List<Integer> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null && list.size() > 0) {
            Collections.sort(list);
            sb.append("D" + String.valueOf(list.get(0)));
        }
        for (int i = 1; i < list.size(); i++) {
            if (list.get(i) == list.get(i - 1)) {
                i++;
            } else {
                sb.append("、D" + String.valueOf(list.get(i)));
            }
        }
        if (list != null && list.size() > 0) {
            sb.append("已添加");
        }
        return sb.toString();
    }

    /**
     * Implemented by the host to react to the create button and to taps on the shown POI row.
     */
    public interface CreateCustomPoiCallback {
        /**
         * @param checked 新添加的自定义地点是否是选中状态
         */
        void clickCustomPoi(Location location, boolean checked);

        void create();
    }
}
