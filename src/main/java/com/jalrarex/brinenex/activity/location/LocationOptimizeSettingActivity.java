/*
 * Lets the user pick start and end points for the route optimization. onCreate reads the plan
 * items and the current positions from the intent. showLocationNames keeps only the Location items
 * and writes the names at the start and end positions into the two views. Clicks on the start, end
 * and optimize views all go to one shared listener.
 */
package com.jalrarex.brinenex.activity.location;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.base.IPlanDetailItem;
import com.jalrarex.brinenex.view.util.LocationPicker;

import java.util.ArrayList;

public class LocationOptimizeSettingActivity extends BaseActivity {

  /**
   * Values pickMode takes to tell which point the next pick sets; start is the default.
   */
  static int REQUEST_START_POINT = 100;
  static int REQUEST_END_POINT = 101;
  LocationPicker locationPicker;
  TextView startView;
  TextView endView;
  private TextView optimizeView;
  ArrayList<Location> locations = null;
  private ArrayList<IPlanDetailItem> planItems = null;
  int pickMode = REQUEST_START_POINT;
  /**
   * Indexes into the filtered locations list, not into planItems; -1 means unset.
   */
  int startPosition = -1;
  int endPosition = -1;
  private View.OnClickListener clickListener = new LocationPickClickListener(this);
  View.OnClickListener doneClickListener = new OptimizeSettingClickListener(this);

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.location_optimize_setting_activity);
    setTitle(R.string.location_optimize_start_and_end_point);
    planItems = getIntent().getParcelableArrayListExtra("location_list_entity");
    startPosition = getIntent().getIntExtra("location_list_start_position", -1);
    endPosition = getIntent().getIntExtra("location_list_end_position", -1);
    // The intent's list wins; saved state is read only when the intent had none.
    if (planItems == null && savedInstanceState != null) {
      planItems = savedInstanceState.getParcelableArrayList("location_list_entity");
    }
    bindViews();
    showLocationNames();
  }

  private void bindViews() {
    startView = (TextView) findViewById(R.id.location_optimize_setting_start);
    endView = (TextView) findViewById(R.id.location_optimize_setting_end);
    optimizeView = (TextView) findViewById(R.id.location_optimize_setting_optimize);
    startView.setOnClickListener(clickListener);
    endView.setOnClickListener(clickListener);
    optimizeView.setOnClickListener(clickListener);
  }

  /**
   * Show location names on views.
   */
  private void showLocationNames() {
    if (planItems != null) {
      locations = new ArrayList<Location>();
      for (IPlanDetailItem item : planItems) {
        if (item instanceof Location) {
          locations.add((Location) item);
        }
      }
      // A position of -1 or one past the end leaves the view's text unchanged.
      if (startPosition > -1 && startPosition < locations.size()
          ) {
        startView.setText(locations.get(startPosition)
            .getName());
      }
      if (endPosition > -1 && endPosition < locations.size()) {
        endView.setText(locations.get(endPosition)
            .getName());
      }
    }
  }

  final void onPickFinished() {
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    // Saves the Location-only list under the intent's key, so a restore yields planItems already
    // filtered.
    outState.putParcelableArrayList("location_list_entity", locations);
  }
}
