/*
 * Shows a discovery feed: a header with an auto-scrolling 16:9 banner pager and three shortcut
 * buttons, followed by a paged list of items. On first creation the data comes from
 * DiscoveryIndexCache, falling back to the server; after recreation it goes straight to the
 * server, and pull-to-refresh, a tap on the error tip and scrolling to the end also start
 * requests. Each full response replaces mDiscoveryIndexVO, which feeds the banner PagerAdapter
 * and, through bindData, the list behind DiscoveryAdapter, while load-more appends later pages.
 * One mIsLoading flag is shared by the cache, first-page and load-more paths, so only one of them
 * runs at a time. Scrolling the list slides the host activity's bar group and the parent's tabs,
 * storing the offset in the parent InspirationFragment.
 */
package com.jalrarex.brinenex.moudles.find.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.common.view.recyclerview.BaseRecyclerView;
import com.jalrarex.brinenex.common.view.viewpager.loop.AutoScrollLoopViewPager;
import com.jalrarex.brinenex.common.view.widget.IndexObservableRecyclerView;
import com.jalrarex.brinenex.connection.FindConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.VO.EventVO;
import com.jalrarex.brinenex.model.VO.IFindItemVO;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryIndexVOV2;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;
import com.jalrarex.brinenex.model.VO.topic.TopicVO;
import com.jalrarex.brinenex.model.allProduct.Product;
import com.jalrarex.brinenex.model.service.IEvent;
import com.jalrarex.brinenex.moudles.base.BaseFragment;
import com.jalrarex.brinenex.moudles.common.adapter.discovery.DiscoveryAdapter;
import com.jalrarex.brinenex.moudles.custom.activity.SubmitRequirementActivity;
import com.jalrarex.brinenex.moudles.find.FindEventActivity;
import com.jalrarex.brinenex.moudles.find.FindEventCommentActivity;
import com.jalrarex.brinenex.moudles.find.view.LooperIndexView;
import com.jalrarex.brinenex.moudles.home.HomeActivity;
import com.jalrarex.brinenex.moudles.home.fragment.InspirationFragment;
import com.jalrarex.brinenex.moudles.journal.JournalDetailActivity;
import com.jalrarex.brinenex.moudles.product.ProductDetailAcrivity;
import com.jalrarex.brinenex.moudles.recommend.RoutesDetailActivity;
import com.jalrarex.brinenex.moudles.recommend.ThemesDetailActivity;
import com.jalrarex.brinenex.moudles.topic.TopicDetailActivity;
import com.jalrarex.brinenex.util.Contants;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.cache.DiscoveryIndexCache;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryIndexFragmentV2 extends BaseFragment implements ObservableScrollViewCallbacks {

    private ProgressBar mProgressBar;
    private TextView mErrorTipView;
    private IndexObservableRecyclerView mRecyclerView;

    /**
     * Backing list passed to DiscoveryAdapter. bindData clears and refills it and loadMore appends
     * to it, rather than assigning a new list, and each change is followed by
     * notifyDataSetChanged.
     */
    private List<IFindItemVO> mFindItemVOs = new ArrayList<>();
    private DiscoveryAdapter mDiscoveryAdapter;
    /**
     * Last full response, from the cache or the first-page request. The banner adapter reads its
     * banners and bindData reads its items.
     */
    private DiscoveryIndexVOV2 mDiscoveryIndexVO;

    private AutoScrollLoopViewPager mScrollLoopViewPager;
    private LooperIndexView indexView;
    private View head;
    /**
     * Listens for the new-feeds-read action and unregisters itself when that action arrives. Any
     * other action is ignored.
     */
    private BroadcastReceiver mNewFeedsClearReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Contants.INTENT_ACTION_NEW_FEEDS_HAVE_BEEN_READ.equals(intent.getAction())) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this);
            }
        }
    };
    private SwipeRefreshLayout mSwipeRefreshLayout;

    // 防止重复请求服务器
    private boolean mIsLoading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.discovery_index_fragment_v2, container, false);

        initView(view);

        // Registered once for each created view and unregistered in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mNewFeedsClearReceiver, new IntentFilter(Contants.INTENT_ACTION_NEW_FEEDS_HAVE_BEEN_READ));

        // 当页面发生重建时，直接请求服务器防止页面空白
        if (savedInstanceState != null) {
            loadFromServer();
        } else {
            loadFromCache();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Assumes the parent fragment is an InspirationFragment. The list is moved by the value
        // the parent returns from getScrollY, which setTransaltion below hands over through
        // setScrollY, so the list lines up with the bar offset when the page comes back.
        mRecyclerView.smoothScrollBy(0, (int) ((InspirationFragment) getParentFragment()).getScrollY());

    }

    /**
     * dy is negated, so a positive dy scrolls the list by that many pixels in the negative
     * direction. For example, dy 30 gives scrollBy(0, -30).
     */
    public void scrollRecycleView(float dy) {
        mRecyclerView.scrollBy(0, (int) -dy);
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mNewFeedsClearReceiver);
        super.onDestroyView();
    }

    /**
     * Must run before any load, because the load callbacks and bindData use the views, pager and
     * adapter set up here.
     */
    private void initView(View view) {
        mProgressBar = (ProgressBar) view.findViewById(cn.wildfirechat.push.R.id.progress_bar);
        mErrorTipView = (TextView) view.findViewById(R.id.error_tip);
        mRecyclerView = (IndexObservableRecyclerView) view.findViewById(R.id.discovery_recycler_view);

        mErrorTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFromServer();
            }
        });
        // Builds head and assigns mScrollLoopViewPager and indexView, so it has to come before the
        // pager calls below.
        initHeaderView();

        mScrollLoopViewPager.setBoundaryCaching(true);
        mScrollLoopViewPager.setAdapter(mEventPagerAdapter);
        mScrollLoopViewPager.setSmoothScrollDurationRatio(3.0f);
        mScrollLoopViewPager.startAutoScroll();

        // Empty spacer as tall as the action bar height, placed above the header so the header
        // starts that far down the list.
        View topHeadView = new View(getActivity());
        topHeadView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, (int) getResources().getDimension(R.dimen.abc_action_bar_default_height_material)));

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(topHeadView);
        layout.addView(head);
        // The spacer and the header go into one vertical layout added as the header at position 0,
        // so they scroll together with the items.
        mRecyclerView.addHeaderView(0, layout);
        mRecyclerView.setScrollViewCallbacks(this);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        // The refresh indicator moves between offsets built from 10 and 184 through
        // ViewUtils.getPixels, not the default top position.
        mSwipeRefreshLayout.setProgressViewOffset(false, ViewUtils.getPixels(10f), ViewUtils
                .getPixels(184f));
        mRecyclerView.setLoadMoreCallback(mLoadMoreCallback);
        // Load-more is on from the start. mLoadMoreCallback itself refuses to run while another
        // load holds mIsLoading.
        mRecyclerView.setLoadMoreEnabled(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mDiscoveryAdapter = new DiscoveryAdapter(getActivity(), mFindItemVOs);
        mRecyclerView.setAdapter(mDiscoveryAdapter);
    }

    private void initHeaderView() {
        head = View.inflate(mContext, R.layout.header_discovery_layout, null);
        mScrollLoopViewPager = head.findViewById(R.id.view_pager);
        indexView = head.findViewById(R.id.index_layout);

        View newTripLayout = head.findViewById(R.id.new_trip_layout);
        View customLayout = head.findViewById(R.id.custom_layout);
        View impressionLayout = head.findViewById(R.id.impression_layout);

        // Banner height is width * 9 / 16 in integer arithmetic. For example, a 1080-pixel-wide
        // screen gives 9720 / 16 = 607 pixels.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout
                .LayoutParams.MATCH_PARENT, ViewUtils.getScreenWidth() * 9 / 16);
        mScrollLoopViewPager.setLayoutParams(layoutParams);
        mScrollLoopViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the dot indicator in step with the selected banner. bindData sets the
                // indicator's page count.
                indexView.show(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        newTripLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a HomeActivity host can start this action. In any other activity the tap
                // does nothing.
                if (mContext instanceof HomeActivity) {
                    ((HomeActivity) mContext).createNewPlan();
                }
            }
        });
        customLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, SubmitRequirementActivity.class));
            }
        });
        impressionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mContext instanceof HomeActivity) {
                    ((HomeActivity) mContext).createImpression();
                }
            }
        });
    }

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Keeps the spinner on, so loadFromServer sees isRefreshing and skips the full-screen
            // progress that would hide the list.
            mSwipeRefreshLayout.setRefreshing(true);
            loadFromServer();
        }
    };

    private BaseRecyclerView.LoadMoreCallback mLoadMoreCallback = new BaseRecyclerView.LoadMoreCallback() {
        @Override
        public void loadMore() {
            // While the first page is loading (the empty list's footer is in view), no page is
            // asked for after it.
            if (mIsLoading) {
                mRecyclerView.setLoadingMore(false);
                return;
            }
            mIsLoading = true;
            mRecyclerView.setLoadingMore(true);
            // The offset is the number of items already held. For example, after a 20-item first
            // page the next request asks from 20, and the new page is appended. A null response
            // just ends loading and adds nothing.
            FindConnectionManager.discoveryIndexV2(getActivity(), mFindItemVOs.size(),
                    new HttpResponseHandler<DiscoveryIndexVOV2>() {
                        @Override
                        public void onFailure(int statusCode, Throwable error) {
                            // Both outcomes reset the flag and the footer, so the next scroll to
                            // the end can try again.
                            mIsLoading = false;
                            mRecyclerView.setLoadingMore(false);
                        }

                        @Override
                        public void onSuccess(int statusCode, DiscoveryIndexVOV2 responseObject) {
                            mIsLoading = false;
                            mRecyclerView.setLoadingMore(false);
                            if (responseObject != null) {
                                mFindItemVOs.addAll(responseObject.items);
                                mDiscoveryAdapter.notifyDataSetChanged();
                            }
                        }
                    });
        }
    };

    private void loadFromServer() {
        // Another request is running. The refresh spinner is stopped so a pull during that load
        // does not spin on with no request behind it, and no second request is sent.
        if (mIsLoading) {
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }
        // During pull-to-refresh the current list stays visible. Otherwise the progress bar
        // replaces the list and the error tip.
        if (!mSwipeRefreshLayout.isRefreshing()) {
            showLoadingProgress();
        }
        mIsLoading = true;
        // Offset 0 asks for the first page. On success the whole response is replaced, and
        // bindData refills the list, dropping pages added by load-more.
        FindConnectionManager.discoveryIndexV2(getActivity(), 0, new HttpResponseHandler<DiscoveryIndexVOV2>() {
            @Override
            public void onFailure(int statusCode, Throwable error) {
                mSwipeRefreshLayout.setRefreshing(false);
                mIsLoading = false;
                showLoadingError();
            }

            @Override
            public void onSuccess(int statusCode, DiscoveryIndexVOV2 responseObject) {
                mIsLoading = false;
                mSwipeRefreshLayout.setRefreshing(false);
                // A null body is handled like a failure, which leaves the error tip showing so a
                // tap can retry.
                if (responseObject == null) {
                    showLoadingError();
                } else {
                    mDiscoveryIndexVO = responseObject;
                    bindData();
                }
            }
        });
    }

    private void loadFromCache() {
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;
        // A response already held is bound again directly, without reading the cache.
        if (mDiscoveryIndexVO == null) {
            showLoadingProgress();
            DiscoveryIndexCache.getDiscoveryIndexData(new DiscoveryIndexCache.IDiscoveryIndexDataCallback() {

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    // The flag is cleared before falling back. Otherwise loadFromServer would see
                    // it set and return without sending a request.
                    mIsLoading = false;
                    loadFromServer();
                }

                @Override
                public void onSuccess(int statusCode, DiscoveryIndexVOV2 responseObject) {
                    mIsLoading = false;
                    if (responseObject == null) {
                        loadFromServer();
                    } else {
                        mDiscoveryIndexVO = responseObject;
                        bindData();
                    }
                }
            });
        } else {
            mIsLoading = false;
            bindData();
        }
    }

    /**
     * Each of the two state helpers, and bindData, leaves exactly one of the progress bar, the
     * error tip and the list visible.
     */
    private void showLoadingProgress() {
        mProgressBar.setVisibility(View.VISIBLE);
        mErrorTipView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
    }

    private void showLoadingError() {
        mProgressBar.setVisibility(View.GONE);
        mErrorTipView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Needs mDiscoveryIndexVO to be set. When it is null, only the error tip is shown.
     */
    private void bindData() {
        if (mDiscoveryIndexVO == null) {
            showLoadingError();
            return;
        }
        mProgressBar.setVisibility(View.GONE);
        mErrorTipView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);

        int count = mDiscoveryIndexVO.banners.size();
        // 根据活动数量来判断展示与否
        if (count > 0) {
            // A single banner is shown without swiping, and two or more can be paged. With no
            // banners the pager is hidden. indexView receives the count in every case.
            if (count == 1) {
                mScrollLoopViewPager.setPagingEnabled(false);
            } else {
                mScrollLoopViewPager.setPagingEnabled(true);
            }
            mScrollLoopViewPager.setVisibility(View.VISIBLE);
            // Prompts the pager to refresh from its adapter, whose getCount reads the new banners.
            mScrollLoopViewPager.notifyDataSetChanged();
        } else {
            mScrollLoopViewPager.setVisibility(View.GONE);
        }
        indexView.setCount(count);


        // The list is refilled from the response's items, so binding the same response again does
        // not add duplicates.
        mFindItemVOs.clear();
        mFindItemVOs.addAll(mDiscoveryIndexVO.items);
        mDiscoveryAdapter.notifyDataSetChanged();

        // Same realignment as in onResume, done after new content is bound.
        mRecyclerView.smoothScrollBy(0, (int) ((InspirationFragment) getParentFragment())
                .getScrollY());

    }

    private PagerAdapter mEventPagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            // Zero pages until a response with banners is held.
            if (mDiscoveryIndexVO == null || mDiscoveryIndexVO.banners == null)
                return 0;
            return mDiscoveryIndexVO.banners.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BaseSimpleDraweeView imageView = (BaseSimpleDraweeView) LayoutInflater.from(getActivity()).inflate(R.layout.simple_drawee_view_layout, container, false);
            // The position is stored on the view and read back on click, so the listener looks up
            // the banner in whatever mDiscoveryIndexVO holds at click time.
            imageView.setTag(position);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IEvent eventVO = mDiscoveryIndexVO.banners.get((Integer) v.getTag());
                    if (eventVO == null) {
                        return;
                    }

                    // The destination depends on the banner's concrete type. EventVO is routed by
                    // type 1 or 2, TopicVO by name, DiscoveryItemVO by journal, route or theme
                    // type, and Product goes to product detail. Any other type or type value does
                    // nothing.
                    if (eventVO instanceof EventVO) {
                        EventVO event = (EventVO) eventVO;
                        if (event.type == 1) {
                            startActivity(new Intent(getActivity(), FindEventActivity.class).putExtra(
                                    "find_event_vo_object", event));
                        } else if (event.type == 2) {
                            startActivity(new Intent(getActivity(), FindEventCommentActivity.class).putExtra
                                    ("find_event_vo_object", event));
                        }
                    } else if (eventVO instanceof TopicVO) {
                        startActivity(new Intent(getActivity(), TopicDetailActivity.class)
                                .putExtra(TopicDetailActivity.EXTRA_TOPIC_NAME, eventVO.getName()));
                    } else if (eventVO instanceof DiscoveryItemVO) {
                        DiscoveryItemVO itemVO = (DiscoveryItemVO) eventVO;
                        if (itemVO.getType() == DiscoveryItemVO.ITEM_TYPE_JOURNAL) {
                            startActivity(new Intent(getActivity(), JournalDetailActivity.class).putExtra
                                    ("journal_url", itemVO.getUrl()));
                        } else if (itemVO.getType() == DiscoveryItemVO.ITEM_TYPE_ROUTE) {
                            startActivity(new Intent(getActivity(), RoutesDetailActivity.class).putExtra
                                    ("find_item", itemVO));
                        } else if (itemVO.getType() == DiscoveryItemVO.ITEM_TYPE_THEME) {
                            startActivity(new Intent(getActivity(), ThemesDetailActivity.class).putExtra
                                    ("find_item", itemVO));
                        }
                    } else if (eventVO instanceof Product) {
                        Product product = (Product) eventVO;
                        Intent intent = new Intent(getActivity(), ProductDetailAcrivity.class);
                        intent.putExtra(ProductDetailAcrivity.PRODUCT, product);
                        getActivity().startActivity(intent);
                    }
                }
            });
            // The image is the banner's getImage string parsed as a URI.
            imageView.setImageURI(Uri.parse(mDiscoveryIndexVO.banners.get(position).getImage()));
            container.addView(imageView);
            return imageView;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // instantiateItem returns the view itself as the page key. That is why the page can be
            // removed here directly, and why isViewFromObject compares by identity.
            if (object instanceof View) {
                container.removeView((View) object);
            }

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Scroll state for onScrollChanged. y is the scroll position when a scroll starts,
     * translationy is how far the bar was hidden at that moment, and lastY is the previous
     * position, used to tell the direction.
     */
    int y = 0;
    float translationy = 0;
    int lastY = 0;

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        try {
            View view = getActivity().findViewById(R.id.home_bar_group);
            // On the first event of a scroll, records the baseline and reads how far the bar group
            // is already pushed up, as a positive number.
            if (firstScroll) {
                y = scrollY;
                lastY = scrollY;
                translationy = -ViewHelper.getTranslationY(view);
                Logger.w("translationy >", "translationy:" + translationy);
            } else {
                // Moving toward the top shows the add icon, and moving down hides it. This cast
                // needs a HomeActivity host; any exception is caught below.
                if (scrollY < lastY) {
                    ((HomeActivity) getActivity()).animShowAddIcon();
                } else {
                    ((HomeActivity) getActivity()).animHideAddIcon();
                }
                lastY = scrollY;
                // The hidden amount is the starting amount plus the distance scrolled since the
                // baseline, clamped to the bar's height. Example: bar height 150, baseline y 100,
                // translationy 0. scrollY 180 gives 80, applied as -80. scrollY 400 gives 300,
                // clamped to 150. scrollY 50 gives -50, clamped to 0.
                int delta = scrollY - y;
                float targrTranslationY = translationy + delta;

                if (targrTranslationY > view.getHeight()) {
                    targrTranslationY = view.getHeight();
                }
                if (targrTranslationY < 0) {
                    targrTranslationY = 0;
                }
                setTransaltion(-targrTranslationY);
            }
        } catch (Exception e) {
            // Any exception, such as the fragment having no activity, is printed and that scroll
            // step is skipped.
            e.printStackTrace();
        }
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    /**
     * onScrollChanged passes zero or less. The value is applied to both the activity's bar group
     * and the parent fragment's tab strip, then stored in the parent so onResume and bindData can
     * scroll the list to match. Returns early when there is no activity, since the lookups below
     * need it.
     */
    public void setTransaltion(float translationY) {
        if (getActivity() == null) {
            return;
        }
        View view = getActivity().findViewById(R.id.home_bar_group);
        ViewHelper.setTranslationY(getParentFragment().getView().findViewById(R.id.sliding_tabs), translationY);
        ViewHelper.setTranslationY(view, translationY);
        ((InspirationFragment) getParentFragment()).setScrollY(translationY);
    }
}
