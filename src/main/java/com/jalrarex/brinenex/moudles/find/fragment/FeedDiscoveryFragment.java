/*
 * Shows a pull-to-refresh list of feed items with a topic header, pages it from the server, and
 * keeps the shared item list in step with like, star and login broadcasts. loadData starts each
 * request under a new generation number, so only the newest response reaches onLoadSuccess or
 * onLoadFail, which update mFeedItemList and notify the adapter. A full reload also refreshes
 * mTopics and the header. A separate path runs location, then geocoding to a city name, then a
 * city-topic HttpTask, then onSuccess, which sets the header's hot city. Scroll callbacks slide
 * the home toolbar and the parent's tabs and store that offset in the parent InspirationFragment.
 */
package com.jalrarex.brinenex.moudles.find.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.app.MapLocationManager;
import com.jalrarex.brinenex.common.view.recyclerview.BaseRecyclerView;
import com.jalrarex.brinenex.common.view.widget.IndexObservableRecyclerView;
import com.jalrarex.brinenex.connection.ConnectionManager;
import com.jalrarex.brinenex.connection.FindConnectionManager;
import com.jalrarex.brinenex.connection.GeolocationDecodeConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.SerchTopicCity.SerchTopicCity;
import com.jalrarex.brinenex.model.SerchTopicCity.Topic;
import com.jalrarex.brinenex.model.VO.PoiCommentVO;
import com.jalrarex.brinenex.model.VO.PositionVO;
import com.jalrarex.brinenex.model.VO.feedFlow.FeedDiscoveryItemVO;
import com.jalrarex.brinenex.model.VO.feedFlow.FeedsDiscoveryVO;
import com.jalrarex.brinenex.model.VO.topic.TopicVO;
import com.jalrarex.brinenex.model.service.PlanService;
import com.jalrarex.brinenex.moudles.base.BaseFragment;
import com.jalrarex.brinenex.moudles.common.adapter.discovery.DiscoveryPoiCommentAdapter;
import com.jalrarex.brinenex.moudles.home.HomeActivity;
import com.jalrarex.brinenex.moudles.home.fragment.InspirationFragment;
import com.jalrarex.brinenex.moudles.location.LocationAppendToPlanDialog;
import com.jalrarex.brinenex.moudles.topic.view.DiscoveryTopicHeaderView;
import com.jalrarex.brinenex.util.Contants;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.VoUtils;
import com.jalrarex.common.base.BaseTask;
import com.jalrarex.common.base.HttpTask;
import com.loopj.android.http.RequestHandle;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 游记广场
 */
