/*
 * Shows places near a position under category tabs, as a list or a map that flip with a card
 * animation. The position and poi id come from the intent or saved state. When none is given, the
 * first device fix from MapLocationManager supplies it, and only then does loadFragment build both
 * fragments and add the list. Tab selection and list page changes are kept in step through
 * TabSelectedListener and NearbyFragmentCallback. The map menu item flips views through
 * toggleView, with isMapShown tracking which one is in front.
 */
package com.jalrarex.brinenex.moudles.location;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.material.tabs.TabLayout;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.app.MapLocationManager;
import com.jalrarex.brinenex.common.callback.common.PageSelectCallback;
import com.jalrarex.brinenex.model.VO.PositionVO;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.location.fragment.LocationNearContainerFragment;
import com.jalrarex.brinenex.moudles.location.fragment.LocationNearMapFragment;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class LocationNearMoreActivity extends BaseActivity {

  /**
   * This key is prefixed with LocationDetailActivity's name. POI_ID_EXTRA carries the int poi id
   * of the place the search is centred on (0 for none).
   */
  public static final String LOCATION_POSITION_EXTRA = LocationDetailActivity.class.getName() + "_location_position_extra";
  public static final String POI_ID_EXTRA = LocationNearMoreActivity.class.getName() + "_poi_id_extra";

  PositionVO position;
  private int poiId;
  private MenuItem mapMenuItem;
  /**
   * Set true as soon as the flip to the map starts, but back to false only when FlipBackRunnable
   * runs 100 ms after the flip to the list.
   */
  boolean isMapShown;
  LocationNearContainerFragment listFragment = null;
  private LocationNearMapFragment mapFragment = null;
  TabLayout tabLayout;
  // Held here: MapLocationManager keeps its callbacks only weakly.
  private MapLocationManager.LocationChangeCallBack positionListener = new NearPositionCallback(this);
  private TabLayout.OnTabSelectedListener tabSelectedListener = new TabSelectedListener(this);
  private PageSelectCallback fragmentListener = new NearbyFragmentCallback(this);

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.location_near_activity_layout);
    setupTitle();
    position = getIntent().getParcelableExtra(LOCATION_POSITION_EXTRA);
    poiId = getIntent().getIntExtra(POI_ID_EXTRA, 0);
    // Saved values are used only when the intent carried no position; the poi id then comes from
    // saved state as well.
    if (position == null && savedInstanceState != null && savedInstanceState.containsKey(LOCATION_POSITION_EXTRA)) {
      position = savedInstanceState.getParcelable(LOCATION_POSITION_EXTRA);
      poiId = savedInstanceState.getInt(POI_ID_EXTRA);
    }
    bindViews();
    addTabs();
    // With no position the list waits for a location fix; otherwise it is loaded now.
    if (position == null) {
      requestLocation();
    } else {
      loadFragment();
    }
  }

  private void setupTitle() {
    SpannableString name = new SpannableString(getString(R.string.common_near) + " " + getString(R.string.common_near_distance));
    // The span starts at the space after the near label and uses 10 dip, so the distance part is
    // drawn small.
    name.setSpan(new AbsoluteSizeSpan(10, true), getString(R.string.common_near).length(), name.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    setTitle(name);
  }

  private void bindViews() {
    tabLayout = (TabLayout) findViewById(R.id.tab_layout);
  }

  private void addTabs() {
    List<CharSequence> titles = new ArrayList<CharSequence>();
    titles.add(getString(R.string.common_all_category));
    titles.add(getString(R.string.common_sight));
    titles.add(getString(R.string.common_food));
    titles.add(getString(R.string.common_hotel));
    titles.add(getString(R.string.common_more));

    // Tab index doubles as the list page and category index, in the order added: all categories,
    // sight, food, hotel, more.
    for (CharSequence title : titles) {
      tabLayout.addTab(tabLayout.newTab().setText(title));
    }

    tabLayout.setOnTabSelectedListener(tabSelectedListener);
  }

  /**
   * Load fragment into layout.
   */
  final void loadFragment() {
    // Both fragments share the same position and poi id. Only the list is added now; the map
    // appears through toggleView.
    if (position != null) {
      listFragment = LocationNearContainerFragment.newInstance(position, poiId);
      listFragment.setPageSelectCallback(fragmentListener);
      mapFragment = LocationNearMapFragment.newInstance(position, poiId);
      FragmentManager fm = getFragmentManager();
      FragmentTransaction ft = fm.beginTransaction();
      ft.add(R.id.location_near_container, listFragment);
      ft.commit();
    } else {
      // Without a position, a valid last known location is used and loadFragment runs again with
      // it set; otherwise a one-shot request is made whose callback loads later.
      PositionVO current = BrinenexApplication.getMapLocationManager().getLocation();
      if (current != null && Utils.validCoordinate(current.latitude, current.longitude)) {
        position = new PositionVO(current.latitude, current.longitude);
        loadFragment();
      } else {
        BrinenexApplication.getMapLocationManager().requestLocationOnce(positionListener);
      }
    }
  }

  /**
   * If not get my location yet, start request.
   */
  private void requestLocation() {
    if (position == null) {
      BrinenexApplication.getMapLocationManager().requestLocationOnce(positionListener);
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.location_near_menu, menu);
    // updateMenuIcon dereferences this without a null check, so it needs the menu created first.
    mapMenuItem = menu.findItem(R.id.location_near_map_menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.location_near_map_menu:
        toggleView();
        // Handled here, so the base class is not asked.
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Update menu icon depending on current display fragment mode.
   */
  final void updateMenuIcon() {
    if (isMapShown) {
      mapMenuItem.setIcon(R.drawable.location_near_list_icon);
    } else {
      mapMenuItem.setIcon(R.drawable.icon_map_white);
    }
  }

  /**
   * Flip map or list depend on which in front.
   */
  private void toggleView() {
    // Toggling does nothing until a position exists, since both fragments are built only then.
    if (position != null) {
      FragmentManager fragmentManager = getFragmentManager();
      FragmentTransaction ft = fragmentManager.beginTransaction();
      if (isMapShown) {
        mapFragment.disableViewHardWare();
        // The four-argument overload, added in API 13, also sets the animations used when the back
        // stack pops; older versions get only enter and exit.
        if (Build.VERSION.SDK_INT >= 13) {
          ft.setCustomAnimations(R.animator.card_flip_left_in, R.animator.card_flip_left_out, R.animator.card_flip_right_in, R.animator.card_flip_right_out);
        } else {
          ft.setCustomAnimations(R.animator.card_flip_left_in, R.animator.card_flip_left_out);
        }
        ft.replace(R.id.location_near_container, listFragment);
        ft.commit();
        // The flag and icon change after 100 ms, so for that time changePage still reports the map
        // as shown.
        new Handler().postDelayed(new FlipBackRunnable(this), 100);
      } else {
        // Set before updateMapPositions, which does nothing unless isMapShown is true.
        isMapShown = true;
        if (Build.VERSION.SDK_INT >= 13) {
          ft.setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out, R.animator.card_flip_left_in, R.animator.card_flip_left_out);
        } else {
          ft.setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out);
        }
        updateMapPositions();
        ft.replace(R.id.location_near_container, mapFragment);
        ft.commit();
        updateMenuIcon();
      }
    }
  }

  /**
   * Update map markers when showing map to user.
   */
  final void updateMapPositions() {
    // Does nothing before the fragments exist or while the list is in front.
    if (mapFragment != null && listFragment != null && isMapShown) {
      // Map markers follow the category of the selected tab.
      mapFragment.setData(listFragment.getCategoryByPosition(tabLayout.getSelectedTabPosition()));
    }
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Restored in onCreate when the intent lacks a position.
    outState.putParcelable(LOCATION_POSITION_EXTRA, position);
    outState.putInt(POI_ID_EXTRA, poiId);
  }

  /**
   * The first fix of the device's position becomes the centre when the intent gave none.
   */
  static class NearPositionCallback implements MapLocationManager.LocationChangeCallBack {
    private final LocationNearMoreActivity activity;

    NearPositionCallback(LocationNearMoreActivity activity) {
      this.activity = activity;
    }

    @Override public void onLocationChange(PositionVO p) {
      // Ignores fixes after finishing, once a position is set (for instance from the last known
      // location), and null ones, so loadFragment runs once per position.
      if (activity.isFinishing() || activity.position != null || p == null) {
        return;
      }
      activity.position = p;
      activity.loadFragment();
    }

    @Override public void onLocateFail() {
      // On failure position stays null and no fragment is loaded, so toggling stays disabled.
      Toast.show(activity.getString(R.string.error_get_user_location));
    }
  }

  /**
   * A tab shows its category's page in the list and, while the map is up, its markers.
   */
  static class TabSelectedListener implements TabLayout.OnTabSelectedListener {
    private final LocationNearMoreActivity activity;

    TabSelectedListener(LocationNearMoreActivity activity) {
      this.activity = activity;
    }

    @Override public void onTabSelected(TabLayout.Tab tab) {
      if (activity.listFragment != null) {
        activity.listFragment.selectPage(tab.getPosition());
      }
      // Called for every tab change; updateMapPositions itself skips when the list is in front.
      activity.updateMapPositions();
    }

    @Override public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override public void onTabReselected(TabLayout.Tab tab) {
    }
  }

  /**
   * A page swiped to in the list selects its tab.
   */
  static class NearbyFragmentCallback implements PageSelectCallback {
    private final LocationNearMoreActivity activity;

    NearbyFragmentCallback(LocationNearMoreActivity activity) {
      this.activity = activity;
    }

    @Override public void select(int position) {
      TabLayout.Tab tab = activity.tabLayout.getTabAt(position);
      // Only an unselected tab is selected, so onTabSelected and its selectPage call run just when
      // the tab actually changes.
      if (tab != null && !tab.isSelected()) {
        tab.select();
      }
    }

    @Override public boolean changePage() {
      // Reports false while the map is in front, including the 100 ms before FlipBackRunnable
      // runs.
      return !activity.isMapShown;
    }
  }

  /**
   * Ends the flip back to the list: the list is shown and the icon offers the map again.
   */
  static class FlipBackRunnable implements Runnable {
    private final LocationNearMoreActivity activity;

    FlipBackRunnable(LocationNearMoreActivity activity) {
      this.activity = activity;
    }

    @Override public void run() {
      // Clears the flag that toggleView set when the map was shown, now that the list replace has
      // been committed.
      activity.isMapShown = false;
      activity.updateMenuIcon();
      // The list's pager was built anew at page 0; it follows the selected tab again.
      activity.listFragment.selectPage(activity.tabLayout.getSelectedTabPosition());
    }
  }
}
