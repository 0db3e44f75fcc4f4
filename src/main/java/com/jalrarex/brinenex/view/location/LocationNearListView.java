/*
 * Lists places near a position in a RecyclerView, fetched page by page through NearbyLocationApi.
 * search stores the position, radius and keyword and requests offset 0. loadNextPage reuses those
 * values with the current list size as its offset, so each page continues from what is already
 * held. State is shared through package-private fields and methods with the scroll, retry, item
 * and page callback objects created with a reference to this view. Without a network, the
 * first-page request is replaced by a tappable error tip.
 */
package com.jalrarex.brinenex.view.location;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.adapter.location.NearbyLocationAdapter;
import com.jalrarex.brinenex.callback.AdapterItemCallback;
import com.jalrarex.brinenex.connection.NearbyLocationApi;
import com.jalrarex.brinenex.model.VO.LocationVO;
import com.jalrarex.brinenex.model.VO.PositionVO;
import com.jalrarex.brinenex.util.NetworkUtil2;

import java.util.ArrayList;
import java.util.List;

public class LocationNearListView extends FrameLayout {
    private Context context;

    private RecyclerView recyclerView;
    private TextView netErrorTip;
    private TextView noMoreDataText;
    private ProgressBar progressBar;

    /**
     * Handed to the adapter at construction; its size is the offset for the next page request.
     */
    List<LocationVO> locations = new ArrayList<>();
    NearbyLocationAdapter adapter;
    LinearLayoutManager layoutManager;

    private PositionVO position;
    private int radius;
    private String keyword;

    /**
     * loading is set true whenever a page request starts; hasMore starts true, before any page has
     * arrived.
     */
    boolean loading, hasMore = true;


    public LocationNearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.location_near_list_view_layout, this, true);
        initViews();
    }

    public LocationNearListView(Context context) {
        this(context,null);
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.location_near_list_recycler_view);
        netErrorTip = (TextView) findViewById(R.id.location_near_list_net_error_tip);
        noMoreDataText = (TextView) findViewById(R.id.location_near_list_no_more_data);
        netErrorTip.setOnClickListener(errorTipClickListener);
        progressBar = (ProgressBar) findViewById(R.id.location_near_list_progressbar);

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NearbyLocationAdapter(locations);
        adapter.setItemCallback(adapterCallback);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(scrollListener);
    }

    /**
     * Field initializers run after super() and before the rest of the constructor, so this
     * listener and the two below are non-null by the time initViews registers them.
     */
    private AdapterItemCallback adapterCallback = new NearListItemCallback(this);

    private RecyclerView.OnScrollListener scrollListener = new NearListScrollListener(this);

    private View.OnClickListener errorTipClickListener = new NearListRetryClickListener(this);

    /**
     * Same as search with radius 0 and no keyword.
     */
    public void setData(PositionVO position) {
        search(position, 0, null);
    }

    public void search(PositionVO position, int radius, String keyword) {
        // A null position is ignored, and the previous search parameters stay in place.
        if (position != null) {
            this.position = position;
            this.radius = radius;
            this.keyword = keyword;
            loadFirstPage();
        }
    }

    /**
     * 加载第一页
     */
    final void loadFirstPage() {
        if (NetworkUtil2.isNetworkAvailable()) {
            loading = true;
            showLoading();
            NearbyLocationApi.searchNearby(getContext(), position, radius, 0, keyword, new NearListFirstPageCallback(this));
        } else {
            // Only the error tip is shown; the loading flag and the progress bar stay unchanged.
            showNetError();
        }
    }

    /**
     * 加载下一页
     */
    final void loadNextPage() {
        if (NetworkUtil2.isNetworkAvailable()) {
            loading = true;
            // The offset is the number of loaded locations, so with 20 held the request starts at
            // 20. Without a network nothing happens and loading stays as it was.
            NearbyLocationApi.searchNearby(getContext(), position, radius, locations.size(), keyword, new NearListNextPageCallback(this));
        }
    }

    private void showLoading() {
        progressBar.setVisibility(VISIBLE);
    }

    final void hideLoading() {
        // INVISIBLE keeps the bar's space in the layout, unlike GONE.
        progressBar.setVisibility(View.INVISIBLE);
    }

    public void showNetError() {
        netErrorTip.setVisibility(VISIBLE);
    }

    public void hideNetError() {
        netErrorTip.setVisibility(GONE);
    }

    public void showNoMoreData() {
        noMoreDataText.setVisibility(VISIBLE);
    }

    public void hideNoMoreData() {
        noMoreDataText.setVisibility(GONE);
    }

}
