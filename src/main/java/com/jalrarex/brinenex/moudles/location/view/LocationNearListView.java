/*
 * Shows a scrollable, paged list of locations near a given position, fetched through
 * LocationConnectionManager.searchNearByMore. setData stores the query (position, poiId, category)
 * and calls loadData, which replaces the list with the first page. After that, the scroll listener
 * calls loadMore to append later pages, using the current list size as the offset. The loaders and
 * the scroll listener share mIsLoadingData and mHasMoreData: the listener starts no new request
 * while one is pending, and stops once a short page arrives. Tapping an item opens
 * LocationDetailActivity, and tapping the error tip reloads the first page.
 */
package com.jalrarex.brinenex.moudles.location.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.listener.OnRecyclerViewListener;
import com.jalrarex.brinenex.connection.LocationConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.VO.LocationVO;
import com.jalrarex.brinenex.model.VO.PositionVO;
import com.jalrarex.brinenex.moudles.location.LocationDetailActivity;
import com.jalrarex.brinenex.moudles.location.adapter.LocationNearListAdapter;
import com.jalrarex.brinenex.util.NetWork;

import java.util.ArrayList;
import java.util.List;

public class LocationNearListView extends FrameLayout {
    private Context mContext;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private LocationNearListAdapter mLocationNearListAdapter;
    /**
     * This exact list instance is handed to the adapter, so it is only ever changed in place with
     * clear and addAll followed by notifyDataSetChanged; assigning a new list would leave the
     * adapter showing the old one.
     */
    private List<LocationVO> mLocationList = new ArrayList<>();
    /**
     * True while a request started by loadData or loadMore is pending. Only the scroll listener
     * reads it.
     */
    private boolean mIsLoadingData;
    /**
     * Set to false by either loader when a page is empty or not a multiple of ten long. Only
     * setData sets it back to true.
     */
    private boolean mHasMoreData = true;
    private PositionVO mPositionVO;
    /**
     * Stays 0 when one of the shorter setData overloads is used.
     */
    private int mPoiId;
    private String mCategory;
    private TextView mNetErrorTextView;
    private TextView mNoDataView;
    private ProgressBar mLoadingBar;

    public LocationNearListView(Context context) {
        this(context, null);
    }

