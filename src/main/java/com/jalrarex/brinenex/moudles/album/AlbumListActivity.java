/*
 * Shows a scrolling list of albums fetched from the server in pages, and opens a tapped album's
 * url in FindEventActivity. The activity owns mAlbumList and hands the same instance to
 * AlbumListAdapter, so each change to it followed by notifyDataSetChanged is what the list shows.
 * The first load replaces the list, while scrolling to the bottom appends further pages.
 * mIsLoadingMore keeps requests from overlapping, and mIsNoMoreData stops paging once an empty
 * page arrives. A failed first load reveals a tip that retries when tapped.
 */
package com.jalrarex.brinenex.moudles.album;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.connection.AlbumConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.VO.AlbumVO;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.find.FindEventActivity;
import com.jalrarex.brinenex.util.NetWork;
import com.jalrarex.brinenex.util.Toast;

import java.util.ArrayList;
import java.util.List;

public class AlbumListActivity extends BaseActivity {

    private ListView mListView;
    private TextView mNetErrorTip;
    private TextView mEmptyView;
    private View mFooterView;
    private ProgressBar mLoadingProgressBar;

    private AlbumListAdapter mAlbumListAdapter;

    /**
     * Public and shared by reference with the adapter; the activity mutates it and then notifies
     * the adapter.
     */
    public List<AlbumVO> mAlbumList = new ArrayList<>();
    /**
     * True while a request is in flight; both load paths set it before sending and each of their
     * callbacks clears it.
     */
    private boolean mIsLoadingMore;
    private boolean mIsNoMoreData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_list_activity);
        setTitle(R.string.album_last_title);

        initView();
        initData();
        initListener();
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.album_list_view);

        mNetErrorTip = (TextView) findViewById(R.id.album_list_net_error_tip);
        mEmptyView = (TextView) findViewById(R.id.album_list_empty_view);

        mFooterView = LayoutInflater.from(this).inflate(R.layout.view_footer, null);
        mLoadingProgressBar = (ProgressBar) mFooterView.findViewById(R.id.loading_more_view);

        // The footer holds the paging spinner; false as isSelectable keeps it from being picked,
        // and it sits at position mAlbumList.size().
        mListView.addFooterView(mFooterView, null, false);
        mAlbumListAdapter = new AlbumListAdapter(this, mAlbumList);
        mListView.setAdapter(mAlbumListAdapter);
    }

    private void initData() {
        getDataFromServer();
    }

    private void initListener() {
        mNetErrorTip.setOnClickListener(mOnClickListener);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setOnScrollListener(mOnScrollListener);
    }

    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Loads more only when the last row, footer included, is visible, no request is
            // running, the list size is a multiple of 10 and no empty page has arrived. Example:
            // with 20 albums a load asks from offset 20; if 7 arrive the size becomes 27, and 27 %
            // 10 is 7, so no further load starts even though mIsNoMoreData stays false.
            if (firstVisibleItem + visibleItemCount == totalItemCount &&
                    !mIsLoadingMore && mAlbumList.size() % 10 == 0 && !mIsNoMoreData) {
                loadMore();
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.album_list_net_error_tip:
                    // Retrying runs the first-load path again, which replaces the list on success.
                    initData();
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The bound check skips the footer row, whose position equals the list size.
            if (position >= 0 && position < mAlbumList.size()) {
                Intent findEventIntent = new Intent(AlbumListActivity.this, FindEventActivity.class);
                findEventIntent.putExtra(FindEventActivity.EXTRA_URL, mAlbumList.get(position).url);
                findEventIntent.putExtra(FindEventActivity.EXTRA_SHOW_LAST, false);
                startActivity(findEventIntent);
            }
        }
    };

    private void getDataFromServer() {
        if (NetWork.isAvailable()) {
            mIsLoadingMore = true;
            showLoadingBar();
            // The current list size is sent as the offset, which is 0 on the first load.
            AlbumConnectionManager.getAlums(this, mAlbumList.size(), new HttpResponseHandler<List<AlbumVO>>() {

                @Override
                public void onSuccess(int statusCode, List<AlbumVO> result) {
                    mIsLoadingMore = false;
                    mNetErrorTip.setVisibility(View.GONE);
                    hideLoadingBar();
                    if (result != null && result.size() > 0) {
                        // A non-empty result here replaces the whole list instead of appending.
                        mAlbumList.clear();
                        mAlbumList.addAll(result);
                        mAlbumListAdapter.notifyDataSetChanged();
                        mEmptyView.setVisibility(View.GONE);
                    } else {
                        // An empty result both shows the empty view and stops all further paging.
                        mIsNoMoreData = true;
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    mIsLoadingMore = false;
                    mNetErrorTip.setVisibility(View.VISIBLE);
                    hideLoadingBar();
                }
            });
        } else {
            // Without a network nothing is requested, and both flags keep their values.
            Toast.show(getString(R.string.error_network_is_unavaible));
        }
    }

    private void loadMore() {
        if (NetWork.isAvailable()) {
            mIsLoadingMore = true;
            showLoading();
            // Requests the next page, starting after the albums already held.
            AlbumConnectionManager.getAlums(this, mAlbumList.size(), new HttpResponseHandler<List<AlbumVO>>() {

                @Override
                public void onSuccess(int statusCode, List<AlbumVO> result) {
                    mIsLoadingMore = false;
                    // mIsLoadingMore was just cleared, so this call hides the footer spinner.
                    showLoading();
                    if (result != null && result.size() > 0) {
                        mAlbumList.addAll(result);
                        mAlbumListAdapter.notifyDataSetChanged();
                    } else {
                        mIsNoMoreData = true;
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    mIsLoadingMore = false;
                    // Failure leaves mIsNoMoreData false, so the next scroll to the bottom can try
                    // again.
                    showLoading();
                }
            });
        } else {
            Toast.show(getString(R.string.error_network_is_unavaible));
        }
    }

    /**
     * Spinner visibility follows mIsLoadingMore, so callers must set the flag before calling this.
     */
    private void showLoading() {
        if (mIsLoadingMore) {
            mLoadingProgressBar.setVisibility(View.VISIBLE);
        } else {
            mLoadingProgressBar.setVisibility(View.GONE);
        }
    }
}
