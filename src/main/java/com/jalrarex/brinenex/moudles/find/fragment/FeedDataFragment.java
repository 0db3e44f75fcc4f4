/*
 * Shows a paged feed for one topic, in newest or hot order, mixing place-comment cards and rows of
 * recommended users in one RecyclerView. loadData asks FindConnectionManager for a page, and
 * onLoadSuccess either replaces mFeedItemList or appends to it. The adapter, both holders'
 * callbacks and both state handlers all index that one list by adapter position. Holders only
 * forward taps with their bound position, and the fragment's callbacks do the network work. Like
 * results return as a local broadcast and follow results as a FRIEND_LIST_CHANGED event; each
 * handler writes the new state into the list and restyles any row on screen, while onDestroy
 * cancels pending requests.
 */
package com.jalrarex.brinenex.moudles.find.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.controller.EventHandler;
import com.jalrarex.brinenex.common.controller.MainContext;
import com.jalrarex.brinenex.common.dialog.LoginDialog;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.common.view.recyclerview.BaseRecyclerView;
import com.jalrarex.brinenex.common.view.viewpager.PictureViewPager;
import com.jalrarex.brinenex.connection.ConnectionManager;
import com.jalrarex.brinenex.connection.FindConnectionManager;
import com.jalrarex.brinenex.connection.PoiCommentConnectionManager;
import com.jalrarex.brinenex.connection.UserConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.connection.http.TaggedHttpResponseHandler;
import com.jalrarex.brinenex.model.VO.UserVO;
import com.jalrarex.brinenex.model.VO.feedFlow.FeedItemVO;
import com.jalrarex.brinenex.model.VO.topic.TopicDetailListVO;
import com.jalrarex.brinenex.model.enumType.FeedSubType;
import com.jalrarex.brinenex.model.enumType.ResourceType;
import com.jalrarex.brinenex.moudles.base.BaseFragment;
import com.jalrarex.brinenex.moudles.comment.PcCommentActivity;
import com.jalrarex.brinenex.moudles.impression.detail.ImpressionDetailActivity;
import com.jalrarex.brinenex.moudles.journal.JournalDetailActivity;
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
import java.util.List;

/**
 * 新鲜、最热
 */
public class FeedDataFragment extends BaseFragment {
    /**
     * Log tag passed to Logger in the follow and profile callbacks.
     */
    private static final String tag = "FeedDataFragment";

    /**
     * Values stored under the "type" argument. Only TYPE_FEED_HOT changes the request, as the hot
     * flag given to getTopicDetailList, so any other value loads the newest order.
     */
    public static final int TYPE_FEED_NEW = 101;
    public static final int TYPE_FEED_HOT = 102;

