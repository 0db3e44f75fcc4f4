/*
 * Draws a plan's locations as markers on a map page loaded from app assets into a WebView and lets
 * the user step through them one at a time. Java builds a JSON array of either the selected day's
 * locations or every day's locations from the shared plan data in BrinenexApplication.appHelper.
 * It hands that array to page functions through javascript: URLs. The page calls back through
 * JsInterface when it is ready, when it reports a focused index, and when a location's details
 * should open. The fields selectedDay, showAll, currentIndex and locationCount keep the day
 * picker, the arrow buttons and the page in step, and refresh() runs after each change so the
 * arrow images match.
 */
package com.jalrarex.brinenex.activity.location;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.application.BrinenexApplication;
import com.jalrarex.brinenex.application.UserHelper;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.geo.LatLng;
import com.jalrarex.brinenex.util.LogUtil;
import com.jalrarex.brinenex.util.ToastUtil;
import com.jalrarex.brinenex.view.CustomDayPicker;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationListMapActivity extends BaseActivity {
    private Handler handler = new Handler();
    private WebView mapView;
    private CustomDayPicker dayPicker;
    private ImageView prevButton;
    private ImageView nextButton;
    private ImageView myPositionButton;

    /**
     * Size of the current view: one day's list, or the sum of every day's list. Locations dropped
     * from the map for bad coordinates are still counted, so this matches the range of "index"
     * values sent to the page.
     */
    int locationCount;
    /**
     * Index into appHelper.getDayLocations(). It is read only when showAll is false.
     */
    int selectedDay = 0;
    /**
     * Position of the focused location, in the same numbering as the JSON "index" field. In
     * all-days mode that numbering runs across days.
     */
    int currentIndex = 0;
    boolean showAll = false;

    /**
     * Snapshot of the user's position, taken once in initData. While it is null, no user marker is
     * drawn and the my-position button shows an error toast.
     */
    LatLng userLocation = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the shared helper may no longer hold the plan, so it is reloaded from the
        // id stored by onSaveInstanceState before any view reads it. A stored id below 0 skips the
        // reload.
        if (savedInstanceState != null) {
            int planId = savedInstanceState.getInt("plan_id");
            if (planId > -1) {
                BrinenexApplication.appHelper.loadPlan(planId);
            }
        }

        setContentView(R.layout.location_list_map);
        setTitle("地图");

        // initViews must run first, because initData fills the day picker that initViews looks up.
        initViews();
        initData();

        // This listener is removed again in onDestroy.
        BrinenexApplication.userHelper.addPlanChangeListener(planChangeListener);
        BrinenexApplication.userHelper.attach(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        mapView = (WebView) findViewById(R.id.location_list_map);
        mapView.getSettings().setJavaScriptEnabled(true);// 设置可以运行JS脚本
        mapView.setWebChromeClient(new WebChromeClient());
        prevButton = (ImageView) findViewById(R.id.location_list_map_up);
        nextButton = (ImageView) findViewById(R.id.location_list_map_down);
        myPositionButton = (ImageView) findViewById(R.id.location_list_map_my_position);


        prevButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        myPositionButton.setOnClickListener(clickListener);

        dayPicker = (CustomDayPicker) findViewById(R.id.location_list_map_day_picker);
        dayPicker.setOnDayChangedListener(dayChangeListener);

        // The page calls show(), setIndex() and detail() under the name "jsObject". A WebView
        // exposes an added interface only to pages loaded afterwards, so it is registered before
        // loadUrl.
        mapView.addJavascriptInterface(new JsInterface(), "jsObject");
        mapView.loadUrl("file:///android_asset/location_list_map.html");
    }

    private void initData() {
        // With no plan loaded, the day picker is left without days.
        if (BrinenexApplication.appHelper.getPlan() != null) {
            dayPicker.setDays(this, BrinenexApplication.appHelper.getPlan());
        }
        if (BrinenexApplication.userHelper != null) {
            LatLng tmpLatLng = BrinenexApplication.userHelper.getLocation();
            if (tmpLatLng != null) {
                // Copies the fields into a new LatLng, so the activity keeps its own values rather
                // than the helper's object.
                userLocation = new LatLng();
                userLocation.latitude = tmpLatLng.latitude;
                userLocation.longitude = tmpLatLng.longitude;
            }
        }
    }

    @Override
    protected void onDestroy() {
        BrinenexApplication.userHelper.removePlanChangeListener(planChangeListener);
        super.onDestroy();
    }

    /**
     * Images only mirror the bounds; the click listener checks the same bounds again. For example,
     * 3 locations with currentIndex 2 enable prev and disable next, and 0 locations disable both.
     */
    final void updateArrows() {
        if (locationCount > 0) {
            if (currentIndex > 0) {
                prevButton.setImageResource(R.drawable.location_list_map_pre_bg);
            } else {
                prevButton.setImageResource(R.drawable.location_list_prevmap_disabled);
            }
            if (currentIndex < locationCount - 1) {
                nextButton.setImageResource(R.drawable.location_list_map_next_bg);
            } else {
                nextButton.setImageResource(R.drawable.location_list_nextmap_disabled);
            }
        } else {
            prevButton.setImageResource(R.drawable.location_list_prevmap_disabled);
            nextButton.setImageResource(R.drawable.location_list_nextmap_disabled);
        }
    }

    /**
     * Recounts locationCount from the shared data for the current mode, then redraws the arrows.
     */
    final void refresh() {
        updateCount(showAll);
        updateArrows();
    }


    /**
     * In all-days mode the sizes are summed, so days holding 2, 0 and 3 locations give 5. In
     * single-day mode only the selectedDay list is read, which needs selectedDay to be a valid
     * index.
     */
    private void updateCount(boolean showAll) {
        if (showAll) {
            int count = 0;
            for (int i = 0; i < BrinenexApplication.appHelper.getDayLocations().size(); i++) {
                count += ((List) BrinenexApplication.appHelper.getDayLocations().get(i)).size();
            }
            this.locationCount = count;
        } else {
            this.locationCount = ((List) BrinenexApplication.appHelper.getDayLocations().get(selectedDay)).size();
        }
    }

    /**
     * Switching to a day, or to all days, moves focus back to the first location. It then recounts
     * and redraws the markers.
     */
    private CustomDayPicker.OnDayChangedListener dayChangeListener = new CustomDayPicker.OnDayChangedListener() {
        @Override
        public void onDayChanged(int dayIndex) {
            showAll = false;
            selectedDay = dayIndex;
            currentIndex = 0;
            refresh();
            showMap();
        }
        @Override
        public void onAllDaysSelected() {
            showAll = true;
            currentIndex = 0;
            refresh();
            showMap();
        }
    };

    /**
     * Arrow taps move currentIndex by one, within 0 to locationCount-1, and pass the new index to
     * the page. refresh runs after every tap, including the my-position button.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.location_list_map_up:
                    if (locationCount > 0 && currentIndex > 0) {
                        currentIndex --;
                        showLocation2();
                    }
                    break;
                case R.id.location_list_map_down:
                    if (locationCount > 0 && currentIndex < locationCount - 1) {
                        currentIndex ++;
                        showLocation2();
                    }
                    break;
                case R.id.location_list_map_my_position:
                    // The page is asked to focus the user only when a position was captured;
                    // otherwise a toast is shown.
                    focusCurLocation2();
                    break;
            }
            refresh();
        }
    };

    /**
     * WebView calls bridge methods on a background thread. Each method therefore posts its work to
     * handler, which was created on the main thread with the activity, before it touches views or
     * fields.
     */
    class JsInterface {
        @JavascriptInterface
        public void show() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showMap();
                    showCurLocation2();
                }
            });
        }

        /**
         * The page reports a focused index. Only currentIndex and the arrows update; locationCount
         * is not recounted.
         */
        @JavascriptInterface
        public void setIndex(final int index) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    currentIndex = index;
                    updateArrows();
                }
            });
        }

        /**
         * The index is the JSON "index" value. In all-days mode it counts across every day and is
         * passed alone. In single-day mode it is paired with selectedDay to pick the entry.
         */
        @JavascriptInterface
        public void detail(final int index) {
            LogUtil.log("test", String.valueOf(index));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent;
                    if (showAll) {
                        intent = PlanLocationActivity.viewIntent(LocationListMapActivity.this,
                                index);
                    } else {
                        intent = PlanLocationActivity.viewIntent(LocationListMapActivity.this,
                                selectedDay, index);
                    }
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * The counter also advances past skipped locations, so each entry's "index" equals its
     * position in the day's list. For example, a list of [A at 0,0; B valid] yields one entry, B,
     * with index 1.
     */
    private String getDayLocationsJson() {
        JSONArray day = new JSONArray();
        int index = 0;
        for (Location _location : (List<Location>) BrinenexApplication.appHelper.getDayLocations().get(selectedDay)) {
            // A coordinate of exactly 0 on either axis, a latitude beyond ±90, or a longitude
            // beyond ±180 counts as unset, and that location is left off the map.
            if (!(_location.latitude != 0 && _location.longitude != 0
                    && Math.abs(_location.latitude) <= 90
                    && Math.abs(_location.longitude) <= 180)) {
                index++;
                continue;
            }
            JSONObject location = new JSONObject();
            try {
                location.put("name", _location.name);
                location.put("name_en", _location.name_en);
                location.put("lat", _location.latitude);
                location.put("lng", _location.longitude);
                location.put("city", _location.city);
                location.put("country", _location.country);
                // The category string picks the marker icon file. Any other value, including null,
                // gets more.png.
                if ("美食".equals(_location.category)) {
                    location.put("image", "food.png");
                } else if ("景点".equals(_location.category)) {
                    location.put("image", "sight.png");
                } else if ("住宿".equals(_location.category)) {
                    location.put("image", "hotel.png");
                } else {
                    location.put("image", "more.png");
                }
                location.put("index", index);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            day.put(location);
            index++;
        }

        return day.toString();
    }

    /**
     * Same filter and fields as the single-day builder, but index keeps running across days in day
     * order. Days with 2 and 3 locations give indices 0–1, then 2–4, which is the same range
     * updateCount reports in this mode.
     */
    private String getAllLocationsJson() {
        JSONArray json = new JSONArray();
        int index = 0;
        for (int i = 0; i < BrinenexApplication.appHelper.getDayLocations().size(); i++) {
            List<Location> _locations = (List<Location>) BrinenexApplication.appHelper.getDayLocations().get(i);
            for (Location _location : _locations) {
                if (!(_location.latitude != 0 && _location.longitude != 0
                        && Math.abs(_location.latitude) <= 90
                        && Math.abs(_location.longitude) <= 180)) {
                    index++;
                    continue;
                }
                JSONObject location = new JSONObject();
                try {
                    location.put("name", _location.name);
                    location.put("name_en", _location.name_en);
                    location.put("lat", _location.latitude);
                    location.put("lng", _location.longitude);
                    location.put("city", _location.city);
                    location.put("country", _location.country);
                    if ("美食".equals(_location.category)) {
                        location.put("image", "food.png");
                    } else if ("景点".equals(_location.category)) {
                        location.put("image", "sight.png");
                    } else if ("住宿".equals(_location.category)) {
                        location.put("image", "hotel.png");
                    } else {
                        location.put("image", "more.png");
                    }
                    location.put("index", index);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                json.put(location);
                index++;
            }
        }

        return json.toString();
    }

    /**
     * Passes currentIndex to the page's showLocation function as a numeric literal.
     */
    final void showLocation2() {
        mapView.loadUrl("javascript:showLocation(" + currentIndex + ")");
    }

    /**
     * The doubles are concatenated as Java's decimal text, giving the two arguments of
     * showCurLocation.
     */
    final void showCurLocation2() {
        if (userLocation != null) {
            mapView.loadUrl("javascript:showCurLocation(" + userLocation.latitude
                    + "," + userLocation.longitude + ")");
        }
    }

    final void focusCurLocation2() {
        if (userLocation != null) {
            mapView.loadUrl("javascript:focusCurLocation()");
        } else {
            ToastUtil.show(getString(R.string.error_get_user_location));
        }
    }

    /**
     * The JSON text is embedded in a single-quoted JS string literal inside a javascript: URL.
     * Which builder runs depends on showAll, and the single-day builder uses selectedDay.
     */
    final void showMap() {
        String json;
        // backslashes first, then quotes, so the JS string literal holds the exact JSON text
        if (showAll) {
            json = getAllLocationsJson();
            mapView.loadUrl("javascript:showmap('" + json.replace("\\", "\\\\").replaceAll("'", "\\\\'") + "')");
        } else {
            json = getDayLocationsJson();
            mapView.loadUrl("javascript:showmap('" + json.replace("\\", "\\\\").replaceAll("'", "\\\\'") + "')");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // onCreate uses this id to reload the plan into the shared helper after the activity is
        // recreated.
        outState.putInt("plan_id", BrinenexApplication.appHelper.getPlanId());
        super.onSaveInstanceState(outState);
    }

    /**
     * A plan change can remove the selected day. selectedDay is then clamped to the last day: 4
     * with 3 days becomes 2, and 0 days gives 0. Focus is reset only in that case, and the markers
     * are always rebuilt.
     */
    private UserHelper.PlanChangeListener planChangeListener = new UserHelper.PlanChangeListener() {
        @Override
        public void onPlanChanged(Plan plan) {
            int dayCount = BrinenexApplication.appHelper.getDayLocations().size();
            if (selectedDay >= dayCount) {
                selectedDay = Math.max(0, dayCount - 1);
                currentIndex = 0;
            }
            refresh();
            showMap();
        }
    };
}
