/*
 * Lists the signed-in user's favourites in a paged ListView that two tab headers can filter: a
 * city dropdown built from the plan's destinations, and a type dropdown with codes 0, 1, 2 and 4.
 * onCreate binds the views, adapter and listeners, asks for the first page at offset items.size(),
 * and reads the destinations from the local database. Both dropdowns share one PopupWindow and the
 * shade view. The two expanded flags record which panel is open, so the tab icons, bottom views
 * and divider can be put back. Choosing a filter goes through refreshHeaderTexts, which relabels
 * the tabs and requests offset 0 again; scrolling pages on from items.size().
 */
package com.jalrarex.brinenex.activity.user;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.adapter.favourite.FavouriteListAdapter;
import com.jalrarex.brinenex.activity.base.CollectBaseActivity;
import com.jalrarex.brinenex.application.AppDataManager;
import com.jalrarex.brinenex.application.BrinenexApplication;
import com.jalrarex.brinenex.connection.FavouriteConnection;
import com.jalrarex.brinenex.db.DestinationQuery;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.PlanDestination;
import com.jalrarex.brinenex.model.VO.IFindItemVO;
import com.jalrarex.brinenex.util.DensityUtil;
import com.jalrarex.brinenex.util.NetworkUtil2;
import com.jalrarex.brinenex.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Show all user's favourites.
 */
public class FavouriteAllActivity extends CollectBaseActivity {

    /**
     * One popup serves both dropdowns, so at most one is on screen. Each toggle and closePanels
     * dismisses the current popup, and the toggles then create a new one.
     */
    private PopupWindow dropdownPopup;
    /**
     * Both popups drop down from below this view, at zero offset.
     */
    private LinearLayout anchorView;
    /**
     * Shown while a dropdown is open and hidden again when it collapses; its clicks go to
     * clickListener.
     */
    View shadeBackground;
    ListView favouriteListView;
    /**
     * The ListView shows this view through setEmptyView when the adapter has no rows.
     */
    private TextView emptyView;
    /**
     * Shown in place of the progress bar when loadFavourites finds no network; it is clickable
     * through clickListener.
     */
    TextView netErrorTip;
    ProgressBar listProgressBar;

    private TextView tabOneText;
    private TextView tabTwoText;
    private View tabOneBottomView;
    private View tabTwoBottomView;
    private View tabDividerView;
    private ImageView tabOneExpandIcon;
    private ImageView tabTwoExpandIcon;
    /**
     * At most one of the two panel flags is true, because each expand method sets its own flag and
     * clears the other. The flags decide whether a toggle opens or closes its panel.
     */
    private boolean cityPanelExpanded;
    private boolean typePanelExpanded;
    /**
     * Footer appended to the list; it holds the load-more progress bar that updateFooterVisibility
     * drives from loadingMore.
     */
    private View footerView;
    private ProgressBar loadMoreProgressBar;
    private RelativeLayout tabOneLayout;
    private RelativeLayout tabTwoLayout;

    FavouriteListAdapter favouriteAdapter;
    /**
     * Current city filter, where null means all cities. Its destinations string is the filter sent
     * with each request, and its name labels tab one.
     */
    PlanDestination selectedDestination;
    String selectedCityName;
    /**
     * Current type filter code: 0 all, 1 journal, 2 theme, 4 location. It starts at 0, the default
     * for an int field.
     */
    int selectedType;
    /**
     * The adapter receives this same map, so it is cleared and refilled in place and never
     * replaced; its keys are indices into items.
     */
    private Map<Integer, Integer> selectedPositions = new HashMap<>();

    /**
     * Backing list handed to the adapter. Its size is the paging offset for the next request.
     */
    List<IFindItemVO> items = new ArrayList<>();
    /**
     * Destinations of the current plan that fill the city panel grid; loadDestinations replaces
     * this list.
     */
    List<PlanDestination> destinations = new ArrayList<>();

