/*
 * Shows a dialog that lists up to three map entries. When one is tapped, it sends the start point
 * (mCurPosition) and the end point (mLocation) to the matching app or to an in-app web page. In
 * onCreate, checkMapApps builds mMapAppsInfoCache by asking isAppExists, which fills
 * mAppPackageNameCache from the PackageManager. initData then binds each list entry to a fixed
 * layout slot and tags the slot with the entry's list index. A tap dismisses the dialog and passes
 * that index to mOnAppSelected, which builds an Intent from the entry's packageName and appName
 * and starts it.
 */
package com.jalrarex.brinenex.common.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.VO.PositionVO;
import com.jalrarex.brinenex.moudles.setting.WebViewActivity;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.ViewUtils;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * @see Dialog
 */
public class SelectMapAppDialog extends Dialog {

    /**
     * Holds the simple class name, "SelectMapAppDialog", which is used as the Logger tag.
     */
    private final String tag = SelectMapAppDialog.class.getSimpleName();

    private Context mContext;

    /**
     * Holds the installed package names while checkMapApps runs. checkMapApps clears it at its
     * start and at its end, so each call sees a fresh package list.
     */
    private List<String> mAppPackageNameCache = new ArrayList<String>();

    /**
     * The route start point. Only the three-argument constructor sets it, and every route branch
     * in mOnAppSelected reads its latitude and longitude.
     */
    private PositionVO mCurPosition;

    /**
     * The route destination. Besides the coordinates, its getName() is URL-encoded into the
     * mAppBaidu and mAppGaode routes.
     */
    private Location mLocation;

    private LinearLayout mRootLayout;

    private TextView mTitleTv;

    /**
     * The appName values below let onSelected tell the installed-app google entry apart from the
     * web one, because both entries share one packageName.
     */
    private final String mAppGoogle = "谷歌地图";

    private final String mAppGoogleWeb = "谷歌地图(Web)";

    private final String mAppBaidu = "百度地图";

    private final String mAppGaode = "高德地图";

    /**
     * Leaves mCurPosition and mLocation unset, so a tap on any entry here reaches route code that
     * dereferences them.
     */
    public SelectMapAppDialog(Context context) {
        super(context, R.style.CommonDialog);
        mContext = context;
    }

