/*
 * Shows a paged list of discovery themes requested through FindConnectionManager.discoveryTheme.
 * initData asks for offset 0, refills mThemsList and notifies the adapter, which was given that
 * same list in initView. Reaching the list footer calls loadMore, which asks from offset
 * mThemsList.size() and appends the page. Clicking a theme opens ThemesDetailActivity with the
 * item as a Parcelable extra, and a click on the network error tip is passed to the retry callback
 * set through setIRetryCallBack.
 */
package com.jalrarex.brinenex.moudles.find.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.connection.ConnectionManager;
import com.jalrarex.brinenex.connection.FindConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.VO.IFindItemVO;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryThemeVO;
import com.jalrarex.brinenex.moudles.base.BaseFragment;
import com.jalrarex.brinenex.moudles.find.adapter.FindThemesAdapter;
import com.jalrarex.brinenex.moudles.recommend.ThemesDetailActivity;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.NetWork;
import com.jalrarex.brinenex.util.Toast;

import java.util.ArrayList;
import java.util.List;

public class FindThemesFragment extends BaseFragment {

	/**
	 * Handed to the adapter once and only mutated in place afterwards, so notifyDataSetChanged is
	 * enough to refresh the rows. Its size is the next page offset.
	 */
	private List<IFindItemVO> mThemsList = new ArrayList<IFindItemVO>();
	private ListView mFindThemeListView;
	private ProgressBar mProgressBar;
	private TextView mNetErrorTip;
	private TextView mEmptyTextView;
	private View mEmptyView;
	private View mFooterView;
	private ProgressBar mLoadingProgressBar;
	private FindThemesAdapter mFindThemeAdapter;
	private boolean mIsLoadingMore = false;
	private boolean mIsPullingData = false;
	/**
	 * Updated by the first page and by each non-empty next page; loadMore stops requesting once
	 * the list size reaches it.
	 */
	private int mTotalCount;
	private FindFragment.IRetryDownloadingCallback mRetryDownloadingCallback;
	private View mView;

	public static FindThemesFragment newInstance() {
		return new FindThemesFragment();
	}