    // 是否正在加载更多的请求
    boolean loadingMore = false;
    // 是否还有数据需要加载
    boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favourite_all_activity);

        setTitle(R.string.common_collect);

        // Views must be found before bindListeners runs, because it uses favouriteListView,
        // shadeBackground and the tab layouts. The click, scroll and item listener fields are
        // already built when the activity is constructed, so they are not null here.
        refreshHintText();
        bindListeners();
        // The first request runs with selectedDestination still null and type 0. Destinations are
        // only read afterwards and are only needed once the city panel opens.
        loadFavourites();
        attachHintToContent();
        loadDestinations();
    }

    /**
     * Inflates the list footer and looks up every view the rest of the class uses.
     */
    private void refreshHintText() {
        footerView = LayoutInflater.from(this).inflate(R.layout.view_footer, null);
        loadMoreProgressBar = (ProgressBar) footerView.findViewById(R.id.loading_more_view);
        tabOneBottomView = findViewById(R.id.search_tab_one_bottom);
        tabTwoBottomView = findViewById(R.id.search_tab_two_bottom);
        tabDividerView = findViewById(R.id.search_tab_divider_one);
        tabOneExpandIcon = (ImageView) findViewById(R.id.search_tab_one_expand_icon);
        tabTwoExpandIcon = (ImageView) findViewById(R.id.search_tab_two_expand_icon);
        tabOneLayout = (RelativeLayout) findViewById(R.id.search_tab_one_layout);
        tabTwoLayout = (RelativeLayout) findViewById(R.id.search_tab_two_layout);
        tabOneText = (TextView) findViewById(R.id.search_tab_one);
        tabTwoText = (TextView) findViewById(R.id.search_tab_two);
        anchorView = (LinearLayout) findViewById(R.id.favourite_all_anchor_view);
        favouriteListView = (ListView) findViewById(R.id.favourite_all_list_view);
        // The footer is added before bindListeners calls setAdapter; on older Android versions,
        // calling addFooterView after setAdapter throws.
        favouriteListView.addFooterView(footerView);
        emptyView = (TextView) findViewById(R.id.favourite_all_list_emptyview);
        netErrorTip = (TextView) findViewById(R.id.favourite_net_error_tip);
        netErrorTip.setOnClickListener(clickListener);
        listProgressBar = (ProgressBar) findViewById(R.id.favourite_all_list_progressbar);
        shadeBackground = findViewById(R.id.favourite_all_shade_bg);
    }

    private void bindListeners() {
        // The adapter shares items and selectedPositions by reference, so changes to them show
        // after notifyDataSetChanged.
        favouriteAdapter = new FavouriteListAdapter(this, items, selectedPositions);
        favouriteListView.setOnItemClickListener(itemClickListener);
        favouriteListView.setOnScrollListener(scrollListener);
        favouriteListView.setEmptyView(emptyView);
        favouriteListView.setAdapter(favouriteAdapter);

        shadeBackground.setOnClickListener(clickListener);
        tabOneLayout.setOnClickListener(clickListener);
        tabTwoLayout.setOnClickListener(clickListener);
        netErrorTip.setOnClickListener(clickListener);
    }

    /**
     * Requests only when the network is up and a user is signed in. With network but no user,
     * nothing is requested and the views stay as they are. The offset is items.size(), which is 0
     * on a fresh screen.
     */
    private void loadFavourites() {
        if (NetworkUtil2.isNetworkAvailable()) {
            if (BrinenexApplication.getUser() != null) {
                listProgressBar.setVisibility(View.VISIBLE);
                netErrorTip.setVisibility(View.GONE);

                // selectedCityName mirrors the chosen city, or is empty for all cities; the
                // request itself does not use it.
                if (selectedDestination != null) {
                    selectedCityName = selectedDestination.name;
                } else {
                    selectedCityName = "";
                }
                FavouriteConnection.getFavourites(
                        FavouriteAllActivity.this,
                        items.size(),
                        BrinenexApplication.getUser().auth_token,
                        selectedType,
                        getDestinationsParam(),
                        new FavouriteLoadCallback(FavouriteAllActivity.this)
                );
            }
        } else {
            // Offline: hide the spinner and show the tappable error tip.
            listProgressBar.setVisibility(View.GONE);
            netErrorTip.setVisibility(View.VISIBLE);
        }
    }

    private void loadDestinations() {
        DestinationQuery<PlanDestination> destinationQuery = new DestinationQuery<>();
        // Replaces destinations with the PlanDestination rows whose plan_id column equals planId.
        destinations = destinationQuery.queryByColumn(PlanDestination.class, "plan_id", planId);
    }

    /**
     * Load the next page of favourites.
     */
    final void refreshFavourites() {
        // Sets loadingMore and shows the footer spinner before asking for the page that starts at
        // items.size(); with 20 items loaded, the offset is 20. Offline, it only shows a toast and
        // leaves loadingMore unchanged.
        if (NetworkUtil2.isNetworkAvailable()) {
            loadingMore = true;
            updateFooterVisibility();
            FavouriteConnection.getFavourites(this, items.size(), BrinenexApplication.getUser().auth_token, selectedType, getDestinationsParam(), new RefreshCallback(this));
        } else {
            ToastUtil.show(getString(R.string.error_network_is_unavaible));
        }
    }

    /**
     * Update load-more footer visibility
     */
    final void updateFooterVisibility() {
        // The spinner tracks loadingMore, so callers set the flag first and then call this.
        if (loadingMore) {
            loadMoreProgressBar.setVisibility(View.VISIBLE);
        } else {
            loadMoreProgressBar.setVisibility(View.GONE);
        }
    }

    private String getDestinationsParam() {
        // An empty string stands for all cities when no destination is picked.
        return selectedDestination != null ? selectedDestination.destinations : "";
    }

    private void reloadFirstPage() {
        // Same request as loadFavourites, but from offset 0 with FirstPageCallback, so results
        // start over after a filter change.
        FavouriteConnection.getFavourites(this, 0, BrinenexApplication.getUser().auth_token, selectedType, getDestinationsParam(), new FirstPageCallback(FavouriteAllActivity.this));
    }

    /**
     * Refresh selected positions according to the favourite items.
     */
    final void refreshSelectedPositions() {
        // Refilled in place because the adapter holds this map object.
        selectedPositions.clear();
        selectedPositions.putAll(buildSelectedPositions(items));
    }

    /**
     * Maps each index of a Location item found in the app's collected locations to itself; other
     * item types and nulls are skipped. For items [collected Location, journal, uncollected
     * Location] the result is {0=0}. Matching uses Location.equals through List.contains.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Integer> buildSelectedPositions(List<IFindItemVO> destinations) {
        Map<Integer, Integer> positions = new HashMap<>();
        List<Location> locations = AppDataManager.getInstance().getCollectedLocations();
        for (int i = 0; i < destinations.size(); i++) {
            IFindItemVO destination = destinations.get(i);
            if (destination != null && destination instanceof Location) {
                if (locations.contains((Location) destinations.get(i))) {
                    positions.put(i, i);
                }
            }
        }
        return positions;
    }

    /**
     * After changing city and type, tab header should be updated.
     */
    final void refreshHeaderTexts() {
        // Closes any open dropdown first, then relabels both tabs and reloads page one with the
        // new filters.
        if (dropdownPopup != null) {
            dropdownPopup.dismiss();
        }

        if (selectedDestination != null) {
            tabOneText.setText(selectedDestination.name);
        } else {
            tabOneText.setText(getString(R.string.favourite_all_city_all));
        }
        tabTwoText.setText(getTypeName(selectedType));

        reloadFirstPage();
    }

    @Override
    public void onLocationChecked(Location location, int position, boolean collectChecked) {
        super.onLocationChecked(location, position, collectChecked);
        // Only a non-negative position recomputes the marks and redraws the list.
        if (position > -1) {
            refreshSelectedPositions();
            favouriteAdapter.notifyDataSetChanged();
        }
    }

    private String getTypeName(int type) {
        // Codes 0, 1, 2 and 4 have their own labels; 3 or any other value falls back to the all
        // label.
        return type == 0 ? getString(R.string.favourite_all_type_all) :
                type == 1 ? getString(R.string.favourite_all_type_journal) :
                        type == 2 ? getString(R.string.favourite_all_type_theme) :
                                type == 4 ? getString(R.string.favourite_all_type_location) :
                                getString(R.string.favourite_all_type_all);
    }

    /**
     * Built when the activity is constructed, before onCreate, which is why bindListeners can pass
     * it to the list.
     */
    private AbsListView.OnScrollListener scrollListener = new FavouriteScrollListener(this);

    private View.OnClickListener clickListener = new FavouriteClickListener(this);

    final void toggleCityPanel() {
        if (!cityPanelExpanded) {
            if (dropdownPopup != null) {
                dropdownPopup.dismiss();
            }

            int height;
            int rows;
            // The "all" entry takes the first cell of the grid.
            rows = (destinations.size() + 1) / 3;
            // Cells are destinations plus one, and rows are that count divided by 3, rounded up.
            // With 4 destinations: 5 cells, 5 / 3 = 1 with remainder 2, so 2 rows and a height of
            // 2 × 48dp in pixels.
            int lastRow = (destinations.size() + 1) % 3;
            if (lastRow > 0) {
                rows++;
            }
            height = rows * DensityUtil.dpToPx(48);
            // Full screen width. The height has to match the rows that buildCityPanelView creates,
            // each 48dp tall.
            dropdownPopup = new PopupWindow(buildCityPanelView(), getResources().getDisplayMetrics().widthPixels, height);
            dropdownPopup.setBackgroundDrawable(null);
            dropdownPopup.showAsDropDown(anchorView, 0, 0);
            expandCityPanel();

            // Show the shade background below the dropdown panel.
            shadeBackground.setVisibility(View.VISIBLE);
        } else {
            // Closing goes through collapseCityPanel, which resets the icon and flag and dismisses
            // the popup; the shade is hidden here.
            collapseCityPanel();
            shadeBackground.setVisibility(View.GONE);
        }
    }

    final void toggleTypePanel() {
        if (!typePanelExpanded) {
            if (dropdownPopup != null) {
                dropdownPopup.dismiss();
            }
            // The type panel is one 48dp row plus 1 pixel tall.
            dropdownPopup = new PopupWindow(buildTypePanelView(), getResources().getDisplayMetrics().widthPixels, 1 + DensityUtil.dpToPx(48));
            dropdownPopup.setBackgroundDrawable(null);
            dropdownPopup.showAsDropDown(anchorView, 0, 0);
            expandTypePanel();

            // Show the shade background below the dropdown panel.
            shadeBackground.setVisibility(View.VISIBLE);
        } else {
            // Same close path as the city panel: reset the icon and flag, dismiss the popup, hide
            // the shade.
            collapseTypePanel();
            shadeBackground.setVisibility(View.GONE);
        }
    }

    /**
     * Builds rows of three equal-weight cells, with "all" in the first cell and destination i in
     * cell i + 1. The index starts at -1 and steps by 3, so a row covers i, i + 1 and i + 2. With
     * 4 destinations the rows are i = -1 (all, 0, 1) and i = 2 (2, 3). The chosen city is matched
     * by name and coloured green.
     */
    private View buildCityPanelView() {
        LinearLayout dropdownLayout = new LinearLayout(this);
        dropdownLayout.setBackgroundColor(getResources().getColor(R.color.common_white));
        dropdownLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dropdownLayout.setOrientation(LinearLayout.VERTICAL);

        if (destinations != null) {
            for (int i = -1; i < destinations.size(); i += 3) {
                LinearLayout rowLayout = new LinearLayout(this);
                rowLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(48)));
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                // Only the first row starts with the all cell; every later row's first cell is
                // destination i.
                if (i == -1) {
                    // first item
                    TextView textView = new TextView(this);
                    textView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

                    textView.setGravity(Gravity.CENTER);
                    if (selectedDestination == null) {
                        textView.setTextColor(getResources().getColor(R.color.common_green));
                    } else if (selectedDestination != null && selectedDestination.equals(getString(R.string.favourite_all_city_all))) {
                        textView.setTextColor(getResources().getColor(R.color.common_green));
                    } else {
                        textView.setTextColor(getResources().getColor(R.color.common_text_selector));
                    }
                    textView.setText(getString(R.string.favourite_all_city_all));
                    // Each cell's tag is its index into destinations, with -1 marking the all
                    // entry.
                    textView.setTag(-1);
                    textView.setOnClickListener(new CityAllClickListener(FavouriteAllActivity.this));
                    rowLayout.addView(textView);
                } else {
                    // first column
                    TextView textView = new TextView(this);
                    textView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

                    textView.setGravity(Gravity.CENTER);
                    if (selectedDestination != null && selectedDestination.name.equals(destinations.get(i).name)) {
                        textView.setTextColor(getResources().getColor(R.color.common_green));
                    } else {
                        textView.setTextColor(getResources().getColor(R.color.common_text_selector));
                    }
                    textView.setText(destinations.get(i).name);
                    textView.setTag(i);
                    textView.setOnClickListener(new CityItemClickListener(FavouriteAllActivity.this));
                    rowLayout.addView(textView);
                }

                // Columns two and three are added only while their index is in range, so the last
                // row can hold one, two or three cells.
                if (i + 1 < destinations.size()) {
                    // second column
                    TextView textView = new TextView(this);
                    textView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

                    textView.setGravity(Gravity.CENTER);
                    textView.setText(destinations.get(i + 1).name);
                    if (selectedDestination != null && selectedDestination.name.equals(destinations.get(i + 1).name)) {
                        textView.setTextColor(getResources().getColor(R.color.common_green));
                    } else {
                        textView.setTextColor(getResources().getColor(R.color.common_text_selector));
                    }
                    textView.setTag(i + 1);
                    textView.setOnClickListener(new CityMiddleItemClickListener(FavouriteAllActivity.this));
                    rowLayout.addView(textView);
                }

                if (i + 2 < destinations.size()) {
                    // third column
                    TextView textView = new TextView(this);
                    textView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

                    textView.setGravity(Gravity.CENTER);
                    if (selectedDestination != null && selectedDestination.name.equals(destinations.get(i + 2).name)) {
                        textView.setTextColor(getResources().getColor(R.color.common_green));
                    } else {
                        textView.setTextColor(getResources().getColor(R.color.common_text_selector));
                    }
                    textView.setText(destinations.get(i + 2).name);
                    textView.setTag(i + 2);
                    textView.setOnClickListener(new CityLastItemClickListener(FavouriteAllActivity.this));
                    rowLayout.addView(textView);
                }

                dropdownLayout.addView(rowLayout);
            }
        }

        // A 1-pixel green line closes the bottom of the panel.
        View view = new View(this);
        view.setBackgroundColor(getResources().getColor(R.color.common_green));
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        dropdownLayout.addView(view);

        return dropdownLayout;
    }

    private View buildTypePanelView() {
        // Inflates the four type choices, colours the one matching selectedType green, and gives
        // each its own click listener.
        View dropdownView = LayoutInflater.from(this).inflate(R.layout.favourite_tab_two_view, null);

        TextView all = (TextView) dropdownView.findViewById(R.id.favourite_tab_two_all);
        if (selectedType == 0) {
            all.setTextColor(getResources().getColor(R.color.common_green));
        }
        all.setOnClickListener(new TypeAllClickListener(FavouriteAllActivity.this));

        TextView journal = (TextView) dropdownView.findViewById(R.id.favourite_tab_two_journal);
        if (selectedType == 1) {
            journal.setTextColor(getResources().getColor(R.color.common_green));
        }
        journal.setOnClickListener(new TypeJournalClickListener(FavouriteAllActivity.this));

        TextView theme = (TextView) dropdownView.findViewById(R.id.favourite_tab_two_theme);
        if (selectedType == 2) {
            theme.setTextColor(getResources().getColor(R.color.common_green));
        }
        theme.setOnClickListener(new TypeThemeClickListener(FavouriteAllActivity.this));

        TextView location = (TextView) dropdownView.findViewById(R.id.favourite_tab_two_location);
        if (selectedType == 4) {
            location.setTextColor(getResources().getColor(R.color.common_green));
        }
        location.setOnClickListener(new TypeLocationClickListener(FavouriteAllActivity.this));
        return dropdownView;
    }

    private void expandCityPanel() {
        // Clears the type panel state first, then hides tab one's bottom view, shows tab two's,
        // and makes the divider a full-height green line.
        collapseTypePanelForCity();

        tabOneBottomView.setVisibility(View.INVISIBLE);
        tabTwoBottomView.setVisibility(View.VISIBLE);
        tabDividerView.setLayoutParams(new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        tabDividerView.setBackgroundColor(getResources().getColor(R.color.common_green));
        LinearLayout.LayoutParams pams = new LinearLayout.LayoutParams(1, DensityUtil.dpToPx(36));
        pams.gravity = Gravity.CENTER_VERTICAL;

        cityPanelExpanded = true;
        typePanelExpanded = false;
    }

    private void collapseTypePanelForCity() {
        // If the type panel was open, turns its icon back and clears its flag; the city icon then
        // goes to 180 degrees, the open position.
        if (typePanelExpanded) {
            resetTabTwoIcon();
        }
        tabOneExpandIcon.setRotation(180);
    }

    private void expandTypePanel() {
        // Mirror of expandCityPanel: clears the city panel state, then hides tab two's bottom view
        // and shows tab one's.
        collapseCityPanelForType();

        tabOneBottomView.setVisibility(View.VISIBLE);
        tabTwoBottomView.setVisibility(View.INVISIBLE);
        tabDividerView.setLayoutParams(new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        tabDividerView.setBackgroundColor(getResources().getColor(R.color.common_green));

        cityPanelExpanded = false;
        typePanelExpanded = true;
    }

    private void collapseCityPanelForType() {
        if (cityPanelExpanded) {
            resetTabOneIcon();
        }
        tabTwoExpandIcon.setRotation(180);
    }

    private void resetTabOneIcon() {
        // 360 degrees is the closed position. This acts only while the city flag is set, and
        // clears the flag.
        if (cityPanelExpanded) {
            tabOneExpandIcon.setRotation(360);
            cityPanelExpanded = false;
        }
    }

    private void collapseCityPanel() {
        resetTabOneIcon();
        closePanels();
    }

    private void collapseTypePanel() {
        resetTabTwoIcon();
        closePanels();
    }

    private void resetTabTwoIcon() {
        // Same as resetTabOneIcon, for the type tab.
        if (typePanelExpanded) {
            tabTwoExpandIcon.setRotation(360);
            typePanelExpanded = false;
        }
    }

    /**
     * 关闭所有的选择
     */
    final void closePanels() {
        // Puts both tabs back to closed: both bottom views shown, both icons and flags reset, the
        // divider back to a centred 36dp line in the divider colour, and the popup dismissed. The
        // shade view is not changed here.
        tabOneBottomView.setVisibility(View.VISIBLE);
        tabTwoBottomView.setVisibility(View.VISIBLE);

        resetTabOneIcon();
        resetTabTwoIcon();

        LinearLayout.LayoutParams pams = new LinearLayout.LayoutParams(1, DensityUtil.dpToPx(36));
        pams.gravity = Gravity.CENTER_VERTICAL;
        tabDividerView.setLayoutParams(pams);
        tabDividerView.setBackgroundColor(getResources().getColor(R.color.common_divider));

        if (dropdownPopup != null) {
            dropdownPopup.dismiss();
        }
    }

    /**
     * Built with the activity at construction, like the other listener fields, so it is ready for
     * bindListeners.
     */
    private AdapterView.OnItemClickListener itemClickListener = new FavouriteItemClickListener(this);

    @Override
    public void onItemCollected() {

    }

    @Override
    public void onItemUncollected() {

    }
}
