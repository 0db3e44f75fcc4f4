/*
 * Shows a trip's locations, grouped by day, on a map drawn by a local HTML page inside a WebView.
 * onCreate takes the per-day lists from the intent or from saved state, drops entries without
 * valid coordinates, counts what is left, then builds the views and the day picker. Java drives
 * the page through javascript: URLs (showmap, showLocation, showCurLocation, focusCurLocation).
 * The page calls back through the "jsObject" bridge: show once it is ready, setIndex when the
 * selection moves, and detail to open a location. mIsShowAll and mCurrentDay choose whether all
 * days or one day is on the map, mCurLocationIndex is the selected location inside that set, and
 * together they decide which prev/next button images are shown.
 */
package com.jalrarex.brinenex.moudles.location;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.app.MapLocationManager;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.common.view.CustomDayPicker;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.VO.DayVO;
import com.jalrarex.brinenex.model.VO.PositionVO;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationListMapActivity extends BaseActivity {
    /**
     * Intent and saved-state keys are prefixed with the class name. The same keys are used in
     * onCreate and onSaveInstanceState.
     */
    public static final String EXTRA_LOCATION_LIST = LocationListMapActivity.class.getName() + "_locations";
    public static final String EXTRA_CUR_DAY = LocationListMapActivity.class.getName() + "_cur_day";

    /**
     * Zero-based day index; -1 means no single day was chosen, which onCreate turns into all-days
     * mode.
     */
    private int mCurrentDay = -1;
    private WebView mWebView;
    /**
     * Position of the selected location: counted across all days when mIsShowAll is true,
     * otherwise inside mLocations.get(mCurrentDay).
     */
    private int mCurLocationIndex = 0;
    private ImageView mMapPre;
    private ImageView mMapNext;
    private ImageView mMapCurPosition;
    private CommonDialog mNoMyLocationTipDialog;
    private CustomDayPicker mDayPicker;
    private boolean mIsShowAll = true;
    /**
     * Sum of the list sizes after checkIllegalLocation has run, so it matches the running index
     * produced by getAllLocationJson.
     */
    private int mTotalLocationCount;
    /**
     * Starts at 10000.0, 10000.0, which is outside any real latitude or longitude, until initData
     * or a location callback writes a position into it; the object is updated in place, never
     * replaced.
     */
    private final PositionVO mCurPosition = new PositionVO(10000.0, 10000.0);
    /**
     * One inner list per trip day, in day order; an inner list may be null and is skipped by the
     * code that reads it.
     */
    private final ArrayList<ArrayList<Location>> mLocations = new ArrayList<ArrayList<Location>>();
    /**
     * Picker value 0 selects all days, and value n selects zero-based day n - 1; for example,
     * value 3 sets mCurrentDay to 2. Choosing 0 leaves mCurrentDay at its previous value. The map
     * is redrawn first, and then the selection is reset to the first location.
     */
    private CustomDayPicker.OnDayChangedListener mOnDayChangedListener = new CustomDayPicker.OnDayChangedListener() {

        @Override
        public void onChanged(int newValue, int oldValue) {
            Logger.d("json_map", "daychanged: newValue =" + newValue + " oldvalue=" + oldValue);
            if (newValue == 0) {
                mIsShowAll = true;
            } else {
                mIsShowAll = false;
                mCurrentDay = newValue - 1;
            }
            showMap();
            mCurLocationIndex = 0;
            updateMapShow();
        }
    };
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                // Moves back one location only while the index is above 0, so it never goes below
                // the first location.
                case R.id.location_list_map_up:
                    if (mCurLocationIndex > 0) {
                        mCurLocationIndex -= 1;
                        showLocation();
                        updateMapShow();
                    }
                    break;

                // The upper limit depends on the mode: the total count across all days, or the
                // size of the current day's list. Both keep the index at most size - 1.
                case R.id.location_list_map_down:
                    if (mIsShowAll) {
                        if (mCurLocationIndex < mTotalLocationCount - 1) {
                            mCurLocationIndex += 1;
                            showLocation();
                            updateMapShow();
                        }
                    } else {
                        if (mCurrentDay >= mLocations.size())
                            return;
                        List<Location> curDayLo = mLocations.get(mCurrentDay);
                        if (curDayLo != null && mCurLocationIndex < curDayLo.size() - 1) {
                            mCurLocationIndex += 1;
                            showLocation();
                            updateMapShow();
                        }
                    }
                    break;
                // With no usable position, a one-button tip dialog is shown instead of moving the
                // map.
                case R.id.location_list_map_my_position:
                    if (!Utils.validCoordinate(mCurPosition.latitude, mCurPosition.longitude)) {
                        if (mNoMyLocationTipDialog == null || !Utils.validCoordinate(mCurPosition.latitude, mCurPosition.longitude)) {
                            mNoMyLocationTipDialog = new CommonDialog(LocationListMapActivity.this);
                            mNoMyLocationTipDialog.setHasTitleBar(false);
                            mNoMyLocationTipDialog.setHasCancelButton(false);
                            mNoMyLocationTipDialog.setConfirmButtonText(getString(R.string.common_i_know));
                            mNoMyLocationTipDialog.setTip(getString(R.string.error_getting_my_location));
                        }
                        mNoMyLocationTipDialog.show();
                    } else {
                        focusMyLocation();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast is unchecked; the extra must hold a list of per-day lists of Location.
        final ArrayList<ArrayList<Location>> locations = (ArrayList<ArrayList<Location>>) getIntent()
                .getSerializableExtra(EXTRA_LOCATION_LIST);
        mCurrentDay = getIntent().getIntExtra(EXTRA_CUR_DAY, -1);
        ArrayList<ArrayList<Location>> locationsToShow = locations;
        // Saved state is read only when the intent carries no list. If the intent does carry one,
        // mCurrentDay comes from the intent, even when the activity is recreated.
        if (locationsToShow == null && savedInstanceState != null && savedInstanceState
                .containsKey(EXTRA_LOCATION_LIST)) {
            locationsToShow = (ArrayList<ArrayList<Location>>) savedInstanceState.getSerializable(EXTRA_LOCATION_LIST);
            mCurrentDay = savedInstanceState.getInt(EXTRA_CUR_DAY, -1);
        }
        mIsShowAll = (mCurrentDay == -1);
        if (locationsToShow != null) {
            mLocations.addAll(locationsToShow);
            // Filtering runs before counting, so mTotalLocationCount and the page's indices ignore
            // dropped entries.
            checkIllegalLocation();
            for (List<Location> locos : mLocations) {
                if (locos != null)
                    mTotalLocationCount += locos.size();
            }
        }
        setContentView(R.layout.location_list_map);
        setTitle("\u884c\u7a0b\u5730\u56fe");
        initView();
        initData();
        // Registers for periodic position updates; onDestroy calls destory on the same manager.
        BrinenexApplication.getMapLocationManager().requestLocationPeriod(mLocationReference);
    }

    private void checkIllegalLocation() {
        for (List<Location> day : mLocations) {
            // A null day stays null in mLocations. The fresh local list only lets the inner loop
            // run over nothing.
            if (day == null) {
                day = new ArrayList<Location>();
            }
            for (int i = 0; i < day.size(); i++) {
                Location loc = day.get(i);
                if (loc == null || !Utils.validCoordinate(loc.latitude, loc.longitude)) {
                    // After a removal, i is stepped back so that the element shifted into slot i
                    // is checked too. For example, with [bad, B], index 0 is removed, i becomes
                    // -1, and the next pass checks B at 0.
                    day.remove(i);
                    i--;
                }
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        mWebView = (WebView) findViewById(R.id.location_list_map);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mMapPre = (ImageView) findViewById(R.id.location_list_map_up);
        mMapNext = (ImageView) findViewById(R.id.location_list_map_down);
        mMapCurPosition = (ImageView) findViewById(R.id.location_list_map_my_position);
        mMapPre.setOnClickListener(mOnClickListener);
        mMapNext.setOnClickListener(mOnClickListener);
        mMapCurPosition.setOnClickListener(mOnClickListener);

        mDayPicker = (CustomDayPicker) findViewById(R.id.location_list_map_day_picker);
        mDayPicker.setOnDayChangedListener(mOnDayChangedListener);

        // The bridge is registered before loadUrl so the page's scripts can reach "jsObject" once
        // the page has loaded.
        mWebView.addJavascriptInterface(new JsObject(), "jsObject");
        mWebView.loadUrl("file:///android_asset/location_list_map.html");
    }

    private void initData() {
        // Passes mCurrentDay + 2 as the second argument, so -1 (all days) becomes 1 and day index
        // 0 becomes 2.
        mDayPicker.setItems(buildDayList(), mCurrentDay + 2);
        if (BrinenexApplication.getMapLocationManager() != null) {
            com.jalrarex.brinenex.model.VO.PositionVO value = BrinenexApplication.getMapLocationManager().getLocation();
            if (value != null) {
                mCurPosition.latitude = value.latitude;
                mCurPosition.longitude = value.longitude;
            }
        }
    }

    /**
     * Builds one picker entry per day, named "DAY n" from 1. Its locationName joins that day's
     * distinct trimmed city names, in first-seen order, with "-". For example, cities "Paris", "
     * Paris " and "Lyon" give "Paris-Lyon". Null locations and empty city names are skipped, and
     * an empty day gets "".
     */
    private List<DayVO> buildDayList() {
        List<DayVO> result = new ArrayList<DayVO>();
        int size = mLocations.size();
        int day;

        StringBuilder builder = new StringBuilder(20);
        Set<String> cityMap = new HashSet<String>(5);

        for (int i = 0; i < size; i++) {
            DayVO dayitem = new DayVO();
            day = i + 1;
            dayitem.day = day;
            dayitem.dayName = "DAY " + (day);
            List<Location> dayLocations = mLocations.get(i);
            // The set and the builder are reused for every day, so they are cleared before each
            // one.
            cityMap.clear();
            builder.setLength(0);
            if (!Utils.emptyCollection(dayLocations)) {
                for (Location item : dayLocations) {
                    if (item == null) {
                        continue;
                    }
                    String cityName = item.city;
                    if (TextUtils.isEmpty(cityName)) {
                        continue;
                    } else {
                        cityName = cityName.trim();
                    }
                    if (cityMap.contains(cityName)) {
                        continue;
                    } else {
                        cityMap.add(cityName);
                        builder.append(cityName);
                        builder.append("-");
                    }
                }

                if (builder.length() > 0) {
                    // Removes the trailing "-" left by the last appended city.
                    builder.deleteCharAt(builder.length() - 1);
                }
            }
            dayitem.locationName = builder.toString();
            result.add(dayitem);
        }
        return result;
    }

    /**
     * Swaps enabled and disabled images only; the click handler checks the same limits itself. In
     * day mode, an empty day disables both buttons. If mCurrentDay is out of range, the next image
     * is left as it was.
     */
    private void initMapBtnShow() {
        if (mCurLocationIndex > 0) {
            mMapPre.setImageResource(R.drawable.location_list_map_pre_bg);
        } else {
            mMapPre.setImageResource(R.drawable.location_list_prevmap_disabled);
        }
        if (mIsShowAll) {
            if (mCurLocationIndex < mTotalLocationCount - 1) {
                mMapNext.setImageResource(R.drawable.location_list_map_next_bg);
            } else {
                mMapNext.setImageResource(R.drawable.location_list_nextmap_disabled);
            }
        } else {
            if (mCurrentDay > -1 && mLocations.size() > mCurrentDay) {
                List<Location> curDayLo = mLocations.get(mCurrentDay);
                if (Utils.emptyCollection(curDayLo)) {
                    mMapPre.setImageResource(R.drawable.location_list_prevmap_disabled);
                    mMapNext.setImageResource(R.drawable.location_list_nextmap_disabled);
                } else {
                    if (mCurLocationIndex < curDayLo.size() - 1) {
                        mMapNext.setImageResource(R.drawable.location_list_map_next_bg);
                    } else {
                        mMapNext.setImageResource(R.drawable.location_list_nextmap_disabled);
                    }
                }
            }
        }
    }

    private void updateMapShow() {
        initMapBtnShow();
    }

    /**
     * Builds the JSON for one day, with "day" set to -1 and "index" counting from 0 within that
     * day. It relies on checkIllegalLocation having removed null entries.
     */
    private String getLocationJsonArray(int day) {
        JSONArray arr = new JSONArray();
        int index = 0;
        if (!Utils.outOfBounds(day, mLocations)) {
            List<Location> locations = mLocations.get(day);
            if (locations != null) {
                for (int i = 0; i < locations.size(); i++) {
                    arr.put(parseToJsonObject(locations.get(i), -1, index));
                    index++;
                }
            }
        }
        return arr.toString();
    }

    /**
     * Three fixed category strings map to the image/category pairs food, sight and hotel. Any
     * other value, including null, gets more.png and "more". On a JSONException the partly filled
     * object is returned.
     */
    private JSONObject parseToJsonObject(Location location, int day, int index) {
        JSONObject json = new JSONObject();
        try {
            json.put("name", location.name);
            json.put("name_en", location.name_en);
            json.put("lat", location.latitude);
            json.put("lng", location.longitude);
            json.put("city", location.city);
            json.put("country", location.country);
            json.put("day", day);
            if ("\u7f8e\u98df".equals(location.category)) {
                json.put("image", "food.png");
                json.put("category", "food");
            } else if ("\u666f\u70b9".equals(location.category)) {
                json.put("image", "sight.png");
                json.put("category", "sight");
            } else if ("\u4f4f\u5bbf".equals(location.category)) {
                json.put("image", "hotel.png");
                json.put("category", "hotel");
            } else {
                json.put("image", "more.png");
                json.put("category", "more");
            }
            json.put("index", index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private String getAllLocationJson() {
        // day starts at -1 and is incremented before the null check, so day numbers stay aligned
        // with list positions even when a day is null. index runs across all days; for example,
        // sizes 2 and 3 give indices 0 and 1 on day 0, and 2, 3 and 4 on day 1.
        int day = -1;
        JSONArray arr = new JSONArray();
        int index = 0;
        for (List<Location> oneDay : mLocations) {
            day++;
            if (oneDay == null)
                continue;
            for (Location location : oneDay) {
                arr.put(parseToJsonObject(location, day, index));
                index++;
            }
        }
        return arr.toString();
    }

    /**
     * Rejects a null location, a latitude or longitude exactly 0, a latitude beyond ±90 and a
     * longitude beyond ±180. For example, (0, 120) and (45, 200) both fail.
     */
    private boolean isLocationLegal(Location loc) {
        if (loc == null)
            return false;
        if (loc.latitude == 0 || loc.longitude == 0) {
            return false;
        }
        if (Math.abs(loc.latitude) > 90) {
            return false;
        }
        if (Math.abs(loc.longitude) > 180) {
            return false;
        }
        return true;
    }

    private void showLocation() {
        // The page reads this index in the mode last passed to showmap.
        mWebView.loadUrl("javascript:showLocation(" + mCurLocationIndex + ")");
    }

    /**
     * Bridge methods called by the page's scripts. They run on a WebView thread, not the UI
     * thread, so show and setIndex post their work to the UI thread.
     */
    class JsObject {

        @JavascriptInterface
        public void show() {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    // Set first so that showMyLocation, and later focusMyLocation, send their
                    // calls to the page.
                    mMapInited = true;
                    showMap();
                    showMyLocation();// 显示用户位置
                    mCurLocationIndex = 0;
                    updateMapShow();
                }
            });
        }

        @JavascriptInterface
        public void setIndex(final int index) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    // Keeps the Java-side selection in step with a selection made on the page,
                    // then refreshes the button images.
                    mCurLocationIndex = index;
                    initMapBtnShow();
                }
            });
        }

        /**
         * Turns the page's index back into a Location. In all-days mode it walks the days,
         * subtracting each size; for example, with sizes [2, 3], index 3 becomes 1 on the second
         * day. An index out of range leaves target null, and nothing is opened.
         */
        @JavascriptInterface
        public void detail(final int index) {
            Location target = null;
            if (!mIsShowAll) {
                List<Location> temps = mLocations.get(mCurrentDay);
                if (temps != null && index >= 0 && index < temps.size()) {
                    target = temps.get(index);
                }
            } else {
                int tagetIndex = index;
                for (ArrayList<Location> dayloc : mLocations) {
                    if (dayloc == null)
                        continue;
                    if (tagetIndex >= dayloc.size()) {
                        tagetIndex -= dayloc.size();
                    } else {
                        target = dayloc.get(tagetIndex);
                        break;
                    }
                }
            }
            if (target != null) {
                Intent intent = new Intent(LocationListMapActivity.this, LocationDetailActivity.class);
                intent.putExtra("location_entity", target);
                intent.putExtra("location_mode_type", LocationDetailActivity.MODE_EDIT_TIME_MEMO);
                startActivity(intent);
            }
        }
    }

    /**
     * False until the page calls show. It gates the javascript calls that need a ready map.
     */
    private boolean mMapInited = false;

    private void showMyLocation() {
        if (mMapInited && Utils.validCoordinate(mCurPosition.latitude, mCurPosition.longitude)) {
            // The doubles are written straight into the call, such as showCurLocation(48.85,2.35).
            mWebView.loadUrl("javascript:showCurLocation(" + mCurPosition.latitude + "," + mCurPosition.longitude + ")");
        }
    }

    private void focusMyLocation() {
        // Does nothing before the page is ready.
        if (!mMapInited)
            return;
        if (Utils.validCoordinate(mCurPosition.latitude, mCurPosition.longitude)) {
            mWebView.loadUrl("javascript:focusCurLocation()");
        } else {
            Toast.show(getString(R.string.error_get_user_location));
        }
    }

    private void showMap() {
        // In all-days mode the page gets every location with true and day 0; otherwise it gets one
        // day's list with false and that day's index.
        if (mIsShowAll) {
            String result = getAllLocationJson();
            // The JSON is embedded in a single-quoted JavaScript string, so every \ and ' gets
            // one more backslash and the page's JSON.parse reads the JSON as built. For example,
            // O'Hare becomes O\'Hare, and the \" of a quote in a name stays \" for JSON.parse.
            String javascript = "javascript:showmap(" + "'" + result.replace("\\", "\\\\").replace("'", "\\'") + "'"
                    + "," + true + ","
                    + 0 + ")";
            mWebView.loadUrl(javascript);
        } else {
            String result = getLocationJsonArray(mCurrentDay);
            String javascript = "javascript:showmap(" + "'" + result.replace("\\", "\\\\").replace("'", "\\'") + "'"
                    + "," + false + ","
                    + mCurrentDay + ")";
            mWebView.loadUrl(javascript);
        }
    }


    /**
     * Writes each non-null position into mCurPosition and redraws the user's marker. Failures are
     * ignored, so the last known position stays.
     */
    private com.jalrarex.brinenex.app.MapLocationManager.LocationChangeCallBack mLocationReference = new MapLocationManager.LocationChangeCallBack() {

        @Override
        public void onLocationChange(com.jalrarex.brinenex.model.VO.PositionVO value) {
            if (value != null) {
                mCurPosition.latitude = value.latitude;
                mCurPosition.longitude = value.longitude;
                showMyLocation();
            }
        }

        @Override
        public void onLocateFail() {
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the filtered lists and the current day. onCreate reads them back only when the
        // intent lacks a list.
        outState.putSerializable(EXTRA_LOCATION_LIST, mLocations);
        outState.putInt(EXTRA_CUR_DAY, mCurrentDay);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Paired with requestLocationPeriod in onCreate.
        BrinenexApplication.getMapLocationManager().destory();
        super.onDestroy();
    }
}
