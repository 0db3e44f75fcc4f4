/*
 * Shows one location on a map drawn by a local HTML page in a WebView, along with up to ten nearby
 * places from a server search and the user's own position. Java talks to the page only through
 * javascript: URLs. The page reports readiness by calling showWindows on the bridge object, which
 * sets mIsJSLoaded. Search results and position fixes that arrive earlier wait in fields and are
 * drawn at that point. loadData starts the search, sortNearByList and getNearByList bucket and
 * trim the results, and showNearDataList serializes them; a coordinate corrected through
 * LocationSetCoordinateActivity is handed back to the caller from finish.
 */
package com.jalrarex.brinenex.moudles.location;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.app.MapLocationManager;
import com.jalrarex.brinenex.common.view.SelectMapAppDialog;
import com.jalrarex.brinenex.connection.ConnectionManager;
import com.jalrarex.brinenex.connection.LocationConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.VO.LocationNearVO;
import com.jalrarex.brinenex.model.VO.LocationVO;
import com.jalrarex.brinenex.model.VO.PositionVO;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.util.NetWork;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.Utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationDetailMapActivity extends BaseActivity {

    /**
     * The same key serves the incoming intent extra, the saved instance state and the result
     * Intent built in finish.
     */
    public static final String LOCATION_ENTITY = "location_entity";
    /**
     * Matched in onActivityResult to pick out the coordinate correction result.
     */
    private final static int REQUEST_CODE_RESET_COORDINATE = 101;

    private Location mLocation;

    /**
     * Created on the UI thread; the JsObject methods are called on a WebView background thread, so
     * they post their work here before touching views or fields.
     */
    private Handler mHandler = new Handler();

    private WebView mLocationMapView;
    /**
     * Ordered markers sent to the page; an entry's position plus one is the index the page passes
     * back to detail.
     */
    private List<LocationVO> mNearByList = new ArrayList<LocationVO>();
    private ImageView mMyLocationView;
    private SelectMapAppDialog mSelectMapAppDialog;

    /**
     * Final and filled in place: loadData and the location callback overwrite its latitude and
     * longitude instead of replacing the object.
     */
    private final PositionVO mCurPosition = new PositionVO(); // 当前位置的坐标
    /**
     * JS是否加载完毕
     */
    private boolean mIsJSLoaded = false;
    /**
     * Category buckets, filled by sortNearByList and emptied before each new result set.
     */
    private List<LocationVO> mSightList = new ArrayList<LocationVO>();
    private List<LocationVO> mFoodList = new ArrayList<LocationVO>();
    private List<LocationVO> mHotelList = new ArrayList<LocationVO>();
    private List<LocationVO> mOtherList = new ArrayList<LocationVO>();
    private View mLoadingLayout;

    /**
     * Locale.US symbols keep a dot as the decimal separator, so the formatted text always parses
     * with Double.parseDouble; six places round 41.8234567 to 41.823457.
     */
    private DecimalFormat mDecimalFormat = new DecimalFormat("0.000000", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * True while a nearby search is in flight; onBackPressed swallows the first back press while
     * it is set.
     */
    private boolean mIsSearching = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.location_detail_map);

        mLocation = getIntent().getParcelableExtra("location_entity");
        if (savedInstanceState != null) {
            // On recreation the saved copy wins over the intent extra, so a corrected coordinate
            // survives a rotation.
            mLocation = savedInstanceState.getParcelable(LOCATION_ENTITY);
        }
        setTitle("地图");

        initView();
        // initView must run first because loadData shows the loading view it looks up.
        loadData();

        // 重启获取一次位置
        BrinenexApplication.getMapLocationManager().requestLocationOnce(mLocationReference);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        mLocationMapView = (WebView) findViewById(R.id.location_detail_map);
        // The page's scripts and the bridge registered below both need JavaScript enabled.
        mLocationMapView.getSettings().setJavaScriptEnabled(true); // 设置WebView属性,运行执行js脚本
        mLocationMapView.setWebChromeClient(new WebChromeClient());
        mMyLocationView = (ImageView) findViewById(R.id.location_detail_map_my_position);
        mMyLocationView.setOnClickListener(mOnClickListener);

        mLoadingLayout = findViewById(R.id.location_detail_map_loading_layout);
        mLoadingLayout.setVisibility(View.GONE);
        mLoadingLayout.setOnClickListener(mOnClickListener);

        // 修正位置
        View resetPosition = findViewById(R.id.location_detail_map_reset_position);
        // 只有自建点和已安排的点才有可能出现无法准确定位的情况
        if (mLocation.poi_id <= 0 && mLocation.plan_id > 0) {
            resetPosition.setVisibility(View.VISIBLE);
            resetPosition.setOnClickListener(mOnClickListener);
        } else {
            resetPosition.setVisibility(View.GONE);
        }

        // js调用java对象
        mLocationMapView.addJavascriptInterface(new JsObject(), "jsObject");
        // Loading is asynchronous; the page calls showWindows when it is ready, and only then do
        // javascript: calls have an effect.
        mLocationMapView.loadUrl("file:///android_asset/location_detail_map.html");
    }

    private void loadData() {
        if (mLocation != null) {
            // Built from the location's current coordinates, so a second call after a correction
            // searches around the new point.
            PositionVO center = new PositionVO();
            center.latitude = mLocation.latitude;
            center.longitude = mLocation.longitude;

            // Offline, no search runs and no loading view appears, but the cached user position is
            // still copied below.
            if (NetWork.isAvailable()) { // 网络可用
                mIsSearching = true;
                showLoadingLayout();
                // The search excludes nothing by itself; the location's poi_id is passed alongside
                // the centre point. Both onSuccess and onFailure clear the searching flag and
                // hide the loading view.
                LocationConnectionManager.searchNearBy(this, center, mLocation.poi_id, new HttpResponseHandler<LocationNearVO>() {
                    @Override
                    public void onFailure(int statusCode, Throwable error) {
                        Toast.show("暂时无法获取附近的地点");
                        mIsSearching = false;
                        hideLoadingLayout();
                    }

                    @Override
                    public void onSuccess(int statusCode, LocationNearVO response) {
                        mIsSearching = false;
                        hideLoadingLayout();
                        // A null response or list leaves the previous buckets and markers
                        // untouched.
                        if (response != null && response.locationVOList != null) {
                            List<LocationVO> list = response.locationVOList;
                            // Each result set replaces the old one; without clearing, a repeat
                            // search after a correction would append to the earlier lists.
                            mSightList.clear();
                            mFoodList.clear();
                            mHotelList.clear();
                            mOtherList.clear();
                            mNearByList.clear();
                            sortNearByList(list);
                            getNearByList();
                            // If the page is not ready yet, showWindows draws mNearByList later.
                            if (mIsJSLoaded) {
                                showNearDataList();
                            }
                        }
                    }
                });
            }

            // 获取已经定位好的信息
            MapLocationManager mapLocationManager = BrinenexApplication.getMapLocationManager();
            if (mapLocationManager != null) {
                // No cached fix leaves mCurPosition unchanged until the location callback fires.
                PositionVO location = mapLocationManager.getLocation();
                if (location != null) {
                    mCurPosition.latitude = location.latitude;
                    mCurPosition.longitude = location.longitude;
                }
            }
        }
    }

    /**
     * 隐藏加载框
     */
    private void hideLoadingLayout() {
        // The loading view is only hidden and stays in the root layout for later searches.
        mLoadingLayout.setVisibility(View.GONE);
    }

    /**
     * 显示加载框
     */
    private void showLoadingLayout() {
        // Only showing is animated; hideLoadingLayout simply sets GONE.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        mLoadingLayout.startAnimation(animation);
        mLoadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // While searching, back only clears the flag and stays on screen; a second press leaves.
        if (mIsSearching) {
            mIsSearching = false;
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The menu is rebuilt on every prepare. The navigation item is offered only when the
        // location itself has a valid coordinate.
        menu.clear();
        // Returning true shows the inflated navigation item.
        if (Utils.validCoordinate(mLocation.latitude, mLocation.longitude)) {
            getMenuInflater().inflate(R.menu.location_detail_map_menu, menu);
            return true;
        }
        // Otherwise the cleared menu stays empty.
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(LOCATION_ENTITY, mLocation);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.location_detail_map_navigation) {
            // Navigation also needs a valid user position as the start point, not just the target.
            if (mLocation != null && mCurPosition != null && Utils.validCoordinate(mCurPosition.latitude, mCurPosition.longitude)) {
                if (mSelectMapAppDialog == null) {
                    mSelectMapAppDialog = new SelectMapAppDialog(this, mCurPosition, mLocation);
                }
                mSelectMapAppDialog.show();
            } else {
                Toast.show(getString(R.string.error_get_user_location));
            }
        }
        // The selection is passed to the base class even when handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * 对获取的附近地点分类
     *
     * @param response
     */
    private void sortNearByList(List<LocationVO> response) {
        for (LocationVO locationVO : response) {
            // Null entries and entries without a location are dropped, not put into the other
            // bucket.
            if (locationVO != null && locationVO.location != null) {
                if ("景点".equals(locationVO.location.category)) {
                    mSightList.add(locationVO);
                } else if ("美食".equals(locationVO.location.category)) {
                    mFoodList.add(locationVO);
                } else if ("住宿".equals(locationVO.location.category)) {
                    mHotelList.add(locationVO);
                } else {
                    mOtherList.add(locationVO);
                }
            }
        }
    }

    /**
     * Registered as "jsObject", so the page calls these methods by that name.
     */
    class JsObject {

        @JavascriptInterface
        public void showWindows() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Set on the UI thread, the same thread that reads it in onSuccess and the
                    // location callback.
                    mIsJSLoaded = true;
                    showFirstWindow();
                    showNearDataList();
                    // 如果定位成功,js加载完毕的时候,显示我的位置
                    if (Utils.validCoordinate(mCurPosition.latitude, mCurPosition.longitude)) {
                        showMyLocation();
                    }
                }
            });
        }

        @JavascriptInterface
        public void detail(final int index) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Index 0 is the main location from showFirstWindow, so only 1 to size is
                    // accepted; index 3 opens mNearByList.get(2).
                    if (index > 0 && index <= mNearByList.size()) {
                        Intent intent = new Intent(LocationDetailMapActivity.this, LocationDetailActivity.class);
                        intent.putExtra("location_entity", mNearByList.get(index - 1).location);
                        // The nearby place opens in add-to-plan mode.
                        intent.putExtra("location_mode_type", LocationDetailActivity.MODE_ADD_TO_PLAN);
                        startActivity(intent);
                    }
                }
            });
        }

    }

    /**
     * Appends up to 5 sights, 3 food, 1 hotel and 1 other, then tops up from the leftovers until
     * 10. Example: 8 sights, 1 food, 0 hotels and 4 others give 5+1+0+1 = 7; the leftovers are 3
     * sights then 3 others, and the first 3 sights bring the total to 10.
     */
    private void getNearByList() {
        List<LocationVO> leftovers = new ArrayList<LocationVO>();

        if (mSightList.size() > 5) {
            mNearByList.addAll(mSightList.subList(0, 5));
            leftovers.addAll(mSightList.subList(5, mSightList.size()));
        } else {
            mNearByList.addAll(mSightList);
        }

        if (mFoodList.size() > 3) {
            mNearByList.addAll(mFoodList.subList(0, 3));
            leftovers.addAll(mFoodList.subList(3, mFoodList.size()));
        } else {
            mNearByList.addAll(mFoodList);
        }

        if (mHotelList.size() > 1) {
            mNearByList.addAll(mHotelList.subList(0, 1));
            leftovers.addAll(mHotelList.subList(1, mHotelList.size()));
        } else {
            mNearByList.addAll(mHotelList);
        }

        // 其他的只取一个
        if (mOtherList.size() >= 1) {
            mNearByList.addAll(mOtherList.subList(0, 1));
            leftovers.addAll(mOtherList.subList(1, mOtherList.size()));
        } else {
            mNearByList.addAll(mOtherList);
        }

        // 不足10条，将剩下来的依次累加
        for (int i = 0; i < leftovers.size(); i++) {
            if (mNearByList.size() >= 10) {
                break;
            }

            mNearByList.add(leftovers.get(i));
        }
    }

    /**
     * The loading layout also uses this listener but has no case here, so a click on it does
     * nothing.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.location_detail_map_my_position:
                    focusMyLocation();
                    break;
                case R.id.location_detail_map_reset_position:
                    resetCoordinate();
                    break;
            }
        }
    };

    private void resetCoordinate() {
        Intent intent = new Intent(this, LocationSetCoordinateActivity.class);
        // The current name, city and coordinates give the picker its starting point.
        intent.putExtra(LocationSetCoordinateActivity.EXTRA_LOCATION_NAME, mLocation.getName());
        intent.putExtra(LocationSetCoordinateActivity.EXTRA_CITY, mLocation.city);
        intent.putExtra(LocationSetCoordinateActivity.EXTRA_LAT, mLocation.latitude);
        intent.putExtra(LocationSetCoordinateActivity.EXTRA_LNG, mLocation.longitude);
        startActivityForResult(intent, REQUEST_CODE_RESET_COORDINATE);
    }

    /**
     * 表明位置修改标志，用来判断是否回传Intent
     */
    private boolean mIsLocationCoordinateChanged = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_RESET_COORDINATE:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // 地图上点击的经纬度
                        double lat = data.getDoubleExtra(LocationSetCoordinateActivity.EXTRA_LAT, 10000);
                        double lng = data.getDoubleExtra(LocationSetCoordinateActivity.EXTRA_LNG, 10000);
                        // 这个城市是反向获取的误差大，优先用该次返回的结果
                        String city = data.getStringExtra(LocationSetCoordinateActivity.EXTRA_CITY);

                        // Compared before rounding, so a value that differs only past the sixth
                        // decimal still counts as a change.
                        if (lat != mLocation.latitude || lng != mLocation.longitude) { // 修正位置了

                            mIsLocationCoordinateChanged = true;
                            // Formatting then parsing rounds to six places, e.g. 2.3456789 becomes
                            // 2.345679.
                            mLocation.latitude = Double.parseDouble(mDecimalFormat.format(lat));
                            mLocation.longitude = Double.parseDouble(mDecimalFormat.format(lng));
                            // The returned city replaces the stored one even when that extra is
                            // null.
                            mLocation.city = city;
                            if (Utils.validCoordinate(mLocation.latitude, mLocation.longitude)) {
                                // Redraws the main marker at the corrected point, then searches
                                // around it again.
                                showFirstWindow();
                                loadData(); // 修正后搜索附近
                            } else {
                                // With an invalid coordinate nothing can be placed, so the page is
                                // told to clear everything.
                                mLocationMapView.loadUrl("javascript:clearAll()");
                            }
                            // The navigation item depends on the coordinate's validity, so the
                            // menu is rebuilt.
                            invalidateOptionsMenu();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void finish() {
        // Without a change no result is set, and the caller gets the default RESULT_CANCELED.
        if (mIsLocationCoordinateChanged) {
            Intent data = new Intent();
            data.putExtra(LOCATION_ENTITY, mLocation);
            setResult(RESULT_OK, data);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        ConnectionManager.cancel(this);
        BrinenexApplication.getMapLocationManager().destory();
        super.onDestroy();
    }

    /**
     * Sends a one-element array for the main location with index 0; the image names here end in
     * ".png", unlike those in showNearDataList.
     */
    private void showFirstWindow() {
        if (mLocation != null) {
            JSONArray resultLists = new JSONArray();
            JSONObject object = new JSONObject();
            try {
                object.put("name", mLocation.name);
                object.put("lat", mLocation.latitude);
                object.put("lng", mLocation.longitude);
                object.put("name_en", mLocation.name_en);
                object.put("index", 0);
                object.put("city", mLocation.city);
                object.put("country", mLocation.country);

                if ("美食".equals(mLocation.category)) {
                    object.put("image", "food.png");
                    object.put("category", "food");
                } else if ("景点".equals(mLocation.category)) {
                    object.put("image", "sight.png");
                    object.put("category", "sight");
                } else if ("住宿".equals(mLocation.category)) {
                    object.put("image", "hotel.png");
                    object.put("category", "hotel");
                } else {
                    object.put("image", "more.png");
                    object.put("category", "more");
                }
            } catch (JSONException e) {
                // On JSONException the partly filled object is still sent.
                e.printStackTrace();
            }

            resultLists.put(object);
            // javascript中根据\'确定字符串的结束
            String str = resultLists.toString().replace("\\", "\\\\").replace("'", "\\'");

            mLocationMapView.loadUrl("javascript:showmap('" + str + "')");
        }
    }

    /**
     * Below 1000 the metres are floored, otherwise whole kilometres are truncated: 999.7 gives
     * "999m", 1999 gives "1km", 2500 gives "2km".
     */
    private String formatDistance(double distance) {
        if (distance < 1000) {
            return (int) Math.floor(distance) + "m";
        } else {
            return (int) (distance / 1000) + "km";
        }
    }

    private void showMyLocation() {
        if (mCurPosition != null) {
            // Java's double-to-string conversion always uses a dot, so the numbers read as
            // JavaScript literals.
            mLocationMapView.loadUrl("javascript:setMyPositionMarker(" + mCurPosition.latitude + "," + mCurPosition.longitude + ")");
        }
    }

    private void focusMyLocation() {
        if (Utils.validCoordinate(mCurPosition.latitude, mCurPosition.longitude)) {
            // Only a valid position is panned to; otherwise the user sees an error toast.
            mLocationMapView.loadUrl("javascript:panToPosition(" + mCurPosition.latitude + "," + mCurPosition.longitude + ")");
        } else {
            Toast.show(getString(R.string.error_get_user_location));
        }
    }

    // 描点，展示附近详情
    /* JSON格式
     * [{
     * "name":"饭店",
     * "lat":"41.82",
     * "lng":"132.41",
     * "index":"1",
     * "image":"hotel"
     * }]
     */
    private void showNearDataList() {
        // With an empty list no call is made to the page.
        if (mNearByList != null && mNearByList.size() > 0) {
            JSONArray resultLists = new JSONArray();
            try {
                for (int i = 0; i < mNearByList.size(); i++) {
                    LocationVO locationVO = mNearByList.get(i);

                    JSONObject object = new JSONObject();
                    // Every entry has a location, because sortNearByList dropped those without
                    // one.
                    object.put("name", locationVO.location.name);
                    object.put("lat", locationVO.location.latitude);
                    object.put("lng", locationVO.location.longitude);
                    object.put("name_en", locationVO.location.name_en);
                    object.put("index", i + 1);

                    // City and country are left out when empty, whereas showFirstWindow always
                    // puts them.
                    if (!StrUtils.isEmpty(locationVO.location.city)) {
                        object.put("city", locationVO.location.city);
                    }

                    if (!StrUtils.isEmpty(locationVO.location.country)) {
                        object.put("country", locationVO.location.country);
                    }

                    object.put("distance", formatDistance(locationVO.distance));

                    if ("美食".equals(locationVO.location.category)) {
                        object.put("image", "food");
                        object.put("category", "food");
                    } else if ("景点".equals(locationVO.location.category)) {
                        object.put("image", "sight");
                        object.put("category", "sight");
                    } else if ("住宿".equals(locationVO.location.category)) {
                        object.put("image", "hotel");
                        object.put("category", "hotel");
                    } else {
                        object.put("image", "more");
                        object.put("category", "more");
                    }

                    resultLists.put(object);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
            // javascript中根据\'确定字符串的结束 & 将'显示成\'
            String str = resultLists.toString().replace("\\", "\\\\").replace("'", "\\'");

            // Uses the same escaping as showFirstWindow so quotes inside names cannot end the
            // literal.
            mLocationMapView.loadUrl("javascript:loadNearMap('" + str + "')");
        }
    }

    /**
     * Each fix is copied into mCurPosition. It is drawn here only once the page is loaded; before
     * that, showWindows draws it.
     */
    private MapLocationManager.LocationChangeCallBack mLocationReference = new MapLocationManager.LocationChangeCallBack() {

        @Override
        public void onLocationChange(PositionVO position) {
            if (position != null) {
                mCurPosition.latitude = position.latitude;
                mCurPosition.longitude = position.longitude;
                // 如果js加载完毕，显示
                if (mIsJSLoaded && Utils.validCoordinate(position.latitude, position.longitude)) {
                    showMyLocation();
                }
            }
        }

        @Override
        public void onLocateFail() {
        }
    };
}
