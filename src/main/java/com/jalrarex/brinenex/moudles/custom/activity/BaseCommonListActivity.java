/*
 * Paged list screen on top of the progress base. initData fires the first requestData, and the
 * subclass reports each response through requestComplete. requestComplete appends rows, then
 * either triggers the first layout through MSG_LOAD_FINISH or notifies the adapter of the new
 * range. Reaching the bottom appends a null loading placeholder, bumps currentPage and requests
 * again. A short page (count not a multiple of 10) or an empty or failed later page appends a null
 * no-more footer and stops paging.
 */
package com.jalrarex.brinenex.moudles.custom.activity;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.custom.adapter.RecyclerCommonAdapter;
import com.jalrarex.brinenex.moudles.custom.adapter.RecyclerViewHolder;
import com.jalrarex.brinenex.moudles.custom.model.BaseContentBean;
import com.jalrarex.common.utils.AndroidPlatformUtil;
import com.jalrarex.common.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义列表基类（可处理多类型布局）
 */
public abstract class BaseCommonListActivity<T extends BaseContentBean> extends BaseProgressActivity {

	/**
	 * True between a bottom-reached scroll and the next requestComplete; blocks a second request
	 * while one is pending.
	 */
	private boolean isLoading = false;

	/**
	 * Cleared only by notifyNoMoreData; once false, scrolling never requests again and
	 * initActivity adds bottom padding.
	 */
	private boolean hasMoreData = true;

	/**
	 * Grows by the size of each successful response; later pages insert at this
	 * offset.
	 */
	private int lastRequestDataCount = 0;

	protected int currentPage = 1;

	protected boolean canLoadMore = true;

	/**
	 * Set by a short first page before the list view exists; initActivity consumes it once
	 * mRecyclerView can take the footer.
	 */
	protected boolean showNoMoreLayout = false;

	/**
	 * Subclasses can clear this to pause load-more without touching hasMoreData.
	 */
	protected boolean isScroll = true;

	protected ArrayList<T> mRecyclerViewData = new ArrayList<>();

	protected RecyclerView mRecyclerView;

	protected int itemType;

	private int itemLayoutResId;

	protected RecyclerCommonAdapter<T> contentAdapter;

	protected CollapsingToolbarLayout collapsingToolbar;

	/**
	 * View types: 0 binds through setContentAdapter, and 1 and 2 are the placeholder layouts. Any
	 * other value goes to createCustomViewHolder and setCustomAdapter.
	 */
	private final int VIEW_TYPE_VALUE = 0;

	private final int VIEW_TYPE_LOADING = 1;

	private final int VIEW_TYPE_NO_MORE = 2;

