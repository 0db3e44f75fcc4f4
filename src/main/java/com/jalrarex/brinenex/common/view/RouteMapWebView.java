/*
 * WebView that loads a local map page and sends it location coordinates as a JSON array through
 * the page's showmap function. Data comes either as one flat list (day -1) or as lists keyed by
 * day. When the page is ready it calls jsObject.show(), which sets mIsLoaded; data that arrives
 * before then waits behind mIsNewData and is drawn by show(). Building the JSON also fills
 * mIndexList or mIndexMap. Those tables turn item positions into the marker indexes that
 * focusLocation passes to the page.
 */
package com.jalrarex.brinenex.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.base.IPlanDetailItem;
import com.jalrarex.brinenex.model.enumType.LocationNodeType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteMapWebView extends WebView {

    /**
     * Created on the constructing thread. show() is invoked on a WebView background thread, so it
     * posts its work here to touch the flags and call into the WebView on this thread.
     */
    private Handler mHandler = new Handler();
    private List<IPlanDetailItem> mLocList;
    private LinkedHashMap<Integer, List<IPlanDetailItem>> mLocMap;
    private boolean mIsLoaded;
    private boolean mIsNewData;
    /**
     * Maps each position in mLocList, up to the first non-Location item, to its marker index, or
     * to -1 when that item's coordinates were skipped.
     */
    private List<Integer> mIndexList = new ArrayList<Integer>();
    /**
     * Holds the same mapping for each day key; marker indexes are numbered across all days
     * together.
     */
    private LinkedHashMap<Integer, List<Integer>> mIndexMap = new LinkedHashMap<Integer, List<Integer>>();
    /**
     * -1 selects the flat list mode; a value of 0 or more selects the per-day mode and is passed
     * to the page.
     */
    private int mCurDay;

    public RouteMapWebView(Context context) {
        super(context);
        mIsLoaded = false;
        mIsNewData = false;
        mCurDay = -1;
        init();
    }

    public RouteMapWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIsLoaded = false;
        mIsNewData = false;
        mCurDay = -1;
        init();
    }

    public RouteMapWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mIsLoaded = false;
        mIsNewData = false;
        mCurDay = -1;
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        // 设置webView
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        setWebChromeClient(new WebChromeClient());
        // The page calls show() on this name once it is ready, and until then mIsLoaded stays
        // false.
        this.addJavascriptInterface(new JsObject(), "jsObject");
        loadUrl("file:///android_asset/route_optimize_map.html");
    }

    public void setData(List<IPlanDetailItem> locations) {
        if (mLocList == null) {
            mLocList = new ArrayList<IPlanDetailItem>();
        }
        mLocList.clear();
        List<IPlanDetailItem> list = new ArrayList<IPlanDetailItem>();
        for (int i = 0; i < locations.size(); i++) {
            // Transport and memo entries are dropped, so focusLocation positions count only the
            // remaining items.
            int itemViewType = getItemViewType(locations.get(i));
            if (itemViewType != LocationNodeType.TRANSPORT.value() && itemViewType != LocationNodeType.MEMO.value()) {
                list.add(locations.get(i));
            }
        }
        mLocList.addAll(list);
        if (mLocMap != null) {
            mLocMap.clear();
        }
        // getLocationJsonArray appends to this list, so it is emptied before each new build.
        mIndexList.clear();
        mIsNewData = true;
        mCurDay = -1;
        // Before the page is ready, the data only waits behind mIsNewData, and show() draws it
        // later.
        if (mIsLoaded) {
            showMap();
            resetState();
        }
    }

    public int getItemViewType(IPlanDetailItem item) {
        int rst = 0;
        if (item != null) {
            // The item type is shifted down by 2 before it is compared with LocationNodeType
            // values; a null item gives 0.
            rst = item.getItemType() - 2;
        }
        return rst;
    }

    public void setData(LinkedHashMap<Integer, List<IPlanDetailItem>> locations, int day) {
        // Null is ignored and the previous data stays. A day of -1 here produces an empty marker
        // array, because neither branch of getLocationJsonArray accepts it.
        if (locations != null) {
            if (mLocMap == null) {
                mLocMap = new LinkedHashMap<Integer, List<IPlanDetailItem>>();
            }
            mLocMap.clear();
            mLocMap.putAll(locations);
            if (mLocList != null) {
                mLocList.clear();
            }
            mIndexMap.clear();
            mIsNewData = true;
            mCurDay = day;
            if (mIsLoaded) {
                showMap();
                resetState();
            }
        }
    }

    class JsObject {

        @JavascriptInterface
        public void show() {
            mHandler.post(new Runnable() {
                public void run() {
                    mIsLoaded = true;
                    // Repeated show() calls redraw only when data has arrived since the last draw.
                    if (mIsNewData) {
                        showMap();
                        resetState();
                    }
                }
            });
        }
    }

    public void focusLocation(int index) {
        int i = -1;
        // Example: for items A, B at latitude 0, and C, mIndexList is [0, -1, 1]. focusLocation(2)
        // therefore focuses marker 1, and focusLocation(1) does nothing.
        if (index >= 0 && index < mIndexList.size()) {
            i = mIndexList.get(index);
        }
        if (i > -1) {
            loadUrl("javascript:" + "focusLocation(" + i + ")");
        }
    }

    public void focusLocation(int day, int index) {
        int j = -1;
        // The day is used as a map key but is bounded by the entry count, so only keys from 0 to
        // size-1 pass.
        if (day >= 0 && day < mIndexMap.size() && index >= 0 && index < mIndexMap.get(day).size()) {
            j = mIndexMap.get(day).get(index);
        }
        if (j > -1) {
            loadUrl("javascript:" + "focusLocation(" + j + ")");
        }
    }

    private void resetState() {
        mIsNewData = false;
    }

    private String getLocationJsonArray() {
        JSONArray array = new JSONArray();
        if (mLocList != null && mLocList.size() > 0 && mCurDay == -1) {
            int j = 0;
            for (int i = 0; i < mLocList.size(); i++) {
                if (mLocList.get(i) instanceof Location) {
                    Location ll = (Location) mLocList.get(i);
                    // A coordinate of exactly 0 on either axis counts as missing. Values beyond 90
                    // latitude or 180 longitude are dropped too, and each dropped item keeps a -1
                    // slot.
                    if (ll.latitude != 0.0d && ll.longitude != 0.0d && Math.abs(ll.latitude) <= 90.0d && Math.abs(ll.longitude) <= 180.0d) {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("lat", ll.latitude);
                            obj.put("lng", ll.longitude);
                            obj.put("day", -1);
                            obj.put("index", j);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        array.put(obj);
                        mIndexList.add(j);
                        j++;
                    }
                    else {
                        mIndexList.add(-1);
                    }
                }
                else {
                    // The walk stops at the first item that is not a Location; later items get no
                    // marker and no index slot.
                    break;
                }
            }
        } else if (mLocMap != null && mLocMap.size() > 0 && mCurDay > -1) {
            int j = 0;
            // LinkedHashMap keeps insertion order, so markers are numbered in the order the days
            // were put in.
            for (Integer key : mLocMap.keySet()) {
                List<IPlanDetailItem> list = mLocMap.get(key);
                List<Integer> indexList = new ArrayList<Integer>();
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i) instanceof Location) {
                            Location ll = (Location) list.get(i);
                            if (ll.latitude != 0.0d && ll.longitude != 0.0d && Math.abs(ll.latitude) <= 90.0d && Math.abs(ll.longitude) <= 180.0d) {
                                JSONObject obj = new JSONObject();
                                try {
                                    obj.put("lat", ll.latitude);
                                    obj.put("lng", ll.longitude);
                                    obj.put("day", key);
                                    obj.put("index", j);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                array.put(obj);
                                indexList.add(j);
                                j++;
                            }
                            else {
                                indexList.add(-1);
                            }
                        }
                        else {
                            break;
                        }
                    }
                }
                // A day with a null or empty list still gets an empty index list.
                mIndexMap.put(key, indexList);
            }
        }
        return array.toString();
    }

    private void showMap() {
        String location = getLocationJsonArray();
        // The JSON goes inside a single-quoted JS string, so each quote gets a backslash. In the
        // regex replacement, the four source backslashes produce one.
        location = location.replaceAll("'", "\\\\'");
        loadUrl("javascript:" + "showmap('" + location + "'," + mCurDay + ")");
    }
}
