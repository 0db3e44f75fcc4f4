/*
 * Loads a tag's themes into a ListView. initData fetches the first page with full-screen loading
 * and network-error states. The scroll listener calls loadMore each time the footer row comes into
 * view. Both requests go through TagConnectionManager.getTagDetail and share mThemsList and
 * mTotalCount, which loadMore compares to decide whether more pages remain. Tapping a theme opens
 * ThemesDetailActivity, and tapping the error tip hands the retry to an outside callback.
 */
package com.jalrarex.brinenex.moudles.tag.fragment;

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
import com.jalrarex.brinenex.connection.TagConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.VO.IFindItemVO;
import com.jalrarex.brinenex.model.VO.TagDetailVO;
import com.jalrarex.brinenex.moudles.base.BaseFragment;
import com.jalrarex.brinenex.moudles.find.adapter.FindThemesAdapter;
import com.jalrarex.brinenex.moudles.find.fragment.FindFragment;
import com.jalrarex.brinenex.moudles.recommend.ThemesDetailActivity;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.NetWork;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages a tag's themes (request type 2) into one list. The first-page request starts at offset 0;
 * a load-more request's offset is the number of themes already held.
 */
public class TagThemesFragment extends BaseFragment {

    private FindThemesAdapter mFindThemeAdapter;
    private View mFooterView;
    private ListView mFindThemeListView;
    /**
     * The same list instance is given to FindThemesAdapter, so every change must be followed by
     * notifyDataSetChanged.
     */
    private List<IFindItemVO> mThemsList = new ArrayList<IFindItemVO>();
    /**
     * Server total from the latest response. For example, with a total of 30 and 20 themes held,
     * loadMore asks once more, at offset 20.
     */
    private int mTotalCount;

    /**
     * Derived from the Class object's toString, which gives this fragment a key distinct from the
     * routes fragment's.
     */
    public static final String TAG_NAME = TagThemesFragment.class + "_tag_name";

    private View mView;
    private ProgressBar mProgressBar;
    private TextView mNetErrorTip;
    private TextView mEmptyTextView;

    private FindFragment.IRetryDownloadingCallback mRetryDownloadingCallback;
    /**
     * mIsLoadingMore blocks repeat load-more calls from scrolling. mIsPullingData blocks
     * overlapping initData calls.
     */
    private boolean mIsLoadingMore = false;
    private boolean mIsPullingData = false;

    private ProgressBar mLoadingProgressBar;
    private View mEmptyView;

    private String mTag;

    public static TagThemesFragment newInstance() {
        return new TagThemesFragment();
    }

    public static TagThemesFragment newInstance(String tag) {
        TagThemesFragment fragment = new TagThemesFragment();

        Bundle bundle = new Bundle();
        bundle.putString(TAG_NAME, tag);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.mTag = getArguments().getString(TAG_NAME);
        }
        // Arguments take priority; saved state is used only when the argument tag is null or
        // empty.
        if (StrUtils.isEmpty(mTag) && savedInstanceState != null && savedInstanceState.containsKey(TAG_NAME)) {
            this.mTag = savedInstanceState.getString(TAG_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            this.mTag = getArguments().getString(TAG_NAME);
        }
        if (StrUtils.isEmpty(mTag) && savedInstanceState != null && savedInstanceState.containsKey(TAG_NAME)) {
            this.mTag = savedInstanceState.getString(TAG_NAME);
        }
        mView = inflater.inflate(R.layout.find_themes_fragment_layout, container, false);
        mFooterView = inflater.inflate(R.layout.view_footer, null);

        // initView must run first, because initData shows and hides views that it looks up.
        initView();
        initData();

        return mView;

    }

    private void initView() {
        mLoadingProgressBar = (ProgressBar) mFooterView.findViewById(R.id.loading_more_view);
        mFindThemeListView = (ListView) mView.findViewById(R.id.find_themes_fragment_list);
        mEmptyView = mView.findViewById(R.id.find_themes_empty_view);
        mEmptyTextView = (TextView) mView.findViewById(R.id.themes_empty_text);
        mEmptyTextView.setText("");
        //添加emptyView
        mFindThemeListView.setEmptyView(mEmptyView);
        // 滚动到底部添加数据
        mFindThemeListView.setOnScrollListener(mOnScrollListener);
        mFindThemeListView.addFooterView(mFooterView);

        mFindThemeListView.setOnItemClickListener(mOnItemClickListener);
        //添加adapter
        mFindThemeAdapter = new FindThemesAdapter(getActivity(), mThemsList);
        mFindThemeListView.setAdapter(mFindThemeAdapter);

        mNetErrorTip = (TextView) mView.findViewById(R.id.find_themes_fragment_net_error_tip_tv);
        mNetErrorTip.setOnClickListener(mClickListener);
        mProgressBar = (ProgressBar) mView.findViewById(R.id.find_themes_fragment_progressbar);

    }

