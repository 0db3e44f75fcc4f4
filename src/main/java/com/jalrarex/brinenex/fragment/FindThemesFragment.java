/*
 * Shows a list of themes in one of two modes chosen by the type given to the constructor. Type 100
 * fetches pages over the network through RouteHttpApi, passing the number of themes already held
 * as the offset. Any other type reads the current user's locally stored theme routes from
 * RouteRepository. The list view, adapter and scroll listener all share the single themes list,
 * and the scroll listener asks for the next page when the footer comes into view. Clicks on the
 * header and footer rows are ignored, and other rows open a route preview.
 */
package com.jalrarex.brinenex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.adapter.find.ThemeAdapter;
import com.jalrarex.brinenex.application.BrinenexApplication;
import com.jalrarex.brinenex.connection.RouteHttpApi;
import com.jalrarex.brinenex.dao.RouteRepository;
import com.jalrarex.brinenex.util.NetworkUtil;
import com.jalrarex.brinenex.util.ToastUtil;
import com.jalrarex.brinenex.sync.SyncType;
import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;
import java.util.List;

public class FindThemesFragment extends BaseFragment {
    ListView listView;

    private ProgressBar loadMoreProgress;

    /**
     * The adapter holds this same list, so it is changed in place and then notifyDataSetChanged is
     * called, never replaced.
     */
    List themes = new ArrayList();
    ThemeAdapter adapter;

    /**
     * 100 selects the network list; every other value selects the local favourites list, both for
     * loading and for the empty-list text.
     */
    int themeType;
    /**
     * The total that loadMore compares with themes.size(); only reloadLocalThemes sets it here.
     */
    int themeCount;

    /**
     * Together with loading, this keeps the scroll listener from starting a second request while
     * one is in flight.
     */
    boolean loadingMore = false;
    boolean loading = false;

    FindFragment.Refreshable callback;

    RequestHandle requestHandle;
    ProgressBar progressBar;
    TextView netErrorTip;

    private TextView emptyText;
    private View emptyView;

    private View rootView;
    private View headerView;
    private View footerView;


    public FindThemesFragment(int type, FindFragment.Refreshable callback) {
        this.themeType = type;
        this.callback = callback;
    }

    /**
     * The framework re-creates fragments through this constructor, so a restored instance gets
     * type 100 and no callback until onCreate takes its saved type back.
     */
    public FindThemesFragment() {
        this(100, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Brings back the type the no-argument constructor replaced with 100; the callback is
            // not restored and stays null.
            themeType = savedInstanceState.getInt("type", themeType);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("type", themeType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.find_themes_fragment_layout, container, false);
        headerView = inflater.inflate(R.layout.view_header, null);
        footerView = inflater.inflate(R.layout.view_footer, null);

        initViews();
        loadData();

        return rootView;
    }

    private void initViews() {
        loadMoreProgress = (ProgressBar) footerView.findViewById(R.id.loading_more_view);

        listView = (ListView) rootView.findViewById(R.id.find_themes_fragment_list);
        emptyView = rootView.findViewById(R.id.find_themes_empty_view);
        emptyText = (TextView)rootView.findViewById(R.id.themes_empty_text);
        // The network list shows no empty-state text, so a failed or empty fetch leaves only the
        // error tip or a blank area.
        if (themeType == 100) {
            emptyText.setText("");
        } else {
            emptyText.setText(R.string.favorite_theme_empty);
        }
        listView.setEmptyView(emptyView);
        listView.setOnScrollListener(scrollListener);
        // Header and footer take list positions 0 and count-1, which the item click listener
        // skips.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);

        adapter = new ThemeAdapter(getActivity(), themes);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        netErrorTip = (TextView)rootView.findViewById(R.id.find_themes_fragment_net_error_tip_tv);
        netErrorTip.setOnClickListener(clickListener);

        progressBar = (ProgressBar)rootView.findViewById(R.id.find_themes_fragment_progressbar);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.find_themes_fragment_net_error_tip_tv) {
                loadData();
            }
        }
    };

    private void loadData() {
        if (themeType == 100) {
            // Only one first-page fetch runs at a time; loading is cleared here only when there is
            // no network.
            if (!loading) {
                loading = true;
                progressBar.setVisibility(View.VISIBLE);
                netErrorTip.setVisibility(View.GONE);

                listView.setVisibility(View.GONE);

                if (NetworkUtil.isNetworkAvailable()) {
                    // themes.size() is the offset, so a refresh after items are already loaded
                    // asks for the page after them, not the first page.
                    requestHandle = RouteHttpApi.fetchThemes(themes.size(), new ThemesResponseHandler(this));
                } else {
                    // Without a network, the spinner is swapped for the tappable error tip;
                    // clickListener runs loadData again.
                    loading = false;
                    progressBar.setVisibility(View.GONE);
                    netErrorTip.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }

            }
        } else {
            reloadLocalThemes();
        }
    }

    public void reloadLocalThemes() {
        // The list is cleared before the query, so a null user or an empty result leaves it empty
        // and themeCount 0.
        themes.clear();

        List routeList = null;
        if (BrinenexApplication.currentUser != null) {
            routeList = new RouteRepository().getRoutes(BrinenexApplication.currentUser.main_account, SyncType.THEME);
        }

        if (routeList != null && routeList.size() > 0) {
            themes.addAll(routeList);
            themeCount = routeList.size();
        } else {
            themeCount = 0;
        }

        // Runs in every case, so the adapter also redraws after the list has been emptied.
        adapter.notifyDataSetChanged();
    }

    public void refresh() {
        loadData();
    }

    /**
     * 上拉加载更多
     */
    final void loadMore() {
        // Stops paging once the held themes reach the known total; with themeCount at 0 nothing is
        // requested.
        if (themeCount > themes.size()) {
            if (NetworkUtil.isNetworkAvailable()) {
                loadingMore = true;
                updateLoadingMoreView();
                // Uses the same offset rule as the first page, with a handler that appends the
                // results.
                requestHandle = RouteHttpApi.fetchThemes(themes.size(), new MoreThemesResponseHandler(this));
            } else {
                ToastUtil.show(getString(R.string.error_network_is_unavaible));
            }
        }
    }

    /**
     * 更新加载更多的状态
     */
    final void updateLoadingMoreView() {
        if (loadingMore) {
            loadMoreProgress.setVisibility(View.VISIBLE);
        } else {
            loadMoreProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestHandle != null) {
            // Cancels with interruption allowed, so a fetch still in flight does not reach the
            // destroyed fragment.
            requestHandle.cancel(true);
            requestHandle = null;
        }
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Fires when the last row, the footer, is visible but not every row fits on screen.
            // For example, 3 visible of 20 starting at 17 gives 17+3 = 20 and a load is requested,
            // while 5 visible of 5 does not.
            if (visibleItemCount != totalItemCount && firstVisibleItem + visibleItemCount == totalItemCount) {
                if (!loadingMore && !loading) {
                    loadMore();
                }
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Position 0 is the header and the last position is the footer; neither maps to a
            // theme.
            if (position == 0 || position == adapterView.getAdapter().getCount() - 1)
                return;
            // The header shifts every row by one, so list position 3 becomes adapter index 2.
            RoutePreviewActivity.start(getActivity(), (PreviewBaseRoute)adapter.getItem(--position));
        }
    };
}
