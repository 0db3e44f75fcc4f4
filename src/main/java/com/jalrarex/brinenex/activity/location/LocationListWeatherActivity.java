/*
 * Shows weather for a list of city names. The list and the cover city come from the launching
 * intent or, after recreation, from saved state, and one empty WeatherVO per city is handed to
 * WeatherListAdapter before WeatherApi.fetchWeather is asked to fill them through weatherCallback.
 * When no cover name is given, a "当前城市" placeholder is put first, a location listener is
 * registered with AppLocationManager and a location error dialog is shown. A local broadcast
 * receiver lives from onCreate to onDestroy, and updateLastUpdated turns the newest updateTime in
 * weatherList into the bottom label.
 */
package com.jalrarex.brinenex.activity.location;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.adapter.weather.WeatherListAdapter;
import com.jalrarex.brinenex.application.AppLocationManager;
import com.jalrarex.brinenex.application.AppLocationManager.AppLocationListener;
import com.jalrarex.brinenex.connection.WeatherApi;
import com.jalrarex.brinenex.connection.callback.ConnectionCallback;
import com.jalrarex.brinenex.dialog.ConfirmDialog;
import com.jalrarex.brinenex.model.VO.WeatherVO;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LocationListWeatherActivity extends BaseActivity {
  /**
   * Extra and saved-state keys are prefixed with the class name; onCreate and onSaveInstanceState
   * read and write the same keys.
   */
  public static final String DESTINATIONS_EXTRA    = LocationListWeatherActivity.class.getName() + "_destinations";
  public static final String COVER_NAME_EXTRA     = LocationListWeatherActivity.class.getName() + "_cover_name";
  public static final String MYCITY_EXTRA         = LocationListWeatherActivity.class.getName() + "_mycity";
  public static final String BROADCAST_ACTION_EXTRA      = LocationListWeatherActivity.class.getName() + "_broadcast_action";
  public static final String GET_MY_LOCATION_EXTRA    = LocationListWeatherActivity.class.getName() + "_get_my_location";
  final String TAG = LocationListWeatherActivity.class.getSimpleName();
  ArrayList<String> destinations;
  String coverName;
  private String myCity;
  private TextView bottomTip;
  private ListView listView;
  private ConfirmDialog locationErrorDialog;
  private boolean weatherLoaded = false;
  WeatherListAdapter adapter;
  /**
   * Replaced in refreshDestinations by one WeatherVO per destination, in the same order, with only
   * cityName set; updateLastUpdated scans it.
   */
  List<WeatherVO> weatherList = new ArrayList<WeatherVO>();
  ImageView blurView;

  /** 接收本地广播的处理 */
  private BroadcastReceiver locationReceiver = new WeatherBroadcastReceiver(this);

  ConnectionCallback<List<WeatherVO>> weatherResultCallback = new WeatherResultCallback(this);

  /**
   * 获取定位的回调
   */
  private AppLocationListener locationListener = new LocationCallback(this);

  /**
   * Callback for fetching weather.
   */
  private ConnectionCallback<List<WeatherVO>> weatherCallback = new WeatherCallback(this);

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Saved state wins over the intent, because onSaveInstanceState stores the list with the
    // placeholder already stripped, so refreshDestinations can insert it again exactly once.
    if (savedInstanceState != null) {
      coverName = savedInstanceState.getString(COVER_NAME_EXTRA);
      destinations = savedInstanceState.getStringArrayList(DESTINATIONS_EXTRA);
      myCity = savedInstanceState.getString(MYCITY_EXTRA);
    } else {
      destinations = getIntent().getStringArrayListExtra(DESTINATIONS_EXTRA);
      coverName = getIntent().getStringExtra(COVER_NAME_EXTRA);
      myCity = getIntent().getStringExtra(MYCITY_EXTRA);
    }

    Logger.debug(TAG, "onCreate: " + destinations);
    setContentView(R.layout.location_list_weather_activity);
    setTitle(R.string.common_weather);
    setupViews();
    refreshDestinations();
    // The receiver only gets local broadcasts whose action is the BROADCAST_ACTION_EXTRA string;
    // onDestroy unregisters it.
    LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver, new IntentFilter(BROADCAST_ACTION_EXTRA));
    showLocationErrorDialog();
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    outState.putString(COVER_NAME_EXTRA, coverName);
    ArrayList<String> savedDestinations = destinations;
    // The placeholder is only present when coverName is empty, and it is removed from a copy so
    // the live list the adapter shows keeps it; saving it would make the next onCreate insert a
    // second one.
    if (destinations != null && StringUtils.isEmpty(coverName)) {
      savedDestinations = new ArrayList<String>(destinations);
      savedDestinations.remove("当前城市");
    }
    outState.putStringArrayList(DESTINATIONS_EXTRA, savedDestinations);
    outState.putString(MYCITY_EXTRA, myCity);
    super.onSaveInstanceState(outState);
  }

  /**
   * Init views when activity created.
   */
  private void setupViews() {
    blurView = (ImageView) findViewById(R.id.weather_activity_blur_view);
    if (!StringUtils.isEmpty(myCity)) {
      // Picks the drawable whose resource name equals myCity in this package; getIdentifier
      // returns 0 when no drawable has that name.
      blurView.setImageResource(getResources().getIdentifier(myCity, "drawable", getPackageName()));
    } else {
      blurView.setImageResource(R.drawable.cover1);
    }
    listView = (ListView) findViewById(R.id.weather_activity_listview);
    bottomTip = (TextView) findViewById(R.id.weather_activity_bottom_tip);
    adapter = new WeatherListAdapter(this);
    adapter.setCoverName(coverName);
    listView.setAdapter(adapter);
  }

  /**
   * Update sorted destinations and refresh adapter data.
   */
  private void refreshDestinations() {
    if (destinations != null) {
      // Moves the cover city to index 0. remove drops only its first occurrence, so re-adding does
      // not duplicate it, e.g. [A, B, C] with cover B becomes [B, A, C].
      if (!StringUtils.isEmpty(coverName)) {
        destinations.remove(coverName);
        destinations.add(0, coverName);
        adapter.setCoverName(coverName);
      } else {
        // 插入自己位置信息
        destinations.add(0, "当前城市");
        adapter.setCoverName("");
      }
      weatherList = new ArrayList<WeatherVO>();
      if (destinations != null) {
        for (String city : destinations) {
          WeatherVO weather = new WeatherVO();
          weather.cityName = city;
          weatherList.add(weather);
        }
      }
      adapter.setWeatherList(weatherList);
      adapter.notifyDataSetChanged();
    }
    //查询天气
    WeatherApi.fetchWeather(this, destinations, weatherCallback);
    // Registered again on every call of this method.
    AppLocationManager.addLocationListener(locationListener);
  }

  private void showLocationErrorDialog() {
    if (StringUtils.isEmpty(coverName)) {
      // Built once and reused; back presses and taps outside do not close it.
      if (locationErrorDialog == null) {
        locationErrorDialog = new ConfirmDialog(this);
        locationErrorDialog.setCancelable(false);
        locationErrorDialog.setCanceledOnTouchOutside(false);
        locationErrorDialog.setPositiveButtonText(getString(R.string.common_i_know));
        locationErrorDialog.setMessage(getString(R.string.error_getting_my_location));
      }
      locationErrorDialog.show();
    }
  }

  /**
   * Update the last update label on UI.
   */
  final void updateLastUpdated() {
    // Starting at -1 means an empty list, all-null entries or only zero update times leave the
    // label hidden.
    long lastUpdateTime = -1;
    if (weatherList != null) {
      for (WeatherVO weather : weatherList) {
        if (weather != null) {
          lastUpdateTime = lastUpdateTime < weather.updateTime ? weather.updateTime : lastUpdateTime;
        }
      }
    }
    if (lastUpdateTime > 0) {
      bottomTip.setVisibility(View.VISIBLE);
      bottomTip.setText("最后更新：");
      // "00" pads each field to two digits, e.g. minute 5 becomes "05".
      DecimalFormat decimalFormat = new DecimalFormat("00");
      Calendar calendar = Calendar.getInstance();
      // updateTime is in seconds, so it is scaled to milliseconds and rendered in the device's
      // time zone as yyyy.MM.dd HH:mm.
      calendar.setTimeInMillis(lastUpdateTime * 1000);
      bottomTip.append(String.valueOf(calendar.get(Calendar.YEAR)));
      bottomTip.append(".");
      // Calendar.MONTH is zero-based
      bottomTip.append(decimalFormat.format(calendar.get(Calendar.MONTH) + 1));
      bottomTip.append(".");
      bottomTip.append(decimalFormat.format(calendar.get(Calendar.DATE)));
      bottomTip.append(" ");
      bottomTip.append(decimalFormat.format(calendar.get(Calendar.HOUR_OF_DAY)));
      bottomTip.append(":");
      bottomTip.append(decimalFormat.format(calendar.get(Calendar.MINUTE)));
    } else {
      bottomTip.setVisibility(View.GONE);
    }
  }

  @Override protected void onDestroy() {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
    // Dismissing here keeps the dialog from staying attached to the destroyed window.
    if (locationErrorDialog != null) {
      locationErrorDialog.dismiss();
    }
    super.onDestroy();
  }
}
