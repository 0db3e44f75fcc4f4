/*
 * Shows nearby places on a map page that is loaded from a bundled HTML asset into a WebView, and
 * passes calls both ways between that page and Java. The page starts a handshake: it calls
 * initMap, Java answers with the target coordinates, and then the page calls show, which marks the
 * page ready and starts loadData. loadData fetches the places for mCategory, after which showMap
 * sends them as an escaped JSON string and showMyLocation draws the user's position. setData, the
 * request callbacks and the bridge share mCategory, mIsLoadingData and mLocationList. mCurPosition
 * holds the user's position, seeded in initData and updated by periodic location callbacks that
 * start in onCreateView and stop in onDestroy.
 */
package com.jalrarex.brinenex.moudles.location.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.app.MapLocationManager;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.connection.LocationConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.VO.LocationVO;
import com.jalrarex.brinenex.model.VO.PositionVO;
import com.jalrarex.brinenex.moudles.location.LocationDetailActivity;
import com.jalrarex.brinenex.util.NetWork;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationNearMapFragment extends Fragment {
    /**
     * These keys are built from LocationNearContainerFragment's class name, so they are exactly
     * the same strings as that fragment's keys.
     */
    public static String POSITION_VO = LocationNearContainerFragment.class.getName() + "_position_vo";
    public static String POI_ID = LocationNearContainerFragment.class.getName() + "_poi_id";
    /**
     * Passed to searchNearByMore next to a 0 argument as the size limit of the one nearby request.
     */
    public static int NEAR_LOCATION_SIZE_LIMIT = 10000;
    private PositionVO mPositionVO;
    private int mPoiId;
    /**
     * If the page calls show() before any setData, loadData sends this initial value as the
     * category.
     */
    private String mCategory = "no_data";
    private WebView mWebView;
    private TextView mNetErrorTextView;
    private ProgressBar mLoadingBar;
    /**
     * Set when setData starts a request and cleared only when a callback arrives for the category
     * that is current at that moment.
     */
    private boolean mIsLoadingData;
    private Handler mHandler = new Handler();
    /**
     * Set only by the page's show() call; showMap, showMyLocation and focusMyLocation do nothing
     * until then.
     */
    private boolean mIsJSLoaded = false;
    private ImageView mMapCurPosition;
    /**
     * The order of this list is the "index" sent to the page, and detail() looks entries up by
     * that index.
     */
    private List<LocationVO> mLocationList = new ArrayList<>();
    /**
     * Starts at (10000.0, 10000.0) and is changed in place, never replaced; Utils.validCoordinate
     * alone decides whether it can be used.
     */
    private final PositionVO mCurPosition = new PositionVO(10000.0, 10000.0);

    private CommonDialog mNoMyLocationTipDialog;
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.location_near_web_my_position) {
                if (mCurPosition != null
                        && Utils.validCoordinate(mCurPosition.latitude, mCurPosition.longitude)) {
                    focusMyLocation();
                } else {
                    // Built once on the first tap without a usable position, then reused on later
                    // taps.
                    if (mNoMyLocationTipDialog == null) {
                        mNoMyLocationTipDialog = new CommonDialog(getActivity());
                        mNoMyLocationTipDialog.setHasTitleBar(false);
                        mNoMyLocationTipDialog.setHasCancelButton(false);
                        mNoMyLocationTipDialog.setConfirmButtonText(getString(R.string.common_i_know));
                        mNoMyLocationTipDialog.setTip(getString(R.string.error_getting_my_location));
                    }
                    mNoMyLocationTipDialog.show();
                }
            }
        }
    };

    public static LocationNearMapFragment newInstance(PositionVO positionVO, int poiId) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(POSITION_VO, positionVO);
        bundle.putInt(POI_ID, poiId);
        LocationNearMapFragment fragment = new LocationNearMapFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPositionVO = getArguments().getParcelable(POSITION_VO);
            mPoiId = getArguments().getInt(POI_ID);
        }

        if (mPositionVO == null && savedInstanceState != null
                && savedInstanceState.containsKey(POSITION_VO)) {
            mPositionVO = savedInstanceState.getParcelable(POSITION_VO);
            mPoiId = savedInstanceState.getInt(POI_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.location_near_fragment_map_layout, container, false);
        mWebView = (WebView) view.findViewById(R.id.location_near_web_view);
        mNetErrorTextView = (TextView) view.findViewById(R.id.location_near_web_error_tip);
        mLoadingBar = (ProgressBar) view.findViewById(R.id.location_near_web_progressbar);
        mMapCurPosition = (ImageView) view.findViewById(R.id.location_near_web_my_position);
        mMapCurPosition.setOnClickListener(mOnClickListener);
        initView();
        initData();
        // Registers mLocationReference for repeated location updates; onDestroy calls destory on
        // the same manager.
        BrinenexApplication.getMapLocationManager().requestLocationPeriod(mLocationReference);
        return view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        // The page calls back through jsObject and Java drives it with javascript: URLs, and both
        // need JavaScript turned on.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        // The page must use the name "jsObject" to reach initMap, show and detail.
        mWebView.addJavascriptInterface(new JsObject(), "jsObject");
        // Loading the asset starts the initMap/show handshake, which leads to the first loadData.
        mWebView.loadUrl("file:///android_asset/location_near_map.html");
    }

    /**
     * Seeds mCurPosition from the last known location, so the my-position button can work before
     * the first location callback.
     */
    private void initData() {
        if (BrinenexApplication.getMapLocationManager() != null) {
            PositionVO positionVO = BrinenexApplication.getMapLocationManager().getLocation();
            if (positionVO != null) {
                mCurPosition.latitude = positionVO.latitude;
                mCurPosition.longitude = positionVO.longitude;
            }
        }
    }

    public void disableViewHardWare() {
        if (mWebView != null) {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public void enableViewHardWare() {
        if (mWebView != null) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    /**
     * Offline shows the error and leaves mCategory untouched, so retrying the same category still
     * loads. With no position the category is only stored for the load that show() triggers. A
     * repeat of the current category does nothing; a call during a load stores the category,
     * which then loads when the running request ends. mCategory starts as
     * "no_data", so the first different category always loads.
     */
    public void setData(String category) {
        if (!NetWork.isAvailable()){
            showLoadError();
            return;
        }

        if (mPositionVO == null) {
            mCategory = category;
            return;
        }

        if (mCategory.equals(category)) {
            return;
        }
        if (mIsLoadingData) {
            mCategory = category;
            return;
        }

        if (mPositionVO == null) {
            return;
        }
        // Setting the flag before the request means later setData calls only record their category
        // while the request runs.
        mIsLoadingData = true;
        mCategory = category;
        loadData();
    }

    private void loadData() {
        if (mPositionVO != null) {
            showLoadingBar();
            hideLoadError();
            // The category is captured here. If setData changes mCategory while the request runs,
            // the callback drops its result and calls loadData again; for example, a request for A
            // that is still running when setData(B) arrives ends by starting a request for B, and
            // mIsLoadingData stays true.
            final String category = mCategory;
            LocationConnectionManager.searchNearByMore(getActivity(), mPositionVO, mPoiId, 0,
                    NEAR_LOCATION_SIZE_LIMIT, category, new HttpResponseHandler<List<LocationVO>>() {
                        @Override
                        public void onFailure(int statusCode, Throwable error) {
                            if (!category.equals(mCategory)) {
                                loadData();
                                return;
                            }
                            // mCategory keeps the failed category, so a later setData with that
                            // same category returns at the equality check.
                            mIsLoadingData = false;
                            hideLoadingBar();
                            showLoadError();
                        }

                        @Override
                        public void onSuccess(int statusCode, List<LocationVO> data) {
                            if (!category.equals(mCategory)) {
                                loadData();
                                return;
                            }
                            mIsLoadingData = false;
                            hideLoadingBar();
                            // A null result leaves the old list and map in place; otherwise the
                            // contents of the same list object are replaced, and detail() reads
                            // from that list.
                            if (data != null) {
                                mLocationList.clear();
                                mLocationList.addAll(data);
                                showMap();
                                showMyLocation();
                            }
                        }
                    });
        }
    }

    public void showLoadingBar() {
        if (mLoadingBar != null) {
            mLoadingBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoadingBar() {
        if (mLoadingBar != null) {
            mLoadingBar.setVisibility(View.GONE);
        }
    }

    public void showLoadError() {
        if (mNetErrorTextView != null) {
            mNetErrorTextView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoadError() {
        if (mNetErrorTextView != null) {
            mNetErrorTextView.setVisibility(View.GONE);
        }
    }

    private void showMyLocation() {
        // 如果已经获得定位点,显示蓝色定位点
        if (mIsJSLoaded && Utils.validCoordinate(mCurPosition.latitude, mCurPosition.longitude)) {
            // The coordinates are joined straight into the script call as Java's default double
            // text.
            mWebView.loadUrl("javascript:showCurLocation(" + mCurPosition.latitude + "," + mCurPosition.longitude + ")");
        }
    }

    private void focusMyLocation() {
        // Returns silently until the page has called show(); the tap handler has already checked
        // the coordinates before it gets here.
        if (!mIsJSLoaded) {
            return;
        }

        if (Utils.validCoordinate(mCurPosition.latitude, mCurPosition.longitude)) {
            mWebView.loadUrl("javascript:focusCurLocation()");
        } else {
            Toast.show(getString(R.string.error_get_user_location));
        }
    }

    private void showMap() {
        // Until show() arrives this returns early; show() then calls loadData, which leads back
        // here.
        if (!mIsJSLoaded || mLocationList == null || mWebView == null) {
            return;
        }

        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < mLocationList.size(); i ++) {
                LocationVO locationVO = mLocationList.get(i);
                JSONObject object = new JSONObject();
                object.put("name", locationVO.location.getName());
                object.put("lat", locationVO.location.latitude);
                object.put("lng", locationVO.location.longitude);
                // The index is the place's position in mLocationList, and the page sends it back
                // through detail(index).
                object.put("index", i);
                // City and country are left out when empty, so the page sees no key at all rather
                // than an empty value.
                if (!StrUtils.isEmpty(locationVO.location.city)) {
                    object.put("city", locationVO.location.city);
                }
                if (!StrUtils.isEmpty(locationVO.location.country)) {
                    object.put("country", locationVO.location.country);
                }
                object.put("distance", locationVO.distance);
                List<String> images = locationVO.location.getImages();
                if (images != null && images.size() > 0) {
                    // Only the first image is sent.
                    object.put("image", images.get(0));
                }
                // These three literals are the strings that getCategoryByPosition returns for
                // positions 2, 1 and 3; every other value, including the string for position 4, is
                // sent as "more".
                if ("\u7f8e\u98df".equals(locationVO.location.category)) {
                    object.put("category", "food");
                } else if ("\u666f\u70b9".equals(locationVO.location.category)) {
                    object.put("category", "sight");
                } else if ("\u4f4f\u5bbf".equals(locationVO.location.category)) {
                    object.put("category", "hotel");
                } else {
                    object.put("category", "more");
                }
                // Cast to int, so a fractional rating such as 4.7 becomes 4.
                object.put("rating", (int) locationVO.location.rating);
                jsonArray.put(object);
            }
        } catch (JSONException e){
            // A JSONException stops the loop, and the places built before it are still sent to the
            // page.
            e.printStackTrace();
        }
        // The JSON is wrapped as a single-quoted JavaScript string literal, so the page receives
        // it as a string and not as code.
        String jsonStr = toJsStringLiteral(jsonArray.toString());
        mWebView.loadUrl("javascript:showmap(" + jsonStr + ")");
    }

    private static String toJsStringLiteral(String value) {
        // Sized as a first estimate only: every escaped char takes six output chars, so the
        // builder may grow.
        StringBuilder sb = new StringBuilder(value.length() * 2 + 2);
        sb.append('\'');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        sb.append('\'');
        return sb.toString();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(POSITION_VO, mPositionVO);
        outState.putInt(POI_ID, mPoiId);
    }

    @Override
    public void onDestroy() {
        // Stops the location manager that was started in onCreateView.
        BrinenexApplication.getMapLocationManager().destory();
        super.onDestroy();
    }

    class JsObject {
        @JavascriptInterface
        public void initMap() {
            // WebView runs bridge methods on its own background thread, so the work is posted to
            // mHandler before it touches the WebView or shared fields.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Sends the target position, not the user's; with no target position the page
                    // never receives initmap.
                    if (mPositionVO != null) {
                        mWebView.loadUrl("javascript:initmap(" + mPositionVO.latitude + "," + mPositionVO.longitude + ")");
                    }
                }
            });
        }

        @JavascriptInterface
        public void show() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The flag is set before loadData so that showMap and showMyLocation can run
                    // in its callback; this path leaves mIsLoadingData unchanged.
                    mIsJSLoaded = true;
                    loadData();
                }
            });
        }

        @JavascriptInterface
        public void detail(final int index) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // index is the 0-based "index" passed to the map in showMap()
                    if (index < 0 || index >= mLocationList.size()) {
                        return;
                    }

                    // Opens the details of the tapped place in add-to-plan mode.
                    Intent intent = new Intent(getActivity(), LocationDetailActivity.class);
                    intent.putExtra("location_entity", mLocationList.get(index).location);
                    intent.putExtra("location_mode_type", LocationDetailActivity.MODE_ADD_TO_PLAN);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Updates mCurPosition in place and redraws the user's dot; null positions and failed location
     * attempts are ignored.
     */
    private MapLocationManager.LocationChangeCallBack mLocationReference = new MapLocationManager.LocationChangeCallBack() {
        @Override
        public void onLocationChange(PositionVO positionVO) {
            if (positionVO != null) {
                mCurPosition.latitude = positionVO.latitude;
                mCurPosition.longitude = positionVO.longitude;
                showMyLocation();
            }
        }

        @Override
        public void onLocateFail() {

        }
    };

}