    /**
     * Shared model for the adapter, every callback and both state handlers. It is final so they
     * all see one instance, and each change to it here is followed by a notify call on
     * mRecyclerAdapter.
     */
    private final List<FeedItemVO> mFeedItemList = new ArrayList<>(60);
    private String mTopicName;
    private int mType;
    /**
     * Set when a request starts and cleared in onLoadSuccess or onLoadFail. While it is set,
     * further loadData calls are dropped rather than queued, so a refresh asked for during a
     * load-more does nothing.
     */
    private boolean mIsLoadingData = false;
    /**
     * Only the latest topic-list request is kept, and onDestroy cancels it.
     */
    private RequestHandle mRequestHandle;
    private LinearLayoutManager mLinearLayoutManager;
    private BaseRecyclerView mRecyclerView;
    /**
     * The adapter is built as a field initializer but reads the action callbacks only when it
     * creates a holder, and by then every field below is set.
     */
    private RecyclerView.Adapter<FeedDataFragment.VH> mRecyclerAdapter = new RecyclerView.Adapter<FeedDataFragment.VH>() {
        @Override
        public FeedDataFragment.VH onCreateViewHolder(ViewGroup parent, int viewType) {
            // The fragment's feed type is handed to each comment holder at creation.
            if (viewType == VIEW_TYPE_PC) {
                return new FeedDataFragment.PcItemViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.feed_pc_item, parent, false), mPcItemActionCallback, mType);
            } else {
                return new FeedDataFragment.RecommendationItemViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.feed_recommendation_item, parent, false), mRecommendationActionCallback);
            }
        }

        @Override
        public void onBindViewHolder(FeedDataFragment.VH viewHolder, int position) {
            // Goes through the final VH.bindData so the holder records the position its click
            // listeners will report.
            viewHolder.bindData(position, mFeedItemList.get(position));
        }

        @Override
        public int getItemCount() {
            return mFeedItemList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Only POI_COMMENT items get the comment card. Every other type becomes a
            // recommendation row, whose bindData reads vo.users.
            return mFeedItemList.get(position).type == ResourceType.POI_COMMENT.value() ? VIEW_TYPE_PC : VIEW_TYPE_USER;
        }

        @Override
        public void onViewRecycled(FeedDataFragment.VH holder) {
            // Lets a comment holder drop its picture data before reuse; the recommendation
            // holder's clear does nothing.
            holder.clear();
            super.onViewRecycled(holder);
        }
    };

    private RefreshCallback mRefreshCallback;
    /**
     * View type ids returned by getItemViewType and by each holder's type().
     */
    public static final int VIEW_TYPE_PC = 1;
    public static final int VIEW_TYPE_USER = 2;

    /**
     * Click handlers for comment cards. Each method receives the adapter position the holder
     * stored at bind time and looks the item up again in mFeedItemList.
     */
    private PcItemViewHolder.ActionCallback mPcItemActionCallback = new PcItemViewHolder.ActionCallback() {
        @Override
        public void userClicked(int position) {
            FeedItemVO vo = mFeedItemList.get(position);
            if (vo.user != null) {
                // vo.user is the person named in the card header for like or repost items, as
                // opposed to the comment author that pcUserClicked opens.
                startActivity(new Intent(getActivity(), ProfileActivity.class).putExtra(ProfileActivity.EXTRA_UID, vo.user.id));
            }
        }

        @Override
        public void pcUserClicked(int position) {
            FeedItemVO vo = mFeedItemList.get(position);
            if (vo.poiCommentVO != null) {
                startActivity(new Intent(getActivity(), ProfileActivity.class).putExtra(ProfileActivity.EXTRA_UID, vo.poiCommentVO.user_id));
            }
        }

        @Override
        public void pcClicked(int position) {
            FeedItemVO vo = mFeedItemList.get(position);
            if (vo.poiCommentVO != null) {
                // The comment object is put into the intent under PcCommentActivity's key, though
                // the screen started is ImpressionDetailActivity.
                startActivity(new Intent(getActivity(), ImpressionDetailActivity.class).putExtra(PcCommentActivity.EXTRA_COMMENT_VO, vo.poiCommentVO));
            }
        }

        @Override
        public void repostClicked(int position) {

        }

        @Override
        public void cancelRepost(int position) {

        }

        @Override
        public void likeClicked(final int position) {
            // With no signed-in user a login dialog opens with no callback, so the like is not
            // retried after login.
            if (BrinenexApplication.getUser_2() == null) {
                LoginDialog.login(getActivity(), null, null);
                return;
            }

            FeedItemVO vo = mFeedItemList.get(position);
            if (vo.poiCommentVO == null) {
                return;
            }

            // Chooses unlike or like from the current local flag, and neither branch changes the
            // item here. The new state arrives only through the INTENT_ACTION_PC_LIKE_CHANGED
            // broadcast sent on success, which every registered fragment turns into onLikeChanged.
            // On failure nothing changes.
            if (vo.poiCommentVO.liked) {
                // The handler is tagged with the comment uuid, so the response names its comment
                // even if the list was reloaded meanwhile. Rows are then matched by uuid, not by
                // position.
                PoiCommentConnectionManager.unlikeComment(getActivity(), vo.poiCommentVO.uuid, BrinenexApplication.getUser_2().auth_token, new TaggedHttpResponseHandler<Integer, String>(vo.poiCommentVO.uuid) {
                    @Override
                    public void onSuccess(String uuid, int statusCode, Integer likeCount) {
                        // The extra keys "pc_uuid", "like" and "count" must match the ones read in
                        // mPcLikeChangedReceiver.
                        LocalBroadcastManager.getInstance(BrinenexApplication.getContext()).sendBroadcast(new Intent(Contants.INTENT_ACTION_PC_LIKE_CHANGED).putExtra("pc_uuid", uuid).putExtra("like", false).putExtra("count", likeCount));
                    }

                    @Override
                    public void onFailure(String uuid, int statusCode, Throwable e) {

                    }
                });

            } else {
                PoiCommentConnectionManager.likeComment(getActivity(), vo.poiCommentVO.uuid, BrinenexApplication.getUser_2().auth_token, new TaggedHttpResponseHandler<Integer, String>(vo.poiCommentVO.uuid) {
                    @Override
                    public void onSuccess(String uuid, int statusCode, Integer likeCount) {
                        LocalBroadcastManager.getInstance(BrinenexApplication.getContext()).sendBroadcast(new Intent(Contants.INTENT_ACTION_PC_LIKE_CHANGED).putExtra("pc_uuid", uuid).putExtra("like", true).putExtra("count", likeCount));
                    }

                    @Override
                    public void onFailure(String uuid, int statusCode, Throwable e) {

                    }
                });
            }
        }

        @Override
        public void commentClicked(int position) {
            FeedItemVO vo = mFeedItemList.get(position);
            if (vo.poiCommentVO != null) {
                // Opens the same screen as pcClicked, plus a flag asking it to start a new
                // comment.
                startActivity(new Intent(getActivity(), ImpressionDetailActivity.class)
                                .putExtra(PcCommentActivity.EXTRA_COMMENT_VO, vo.poiCommentVO)
                                .putExtra(PcCommentActivity.EXTRA_REQUEST_ADD_NEW_COMMENT, true)
                );
            }
        }

        @Override
        public void journalClicked(int position) {
            FeedItemVO vo = mFeedItemList.get(position);
            // Does nothing when the comment has no journal url.
            if (vo.poiCommentVO != null && !StrUtils.isEmpty(vo.poiCommentVO.journalUrl)) {
                startActivity(new Intent(getActivity(), JournalDetailActivity.class)
                        .putExtra("journal_url", vo.poiCommentVO.journalUrl));
            }
        }
    };

    /**
     * Pending requests are kept here so onDestroy can cancel them. Handles are added but not
     * removed once their requests finish.
     */
    private final ArrayList<RequestHandle> mReloadRecommendedUsersRequestHandles = new ArrayList<>();
    private final ArrayList<RequestHandle> mCancelUserActionRequestHandles = new ArrayList<>();

    /**
     * Click handlers for recommendation rows. position is an adapter position and userIndex is a
     * slot index within that row's user list.
     */
    private RecommendationItemViewHolder.ActionCallback mRecommendationActionCallback = new RecommendationItemViewHolder.ActionCallback() {
        @Override
        public void reload(int position) {
            // The auth token is optional here, so null is sent when nobody is signed in. The
            // handler is tagged with the position, so the response knows which row asked even if
            // the list changes in between.
            RequestHandle requestHandle = FindConnectionManager.getRecommendedUsers(
                    getActivity(),
                    BrinenexApplication.getUser_2() == null ? null : BrinenexApplication.getUser_2().auth_token,
                    new TaggedHttpResponseHandler<List<UserVO>, Integer>(position) {
                        @Override
                        public void onSuccess(Integer position, int statusCode, List<UserVO> users) {
                            // The list may have been refreshed while the request ran. The position
                            // is therefore checked for range and for still holding a USER item
                            // before its users are replaced, and an empty response keeps the old
                            // users.
                            if (Utils.outOfBounds(position, mFeedItemList)) {
                                return;
                            }
                            FeedItemVO vo = mFeedItemList.get(position);
                            if (Utils.emptyCollection(users) || vo.type != ResourceType.USER.value()) {
                                return;
                            }

                            vo.users.clear();
                            vo.users.addAll(users);
                            // Rebinds only this row; RecommendationItemViewHolder.bindData adds or
                            // hides slots to fit the new user count.
                            mRecyclerAdapter.notifyItemChanged(position);
                        }

                        @Override
                        public void onFailure(Integer position, int statusCode, Throwable error) {

                        }
                    }
            );

            mReloadRecommendedUsersRequestHandles.add(requestHandle);
        }

        @Override
        public void changeFollowState(int position, int userIndex) {
            Logger.e(tag, "changeFollowState: " + position + ", " + userIndex);
            if (BrinenexApplication.getUser_2() == null) {
                // The position and slot travel as the dialog's payload and come back as obj in
                // success, which casts them back to int[]{position, userIndex}.
                LoginDialog.login(getActivity(), new int[]{position, userIndex}, new LoginDialog.LoginCallBack() {
                    @Override
                    public void start(Object obj) {

                    }

                    @Override
                    public void success(Object obj) {
                        int[] positionAndIndex = (int[]) obj;
                        // Only the slot is range-checked here, not the position.
                        FeedItemVO vo = mFeedItemList.get(positionAndIndex[0]);
                        if (Utils.outOfBounds(positionAndIndex[1], vo.users)) {
                            return;
                        }
                        final UserVO user = vo.users.get(positionAndIndex[1]);
                        // Tagging with the UserVO taken from vo.users means the success handler
                        // flips the flag on that same object.
                        UserConnectionManager.followUser(getActivity(), user.id, BrinenexApplication.getUser_2().auth_token, new TaggedHttpResponseHandler<String, UserVO>(user) {
                            @Override
                            public void onSuccess(UserVO taggedUser, int statusCode, String result) {
                                // The local flag is inverted rather than read from the response.
                                // The FRIEND_LIST_CHANGED event then lets
                                // mFriendListChangedEventHandler restyle every visible slot
                                // showing this user.
                                taggedUser.followed = !taggedUser.followed;

                                MainContext.sController.raiseEvent(MainContext.MainEvent.FRIEND_LIST_CHANGED, taggedUser);

                                // After a login the whole feed is reloaded from the first page, on
                                // top of the event update.
                                loadData(0);
                            }

                            @Override
                            public void onFailure(UserVO taggedUser, int statusCode, Throwable e) {

                            }
                        });
                    }

                    @Override
                    public void cancel(Object obj) {

                    }
                });

                return;
            }

            FeedItemVO vo = mFeedItemList.get(position);
            if (Utils.outOfBounds(userIndex, vo.users)) {
                return;
            }
            final UserVO user = vo.users.get(userIndex);
            // Same follow toggle as the login path, without the reload.
            UserConnectionManager.followUser(getActivity(), user.id, BrinenexApplication.getUser_2().auth_token, new TaggedHttpResponseHandler<String, UserVO>(user) {
                @Override
                public void onSuccess(UserVO taggedUser, int statusCode, String result) {
                    taggedUser.followed = !taggedUser.followed;

                    MainContext.sController.raiseEvent(MainContext.MainEvent.FRIEND_LIST_CHANGED, taggedUser);
                }

                @Override
                public void onFailure(UserVO taggedUser, int statusCode, Throwable e) {

                }
            });
        }

        @Override
        public void checkUserProfile(int position, int userIndex) {
            Logger.e(tag, "checkUserProfile: " + position + ", " + userIndex);
            // The slot index comes from indexOf on the tapped view. A value of -1, or a slot
            // beyond the user list, is rejected by outOfBounds.
            FeedItemVO vo = mFeedItemList.get(position);
            if (Utils.outOfBounds(userIndex, vo.users)) {
                return;
            }

            startActivity(new Intent(getActivity(), ProfileActivity.class)
                            .putExtra(ProfileActivity.EXTRA_UID, vo.users.get(userIndex).id)
            );
        }

        @Override
        public void search() {
            // After a successful login the invite screen opens, so the user does not have to tap
            // again.
            if (BrinenexApplication.getUser_2() == null) {
                LoginDialog.login(getActivity(), null, new LoginDialog.LoginCallBack() {
                    @Override
                    public void start(Object obj) {

                    }

                    @Override
                    public void success(Object obj) {
                        startActivity(new Intent(getActivity(), InviteFriendActivity.class));
                    }

                    @Override
                    public void cancel(Object obj) {

                    }
                });

                return;
            }

            startActivity(new Intent(getActivity(), InviteFriendActivity.class));
        }
    };

    /**
     * Receives FRIEND_LIST_CHANGED, raised by this fragment or elsewhere, with the changed UserVO
     * as its first argument.
     */
    private EventHandler mFriendListChangedEventHandler = new EventHandler(MainContext.MainEvent.FRIEND_LIST_CHANGED, "") {
        @Override
        public void handle(Object... args) {
            UserVO userVO = (UserVO) args[0];
            if (userVO == null) {
                return;
            }

            // position counts every item, including skipped ones, so it always matches the adapter.
            int position = -1;
            for (FeedItemVO vo : mFeedItemList) {
                position++;
                if (vo.type != ResourceType.USER.value()) {
                    continue;
                }

                int userIndex = -1;
                for (UserVO user : vo.users) {
                    userIndex++;
                    // Users are matched by id, so a user who appears in several recommendation
                    // rows is updated in each. The model is updated first, and setFollowState then
                    // restyles the view only if that row is on screen.
                    if (user.id == userVO.id) {
                        user.followed = userVO.followed;
                        setFollowState(position, userIndex, userVO.followed);
                    }
                }
            }
        }
    };

    /**
     * Registered and unregistered with the view's lifecycle, so like changes broadcast while the
     * view does not exist are not applied to mFeedItemList.
     */
    private BroadcastReceiver mPcLikeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Contants.INTENT_ACTION_PC_LIKE_CHANGED.equals(intent.getAction())) {
                // Missing extras fall back to unliked and a count of zero.
                onLikeChanged(intent.getStringExtra("pc_uuid"), intent.getBooleanExtra("like", false), intent.getIntExtra("count", 0));
            }
        }
    };

    /**
     * Arguments survive fragment recreation, which is why the type and topic are read back in
     * onCreate instead of being set directly on fields.
     */
    public static FeedDataFragment createInstance(int type, String topicName) {
        Bundle bundle = new Bundle();
        bundle.putString("topic_name", topicName);
        bundle.putInt("type", type);

        FeedDataFragment instance = new FeedDataFragment();
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * Defaults to the newest-first feed.
     */
    public static FeedDataFragment createInstance(String topicName) {
        return createInstance(TYPE_FEED_NEW, topicName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the arguments before super.onCreate. Without arguments, mType stays 0, which is
        // treated as not hot, and mTopicName stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mType = bundle.getInt("type");
            mTopicName = bundle.getString("topic_name");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so no container supplies layout params for the root.
        View view = View.inflate(getActivity(), R.layout.feed_tab_data_fragment, null);
        initView(view);

        // A list kept while the view was recreated is reused without a new request. The first load
        // is posted so it runs after onCreateView returns, once mRecyclerView is set up for
        // onLoadSuccess and onLoadFail.
        if (Utils.emptyCollection(mFeedItemList)) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    loadData(0);
                }
            });
        }

        // Paired with the removals in onDestroyView; adding without removing would leave the
        // controller holding this fragment's handler.
        MainContext.sController.addEventHandler(mFriendListChangedEventHandler);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mPcLikeChangedReceiver, new IntentFilter(Contants.INTENT_ACTION_PC_LIKE_CHANGED));

        return view;
    }

    @Override
    public void onDestroyView() {
        MainContext.sController.removeEventHandler(mFriendListChangedEventHandler);

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPcLikeChangedReceiver);
        super.onDestroyView();
    }

    private void initView(View layout) {
        // The layout's inner scroll view must be a BaseRecyclerView, whose load-more callback
        // drives paging.
        mRecyclerView = (BaseRecyclerView) layout.findViewById(R.id.id_stickynavlayout_innerscrollview);

        mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mLinearLayoutManager.setSmoothScrollbarEnabled(true);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        mRecyclerView.setLoadMoreEnabled(true);
        mRecyclerView.setLoadMoreCallback(new BaseRecyclerView.LoadMoreCallback() {
            @Override
            public void loadMore() {
                // -1 is the load-more mode: loadData pages after the last comment, and
                // onLoadSuccess appends.
                loadData(-1);
            }
        });
    }

    /**
     * Returns the feed type from the arguments, TYPE_FEED_NEW or TYPE_FEED_HOT when built through
     * createInstance.
     */
    public int getType() {
        return mType;
    }

    /**
     * refresh data
     */
    public void refresh() {
        // Ignored while a load is already running.
        loadData(0);
    }

    /**
     * type is a mode, not the feed type: 0 replaces the list from the first page and -1 appends
     * the next page. The handler closures carry it on to onLoadSuccess and onLoadFail.
     */
    private void loadData(final int type) {
        if (mIsLoadingData) {
            return;
        }
        mIsLoadingData = true;

        String updatedAt = null;

        // when loading more, page from the creation time of the last comment in the list
        if (type == -1) {
            // Recommendation rows have no comment and are skipped. If no comment is found,
            // updatedAt stays null and the request is sent with no cursor.
            for (int i = mFeedItemList.size() - 1; i >= 0 && updatedAt == null; i--) {
                FeedItemVO feedItemVO = mFeedItemList.get(i);
                if (feedItemVO != null && feedItemVO.poiCommentVO != null) {
                    updatedAt = feedItemVO.poiCommentVO.created_at;
                }
            }
        }

        // Hot order is chosen from mType, the fragment's feed type, not from the mode argument.
        mRequestHandle = FindConnectionManager.getTopicDetailList(
                getActivity(),
                mTopicName,
                mType == TYPE_FEED_HOT,
                updatedAt,
                new HttpResponseHandler<TopicDetailListVO>() {
                    @Override
                    public void onSuccess(int statusCode, TopicDetailListVO responseVO) {
                        // A null body is treated as a failure, so the loading flag and the refresh
                        // indicator are still reset.
                        if (responseVO != null) {
                            onLoadSuccess(type, responseVO.mFeedList);
                        } else {
                            onLoadFail(type);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable e) {
                        onLoadFail(type);
                    }
                }

        );
    }

    /**
     * Resets the guard so the next loadData can run, and leaves the list as it was.
     */
    private void onLoadFail(int type) {
        mIsLoadingData = false;

        // Only the load-more mode turned on the load-more indicator, so only that mode turns it
        // off here.
        if (type == -1) {
            mRecyclerView.setLoadingMore(false);
        }

        if (mRefreshCallback != null) {
            mRefreshCallback.endRefresh();
        }
    }

    private void onLoadSuccess(int type, List<FeedItemVO> list) {
        mIsLoadingData = false;
        // Turned off in every mode, including when no load-more was running.
        mRecyclerView.setLoadingMore(false);

        if (!Utils.emptyCollection(list)) {
            // Modes 0 and 1 replace the list. Example: with 30 items shown and a refresh returning
            // 20, the list becomes those 20 and the whole adapter is redrawn.
            if (type == 1 || type == 0) {
                mFeedItemList.clear();
                mFeedItemList.addAll(list);
                mRecyclerAdapter.notifyDataSetChanged();
            } else if (type == -1) {
                int size = mFeedItemList.size();
                mFeedItemList.addAll(list);

                // Example: with 20 items shown and 10 arriving, the new rows are reported as
                // inserted at 20 with a count of 10. Existing rows keep their positions, so their
                // holders' stored positions stay valid.
                mRecyclerAdapter.notifyItemRangeInserted(size, list.size());
            }
        } else {
            // An empty refresh keeps the current list and only redraws it; an empty load-more
            // changes nothing.
            if (type == 0) {
                mRecyclerAdapter.notifyDataSetChanged();
            }
        }

        if (mRefreshCallback != null) {
            mRefreshCallback.endRefresh();
        }
    }

    /**
     * Finds the row by feed item id, rewrites its like count, then toggles the comment's liked
     * flag. The flag is toggled only when that row's holder is on screen.
     */
    private void setLikeSuccessResult(int fid, int like) {
        int pos = indexOfFeedItem(fid);
        if (pos < 0) {
            return;
        }

        // findViewHolderForPosition returns null for rows that are not laid out, so off-screen
        // rows are skipped.
        RecyclerView.ViewHolder vh = mRecyclerView.findViewHolderForPosition(pos);
        if (vh != null && vh instanceof PcItemViewHolder) {
            PcItemViewHolder holder = (PcItemViewHolder) vh;

            if (like > 0) {
                // A positive count is shown as a number, otherwise a fixed label.
                holder.mLikeText.setText("" + like);
            } else {
                holder.mLikeText.setText("赞");
            }

            FeedItemVO vo = mFeedItemList.get(pos);
            vo.poiCommentVO.liked = !vo.poiCommentVO.liked;
            if (vo.poiCommentVO.liked) {
                Utils.setLeftDrawable(getActivity(), holder.mLikeText, R.drawable.impression_usefull_checked);
            } else {
                Utils.setLeftDrawable(getActivity(), holder.mLikeText, R.drawable.pc_card_unlike);
                hasCancelRepost(fid);
            }
        }
    }

    private void hasCancelRepost(int fid) {
    }

    private void onRepostCanceled() {

    }

    /**
     * Scans the list by id and returns the first matching adapter position, or -1 when no item
     * matches.
     */
    private int indexOfFeedItem(int fid) {
        int index = -1;
        for (FeedItemVO vo : mFeedItemList) {
            index++;
            if (vo.id == fid) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Applies a like change to every row holding the comment with this uuid. The loop does not
     * stop at the first match, so one comment can appear in several rows. The liked flag and count
     * are stored for every match, but views are touched only for rows that are currently on screen.
     */
    private void onLikeChanged(String uuid, boolean like, int count) {
        if (TextUtils.isEmpty(uuid)) {
            return;
        }

        int index = 0;
        for (int max = mFeedItemList.size(); index < max; index++) {
            FeedItemVO feedItemVO = mFeedItemList.get(index);

            // Recommendation rows have no comment and are skipped.
            if (feedItemVO.poiCommentVO == null || !uuid.equals(feedItemVO.poiCommentVO.uuid)) {
                continue;
            }
            // The model is updated before the view, so a later rebind shows the same state.
            feedItemVO.poiCommentVO.liked = like;
            feedItemVO.poiCommentVO.likes = count;

            RecyclerView.ViewHolder vh = mRecyclerView.findViewHolderForPosition(index);
            if (vh != null && vh instanceof PcItemViewHolder) {
                PcItemViewHolder holder = (PcItemViewHolder) vh;

                if (count > 0) {
                    holder.mLikeText.setText("" + count);
                } else {
                    holder.mLikeText.setText("赞");
                }

                // A like shows the action time from feedItemVO.time and hides the tip. An unlike
                // shows the tip and hides the time, and mHasCanceledUserAction records which case
                // applies.
                if (like) {
                    Utils.setLeftDrawable(getActivity(), holder.mLikeText, R.drawable.impression_usefull_checked);
                    feedItemVO.mHasCanceledUserAction = false;
                    holder.mActionTip.setVisibility(View.GONE);
                    holder.mActionTip.setOnClickListener(null);
                    holder.mActionTime.setVisibility(View.VISIBLE);
                    // Date reads feedItemVO.time as milliseconds since the epoch.
                    holder.mActionTime.setText(StrUtils.getFormatDate(new Date(feedItemVO.time)));
                } else {
                    Utils.setLeftDrawable(getActivity(), holder.mLikeText, R.drawable.pc_card_unlike);
                    feedItemVO.mHasCanceledUserAction = true;
                    holder.mActionTip.setVisibility(View.VISIBLE);
                    holder.mActionTip.setText("已取消赞");
                    holder.mActionTip.setOnClickListener(null);
                    holder.mActionTime.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Styles slot userIndex of the row at position as followed or not. Nothing happens if that row
     * is off screen, now holds a comment card, or has fewer slots.
     */
    private void setFollowState(int position, int userIndex, boolean followed) {
        RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForPosition(position);
        if (holder != null && holder instanceof RecommendationItemViewHolder) {
            RecommendationItemViewHolder vh = (RecommendationItemViewHolder) holder;

            // Checked against the holder's slot views, not against the item's user list.
            if (Utils.outOfBounds(userIndex, vh.mFollowStateViews)) {
                return;
            }

            if (followed) {
                vh.mFollowStateViews.get(userIndex).setBackgroundResource(R.drawable.shape_green_solid);
                vh.mFollowStateTextViews.get(userIndex).setTextColor(getActivity().getResources().getColor(R.color.common_white));
                vh.mFollowStateTextViews.get(userIndex).setText("已关注");
                vh.mFollowStateImageViews.get(userIndex).setImageResource(R.drawable.followed);
            } else {
                vh.mFollowStateViews.get(userIndex).setBackgroundResource(R.drawable.shape_green_border_white_solid);
                vh.mFollowStateTextViews.get(userIndex).setTextColor(getActivity().getResources().getColor(R.color.common_green));
                vh.mFollowStateTextViews.get(userIndex).setText("关注");
                vh.mFollowStateImageViews.get(userIndex).setImageResource(R.drawable.follow);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the topic request and every recommendation-reload handle this fragment kept.
        ConnectionManager.cancel(mRequestHandle);
        for (RequestHandle handle : mReloadRecommendedUsersRequestHandles) {
            ConnectionManager.cancel(handle);
        }
        for (RequestHandle handle : mCancelUserActionRequestHandles) {
            ConnectionManager.cancel(handle);
        }
        super.onDestroy();
    }

    /**
     * Base holder that stores the adapter position at bind time. Its click listeners report that
     * stored value rather than asking the RecyclerView.
     */
    private static abstract class VH extends RecyclerView.ViewHolder {
        int mPositionInAdapter;

        public VH(View itemView) {
            super(itemView);
        }

        /**
         * Final, so subclasses cannot skip recording the position before binding.
         */
        public final void bindData(int position, FeedItemVO vo) {
            this.mPositionInAdapter = position;
            bindData(vo);
        }

        public abstract void bindData(FeedItemVO vo);

        public abstract int type();

        public abstract void clear();
    }

    /**
     * Comment card showing the author, photos, rating, place, text, topics, journal name and like
     * and comment counts. Each tap goes to ActionCallback with mPositionInAdapter.
     */
    private static class PcItemViewHolder extends FeedDataFragment.VH {
        private ActionCallback mActionCallback;
        private int mType;
        private View mUserInfoLayout;
        private TextView mActionTime;
        private TextView mActionTip;
        private View mUserLayout;
        private TextView mUserName;
        private TextView mUserActionText;
        private BaseSimpleDraweeView mAvatarBaseSimpleDraweeView;
        private View mPcUserLayouView;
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
        private View.OnClickListener mCancelRepostOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionCallback != null) {
                    mActionCallback.cancelRepost(mPositionInAdapter);
                }
            }
        };

        /**
         * Implemented by the fragment's mPcItemActionCallback; every position passed is an adapter
         * position.
         */
        interface ActionCallback {
            void userClicked(int position);

            void pcUserClicked(int position);

            void pcClicked(int position);

            void repostClicked(int position);

            void cancelRepost(int position);

            void likeClicked(int position);

            void commentClicked(int position);

            void journalClicked(int position);
        }

        public PcItemViewHolder(View itemView, ActionCallback actionCallback, int type) {
            super(itemView);

            mActionCallback = actionCallback;
            mType = type;

            mUserInfoLayout = itemView.findViewById(R.id.user_info_layout);
            mActionTime = (TextView) itemView.findViewById(R.id.user_action_time);
            mActionTip = (TextView) itemView.findViewById(R.id.action_tip);

            mUserLayout = itemView.findViewById(R.id.user_layout);
            mUserName = (TextView) itemView.findViewById(R.id.user_name_text);
            mUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActionCallback != null) {
                        mActionCallback.userClicked(mPositionInAdapter);
                    }
                }
            });
            mUserActionText = (TextView) itemView.findViewById(R.id.user_action_text);

            mAvatarBaseSimpleDraweeView = (BaseSimpleDraweeView) itemView.findViewById(R.id.post_user_avatar);
            mPcUserLayouView = itemView.findViewById(R.id.pc_layout);
            mPcUserName = (TextView) itemView.findViewById(R.id.post_user_name);
            // The avatar, the author block and the author name share one listener, and each opens
            // the comment author's profile.
            View.OnClickListener pcUserClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActionCallback != null) {
                        mActionCallback.pcUserClicked(mPositionInAdapter);
                    }
                }
            };
            mAvatarBaseSimpleDraweeView.setOnClickListener(pcUserClickListener);
            mPcUserLayouView.setOnClickListener(pcUserClickListener);
            mPcUserName.setOnClickListener(pcUserClickListener);
            mPcUserSelfIntro = (TextView) itemView.findViewById(R.id.pc_user_selfintro);

            mPcDatetime = (TextView) itemView.findViewById(R.id.pc_published_time);
            mHotTag = (ImageView) itemView.findViewById(R.id.hot_tag);

            mPictureViewPager = (PictureViewPager) itemView.findViewById(R.id.picture_view_pager);
            // Tapping any picture opens the comment itself; the picture's page index is ignored.
            mPictureViewPager.setOnItemClickListener(new PictureViewPager.OnItemClickListener() {
                @Override
                public void onItemClicked(View view, int position) {
                    if (mActionCallback != null) {
                        mActionCallback.pcClicked(mPositionInAdapter);
                    }
                }
            });
            ViewGroup.LayoutParams params = mPictureViewPager.getLayoutParams();
            // The pager height is four fifths of the screen width minus 16 dp, multiplied before
            // dividing. Example: on a 1080 px wide screen where 16 dp is 48 px, (1080 - 48) * 4 /
            // 5 = 4128 / 5 = 825 px after integer truncation.
            int pictureViewPagerHeight = (ViewUtils.getScreenWidth() - ViewUtils.getPixels(16.f)) * 4 / 5;
            params.height = pictureViewPagerHeight;
            mPictureViewPager.setLayoutParams(params);

            // The rating row opens the comment, as the pictures and the description do.
            itemView.findViewById(R.id.rating_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActionCallback != null) {
                        mActionCallback.pcClicked(mPositionInAdapter);
                    }
                }
            });
            mRatingBar = (RatingBar) itemView.findViewById(R.id.rating_bar);
            mRatingLevelText = (TextView) itemView.findViewById(R.id.rating_level_text);

            mPoiName = (TextView) itemView.findViewById(R.id.poi_name);
            mDesc = (TextView) itemView.findViewById(R.id.desc);
            mDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActionCallback != null) {
                        mActionCallback.pcClicked(mPositionInAdapter);
                    }
                }
            });

            mTopicListView = (TopicListView) itemView.findViewById(R.id.pc_topics);
            mJournalTextView = (TextView) itemView.findViewById(R.id.impression_my_item_plan_name);

            View.OnClickListener likeListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActionCallback != null) {
                        mActionCallback.likeClicked(mPositionInAdapter);
                    }
                }
            };
            mLikeText = (TextView) itemView.findViewById(R.id.like_text);
            mLikeText.setOnClickListener(likeListener);

            View.OnClickListener commentListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActionCallback != null) {
                        mActionCallback.commentClicked(mPositionInAdapter);
                    }
                }
            };
            mCommentText = (TextView) itemView.findViewById(R.id.comment_text);
            mCommentText.setOnClickListener(commentListener);

            View.OnClickListener shareListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActionCallback != null) {
                        mActionCallback.repostClicked(mPositionInAdapter);
                    }
                }
            };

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
        public void bindData(FeedItemVO vo) {
            // The header naming who liked or reposted is shown only for like or repost sub-types
            // that carry a user. The action time and tip start hidden here, and only onLikeChanged
            // shows them.
            if (vo.user != null && (vo.subType == FeedSubType.SUB_TYPE_LIKE.value() || vo.subType == FeedSubType.SUB_TYPE_REPOST.value())) {
                this.mUserInfoLayout.setVisibility(View.VISIBLE);
                this.mUserName.setText(vo.user.name);
                this.mUserActionText.setText(vo.subType == FeedSubType.SUB_TYPE_LIKE.value() ? "赞了" : "转发了");
                this.mActionTime.setVisibility(View.GONE);
                this.mActionTip.setVisibility(View.GONE);
            } else {
                this.mUserInfoLayout.setVisibility(View.GONE);
            }

            // vo.poiCommentVO is read without a check, so a POI_COMMENT item must carry one.
            // updated_at is parsed with the pattern yyyy-MM-dd HH:mm:ss before formatting.
            this.mPcDatetime.setText(StrUtils.getFormatDate(Utils.getDate(vo.poiCommentVO.updated_at, "yyyy-MM-dd HH:mm:ss")));

            ImageUtil.displayAvatar(vo.poiCommentVO.avatar, mAvatarBaseSimpleDraweeView);
            this.mPcUserName.setText(vo.poiCommentVO.username);

            if (StrUtils.isEmpty(vo.poiCommentVO.userIntro)) {
                mPcUserSelfIntro.setVisibility(View.GONE);
            } else {
                mPcUserSelfIntro.setVisibility(View.VISIBLE);
                mPcUserSelfIntro.setText(vo.poiCommentVO.userIntro);
            }

            if (vo.poiCommentVO.hot) {
                this.mHotTag.setVisibility(View.VISIBLE);
            } else {
                this.mHotTag.setVisibility(View.GONE);
            }

            // Empty or null image lists hide the pager and reset its data, so a recycled holder
            // does not keep the previous card's pictures.
            List<String> pictureUrls = vo.poiCommentVO.getImages();
            if (Utils.emptyCollection(pictureUrls)) {
                mPictureViewPager.setVisibility(View.GONE);
                mPictureViewPager.setData(null);
            } else {
                mPictureViewPager.setVisibility(View.VISIBLE);
                mPictureViewPager.setData(pictureUrls, 0, false, false);
            }

            this.mRatingBar.setRating(vo.poiCommentVO.rating);
            // A rating of 0 or less shows a fixed text instead of a level.
            if (vo.poiCommentVO.rating > 0) {
                mRatingLevelText.setText("觉得" + Utils.getRatingLevelText(vo.poiCommentVO.rating));
            } else {
                mRatingLevelText.setText("暂未评星");
            }

            this.mPoiName.setText(vo.poiCommentVO.poi_name);
            if (StrUtils.isEmpty(vo.poiCommentVO.desc)) {
                mDesc.setVisibility(View.GONE);
            } else {
                mDesc.setVisibility(View.VISIBLE);
                this.mDesc.setText(vo.poiCommentVO.desc);
            }

            if (!StrUtils.isEmpty(vo.poiCommentVO.topics)) {
                mTopicListView.setVisibility(View.VISIBLE);
                mTopicListView.setData(vo.poiCommentVO.topics);
            } else {
                mTopicListView.setVisibility(View.GONE);
            }

            // The icon and colour follow the liked flag, and a count of zero shows no text.
            if (vo.poiCommentVO.liked) {
                mLikeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.impression_usefull_checked, 0, 0, 0);
                mLikeText.setTextColor(BrinenexApplication.getContext().getResources().getColor(R.color.common_green));
            } else {
                mLikeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.impression_usefull_unchecked, 0, 0, 0);
                mLikeText.setTextColor(BrinenexApplication.getContext().getResources().getColor(R.color.common_gray));
            }
            if (vo.poiCommentVO.likes > 0) {
                mLikeText.setText(String.valueOf(vo.poiCommentVO.likes));
            } else {
                mLikeText.setText("");
            }
            if (vo.poiCommentVO.comments > 0) {
                mCommentText.setText(String.valueOf(vo.poiCommentVO.comments));
            } else {
                mCommentText.setText("");
            }
            // When a plan name exists it is shown and the published time is blanked. Otherwise the
            // journal text is emptied, so a recycled holder shows none.
            if (vo.poiCommentVO.plan_name != null && !StrUtils.isEmpty(vo.poiCommentVO.plan_name)) {
                mPcDatetime.setText("");
                mJournalTextView.setText(vo.poiCommentVO.plan_name);
            } else {
                mJournalTextView.setText("");
            }
        }

        @Override
        public int type() {
            return VIEW_TYPE_PC;
        }

        @Override
        public void clear() {
            // Called from onViewRecycled to release the pictures.
            mPictureViewPager.setData(null);
        }
    }

    /**
     * Recommendation row built from three entries defined in the layout plus any inflated at bind
     * time. The slot lists run in parallel, so index i in each refers to the same slot and they
     * must grow together.
     */
    private static class RecommendationItemViewHolder extends FeedDataFragment.VH {
        interface ActionCallback {
            void reload(int position);

            void changeFollowState(int position, int userIndex);

            void checkUserProfile(int position, int userIndex);

            void search();
        }

        private ActionCallback mActionCallback;
        private int mUserInfoViewAnchorIndex;
        private LinearLayout mContainer;

        private final ArrayList<View> mUserItemViews = new ArrayList<>(3);
        private final ArrayList<BaseSimpleDraweeView> mAvatars = new ArrayList<>(3);
        private final ArrayList<ImageView> mVipTags = new ArrayList<>(3);
        private final ArrayList<TextView> mUserNames = new ArrayList<>(3);
        private final ArrayList<TextView> mUserDescs = new ArrayList<>(3);
        private final ArrayList<View> mFollowStateViews = new ArrayList<>(3);
        private final ArrayList<TextView> mFollowStateTextViews = new ArrayList<>(3);
        private final ArrayList<ImageView> mFollowStateImageViews = new ArrayList<>(3);
        /**
         * Last follow flag applied to each slot, written by setUserFollowState.
         */
        private final ArrayList<Boolean> mFollowStates = new ArrayList<>(3);

        public RecommendationItemViewHolder(View itemView, ActionCallback actionCallback) {
            super(itemView);

            mActionCallback = actionCallback;
            mContainer = (LinearLayout) itemView.findViewById(R.id.recommendation_container);
            itemView.findViewById(R.id.recommendation_reload).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActionCallback != null) {
                        mActionCallback.reload(mPositionInAdapter);
                    }
                }
            });

            // The three built-in entries reuse the same child ids, so each lookup is scoped to its
            // own entry view.
            View itemView0 = itemView.findViewById(R.id.recommendation_user_0);
            mUserItemViews.add(itemView0);
            mAvatars.add((BaseSimpleDraweeView) itemView0.findViewById(R.id.following_item_avatar));
            mVipTags.add((ImageView) itemView0.findViewById(R.id.user_list_item_vip_tag));
            mUserNames.add((TextView) itemView0.findViewById(R.id.following_item_name));
            mUserDescs.add((TextView) itemView0.findViewById(R.id.following_item_user_desc));

            View followState0 = itemView0.findViewById(R.id.following_item_follow_layout);
            mFollowStateViews.add(followState0);
            mFollowStateImageViews.add((ImageView) followState0.findViewById(R.id.following_item_follow_image));
            mFollowStates.add(false);
            mFollowStateTextViews.add((TextView) followState0.findViewById(R.id.following_item_follow_text));

            View itemView1 = itemView.findViewById(R.id.recommendation_user_1);
            mUserItemViews.add(itemView1);
            mAvatars.add((BaseSimpleDraweeView) itemView1.findViewById(R.id.following_item_avatar));
            mVipTags.add((ImageView) itemView1.findViewById(R.id.user_list_item_vip_tag));
            mUserNames.add((TextView) itemView1.findViewById(R.id.following_item_name));
            mUserDescs.add((TextView) itemView1.findViewById(R.id.following_item_user_desc));

            View followState1 = itemView1.findViewById(R.id.following_item_follow_layout);
            mFollowStateViews.add(followState1);
            mFollowStateImageViews.add((ImageView) followState1.findViewById(R.id.following_item_follow_image));
            mFollowStates.add(false);
            mFollowStateTextViews.add((TextView) followState1.findViewById(R.id.following_item_follow_text));

            View itemView2 = itemView.findViewById(R.id.recommendation_user_2);
            mUserItemViews.add(itemView2);
            mAvatars.add((BaseSimpleDraweeView) itemView2.findViewById(R.id.following_item_avatar));
            mVipTags.add((ImageView) itemView2.findViewById(R.id.user_list_item_vip_tag));
            mUserNames.add((TextView) itemView2.findViewById(R.id.following_item_name));
            mUserDescs.add((TextView) itemView2.findViewById(R.id.following_item_user_desc));

            View followState2 = itemView2.findViewById(R.id.following_item_follow_layout);
            mFollowStateViews.add(followState2);
            mFollowStateImageViews.add((ImageView) followState2.findViewById(R.id.following_item_follow_image));
            mFollowStates.add(false);
            mFollowStateTextViews.add((TextView) followState2.findViewById(R.id.following_item_follow_text));

            // The listeners are fields initialised before this constructor body runs, so they are
            // non-null here. Each one works out its slot by calling indexOf on the clicked view.
            for (View view : mUserItemViews) {
                view.setOnClickListener(mUserItemViewClickListener);
            }

            for (View view : mFollowStateViews) {
                view.setOnClickListener(mFollowStateClickListener);
            }

            itemView.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActionCallback != null) {
                        mActionCallback.search();
                    }
                }
            });
        }

        @Override
        public void bindData(FeedItemVO data) {
            int index = 0;

            // First pass fills the slots that already exist, up to the smaller of the user count
            // and the slot count, and makes them visible.
            for (final int maxIndex = Math.min(data.users.size(), mUserItemViews.size()); index < maxIndex; index++) {
                mUserItemViews.get(index).setVisibility(View.VISIBLE);

                UserVO user = data.users.get(index);
                ImageUtil.displayAvatar(user.avatar, mAvatars.get(index));
                mVipTags.get(index).setVisibility(user.vip ? View.VISIBLE : View.GONE);
                mUserNames.get(index).setText(user.name);

                TextView userDescText = mUserDescs.get(index);
                // Example: 2 journals and 5 comments give "2个行程, 5个印象". With no journals only
                // "5个印象" is shown, and with neither the text stays empty.
                userDescText.setText("");
                if (user.journals > 0) {
                    userDescText.setText(user.journals + "个行程");
                }
                if (user.poi_comments > 0) {
                    if (user.journals > 0) {
                        userDescText.append(", ");
                    }
                    userDescText.append(user.poi_comments + "个印象");
                }

                setUserFollowState(index, user.followed);
            }

            // Second pass runs only when there are more users than slots. It inflates one entry
            // per extra user and appends it to every slot list and to the container; for example,
            // 5 users and 3 slots inflate slots 3 and 4.
            for (; index < data.users.size(); index++) {
                // add if need
                View layout = LayoutInflater.from(BrinenexApplication.getContext()).inflate(R.layout.user_list_item_layout, mContainer, false);
                mUserItemViews.add(layout);
                mContainer.addView(layout);
                layout.setOnClickListener(mUserItemViewClickListener);
                mAvatars.add((BaseSimpleDraweeView) layout.findViewById(R.id.following_item_avatar));
                mVipTags.add((ImageView) layout.findViewById(R.id.user_list_item_vip_tag));
                mUserNames.add((TextView) layout.findViewById(R.id.following_item_name));
                mUserDescs.add((TextView) layout.findViewById(R.id.following_item_user_desc));

                View followState = layout.findViewById(R.id.following_item_follow_layout);
                mFollowStateViews.add(followState);
                mFollowStateImageViews.add((ImageView) followState.findViewById(R.id.following_item_follow_image));
                mFollowStates.add(false);
                mFollowStateTextViews.add((TextView) followState.findViewById(R.id.following_item_follow_text));
                followState.setOnClickListener(mFollowStateClickListener);

                UserVO user = data.users.get(index);
                ImageUtil.displayAvatar(user.avatar, mAvatars.get(index));
                mVipTags.get(index).setVisibility(user.vip ? View.VISIBLE : View.GONE);
                mUserNames.get(index).setText(user.name);

                TextView userDescText = mUserDescs.get(index);
                userDescText.setText("");
                if (user.journals > 0) {
                    userDescText.setText(user.journals + "个行程");
                }
                if (user.poi_comments > 0) {
                    if (user.journals > 0) {
                        userDescText.append(", ");
                    }
                    userDescText.append(user.poi_comments + "个印象");
                }

                setUserFollowState(index, user.followed);
            }

            // Third pass hides leftover slots. Slots are never removed, so binding 5 users and
            // then 2 leaves slots 2 to 4 hidden.
            for (; index < mUserItemViews.size(); index++) {
                mUserItemViews.get(index).setVisibility(View.GONE);
            }
        }

        @Override
        public int type() {
            return VIEW_TYPE_USER;
        }

        @Override
        public void clear() {

        }

        private void setUserFollowState(int index, boolean followed) {
            // Guards against an index beyond the slots; the bindData loops already keep it in
            // range.
            if (Utils.outOfBounds(index, mFollowStates)) {
                return;
            }
            mFollowStates.set(index, followed);

            if (followed) {
                mFollowStateViews.get(index).setBackgroundResource(R.drawable.shape_green_solid);
                TextView followStateView = mFollowStateTextViews.get(index);
                followStateView.setTextColor(ViewUtils.getColor(followStateView.getResources(), R.color.common_white));
                followStateView.setText("已关注");
                mFollowStateImageViews.get(index).setImageResource(R.drawable.followed);
            } else {
                mFollowStateViews.get(index).setBackgroundResource(R.drawable.shape_green_border_white_solid);
                TextView followStateView = mFollowStateTextViews.get(index);
                followStateView.setTextColor(ViewUtils.getColor(followStateView.getResources(), R.color.common_green));
                followStateView.setText("关注");
                mFollowStateImageViews.get(index).setImageResource(R.drawable.follow);
            }
        }

        /**
         * indexOf gives the slot of the tapped entry, which after bindData is also its index in
         * the row's user list.
         */
        private View.OnClickListener mUserItemViewClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionCallback != null) {
                    mActionCallback.checkUserProfile(mPositionInAdapter, mUserItemViews.indexOf(v));
                }
            }
        };

        /**
         * Reports the slot whose follow button was tapped; the fragment decides whether to follow
         * or to ask for a login first.
         */
        private View.OnClickListener mFollowStateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionCallback != null) {
                    mActionCallback.changeFollowState(mPositionInAdapter, mFollowStateViews.indexOf(v));
                }
            }
        };
    }

    /**
     * The callback gets endRefresh after each load that reaches onLoadSuccess or onLoadFail.
     */
    public void setRefreshCallback(RefreshCallback callback) {
        mRefreshCallback = callback;
    }

    /**
     * Lets a host show and hide a refresh indicator; this fragment calls only endRefresh.
     */
    public interface RefreshCallback {
        void startRefresh();

        void endRefresh();
    }
}