	public FindThemesFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.find_themes_fragment_layout,
				container, false);
		// Inflated without a parent; initView adds it as the list footer, and its progress bar
		// shows while a page loads.
		mFooterView = inflater.inflate(R.layout.view_footer, null);
		initView();
		initData();
		return mView;
	}

	private void initView() {
		mLoadingProgressBar = (ProgressBar) mFooterView
				.findViewById(R.id.loading_more_view);
		mFindThemeListView = (ListView) mView
				.findViewById(R.id.find_themes_fragment_list);
		mEmptyView = mView.findViewById(R.id.find_themes_empty_view);
		mEmptyTextView = (TextView) mView.findViewById(R.id.themes_empty_text);
		mEmptyTextView.setText("");
		mFindThemeListView.setEmptyView(mEmptyView);
		mFindThemeListView.setOnScrollListener(mOnScrollListener);
		// The footer is added before setAdapter, as list views before API 19 require; it also
		// counts in totalItemCount.
		mFindThemeListView.addFooterView(mFooterView);
		mFindThemeListView.setOnItemClickListener(mOnItemClickListener);
		mFindThemeAdapter = new FindThemesAdapter(getActivity(), mThemsList);
		mFindThemeListView.setAdapter(mFindThemeAdapter);
		mNetErrorTip = (TextView) mView
				.findViewById(R.id.find_themes_fragment_net_error_tip_tv);
		mNetErrorTip.setOnClickListener(mClickListener);
		mProgressBar = (ProgressBar) mView
				.findViewById(R.id.find_themes_fragment_progressbar);
	}

	private void initData() {
		// A refresh that arrives during a pending first-page load is dropped.
		if (mIsPullingData) {
			return;
		}
		mIsPullingData = true;
		mProgressBar.setVisibility(View.VISIBLE);
		mNetErrorTip.setVisibility(View.GONE);
		mFindThemeListView.setVisibility(View.GONE);
		if (NetWork.isAvailable()) {
			FindConnectionManager.discoveryTheme(getActivity(),
					0, new HttpResponseHandler<DiscoveryThemeVO>() {

						@Override
						public void onSuccess(int statusCode,
								DiscoveryThemeVO response) {
							mIsPullingData = false;
							mProgressBar.setVisibility(View.GONE);
							mNetErrorTip.setVisibility(View.GONE);
							mFindThemeListView.setVisibility(View.VISIBLE);
							if (response != null) {
								mTotalCount = response.total;
								// Clearing before addAll makes a refresh replace all earlier
								// pages. A null response leaves the list unchanged.
								mThemsList.clear();
								mThemsList.addAll(response.themes);
								mFindThemeAdapter.notifyDataSetChanged();
							}
						}

						@Override
						public void onFailure(int statusCode, Throwable error) {
							mIsPullingData = false;
							mProgressBar.setVisibility(View.GONE);
							mNetErrorTip.setVisibility(View.VISIBLE);
							mFindThemeListView.setVisibility(View.GONE);
						}

					});
		} else {
			// When offline, no request is made and the error tip is shown right away.
			mIsPullingData = false;
			mProgressBar.setVisibility(View.GONE);
			mNetErrorTip.setVisibility(View.VISIBLE);
			mFindThemeListView.setVisibility(View.GONE);
		}
	}

	public void refresh() {
		initData();
	}

	public void setIRetryCallBack(
			FindFragment.IRetryDownloadingCallback retryCallBack) {
		mRetryDownloadingCallback = retryCallBack;
	}

	private android.view.View.OnClickListener mClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Only the error tip is wired to this listener. Its click defers to the retry callback
			// and is ignored if no callback was set.
			switch (view.getId()) {
			case R.id.find_themes_fragment_net_error_tip_tv: // 重新下载
				if (mRetryDownloadingCallback != null) {
					mRetryDownloadingCallback.retry();
				}
				break;
			}
		}
	};

	private void loadMore() {
		// Example: with a total of 30 and 10 themes loaded, this requests offset 10.
		if (mTotalCount > mThemsList.size()) {
			if (NetWork.isAvailable()) {
				mIsLoadingMore = true;
				showLoading();
				FindConnectionManager.discoveryTheme(getActivity(),
						mThemsList.size(), new HttpResponseHandler<DiscoveryThemeVO>() {

							@Override
							public void onSuccess(int statusCode,
									DiscoveryThemeVO response) {
								mIsLoadingMore = false;
								showLoading();
								// An empty page changes neither the list nor the total. While the
								// total still exceeds the size, the next bottom callback asks for
								// the same offset again.
								if (response != null && response.themes.size() > 0) {
									mTotalCount = response.total;
									mThemsList.addAll(response.themes);
									mFindThemeAdapter.notifyDataSetChanged();
								}
							}

							@Override
							public void onFailure(int statusCode, Throwable error) {
								mIsLoadingMore = false;
								showLoading();
							}

						});
			} else {
				// When offline, only a toast is shown; the loading flag stays false, so another
				// bottom callback retries.
				Toast.show(mContext
						.getString(R.string.error_network_is_unavaible));
			}
		}
	}

	private void showLoading() {
		if (mIsLoadingMore) {
			mLoadingProgressBar.setVisibility(View.VISIBLE);
		} else {
			mLoadingProgressBar.setVisibility(View.GONE);
		}
	}

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The footer counts as a row, so this holds once it is visible. Before the first page
			// arrives, mTotalCount is still its default 0, so loadMore requests nothing.
			if (firstVisibleItem + visibleItemCount == totalItemCount) { // 判断是否滚动到底部
				if (!mIsLoadingMore) {
					loadMore();
				}
			}
		}
	};

	private android.widget.AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			Logger.d("test", "onItemClick: position = " + position);
			int headerViewsCount = mFindThemeListView.getHeaderViewsCount();
			// Subtracting headers gives the list index. A footer click lands at index size and is
			// rejected below.
			position -= headerViewsCount;
			if (position < 0 || position >= mThemsList.size()) {
				return;
			}
			IFindItemVO findItem = mThemsList.get(position);
			Intent intent = new Intent(getActivity(),
					ThemesDetailActivity.class);
			// The cast selects putExtra(String, Parcelable) and throws ClassCastException if an
			// item does not implement Parcelable.
			intent.putExtra("find_item", (Parcelable) findItem);
			startActivity(intent);
		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		// Cancellation is keyed by the host activity and runs before super.onDestroy.
		ConnectionManager.cancel(getActivity());
		super.onDestroy();
	}
}
