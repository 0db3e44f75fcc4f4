/*
 * Shows locations on a map drawn by a bundled HTML page, driven through JavaScript calls. Callers
 * pass either one flat list (setData) or lists grouped by day (setDayData). The items are turned
 * into a JSON array of valid coordinates and sent to the page's showmap function. Until the page
 * reports through the jsObject bridge that it has loaded, pushes wait behind the dataChanged flag
 * and run on load. While the JSON is built, index tables map each caller list position to the
 * marker index that focusLocation sends.
 */
package com.jalrarex.brinenex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.base.IPlanDetailItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteMapWebView extends WebView {
    
    private Handler handler = new Handler();
    /**
     * One entry per flat-list position, in order: the marker index of that location, or -1 when
     * its coordinates were rejected.
     */
    private List<Integer> visibleIndexes = new ArrayList<Integer>();
    /**
     * For each day key, the same position-to-marker mapping as visibleIndexes, filled only in day
     * mode.
     */
    private LinkedHashMap<Integer, List<Integer>> dayIndexes = new LinkedHashMap<Integer, List<Integer>>();
    private List<IPlanDetailItem> locations;
    private LinkedHashMap<Integer, List<IPlanDetailItem>> dayLocations;
    /**
     * Set once the page calls show(); data set before that waits with dataChanged true.
     */
    boolean pageLoaded = false;
    boolean dataChanged = false;
    /**
     * -1 selects the flat list; 0 or more selects day mode and is passed on to showmap.
     */
    private int selectedDay = -1;

    public RouteMapWebView(Context context) {
        super(context);
        initWebView();
    }

    public RouteMapWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    public RouteMapWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(new WebChromeClient());
        addJavascriptInterface(new JsInterface(), "jsObject");
        loadUrl("file:///android_asset/route_optimize_map.html");
    }

    public void setData(List<IPlanDetailItem> locations) {
        if (this.locations == null) {
            this.locations = new ArrayList<IPlanDetailItem>();
        }
        this.locations.clear();
        this.locations.addAll(locations);
        if (this.dayLocations != null) {
            this.dayLocations.clear();
        }
        this.visibleIndexes.clear();
        this.dataChanged = true;
        this.selectedDay = -1;
        if (pageLoaded) {
            pushMapData();
            resetDataChanged();
        }
    }
    
    public void setDayData(LinkedHashMap<Integer, List<IPlanDetailItem>> dayLocations, int day) {
        if (dayLocations != null) {
            if (this.dayLocations == null) {
                this.dayLocations = new LinkedHashMap<Integer, List<IPlanDetailItem>>();
            }
            this.dayLocations.clear();
            this.dayLocations.putAll(dayLocations);
            if (this.locations != null) {
                this.locations.clear();
            }
            this.dayIndexes.clear();
            this.dataChanged = true;
            // Passing -1 here makes getLocationJsonArray emit an empty array, because day mode
            // needs a day above -1.
            this.selectedDay = day;
            if (pageLoaded) {
                pushMapData();
                resetDataChanged();
            }
        }
    }

    public void focusLocation(int index) {
        int locationIndex = -1;
        // Positions with no table entry, such as items after a non-Location entry, and positions
        // mapped to -1 both make the call do nothing.
        if (index >= 0 && index < visibleIndexes.size()) {
            locationIndex = visibleIndexes.get(index);
        }
        if (locationIndex > -1) {
            loadUrl("javascript:focusLocation(" + locationIndex + ")");
        }
    }
    
    public void focusDayLocation(int day, int index) {
        int locationIndex = -1;
        // The bound is the number of days, and the list is then fetched with day used as the map
        // key.
        if (day >= 0 && day < dayIndexes.size()) {
            if (index >= 0 && index < dayIndexes.get(day).size()) {
                locationIndex = dayIndexes.get(day).get(index);
            }
        }
        if (locationIndex > -1) {
            loadUrl("javascript:focusLocation(" + locationIndex + ")");
        }
    }

    class JsInterface {
        @JavascriptInterface
        public void show() {
            // Bridge methods run on a WebView background thread, so the flag change and the
            // WebView calls are posted to the handler created with the view.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    pageLoaded = true;
                    if (dataChanged) {
                        pushMapData();
                        resetDataChanged();
                    }
                }
            });
        }
    }

    final void resetDataChanged() {
        dataChanged = false;
    }

    private String getLocationJsonArray() {
        JSONArray array = new JSONArray();
        if (locations != null && locations.size() > 0 && selectedDay == -1) {
            int index = 0;
            for (int i = 0; i < locations.size(); ++i) {
                if (!(locations.get(i) instanceof Location)) {
                    // The first non-Location item ends the scan; it and every item after it get no
                    // marker and no index entry.
                    break;
                }
                Location location = (Location)locations.get(i);
                // Rejects a latitude or longitude of exactly 0 and anything outside ±90 or ±180.
                if (!(location.latitude != 0 && location.longitude != 0
                        && Math.abs(location.latitude) <= 90 && Math.abs(location.longitude) <= 180)) {
                    visibleIndexes.add(-1);
                    continue;
                }
                JSONObject obj = new JSONObject();
                try {
                    obj.put("lat", location.latitude);
                    obj.put("lng", location.longitude);
                    obj.put("day", -1);
                    obj.put("index", index);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                array.put(obj);
                visibleIndexes.add(index);
                // Only accepted points advance the index: with A valid, B at (0,0) and C valid,
                // the array holds indices 0 and 1 and visibleIndexes becomes [0, -1, 1].
                ++index;
            }
        } else if (dayLocations != null && dayLocations.size() > 0 && selectedDay > -1) {
            // Marker indices run across days without restarting: if day 0 has two accepted points,
            // the first accepted point of the next day gets index 2.
            int index = 0;
            for (Integer day : dayLocations.keySet()) {
                List<IPlanDetailItem> dayLocs = dayLocations.get(day);
                List<Integer> indexes = new ArrayList<Integer>();
                if (dayLocs != null && dayLocs.size() > 0) {
                    for (int i = 0; i < dayLocs.size(); ++i) {
                        if (!(dayLocs.get(i) instanceof Location)) {
                            break;
                        }
                        Location location = (Location)dayLocs.get(i);
                        if (!(location.latitude != 0 && location.longitude != 0
                                && Math.abs(location.latitude) <= 90 && Math.abs(location.longitude) <= 180)) {
                            indexes.add(-1);
                            continue;
                        }
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("lat", location.latitude);
                            obj.put("lng", location.longitude);
                            obj.put("day", day);
                            obj.put("index", index);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        array.put(obj);
                        indexes.add(index);
                        ++index;
                    }
                }
                dayIndexes.put(day, indexes);
            }
        }
        return array.toString();
    }
    
    final void pushMapData() {
        // Each single quote becomes a backslash and a quote, so the JSON stays inside the
        // single-quoted JavaScript string argument.
        loadUrl("javascript:showmap('" + getLocationJsonArray().replaceAll("'", "\\\\'") + "'," + selectedDay + ")");
    }
}
