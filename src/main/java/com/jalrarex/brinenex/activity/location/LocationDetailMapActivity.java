/*
 * Shows one location on a map page loaded into a WebView from a bundled HTML asset, adds up to ten
 * recommended nearby places around it, and lets the user hand the location to a map app on the
 * device. onCreate reads the Location from the intent or saved state, builds the WebView and its
 * JavaScript bridge, and then requests nearby places. On success the response is parsed, sorted
 * into four category lists, trimmed into recommendList and sent to the page as JSON through
 * javascript: URLs. The user's position comes from BrinenexApplication.userHelper, both at start
 * and through a listener registered in onCreate and removed in onDestroy. Page callbacks and
 * listener updates are posted to a Handler so their WebView calls and activity starts run on that
 * handler's thread.
 */
package com.jalrarex.brinenex.activity.location;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.application.BrinenexApplication;
import com.jalrarex.brinenex.application.listener.PlanChangeListener;
import com.jalrarex.brinenex.connection.HttpJsonResponseHandler;
import com.jalrarex.brinenex.connection.LocationApi;
import com.jalrarex.brinenex.dialog.TripCache;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.entity.LatLng;
import com.jalrarex.brinenex.model.entity.LocationItem;
import com.jalrarex.brinenex.util.AppUtil;
import com.jalrarex.brinenex.util.NetworkUtil;
import com.jalrarex.brinenex.util.StringUtil;
import com.jalrarex.brinenex.util.ToastUtil;
import com.jalrarex.brinenex.view.MapAppDialog;
import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationDetailMapActivity extends BaseActivity {
    final String                             TAG            = LocationDetailMapActivity.class
                                                                    .getSimpleName();
    /**
     * Created with the activity on the main thread, so runnables posted from the JavaScript bridge
     * and the location listener run there.
     */
    private Handler                          handler        = new Handler();

    private WebView                          webView;
    private ImageView                        myPositionButton;
    /**
     * The location this screen is about: read in onCreate, written back in onSaveInstanceState
     * under the same key, and passed to every map-app intent.
     */
    Location                                 location;
    /**
     * Pending nearby-places request, kept so onDestroy can cancel it if the activity goes away
     * first.
     */
    RequestHandle                            locationRequest;
    /**
     * Recommended nearby items as LocationItem objects, filled by fillRecommendList; the page's
     * detail callback looks items up here by index.
     */
    List                                     recommendList  = new ArrayList();
    /**
     * User position used for the current-location marker and as a precondition for navigation;
     * null until the user helper reports one.
     */
    LatLng                                   currentLocation;

    /**
     * Category buckets filled by classifyLocations and drawn into recommendList with a quota for
     * each category.
     */
    private List<LocationItem>               scenicList     = new ArrayList<LocationItem>();
    private List<LocationItem>               foodList       = new ArrayList<LocationItem>();
    private List<LocationItem>               hotelList      = new ArrayList<LocationItem>();
    private List<LocationItem>               otherList      = new ArrayList<LocationItem>();

    private MapAppDialog                     mapAppDialog;
    /**
     * Entries shown in the map-app dialog; replaced by a fresh list from buildMapAppList on each
     * navigation tap.
     */
    List                                     navigationApps = new ArrayList();
    /**
     * Dialog titles; onMapAppSelect decides which app to open by comparing the selected entry's
     * title with these, so each entry built in buildMapAppList must carry one of them.
     */
    private final String                     googleMapTitle = "谷歌地图";
    private final String                     googleWebMapTitle = "谷歌地图(Web)";
    private final String                     baiduMapTitle  = "百度地图";
    private final String                     gaodeMapTitle  = "高德地图";
    /**
     * Installed package names, filled lazily by isPackageInstalled and emptied at the start and
     * end of buildMapAppList, so it caches only within one list build.
     */
    List                                     installedPackages = new ArrayList();
    /**
     * Opens the chosen map app for location. A selection that is not a MapAppInfo is ignored, and
     * a title matching none of the four constants does nothing.
     */
    private MapAppDialog.MapAppSelectListener mapAppSelectListener = new MapAppDialog.MapAppSelectListener() {

        @Override
        public void onMapAppSelect(int position, Object object) {
            if (object != null && object instanceof MapAppDialog.MapAppInfo) {
                // Falls back to the helper's last known position if none has been recorded yet.
                if (currentLocation == null) {
                    currentLocation = BrinenexApplication.userHelper.getLocation();
                }
                String mapTitle = ((MapAppDialog.MapAppInfo) object).title;
                if (mapTitle.equals(googleMapTitle)) {
                    Intent intent = AppUtil
                            .openGoogleApp(LocationDetailMapActivity.this, location);
                    // A null intent from AppUtil ends the selection without starting anything or
                    // telling the user.
                    if (intent == null) {
                        return;
                    }
                    LocationDetailMapActivity.this.startActivity(intent);
                } else if (mapTitle.equals(googleWebMapTitle)) {
                    Intent intent = AppUtil.openGoogleWeb(LocationDetailMapActivity.this, location);
                    LocationDetailMapActivity.this.startActivity(intent);
                } else if (mapTitle.equals(baiduMapTitle)) {
                    Intent intent = AppUtil
                            .openBaiduApp(LocationDetailMapActivity.this, location);
                    if (intent == null) {
                        return;
                    }
                    LocationDetailMapActivity.this.startActivity(intent);
                } else if (mapTitle.equals(gaodeMapTitle)) {
                    Intent intent = AppUtil
                            .openGaodeApp(LocationDetailMapActivity.this, location);
                    if (intent == null) {
                        return;
                    }
                    LocationDetailMapActivity.this.startActivity(intent);
                }
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_detail_map);

        // The saved-state copy, when present, overrides the intent extra, so a recreated activity
        // keeps the location it was showing.
        location = (Location) getIntent().getSerializableExtra("location_entity");
        if (savedInstanceState != null) {
            location = (Location) savedInstanceState.getSerializable("location_entity");
        }
        setTitle("地图");
        // initActionBar must run first because it creates webView, which the nearby-places
        // callback and the marker loaders write to.
        initActionBar();
        addActionBarBackground();
        // Registered before the location request so updates from it reach locationChangeListener;
        // onDestroy removes it again.
        BrinenexApplication.userHelper.addListener(locationChangeListener);
        BrinenexApplication.userHelper.requestLocation(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initActionBar() {
        webView = (WebView) findViewById(R.id.location_detail_map);
        // JavaScript is needed because every marker and position update is sent as a javascript:
        // URL that calls functions in the loaded page.
        webView.getSettings().setJavaScriptEnabled(true);

        myPositionButton = (ImageView) findViewById(R.id.location_detail_map_my_position);
        myPositionButton.setOnClickListener(myPositionClickListener);
        
        // Exposes MapJsBridge to the page as jsObject; it is added before loadUrl so the object is
        // present when the page loads.
        webView.addJavascriptInterface(new MapJsBridge(), "jsObject");
        webView.loadUrl("file:///android_asset/location_detail_map.html");
    }

    /**
     * Starts the nearby-places request around location and copies the user's current position into
     * currentLocation. The request is sent only when the network is connected and location.uuid is
     * non-empty.
     */
    private void addActionBarBackground() {
        // Copies the coordinates into a separate LatLng for the API call.
        LatLng dest = new LatLng();
        dest.latitude = location.latitude;
        dest.longitude = location.longitude;
        if (NetworkUtil.isConnected() && !StringUtil.isEmpty(location.uuid)) {
            locationRequest = LocationApi.getNearbyLocations(dest, location.poi_id,
                    new HttpJsonResponseHandler() {

                        @Override
                        public void onSuccess(boolean success, RequestHandle requestHandle,
                                org.apache.http.Header[] headers, int statusCode,
                                JSONObject response) {
                            // The order matters: items must be classified before fillRecommendList
                            // applies its quotas, and loadNearbyMarkers reads the filled
                            // recommendList. An unsuccessful response draws neither the main
                            // marker nor the nearby ones.
                            if (success) {
                                filterResponseLocations(response);
                                loadMarkers();
                                showCurrentLocation();
                                fillRecommendList();
                                loadNearbyMarkers();
                            }
                        }

                    });
        }
        // Seeds currentLocation with a copy of the helper's last position, so later changes to the
        // helper's object do not alter it.
        if (BrinenexApplication.userHelper != null) {
            LatLng userLocation = BrinenexApplication.userHelper.getLocation();
            if (userLocation != null) {
                currentLocation = new LatLng();
                currentLocation.latitude = userLocation.latitude;
                currentLocation.longitude = userLocation.longitude;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.location_detail_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("location_entity", location);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.location_detail_map_navigation:
                // Navigation is offered only when there is a location and a current position whose
                // latitude and longitude are both greater than zero; otherwise the tap does
                // nothing.
                if (location != null && currentLocation != null && currentLocation.latitude > 0
                        && currentLocation.longitude > 0) {
                    navigationApps.clear();
                    // Rebuilt on every tap, so apps installed or removed since the last tap are
                    // picked up.
                    navigationApps = buildMapAppList();
                    if (navigationApps != null && navigationApps.size() > 0) {
                        // The dialog is created once and then reused.
                        if (mapAppDialog == null) {
                            mapAppDialog = new MapAppDialog(this);
                        }
                        mapAppDialog.showAppList(navigationApps, mapAppSelectListener);
                    } else {
                        // Shown when the built list is empty, telling the user that no map app is
                        // available.
                        new TripCache(this).setShowTitle(false).setMessage("您的设备上没有可用的地图应用")
                                .setConfirmText("我知道了").setShowCancel(false).show();
                    }
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the dialog entries in a fixed order. First comes the app for package_name_google if
     * it is installed, or otherwise a web entry with a bundled icon and googleWebMapTitle. Then
     * come the package_name_baidu and package_name_gaode apps if installed. An installed app whose
     * icon lookup throws NameNotFoundException is left out.
     */
    private List buildMapAppList() {
        // Empties the cache so the first isPackageInstalled call below reads the installed package
        // list afresh.
        installedPackages.clear();
        List navigationApps = new ArrayList();
        PackageManager packageManager = getPackageManager();
        if (isPackageInstalled(getString(R.string.package_name_google))) {
            MapAppDialog.MapAppInfo gaode = new MapAppDialog.MapAppInfo();
            gaode.packageName = getString(R.string.package_name_google);
            try {
                gaode.icon = packageManager.getApplicationIcon(gaode.packageName);
                gaode.title = googleMapTitle;
                navigationApps.add(gaode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            MapAppDialog.MapAppInfo gaode = new MapAppDialog.MapAppInfo();
            gaode.packageName = getString(R.string.package_name_google);
            gaode.icon = getResources().getDrawable(R.drawable.icon_google_map);
            gaode.title = googleWebMapTitle;
            navigationApps.add(gaode);
        }
        if (isPackageInstalled(getString(R.string.package_name_baidu))) {
            MapAppDialog.MapAppInfo gaode = new MapAppDialog.MapAppInfo();
            gaode.packageName = getString(R.string.package_name_baidu);
            try {
                gaode.icon = packageManager.getApplicationIcon(gaode.packageName);
                gaode.title = baiduMapTitle;
                navigationApps.add(gaode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (isPackageInstalled(getString(R.string.package_name_gaode))) {
            MapAppDialog.MapAppInfo baidu = new MapAppDialog.MapAppInfo();
            baidu.packageName = getString(R.string.package_name_gaode);
            try {
                baidu.icon = packageManager.getApplicationIcon(baidu.packageName);
                baidu.title = gaodeMapTitle;
                navigationApps.add(baidu);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Cleared again so the package list is not held between builds.
        installedPackages.clear();
        return navigationApps;
    }

    /**
     * Returns false for an empty name. On the first call after the cache is emptied, it loads
     * every installed package name with getInstalledPackages(0) and answers later calls from that
     * list.
     */
    private boolean isPackageInstalled(String packageName) {
        boolean installed = false;
        if (!StringUtil.isEmpty(packageName)) {
            if (installedPackages.size() == 0) {
                PackageManager packageManager = getPackageManager();
                List<PackageInfo> packages = packageManager.getInstalledPackages(0);
                if (packages != null) {
                    for (PackageInfo pak : packages) {
                        installedPackages.add(pak.packageName);
                    }
                }
            }
            installed = installedPackages.contains(packageName);
        }
        return installed;
    }

    /**
     * Turns each aggregateResult element into a LocationItem holding the Location parsed from
     * recommendPoi and, when readable, the distance from detailPoi. getJSONObject throws on an
     * absent key, so any element lacking either object sends control to the outer catch, and
     * classification is skipped for the whole response.
     */
    private void filterResponseLocations(JSONObject response) {
        if (response != null) {
            try {
                List<LocationItem> locationItems = new ArrayList<LocationItem>();
                JSONArray arr = response.getJSONArray("aggregateResult");
                if (arr != null) {
                    int size = arr.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject jobj = arr.getJSONObject(i);
                        JSONObject recJSON = jobj.getJSONObject("recommendPoi");
                        if (recJSON != null) {
                            Location location = Location.from(recJSON);
                            LocationItem item = new LocationItem();
                            if (location != null) {
                                item.location = location;
                            }
                            JSONObject detailJSON = jobj.getJSONObject("detailPoi");
                            if (detailJSON != null) {
                                try {
                                    // A distance that is absent or not numeric is only logged, and
                                    // the item keeps its default distance.
                                    item.distance = detailJSON.getDouble("distance");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            locationItems.add(item);
                        }
                    }
                }
                // 对locationItems列表进行分类
                classifyLocations(locationItems);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends each item to one bucket according to its location's category string. Null items and
     * items with a null location are skipped, and any category other than the three known strings
     * goes to otherList.
     */
    private void classifyLocations(List<LocationItem> locationItems) {
        for(LocationItem item : locationItems) {
            if(item != null && item.location != null) {
                if("景点".equals(item.location.category)) {
                    scenicList.add(item);
                } else if("美食".equals(item.location.category)) {
                    foodList.add(item);
                } else if("住宿".equals(item.location.category)) {
                    hotelList.add(item);
                } else {
                    otherList.add(item);
                }
            }
        }
    }

    /**
     * Takes up to 5 scenic, 3 food, 1 hotel and 1 other item, in that order, then tops
     * recommendList up to 10 from the leftovers, queued scenic first, then food, hotel and other.
     * Example: 7 scenic, 2 food, 3 hotel and 0 other give 5+2+1 = 8 picks and leftovers of 2
     * scenic then 2 hotel; the loop adds the 2 scenic and stops at 10.
     */
    final void fillRecommendList() {
        List<LocationItem> tempList = new ArrayList<LocationItem>();
        if(scenicList.size() > 5) {
            recommendList.addAll(scenicList.subList(0, 5));
            tempList.addAll(scenicList.subList(5, scenicList.size()));
        } else {
            recommendList.addAll(scenicList);
        }
        if(foodList.size() > 3) {
            recommendList.addAll(foodList.subList(0, 3));
            tempList.addAll(foodList.subList(3, foodList.size()));
        } else {
            recommendList.addAll(foodList);
        }
        if(hotelList.size() > 1) {
            recommendList.addAll(hotelList.subList(0, 1));
            tempList.addAll(hotelList.subList(1, hotelList.size()));
        } else {
            recommendList.addAll(hotelList);
        }
        if(otherList.size() >= 1) {
            recommendList.addAll(otherList.subList(0, 1));
            tempList.addAll(otherList.subList(1, otherList.size()));
        } else {
            recommendList.addAll(otherList);
        }
        
        // Stops when the leftovers run out or the list reaches ten items, whichever comes first.
        for(int i = 0; i < tempList.size() && recommendList.size() < 10; i++) {
            recommendList.add(tempList.get(i));
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a still-pending nearby-places request, interrupting it if it is running, and
        // drops the handle.
        if (locationRequest != null) {
            locationRequest.cancel(true);
            locationRequest = null;
        }
        BrinenexApplication.userHelper.removeListener(locationChangeListener);
        super.onDestroy();
    }

    /**
     * The object the page calls through jsObject. Bridge calls arrive off the main thread, so each
     * method posts its work to handler.
     */
    class MapJsBridge {
        public void showCurWindow() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
        /**
         * Opens LocationDetailV2 for the recommendList item at the index the page passes, handing
         * over its Location under the key this activity also reads.
         */
        public void detail(final int index) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LocationItem item = (LocationItem) recommendList.get(index);
                    Intent intent = new Intent(LocationDetailMapActivity.this,
                            LocationDetailV2.class);
                    intent.putExtra("location_entity", item.location);
                    LocationDetailMapActivity.this.startActivity(intent);
                }
            });
        }
    }

    /**
     * Sends the main location to the page's showmap function as a one-element JSON array with
     * index 0, choosing the marker image from its category. A JSONException while filling the
     * object is logged, and the partly filled object is still sent.
     */
    final void loadMarkers() {
        if (location != null) {
            JSONArray jarr = new JSONArray();
            JSONObject jobj = new JSONObject();
            try {
                jobj.put("name", location.name);
                jobj.put("lat", location.latitude);
                jobj.put("lng", location.longitude);
                jobj.put("name_en", location.name_en);
                jobj.put("index", 0);
                jobj.put("city", location.city);
                jobj.put("country", location.country);
                if ("美食".equals(location.category)) {
                    jobj.put("image", "food.png");
                } else if ("景点".equals(location.category)) {
                    jobj.put("image", "sight.png");
                } else if ("住宿".equals(location.category)) {
                    jobj.put("image", "hotel.png");
                } else {
                    jobj.put("image", "more.png");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jarr.put(jobj);
            // Each single quote is escaped as \' because the JSON is placed inside a single-quoted
            // JavaScript string, where an unescaped quote would end the literal.
            webView.loadUrl("javascript:showmap('"
                    + jarr.toString().replaceAll("'", "\\\\'") + "')");
        }
    }

    /**
     * Draws the user's position on the page; does nothing until currentLocation is set.
     */
    final void showCurrentLocation() {
        if (currentLocation != null) {
            webView.loadUrl("javascript:showCurLocation(" + currentLocation.latitude + ","
                    + currentLocation.longitude + ")");
        }
    }

    /**
     * Run by the my-position button: asks the page to focus on the current-location marker, or
     * shows an error toast if no position is known yet.
     */
    final void focusCurrentLocation() {
        if (currentLocation != null) {
            webView.loadUrl("javascript:focusCurLocation()");
        } else {
            ToastUtil.show(getString(R.string.error_get_user_location));
        }
    }

    /**
     * Sends recommendList to the page's loadNearMap as a JSON array. Marker indices start at 1
     * because 0 is the main location's marker. City and country are included only when non-empty,
     * and distance is sent already formatted.
     */
    final void loadNearbyMarkers() {
        if (recommendList != null && recommendList.size() > 0) {
            JSONArray jarr = new JSONArray();
            try {
                JSONObject jobj;
                for (int i = 0; i < recommendList.size(); i++) {
                    LocationItem item = (LocationItem) recommendList.get(i);
                    jobj = new JSONObject();
                    jobj.put("name", item.location.name);
                    jobj.put("lat", item.location.latitude);
                    jobj.put("lng", item.location.longitude);
                    jobj.put("name_en", item.location.name_en);
                    jobj.put("index", i + 1);
                    if (!StringUtil.isEmpty(item.location.city)) {
                        jobj.put("city", item.location.city);
                    }
                    if (!StringUtil.isEmpty(item.location.country)) {
                        jobj.put("country", item.location.country);
                    }
                    jobj.put("distance", formatDistance(item.distance));
                    if ("美食".equals(item.location.category)) {
                        jobj.put("image", "food.png");
                    } else if ("景点".equals(item.location.category)) {
                        jobj.put("image", "sight.png");
                    } else if ("住宿".equals(item.location.category)) {
                        jobj.put("image", "hotel.png");
                    } else {
                        jobj.put("image", "more.png");
                    }
                    jarr.put(jobj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            webView.loadUrl("javascript:loadNearMap('"
                    + jarr.toString().replaceAll("'", "\\\\'") + "')");
        }
    }

    /**
     * Treats the distance as meters: below 1000 it is floored to whole meters, otherwise truncated
     * to whole kilometers. For example, 850.7 gives 850m and 2499 gives 2km.
     */
    private String formatDistance(double distance) {
        return distance < 1000 ? new StringBuilder(String.valueOf((int) Math.floor(distance)))
                .append("m").toString() : new StringBuilder(
                String.valueOf((int) (distance / 1000))).append("km").toString();
    }

    /**
     * Accepts a new user position only when both coordinates are greater than zero, stores a copy,
     * and redraws the current-location marker.
     */
    private PlanChangeListener         locationChangeListener = new PlanChangeListener() {
        public void onPlanChanged(LatLng latLng) {
            if (latLng != null && latLng.latitude > 0 && latLng.longitude > 0) {
                currentLocation = new LatLng();
                currentLocation.latitude = latLng.latitude;
                currentLocation.longitude = latLng.longitude;
                // Posted so the WebView call runs on the handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showCurrentLocation();
                    }
                });
            }
        }
    };
    /**
     * 回到我的位置
     */
    private View.OnClickListener       myPositionClickListener = new View.OnClickListener() {

                                                                   @Override
                                                                   public void onClick(View v) {
                                                                       focusCurrentLocation();
                                                                   }
                                                               };
}
