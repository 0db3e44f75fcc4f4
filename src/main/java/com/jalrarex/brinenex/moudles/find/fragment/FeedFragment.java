/*
 * Shows a scrolling list of place-comment cards and recommended-user cards in one of three modes:
 * a hot feed, a following feed, or the feed of one named topic. loadData is the single way in for
 * fetching; it picks the request by mode, and onStartLoading, onLoadFail and onLoadSuccess then
 * drive the swipe spinner, the load-more indicator, the error tip and mFeedItemList, which the
 * adapter reads directly. The two card holders report taps by adapter position through callback
 * objects, which open screens, like, repost, cancel reposts and follow users. Like and follow
 * results come back through a local broadcast and an app event, whose handlers patch both the
 * model and any visible card.
 */
package com.jalrarex.brinenex.moudles.find.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.callback.UserLoginCallback;
import com.jalrarex.brinenex.common.controller.EventHandler;
import com.jalrarex.brinenex.common.controller.MainContext;
import com.jalrarex.brinenex.common.dialog.LoginDialog;
import com.jalrarex.brinenex.common.dialog.RepostDialog;
import com.jalrarex.brinenex.common.dialog.SlideUpMenuDialog;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.common.view.recyclerview.BaseRecyclerView;
import com.jalrarex.brinenex.common.view.viewpager.PictureViewPager;
import com.jalrarex.brinenex.connection.ConnectionManager;
import com.jalrarex.brinenex.connection.FindConnectionManager;
import com.jalrarex.brinenex.connection.PoiCommentConnectionManager;
import com.jalrarex.brinenex.connection.UserConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpClient;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.connection.http.TaggedHttpResponseHandler;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.VO.UserVO;
import com.jalrarex.brinenex.model.VO.feedFlow.FeedItemVO;
import com.jalrarex.brinenex.model.VO.feedFlow.FeedsVO;
import com.jalrarex.brinenex.model.VO.topic.TopicDetailListVO;
import com.jalrarex.brinenex.model.VO.topic.TopicVO;
import com.jalrarex.brinenex.model.enumType.FeedSubType;
import com.jalrarex.brinenex.model.enumType.ResourceType;
import com.jalrarex.brinenex.moudles.base.BaseFragment;
import com.jalrarex.brinenex.moudles.chat.model.ChatMessage;
import com.jalrarex.brinenex.moudles.comment.PcCommentActivity;
import com.jalrarex.brinenex.moudles.impression.CreatePoiCommentSelectPoiActivity;
import com.jalrarex.brinenex.moudles.impression.MyPoiCommentsActivity;
import com.jalrarex.brinenex.moudles.impression.detail.ImpressionDetailActivity;
import com.jalrarex.brinenex.moudles.journal.JournalDetailActivity;
import com.jalrarex.brinenex.moudles.topic.TopicDetailActivity;
import com.jalrarex.brinenex.moudles.topic.TopicLastActivity;
import com.jalrarex.brinenex.moudles.topic.view.TopicListView;
import com.jalrarex.brinenex.moudles.user.InviteFriendActivity;
import com.jalrarex.brinenex.moudles.user.ProfileActivity;
import com.jalrarex.brinenex.util.Contants;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;
import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Loaded items live in fields of the fragment, not in its views, so a rebuilt view reuses what was
 * already fetched and onCreateView skips the first load when mFeedItemList is not empty.
 */
public class FeedFragment extends BaseFragment {

    private static final String tag = "FeedFragment";

    /**
     * Mode values stored under the "type" argument; mType is compared against them to choose the
     * request, the header, the menu and how cards show their action row.
     */
    public static final int TYPE_FEED_HOT = 101;
    public static final int TYPE_FEED_FOLLOWING = 102;
    public static final int TYPE_TOPIC = 103;

    private int mType;
    /**
     * When true, onCreateView does not start the first load, and the owner has to call lazyLoad
     * later.
     */
    private boolean mIsLazyLoad = false;
    /**
     * Sent with every topic request and passed on by the share menu and both impression screens.
     */
    private String mTopicName; // 当mType == TYPE_TOPIC时有效，关联一个话题

    // GUI
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private BaseRecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private TextView mErrorTip;
    private View mLoginTip;
    private RepostDialog mRepostdialog;

    // data
    private RequestHandle mRequestHandle;
    /**
     * Filled only by a first load while still empty: hot mode copies all topics in the response,
     * topic mode adds the one topic returned. showShare and both header builders read only index
     * 0.
     */
    private final List<TopicVO> mTopics = new ArrayList<>(3);
    /**
     * Backing list of the adapter. loadData treats index 0 as the newest item and the last index
     * as the oldest when it builds its paging cursor, and every click callback uses its position
     * argument as an index into this list.
     */
    private final List<FeedItemVO> mFeedItemList = new ArrayList<>(60);

    /**
     * Builds a hot or following feed fragment; the lazy flag decides whether the first load starts
     * with the view or waits for lazyLoad.
     */
    public static FeedFragment createInstance(int type, boolean isLazyLoad) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putBoolean("lazy_load", isLazyLoad);

        FeedFragment instance = new FeedFragment();
        instance.setArguments(args);

