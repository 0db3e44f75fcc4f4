/*
 * Shows a list of routes in one of two modes. In mode 100 it pages routes from the server through
 * RouteHttpApi, hides the list behind a progress bar during the first load and shows a network
 * error tip when offline. In any other mode it reads the current user's routes from
 * RouteRepository. Request outcomes go to callback objects built with this fragment, and most
 * working fields are package-private. The mode survives recreation through the saved state, and
 * any pending request is cancelled on destroy.
 */
package com.jalrarex.brinenex.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.d.a.b.c_2;
import com.d.a.b.d_2;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.adapter.route.RouteListAdapter;
import com.jalrarex.brinenex.application.BrinenexApplication;
import com.jalrarex.brinenex.connection.RouteHttpApi;
import com.jalrarex.brinenex.dao.RouteRepository;
import com.jalrarex.brinenex.util.DisplayUtil;
import com.jalrarex.brinenex.util.NetworkUtil;
import com.jalrarex.brinenex.util.ToastUtil;
import com.jalrarex.brinenex.model.route.RouteInfo;
import com.jalrarex.brinenex.sync.SyncType;
import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;
import java.util.List;

public class FindRoutesFragment extends BaseFragment {
    ListView listView;
    ProgressBar progressBar;
    TextView netErrorTip;
    private View headerView;
    private View rootView;
    private View footerView;
    private ProgressBar footerProgress;
    private View favoriteHeader;
    private ImageView headerImage;
    private View emptyView;
    private TextView emptyText;
    private c_2 imageOptions = new c_2.a().b(true).a(true)
            .a(com.d.a.b.a.d.IN_SAMPLE_INT).a(Bitmap.Config.RGB_565)
            .a(R.drawable.image_default).b(R.drawable.image_default)
            .a(new com.d.a.b.c.b(DisplayUtil.dipToPx(2.0F))).a();
    RouteListAdapter adapter;
    /**
     * Shared with the adapter, so filling or clearing it and then calling notifyDataSetChanged
     * updates the list; its size is also the paging offset.
     */
    ArrayList routes = new ArrayList();
    boolean loadingMore;
    /**
     * Number of routes available; loadMore requests more only while this exceeds routes.size().
     */
    int totalCount;
    /**
     * Guards fetchRoutes: while it is true, further calls start no request.
     */
    boolean loading = false;
    RequestHandle requestHandle;
    int mode;
    RouteInfo headerInfo;
    FindFragment.Refreshable refreshCallback;
    private View.OnClickListener retryClickListener = new RoutesClickListener(this);
    private AbsListView.OnScrollListener scrollListener = new RoutesScrollListener(this);
    private AdapterView.OnItemClickListener itemClickListener = new RoutesItemClickListener(this);

    /**
     * Mode 100 with no refresh callback; a recreated fragment takes its saved mode back in
     * onCreate.
     */
    public FindRoutesFragment() {
        this(100, null);
    }

