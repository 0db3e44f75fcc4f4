/*
 * Shows a paged list of discovery items, both routes and journals, requested through
 * FindConnectionManager.discoveryRoute and filtered by type on the client. initData asks for
 * offset 0 and rebuilds three lists: mItemList with everything, plus mRouteList and mJournalList
 * split by getType. It then hands the list that matches mCurrentType to the adapter. Reaching the
 * list bottom calls loadMoreFromServer, which asks from offset mItemList.size() and appends each
 * item to its lists, and to the adapter only when it matches the filter. filter and onItemClick
 * use the same type-to-list mapping, so a clicked position indexes the list that is on screen.
 */
package com.jalrarex.brinenex.moudles.find.fragment;

import android.content.Intent;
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
import com.jalrarex.brinenex.connection.ConnectionManager;
import com.jalrarex.brinenex.connection.FindConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.VO.IFindItemVO;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryRouteVO;
import com.jalrarex.brinenex.moudles.base.BaseFragment;
import com.jalrarex.brinenex.moudles.find.adapter.FindRoutesAdapter;
import com.jalrarex.brinenex.moudles.journal.JournalDetailActivity;
import com.jalrarex.brinenex.moudles.recommend.RoutesDetailActivity;
import com.jalrarex.brinenex.util.NetWork;
import com.jalrarex.brinenex.util.Toast;

import java.util.ArrayList;
import java.util.List;

public class FindRoutesFragment extends BaseFragment {
	/**
	 * Every item received so far, in arrival order. Its size is the offset for the next page and
	 * is compared with mTotalCount. The adapter shows it when mCurrentType is neither 0 nor 1.
	 */
	private ArrayList<IFindItemVO> mItemList = new ArrayList<IFindItemVO>();
	/**
	 * Subsets of mItemList split by getType: journal items go here, and every other type goes to
	 * mRouteList.
	 */
	private final List<IFindItemVO> mJournalList = new ArrayList<IFindItemVO>();
	private final List<IFindItemVO> mRouteList = new ArrayList<IFindItemVO>();

	private ListView mFindRoutsListView;
	private FindRoutesAdapter mFindRoutesAdapter;
	private ProgressBar mProgressBar;
	private TextView mNetErrorTip;
	private View mFooterView;
	private ProgressBar mLoadingProgressBar;

	/**
	 * Set while a first-page request is pending and cleared in every outcome, so initData cannot
	 * start two overlapping loads.
	 */
	private boolean mIsPullingData = false;
	/**
	 * True while a next-page request is pending. onScroll checks it so repeated bottom callbacks
	 * start no second request, and showLoading reads it to toggle the footer spinner.
	 */
	private boolean mIsLoadingMore = false;
	/**
	 * Taken only from first-page responses; loadMoreFromServer requests more only while it exceeds
	 * mItemList.size().
	 */
	private int mTotalCount = 0;
	private FindFragment.IRetryDownloadingCallback mRetryDownloadingCallback;
	private View mView;

	//default -1 for all finds, 0 for routes, 1 for journals
	private int mCurrentType = -1;

	public static FindRoutesFragment newInstance() {
		return new FindRoutesFragment();
	}

