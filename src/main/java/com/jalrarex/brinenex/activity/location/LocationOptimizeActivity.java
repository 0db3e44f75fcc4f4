/*
 * Runs a route optimization over the plan items passed in the intent and compares the result with
 * the original order. onCreate takes the list from the intent or saved state and starts a
 * RouteOptimizeTask with the current start and end positions, showing the progress layout. The
 * settings menu opens LocationOptimizeSettingActivity, whose OK result stores new positions and
 * starts a fresh task. calculateDistanceDelta sums the straight-line legs of both lists,
 * buildSaveRouteText turns the difference into the saving text, and onDestroy cancels the task.
 */
package com.jalrarex.brinenex.activity.location;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.dialog.ConfirmDialog;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.base.IPlanDetailItem;
import com.jalrarex.brinenex.task.RouteOptimizeTask;
import com.jalrarex.brinenex.view.RouteMapWebView;

import java.util.ArrayList;

public class LocationOptimizeActivity extends BaseActivity {

  TextView saveRouteView;
  RouteMapWebView originMapView;
  RouteMapWebView newMapView;
  RouteOptimizeTask optimizeTask;
  ConfirmDialog tipDialog;
  private TextView acceptResultView;
  FrameLayout progressLayout;
  private ImageView infoTipView;
  /**
   * Original item order as given; it may hold items other than Location, which the distance walk
   * skips.
   */
  ArrayList<IPlanDetailItem> locations = new ArrayList<IPlanDetailItem>();
  /**
   * Optimized order; while it is empty, calculateDistanceDelta returns 0.
   */
  ArrayList<IPlanDetailItem> optimizedLocations = new ArrayList<IPlanDetailItem>();