    public FindRoutesFragment(int m, FindFragment.Refreshable callback) {
        super();
        mode = m;
        refreshCallback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mode = savedInstanceState.getInt("mode", mode);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.find_routes_fragment_layout, container, false);
        headerView = inflater.inflate(R.layout.view_header, null);
        favoriteHeader = inflater.inflate(R.layout.find_routes_fragment_layout_header, null);
        headerImage = (ImageView) favoriteHeader.findViewById(R.id.find_routes_fragement_layout_header);
        footerView = inflater.inflate(R.layout.view_footer, null);
        initViews();
        fetchRoutes();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mode", mode);
    }

    private void initViews() {
        footerProgress = (ProgressBar) footerView.findViewById(R.id.loading_more_view);
        listView = (ListView) rootView.findViewById(R.id.find_routes_fragment_listview);
        emptyView = rootView.findViewById(R.id.find_routes_empty_view);
        emptyText = (TextView) rootView.findViewById(R.id.routes_empty_text);
        // Mode 100 shows a blank empty view; other modes show the favorite_route_empty text.
        if (mode == 100) {
            emptyText.setText("");
        } else {
            emptyText.setText(R.string.favorite_route_empty);
        }
        listView.setEmptyView(emptyView);
        listView.setOnScrollListener(scrollListener);
        // Headers and footer are added before setAdapter, which older ListView versions require.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        if (mode == 100) {
            // In mode 100 the extra header is added but hidden until showHeader fills it; other
            // modes never add it.
            favoriteHeader.setVisibility(View.GONE);
            headerImage.setOnClickListener(retryClickListener);
            listView.addHeaderView(favoriteHeader);
        }
        adapter = new RouteListAdapter(getActivity(), routes);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        netErrorTip = (TextView) rootView.findViewById(R.id.find_routes_fragment_net_error_tip_tv);
        netErrorTip.setOnClickListener(retryClickListener);
        progressBar = (ProgressBar) rootView.findViewById(R.id.find_routes_fragment_progressbar);
    }

    private void fetchRoutes() {
        if (mode == 100) {
            // 从服务器获取
            if (!loading) {
                loading = true;
                progressBar.setVisibility(View.VISIBLE);
                netErrorTip.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                if (NetworkUtil.isNetworkAvailable()) {
                    // The offset is routes.size(), which is 0 on a first load into an empty list.
                    requestHandle = RouteHttpApi.getRoutes(routes.size(),
                            new RoutesLoadCallback(this));
                } else {
                    // Clears the guard so that a later call can try again.
                    loading = false;
                    progressBar.setVisibility(View.GONE);
                    netErrorTip.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }
        } else {
            // 从本地获取
            loadLocalRoutes();
        }
    }

    final void showHeader() {
        favoriteHeader.setVisibility(View.VISIBLE);
        // Requires headerInfo to be set beforehand; its imageUrl and headerImage are passed to
        // d_2.a() with this fragment's imageOptions.
        d_2.a().a(headerInfo.imageUrl, headerImage, imageOptions);
    }

    final void hideHeader() {
        favoriteHeader.setVisibility(View.GONE);
        // Removed from the list as well as hidden, so the header no longer takes a row.
        listView.removeHeaderView(favoriteHeader);
    }

    public void loadLocalRoutes() {
        // Cleared first, so the list holds only repository rows; with no logged-in user or no
        // rows, it ends up empty with totalCount 0.
        routes.clear();
        List localList = null;
        if (BrinenexApplication.currentUser != null) {
            RouteRepository repository = new RouteRepository();
            localList = repository.loadRoutes(BrinenexApplication.currentUser.main_account.intValue(), SyncType.ROUTE);
        }
        if (localList != null && localList.size() > 0) {
            routes.addAll(localList);
            // totalCount equals the loaded count (for example, 5 and 5), so loadMore never pages
            // in local mode.
            totalCount = localList.size();
        } else {
            totalCount = 0;
        }
        // Uses the adapter made in initViews, so this must run only after onCreateView.
        adapter.notifyDataSetChanged();
    }

    public void refresh() {
        fetchRoutes();
    }

    final void loadMore() {
        // For example, with 45 routes in total and 20 loaded, the request starts at offset 20;
        // once all 45 are loaded, nothing happens.
        if (totalCount > routes.size()) {
            if (NetworkUtil.isNetworkAvailable()) {
                loadingMore = true;
                // The footer spinner appears before the request goes out.
                updateFooter();
                requestHandle = RouteHttpApi.getRoutes(routes.size(),
                        new RoutesMoreCallback(this));
            } else {
                ToastUtil.show(getString(R.string.error_network_is_unavaible));
            }
        }
    }

    final void updateFooter() {
        if (loadingMore) {
            footerProgress.setVisibility(View.VISIBLE);
        } else {
            footerProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestHandle != null) {
            // The handle covers only the latest request, from either fetchRoutes or loadMore.
            requestHandle.cancel(true);
            requestHandle = null;
        }
    }
}