    private void initData() {
        // A call made while a first-page request is running does nothing.
        if (!mIsPullingData) {
            mIsPullingData = true;

            // 显示 loading 样式
            mProgressBar.setVisibility(View.VISIBLE);
            mNetErrorTip.setVisibility(View.GONE);
            mFindThemeListView.setVisibility(View.GONE);

            //从服务器获取数据
            if(NetWork.isAvailable()){
                // Always starts at offset 0, so refresh reloads from the first page.
                TagConnectionManager.getTagDetail(getActivity(), mTag, 2, 0,
                        new HttpResponseHandler<TagDetailVO>() {
                            @Override
                            public void onSuccess(int statusCode, TagDetailVO object) {
                                mIsPullingData = false;

                                mProgressBar.setVisibility(View.GONE);
                                mNetErrorTip.setVisibility(View.GONE);
                                mFindThemeListView.setVisibility(View.VISIBLE);
                                // The list and total are reset first, so a refresh replaces the
                                // old themes, and a null response leaves an empty list showing the
                                // empty view.
                                mThemsList.clear();
                                mTotalCount = 0;
                                mFindThemeAdapter.notifyDataSetChanged();
                                if (object != null) {
                                    mTotalCount = object.total;
                                    if (mTotalCount > 0) {
                                        mThemsList.clear();
                                        mThemsList.addAll(object.items);
                                        mFindThemeAdapter.notifyDataSetChanged();
                                    } else {
                                        // A total of 0 means no themes for this tag, so the empty
                                        // view shows this message.
                                        mEmptyTextView.setText(getString(R.string.find_tag_themes_no_data));
                                    }
                                }else{
                                    mEmptyTextView.setText(getString(R.string.find_tag_themes_no_data));
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Throwable error) {
                                mIsPullingData = false;

                                mProgressBar.setVisibility(View.GONE);
                                // On failure the list is hidden and the error tip offers a retry.
                                mNetErrorTip.setVisibility(View.VISIBLE);
                                mFindThemeListView.setVisibility(View.GONE);
                            }
                        });
            }else{
                mIsPullingData = false;

                mProgressBar.setVisibility(View.GONE);
                mNetErrorTip.setVisibility(View.VISIBLE);
                mFindThemeListView.setVisibility(View.GONE);
            }

        }

    }

    public void refresh() {
        // No reset is needed here, because a successful initData clears the list itself.
        this.initData();
    }

    public void setIRetryCallBack(FindFragment.IRetryDownloadingCallback callBack) {
        mRetryDownloadingCallback = callBack;
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Logger.d("test", "onItemClick: position = " + position);
            // Converts the adapter position to a list index. A tap on the footer gives an index at
            // or beyond the size and is ignored.
            int realPosition = position - mFindThemeListView.getHeaderViewsCount();
            if (realPosition < 0 || realPosition >= mThemsList.size()) {
                return;
            }
            Intent intent = new Intent(getActivity(), ThemesDetailActivity.class);
            // The cast requires each theme item to be Parcelable; any other item would throw
            // ClassCastException here.
            intent.putExtra("find_item", (Parcelable) mThemsList.get(realPosition));
            startActivity(intent);
        }
    };

    private void loadMore() {
        // Also returns before the first page arrives, since both the total and the size are 0 and
        // 0<=0 holds.
        if (mTotalCount <= mThemsList.size()) {
            return;
        }
        if(NetWork.isAvailable()){
            // The flag is set before the request so scroll callbacks during it do not start
            // another.
            mIsLoadingMore = true;
            showLoading();
            TagConnectionManager.getTagDetail(getActivity(), mTag, 2, mThemsList.size(),
                    new HttpResponseHandler<TagDetailVO>() {
                        @Override
                        public void onSuccess(int statusCode, TagDetailVO object) {
                            mIsLoadingMore = false;
                            showLoading();
                            // Only a non-empty page changes the list. An empty page caps
                            // mTotalCount at the number of themes held.
                            if (object != null && object.items.size() > 0) {
                                mTotalCount = object.total;
                                mThemsList.addAll(object.items);
                                mFindThemeAdapter.notifyDataSetChanged();
                            } else if (object != null) {
                                mTotalCount = mThemsList.size();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Throwable error) {
                            mIsLoadingMore = false;
                            showLoading();
                        }
                    });
        }else{
            // Only a toast is shown; mIsLoadingMore stays false, so the next scroll to the bottom
            // tries again.
            Toast.show(getString(R.string.error_network_is_unavaible));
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
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // True when the last row, footer included, is visible; mIsLoadingMore keeps repeated
            // onScroll calls from stacking requests.
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                if (!mIsLoadingMore) {
                    loadMore();
                }
            }
        }
    };

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Retry is handed to the outside callback; if none was set, the tap does nothing.
            if (id == R.id.find_themes_fragment_net_error_tip_tv) {
                if (mRetryDownloadingCallback != null) {
                    mRetryDownloadingCallback.retry();
                }
            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Cancels requests registered under the hosting activity through ConnectionManager before
        // the fragment is destroyed.
        ConnectionManager.cancel(getActivity());
        super.onDestroy();
    }

}