	public FindRoutesFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.find_routes_fragment_layout,
				container, false);
		// Inflated without a parent; initView attaches it as the list footer, and its progress bar
		// signals page loading.
		mFooterView = inflater.inflate(R.layout.view_footer, null);
		initView();
		initData();
		return mView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void initView() {
		mLoadingProgressBar = (ProgressBar) mFooterView
				.findViewById(R.id.loading_more_view);
		mFindRoutsListView = (ListView) mView
				.findViewById(R.id.find_routes_fragment_listview);
		View emptyView = mView.findViewById(R.id.find_routes_empty_view);
		TextView emptyTextView = (TextView) mView
				.findViewById(R.id.routes_empty_text);
		emptyTextView.setText("");
		mFindRoutsListView.setEmptyView(emptyView);
		mFindRoutsListView.setOnScrollListener(mOnScrollListener);
		// The footer is added before setAdapter, as list views before API 19 require. It then
		// counts in totalItemCount in onScroll and can receive clicks.
		mFindRoutsListView.addFooterView(mFooterView);
		mFindRoutesAdapter = new FindRoutesAdapter(getActivity(), mItemList);
		mFindRoutsListView.setAdapter(mFindRoutesAdapter);
		mFindRoutsListView.setOnItemClickListener(mOnItemClickListener);
		mNetErrorTip = (TextView) mView
				.findViewById(R.id.find_routes_fragment_net_error_tip_tv);
		mNetErrorTip.setOnClickListener(mClickListener);
		mProgressBar = (ProgressBar) mView
				.findViewById(R.id.find_routes_fragment_progressbar);
	}

	private void initData() {
		// A refresh that arrives while the first page is still loading is ignored rather than
		// queued.
		if (mIsPullingData) {
			return;
		}
		mIsPullingData = true;
		// Only the spinner is visible until the response arrives; the list and the error tip stay
		// hidden.
		mProgressBar.setVisibility(View.VISIBLE);
		mNetErrorTip.setVisibility(View.GONE);
		mFindRoutsListView.setVisibility(View.GONE);
		if (NetWork.isAvailable()) {
			FindConnectionManager.discoveryRoute(getActivity(),
					0, new HttpResponseHandler<DiscoveryRouteVO>() {

						@Override
						public void onSuccess(int statusCode,
								DiscoveryRouteVO response) {
							mIsPullingData = false;
							mProgressBar.setVisibility(View.GONE);
							mNetErrorTip.setVisibility(View.GONE);
							mFindRoutsListView.setVisibility(View.VISIBLE);
							// A null response leaves the old lists and adapter content in place,
							// but the list is still made visible.
							if (response != null) {
								mTotalCount = response.total;
								// All three lists are cleared, so a refresh replaces earlier pages
								// instead of appending to them.
								mItemList.clear();
								mRouteList.clear();
								mJournalList.clear();
								if (response.routes != null) {
									for (IFindItemVO routeItem : response.routes) {
										if (routeItem != null) {
											mItemList.add(routeItem);
											if (routeItem.getType() == DiscoveryItemVO.ITEM_TYPE_JOURNAL) {
												mJournalList.add(routeItem);
											} else {
												mRouteList.add(routeItem);
											}
										}
									}
								}
								// Picks the list for the current filter, using the same mapping as
								// filter() and onItemClick.
								if (mCurrentType == 0) {
									mFindRoutesAdapter.resetData(mRouteList);
								} else if (mCurrentType == 1) {
									mFindRoutesAdapter.resetData(mJournalList);
								} else {
									mFindRoutesAdapter.resetData(mItemList);
								}
								mFindRoutesAdapter.notifyDataSetChanged();
							}
						}

						@Override
						public void onFailure(int statusCode, Throwable error) {
							mIsPullingData = false;
							mProgressBar.setVisibility(View.GONE);
							mNetErrorTip.setVisibility(View.VISIBLE);
							mFindRoutsListView.setVisibility(View.GONE);
						}

					});
		} else {
			// When offline, the flag is cleared at once and the error tip is shown; no request is
			// made.
			mIsPullingData = false;
			mProgressBar.setVisibility(View.GONE);
			mNetErrorTip.setVisibility(View.VISIBLE);
			mFindRoutsListView.setVisibility(View.GONE);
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
			// Only the network error tip uses this listener. A click is passed to the retry
			// callback and does nothing if no callback was set.
			switch (view.getId()) {
			case R.id.find_routes_fragment_net_error_tip_tv: // 重新下载
				if (mRetryDownloadingCallback != null) {
					mRetryDownloadingCallback.retry();
				}
				break;
			}
		}
	};

	private void loadMoreFromServer() {
		// Example: with a total of 25 and 20 items loaded, this requests offset 20. Once the size
		// reaches 25, reaching the bottom requests nothing more.
		if (mTotalCount > mItemList.size()) {
			if (NetWork.isAvailable()) {
				// The flag is set before the request so that later scroll callbacks skip loading
				// while this one is pending.
				mIsLoadingMore = true;
				showLoading();
				FindConnectionManager.discoveryRoute(getActivity(),
						mItemList.size(), new HttpResponseHandler<DiscoveryRouteVO>() {

							@Override
							public void onSuccess(int statusCode,
									DiscoveryRouteVO response) {
								mIsLoadingMore = false;
								// The flag is cleared first so that showLoading hides the footer
								// spinner.
								showLoading();
								if (response != null) {
									if (response.routes != null) {
										for (IFindItemVO routeItem : response.routes) {
											if (routeItem != null) {
												// Each item joins mItemList and its type list. The
												// adapter receives it only when it belongs to the
												// filter on screen, which keeps the adapter's rows
												// in step with the list onItemClick indexes.
												mItemList.add(routeItem);
												if (mCurrentType == -1) {
													mFindRoutesAdapter.appendData(routeItem);
												}
												if (routeItem.getType() == DiscoveryItemVO.ITEM_TYPE_JOURNAL) {
													mJournalList.add(routeItem);
													if (mCurrentType == 1){
														mFindRoutesAdapter.appendData(routeItem);
													}
												} else {
													mRouteList.add(routeItem);
													if (mCurrentType == 0){
														mFindRoutesAdapter.appendData(routeItem);
													}
												}
											}
										}
									}

									mFindRoutesAdapter.notifyDataSetChanged();
								}
							}

							@Override
							public void onFailure(int statusCode, Throwable error) {
								mIsLoadingMore = false;
								showLoading();
							}

						});
			} else {
				// When offline, only a toast is shown. mIsLoadingMore stays false, so each later
				// bottom callback tries again and toasts again.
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
			// Because the footer counts as a row, this holds once the footer is visible. Example:
			// first 0, visible 6, total 6 means five items plus the footer. It also holds when
			// everything fits on screen, but mTotalCount is 0 until the first page arrives, so no
			// request starts then.
			if (firstVisibleItem + visibleItemCount == totalItemCount) { // 判断是否滚动到底部
				if (!mIsLoadingMore) {
					loadMoreFromServer();
				}
			}
		}
	};

	private android.widget.AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			// Subtracting headers maps a ListView position to a list index. A footer click yields
			// an index equal to the list size, which the range checks below reject.
			int headerViewsCount = mFindRoutsListView.getHeaderViewsCount();
			position -= headerViewsCount;
			IFindItemVO findItem = null;
			if (mCurrentType == 0){
				if (position < 0 || position >= mRouteList.size()){
					findItem = null;
				} else {
					findItem = mRouteList.get(position);
				}
			} else if (mCurrentType == 1){
				if (position < 0 || position >= mJournalList.size()){
					findItem = null;
				} else {
					findItem = mJournalList.get(position);
				}
			} else {
				if (position < 0 || position >= mItemList.size()){
					findItem = null;
				} else {
					findItem = mItemList.get(position);
				}
			}

			if (findItem != null) {
				// Journals open with only their URL as an extra; every other type passes the whole
				// item under "find_item".
				if (findItem.getType() == DiscoveryItemVO.ITEM_TYPE_JOURNAL) {// 游记
					Intent intent = new Intent(getActivity(),
							JournalDetailActivity.class);
					intent.putExtra("journal_url", findItem.getUrl());
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							RoutesDetailActivity.class);
					intent.putExtra("find_item", findItem);
					startActivity(intent);
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		// ConnectionManager.cancel is called before super.onDestroy, while getActivity() still
		// returns the host.
		ConnectionManager.cancel(getActivity());
		super.onDestroy();
	}

	/**
	 * Switching the filter only re-points the adapter at a list already held, with no network
	 * request, and then scrolls back to the top. Passing the current type does nothing; any value
	 * other than 0 or 1 shows all items.
	 */
	public void filter(int type) {
		if (type == mCurrentType){
			return;
		}
		mCurrentType = type;
		if (type == 0){
			mFindRoutesAdapter.resetData(mRouteList);
		} else if (type == 1){
			mFindRoutesAdapter.resetData(mJournalList);
		} else {
			mFindRoutesAdapter.resetData(mItemList);
		}
		mFindRoutesAdapter.notifyDataSetChanged();
		mFindRoutsListView.setSelection(0);
	}
}