        return instance;
    }

    /**
     * No lazy flag is stored here, so onCreate reads false and a topic feed starts loading as soon
     * as its view is created.
     */
    public static FeedFragment createInstanceForTopic(String topicName) {
        Bundle args = new Bundle();
        args.putString("topic_name", topicName);
        args.putInt("type", TYPE_TOPIC);

        FeedFragment instance = new FeedFragment();
        instance.setArguments(args);

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate runs. With no bundle, mType stays 0,
        // mIsLazyLoad stays false and mTopicName stays null.
        Bundle bundle = this.getArguments();
        if(bundle != null) {
            mType = bundle.getInt("type");
            mIsLazyLoad = bundle.getBoolean("lazy_load", false);
            mTopicName = bundle.getString("topic_name");
        }

        // Only topic mode gets the overflow menu, which offers more topics and sharing.
        if(mType == TYPE_TOPIC) {
            setHasOptionsMenu(true);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.feed_fragment, null);

        initView(view);

        // The first fetch is posted to the view's message queue, so it runs after onCreateView has
        // returned and initView has set up the list. It is skipped when items survive from an
        // earlier view.
        if(!mIsLazyLoad) {
            if(Utils.emptyCollection(mFeedItemList)) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        loadData(ACTION_CREATE_LOAD_DATA);
                    }
                });
            }
        }

        // The follow-change handler and the login receiver are added only for the following feed;
        // the like receiver is registered in every mode, because any card can show a like count.
        if (mType == TYPE_FEED_FOLLOWING) {
            MainContext.sController.addEventHandler(mFriendListChangedEventHandler);
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLoginReceiver,
                    new IntentFilter(Contants.INTENT_ACTION_LOGIN_AND_SYNC_SUCCESS));
        }
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mPcLikeChangedReceiver,
                new IntentFilter(Contants.INTENT_ACTION_PC_LIKE_CHANGED));

        return view;
    }

    /**
     * Registered only in following mode, which is the only mode where initView creates mLoginTip;
     * a successful login and sync hides that footer.
     */
    private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Contants.INTENT_ACTION_LOGIN_AND_SYNC_SUCCESS.equals(intent.getAction())) {
                mLoginTip.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Removes everything onCreateView registered. The event handler and the login receiver are
        // removed in every mode, including modes that never added them.
        MainContext.sController.removeEventHandler(mFriendListChangedEventHandler);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPcLikeChangedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLoginReceiver);
        super.onDestroyView();
    }

    private void initView(View view) {
        // Pull-to-refresh and the list's load-more callback both end in loadData, whose
        // mIsLoadingData guard keeps their requests from overlapping.
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        mRecyclerView = (BaseRecyclerView) view.findViewById(R.id.recycler_view);
        mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mLinearLayoutManager.setSmoothScrollbarEnabled(true);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        mRecyclerView.setLoadMoreEnabled(true);
        mRecyclerView.setLoadMoreCallback(new BaseRecyclerView.LoadMoreCallback() {
            @Override
            public void loadMore() {
                loadData(ACTION_LOAD_MORE_DATA);
            }
        });
        mErrorTip = (TextView) view.findViewById(R.id.error_tip);

        // The participate-in-topic bar is shown only in topic mode; both feed modes hide it.
        View participateInTopicView = view.findViewById(R.id.participate_in_topic_layout);
        if (mType == TYPE_FEED_FOLLOWING) {
            participateInTopicView.setVisibility(View.GONE);

            // The login prompt becomes a list footer. Tapping its text opens the login dialog, and
            // a successful login reloads the feed from scratch with ACTION_CREATE_LOAD_DATA.
            mLoginTip = LayoutInflater.from(getActivity()).inflate(R.layout.feed_login_tip, mRecyclerView, false);
            mLoginTip.findViewById(R.id.feed_login_tip_text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginDialog.login(getActivity(), null, new LoginDialog.LoginCallBack() {
                        @Override
                        public void start(Object data) {
                        }

                        @Override
                        public void success(Object data) {
                            loadData(ACTION_CREATE_LOAD_DATA);
                        }

                        @Override
                        public void cancel(Object data) {

                        }
                    });
                }
            });
            mRecyclerView.addFooterView(mLoginTip);

            // When a user is already logged in as the view is built, the prompt starts hidden;
            // otherwise mLoginReceiver hides it after a later login.
            if (BrinenexApplication.getUser_2() != null) {
                mLoginTip.setVisibility(View.GONE);
            }
        } else if (mType == TYPE_FEED_HOT) {
            participateInTopicView.setVisibility(View.GONE);
        } else if (mType == TYPE_TOPIC) {
            participateInTopicView.setVisibility(View.VISIBLE);
            participateInTopicView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Joining a topic needs an account: a logged-out user sees the login dialog
                    // first, and the menu opens only from its success callback.
                    if (BrinenexApplication.getUser_2() == null) {
                        LoginDialog.login(getActivity(), null, new LoginDialog.LoginCallBack() {
                            @Override
                            public void start(Object data) {
                            }

                            @Override
                            public void success(Object data) {
                                showSlideUpMenu();
                            }

                            @Override
                            public void cancel(Object data) {

                            }
                        });
                    } else {
                        showSlideUpMenu();
                    }
                }
            });
        }
    }

    /**
     * Menu position 0 starts a new impression for this topic and position 1 picks one of the
     * user's existing impressions; both pass mTopicName to the screen they open.
     */
    private void showSlideUpMenu() {
        List<String> menuItemList = new ArrayList<>(2);
        menuItemList.add("添加新印象");
        menuItemList.add("从现有印象中选择");
        SlideUpMenuDialog.show(getActivity(), menuItemList, null, new SlideUpMenuDialog.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                switch (position) {
                    case 0:
                        gotoCreatePoiCommentSelectPoiPage();
                        break;
                    case 1:
                        gotoPoiCommentSelectPage();
                        break;
                }
            }
        });
    }

    /**
     * 创建印象，传入当前话题名
     */
    private void gotoCreatePoiCommentSelectPoiPage() {
        getActivity().startActivity(new Intent(getActivity(), CreatePoiCommentSelectPoiActivity.class)
                .putExtra(CreatePoiCommentSelectPoiActivity.EXTRA_TOPIC_NAME, mTopicName));
    }

    /**
     * 从已有印象中选择，传入当前话题名
     */
    private void gotoPoiCommentSelectPage() {
        getActivity().startActivity(new Intent(getActivity(), MyPoiCommentsActivity.class)
                .putExtra(MyPoiCommentsActivity.EXTRA_TOPIC_NAME, mTopicName));
    }

    public int getType() {
        return mType;
    }

    /**
     * Called by the owner of a lazily loaded fragment. It loads only when nothing is loaded yet,
     * and hands the load to postAfterViewCreated, because loadData reads the spinner, the error
     * tip and the list, which exist only once the view is built.
     */
    public void lazyLoad() {
        if(mFeedItemList.size() <= 0) {
            postAfterViewCreated(new Runnable() {
                @Override
                public void run() {
                    loadData(ACTION_CREATE_LOAD_DATA);
                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.feed_fragment_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only R.id.more is handled here: menu position 0 opens the latest-topics screen and
        // position 1 shares the current topic. Any other item goes to the base class.
        int itemId = item.getItemId();
        if (itemId == R.id.more) {
            List<String> menuItemList = new ArrayList<>(2);
            menuItemList.add("更多话题");
            menuItemList.add("分享");
            SlideUpMenuDialog.show(getActivity(), menuItemList, null, new SlideUpMenuDialog.OnItemClickListener() {
                @Override
                public void onClick(int position) {
                    switch (position) {
                        case 0:
                            startActivity(new Intent(getActivity(), TopicLastActivity.class));
                            break;
                        case 1:
                            showShare();
                            break;
                    }
                }
            });
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    private void showShare() {
        // 话题尚未加载时无可分享内容
        if (mTopics.isEmpty()) {
            return;
        }
        RepostDialog dlg = new RepostDialog(getActivity(), false, true);
        dlg.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {

            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int action) {

            }
        });
        // Everything shared comes from the first topic: its name after a fixed phrase, its image,
        // and a link built by appending the topic's relative mUrl to a fixed host. The same link
        // is used as the url, the site and the site url.
        TopicVO topicVO = mTopics.get(0);
        dlg.setText("这个话题有意思：" + topicVO.mName);
        dlg.setImageUrl(topicVO.mImage);
        String url = "http://app.example" + topicVO.mUrl;
        dlg.setUrl(url);
        dlg.setSite(url);
        dlg.setSiteUrl(url);
        dlg.setTitle(mContext.getString(R.string.app_name));
        dlg.setChatMessage(ChatMessage.getChatMessage(topicVO));
        dlg.show();
    }

    /**
     * Adds one tappable header card for the first topic, in hot mode only. It is called only after
     * a first load has filled mTopics, so the size check covers a response that carried no topics.
     */
    private void setTopicHeaderViewForHotFeed() {
        if (!(mType == TYPE_FEED_HOT && mTopics.size() >= 1)) {
            return;
        }

        TopicVO topicVO = mTopics.get(0);

        if (topicVO == null) {
            return;
        }

        View view = View.inflate(getActivity(), R.layout.topic_list_item, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The topic name is read from mTopics at tap time, not captured while the header
                // is built.
                startActivity(new Intent(getActivity(), TopicDetailActivity.class)
                        .putExtra(TopicDetailActivity.EXTRA_TOPIC_NAME, mTopics.get(0).mName));
            }
        });
        BaseSimpleDraweeView image = (BaseSimpleDraweeView) view.findViewById(R.id.simple_drawee_view);
        TextView name = (TextView) view.findViewById(R.id.topic_name);
        mRecyclerView.addHeaderView(view);

        // A topic without an image gets a cover picked from the length of its name; for example, a
        // four-character name asks getCoverId(4), so names of equal length share a cover.
        if (!StrUtils.isEmpty(topicVO.mImage)) {
            ImageUtil.displayImage(topicVO.mImage, image);
        } else {
            ImageUtil.displayImage(ImageUtil.ForUser.getCoverId(topicVO.mName.length()), image);
        }
        name.setText(topicVO.mName);
    }

    /**
     * Builds the topic-detail header in the same way as the hot header, with an extra description
     * line and no click listener.
     */
    private void setTopicHeaderViewForTopicDetail() {
        if (!(mType == TYPE_TOPIC && mTopics.size() >= 1)) {
            return;
        }

        TopicVO topicVO = mTopics.get(0);

        if (topicVO == null) {
            return;
        }

        View headerView = View.inflate(getActivity(), R.layout.topic_detail_list_header, null);

        BaseSimpleDraweeView image = (BaseSimpleDraweeView) headerView.findViewById(R.id.simple_drawee_view);
        TextView name = (TextView) headerView.findViewById(R.id.topic_name);
        TextView desc = (TextView) headerView.findViewById(R.id.topic_desc);
        mRecyclerView.addHeaderView(headerView);

        if (!StrUtils.isEmpty(topicVO.mImage)) {
            ImageUtil.displayImage(topicVO.mImage, image);
        } else {
            ImageUtil.displayImage(ImageUtil.ForUser.getCoverId(topicVO.mName.length()), image);
        }
        name.setText(topicVO.mName);
        // An empty description hides its line, so the header shows no blank row.
        if (!StrUtils.isEmpty(topicVO.mDesc)) {
            desc.setText(topicVO.mDesc);
            desc.setVisibility(View.VISIBLE);
        } else {
            desc.setVisibility(View.GONE);
        }
    }

    /**
     * With nothing loaded, a pull counts as a first load: a failure then shows the error tip, and
     * a topic header can still be built. With items present, it asks only for items newer than the
     * first one.
     */
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if(Utils.emptyCollection(mFeedItemList)) {
                loadData(ACTION_CREATE_LOAD_DATA);
            } else {
                loadData(ACTION_PULL_REFRESH_DATA);
            }
        }
    };

    /**
     * Action codes that loadData passes to the request helpers and back into the result handlers.
     * The hot and following requests also receive the code itself as a parameter.
     */
    private static final int ACTION_CREATE_LOAD_DATA = 0;
    private static final int ACTION_PULL_REFRESH_DATA = 1;
    private static final int ACTION_LOAD_MORE_DATA = -1;

    /**
     * True from the start of loadData until onLoadSuccess, onLoadFail or the logged-out early stop
     * in following mode clears it. While it is true, every new loadData call is dropped.
     */
    private boolean mIsLoadingData = false;

    private void loadData(final int action) {
        // Calls made while a request is running are ignored, not queued; for example, pulling to
        // refresh during a load more does nothing.
        if(mIsLoadingData) {
            return;
        }
        mIsLoadingData = true;

        // 下拉刷新时取最新一项的时间，加载更多时取最旧一项的时间
        long feedItemTime = -1;
        if (action == ACTION_PULL_REFRESH_DATA) {
            if (mFeedItemList.size() > 0) {
                feedItemTime = mFeedItemList.get(0).time;
            }
        } else if (action == ACTION_LOAD_MORE_DATA) {
            if (mFeedItemList.size() > 0) {
                feedItemTime = mFeedItemList.get(mFeedItemList.size() - 1).time;
            }
        }

        // The spinner and error tip are updated before the request goes out, so the user sees
        // loading state even if the response comes back at once.
        onStartLoading(action);
        if (mType == TYPE_FEED_HOT) {
            // The handle is kept so onDestroy can cancel the request; each new load overwrites it,
            // so only the latest request is held.
            mRequestHandle = FindConnectionManager.getHotFeed(getActivity(), action, feedItemTime, new HttpResponseHandler<FeedsVO>() {
                @Override
                public void onFailure(int statusCode, Throwable e) {
                    onLoadFail(action);
                }

                @Override
                public void onSuccess(int statusCode, FeedsVO feedsVO) {
                    // A null body counts as a failure, so a failed first load shows the error tip
                    // instead of an empty list.
                    if (feedsVO == null) {
                        onLoadFail(action);
                    } else {
                        // Topics are taken only from a first load and only while mTopics is empty,
                        // so a later pull on an empty list does not add a second header.
                        if (action == ACTION_CREATE_LOAD_DATA && mTopics.isEmpty()) {
                            mTopics.addAll(feedsVO.mTopics);
                            setTopicHeaderViewForHotFeed();
                        }
                        onLoadSuccess(action, feedsVO.mFeedItems);
                    }
                }
            });
        } else if (mType == TYPE_FEED_FOLLOWING) {
            // Shared by the logged-in and logged-out following requests below. A first load
            // broadcasts that new following items have been read before the list is updated.
            HttpResponseHandler<List<FeedItemVO>> handler = new HttpResponseHandler<List<FeedItemVO>>() {
                @Override
                public void onFailure(int statusCode, Throwable e) {
                    onLoadFail(action);
                }

                @Override
                public void onSuccess(int statusCode, List<FeedItemVO> feedItemList) {
                    if (action == ACTION_CREATE_LOAD_DATA) {
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(Contants.INTENT_ACTION_NEW_FEEDS_HAVE_BEEN_READ));
                    }

                    onLoadSuccess(action, feedItemList);
                }
            };

            // When logged out, a first load still asks for the following feed, with no token and a
            // -1 cursor. A refresh or load more sends nothing; instead the flag, the spinner and
            // the load-more indicator set by onStartLoading are reset here.
            if (action == ACTION_CREATE_LOAD_DATA && BrinenexApplication.getUser_2() == null) {
                mRequestHandle = FindConnectionManager.getUserFeed(getActivity(), ACTION_CREATE_LOAD_DATA, -1, null, handler);
            } else if (BrinenexApplication.getUser_2() == null) {
                mIsLoadingData = false;
                mSwipeRefreshLayout.setRefreshing(false);
                mRecyclerView.setLoadingMore(false);
            } else {
                mRequestHandle = FindConnectionManager.getUserFeed(getActivity(), action, feedItemTime,
                        BrinenexApplication.getUser_2().auth_token, handler);
            }
        } else if (mType == TYPE_TOPIC) {
            // Topic paging uses a comment's created_at string instead of a time. The scan runs
            // from the end of the list and stops at the first item whose comment has a non-null
            // created_at; for example, if the last item lacks it and the one before has it, that
            // one's value is sent. First loads and refreshes send null.
            String createdAt = null;
            if (action == ACTION_LOAD_MORE_DATA) {
                for (int i = mFeedItemList.size() - 1; i >= 0; --i) {
                    FeedItemVO feedItemVO = mFeedItemList.get(i);
                    if (feedItemVO != null && feedItemVO.poiCommentVO != null) {
                        createdAt = feedItemVO.poiCommentVO.created_at;
                        if (createdAt != null) {
                            break;
                        }
                    }
                }
            }
            mRequestHandle = FindConnectionManager.getTopicDetailList(getActivity(), mTopicName, createdAt, new HttpResponseHandler<TopicDetailListVO>() {
                @Override
                public void onFailure(int statusCode, Throwable e) {
                    onLoadFail(action);
                }

                @Override
                public void onSuccess(int statusCode, TopicDetailListVO topicDetailListVO) {
                    if (topicDetailListVO != null) {
                        // The topic header is built only on a first load, and only when the server
                        // returned the topic and none is stored yet.
                        if (action == ACTION_CREATE_LOAD_DATA && topicDetailListVO.mTopicVO != null && mTopics.size() < 1) {
                            mTopics.add(topicDetailListVO.mTopicVO);
                            setTopicHeaderViewForTopicDetail();
                        }
                        onLoadSuccess(action, topicDetailListVO.mFeedList);
                    } else {
                        onLoadFail(action);
                    }
                }
            });
        }
    }

    /**
     * First loads and refreshes show the swipe spinner; a load more turns it off so that only the
     * list's own load-more indicator shows. The error tip is hidden for every action.
     */
    private void onStartLoading(int action) {
        mErrorTip.setVisibility(View.GONE);

        if(action == ACTION_CREATE_LOAD_DATA || action == ACTION_PULL_REFRESH_DATA) {
            if(!mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        } else if(action == ACTION_LOAD_MORE_DATA) {
            if(mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    private void onLoadFail(int action) {
        // The guard is cleared first so the user can try again at once.
        mIsLoadingData = false;

        mSwipeRefreshLayout.setRefreshing(false);

        // Only a failed first load shows the error tip. A failed load more stops its indicator,
        // and a failed refresh just stops the spinner, leaving the loaded items in place.
        mErrorTip.setVisibility(View.GONE);
        if(action == ACTION_CREATE_LOAD_DATA) {
            mErrorTip.setVisibility(View.VISIBLE);
        } else if(action == ACTION_LOAD_MORE_DATA) {
            mRecyclerView.setLoadingMore(false);
        }
    }

    private void onLoadSuccess(int action, List<FeedItemVO> feedItemVOList) {
        // The guard, spinner, load-more indicator and error tip are all reset for every action
        // before the list is touched.
        mIsLoadingData = false;

        mSwipeRefreshLayout.setRefreshing(false);
        mRecyclerView.setLoadingMore(false);
        mErrorTip.setVisibility(View.GONE);

        // An empty result leaves the list as it is; on a first load the adapter is still notified,
        // so the screen matches the current list.
        if(Utils.emptyCollection(feedItemVOList)) {
            if(action == ACTION_CREATE_LOAD_DATA) {
                mRecyclerAdapter.notifyDataSetChanged();
            }
        } else {
            // A first load or refresh replaces the whole list instead of adding newer items in
            // front, and the adapter redraws everything.
            if(action == ACTION_CREATE_LOAD_DATA || action == ACTION_PULL_REFRESH_DATA) {
                mFeedItemList.clear();
                mFeedItemList.addAll(feedItemVOList);
                mRecyclerAdapter.notifyDataSetChanged();
            } else if(action == ACTION_LOAD_MORE_DATA) {
                // A load more appends, and only the new range is announced; for example, 20 loaded
                // items plus 10 more notify an insert of 10 at position 20.
                int oldSize = mFeedItemList.size();
                mFeedItemList.addAll(feedItemVOList);
                mRecyclerAdapter.notifyItemRangeInserted(oldSize, feedItemVOList.size());
            }
        }

    }

    // ================ Adapter ===================
    private abstract static class VH extends RecyclerView.ViewHolder {

        /**
         * Adapter position at bind time. Every click callback passes it back, so the fragment can
         * find the item in mFeedItemList.
         */
        int mPositionInAdapter;

        public VH(View view) {
            super(view);
        }

        // just for convenient
        public final void bindData(int position, FeedItemVO feedItemVO) {
            // The position is stored before the subclass binds, so listeners set once in the
            // constructor report the most recently bound position.
            mPositionInAdapter = position;
            bindData(feedItemVO);
        }

        /**
         * type() returns the view-type constant, and clear() is called by the adapter when it
         * recycles the holder.
         */
        public abstract int type();
        public abstract void bindData(FeedItemVO feedItemVO);
        public abstract void clear();
    }

    /**
     * Card for one place comment, optionally topped by a row naming the user who liked or reposted
     * it. Listeners are set once in the constructor and report through ActionCallback, so binding
     * only changes content.
     */
    private static class PcItemViewHolder extends VH {

        /**
         * Each method receives the adapter position; the fragment's implementation looks the item
         * up again instead of keeping a reference to it.
         */
        interface ActionCallback {
            void userClicked(int position);
            void pcUserClicked(int position);
            void pcClicked(int position);
            void likeClicked(int position);
            void commentClicked(int position);
            void repostClicked(int position);
            void cancelRepost(int position);
            void journalClicked(int position);
        }

        private ActionCallback mActionCallback;

        private View mUserInfoLayout;
        private TextView mActionTip;
        private TextView mActionTime;
        private View mUserLayout;
        private TextView mUserName;
        private TextView mUserActionText;
        /**
         * Copy of the fragment's mode; it decides whether the publish time, the timing of the
         * action row and the hot tag are used.
         */
        private int mType;

        private BaseSimpleDraweeView mAvatarBaseSimpleDraweeView;
        private View mPcUserLayoutView;
        private TextView mPcUserName;
        private TextView mPcUserSelfIntro;
        private TextView mPcDatetime;
        private ImageView mHotTag;
        private PictureViewPager mPictureViewPager;
        private RatingBar mRatingBar;
        private TextView mRatingLevelText;
        private TextView mPoiName;
        private TextView mDesc;
        private TopicListView mTopicListView;
        private TextView mJournalTextView;
        private TextView mLikeText;
        private TextView mCommentText;

        public PcItemViewHolder(View view, ActionCallback actionCallback, int type) {
            super(view);

            mActionCallback = actionCallback;
            mType = type;

            mUserInfoLayout = view.findViewById(R.id.user_info_layout);

            mActionTime = (TextView) view.findViewById(R.id.user_action_time);
            mActionTip = (TextView) view.findViewById(R.id.action_tip);

            mUserLayout = view.findViewById(R.id.user_layout);
            mUserName = (TextView) view.findViewById(R.id.user_name_text);
            mUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mActionCallback != null) {
                        mActionCallback.userClicked(mPositionInAdapter);
                    }
                }
            });
            mUserActionText = (TextView) view.findViewById(R.id.user_action_text);

            mAvatarBaseSimpleDraweeView = (BaseSimpleDraweeView) view.findViewById(R.id.post_user_avatar);
            mPcUserLayoutView = view.findViewById(R.id.pc_layout);
            mPcUserName = (TextView) view.findViewById(R.id.post_user_name);
            // The avatar, the author name and the author row share one listener, which opens the
            // comment author's profile rather than the acting user's.
            View.OnClickListener pcUserListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mActionCallback != null) {
                        mActionCallback.pcUserClicked(mPositionInAdapter);
                    }
                }
            };
            mAvatarBaseSimpleDraweeView.setOnClickListener(pcUserListener);
            mPcUserName.setOnClickListener(pcUserListener);
            mPcUserLayoutView.setOnClickListener(pcUserListener);

            mPcUserSelfIntro = (TextView) view.findViewById(R.id.pc_user_selfintro);
            mPcDatetime = (TextView) view.findViewById(R.id.pc_published_time);
            // The publish time is shown only in the following feed, and bindData fills it only in
            // that mode.
            if (mType != TYPE_FEED_FOLLOWING) {
                mPcDatetime.setVisibility(View.GONE);
            }
            mHotTag = (ImageView) view.findViewById(R.id.hot_tag);

            mPictureViewPager = (PictureViewPager) view.findViewById(R.id.picture_view_pager);
            // The pictures, the rating row and the description all open the comment detail.
            mPictureViewPager.setOnItemClickListener(new PictureViewPager.OnItemClickListener() {
                @Override
                public void onItemClicked(View view, int position) {
                    if(mActionCallback != null) {
                        mActionCallback.pcClicked(mPositionInAdapter);
                    }
                }
            });
            ViewGroup.LayoutParams layoutParams = mPictureViewPager.getLayoutParams();
            // The pager's height is set to four fifths of the screen width minus a 16-unit margin;
            // for example, with a 1080 px screen and getPixels(16) returning 48, the height is
            // (1080 - 48) * 4 / 5 = 825 px.
            layoutParams.height = (ViewUtils.getScreenWidth() - ViewUtils.getPixels(16)) * 4 / 5;
            mPictureViewPager.setLayoutParams(layoutParams);

            view.findViewById(R.id.rating_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mActionCallback != null) {
                        mActionCallback.pcClicked(mPositionInAdapter);
                    }
                }
            });
            mRatingBar = (RatingBar) view.findViewById(R.id.rating_bar);
            mRatingLevelText = (TextView) view.findViewById(R.id.rating_level_text);
            mPoiName = (TextView) view.findViewById(R.id.poi_name);
            mDesc = (TextView) view.findViewById(R.id.desc);
            mDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mActionCallback != null) {
                        mActionCallback.pcClicked(mPositionInAdapter);
                    }
                }
            });

            mTopicListView = (TopicListView) view.findViewById(R.id.pc_topics);

            mJournalTextView = (TextView) view.findViewById(R.id.impression_my_item_plan_name);
            View.OnClickListener likeListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mActionCallback != null) {
                        mActionCallback.likeClicked(mPositionInAdapter);
                    }
                }
            };
            mLikeText = (TextView) view.findViewById(R.id.like_text);
            mLikeText.setOnClickListener(likeListener);
            View.OnClickListener commentListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mActionCallback != null) {
                        mActionCallback.commentClicked(mPositionInAdapter);
                    }
                }
            };
            mCommentText = (TextView) view.findViewById(R.id.comment_text);
            mCommentText.setOnClickListener(commentListener);
            View.OnClickListener repostListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mActionCallback != null) {
                        mActionCallback.repostClicked(mPositionInAdapter);
                    }
                }
            };
            // The card's layout is shared with the topic feed, which offers no repost.
            View repostView = view.findViewById(R.id.repost_text);
            repostView.setVisibility(View.VISIBLE);
            repostView.setOnClickListener(repostListener);
            // The plan name opens the journal; journalClicked ignores the tap when the comment has
            // no journalUrl.
            mJournalTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActionCallback != null) {
                        mActionCallback.journalClicked(mPositionInAdapter);
                    }
                }
            });
        }

        @Override
        public int type() {
            return VIEW_TYPE_PC;
        }

        @Override
        public void bindData(FeedItemVO feedItemVO) {
            // The action row shows only when the item names an acting user and its subtype is like
            // or repost. Each branch sets visibility and listeners again, because holders are
            // reused across items of different subtypes.
            if (feedItemVO.user != null && (feedItemVO.subType == FeedSubType.SUB_TYPE_LIKE.value() ||
                    feedItemVO.subType == FeedSubType.SUB_TYPE_REPOST.value())) {
                mUserInfoLayout.setVisibility(View.VISIBLE);

                mUserName.setText(feedItemVO.user.name);
                mUserActionText.setText(feedItemVO.subType == FeedSubType.SUB_TYPE_LIKE.value() ? "赞了" : "转发了");

                // In the following feed, when the acting user is the logged-in user (main_account
                // equals the user id), the row becomes a status line. A like shows either a
                // cancelled note or the time; a repost shows either a cancelled note or a tappable
                // cancel-repost label plus the time. Other actors get only the time.
                if (mType == TYPE_FEED_FOLLOWING) {
                    if (BrinenexApplication.getUser_2() != null && BrinenexApplication.getUser_2().main_account == feedItemVO.user.id) {
                        if (feedItemVO.subType == FeedSubType.SUB_TYPE_LIKE.value()) {
                            if (feedItemVO.mHasCanceledUserAction) {
                                mActionTip.setVisibility(View.VISIBLE);
                                mActionTip.setText("已取消赞");
                                mActionTip.setOnClickListener(null);
                                mActionTime.setVisibility(View.GONE);
                            } else {
                                mActionTip.setVisibility(View.GONE);
                                mActionTip.setOnClickListener(null);
                                mActionTime.setVisibility(View.VISIBLE);
                                mActionTime.setText(StrUtils.getFormatDate(new Date(feedItemVO.time)));
                            }
                        } else {
                            mActionTip.setVisibility(View.VISIBLE);

                            if (feedItemVO.mHasCanceledUserAction) {
                                mActionTip.setText("已取消转发");
                                mActionTip.setOnClickListener(null);
                                mActionTime.setVisibility(View.GONE);
                            } else {
                                mActionTip.setText("[取消转发]");
                                // This is the only state that attaches a listener to the tip; the
                                // other following-feed states clear it.
                                mActionTip.setOnClickListener(mCancelRepostOnClickListener);
                                mActionTime.setVisibility(View.VISIBLE);
                                mActionTime.setText(StrUtils.getFormatDate(new Date(feedItemVO.time)));
                            }
                        }
                    } else {
                        mActionTip.setVisibility(View.GONE);
                        mActionTip.setOnClickListener(null);
                        mActionTime.setVisibility(View.VISIBLE);
                        mActionTime.setText(StrUtils.getFormatDate(new Date(feedItemVO.time)));
                    }
                } else {
                    // Outside the following feed, the row shows only the acting user's name and
                    // verb, with no time or tip.
                    mActionTime.setVisibility(View.GONE);
                    mActionTip.setVisibility(View.GONE);
                }
            } else {
                mUserInfoLayout.setVisibility(View.GONE);
            }

            // Only items of type POI_COMMENT reach this holder, and from here on every field comes
            // from their poiCommentVO.
            ImageUtil.displayAvatar(feedItemVO.poiCommentVO.avatar, mAvatarBaseSimpleDraweeView);
            mPcUserName.setText(feedItemVO.poiCommentVO.username);

            if(StrUtils.isEmpty(feedItemVO.poiCommentVO.userIntro)) {
                mPcUserSelfIntro.setVisibility(View.GONE);
            } else {
                mPcUserSelfIntro.setVisibility(View.VISIBLE);
                mPcUserSelfIntro.setText(feedItemVO.poiCommentVO.userIntro);
            }

            if (mType == TYPE_FEED_FOLLOWING) {
                // In the following feed, updated_at is parsed as yyyy-MM-dd HH:mm:ss and shown as
                // a formatted date. The hot tag is set only in topic mode.
                mPcDatetime.setText(StrUtils.getFormatDate(Utils.getDate(feedItemVO.poiCommentVO.updated_at, "yyyy-MM-dd HH:mm:ss")));
            } else if (mType == TYPE_TOPIC) {
                if (feedItemVO.poiCommentVO.hot) {
                    mHotTag.setVisibility(View.VISIBLE);
                } else {
                    mHotTag.setVisibility(View.GONE);
                }
            }

            List<String> images = feedItemVO.poiCommentVO.getImages();
            // With no images, the pager is hidden and emptied so a reused card shows no stale
            // pictures; otherwise it starts at the first image.
            if(Utils.emptyCollection(images)) {
                mPictureViewPager.setVisibility(View.GONE);
                mPictureViewPager.setData(null);
            } else {
                mPictureViewPager.setVisibility(View.VISIBLE);
                mPictureViewPager.setData(images, 0, false, false);
            }

            mRatingBar.setRating(feedItemVO.poiCommentVO.rating);
            // A rating above zero gets "觉得" plus the level text for that rating; zero or less
            // shows "暂未评星" while the bar shows the raw value.
            if(feedItemVO.poiCommentVO.rating > 0) {
                mRatingLevelText.setText("觉得" + Utils.getRatingLevelText(feedItemVO.poiCommentVO.rating));
            } else {
                mRatingLevelText.setText("暂未评星");
            }
            mPoiName.setText(feedItemVO.poiCommentVO.poi_name);
            if(StrUtils.isEmpty(feedItemVO.poiCommentVO.desc)) {
                mDesc.setVisibility(View.GONE);
            } else {
                mDesc.setVisibility(View.VISIBLE);
                mDesc.setText(feedItemVO.poiCommentVO.desc);
            }

            if (!StrUtils.isEmpty(feedItemVO.poiCommentVO.topics)) {
                mTopicListView.setVisibility(View.VISIBLE);
                mTopicListView.setData(feedItemVO.poiCommentVO.topics);
            } else {
                mTopicListView.setVisibility(View.GONE);
            }

            // The liked state switches both the icon and the text colour between green and grey.
            if(feedItemVO.poiCommentVO.liked) {
                mLikeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.impression_usefull_checked, 0, 0, 0);
                mLikeText.setTextColor(BrinenexApplication.getContext().getResources().getColor(R.color.common_green));
            } else {
                mLikeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.impression_usefull_unchecked, 0, 0, 0);
                mLikeText.setTextColor(BrinenexApplication.getContext().getResources().getColor(R.color.common_gray));
            }

            // Zero likes or comments show empty text instead of "0".
            if(feedItemVO.poiCommentVO.likes > 0) {
                mLikeText.setText(String.valueOf(feedItemVO.poiCommentVO.likes));
            } else {
                mLikeText.setText("");
            }

            if(feedItemVO.poiCommentVO.comments > 0) {
                mCommentText.setText(String.valueOf(feedItemVO.poiCommentVO.comments));
            } else {
                mCommentText.setText("");
            }

            // A null plan name clears the text, so a recycled card does not keep the previous
            // item's journal.
            if(feedItemVO.poiCommentVO.plan_name != null) {
                mJournalTextView.setText(feedItemVO.poiCommentVO.plan_name);
            } else {
                mJournalTextView.setText("");
            }
        }

        @Override
        public void clear() {
            // Called from onViewRecycled, so a recycled card keeps no pictures of the item it
            // showed.
            mPictureViewPager.setData(null);
        }

        /**
         * Attached only while bindData shows the cancel-repost label for the user's own repost.
         */
        private View.OnClickListener mCancelRepostOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionCallback != null) {
                    mActionCallback.cancelRepost(mPositionInAdapter);
                }
            }
        };
    }

    /**
     * VIEW_TYPE_PC is used for comment cards; every other item type maps to VIEW_TYPE_USER.
     */
    public static final int VIEW_TYPE_PC = 1;
    public static final int VIEW_TYPE_USER = 2;

    /**
     * Card listing recommended users. The parallel lists hold one entry per user slot, so index k
     * in each list refers to the same row and to users.get(k) of the bound item.
     */
    private static class RecommendationItemViewHolder extends VH {

        interface ActionCallback {
            void reload(int position);
            void changeFollowState(int position, int userIndex);
            void checkUserProfile(int position, int userIndex);
            void search();
        }

        private ActionCallback mActionCallback;
        private LinearLayout mContainer;
        private final ArrayList<View> mUserItemViews = new ArrayList<>(3);
        private final ArrayList<BaseSimpleDraweeView> mAvatars = new ArrayList<>(3);
        private final ArrayList<ImageView> mVipTags = new ArrayList<>(3);
        private final ArrayList<TextView> mUserNames = new ArrayList<>(3);
        private final ArrayList<TextView> mUserDescs = new ArrayList<>(3);
        private final ArrayList<View> mFollowStateViews = new ArrayList<>(3);
        private final ArrayList<TextView> mFollowStateTextViews = new ArrayList<>(3);
        private final ArrayList<ImageView> mFollowStateImageViews = new ArrayList<>(3);
        private final ArrayList<Boolean> mFollowStates = new ArrayList<>(3);
        private int mUserInfoViewAnchorIndex;

        private View.OnClickListener mUserItemViewClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionCallback != null) {
                    // The clicked view's index in mUserItemViews is the user index, because slots
                    // are bound in the same order as the item's users; a view not in the list
                    // gives -1, which checkUserProfile rejects.
                    mActionCallback.checkUserProfile(mPositionInAdapter, mUserItemViews.indexOf(v));
                }
            }
        };

        private View.OnClickListener mFollowStateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionCallback != null) {
                    // Same index mapping as above, using the follow button views;
                    // changeFollowState checks the index against the item's users.
                    mActionCallback.changeFollowState(mPositionInAdapter, mFollowStateViews.indexOf(v));
                }
            }
        };

        /**
         * Starts with the three slots in the layout; bindData adds more when an item carries more
         * users. Each slot starts as not followed.
         */
        public RecommendationItemViewHolder(View view, ActionCallback actionCallback) {
            super(view);
            mActionCallback = actionCallback;

            mContainer = (LinearLayout) view.findViewById(R.id.recommendation_container);

            view.findViewById(R.id.recommendation_reload).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActionCallback != null) {
                        mActionCallback.reload(mPositionInAdapter);
                    }
                }
            });

            // 默认三个UserInfo View
            View userView0 = view.findViewById(R.id.recommendation_user_0);
            mUserItemViews.add(userView0);
            mAvatars.add((BaseSimpleDraweeView) userView0.findViewById(R.id.following_item_avatar));
            mVipTags.add((ImageView) userView0.findViewById(R.id.user_list_item_vip_tag));
            mUserNames.add((TextView) userView0.findViewById(R.id.following_item_name));
            mUserDescs.add((TextView) userView0.findViewById(R.id.following_item_user_desc));
            View followStateView = userView0.findViewById(R.id.following_item_follow_layout);
            mFollowStateViews.add(followStateView);
            mFollowStateImageViews.add((ImageView) followStateView.findViewById(R.id.following_item_follow_image));
            mFollowStates.add(false);
            mFollowStateTextViews.add((TextView) followStateView.findViewById(R.id.following_item_follow_text));

            View userView1 = view.findViewById(R.id.recommendation_user_1);
            mUserItemViews.add(userView1);
            mAvatars.add((BaseSimpleDraweeView) userView1.findViewById(R.id.following_item_avatar));
            mVipTags.add((ImageView) userView1.findViewById(R.id.user_list_item_vip_tag));
            mUserNames.add((TextView) userView1.findViewById(R.id.following_item_name));
            mUserDescs.add((TextView) userView1.findViewById(R.id.following_item_user_desc));
            followStateView = userView1.findViewById(R.id.following_item_follow_layout);
            mFollowStateViews.add(followStateView);
            mFollowStateImageViews.add((ImageView) followStateView.findViewById(R.id.following_item_follow_image));
            mFollowStates.add(false);
            mFollowStateTextViews.add((TextView) followStateView.findViewById(R.id.following_item_follow_text));

            View userView2 = view.findViewById(R.id.recommendation_user_2);
            mUserItemViews.add(userView2);
            mAvatars.add((BaseSimpleDraweeView) userView2.findViewById(R.id.following_item_avatar));
            mVipTags.add((ImageView) userView2.findViewById(R.id.user_list_item_vip_tag));
            mUserNames.add((TextView) userView2.findViewById(R.id.following_item_name));
            mUserDescs.add((TextView) userView2.findViewById(R.id.following_item_user_desc));
            followStateView = userView2.findViewById(R.id.following_item_follow_layout);
            mFollowStateViews.add(followStateView);
            mFollowStateImageViews.add((ImageView) followStateView.findViewById(R.id.following_item_follow_image));
            mFollowStates.add(false);
            mFollowStateTextViews.add((TextView) followStateView.findViewById(R.id.following_item_follow_text));

            // Listeners are shared, so the clicked view alone tells which slot was tapped.
            for (View uv : mUserItemViews) {
                uv.setOnClickListener(mUserItemViewClickListener);
            }

            for (View fv : mFollowStateViews) {
                fv.setOnClickListener(mFollowStateClickListener);
            }

            // The search button leads to inviting friends, behind a login check in the callback.
            view.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActionCallback != null) {
                        mActionCallback.search();
                    }
                }
            });
        }

        @Override
        public int type() {
            return VIEW_TYPE_USER;
        }

        @Override
        public void bindData(FeedItemVO feedItemVO) {
            // Fills existing slots first. For example, 5 users on a 3-slot card fill slots 0 to 2
            // here and inflate slots 3 and 4 below; binding 2 users later fills slots 0 and 1 and
            // hides slots 2 to 4.
            int size = feedItemVO.users.size();
            int k = 0;
            for (; k < size && k < mUserItemViews.size(); ++k) {
                mUserItemViews.get(k).setVisibility(View.VISIBLE);
                UserVO userVO = feedItemVO.users.get(k);
                ImageUtil.displayAvatar(userVO.avatar, mAvatars.get(k));
                mVipTags.get(k).setVisibility(userVO.vip ? View.VISIBLE : View.GONE);
                mUserNames.get(k).setText(userVO.name);
                TextView userDescTextView = mUserDescs.get(k);
                // The description is cleared, then built from non-zero counts; for example, 2
                // journals and 3 comments give "2个行程, 3个印象", while 0 journals and 3 comments give
                // just "3个印象".
                userDescTextView.setText("");
                if (userVO.journals > 0) {
                    userDescTextView.setText(userVO.journals + "个行程");
                }
                if (userVO.poi_comments > 0) {
                    if (userVO.journals > 0) {
                        userDescTextView.append(", ");
                    }

                    userDescTextView.append(userVO.poi_comments + "个印象");
                }
                setUserFollowState(k, userVO.followed);
            }

            // 如果数量不够，则动态添加
            for (int i = k; i < size; ++i) {
                // New slots are added to the container and to every list at index i, which matches
                // their new list position because k stopped at the old slot count. Once added they
                // stay, so later binds reuse them.
                View userView = LayoutInflater.from(BrinenexApplication.getContext()).inflate(R.layout.user_list_item_layout, mContainer, false);
                mContainer.addView(userView);
                mUserItemViews.add(userView);
                userView.setOnClickListener(mUserItemViewClickListener);
                mAvatars.add((BaseSimpleDraweeView) userView.findViewById(R.id.following_item_avatar));
                mVipTags.add((ImageView) userView.findViewById(R.id.user_list_item_vip_tag));
                mUserNames.add((TextView) userView.findViewById(R.id.following_item_name));
                mUserDescs.add((TextView) userView.findViewById(R.id.following_item_user_desc));
                View followStateView = userView.findViewById(R.id.following_item_follow_layout);
                mFollowStateViews.add(followStateView);
                mFollowStateImageViews.add((ImageView) followStateView.findViewById(R.id.following_item_follow_image));
                mFollowStates.add(false);
                mFollowStateTextViews.add((TextView) followStateView.findViewById(R.id.following_item_follow_text));

                followStateView.setOnClickListener(mFollowStateClickListener);

                UserVO userVO = feedItemVO.users.get(i);
                ImageUtil.displayAvatar(userVO.avatar, mAvatars.get(i));
                mVipTags.get(i).setVisibility(userVO.vip ? View.VISIBLE : View.GONE);
                mUserNames.get(i).setText(userVO.name);
                TextView userDescTextView = mUserDescs.get(i);
                userDescTextView.setText("");
                if (userVO.journals > 0) {
                    userDescTextView.setText(userVO.journals + "个行程");
                }
                if (userVO.poi_comments > 0) {
                    if (userVO.journals > 0) {
                        userDescTextView.append(", ");
                    }

                    userDescTextView.append(userVO.poi_comments + "个印象");
                }
                setUserFollowState(i, userVO.followed);
            }

            // 如果数量超出，则隐藏
            for (int i = size; i < mUserItemViews.size(); ++i) {
                // Slots beyond the item's user count are hidden, not removed; the first loop makes
                // them visible again when a later item needs them.
                mUserItemViews.get(i).setVisibility(View.GONE);
            }
        }

        private void setUserFollowState(int index, boolean followed) {
            // Out-of-range indexes are ignored. The stored state and the button style for followed
            // and not followed are kept in step here.
            if (Utils.outOfBounds(index, mFollowStates)) {
                return;
            }
            mFollowStates.set(index, followed);
            if (followed) {
                mFollowStateViews.get(index).setBackgroundResource(R.drawable.shape_green_solid);
                TextView textView = mFollowStateTextViews.get(index);
                textView.setTextColor(ViewUtils.getColor(textView.getResources(), R.color.common_white));
                textView.setText("已关注");
                mFollowStateImageViews.get(index).setImageResource(R.drawable.followed);
            } else {
                mFollowStateViews.get(index).setBackgroundResource(R.drawable.shape_green_border_white_solid);
                TextView textView = mFollowStateTextViews.get(index);
                textView.setTextColor(ViewUtils.getColor(textView.getResources(), R.color.common_green));
                textView.setText("关注");
                mFollowStateImageViews.get(index).setImageResource(R.drawable.follow);
            }
        }

        /**
         * Recommendation cards hold nothing that needs releasing on recycle.
         */
        @Override
        public void clear() {
        }
    }

    private RecyclerView.Adapter<VH> mRecyclerAdapter = new RecyclerView.Adapter<VH>() {
        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            if(viewType == VIEW_TYPE_PC) {
                // Comment cards get the fragment's mode, because their action row and times depend
                // on it.
                return new PcItemViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.feed_pc_item, parent, false), mPcItemActionCallback, mType);
            } else {
                return new RecommendationItemViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.feed_recommendation_item, parent, false), mRecommendationActionCallback);
            }
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            holder.bindData(position, mFeedItemList.get(position));
        }

        @Override
        public int getItemCount() {
            return mFeedItemList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Items of type POI_COMMENT become comment cards; any other type is shown as a
            // recommended-user card.
            return mFeedItemList.get(position).type == ResourceType.POI_COMMENT.value() ? VIEW_TYPE_PC : VIEW_TYPE_USER;
        }

        @Override
        public void onViewRecycled(VH holder) {
            // The holder is cleared before the adapter hands it back to the pool.
            holder.clear();
            super.onViewRecycled(holder);
        }
    };

    private PcItemViewHolder.ActionCallback mPcItemActionCallback = new PcItemViewHolder.ActionCallback() {

        @Override
        public void userClicked(int position) {
            // Opens the profile of the user who liked or reposted, if the item names one.
            FeedItemVO feedItemVO = mFeedItemList.get(position);
            if(feedItemVO.user != null) {
                startActivity(new Intent(getActivity(), ProfileActivity.class)
                        .putExtra(ProfileActivity.EXTRA_UID, feedItemVO.user.id));
            }
        }

        @Override
        public void pcUserClicked(int position) {
            FeedItemVO feedItemVO = mFeedItemList.get(position);
            // Opens the profile of the comment's author, by user_id.
            if(feedItemVO.poiCommentVO != null) {
                startActivity(new Intent(getActivity(), ProfileActivity.class)
                        .putExtra(ProfileActivity.EXTRA_UID, feedItemVO.poiCommentVO.user_id));
            }
        }

        @Override
        public void pcClicked(int position) {
            // The comment is passed under PcCommentActivity's extra key to the impression detail
            // screen.
            FeedItemVO feedItemVO = mFeedItemList.get(position);
            if(feedItemVO.poiCommentVO != null) {
                startActivity(new Intent(getActivity(), ImpressionDetailActivity.class)
                        .putExtra(PcCommentActivity.EXTRA_COMMENT_VO, feedItemVO.poiCommentVO));
            }
        }

        @Override
        public void likeClicked(int position) {
            // Liking needs an account; a logged-out tap only opens the login dialog and the like
            // is not retried afterwards.
            if (BrinenexApplication.getUser_2() == null) {
                LoginDialog.login(getActivity(), null, null);
                return;
            }

            final FeedItemVO feedItemVO = mFeedItemList.get(position);
            if (feedItemVO.poiCommentVO == null) {
                return;
            }

            // The request direction follows the current liked flag. The UI is not changed here: on
            // success, a local broadcast carries the comment uuid, the new state and the count,
            // and mPcLikeChangedReceiver applies them. A failed request changes nothing.
            if (feedItemVO.poiCommentVO.liked) {
                PoiCommentConnectionManager.unlikeComment(getActivity(), feedItemVO.poiCommentVO.uuid,
                        BrinenexApplication.getUser_2().auth_token, new TaggedHttpResponseHandler<Integer, String>(feedItemVO.poiCommentVO.uuid) {
                            @Override
                            public void onSuccess(String pcUuid, int statusCode, Integer likeCount) {
                                LocalBroadcastManager.getInstance(BrinenexApplication.getContext()).sendBroadcast(new Intent(Contants.INTENT_ACTION_PC_LIKE_CHANGED)
                                    .putExtra("pc_uuid", pcUuid)
                                    .putExtra("like", false)
                                    .putExtra("count", likeCount));
                            }

                            @Override
                            public void onFailure(String pcUuid, int statusCode, Throwable e) {

                            }
                        });
            } else {
                PoiCommentConnectionManager.likeComment(getActivity(), feedItemVO.poiCommentVO.uuid,
                        BrinenexApplication.getUser_2().auth_token, new TaggedHttpResponseHandler<Integer, String>(feedItemVO.poiCommentVO.uuid) {
                            @Override
                            public void onSuccess(String pcUuid, int statusCode, Integer likeCount) {
                                LocalBroadcastManager.getInstance(BrinenexApplication.getContext()).sendBroadcast(new Intent(Contants.INTENT_ACTION_PC_LIKE_CHANGED)
                                        .putExtra("pc_uuid", pcUuid)
                                        .putExtra("like", true)
                                        .putExtra("count", likeCount));
                            }

                            @Override
                            public void onFailure(String pcUuid, int statusCode, Throwable e) {

                            }
                        });
            }
        }

        @Override
        public void commentClicked(int position) {
            // Same target as a tap on the comment, plus a flag asking the detail screen to start a
            // new comment.
            FeedItemVO feedItemVO = mFeedItemList.get(position);
            if(feedItemVO.poiCommentVO != null) {
                startActivity(new Intent(getActivity(), ImpressionDetailActivity.class)
                        .putExtra(PcCommentActivity.EXTRA_COMMENT_VO, feedItemVO.poiCommentVO)
                        .putExtra(PcCommentActivity.EXTRA_REQUEST_ADD_NEW_COMMENT, true));
            }
        }

        @Override
        public void repostClicked(int position) {
            FeedItemVO feedItemVO = mFeedItemList.get(position);
            if(feedItemVO.poiCommentVO != null) {
                // One dialog is created lazily and reused; every field is set again below for the
                // tapped comment.
                if(mRepostdialog == null) {
                    mRepostdialog = new RepostDialog(getActivity(), true, true);
                }
                mRepostdialog.setResourceId(feedItemVO.poiCommentVO.id);
                mRepostdialog.setResourceUUID(feedItemVO.poiCommentVO.uuid);
                mRepostdialog.setResourceType(ResourceType.POI_COMMENT);
                // When the dialog needs a login, mUserLoginRepostLoginCallback repeats the repost
                // once the login succeeds.
                mRepostdialog.setUserLoginCallback(new UserLoginCallback() {
                    @Override
                    public void login() {
                        showLoginDialog(mUserLoginRepostLoginCallback);
                    }
                });

                // The share link is the app's base URL with the comment's relative url appended
                // when it has one; otherwise the base URL alone is shared.
                String shareUrl = mContext.getString(R.string.brinenex_url);
                if(!StrUtils.isEmpty(feedItemVO.poiCommentVO.url)) {
                    shareUrl = shareUrl + feedItemVO.poiCommentVO.url;
                }
                mRepostdialog.setUrl(shareUrl);
                mRepostdialog.setChatMessage(ChatMessage.getChatMessage(feedItemVO.poiCommentVO));
                mRepostdialog.setSite(shareUrl);
                mRepostdialog.setSiteUrl(shareUrl);

                String imageUrl = "";
                String text = feedItemVO.poiCommentVO.getDesc();
                User currUser = BrinenexApplication.getUser_2();
                // The author's name is put in front of the text when no user is logged in or the
                // comment belongs to someone else.
                if (currUser == null || BrinenexApplication.getUser_2().main_account != feedItemVO.poiCommentVO.getUserId()) {
                    // 未登录或其他人印象，显示印象用户名
                    text = String.format(mContext.getString(R.string.common_repost_user_format), feedItemVO.poiCommentVO.getUserName()) + text;
                }

                mRepostdialog.setText(text);
                mRepostdialog.setTitle(mContext.getString(R.string.app_name));

                // 如果没有图片，则设为默认logo
                List<String> images = feedItemVO.poiCommentVO.getImages();
                // Image paths are made absolute with HttpClient.HOST_IMG_URL, and the first one
                // becomes the main image; for example, ["a.jpg", null] becomes [HOST + "a.jpg",
                // null]. With no images, the share logo is used and the array stays null.
                String[] imgs = null;
                if (Utils.emptyCollection(images)) {
                    imageUrl = mContext.getString(R.string.share_logo_url);
                } else {
                    imageUrl = HttpClient.HOST_IMG_URL + images.get(0);
                    imgs = images.toArray(new String[images.size()]);
                    for (int i = 0; i < imgs.length; ++i) {
                        if (imgs[i] != null) {
                            imgs[i] = HttpClient.HOST_IMG_URL + imgs[i];
                        }
                    }
                }

                mRepostdialog.setImageUrl(imageUrl);
                mRepostdialog.setImageArray(imgs);
                mRepostdialog.show();
            }
        }

        @Override
        public void cancelRepost(int position) {
            // Cancelling a repost needs an account; logged out, the tap opens the login dialog
            // only.
            if (BrinenexApplication.getUser_2() == null) {
                LoginDialog.login(getActivity(), null, null);
                return;
            }

            // The request is tagged with the feed item's id, not its position, so hasCancelRepost
            // can find the item again even if the list changed meanwhile. Only a true result marks
            // it cancelled.
            RequestHandle handle = UserConnectionManager.cancelRepostFeed(getActivity(), BrinenexApplication.getUser_2().auth_token, mFeedItemList.get(position).id, new TaggedHttpResponseHandler<Boolean, Integer>(mFeedItemList.get(position).id) {
                @Override
                public void onSuccess(Integer tag, int statusCode, Boolean success) {
                    if (success) {
                        hasCancelRepost(tag);
                    }
                }

                @Override
                public void onFailure(Integer tag, int statusCode, Throwable error) {

                }
            });
            // Kept so onDestroy can cancel the request if it is still running.
            mCancelUserActionRequestHandles.add(handle);
        }

        @Override
        public void journalClicked(int position) {
            // Journal taps are ignored when the comment has no journal URL.
            FeedItemVO feedItemVO = mFeedItemList.get(position);
            if(feedItemVO.poiCommentVO == null || StrUtils.isEmpty(feedItemVO.poiCommentVO.journalUrl)) {
                return;
            }

            startActivity(new Intent(getActivity(), JournalDetailActivity.class)
                    .putExtra("journal_url", feedItemVO.poiCommentVO.journalUrl));
        }
    };

    private void onRepostCanceled() {
    }

    private LoginDialog.LoginCallBack mUserLoginRepostLoginCallback = new LoginDialog.LoginCallBack() {
        @Override
        public void start(Object data) {

        }

        @Override
        public void success(Object data) {
            // Runs after a login started from inside the repost dialog and repeats the repost with
            // the same dialog.
            if(mRepostdialog != null) {
                mRepostdialog.repostToBrinenex();
            }
        }

        @Override
        public void cancel(Object data) {

        }
    };

    /**
     * Both lists grow for the life of the fragment and are cancelled together in onDestroy.
     */
    private final ArrayList<RequestHandle> mReloadRecommendedUsersRequestHandles = new ArrayList<>();
    private final ArrayList<RequestHandle> mCancelUserActionRequestHandles = new ArrayList<>();

    private RecommendationItemViewHolder.ActionCallback mRecommendationActionCallback = new RecommendationItemViewHolder.ActionCallback() {
        @Override
        public void reload(final int position) {
            // Asks for a new set of recommended users, with a token only when logged in, and tags
            // the request with the card's position.
            RequestHandle handle = FindConnectionManager.getRecommendedUsers(getActivity(), BrinenexApplication.getUser_2() == null ? null : BrinenexApplication.getUser_2().auth_token, new TaggedHttpResponseHandler<List<UserVO>, Integer>(position) {
                @Override
                public void onSuccess(Integer tag, int statusCode, List<UserVO> recommendedUsers) {
                    // The position and type are checked again on return, because a refresh can
                    // replace mFeedItemList while the request runs.
                    if (Utils.outOfBounds(tag, mFeedItemList)) {
                        return;
                    }
                    FeedItemVO feedItemVO = mFeedItemList.get(tag);
                    // An empty answer keeps the current users; otherwise they are replaced and
                    // only that card is redrawn.
                    if (!Utils.emptyCollection(recommendedUsers) && feedItemVO.type == ResourceType.USER.value()) {
                        feedItemVO.users.clear();
                        feedItemVO.users.addAll(recommendedUsers);
                        mRecyclerAdapter.notifyItemChanged(tag);
                    }
                }

                @Override
                public void onFailure(Integer tag, int statusCode, Throwable error) {
                }
            });
            mReloadRecommendedUsersRequestHandles.add(handle);
        }

        @Override
        public void changeFollowState(int position, int userIndex) {
            Logger.e(tag, "changeFollowState: " + position + ", " + userIndex);
            if (BrinenexApplication.getUser_2() == null) {
                // When logged out, the position and user index travel through the login dialog as
                // its data and are read back on success.
                LoginDialog.login(getActivity(), new int[] {position, userIndex}, new LoginDialog.LoginCallBack() {
                    @Override
                    public void start(Object data) {

                    }

                    @Override
                    public void success(Object data) {
                        int[] params = (int[]) data;
                        FeedItemVO feedItemVO = mFeedItemList.get(params[0]);
                        if (Utils.outOfBounds(params[1], feedItemVO.users)) {
                            return;
                        }
                        final UserVO user = feedItemVO.users.get(params[1]);
                        UserConnectionManager.followUser(getActivity(), user.id, BrinenexApplication.getUser_2().auth_token, new TaggedHttpResponseHandler<String, UserVO>(user) {
                            @Override
                            public void onSuccess(UserVO userVO, int statusCode, String result) {
                                // After a follow that began with a login, the user's followed flag
                                // is flipped, the follow-change event is raised, and the whole
                                // feed is reloaded, since logging in changes what the following
                                // feed holds.
                                userVO.followed = !userVO.followed;
                                MainContext.sController.raiseEvent(MainContext.MainEvent.FRIEND_LIST_CHANGED, userVO);
                                loadData(ACTION_CREATE_LOAD_DATA);
                            }

                            @Override
                            public void onFailure(UserVO userVO, int statusCode, Throwable error) {

                            }
                        });
                    }

                    @Override
                    public void cancel(Object data) {

                    }
                });
                return;
            }
            // When logged in, the user index is checked before the request. On success the flag is
            // flipped and the event is raised; mFriendListChangedEventHandler then restyles the
            // button.
            FeedItemVO feedItemVO = mFeedItemList.get(position);
            if (Utils.outOfBounds(userIndex, feedItemVO.users)) {
                return;
            }
            UserVO user = feedItemVO.users.get(userIndex);
            TaggedHttpResponseHandler<String, UserVO> handler = new TaggedHttpResponseHandler<String, UserVO>(user) {
                @Override
                public void onSuccess(UserVO userVO, int statusCode, String result) {
                    userVO.followed = !userVO.followed;
                    MainContext.sController.raiseEvent(MainContext.MainEvent.FRIEND_LIST_CHANGED, userVO);
                }

                @Override
                public void onFailure(UserVO userVO, int statusCode, Throwable error) {

                }
            };
            UserConnectionManager.followUser(getActivity(), user.id, BrinenexApplication.getUser_2().auth_token, handler);
        }

        @Override
        public void checkUserProfile(int position, int userIndex) {
            Logger.e(tag, "checkUserProfile: " + position + ", " + userIndex);
            // Opens the profile of the tapped user, after checking the index against the item's
            // users.
            FeedItemVO feedItemVO = mFeedItemList.get(position);
            if (Utils.outOfBounds(userIndex, feedItemVO.users)) {
                return;
            }

            startActivity(new Intent(getActivity(), ProfileActivity.class).putExtra(ProfileActivity.EXTRA_UID, feedItemVO.users.get(userIndex).id));
        }

        @Override
        public void search() {
            // Inviting friends needs an account; the screen opens directly or after a successful
            // login.
            if (BrinenexApplication.getUser_2() == null) {
                LoginDialog.login(getActivity(), null, new LoginDialog.LoginCallBack() {
                    @Override
                    public void start(Object data) {

                    }

                    @Override
                    public void success(Object data) {
                        startActivity(new Intent(getActivity(), InviteFriendActivity.class));
                    }

                    @Override
                    public void cancel(Object data) {

                    }
                });
                return;
            }
            startActivity(new Intent(getActivity(), InviteFriendActivity.class));
        }
    };


    // =============== Receiver =================
    private EventHandler mFriendListChangedEventHandler = new EventHandler(MainContext.MainEvent.FRIEND_LIST_CHANGED, "") {
        @Override
        public void handle(Object... args) {
            // The event carries the changed user as its first argument; null is ignored.
            final UserVO user = (UserVO) args[0];

            if (user == null) {
                return;
            }

            // Every recommended-user card is checked, and every matching user gets the new flag,
            // because the same user can appear in more than one card; visible buttons are restyled
            // through setFollowState.
            int feedItemIndex = -1;
            for (FeedItemVO feedItem : mFeedItemList) {
                ++feedItemIndex;

                if (feedItem.type != ResourceType.USER.value()) {
                    continue;
                }

                int userIndex = -1;
                for (UserVO userVO : feedItem.users) {
                    ++userIndex;
                    if (userVO.id == user.id) {
                        userVO.followed = user.followed;
                        setFollowState(feedItemIndex, userIndex, user.followed);
                    }
                }
            }
        }
    };

    private BroadcastReceiver mPcLikeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Contants.INTENT_ACTION_PC_LIKE_CHANGED.equals(intent.getAction())) {
                // A missing count is read as 0 and a missing like flag as false.
                onLikeChanged(intent.getStringExtra("pc_uuid"), intent.getBooleanExtra("like", false), intent.getIntExtra("count", 0));
            }
        }
    };

    /**
     * Linear search by feed item id; it returns the first match or -1.
     */
    private int indexOfFeedItem(int id) {
        int i = -1;
        for (FeedItemVO item : mFeedItemList) {
            ++i;
            if (item.id == id) {
                return i;
            }
        }
        return -1;
    }

    private void onLikeChanged(String pcUuid, boolean like, int likeCount) {
        // Broadcasts with no comment uuid are ignored.
        if (TextUtils.isEmpty(pcUuid)) {
            return;
        }
        final int size = mFeedItemList.size();
        for (int i = 0; i < size; ++i) {
            FeedItemVO feedItemVO = mFeedItemList.get(i);
            // Every item for the same comment is updated, since one comment can appear more than
            // once. The liked flag and count go into the model; the visible holder is changed
            // directly.
            if (feedItemVO.poiCommentVO != null && pcUuid.equals(feedItemVO.poiCommentVO.uuid)) {
                feedItemVO.poiCommentVO.liked = like;
                feedItemVO.poiCommentVO.likes = likeCount;
                RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForPosition(i);
                if (viewHolder != null && viewHolder instanceof PcItemViewHolder) {
                    PcItemViewHolder pcItemViewHolder = (PcItemViewHolder) viewHolder;
                    // A positive count shows the number; zero shows "赞".
                    if (likeCount > 0) {
                        pcItemViewHolder.mLikeText.setText("" + likeCount);
                    } else {
                        pcItemViewHolder.mLikeText.setText("赞");
                    }
                    // The cancel state only applies when the following feed shows the logged-in
                    // user's own like of this comment. Liking again then clears the cancelled note
                    // and brings back the time, and unliking shows the note and hides the time.
                    boolean isUserAction = mType == TYPE_FEED_FOLLOWING && feedItemVO.user != null && feedItemVO.subType == FeedSubType.SUB_TYPE_LIKE.value() &&
                            (BrinenexApplication.getUser_2() != null && BrinenexApplication.getUser_2().main_account == feedItemVO.user.id);
                    if (like) {
                        Utils.setLeftDrawable(getActivity(), pcItemViewHolder.mLikeText, R.drawable.impression_usefull_checked);
                        if (isUserAction) {
                            feedItemVO.mHasCanceledUserAction = false;
                            pcItemViewHolder.mActionTip.setVisibility(View.GONE);
                            pcItemViewHolder.mActionTip.setOnClickListener(null);
                            pcItemViewHolder.mActionTime.setVisibility(View.VISIBLE);
                            pcItemViewHolder.mActionTime.setText(StrUtils.getFormatDate(new Date(feedItemVO.time)));
                        }
                    } else {
                        Utils.setLeftDrawable(getActivity(), pcItemViewHolder.mLikeText, R.drawable.pc_card_unlike);
                        if (isUserAction) {
                            feedItemVO.mHasCanceledUserAction = true;
                            pcItemViewHolder.mActionTip.setVisibility(View.VISIBLE);
                            pcItemViewHolder.mActionTip.setText("已取消赞");
                            pcItemViewHolder.mActionTip.setOnClickListener(null);
                            pcItemViewHolder.mActionTime.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Restyles one follow button on a visible recommended-user card, matching setUserFollowState;
     * cards off screen pick up the model's flag when they are next bound.
     */
    private void setFollowState(int feedItemIndex, int userIndex, boolean followed) {
        RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForPosition(feedItemIndex);
        if (viewHolder != null && viewHolder instanceof RecommendationItemViewHolder) {
            RecommendationItemViewHolder recommendationItemViewHolder = (RecommendationItemViewHolder) viewHolder;
            if (Utils.outOfBounds(userIndex, recommendationItemViewHolder.mFollowStateViews)) {
                return;
            }
            if (followed) {
                recommendationItemViewHolder.mFollowStateViews.get(userIndex).setBackgroundResource(R.drawable.shape_green_solid);
                recommendationItemViewHolder.mFollowStateTextViews.get(userIndex).setTextColor(getActivity().getResources().getColor(R.color.common_white));
                recommendationItemViewHolder.mFollowStateTextViews.get(userIndex).setText("已关注");
                recommendationItemViewHolder.mFollowStateImageViews.get(userIndex).setImageResource(R.drawable.followed);
            } else {
                recommendationItemViewHolder.mFollowStateViews.get(userIndex).setBackgroundResource(R.drawable.shape_green_border_white_solid);
                recommendationItemViewHolder.mFollowStateTextViews.get(userIndex).setTextColor(getActivity().getResources().getColor(R.color.common_green));
                recommendationItemViewHolder.mFollowStateTextViews.get(userIndex).setText("关注");
                recommendationItemViewHolder.mFollowStateImageViews.get(userIndex).setImageResource(R.drawable.follow);
            }
        }
    }

    private void setLikeSuccessResult(int id, int likeCount) {
        // 找到被赞的项
        int i = indexOfFeedItem(id);
        if (i < 0) {
            return;
        }
        RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForPosition(i);
        if (viewHolder != null && viewHolder instanceof PcItemViewHolder) {
            PcItemViewHolder pcItemViewHolder = (PcItemViewHolder) viewHolder;
            if (likeCount > 0) {
                pcItemViewHolder.mLikeText.setText("" + likeCount);
            } else {
                pcItemViewHolder.mLikeText.setText("赞");
            }
            FeedItemVO feedItemVO = mFeedItemList.get(i);
            feedItemVO.poiCommentVO.liked = !feedItemVO.poiCommentVO.liked;
            if (feedItemVO.poiCommentVO.liked) {
                Utils.setLeftDrawable(getActivity(), pcItemViewHolder.mLikeText, R.drawable.impression_usefull_checked);
            } else {
                Utils.setLeftDrawable(getActivity(), pcItemViewHolder.mLikeText, R.drawable.pc_card_unlike);
                hasCancelRepost(id);
            }
        }
    }

    /**
     * Marks the item as cancelled in the model even when its card is off screen, so the next
     * bindData shows the cancelled note.
     */
    private void hasCancelRepost(int id) {
        // 找到被取消转发的项
        int i = indexOfFeedItem(id);
        if (i < 0) {
            return;
        }
        FeedItemVO feedItemVO = mFeedItemList.get(i);
        feedItemVO.mHasCanceledUserAction = true;

        RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForPosition(i);
        if (viewHolder != null && viewHolder instanceof PcItemViewHolder) {
            PcItemViewHolder pcItemViewHolder = (PcItemViewHolder) viewHolder;
            // The visible card is updated only in the following feed, for the logged-in user's own
            // like or repost; the inner check then limits the change to reposts.
            if (feedItemVO.user != null && BrinenexApplication.getUser_2() != null && BrinenexApplication.getUser_2().main_account == feedItemVO.user.id
                    && (feedItemVO.subType == FeedSubType.SUB_TYPE_LIKE.value() || feedItemVO.subType == FeedSubType.SUB_TYPE_REPOST.value())
                    && mType == TYPE_FEED_FOLLOWING) {
                if (feedItemVO.subType != FeedSubType.SUB_TYPE_LIKE.value()) {
                    pcItemViewHolder.mActionTip.setVisibility(View.VISIBLE);
                    pcItemViewHolder.mActionTip.setText("已取消转发");
                    pcItemViewHolder.mActionTip.setOnClickListener(null);
                    pcItemViewHolder.mActionTime.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Cancels the latest feed request and every stored reload and cancel-repost request before the
     * fragment goes away.
     */
    @Override
    public void onDestroy() {
        ConnectionManager.cancel(mRequestHandle);
        for (RequestHandle handle : mReloadRecommendedUsersRequestHandles) {
            ConnectionManager.cancel(handle);
        }
        for (RequestHandle handle : mCancelUserActionRequestHandles) {
            ConnectionManager.cancel(handle);
        }
        super.onDestroy();
    }
}