    public SelectMapAppDialog(Context context, PositionVO cur_position, Location location) {
        super(context, R.style.CommonDialog);
        mContext = context;
        mCurPosition = cur_position;
        mLocation = location;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView, because findViewById only finds views
        // inside the content view.
        setContentView(R.layout.select_map_app_dialog_layout);

        initView();
        // Runs after initView, because initData measures mTitleTv and resizes mRootLayout.
        initData();
    }

    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.select_map_app_dialog_title_tv);
        mRootLayout = (LinearLayout) findViewById(R.id.select_map_app_dialog_root_layout);
    }

    /**
     * The order of this list defines the indexes stored as view tags, so slot one always maps to
     * get(0), slot two to get(1), and so on.
     */
    private List<MapAppInfo> mMapAppsInfoCache = new ArrayList<MapAppInfo>();

    private void initData() {
        // checkMapApps adds at most three entries, so count ranges from 0 to 3 and no slot beyond
        // the third is needed.
        mMapAppsInfoCache = checkMapApps();

        // All three slots are made visible first, so each branch below only has to hide the slots
        // it doesn't use.
        findViewById(R.id.select_map_app_dialog_item_one_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.select_map_app_dialog_item_two_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.select_map_app_dialog_item_three_layout).setVisibility(View.VISIBLE);

        // With count 0, no branch runs: all three slots stay visible, and no click listener is
        // attached to them here.
        int count = mMapAppsInfoCache.size();
        MapAppInfo mapAppInfo;
        View appItem;
        if (count == 3) {
            mapAppInfo = mMapAppsInfoCache.get(0);
            appItem = findViewById(R.id.select_map_app_dialog_item_one_layout);
            appItem.setTag(0);
            appItem.setOnClickListener(mOnClickListener);
            ((ImageView) findViewById(R.id.select_map_app_dialog_item_one_icon)).setImageDrawable(mapAppInfo.appIcon);
            ((TextView) findViewById(R.id.select_map_app_dialog_item_one_appname)).setText(mapAppInfo.appName);

            mapAppInfo = mMapAppsInfoCache.get(1);
            appItem = findViewById(R.id.select_map_app_dialog_item_two_layout);
            appItem.setTag(1);
            appItem.setOnClickListener(mOnClickListener);
            ((ImageView) findViewById(R.id.select_map_app_dialog_item_two_icon)).setImageDrawable(mapAppInfo.appIcon);
            ((TextView) findViewById(R.id.select_map_app_dialog_item_two_appname)).setText(mapAppInfo.appName);

            mapAppInfo = mMapAppsInfoCache.get(2);
            appItem = findViewById(R.id.select_map_app_dialog_item_three_layout);
            appItem.setTag(2);
            appItem.setOnClickListener(mOnClickListener);
            ((ImageView) findViewById(R.id.select_map_app_dialog_item_three_icon)).setImageDrawable(mapAppInfo.appIcon);
            ((TextView) findViewById(R.id.select_map_app_dialog_item_three_appname)).setText(mapAppInfo.appName);
        } else if (count == 2) {
            // With two entries, only the third slot is hidden, and slots one and two take indexes
            // 0 and 1.
            findViewById(R.id.select_map_app_dialog_item_three_layout).setVisibility(View.GONE);
            mapAppInfo = mMapAppsInfoCache.get(0);
            appItem = findViewById(R.id.select_map_app_dialog_item_one_layout);
            appItem.setTag(0);
            appItem.setOnClickListener(mOnClickListener);
            ((ImageView) findViewById(R.id.select_map_app_dialog_item_one_icon)).setImageDrawable(mapAppInfo.appIcon);
            ((TextView) findViewById(R.id.select_map_app_dialog_item_one_appname)).setText(mapAppInfo.appName);

            mapAppInfo = mMapAppsInfoCache.get(1);
            appItem = findViewById(R.id.select_map_app_dialog_item_two_layout);
            appItem.setTag(1);
            appItem.setOnClickListener(mOnClickListener);
            ((ImageView) findViewById(R.id.select_map_app_dialog_item_two_icon)).setImageDrawable(mapAppInfo.appIcon);
            ((TextView) findViewById(R.id.select_map_app_dialog_item_two_appname)).setText(mapAppInfo.appName);
        } else if (count == 1) {
            findViewById(R.id.select_map_app_dialog_item_three_layout).setVisibility(View.GONE);
            findViewById(R.id.select_map_app_dialog_item_two_layout).setVisibility(View.GONE);

            appItem = findViewById(R.id.select_map_app_dialog_item_one_layout);
            appItem.setTag(0);
            appItem.setOnClickListener(mOnClickListener);
            mapAppInfo = mMapAppsInfoCache.get(0);
            ((ImageView) findViewById(R.id.select_map_app_dialog_item_one_icon)).setImageDrawable(mapAppInfo.appIcon);
            ((TextView) findViewById(R.id.select_map_app_dialog_item_one_appname)).setText(mapAppInfo.appName);
        }

        // A single entry sizes the dialog to its title. If getStrPx returns 200 and
        // getPixels(16.0F) returns 32, the width is 200 + 32 * 4 = 328, and the int cast truncates
        // any fraction.
        if (count == 1) {
            int width = (int) (ViewUtils.getStrPx(mTitleTv.getText().toString(), ViewUtils.getPixels(18.0F)) + ViewUtils.getPixels(16.0F) * 4);

            // The cast assumes that mRootLayout's parent in the layout is a LinearLayout, because
            // it reads the parent's layout params type.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRootLayout.getLayoutParams();
            layoutParams.width = width;
            mRootLayout.setLayoutParams(layoutParams);
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRootLayout.getLayoutParams();
            // Two or three entries use a fixed width instead of one measured from the title.
            layoutParams.width = ViewUtils.getPixels(296.0F);
            mRootLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Shared by every slot. The Integer tag set in initData is the index into mMapAppsInfoCache.
     * Views without a tag are ignored.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag != null) {
                int index = (Integer) tag;
                // The dialog closes before the callback runs, so it is gone even when the launch
                // below fails.
                dismiss();
                if (mOnAppSelected != null) {
                    mOnAppSelected.onSelected(index);
                }
            }
        }
    };

    /**
     * Maps a tapped index to an Intent. The google package gives either a VIEW intent aimed at
     * that package or an in-app WebViewActivity page. The baidu package gives an intent: URI
     * parsed into an Intent. The gaode package gives a custom-scheme VIEW intent.
     */
    private OnAppSelectedCallback mOnAppSelected = new OnAppSelectedCallback() {
        @Override
        public void onSelected(int index) {
            // Guards against indexes that fall outside the list, including the case where the list
            // was emptied after an earlier failed launch.
            if (index < 0 || index >= mMapAppsInfoCache.size()) {
                Logger.e(tag, "onSelected | Error selected index: " + index);
                return;
            }
            MapAppInfo mapAppInfo = mMapAppsInfoCache.get(index);
            if (mapAppInfo == null) {
                return;
            }
            Intent intent = null;
            if (mContext.getString(R.string.package_name_google).equals(mapAppInfo.packageName)) {
                // Only the installed entry carries mAppGoogle. The fallback entry from
                // checkMapApps carries mAppGoogleWeb and goes to the else branch.
                if (mAppGoogle.equals(mapAppInfo.appName)) {
                    double start_lat = mCurPosition.latitude;
                    double start_lon = mCurPosition.longitude;
                    double end_lat = mLocation.latitude;
                    double end_lon = mLocation.longitude;
                    intent = new Intent();
                    intent.setData(Uri.parse("http://maps.google.com/maps?saddr=" + start_lat + "," + start_lon + "&daddr=" + end_lat + "," + end_lon + "&hl=zh&dirflg=r"));
                    intent.setAction("android.intent.action.VIEW");
                    intent.setPackage(mContext.getString(R.string.package_name_google));
                    intent.addCategory("android.intent.category.DEFAULT");
                } else {
                    double start_lat = mCurPosition.latitude;
                    double start_lon = mCurPosition.longitude;
                    double end_lat = mLocation.latitude;
                    double end_lon = mLocation.longitude;
                    // Opens the route in this app's own WebViewActivity. The return skips the
                    // generic startActivity block below, which needs no target package.
                    Intent webIntent = new Intent(mContext, WebViewActivity.class);
                    webIntent.putExtra(WebViewActivity.TITLE, "路线导航");
                    webIntent.putExtra(WebViewActivity.URL, "http://ditu.google.cn/maps?saddr=" + start_lat + "," + start_lon + "&daddr=" + end_lat + "," + end_lon + "&z=15&dirflg=r&output=classic&dg=ctry");
                    webIntent.putExtra(WebViewActivity.EXTRA_NO_NAVIGATION_BAR, true);
                    webIntent.putExtra(WebViewActivity.EXTRA_NOT_DARK_BAR, true);
                    mContext.startActivity(webIntent);
                    return;
                }
            } else if (mContext.getString(R.string.package_name_baidu).equals(mapAppInfo.packageName)) {
                try {
                    // Intent.parseUri with flags 0 reads the #Intent;...;end suffix to set the
                    // scheme and target package. The destination name goes through Uri.encode so
                    // that characters such as '&' or '|' cannot split the query.
                    intent = Intent.parseUri("intent://map/direction?origin=latlng:" + mCurPosition.latitude + "," + mCurPosition.longitude + "|name:当前位置&destination=latlng:" + mLocation.latitude + "," + mLocation.longitude + "|name:" + Uri.encode(mLocation.getName()) + "&mode=transit&src=" + mContext.getPackageName() + "#Intent;scheme=bdapp;package=" + mContext.getString(R.string.package_name_baidu) + ";end", 0);
                } catch (URISyntaxException e) {
                    // On a parse error, intent stays null. After the toast, the null check below
                    // logs the package name instead of launching.
                    e.printStackTrace();
                    Logger.e(tag, "onSelected | exception: " + e.getMessage());
                    Toast.show("出错了");
                }
            } else if (mContext.getString(R.string.package_name_gaode).equals(mapAppInfo.packageName)) {
                intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setPackage(mContext.getString(R.string.package_name_gaode));
                // 将功能Scheme以URI的方式传入data
                intent.setData(Uri.parse("androidamap://route?sourceApplication=" + mContext.getPackageName() + "&slat=" + mCurPosition.latitude  + "&slon=" + mCurPosition.longitude + "&sname=当前位置&dlat=" + mLocation.latitude  + "&dlon=" + mLocation.longitude + "&dname=" + Uri.encode(mLocation.getName())  + "&dev=0&type=1&opt=0&m=0&t=1&showType=1"));
            }
            Logger.d(tag, "onSelected: intent: " + intent);
            if (intent != null) {
                try {
                    // startActivity throws when no activity matches the intent, for example when
                    // the target package cannot handle it.
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    // After a failed launch, both lists are emptied. Any later onSelected call
                    // then fails the index check and only logs.
                    mAppPackageNameCache.clear();
                    mMapAppsInfoCache.clear();
                }
            } else {
                Logger.e(tag, "onSelected | error packageName: " + mapAppInfo.packageName);
            }
        }
    };

    @Override
    public void show() {
        super.show();
    }

    /**
     * Builds the list in a fixed order: google first, then baidu, then gaode. A google entry is
     * added whether or not that app is installed, while the other two are added only when
     * installed. If getApplicationIcon throws, that entry is skipped, because add() runs after the
     * icon lookup inside the try.
     */
    private List<MapAppInfo> checkMapApps() {
        mAppPackageNameCache.clear();
        List<MapAppInfo> result = new ArrayList<>();
        MapAppInfo mapAppInfo;
        PackageManager packageManager = mContext.getPackageManager();
        if (isAppExists(mContext.getString(R.string.package_name_google))) {
            mapAppInfo = new MapAppInfo();
            mapAppInfo.packageName = mContext.getString(R.string.package_name_google);
            try {
                mapAppInfo.appIcon = packageManager.getApplicationIcon(mapAppInfo.packageName);
                mapAppInfo.appName = mAppGoogle;
                result.add(mapAppInfo);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // When the google package is missing, the entry uses a bundled drawable and
            // mAppGoogleWeb, which later routes to the in-app web page.
            mapAppInfo = new MapAppInfo();
            mapAppInfo.packageName = mContext.getString(R.string.package_name_google);
            mapAppInfo.appIcon = mContext.getResources().getDrawable(R.drawable.icon_google_map);
            mapAppInfo.appName = mAppGoogleWeb;
            result.add(mapAppInfo);
        }
        if (isAppExists(mContext.getString(R.string.package_name_baidu))) {
            mapAppInfo = new MapAppInfo();
            mapAppInfo.packageName = mContext.getString(R.string.package_name_baidu);
            try {
                mapAppInfo.appIcon = packageManager.getApplicationIcon(mapAppInfo.packageName);
                mapAppInfo.appName = mAppBaidu;
                result.add(mapAppInfo);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (isAppExists(mContext.getString(R.string.package_name_gaode))) {
            mapAppInfo = new MapAppInfo();
            mapAppInfo.packageName = mContext.getString(R.string.package_name_gaode);
            try {
                mapAppInfo.appIcon = packageManager.getApplicationIcon(mapAppInfo.packageName);
                mapAppInfo.appName = mAppGaode;
                result.add(mapAppInfo);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // The package list is only kept for this pass, so the next checkMapApps call queries the
        // installed packages again.
        mAppPackageNameCache.clear();
        return result;
    }

    /**
     * An empty name is rejected before any query. The installed-package list is loaded lazily on
     * the first call that finds the cache empty, and later calls reuse it. If the query returns no
     * packages, the next call queries again.
     */
    private boolean isAppExists(String appPackageName) {
        if (StrUtils.isEmpty(appPackageName)) {
            return false;
        }
        if (mAppPackageNameCache.size() == 0) {
            PackageManager packageManager = mContext.getPackageManager();
            List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
            if (packageInfos != null) {
                for (int i = 0; i < packageInfos.size(); i++) {
                    mAppPackageNameCache.add(packageInfos.get(i).packageName);
                }
            }
        }
        // A linear scan of the cached names that matches the exact package string.
        return mAppPackageNameCache.contains(appPackageName);
    }

    /**
     * One list entry. packageName chooses the launch branch in onSelected, appName separates the
     * two google variants, and appIcon and appName fill a slot.
     */
    public static class MapAppInfo {

        public Drawable appIcon;

        public String packageName;

        public String appName;
    }


    /**
     * Receives the 0-based index into mMapAppsInfoCache. mOnClickListener calls it only after the
     * dialog has been dismissed.
     */
    public interface OnAppSelectedCallback {

        /**
         * On selected map app.
         *
         * @param index selected index
         */
        void onSelected(int index);
    }
}