public class FeedDiscoveryFragment extends BaseFragment implements ObservableScrollViewCallbacks {
    private static final String tag = FeedDiscoveryFragment.class.getSimpleName();
    /**
     * Bundle key under which the hot-city topic survives fragment recreation.
     */
    private static final String TOPIC = "TOPIC";
    /**
     * Task id given to the city-topic HttpTask.
     */
    private static final int GET_LOCATION = 1000;
    /**
     * Topics for the header view; replaced only by a full reload (actionType 0).
     */
    private final List<TopicVO> mTopics = new ArrayList<TopicVO>();
    /**
     * The same list instance is handed to the adapter in initView, so each change to it must be
     * followed by an adapter notify call.
     */
    private final List<FeedDiscoveryItemVO> mFeedItemList = new ArrayList<FeedDiscoveryItemVO>();
    private LocationAppendToPlanDialog mAppendToPlanDialog;
    private DiscoveryTopicHeaderView topicHeaderView;
    private DiscoveryPoiCommentAdapter mRecyclerAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RequestHandle mRequestHandle;
    private IndexObservableRecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private TextView mErrorTip;
    private Activity mActivity;
    private LinearLayout headers;
    /**
     * Registered for both the logout and the login-and-sync actions; either one triggers a full
     * reload so the feed reflects the current user.
     */
    private BroadcastReceiver logout = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadData(0);
        }
    };
    /**
     * Hot-city topic from the city-topic request; it is kept in the saved state so cacheCity can
     * reuse it while the cached city is fresh.
     */
    private Topic topic;
    /**
     * True from the start of loadData until onLoadSuccess or onLoadFail; it blocks refresh and
     * load-more while a request is running.
     */
    private boolean mIsLoadingData = false;
    /**
     * Incremented by each loadData call; a response whose captured value differs is stale and is
     * dropped.
     */
    private int mLoadGeneration = 0;
    private DiscoveryPoiCommentAdapter.ItemClickCallback mItemClickCallback = new DiscoveryPoiCommentAdapter.ItemClickCallback() {

        @Override
        public void clickPoiAdd(int position) {
            // The adapter position is checked against the current list, because the list may have
            // changed since the row was bound.
            if (position < 0 || position >= mFeedItemList.size()) {
                return;
            }
            FeedDiscoveryItemVO itemVO = mFeedItemList.get(position);
            if (itemVO == null || itemVO.poi == null) {
                return;
            }
            // The location is stored in a field because the plan-selected callback reads it later,
            // after the user picks a plan in the dialog.
            mLocation = VoUtils.getLocationByPoi(itemVO.poi);
            addLocationToPlan(mLocation);
        }


        @Override
        public void userLogin() {
            showLoginDialog(null);
        }
    };
    /**
     * Set by clickPoiAdd and read by mPlanSelectedCallback; it holds the most recently tapped poi.
     */
    private Location mLocation;
    private LocationAppendToPlanDialog.OnPlanSelectedCallback mPlanSelectedCallback = new LocationAppendToPlanDialog.OnPlanSelectedCallback() {

        @Override
        public void onSelected(int planId) {
            // The dialog stays open when there is no user or the plan id is not positive.
            if (BrinenexApplication.getUser_2() == null || planId <= 0) {
                // 未登录或行程无效
                return;
            }
            mAppendToPlanDialog.dismiss();
            // Appends the stored location to the last day of the chosen plan for the current user.
            new PlanService().addLocationToLastDay(planId, mLocation, BrinenexApplication.getUser_2());
            Toast.show(mContext.getString(R.string.common_success_append_plan));
        }
    };
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A pull-to-refresh does a full reload (0), not the anchored refresh (1).
            loadData(0);
        }
    };
    private MapLocationManager.LocationChangeCallBack mLocationReference = new MapLocationManager.LocationChangeCallBack() {
        @Override
        public void onLocationChange(PositionVO position) {
            Logger.d(tag, "onLocationChange: " + position);
            if (position == null) {
                Logger.e(tag, "onLocationChange: null PositionVO");
                return;
            }
            // Turns the coordinates into a city name; the answer arrives in
            // mDecodeLocationResponseHandler.
            GeolocationDecodeConnectionManager.decodeGeolocation(getActivity(), (float) position.latitude, (float) position.longitude, mDecodeLocationResponseHandler);
            PositionVO p = new PositionVO(position.latitude, position.longitude);
            // A copy of the position is cached under "location_", separate from the city cache.
            BrinenexApplication.app.caches.put("location_", p);
        }

        @Override
        public void onLocateFail() {
            Logger.e(tag, "onLocateFail");
        }
    };
    /**
     * Receives the city name as a string, caches it with a timestamp, then asks the server for
     * that city's topic.
     */
    private HttpResponseHandler<String> mDecodeLocationResponseHandler = new HttpResponseHandler<String>() {
        @Override
        public void onSuccess(int statusCode, String data) {
            if (StrUtils.isEmpty(data)) {
                return;
            }

            Logger.w(tag, data);
            final long time = System.currentTimeMillis();
            Logger.w(tag, "获取地理位置成功，城市：" + data + "   开始缓存，时间：" + time);
            BrinenexApplication.app.caches.put("cache_city", data);
            // The timestamp is stored as a long; cacheCity casts it back and treats the city as
            // fresh for 30 minutes.
            BrinenexApplication.app.caches.put("cache_city_time", time);

            String name = data;
            //拼装中文乱码
            try {
                // The city name is URL-encoded as UTF-8 for the query string; if encoding throws,
                // the raw name is used.
                name = URLEncoder.encode(data, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The task's result type is SerchTopicCity, which is the type onSuccess below casts
            // its data to.
            HttpTask hotCityTast = new HttpTask(GET_LOCATION, "httpGet", SerchTopicCity.class, taskListener, String.format("https://api.tripapp.example/v2/search/city_topic?city=%s", name));
            BrinenexApplication.app.addTask(hotCityTast);
        }

        // A geocoding failure is ignored, so the header keeps whatever hot city it already shows.
        @Override
        public void onFailure(int statusCode, Throwable error) {

        }
    };
    private BroadcastReceiver mPcLikeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.w("mPcLikeChangedReceiver", "action:" + Contants.INTENT_ACTION_PC_LIKE_CHANGED + " like:" + intent.getBooleanExtra("like", false));

            if (Contants.INTENT_ACTION_PC_LIKE_CHANGED.equals(intent.getAction())) {

                // Missing extras fall back to false and 0, so a broadcast without a count sets the
                // like count to 0.
                onLikeChanged(intent.getStringExtra("pc_uuid"), intent.getBooleanExtra("like", false), intent.getIntExtra("count", 0));
            }
        }
    };
    private BroadcastReceiver mPoiStarChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Contants.INTENT_ACTION_POI_STAR_CHANGED.equals(intent.getAction())) {
                // A missing "stared" extra counts as unstarred and lowers the favourite count.
                onStarChanged(intent.getStringExtra("poi_url"), intent.getBooleanExtra("stared", false));
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the hot-city topic saved by onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.containsKey(TOPIC)) {
            topic = savedInstanceState.getParcelable(TOPIC);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (topic != null) {
            outState.putParcelable(TOPIC, topic);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The item list is a fragment field, so it outlives view recreation; the first load runs
        // only when the list is empty.
        View view = View.inflate(getActivity(), R.layout.feed_discovery_fragment, null);
        initView(view);
        if (Utils.emptyCollection(mFeedItemList)) { //重新初始化数据
            // Posting defers the first full load until after onCreateView has returned and the
            // view hierarchy exists.
            view.post(new Runnable() {
                @Override
                public void run() {
                    loadData(0);
                }
            });
        }

        Logger.w("regist reciver", Contants.INTENT_ACTION_PC_LIKE_CHANGED);
        // These receivers are registered per view and unregistered in onDestroyView, so broadcasts
        // reach the list only while its views exist.
        IntentFilter iff = new IntentFilter(Contants.INTENT_ACTION_USER_LOGOUT);
        iff.addAction(Contants.INTENT_ACTION_LOGIN_AND_SYNC_SUCCESS);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(logout, iff);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mPcLikeChangedReceiver, new IntentFilter(Contants.INTENT_ACTION_PC_LIKE_CHANGED));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mPoiStarChangeReceiver, new IntentFilter(Contants.INTENT_ACTION_POI_STAR_CHANGED));
        return view;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as a fallback context for building the header view when getActivity() returns null.
        mActivity = activity;
    }

    @Override
    public void onDestroyView() {
        Logger.w("unregist reciver", Contants.INTENT_ACTION_PC_LIKE_CHANGED);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPcLikeChangedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPoiStarChangeReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(logout);

        super.onDestroyView();
    }

    private void initView(View view) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        // Sets the spinner's start and end offsets in pixels converted by ViewUtils.getPixels.
        mSwipeRefreshLayout.setProgressViewOffset(false, ViewUtils.getPixels(10), ViewUtils.getPixels(184));

        mRecyclerView = (IndexObservableRecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setScrollViewCallbacks(this);
        mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mLinearLayoutManager.setSmoothScrollbarEnabled(true);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // The adapter reads rows straight from mFeedItemList.
        mRecyclerAdapter = new DiscoveryPoiCommentAdapter(getActivity(), mFeedItemList);
        mRecyclerAdapter.setItemClickCallback(mItemClickCallback);

        // spacer header with the action bar's height
        View top = new View(getActivity());
        // This spacer is as tall as the material action bar, so the first row starts below the
        // overlaid toolbar.
        top.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.abc_action_bar_default_height_material)));
        headers = new LinearLayout(getActivity());
        headers.setOrientation(LinearLayout.VERTICAL);
        headers.addView(top);
        // The headers layout sits at header index 0; the topic header view is appended below the
        // spacer after the first full reload.
        mRecyclerView.addHeaderView(0, headers);

        mRecyclerView.setAdapter(mRecyclerAdapter);
        mRecyclerView.setLoadMoreEnabled(true);
        mRecyclerView.setLoadMoreCallback(new BaseRecyclerView.LoadMoreCallback() {
            @Override
            public void loadMore() {
                // Load-more asks for items older than the last one; loadData drops the call while
                // another load runs.
                loadData(-1);
            }
        });
        mErrorTip = (TextView) view.findViewById(R.id.error_tip);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onEvent(getActivity(), "public_feed");
        // Scrolls the list by the offset stored in the parent; the cast assumes the parent is an
        // InspirationFragment.
        mRecyclerView.smoothScrollBy(0, (int) ((InspirationFragment) getParentFragment()).getScrollY());
    }

    /**
     * Reuses the hot-city topic when the cached city is at most 30 minutes old and a topic is
     * known; otherwise it requests one location fix, which starts the geocode and topic chain. For
     * example, a city cached 20 minutes ago gives 1,200,000 ms elapsed, which is within the
     * 1,800,000 ms limit.
     */
    private void cacheCity() {
        if (BrinenexApplication.app.caches.containsKey("cache_city")) {
            final long time = (long) BrinenexApplication.app.caches.get("cache_city_time");
            final long elapsed = System.currentTimeMillis() - time;
            if (elapsed <= 30 * 60 * 1000) {//缓存还有效
                if (topic != null) {
                    topicHeaderView.setHotCity(topic);
                } else {//缓存中没有
                    Logger.w(tag, "开始获取地理位置信息....");
                    BrinenexApplication.getMapLocationManager().requestLocationOnce(mLocationReference);
                }
            } else {//缓存已经过期
                Logger.w(tag, "开始获取地理位置信息....");
                BrinenexApplication.getMapLocationManager().requestLocationOnce(mLocationReference);
            }
        } else {//缓存中没有
            Logger.w(tag, "开始获取地理位置信息....");
            BrinenexApplication.getMapLocationManager().requestLocationOnce(mLocationReference);
        }
    }

    @Override
    public void onSuccess(BaseTask task, Object data) {
        SerchTopicCity response = (SerchTopicCity) data;
        Logger.w(tag, String.valueOf(response));

        // The cast above accepts null, so the null check here still guards getExists; the topic is
        // applied only when the server reports it exists.
        if (data != null && response.getExists() && response.getTopic() != null) {
            topic = response.getTopic();
            topicHeaderView.setHotCity(topic);
        }
    }

    /**
     * 添加至行程
     */
    private void addLocationToPlan(Location location) {
        if (location == null) {
            return;
        }
        if (mAppendToPlanDialog == null) {
            mAppendToPlanDialog = new LocationAppendToPlanDialog(getActivity());
        }

        List<Plan> plans;
        if (BrinenexApplication.getUser_2() != null) {
            plans = new PlanService().getPlans(BrinenexApplication.getUser_2().main_account);
        } else {
            plans = new PlanService().getPlans(0);
        }
        mAppendToPlanDialog.show(mPlanSelectedCallback, plans);

    }

    /**
     * The header view is built on first use with the best available context: the current activity,
     * then the attached one, then the application context.
     */
    private void setTopicHeaderViewForHotFeed() {
        if (topicHeaderView == null) {
            Activity context = null;
            if (getActivity() != null) {
                context = getActivity();
            } else if (mActivity != null) {
                context = mActivity;
            }
            if (context != null) {
                topicHeaderView = new DiscoveryTopicHeaderView(context);
            } else {
                topicHeaderView = new DiscoveryTopicHeaderView(BrinenexApplication.getContext());
            }

        }
        // The header view is created only once; it is moved into the current headers layout when
        // the view was recreated, and later full reloads just replace its data.
        if (topicHeaderView.getParent() != headers) {
            if (topicHeaderView.getParent() != null) {
                ((ViewGroup) topicHeaderView.getParent()).removeView(topicHeaderView);
            }
            headers.addView(topicHeaderView);
        }
        // Gives the header the topics from the latest full reload.
        topicHeaderView.setData(mTopics);

    }

    /**
     * 加载游记数据
     */
    private void loadData(final int actionType) {
        // actionType 0 is a full reload, 1 refreshes anchored on the first item, and -1 loads more
        // after the last item. While a load is running, only 0 may start another; the older
        // request is not cancelled, but its callback is ignored.
        if (mIsLoadingData && actionType != 0) {
            return;
        }
        mIsLoadingData = true;
        final int generation = ++mLoadGeneration;
        long time = -1;
        if (actionType == 1) {
            if (mFeedItemList.size() > 0) {
                time = mFeedItemList.get(0).time;
            }
        } else if (actionType == -1) {
            if (mFeedItemList.size() > 0) {
                time = mFeedItemList.get(mFeedItemList.size() - 1).time;
            }
        }
        onStartLoading(actionType);

        // The handle is kept so that onDestroy can cancel the newest pending request.
        mRequestHandle = FindConnectionManager.getHotFeedV2(getActivity(), actionType, time, new HttpResponseHandler<FeedsDiscoveryVO>() {

            @Override
            public void onFailure(int statusCode, Throwable error) {
                // A stale failure is ignored, so it cannot clear the loading flag or spinner that
                // belong to a newer request.
                if (generation != mLoadGeneration) {
                    return;
                }
                onLoadFail(actionType);
            }

            @Override
            public void onSuccess(int statusCode, FeedsDiscoveryVO data) {
                if (generation != mLoadGeneration) {
                    return;
                }
                if (data == null) {
                    // A null body is handled like a network failure.
                    onLoadFail(actionType);
                } else {
                    // Only a full reload updates the topics and re-attaches the header.
                    if (actionType == 0) {
                        mTopics.clear();
                        mTopics.addAll(data.mTopics);
                        setTopicHeaderViewForHotFeed();
                    }
                    onLoadSuccess(actionType, data.mFeedItems);
                }
            }
        });

    }

    /**
     * 开始加载数据
     */
    private void onStartLoading(int actionType) {
        // Full reload and refresh show the swipe spinner; load-more hides it, because the list
        // shows its own loading footer.
        mErrorTip.setVisibility(View.GONE);
        if (actionType == 0 || actionType == 1) {
            if (!mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        } else if (actionType == -1) {
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * 加载数据失败
     */
    private void onLoadFail(int actionType) {
        mIsLoadingData = false;
        mSwipeRefreshLayout.setRefreshing(false);
        mErrorTip.setVisibility(View.GONE);
        if (actionType == 0) {
            mErrorTip.setVisibility(View.VISIBLE);
        } else if (actionType == 1) {
        } else if (actionType == -1) {
            mRecyclerView.setLoadingMore(false);
        }
    }

    /**
     * 加载数据成功
     */
    private void onLoadSuccess(int actionType, List<FeedDiscoveryItemVO> list) {
        mIsLoadingData = false;
        mSwipeRefreshLayout.setRefreshing(false);
        mRecyclerView.setLoadingMore(false);
        mErrorTip.setVisibility(View.GONE);
        // An empty result leaves the existing items in place; a full reload still notifies so the
        // header changes appear.
        if (Utils.emptyCollection(list)) {
            if (actionType == 0) {
                mRecyclerAdapter.notifyDataSetChanged();
            }
            return;
        }
        // Reload and refresh replace the whole list. Load-more appends and notifies only the new
        // range: for example, 20 existing items plus 10 new gives start 20 and count 10.
        if (actionType == 0 || actionType == 1) {
            mFeedItemList.clear();
            mFeedItemList.addAll(list);
            mRecyclerAdapter.notifyDataSetChanged();
        } else if (actionType == -1) {
            int start = mFeedItemList.size();
            mFeedItemList.addAll(list);
            mRecyclerAdapter.notifyItemRangeInserted(start, list.size());
        }
    }

    /**
     * Changes the favourite count by one on the first item whose poi url matches, then stops.
     */
    private void onStarChanged(String poiUrl, boolean stared) {

        if (StrUtils.isEmpty(poiUrl)) {
            return;
        }
        final int size = mFeedItemList.size();
        for (int i = 0; i < size; i++) {
            FeedDiscoveryItemVO item = mFeedItemList.get(i);
            // Items without a poi are skipped.
            if (item.poi != null && item.poi.getUrl().equals(poiUrl)) {
                if (stared) {
                    item.poi.favs++;
                } else {
                    item.poi.favs--;
                }
                mRecyclerAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Copies the liked state and count onto the first comment with the matching uuid, searching
     * item by item, then stops.
     */
    private void onLikeChanged(String uuid, boolean like, int count) {
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        final int size = mFeedItemList.size();
        for (int i = 0; i < size; i++) {
            FeedDiscoveryItemVO item = mFeedItemList.get(i);
            if (item.poiCommentList != null && item.poiCommentList.size() > 0) {
                for (PoiCommentVO pcVO : item.poiCommentList) {
                    if (pcVO.getUUID().equals(uuid)) {
                        pcVO.liked = like;
                        pcVO.likes = count;
                        mRecyclerAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the latest feed request so its callback does not run after the fragment is gone.
        ConnectionManager.cancel(mRequestHandle);
        super.onDestroy();
    }

    // 滚动相关代码
    int baseY = 0;
    /**
     * How far the toolbar was already hidden, as a positive amount, when the gesture began.
     */
    float translationy = 0;
    /**
     * Previous scroll position, used to tell the scroll direction.
     */
    int lastY = 0;

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        try {
            View toolbar = getActivity().findViewById(R.id.home_bar_group);
            if (firstScroll) {
                lastY = scrollY;
                baseY = scrollY;
                translationy = -ViewHelper.getTranslationY(toolbar);
                Logger.w("translationy >", "translationy:" + translationy);
            } else {
                // Scrolling up shows the home add icon; scrolling down hides it.
                if (scrollY < lastY) {
                    ((HomeActivity) getActivity()).animShowAddIcon();
                } else {
                    ((HomeActivity) getActivity()).animHideAddIcon();
                }
                lastY = scrollY;
                int diff = scrollY - baseY;
                int height = toolbar.getHeight();
                float translation = translationy + diff;
                if (translation > height) {
                    translation = height;
                }
                if (translation < 0) {
                    translation = 0;
                }
                setTransaltion(-translation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    public void scrollRecycleView(float y) {
        if (mRecyclerView != null) {
            // The offset is negated before scrolling the list.
            mRecyclerView.scrollBy(0,(int) -y);
        }
    }


    /**
     * Moves the toolbar and the parent's sliding tabs by the same amount and stores it in the
     * parent, which onResume later reads back through getScrollY.
     */
    public void setTransaltion(float tranlation) {
        try {
            View toolbar = getActivity().findViewById(R.id.home_bar_group);
            ViewHelper.setTranslationY(getParentFragment().getView().findViewById(R.id.sliding_tabs), tranlation);
            ViewHelper.setTranslationY(toolbar, tranlation);
            ((InspirationFragment) getParentFragment()).setScrollY(tranlation);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