    public LocationNearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.location_near_list_view_layout, this, true);
        initView();
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.location_near_list_recycler_view);
        mNetErrorTextView = (TextView) findViewById(R.id.location_near_list_net_error_tip);
        mNoDataView = (TextView) findViewById(R.id.location_near_list_no_more_data);
        // Tapping the error tip re-runs loadData with the stored query, starting again from offset
        // 0.
        mNetErrorTextView.setOnClickListener(mOnLoadAgainListener);
        mLoadingBar = (ProgressBar) findViewById(R.id.location_near_list_progressbar);

        mRecyclerView.setHasFixedSize(true);
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mLocationNearListAdapter = new LocationNearListAdapter(mLocationList);
        mLocationNearListAdapter.setOnRecyclerViewListener(mOnRecyclerViewListener);
        mRecyclerView.setAdapter(mLocationNearListAdapter);
        // The scroll listener is what drives paging; nothing else calls loadMore.
        mRecyclerView.setOnScrollListener(mOnScrollListener);
    }

    public void setData(PositionVO positionVO, String category) {
        setData(positionVO, 0, category);
    }

    public void setData(PositionVO positionVO) {
        setData(positionVO, 0, null);
    }

    /**
     * A null position is ignored and keeps the previous query and list. Otherwise mHasMoreData is
     * reset, so a new query can page again even if the earlier one had reached its end.
     */
    public void setData(PositionVO positionVO, int poiId, String category) {
        if (positionVO != null) {
            mPositionVO = positionVO;
            mPoiId = poiId;
            mCategory = category;
            mHasMoreData = true;
            loadData();
        }
    }

    /**
     * When the network is unavailable, only the error tip is shown; the list, the loading flag and
     * the loading bar are left as they are.
     */
    private void loadData() {
        if (NetWork.isAvailable()) {
            mIsLoadingData = true;
            showLoadingBar();
            // The first page is requested from offset 0, since a successful result replaces the
            // whole list.
            LocationConnectionManager.searchNearByMore(getContext(), mPositionVO, mPoiId, 0,
                    mCategory, new HttpResponseHandler<List<LocationVO>>() {
                        @Override
                        public void onFailure(int errorCode, Throwable error) {
                            // The loading flag is cleared so the scroll listener can start
                            // requests again. The current list is kept behind the error tip.
                            mIsLoadingData = false;
                            hideLoadingBar();
                            showLoadError();
                        }

                        @Override
                        public void onSuccess(int responseCode, List<LocationVO> result) {
                            mIsLoadingData = false;
                            hideLoadingBar();
                            hideLoadError();
                            if (result != null) {
                                // A full page holds ten items. An empty or short page (e.g. 7
                                // items) marks the end, and mHasMoreData stays false until
                                // setData is called again.
                                if (result.size() == 0 || result.size() % 10 != 0) {
                                    mHasMoreData = false;
                                }
                                if (result.size() > 0) {
                                    hideNoData();
                                } else {
                                    showNoData();
                                }
                                // The list contents are replaced, not appended, because this is
                                // the first page of a new or repeated query.
                                mLocationList.clear();
                                mLocationList.addAll(result);
                                mLocationNearListAdapter.notifyDataSetChanged();
                            } else {
                                // A null result shows the no-data tip but leaves the existing list
                                // and mHasMoreData unchanged.
                                showNoData();
                            }
                        }
                    });
        } else {
            showLoadError();
        }
    }

    /**
     * The offset is the number of items already held; with 20 items the next page is requested
     * from 20. No loading bar is shown, and when offline nothing happens at all.
     */
    private void loadMore() {
        if (NetWork.isAvailable()) {
            mIsLoadingData = true;
            LocationConnectionManager.searchNearByMore(getContext(), mPositionVO, mPoiId, mLocationList.size(),
                    mCategory, new HttpResponseHandler<List<LocationVO>>() {
                @Override
                public void onFailure(int errorCode, Throwable error) {
                    // Only the flag is cleared, so the next downward scroll that meets the
                    // conditions asks for the same offset again.
                    mIsLoadingData = false;
                }

                @Override
                public void onSuccess(int responseCode, List<LocationVO> result) {
                    mIsLoadingData = false;
                    if (result != null) {
                        if (result.size() == 0 || result.size() % 10 != 0) {
                            mHasMoreData = false;
                        }
                        // An empty page adds nothing but still ends paging through the check
                        // above.
                        mLocationList.addAll(result);
                        mLocationNearListAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    private void showLoadingBar() {
        mLoadingBar.setVisibility(VISIBLE);
    }

    private void hideLoadingBar() {
        // INVISIBLE keeps the bar's layout space, so surrounding views do not shift between loads.
        mLoadingBar.setVisibility(INVISIBLE);
    }

    private OnRecyclerViewListener mOnRecyclerViewListener = new OnRecyclerViewListener() {
        @Override
        public void onItemClick(int position) {
            // The bounds check ignores positions that fall outside the current list.
            if (position >= 0 && position < mLocationList.size()) {
                LocationVO locationVO = mLocationList.get(position);

                if (locationVO != null && locationVO.location != null) {
                    Intent detailIntent = new Intent(getContext(), LocationDetailActivity.class);
                    detailIntent.putExtra("location_entity", locationVO.location);
                    getContext().startActivity(detailIntent);
                }
            }
        }

        @Override
        public boolean onItemLongClick(int position) {
            // Returning false leaves long presses unconsumed.
            return false;
        }
    };

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int lastVisibleItemPosition = mLinearLayoutManager.findLastVisibleItemPosition();
            int itemCount = mLinearLayoutManager.getItemCount();
            int dataCount = mLocationList.size();
            // Fetch the next page when scrolling down within five items of the end
            if (!mIsLoadingData && mHasMoreData && dataCount % 10 == 0 && dy > 0) {
                // Example: with 20 items and item 16 the last one visible, 20 < 21 triggers a
                // load; with item 14 last visible, 20 < 19 does not. Because dataCount must be a
                // multiple of ten, a list holding 27 items never pages further.
                if (itemCount < lastVisibleItemPosition + 5) {
                    loadMore();
                }
            }
        }
    };

    private OnClickListener mOnLoadAgainListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            loadData();
        }
    };

    /**
     * Called both from the loaders and by outside code; the error tip is also the retry button.
     */
    public void showLoadError() {
        mNetErrorTextView.setVisibility(VISIBLE);
    }

    public void hideLoadError() {
        mNetErrorTextView.setVisibility(GONE);
    }

    /**
     * The no-data tip is toggled independently of the error tip, so both can be visible at once.
     */
    public void showNoData() {
        mNoDataView.setVisibility(VISIBLE);
    }

    public void hideNoData() {
        mNoDataView.setVisibility(GONE);
    }
}
