/*
 * Hosts two tabs, routes and themes, over a ViewPager whose adapter receives this fragment and the
 * child fragment manager. onCreateView inflates the layout, finds the tab views, colours the tabs
 * for currentPage and then creates both child fragments with the same route mode and refresh
 * listener. The route mode survives recreation in the saved state under "mode". refreshRoutes and
 * refreshThemes pass reload requests on to the children.
 */
package com.jalrarex.brinenex.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;

public class FindFragment extends BaseFragment {
    /**
     * Null until initPager runs in onCreateView; refreshRoutes and refreshThemes need it to be
     * set.
     */
    FindRoutesFragment routesFragment = null;
    FindThemesFragment themesFragment = null;
    ViewPager viewPager;
    /**
     * Selects the highlighted tab: 0 means routes and any other value means themes. It is
     * package-private, so other classes in this package can read and set it.
     */
    int currentPage = 0;
    private View rootView;
    private RelativeLayout routesLayout;
    private TextView routesTitle;
    private View routesShade;
    private RelativeLayout themesLayout;
    private TextView themesTitle;
    private View themesShade;
    private int routeMode = 100;
    private Refreshable refreshListener = new FindRefreshListener(this);
    private ViewPager.OnPageChangeListener pageChangeListener = new FindPageChangeListener(this);
    private View.OnClickListener tabClickListener = new FindTabClickListener(this);

    /**
     * The system recreates fragments through this constructor, so a recreated instance gets mode
     * 100 until onCreate takes its saved mode back.
     */
    public FindFragment() {
        this(100);
    }

    public FindFragment(int firstMode) {
        super();
        routeMode = firstMode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Falls back to the constructor value when the bundle has no "mode" entry.
            routeMode = savedInstanceState.getInt("mode", routeMode);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mode", routeMode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.find_fragment_layout, container, false);
        initViews();
        // Runs after initViews, which supplies the title and shade views that updateTabs changes.
        updateTabs();
        initPager();
        return rootView;
    }

    private void initViews() {
        routesLayout = (RelativeLayout) rootView.findViewById(R.id.find_fragment_routes_layout);
        routesTitle = (TextView) rootView.findViewById(R.id.find_fragment_recommend_routes);
        routesShade = rootView.findViewById(R.id.find_fragment_recommend_routes_shade);
        themesLayout = (RelativeLayout) rootView.findViewById(R.id.find_fragment_themes_layout);
        themesTitle = (TextView) rootView.findViewById(R.id.find_fragment_recommend_themes);
        themesShade = rootView.findViewById(R.id.find_fragment_recommend_themes_shade);
        viewPager = (ViewPager) rootView.findViewById(R.id.home_find_fragment_view_pager);

        routesLayout.setOnClickListener(tabClickListener);
        themesLayout.setOnClickListener(tabClickListener);
    }

    private void initPager() {
        // Both children receive the route mode as it stands now; a later change to routeMode does
        // not reach them.
        routesFragment = new FindRoutesFragment(routeMode, refreshListener);
        themesFragment = new FindThemesFragment(routeMode, refreshListener);
        // The child fragment manager ties the pages to this fragment's lifecycle rather than the
        // activity's.
        viewPager.setAdapter(new FindPagerAdapter(this, getChildFragmentManager()));
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    final void updateTabs() {
        // The active tab gets a green title and a visible shade; the other gets a black title and
        // no shade.
        if (currentPage == 0) {
            routesTitle.setTextColor(getResources().getColor(R.color.common_green));
            themesTitle.setTextColor(getResources().getColor(R.color.common_black));
            routesShade.setVisibility(View.VISIBLE);
            themesShade.setVisibility(View.GONE);
        } else {
            routesTitle.setTextColor(getResources().getColor(R.color.common_black));
            themesTitle.setTextColor(getResources().getColor(R.color.common_green));
            routesShade.setVisibility(View.GONE);
            themesShade.setVisibility(View.VISIBLE);
        }
    }

    public void refreshRoutes() {
        routesFragment.loadLocalRoutes();
    }

    public void refreshThemes() {
        themesFragment.reloadLocalThemes();
    }

    public interface Refreshable {

        void refresh();
    }
}