	/**
	 * Page size used by the short-page test in requestComplete.
	 */
	private final int ITEM_COUNT_PER_PAGE = 10;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_home_comment_list_layout;
	}

	@Override
	protected void getViews() {
		mRecyclerView = (RecyclerView) findViewById(R.id.content_list);
		collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
		navigationBar.setVisibility(View.GONE);
		initToolBar();
	}

	@Override
	protected void initActivity() {
		init();

		// notifyNoMoreData posts its insert, so it runs after initAdapter below has created
		// contentAdapter.
		if (showNoMoreLayout) {
			notifyNoMoreData(false);
			showNoMoreLayout = false;
		}

		initAdapter();

		final int loadingHeight = AndroidPlatformUtil.dpToPx(100);

		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

		// Leaves 56dp at the end of the list for the no-more footer.
		if (!hasMoreData) {
			mRecyclerView.setPadding(0, 0, 0, AndroidPlatformUtil.dpToPx(56));
		}

		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				// canScrollVertically(1) is false once the list cannot move further down, meaning
				// the last row has reached the bottom edge.
				if (!isLoading && hasMoreData && !recyclerView.canScrollVertically(1) && isScroll) {
					isLoading = true;
					itemType = VIEW_TYPE_LOADING;
					mRecyclerViewData.add(null);

					// Posted because RecyclerView does not accept adapter notifications inside a
					// scroll callback. The 100dp scroll brings the loading row into view.
					mRecyclerView.post(new Runnable() {
						@Override
						public void run() {
							contentAdapter.notifyItemInserted(mRecyclerViewData.size() - 1);
							mRecyclerView.scrollBy(0, loadingHeight);
						}
					});

					currentPage++;
					requestData();
				}
			}
		});
	}

	@Override
	protected void initData() {
		// Floating and transparent, so the content container is not pushed 48dp below the bar, and
		// the bar is then hidden.
		setNavigationBarFloating(true, true);
		navigationBar.setVisibility(View.GONE);
		requestData();
	}

	/**
	 * Worked example: page 1 returns 10 rows, so the count is 10 and paging stays on. Scrolling
	 * adds a placeholder at index 10, and page 2 returns 4 rows, stored at 11–14. The posted
	 * removal drops index 10, so the rows shift to 10–13, matching insertStart 10 and count 4.
	 * Since 14 % 10 != 0, the no-more footer is added, and the count becomes 14.
	 */
	protected void requestComplete(List<T> data, boolean success, boolean hasNoData) {
		notifyLoadComplete();

		if (success) {
			mRecyclerViewData.addAll(mRecyclerViewData.size(), data);
			int currentPageDataCount = lastRequestDataCount + data.size();

			// The first page arrives before the list view exists, so only the flag is set.
			// MSG_LOAD_FINISH then builds the layout, and its initActivity binds every row.
			if (currentPage == 1) {
				if (currentPageDataCount % ITEM_COUNT_PER_PAGE != 0) {
					showNoMoreLayout = true;
				}

				notifyLoadFinish(MSG_LOAD_FINISH);
			} else {
				if (currentPageDataCount % ITEM_COUNT_PER_PAGE != 0) {
					notifyNoMoreData(false);
				}

				final int insertStart = lastRequestDataCount;
				final int insertCount = data.size();
				mRecyclerView.post(new Runnable() {
					@Override
					public void run() {
						contentAdapter.notifyItemRangeInserted(insertStart, insertCount);
						mRecyclerView.scrollToPosition(insertStart + 1);
					}
				});

			}

			lastRequestDataCount += data.size();
		} else if (hasNoData) {
			if (currentPage == 1) {
				navigationBar.setVisibility(View.VISIBLE);
				notifyLoadFinish(MSG_LOAD_EMPTY);
			} else {
				notifyNoMoreData(true);
			}
		} else {
			if (currentPage == 1) {
				navigationBar.setVisibility(View.VISIBLE);
				notifyLoadFinish(MSG_LOAD_FAILURE);
			} else {
				notifyNoMoreData(true);
			}
		}
	}

	/**
	 * Takes the last index now, before requestComplete appends the response, so the posted removal
	 * hits the loading placeholder and not a new row. With an empty list nothing is scheduled and
	 * isLoading stays as it was.
	 */
	private void notifyLoadComplete() {
		if (mRecyclerView != null && !ListUtils.isEmpty(mRecyclerViewData) && contentAdapter != null) {
			isLoading = false;
			final int removeIndex = mRecyclerViewData.size() - 1;

			mRecyclerView.post(new Runnable() {
				@Override
				public void run() {
					if (removeIndex >= mRecyclerViewData.size()) {
						return;
					}

					mRecyclerViewData.remove(removeIndex);
					contentAdapter.notifyItemRemoved(removeIndex);
				}
			});
		}
	}

	private void notifyNoMoreData(boolean rollbackPage) {
		hasMoreData = false;

		// With canLoadMore false, paging still ends but no footer row is shown.
		if (canLoadMore && mRecyclerView != null) {
			itemType = VIEW_TYPE_NO_MORE;

			mRecyclerView.post(new Runnable() {
				@Override
				public void run() {
					mRecyclerViewData.add(null);
					contentAdapter.notifyItemInserted(mRecyclerViewData.size() - 1);
				}
			});
		}

		// True only when a later page brought nothing, so currentPage again names the last page
		// that loaded.
		if (rollbackPage) {
			currentPage--;
		}
	}

	private void initToolBar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.nav_back_grey_icon);

		int textColor = getResources().getColor(R.color.b1);
		collapsingToolbar.setExpandedTitleTypeface(Typeface.DEFAULT_BOLD);
		collapsingToolbar.setExpandedTitleColor(textColor);
		collapsingToolbar.setCollapsedTitleTypeface(Typeface.DEFAULT_BOLD);
		collapsingToolbar.setCollapsedTitleTextColor(textColor);

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	protected void setToolbarTitle(String title) {
		collapsingToolbar.setTitle(title);
	}

	protected abstract void init();

	protected abstract void requestData();

	protected abstract void setContentAdapter(RecyclerViewHolder holder, T item, int position);

	public void setContentAdapterPayloads(RecyclerViewHolder holder, T item, int position, List<Object> payloads) {
	}

	protected void setCustomAdapter(RecyclerViewHolder holder) {
	}

	protected RecyclerViewHolder createCustomViewHolder(ViewGroup group) {
		return null;
	}

	protected void setItemLayout(@LayoutRes int itemLayoutResId) {
		this.itemLayoutResId = itemLayoutResId;
	}

	private void initAdapter() {
		if (contentAdapter == null) {
			contentAdapter = new RecyclerCommonAdapter<T>(this, mRecyclerViewData, itemLayoutResId) {

				@Override
				public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
					if (viewType == VIEW_TYPE_LOADING) {
						return createBaseViewHolder(parent, R.layout.view_loading_more_layout);
					} else if (viewType == VIEW_TYPE_NO_MORE) {
						return createBaseViewHolder(parent, R.layout.view_no_more_layout);
					} else if (viewType == VIEW_TYPE_VALUE) {
						return super.onCreateViewHolder(parent, viewType);
					} else {
						return BaseCommonListActivity.this.createCustomViewHolder(parent);
					}
				}

				@Override
				public int getItemViewType(int position) {
					// Only the loading and no-more placeholders are null, and they all report the
					// current shared itemType.
					if (BaseCommonListActivity.this.mRecyclerViewData.get(position) != null) {
						return BaseCommonListActivity.this.mRecyclerViewData.get(position).itemType;
					} else {
						return BaseCommonListActivity.this.itemType;
					}
				}

				@Override
				public void convert(RecyclerViewHolder holder, T item, int position) {
					int itemViewType = getItemViewType(position);

					// Placeholder rows carry no data to bind.
					if (itemViewType == VIEW_TYPE_LOADING || itemViewType == VIEW_TYPE_NO_MORE) {
						// nothing to do
					} else if (itemViewType == VIEW_TYPE_VALUE) {
						BaseCommonListActivity.this.setContentAdapter(holder, item, position);
					} else {
						BaseCommonListActivity.this.setCustomAdapter(holder);
					}
				}

				@Override
				public void convertPayloads(RecyclerViewHolder holder, T item, int position, List<Object> payloads) {
					// No payloads means a full rebind through setContentAdapter.
					if (ListUtils.isEmpty(payloads) || payloads.isEmpty()) {
						BaseCommonListActivity.this.setContentAdapter(holder, item, position);
					} else {
						BaseCommonListActivity.this.setContentAdapterPayloads(holder, item, position, payloads);
					}
				}
			};

			mRecyclerView.setAdapter(contentAdapter);
		} else {
			// On a later initActivity, such as after MSG_REFRESH_FINISH, the adapter already holds
			// mRecyclerViewData and only needs a refresh.
			contentAdapter.notifyDataSetChanged();
		}
	}

}
