/*
 * Shows a tag's routes followed by its journals in one sticky-header list, paging both from the
 * server through TagConnectionManager.getTagDetail. The list holds routes first and journals after
 * them. getType and getOffset read the item count, the two server totals and the two loaded flags
 * to decide which kind to request next and from where. initData runs the first request with
 * full-screen loading and error states, and the scroll listener then calls loadMoreFromServer
 * whenever the last row shows. resetData clears that shared state, and refresh chains it with
 * initData.
 */
package com.jalrarex.brinenex.moudles.tag.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.connection.ConnectionManager;
import com.jalrarex.brinenex.connection.TagConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.VO.IFindItemVO;
import com.jalrarex.brinenex.model.VO.TagDetailVO;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;
import com.jalrarex.brinenex.moudles.base.BaseFragment;
import com.jalrarex.brinenex.moudles.find.fragment.FindFragment;
import com.jalrarex.brinenex.moudles.journal.JournalDetailActivity;
import com.jalrarex.brinenex.moudles.recommend.RoutesDetailActivity;
import com.jalrarex.brinenex.moudles.tag.adapter.TagRoutesAdapter;
import com.jalrarex.brinenex.util.NetWork;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Toast;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class TagRoutesFragment extends BaseFragment {

    private StickyListHeadersListView mFindRoutsListView;
    private TagRoutesAdapter mFindRoutesAdapter;
    /**
     * Routes come first and journals follow them. getType and getOffset depend on that order, so
     * new pages must only be appended.
     */
    private ArrayList<IFindItemVO> mItemList = new ArrayList<IFindItemVO>();
    /**
     * Server totals from the latest route and journal responses; both stay zero until the matching
     * response arrives.
     */
    private int mRouteTotalCount;
    private int mJournalTotalCount;

    /**
     * Built from the Class object's toString, so the key starts with "class " plus the full class
     * name and differs from the themes fragment's key.
     */
    public static final String TAG_NAME = TagRoutesFragment.class + "_tag_name";

    private View mView;
    private ProgressBar mProgressBar;
    private TextView mNetErrorTip;
    private TextView mEmptyTextView;

    /**
     * mIsLoadingMore stops scroll callbacks from starting a second load-more. mIsPullingData stops
     * overlapping initData calls and makes resetData a no-op while set.
     */
    private boolean mIsLoadingMore;
    private boolean mIsPullingData = false;

    private View mFooterView;
    private View mHeaderView;

    /**
     * Set once the first response for that kind has been handled, even when its total is 0.
     * getType uses them to tell "not asked yet" from "zero items".
     */
    private boolean mIsLoadJournal ;
    private boolean mIsLoadRoute;

    private ProgressBar mLoadingProgressBar;
    private View mEmptyView;

    private FindFragment.IRetryDownloadingCallback mRetryDownloadingCallback;

    private String mTag;

    public static TagRoutesFragment newInstance() {
        return new TagRoutesFragment();
    }

    public static TagRoutesFragment newInstance(String tag) {
        TagRoutesFragment fragment = new TagRoutesFragment();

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
        // Arguments take priority; the saved tag is used only when the argument tag is null or
        // empty.
        if (StrUtils.isEmpty(mTag) && savedInstanceState != null && savedInstanceState.containsKey(TAG_NAME)) {
            this.mTag = savedInstanceState.getString(TAG_NAME);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Repeats the onCreate lookup so mTag is set before initData sends its request.
        if (getArguments() != null) {
            this.mTag = getArguments().getString(TAG_NAME);
        }
        if (StrUtils.isEmpty(mTag) && savedInstanceState != null && savedInstanceState.containsKey(TAG_NAME)) {
            this.mTag = savedInstanceState.getString(TAG_NAME);
        }
        mView = inflater.inflate(R.layout.tag_routes_fragment_layout, container, false);
        mHeaderView = inflater.inflate(R.layout.view_header, null);
        mFooterView = inflater.inflate(R.layout.view_footer, null);

        // resetData runs before initView creates the adapter, hence its null check. initView must
        // come before initData, which touches the progress bar, error tip and list.
        resetData();
        initView();
        initData();

        return mView;

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored so onCreate and onCreateView can recover the tag when the arguments do not carry
        // it.
        outState.putString(TAG_NAME, mTag);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        mLoadingProgressBar = (ProgressBar) mFooterView.findViewById(R.id.loading_more_view);
        mFindRoutsListView = (StickyListHeadersListView) mView.findViewById(R.id.tag_routes_fragment_listview);
        mEmptyView = mView.findViewById(R.id.tag_routes_empty_view);
        mEmptyTextView = (TextView) mView.findViewById(R.id.routes_empty_text);
        mEmptyTextView.setText("");
        //添加emptyView
        mFindRoutsListView.setEmptyView(mEmptyView);
        // 滚动到底部添加数据
        mFindRoutsListView.setOnScrollListener(mOnScrollListener);
        // 初始化footview
        mFindRoutsListView.addFooterView(mFooterView);
        //添加adapter
        mFindRoutesAdapter = new TagRoutesAdapter(getActivity(), mItemList);
        mFindRoutsListView.setAdapter(mFindRoutesAdapter);
        mFindRoutsListView.setOnItemClickListener(mOnItemClickListener);

        mNetErrorTip = (TextView) mView.findViewById(R.id.tag_routes_fragment_net_error_tip_tv);
        mNetErrorTip.setOnClickListener(mClickListener);
        mProgressBar = (ProgressBar) mView.findViewById(R.id.tag_routes_fragment_progressbar);

    }

    private void initData() {
        // A call made while a first-page request is in flight does nothing.
        if (!mIsPullingData) {
            mIsPullingData = true;

            // 显示 loading 样式
            mProgressBar.setVisibility(View.VISIBLE);
            mNetErrorTip.setVisibility(View.GONE);
            mFindRoutsListView.setVisibility(View.GONE);

            // Without a network the request is skipped and the tappable error tip shows straight
            // away.
            if(NetWork.isAvailable()){
                //从服务器获取数据
                TagConnectionManager.getTagDetail(getActivity(), mTag, getType(), getOffset(),
                        new HttpResponseHandler<TagDetailVO>() {
                            @Override
                            public void onSuccess(int statusCode, TagDetailVO object) {
                                mIsPullingData = false;

                                // 显示完后回复样式
                                mProgressBar.setVisibility(View.GONE);
                                mNetErrorTip.setVisibility(View.GONE);
                                mFindRoutsListView.setVisibility(View.VISIBLE);
                                if(object!=null){
                                    // getType is evaluated again at response time. Nothing changed
                                    // the list meanwhile, so it names the type that was requested.
                                    if (getType() == 1) {
                                        mRouteTotalCount = object.total;
                                        mIsLoadRoute = true;
                                        if (mRouteTotalCount > 0) {
                                            // Clearing before adding keeps a repeated first-page
                                            // load from duplicating items.
                                            mItemList.clear();
                                            mItemList.addAll(object.items);
                                            mFindRoutesAdapter.notifyDataSetChanged();
                                        } else {
                                            // No routes: mIsLoadRoute is now true and the list is
                                            // empty, so getType returns 3 and this second initData
                                            // asks for journals at offset 0.
                                            initData();
                                        }

                                    } else if (getType() == 3) {
                                        mJournalTotalCount = object.total;
                                        mIsLoadJournal = true;
                                        if (mJournalTotalCount > 0) {
                                            mItemList.clear();
                                            mItemList.addAll(object.items);
                                            mFindRoutesAdapter.notifyDataSetChanged();
                                        } else {
                                            // Reached when the tag has neither routes nor
                                            // journals, so the empty view shows this message.
                                            mEmptyTextView.setText(getString(R.string.find_tag_routes_no_data));
                                        }
                                    }

                                }

                            }

                            @Override
                            public void onFailure(int statusCode, Throwable error) {
                                mIsPullingData = false;

                                // 显示样式
                                mProgressBar.setVisibility(View.GONE);
                                // On failure the list is hidden and the error tip offers a retry.
                                mNetErrorTip.setVisibility(View.VISIBLE);
                                mFindRoutsListView.setVisibility(View.GONE);
                            }
                        });
            }else{
                mIsPullingData = false;

                // 显示样式
                mProgressBar.setVisibility(View.GONE);
                mNetErrorTip.setVisibility(View.VISIBLE);
                mFindRoutsListView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * 当前要请求的数据类型
     * @return 1是路线,3是游记
     */
    private int getType() {
        // Example with 25 routes and 8 journals. At 10 items, 10<25 gives 1. At 25 items, with
        // routes loaded and journals not yet, it gives 3. At 30 items, 5<8 gives 3; at 33, 8<8
        // fails and 1 is returned. Fresh state (all zero, flags false) also reaches the last
        // branch and returns 1.
        if (mItemList.size() < mRouteTotalCount) {
            return 1;
        } else if (mItemList.size() == mRouteTotalCount && mIsLoadRoute && !mIsLoadJournal) {
            return 3;
        } else {
            int journalCount = mItemList.size() - mRouteTotalCount;
            if (journalCount < mJournalTotalCount) {
                return 3;
            } else {
                return 1;
            }
        }
    }

    /**
     * 记录当前请求的 offset
     * @return item的position
     */
    private int getOffset() {
        // Routes use the whole list size as offset, while journals count only the items after the
        // routes; for example, 30 items with 25 routes gives offset 5.
        if (getType() == 1) {
            return mItemList.size();
        } else if (getType() == 3) {
            return mItemList.size()-mRouteTotalCount;
        }
        return 1;

    }

    public void refresh() {
        resetData();
        this.initData();
    }

    private void resetData() {
        // While a request is in flight nothing is cleared; since initData is blocked too, refresh
        // then has no effect.
        if (mIsPullingData) {
            return;
        }
        mItemList.clear();
        mRouteTotalCount = 0;
        mJournalTotalCount = 0;
        mIsLoadRoute = false;
        mIsLoadJournal = false;
        if (mFindRoutesAdapter != null) {
            mFindRoutesAdapter.notifyDataSetChanged();
        }
    }

    public void setIRetryCallBack(FindFragment.IRetryDownloadingCallback callBack) {
        mRetryDownloadingCallback = callBack;
    }

    private void loadMoreFromServer() {
        //如果服务器返回数据都加载 刷新完毕
        if (mRouteTotalCount + mJournalTotalCount <= mItemList.size() && mIsLoadJournal && mIsLoadRoute) {
            return;
        }
        if(NetWork.isAvailable()){
            // The flag is set before the request so further onScroll calls during it do not start
            // another.
            mIsLoadingMore = true;
            showLoading();
            //从服务器获取数据
            TagConnectionManager.getTagDetail(getActivity(), mTag, getType(), getOffset(),
                    new HttpResponseHandler<TagDetailVO>() {
                        @Override
                        public void onSuccess(int statusCode, TagDetailVO object) {
                            mIsLoadingMore = false;
                            showLoading();

                            if(object!=null){
                                // The type is read before the totals change. When the list has
                                // just reached the route total, this is the first journal page and
                                // sets the journal total and flag.
                                if (getType() == 1) {
                                    mRouteTotalCount = object.total;
                                    mIsLoadRoute = true;
                                } else if (getType() == 3) {
                                    mJournalTotalCount = object.total;
                                    mIsLoadJournal = true;
                                }
                                // Appends without clearing, keeping journals after the routes.
                                mItemList.addAll(object.items);
                                mFindRoutesAdapter.notifyDataSetChanged();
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

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Converts the adapter position to an mItemList index. A tap on the footer gives an
            // index at or beyond the size and is ignored.
            int realPosition = position - mFindRoutsListView.getHeaderViewsCount();
            if (realPosition < 0 || realPosition >= mItemList.size()) {
                return;
            }

            IFindItemVO event = mItemList.get(realPosition);
            if (event == null)
                return;
            // Journals open by URL; every other item type opens the route detail with the item
            // itself as the extra.
            if (event.getType() == DiscoveryItemVO.ITEM_TYPE_JOURNAL) {
                // 游记
                Intent intent = new Intent(getActivity(), JournalDetailActivity.class);
                intent.putExtra("journal_url", event.getUrl());
                startActivity(intent);
            } else {
                // 路线
                Intent intent = new Intent(getActivity(), RoutesDetailActivity.class);
                intent.putExtra("find_item", event);
                startActivity(intent);
            }
        }
    };

    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // True when the last row, footer included, is on screen. onScroll fires often, so
            // mIsLoadingMore and the completion check in loadMoreFromServer prevent repeat
            // requests.
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                if (!mIsLoadingMore) {
                    loadMoreFromServer();
                }
            }
        }
    };

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Retry is handed to the outside callback; if none was set, the tap does nothing.
            if (id == R.id.tag_routes_fragment_net_error_tip_tv) {
                if (mRetryDownloadingCallback != null) {
                    mRetryDownloadingCallback.retry();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // Cancels requests registered under the hosting activity through ConnectionManager before
        // the fragment is destroyed.
        ConnectionManager.cancel(getActivity());
        super.onDestroy();
    }


}
