package com.jalrarex.brinenex.activity.location;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.Menu;
import android.view.MenuItem;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.application.BrinenexApplication;
import com.jalrarex.brinenex.application.location.LocationChangeListener;
import com.jalrarex.brinenex.callback.nearby.NearbyFragmentListener;
import com.jalrarex.brinenex.fragment.nearby.NearbyListFragment;
import com.jalrarex.brinenex.fragment.nearby.NearbyMapFragment;
import com.jalrarex.brinenex.model.VO.PositionVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Nearby places around a position, filtered by category tabs and switchable between a list
 * fragment and a map fragment.
 */
public class LocationNearMoreActivity extends BaseActivity {

  /**
   * This key is prefixed with LocationDetailActivity's name. POSITION_EXTRA carries the int
   * filterType, not a position.
   */
  public static final String LOCATION_DETAIL_POSITION_EXTRA = LocationDetailActivity.class.getName() + "_location_position_extra";
  public static final String POSITION_EXTRA = LocationNearMoreActivity.class.getName() + "_location_position_extra";

  PositionVO position;
  private int filterType;
  int sortMode;
  private MenuItem mapMenuItem;
  boolean isMapShown;
  NearbyListFragment listFragment = null;
  private NearbyMapFragment mapFragment = null;
  TabLayout tabLayout;
  private LocationChangeListener positionListener = new NearPositionCallback(this);
  private TabLayout.OnTabSelectedListener tabSelectedListener = new TabSelectedListener(this);
  private NearbyFragmentListener fragmentListener = new NearbyFragmentCallback(this);

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.location_near_activity_layout);
    setupTitle();
    position = getIntent().getParcelableExtra(LOCATION_DETAIL_POSITION_EXTRA);
    filterType = getIntent().getIntExtra(POSITION_EXTRA, 0);
    // The saved bundle is used only when the intent gave no position.
    if (position == null && savedInstanceState != null && savedInstanceState.containsKey(LOCATION_DETAIL_POSITION_EXTRA)) {
      position = savedInstanceState.getParcelable(LOCATION_DETAIL_POSITION_EXTRA);
      filterType = savedInstanceState.getInt(POSITION_EXTRA);
    }
    bindViews();
    addTabs();
    // Without a position, the fragments wait for a location callback instead of loading now.
    if (position == null) {
      requestLocation();
    } else {
      loadFragment();
    }
  }

  private void setupTitle() {
    SpannableString name = new SpannableString(getString(R.string.common_near) + " " + getString(R.string.common_near_distance));
    // The 10dp span runs from the end of the first string to the end, so it covers the space and
    // the distance text.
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

    for (CharSequence title : titles) {
      tabLayout.addTab(tabLayout.newTab().setText(title));
    }

    // Set after the tabs are added, so the automatic selection of the first added tab does not
    // reach the listener.
    tabLayout.setOnTabSelectedListener(tabSelectedListener);
  }

  /**
   * Load fragment into layout.
   */
  final void loadFragment() {
    // Both fragments share the same position and filter. Only the list is added now; the map
    // appears through toggleView.
    if (position != null) {
      listFragment = NearbyListFragment.newInstance(position, filterType);
      listFragment.setCallback(fragmentListener);
      mapFragment = NearbyMapFragment.newInstance(position, filterType);
      FragmentManager fm = getFragmentManager();
      FragmentTransaction ft = fm.beginTransaction();
      ft.add(R.id.location_near_container, listFragment);
      ft.commit();
    } else {
      // Falls back to the application's current position. The recursive call then takes the first
      // branch, so it recurses at most once.
      if (BrinenexApplication.getInstance().getCurrentPosition() != null) {
        position = BrinenexApplication.getInstance().getCurrentPosition();
        loadFragment();
      } else {
        BrinenexApplication.getInstance().addLocationChangeListener(positionListener);
      }
    }
  }

  /**
   * If not get my location yet, start request.
   */
  private void requestLocation() {
    if (position == null) {
      LocationReadyCallback positionCallback = new LocationReadyCallback(this);
      BrinenexApplication.getInstance().addLocationChangeListener(positionCallback);
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.location_near_menu, menu);
    // mapMenuItem stays null until the menu is created, and updateMenuIcon dereferences it.
    mapMenuItem = menu.findItem(R.id.location_near_map_menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.location_near_map_menu:
        toggleView();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Update menu icon depending on current display fragment mode.
   */
  final void updateMenuIcon() {
    // The icon names the view a tap switches to, so the list icon is shown while the map is
    // visible.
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
    // Does nothing until a position exists, since the fragments are only created then.
    if (position != null) {
      FragmentManager fragmentManager = getFragmentManager();
      FragmentTransaction ft = fragmentManager.beginTransaction();
      // This branch does not change isMapShown or the icon itself; it posts FlipBackRunnable 100
      // ms after committing.
      if (isMapShown) {
        mapFragment.onFlipOut();
        // The four-argument setCustomAnimations, which also sets pop animations, needs API 13.
        if (Build.VERSION.SDK_INT >= 13) {
          ft.setCustomAnimations(R.animator.card_flip_left_in, R.animator.card_flip_left_out, R.animator.card_flip_right_in, R.animator.card_flip_right_out);
        } else {
          ft.setCustomAnimations(R.animator.card_flip_left_in, R.animator.card_flip_left_out);
        }
        ft.replace(R.id.location_near_container, listFragment);
        ft.commit();
        mapFragment.onFlipIn();
        new Handler().postDelayed(new FlipBackRunnable(this), 100);
      } else {
        // Must be set before updateMapPositions, which only pushes markers while isMapShown is
        // true.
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
    if (mapFragment != null && listFragment != null && isMapShown) {
      // Map markers follow the list's order for the current sortMode.
      mapFragment.setPositions(listFragment.getSortedPositions(sortMode));
    }
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Stored under the intent keys, so onCreate reads either source the same way.
    outState.putParcelable(LOCATION_DETAIL_POSITION_EXTRA, position);
    outState.putInt(POSITION_EXTRA, filterType);
  }
}