  /**
   * -1 means no start or end point chosen; both values are passed to the task as its execute
   * arguments and to the settings screen.
   */
  private int startPosition = -1;
  private int endPosition = -1;
  private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new LayoutListener(this);
  private RouteOptimizeTask.OptimizeCallback taskCallback = new OptimizeTaskCallback(this);
  private View.OnClickListener clickListener = new OptimizeClickListener(this);

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.location_optimize_activity);
    setTitle(R.string.location_optimize_title);
    locations = getIntent().getParcelableArrayListExtra("location_list_entity");
    // A saved list replaces the intent's one when present.
    if (savedInstanceState != null && savedInstanceState.containsKey("location_list_entity")) {
      locations = savedInstanceState.getParcelableArrayList("location_list_entity");
    }
    bindViews();
    startOptimization();
  }

  private void bindViews() {
    originMapView = (RouteMapWebView) findViewById(R.id.location_optimize_origin_map_view);
    originMapView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    newMapView = (RouteMapWebView) findViewById(R.id.location_optimize_new_map_view);
    saveRouteView = (TextView) findViewById(R.id.location_optimize_save_route_view);
    progressLayout = (FrameLayout) findViewById(R.id.location_optimize_progress_layout);
    acceptResultView = (TextView) findViewById(R.id.location_optimize_result_accept_view);
    infoTipView = (ImageView) findViewById(R.id.location_optimize_info_tip_view);
    infoTipView.setOnClickListener(clickListener);
    acceptResultView.setOnClickListener(clickListener);
  }

  /**
   * Start optimization, will show progress bar.
   */
  private void startOptimization() {
    // A new task is built for each run with the current list and the shared callback, then started
    // with the stored positions.
    optimizeTask = new RouteOptimizeTask(locations, taskCallback);
    executeOptimization();
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.location_optimize_setting_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.location_optimize_setting_menu:
        Intent intent = new Intent(LocationOptimizeActivity.this, LocationOptimizeSettingActivity.class);
        intent.putParcelableArrayListExtra("location_list_entity", locations);
        // The settings screen gets the current choices so it can show their names.
        intent.putExtra("location_list_start_position", startPosition);
        intent.putExtra("location_list_end_position", endPosition);
        // Request code 100; onActivityResult accepts any RESULT_OK with data regardless of the
        // code.
        startActivityForResult(intent, 100);
    }
    return super.onOptionsItemSelected(item);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == RESULT_OK && data != null) {
      // Read under the "_point" keys, defaulting to -1 when missing, and a new optimization runs
      // with them.
      startPosition = data.getIntExtra("location_list_start_point", -1);
      endPosition = data.getIntExtra("location_list_end_point", -1);
      startOptimization();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Set UI before execute async task.
   */
  private void executeOptimization() {
    progressLayout.setVisibility(View.VISIBLE);
    optimizeTask.execute(startPosition, endPosition);
  }

  /**
   * Sum distance of origin route, and subtract distance of new route.
   *
   * @return Calculated delta.
   */
  private double calculateDistanceDelta() {
    double deltaMeters = 0;
    // Without locations or an optimized list the delta stays 0, which buildSaveRouteText shows as
    // the best-route text.
    if (locations != null && optimizedLocations.size() > 0) {
      IPlanDetailItem object2 = null;
      float[] tempDist = new float[1];
      // Calculate distance of origin route.
      double originDist = 0;
      int originP1 = 0;
      int originP2 = 0;
      // Walks pairs of valid locations: P1 is the start of a leg and P2 the next valid item after
      // it, and each leg's end becomes the next leg's start.
      while (originP1 <= originP2 && originP1 < locations.size() && originP2 < locations.size()) {
        IPlanDetailItem object1 = locations.get(originP1);
        // Skips items that are not Location, and Locations whose latitude and longitude are both
        // 0, treating those as having no coordinates.
        while (object1 != null && (!(object1 instanceof Location) || (((Location) object1).latitude == 0 && ((Location) object1).longitude == 0))) {
          originP1++;
          if (originP1 < locations.size()) {
            object1 = locations.get(originP1);
          } else {
            object1 = null;
          }
        }
        originP2 = originP1 + 1;
        if (originP2 < locations.size()) {
          object2 = locations.get(originP2);
        }
        while (object2 != null && (!(object2 instanceof Location) || (((Location) object2).latitude == 0 && ((Location) object2).longitude == 0))) {
          originP2++;
          if (originP2 < locations.size()) {
            object2 = locations.get(originP2);
          } else {
            object2 = null;
          }
        }
        if (object1 != null && object2 != null) {
          tempDist[0] = 0;
          // distanceBetween writes the straight-line distance in meters into tempDist[0].
          android.location.Location.distanceBetween(((Location) object1).latitude, ((Location) object1).longitude, ((Location) object2).latitude, ((Location) object2).longitude,
              tempDist);
          originDist += tempDist[0];
          originP1 = originP2;
        }
      }

      // Calculate distance of new route.
      double newDist = 0;
      int newP1 = 0;
      int newP2 = 0;
      // Same walk over the optimized list, e.g. stops A, B, C give the legs A-B and B-C.
      while (newP1 <= newP2 && newP1 < optimizedLocations.size() && newP2 < optimizedLocations.size()) {
        IPlanDetailItem object1 = optimizedLocations.get(newP1);
        while (object1 != null && (!(object1 instanceof Location) || (((Location) object1).latitude == 0 && ((Location) object1).longitude == 0))) {
          newP1++;
          if (newP1 < optimizedLocations.size()) {
            object1 = optimizedLocations.get(newP1);
          } else {
            object1 = null;
          }
        }
        newP2 = newP1 + 1;
        if (newP2 < optimizedLocations.size()) {
          object2 = optimizedLocations.get(newP2);
        }
        while (object2 != null && (!(object2 instanceof Location) || (((Location) object2).latitude == 0 && ((Location) object2).longitude == 0))) {
          newP2++;
          if (newP2 < optimizedLocations.size()) {
            object2 = optimizedLocations.get(newP2);
          } else {
            object2 = null;
          }
        }
        if (object1 != null && object2 != null) {
          tempDist[0] = 0;
          android.location.Location.distanceBetween(((Location) object1).latitude, ((Location) object1).longitude, ((Location) object2).latitude, ((Location) object2).longitude,
              tempDist);
          newDist += tempDist[0];
          newP1 = newP2;
        }
      }

      // Calculate the delta.
      deltaMeters = originDist - newDist;
    }
    return deltaMeters;
  }

  /**
   * Generate text according to distance delta.
   *
   * @return Save route text.
   */
  final String buildSaveRouteText() {
    double delta = calculateDistanceDelta();
    // Exactly 0 means no saving; a negative delta means the new route is longer, which gets the
    // by-condition text.
    if (delta == 0) {
      return getString(R.string.location_optimize_save_route_best);
    } else if (delta < 0) {
      return getString(R.string.location_optimize_save_route_by_condition);
    } else if (delta < 100) {
      return String.format(getString(R.string.location_optimize_save_route_meters_format), String.format("%.1f", delta));
    } else {
      return String.format(getString(R.string.location_optimize_save_route_kilo_format), String.format("%.1f", delta / 1000));
    }
  }

  @Override protected void onDestroy() {
    // Stops an unfinished task when the screen goes away; passing true allows interrupting its
    // running thread.
    if (!optimizeTask.isCancelled()) {
      optimizeTask.cancel(true);
    }
    super.onDestroy();
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    // Only the original list is saved; onCreate restores it under the same key.
    outState.putParcelableArrayList("location_list_entity", locations);
  }
}
