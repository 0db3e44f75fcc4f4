/*
 * Shows a feed of items in a RecyclerView hosted by a parent InspirationFragment, drawing each
 * item as a point-of-interest comment card, a recommended-users card or a journal card according
 * to the item's type. Every request goes through loadData: a full reload, a refresh keyed by the
 * newest item's time, or a load-more keyed by the oldest item's time; onLoadSuccess and onLoadFail
 * then update the static item list, the adapter and the spinners. The holders keep only their
 * bound position and pass clicks to callback objects in the fragment, which look the item up in
 * mFeedItemList by that position. Like and follow changes are spread by a local broadcast and an
 * app event, so every matching row is redrawn. Scrolling the list also slides the activity's home
 * bar and the parent's tabs, and the parent stores that offset so it can be applied again.
 */
package com.jalrarex.brinenex.moudles.find.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.callback.UserLoginCallback;
import com.jalrarex.brinenex.common.controller.EventHandler;
import com.jalrarex.brinenex.common.controller.MainContext;
import com.jalrarex.brinenex.common.dialog.LoginDialog;
import com.jalrarex.brinenex.common.dialog.RepostDialog;
import com.jalrarex.brinenex.common.dialog.SlideUpMenuDialog;
import com.jalrarex.brinenex.common.view.ImageGroupView;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.common.view.recyclerview.BaseRecyclerView;
import com.jalrarex.brinenex.common.view.widget.IndexObservableRecyclerView;
import com.jalrarex.brinenex.connection.ConnectionManager;
import com.jalrarex.brinenex.connection.FindConnectionManager;
import com.jalrarex.brinenex.connection.PoiCommentConnectionManager;
import com.jalrarex.brinenex.connection.UserConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpClient;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.connection.http.TaggedHttpResponseHandler;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.VO.PoiCommentVO;
import com.jalrarex.brinenex.model.VO.UserVO;
import com.jalrarex.brinenex.model.VO.feedFlow.FeedItemVO;
import com.jalrarex.brinenex.model.VO.topic.TopicVO;
import com.jalrarex.brinenex.model.enumType.FeedSubType;
import com.jalrarex.brinenex.model.enumType.ResourceType;
import com.jalrarex.brinenex.model.service.CustomPoiService;
import com.jalrarex.brinenex.moudles.base.BaseFragment;
import com.jalrarex.brinenex.moudles.chat.model.ChatMessage;
import com.jalrarex.brinenex.moudles.comment.PcCommentActivity;
import com.jalrarex.brinenex.moudles.common.PhotoEditViewActivity;
import com.jalrarex.brinenex.moudles.find.adapter.FindPoiJournalHolder;
import com.jalrarex.brinenex.moudles.home.HomeActivity;
import com.jalrarex.brinenex.moudles.home.fragment.InspirationFragment;
import com.jalrarex.brinenex.moudles.impression.CreatePoiCommentSelectPoiActivity;
import com.jalrarex.brinenex.moudles.impression.MyPoiCommentsActivity;
import com.jalrarex.brinenex.moudles.impression.detail.ImpressionDetailActivity;
import com.jalrarex.brinenex.moudles.journal.JournalDetailActivity;
import com.jalrarex.brinenex.moudles.location.LocationDetailActivity;
import com.jalrarex.brinenex.moudles.topic.TopicLastActivity;
import com.jalrarex.brinenex.moudles.topic.view.TopicListView;
import com.jalrarex.brinenex.moudles.user.InviteFriendActivity;
import com.jalrarex.brinenex.moudles.user.ProfileActivity;
import com.jalrarex.brinenex.util.Contants;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.NetWork;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;
import com.jalrarex.common.base.BaseTask;
import com.loopj.android.http.RequestHandle;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FeedFollowFragment extends BaseFragment implements ObservableScrollViewCallbacks{
    /**
     * Default value of mType and the only type for which loadData sends a request, receivers are
     * registered and the login tip footer is built.
     */
    public static final int TYPE_FEED_FOLLOWING = 0x66;
    /**
     * Returned by PcItemViewHolder.type(). This is a holder tag, not the adapter view type, which
     * comes from FeedItemVO.type.
     */
    public static final int VIEW_TYPE_PC = 1;
    public static final int VIEW_TYPE_USER = 2;

    private static final String tag = "FeedFollowFragment";
    private static final int GET_POI = 1000;
    /**
     * Replaced in onCreate by the "type" argument when arguments exist. Holders take a copy at
     * creation to decide whether the published time is shown.
     */
    private int mType = TYPE_FEED_FOLLOWING;
    /**
     * When true, onCreateView skips the first load and the host must call lazyLoad to start it.
     */
    private boolean mIsLazyLoad = false;

    private String mTopicName;

    /**
     * Used only by showShare, which shares the first topic in this list and does nothing while it
     * is empty.
     */
    private final List<TopicVO> mTopics = new ArrayList<TopicVO>(3);
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private IndexObservableRecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private TextView mErrorTip;

    /**
     * Created in initView only for TYPE_FEED_FOLLOWING. The receivers and the response handler
     * that touch it are used only for that type, so they never see it null.
     */
    private View mLoginTip;

    /**
     * Registered in onCreateView for the following feed. After a login it hides the login tip and
     * reloads from scratch so the feed switches to the user's own token.
     */
    private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(Contants.INTENT_ACTION_LOGIN_AND_SYNC_SUCCESS.equals(intent.getAction())){
                mLoginTip.setVisibility(View.GONE);
                loadData(0);
            }
        }
    };

    /**
     * Reloads with action 0 after logout. While no user is signed in, loadData sends only that
     * kind of request, with a null token.
     */
    private BroadcastReceiver mUserLogoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(Contants.INTENT_ACTION_USER_LOGOUT.equals(intent.getAction())){
                loadData(0);
            }
        }
    };

    private OnLoadTimeListener mLoadTimeListener;
    private RepostDialog mRepostdialog ;

    /**
     * Pull to refresh picks the action from the list state: an empty list needs a full reload (0),
     * while a filled list asks for items newer than its first entry (1).
     */
    private final SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if(Utils.emptyCollection(mFeedItemList)){
                loadData(0);
            }else {
                loadData(1);

            }
        }
    };

    // 数据列表.
    private boolean mIsLoadingData = false;
    /**
     * Static, so one list is shared by every instance of this fragment and outlives view and
     * fragment recreation. Because of this, onCreateView and lazyLoad skip the first load when
     * items are already present. The 60 is only the initial capacity.
     */
    private static final List<FeedItemVO> mFeedItemList = new ArrayList<FeedItemVO>(60);
    /**
     * Handle of the latest feed request, cancelled in onDestroy. Each new loadData request
     * overwrites it.
     */
    private RequestHandle mRequestHandle;

    // 适配器
    private RecyclerView.Adapter<VH> mRecyclerAdapter = new RecyclerView.Adapter<VH>(){

        // The item's type value is used directly as the view type. POI_COMMENT and USER get
        // dedicated holders, and any other value gets a journal holder that also receives the raw
        // view type.
        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            // 点评的item view
            if(viewType == ResourceType.POI_COMMENT.value()){
                View view = LayoutInflater.from(getActivity())
                        .inflate(R.layout.feed_follow_pc_item, parent, false);
                return new PcItemViewHolder(view, mPcItemActionCallback, mType);
            }
            if(viewType == ResourceType.USER.value()){
                // 推荐用户的item view
                View view = LayoutInflater.from(getActivity())
                        .inflate(R.layout.feed_recommendation_item, parent, false);
                return new RecommendationItemViewHolder(view, mRecommendationActionCallback);
            }
            return new FindPoiJournalHolder(getActivity(), LayoutInflater.from(getActivity())
                    .inflate(R.layout.feed_journal_item, parent, false), viewType);
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // Routes through the final VH.bindData, which stores the position before the subclass
            // binds, so later clicks on this row resolve to this index.
            holder.bindData(position, mFeedItemList.get(position));
        }

        @Override
        public int getItemCount() {
            return mFeedItemList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Each item's type must be one of the values that onCreateViewHolder recognises, or it
            // falls through to the journal holder.
            return mFeedItemList.get(position).type;
        }

        @Override
        public void onViewRecycled(VH holder) {
            // Lets each holder drop per-row content before reuse. Only the comment holder does
            // anything here.
            holder.clear();
            super.onViewRecycled(holder);
        }
    };

    /**
     * Receives every click from comment rows. Each method resolves the item from the static list
     * by the position recorded at bind time.
     */
    private PcItemViewHolder.ActionCallback mPcItemActionCallback = new PcItemViewHolder.ActionCallback(){

        @Override
        public void userClicked(int position) {
            FeedItemVO feedItem = mFeedItemList.get(position);
            if(feedItem.user != null){
                startActivity(new Intent(getActivity(), ProfileActivity.class)
                        .putExtra(ProfileActivity.EXTRA_UID, feedItem.user.id));
            }
        }

        @Override
        public void pcUserClicked(int position) {
            FeedItemVO feedItem = mFeedItemList.get(position);
            if(feedItem.poiCommentVO != null){
                startActivity(new Intent(getActivity(), ProfileActivity.class)
                        .putExtra(ProfileActivity.EXTRA_UID, feedItem.poiCommentVO.user_id));
            }
        }

        @Override
        public void pcClicked(int position) {
            FeedItemVO feedItem = mFeedItemList.get(position);
            if(feedItem.poiCommentVO != null){
                Intent intent = new Intent(getActivity(), ImpressionDetailActivity.class)
                        .putExtra(PcCommentActivity.EXTRA_COMMENT_VO, feedItem.poiCommentVO);
                startActivity(intent);
            }
        }

        @Override
        public void followClicked(final int positionInAdapter) {
            final FeedItemVO feedItem = mFeedItemList.get(positionInAdapter);
            // A null comment or an author already followed ends here, matching bindData, which
            // hides the follow button in the followed case.
            if(feedItem.poiCommentVO == null || feedItem.poiCommentVO.followed){
                return;
            }
            if(BrinenexApplication.getUser_2() == null){
                LoginDialog.login(getActivity(), null, null);
                return;
            }
            UserConnectionManager.followUser(getActivity(), feedItem.poiCommentVO.user_id, BrinenexApplication.getUser_2().auth_token, new HttpResponseHandler<String>() {
                @Override
                public void onFailure(int status, Throwable e) {
                    Toast.show("出错了");
                }

                @Override
                public void onSuccess(int status, String result) {
                    // The row is updated only while the fragment is attached. The update uses the
                    // item's current position in the list.
                    if (getActivity() != null) {
                        feedItem.poiCommentVO.followed = true;
                        // feedItem was captured when the click happened. If a reload replaced the
                        // list in the meantime, indexOf finds no match and returns -1, so no row
                        // is notified.
                        int currentPosition = mFeedItemList.indexOf(feedItem);
                        if (currentPosition >= 0) {
                            mRecyclerAdapter.notifyItemChanged(currentPosition);
                        }
                    }
                }
            });


        }

        @Override
        public void likeClicked(int position) {
            if(BrinenexApplication.getUser_2() == null){
                    LoginDialog.login(getActivity(), null, null);
                return;
            }
            FeedItemVO feedItem = mFeedItemList.get(position);
            if(feedItem.poiCommentVO == null){
                return;
            }
            if(feedItem.poiCommentVO.liked){
                // The comment uuid is the handler tag, so the broadcast names the right comment
                // even if the list changed while the request was in flight.
                PoiCommentConnectionManager.unlikeComment(getActivity(), feedItem.poiCommentVO.uuid, BrinenexApplication.getUser_2().auth_token, new TaggedHttpResponseHandler<Integer, String>(feedItem.poiCommentVO.uuid) {
                    @Override
                    public void onSuccess(String pcUuid, int statusCode, Integer likeCount) {
                        // The application context is used for the broadcast because the callback
                        // may run after this fragment is detached.
                        LocalBroadcastManager.getInstance(BrinenexApplication.getContext())
                                .sendBroadcast(new Intent(Contants.INTENT_ACTION_PC_LIKE_CHANGED)
                                        .putExtra("pc_uuid", pcUuid)
                                        .putExtra("like", false)
                                        .putExtra("count", likeCount));
                    }

                    @Override
                    public void onFailure(String pcUuid, int statusCode, Throwable e) {

                    }
                });
            }else{
                // Mirror of the unlike branch: on success it broadcasts like=true with the
                // server's count. Failures are ignored, so the icon stays as it was.
                PoiCommentConnectionManager.likeComment(getActivity(), feedItem.poiCommentVO.uuid, BrinenexApplication.getUser_2().auth_token, new TaggedHttpResponseHandler<Integer, String>(feedItem.poiCommentVO.uuid) {
                    @Override
                    public void onSuccess(String pcUuid, int statusCode, Integer likeCount) {
                        LocalBroadcastManager.getInstance(BrinenexApplication.getContext())
                                .sendBroadcast(new Intent(Contants.INTENT_ACTION_PC_LIKE_CHANGED)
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
            FeedItemVO feedItem = mFeedItemList.get(position);
            if(feedItem.poiCommentVO != null){
                Intent intent = new Intent(getActivity(), ImpressionDetailActivity.class)
                        .putExtra(PcCommentActivity.EXTRA_COMMENT_VO, feedItem.poiCommentVO)
                        .putExtra(PcCommentActivity.EXTRA_REQUEST_ADD_NEW_COMMENT, true);
                startActivity(intent);
            }
        }

        @Override
        public void repostClicked(int position) {

            FeedItemVO feedItem = mFeedItemList.get(position);
            if(feedItem.poiCommentVO != null) {

                if(mRepostdialog == null){
                    mRepostdialog = new RepostDialog(getActivity(), true, true);
                }
                mRepostdialog.setResourceId(feedItem.poiCommentVO.id);
                mRepostdialog.setResourceUUID(feedItem.poiCommentVO.uuid);
                mRepostdialog.setResourceType(ResourceType.POI_COMMENT);
                mRepostdialog.setUserLoginCallback(new UserLoginCallback() {

                    @Override
                    public void login() {
                        // After a login started from the repost dialog,
                        // mUserLoginRepostLoginCallback reposts the comment to Brinenex.
                        showLoginDialog(mUserLoginRepostLoginCallback);

                    }
                });
                // The share link is the app's base URL string with the comment's relative url
                // appended. If the comment has no url, the base URL alone is used for url, site
                // and site URL.
                String url = mContext.getString(R.string.brinenex_url);
                if (!StrUtils.isEmpty(feedItem.poiCommentVO.url)) {
                    url += feedItem.poiCommentVO.url;

                }
                mRepostdialog.setUrl(url);
                mRepostdialog.setChatMessage(ChatMessage.getChatMessage(feedItem.poiCommentVO));
                mRepostdialog.setSite(url);
                mRepostdialog.setSiteUrl(url);
                String desc = feedItem.poiCommentVO.getDesc();
                User currentUser = BrinenexApplication.getUser_2();
                // 不是自己的作品时加上作者
                if (currentUser == null || BrinenexApplication.getUser_2().main_account != feedItem.poiCommentVO.getUserId()) {
                    desc = String.format(mContext.getString(R.string.common_repost_user_format), feedItem.poiCommentVO.getUserName()) + desc;
                }
                mRepostdialog.setText(desc);
                mRepostdialog.setTitle(mContext.getString(R.string.app_name));
                String imageUrl;
                String[] imageUrls = null;
                // With images, the first image becomes the preview and the whole list is copied
                // into an array, each entry prefixed with the image host. For example, two
                // relative paths become two full URLs. Null entries stay null.
                if (!Utils.emptyCollection(feedItem.poiCommentVO.getImages())) {
                    imageUrl = HttpClient.HOST_IMG_URL + feedItem.poiCommentVO.getImages().get(0);
                    imageUrls = feedItem.poiCommentVO
                            .getImages().toArray(
                                    new String[feedItem.poiCommentVO.getImages().size()]);
                    for (int i = 0; i < imageUrls.length; i++) {
                        if (imageUrls[i] != null) {
                            imageUrls[i] = HttpClient.HOST_IMG_URL + imageUrls[i];
                        }
                    }
                } else {
                    // Without images, the share logo URL is the preview and the image array stays
                    // null.
                    imageUrl = mContext.getString(R.string.share_logo_url);
                }
                mRepostdialog.setImageUrl(imageUrl);
                mRepostdialog.setImageArray(imageUrls);

                mRepostdialog.show();
            }
        }

        @Override
        public void journalClicked(int position) {
            FeedItemVO feedItem = mFeedItemList.get(position);
            if(feedItem.poiCommentVO != null && !StrUtils.isEmpty(feedItem.poiCommentVO.journalUrl)){
                Intent intent = new Intent(getActivity(), JournalDetailActivity.class);
                intent.putExtra("journal_url", feedItem.poiCommentVO.journalUrl);
                startActivity(intent);
            }
        }

        @Override
        public void cancelRepost(int position) {
            if(BrinenexApplication.getUser_2() == null){
                LoginDialog.login(getActivity(), null, null);
                return;
            }
            RequestHandle handle = UserConnectionManager.cancelRepostFeed(getActivity(), BrinenexApplication.getUser_2().auth_token, mFeedItemList.get(position).id, new TaggedHttpResponseHandler<Boolean, Integer>(mFeedItemList.get(position).id) {
                @Override
                public void onSuccess(Integer feedItemId, int statusCode, Boolean cancelled) {
                    // Only a true server result marks the item. A false result or a failure leaves
                    // the row unchanged.
                    if(cancelled){
                        hasCancelRepost(feedItemId);
                    }
                }

                @Override
                public void onFailure(Integer feedItemId, int statusCode, Throwable e) {

                }
            });
            // Kept so onDestroy can cancel requests still in flight.
            mCancelUserActionRequestHandles.add(handle);
        }

        @Override
        public void poiLocationClicked(int position) {
            Intent intent = new Intent(getActivity(), LocationDetailActivity.class);
            PoiCommentVO poiCommentVO = mFeedItemList.get(position).poiCommentVO;
            if(poiCommentVO.poi_name != null && poiCommentVO.poi_name.length() > 0) {
                intent.putExtra("location_name", poiCommentVO.poi_name);
            }
            if(poiCommentVO.poi_id > 0) {
                Log.w("poi_id", poiCommentVO.poi_id + " ");
                // poi_id is sent as a string under the same "location_id" key that the
                // location_uuid branch uses.
                intent.putExtra("location_id", poiCommentVO.poi_id + "");
                startActivity(intent);

            } else if(!StrUtils.isEmpty(poiCommentVO.location_uuid)) {
                Log.w("location_uuid", poiCommentVO.location_uuid + " ");
                intent.putExtra("location_id", poiCommentVO.location_uuid);
                startActivity(intent);
            } else if(!StrUtils.isEmpty(poiCommentVO.uuid)){
                Log.w("uuid", poiCommentVO.uuid + " ");
                intent.putExtra("location_entity", new CustomPoiService().toLocation(poiCommentVO));
                startActivity(intent);
            }


        }

        @Override
        public void photoClicked(int position, int imageIndex) {
            PoiCommentVO poiCommentVO = mFeedItemList.get(position).poiCommentVO;
            if(poiCommentVO != null && poiCommentVO.getImages() != null && poiCommentVO.getImages().size() > 0) {
                List<String> imagesArray = poiCommentVO.getImages();
                if (imageIndex < 0 || imageIndex >= imagesArray.size()) imageIndex = 0;
                Intent intent = new Intent(getActivity(), PhotoEditViewActivity.class);
                intent.putStringArrayListExtra(PhotoEditViewActivity.EXTRA_PHOTOS_ARRAY_LIST, new ArrayList<String>(poiCommentVO.getImages()));
                intent.putExtra(PhotoEditViewActivity.EXTRA_CURRENT_INDEX, imageIndex);
                intent.putExtra(PhotoEditViewActivity.EXTRA_INFO, poiCommentVO.extra_info);
                intent.putExtra(PhotoEditViewActivity.EXTRA_POI_INFO, poiCommentVO);
                startActivity(intent);
            }
        }
    };

    /**
     * Passed to showLoginDialog from the repost dialog's login hook. After a successful login it
     * reposts inside the app using the dialog's last settings; cancel and start do nothing.
     */
    private LoginDialog.LoginCallBack mUserLoginRepostLoginCallback = new LoginDialog.LoginCallBack() {

        @Override
        public void success(Object user) {
            if(mRepostdialog != null){
                mRepostdialog.repostToBrinenex();
            }

        }

        @Override
        public void cancel(Object user) {

        }

        @Override
        public void start(Object user) {

        }
    };

    /**
     * Handles of recommended-user reload requests. onDestroy cancels every one of them. Entries
     * are only added, never removed.
     */
    private final ArrayList<RequestHandle> mReloadRecommendedUsersRequestHandles = new ArrayList<RequestHandle>();
    /**
     * Handles of cancel-repost requests, kept for cancellation in onDestroy like the reload
     * handles.
     */
    private final ArrayList<RequestHandle> mCancelUserActionRequestHandles = new ArrayList<RequestHandle>();

    /**
     * Receives clicks from recommended-user cards. The first int is the card's position in the
     * feed list; the second is the user slot inside the card.
     */
    private RecommendationItemViewHolder.ActionCallback mRecommendationActionCallback = new RecommendationItemViewHolder.ActionCallback() {

        @Override
        public void reload(int position) {
            // The token is optional: a signed-out user still gets recommendations, requested with
            // a null token. The card's position is the handler tag.
            RequestHandle handle = FindConnectionManager.getRecommendedUsers(getActivity(),
                    BrinenexApplication.getUser_2() == null ? null : BrinenexApplication.getUser_2().auth_token,
                    new TaggedHttpResponseHandler<List<UserVO>, Integer>(position) {
                @Override
                public void onSuccess(Integer feedItemPosition, int statusCode, List<UserVO> users) {
                    // The list may have been reloaded or shrunk since the request was sent. A
                    // stale position is dropped, and only a card that is still a USER item gets
                    // the new users.
                    if (Utils.outOfBounds(feedItemPosition, mFeedItemList)) {
                        return;
                    }
                    FeedItemVO feedItem = mFeedItemList.get(feedItemPosition);
                    if(!Utils.emptyCollection(users) && feedItem.type == ResourceType.USER.value()){
                        // The card's users are replaced in place and the card is redrawn through
                        // notifyItemChanged, which rebinds the holder.
                        feedItem.users.clear();
                        feedItem.users.addAll(users);
                        mRecyclerAdapter.notifyItemChanged(feedItemPosition.intValue());
                    }
                }

                @Override
                public void onFailure(Integer feedItemPosition, int statusCode, Throwable e) {

                }
            });
            mReloadRecommendedUsersRequestHandles.add(handle);
        }

        @Override
        public void changeFollowState(int position, int userItemPosition) {
            Logger.e(tag, "changeFollowState: " + position + ", " + userItemPosition);
            if(BrinenexApplication.getUser_2() == null){
                // 登录成功后再关注
                LoginDialog.login(getActivity(), new int[]{position, userItemPosition}, new LoginDialog.LoginCallBack() {
                    @Override
                    public void success(Object data) {
                        // The argument is treated as the int[] given to login: index 0 is the feed
                        // position and index 1 is the user slot.
                        int[] positions = (int[]) data;
                        FeedItemVO feedItem = mFeedItemList.get(positions[0]);
                        if(Utils.outOfBounds(positions[1], feedItem.users)){
                            return;
                        }
                        UserVO user = feedItem.users.get(positions[1]);
                        UserConnectionManager.followUser(getActivity(), user.id, BrinenexApplication.getUser_2().auth_token, new TaggedHttpResponseHandler<String, UserVO>(user) {
                            @Override
                            public void onSuccess(UserVO userVO, int statusCode, String result) {
                                // The flag is flipped rather than set. FRIEND_LIST_CHANGED then
                                // updates every matching recommended user, and a full reload
                                // follows because the signed-in feed differs.
                                userVO.followed = !userVO.followed;
                                MainContext.sController.raiseEvent(MainContext.MainEvent.FRIEND_LIST_CHANGED, userVO);
                                loadData(0);
                            }

                            @Override
                            public void onFailure(UserVO userVO, int statusCode, Throwable e) {

                            }
                        });
                    }

                    @Override
                    public void cancel(Object data) {

                    }

                    @Override
                    public void start(Object data) {

                    }
                });
                return;
            }
            FeedItemVO feedItem = mFeedItemList.get(position);
            if(Utils.outOfBounds(userItemPosition, feedItem.users)){
                return;
            }
            UserVO user = feedItem.users.get(userItemPosition);
            TaggedHttpResponseHandler<String, UserVO> handler = new TaggedHttpResponseHandler<String, UserVO>(user) {
                @Override
                public void onSuccess(UserVO userVO, int statusCode, String result) {
                    // Same flip and event as the post-login path, but without a reload. The row is
                    // redrawn only through mFriendListChangedEventHandler.
                    userVO.followed = !userVO.followed;
                    MainContext.sController.raiseEvent(MainContext.MainEvent.FRIEND_LIST_CHANGED, userVO);
                }

                @Override
                public void onFailure(UserVO userVO, int statusCode, Throwable e) {

                }
            };
            UserConnectionManager.followUser(getActivity(), user.id, BrinenexApplication.getUser_2().auth_token, handler);
        }

        @Override
        public void checkUserProfile(int position, int userItemPosition) {
            Logger.e(tag, "checkUserProfile: " + position + ", " + userItemPosition);
            FeedItemVO feedItem = mFeedItemList.get(position);
            // The slot index comes from indexOf on the slot views, so a click is ignored when the
            // card has fewer users than slots.
            if(!Utils.outOfBounds(userItemPosition, feedItem.users)){
                startActivity(new Intent(getActivity(), ProfileActivity.class)
                        .putExtra(ProfileActivity.EXTRA_UID, feedItem.users.get(userItemPosition).id));
            }
        }

        @Override
        public void search() {
            if(BrinenexApplication.getUser_2() == null){
                LoginDialog.login(getActivity(), null, new LoginDialog.LoginCallBack() {
                    @Override
                    public void success(Object user) {
                        startActivity(new Intent(getActivity(), InviteFriendActivity.class));
                    }

                    @Override
                    public void cancel(Object user) {

                    }

                    @Override
                    public void start(Object user) {

                    }
                });
            }else{
                startActivity(new Intent(getActivity(), InviteFriendActivity.class));
            }
        }
    };

    /**
     * Comment card. Views are looked up once in the constructor, every click forwards
     * mPositionInAdapter to the callback, and bindData only changes text, images and visibility.
     */
    private static class PcItemViewHolder extends VH {

        /**
         * Only attached to the action tip while the row shows the signed-in user's own repost that
         * has not been cancelled yet. bindData and hasCancelRepost detach it otherwise.
         */
        private View.OnClickListener mCancelRepostOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mActionCallback != null){
                    mActionCallback.cancelRepost(mPositionInAdapter);
                }
            }
        };
        interface ActionCallback{
            void userClicked(int position);
            void pcUserClicked(int position);
            void pcClicked(int position);
            void followClicked(int position);
            void likeClicked(int position);
            void commentClicked(int position);
            void repostClicked(int position);
            void journalClicked(int position);
            void cancelRepost(int position);
            void poiLocationClicked(int position);
            void photoClicked(int position, int imageIndex);
        }

        private ActionCallback mActionCallback;
        /**
         * Copy of the fragment's mType. Outside the following feed the published time is hidden in
         * the constructor and never set.
         */
        private int mType;

        // user
        private View mUserInfoLayout;
        private TextView mActionTime;
        private TextView mActionTip;
        private View mUserLayout;
        private TextView mUserName;
        private TextView mUserActionText;

        // topic
        private TopicListView mTopicListView;

        // pc
        private BaseSimpleDraweeView mAvatarBaseSimpleDraweeView;
        private View mPcUseryoutView;
        private TextView mPcUserName;
        private TextView mPcUserSelfIntro;
        private TextView mPcDatetime;
        private ImageView mHotTag;
        private TextView mFollowBtn;
        private ImageGroupView mImageGroupView;
        private RatingBar mRatingBar;
        private TextView mRatingLevelText;
        private TextView mPoiName;
        private LinearLayout mPoiLocation;
        private TextView mDesc;

        // feedback
        private ImageView mLikeImage;
        private TextView mLikeText;
        private TextView mCommentText;
        private TextView mJournalText;
        /**
         * Called only from onCreateViewHolder with feed_follow_pc_item, which must contain every
         * id looked up here. A missing id fails at the first setOnClickListener on it.
         */
        public PcItemViewHolder(View itemView, ActionCallback actionCallback, int type) {
            super(itemView);
            mActionCallback = actionCallback;
            mType = type;
            // user
            mUserInfoLayout = itemView.findViewById(R.id.user_info_layout);
            mActionTime = (TextView) itemView.findViewById(R.id.user_action_time);
            mActionTip = (TextView) itemView.findViewById(R.id.action_tip);
            mUserLayout = itemView.findViewById(R.id.user_layout);
            mUserName = (TextView) itemView.findViewById(R.id.user_name_text);
            mUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mActionCallback != null){
                        mActionCallback.userClicked(mPositionInAdapter);
                    }
                }
            });
            mUserActionText = (TextView) itemView.findViewById(R.id.user_action_text);

            // topic
            mTopicListView = (TopicListView) itemView.findViewById(R.id.pc_topics);

            // pc
            mAvatarBaseSimpleDraweeView = (BaseSimpleDraweeView) itemView.findViewById(R.id.post_user_avatar);
            mPcUseryoutView =  itemView.findViewById(R.id.pc_layout);

            mPcUserName = (TextView) itemView.findViewById(R.id.post_user_name);
            // One listener is shared by the avatar, the author layout and the author name, so all
            // three open the author's profile.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mActionCallback != null){
                        mActionCallback.pcUserClicked(mPositionInAdapter);
                    }
                }
            };
            mAvatarBaseSimpleDraweeView.setOnClickListener(onClickListener);
            mPcUseryoutView.setOnClickListener(onClickListener);
            mPcUserName.setOnClickListener(onClickListener);
            mPcUserSelfIntro = (TextView) itemView.findViewById(R.id.pc_user_selfintro);
            mPcDatetime = (TextView) itemView.findViewById(R.id.pc_published_time);
            if (mType != FeedFollowFragment.TYPE_FEED_FOLLOWING) {
                mPcDatetime.setVisibility(View.GONE);
            }
            mHotTag = (ImageView) itemView.findViewById(R.id.hot_tag);
            mFollowBtn = (TextView) itemView.findViewById(R.id.follow_btn);
            mFollowBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mActionCallback != null){
                        mActionCallback.followClicked(mPositionInAdapter);
                    }
                }
            });

            mImageGroupView = (ImageGroupView) itemView.findViewById(R.id.picture_view_pager);
            // The image index from the group view is passed through, and photoClicked checks it
            // against the comment's images.
            mImageGroupView.setImageClickCallback(new ImageGroupView.ImageClickCallback() {
                @Override
                public void onImageClicked(View view, int index) {
                    if(mActionCallback != null){
                        mActionCallback.photoClicked(mPositionInAdapter, index);
                    }
                }

                @Override
                public void onAddImageClicked() {

                }
            });

            // The rating area and the description both open the comment detail through pcClicked.
            itemView.findViewById(R.id.rating_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mActionCallback != null){
                        mActionCallback.pcClicked(mPositionInAdapter);
                    }
                }
            });

            mRatingBar = (RatingBar) itemView.findViewById(R.id.rating_bar);
            mRatingLevelText = (TextView) itemView.findViewById(R.id.rating_level_text);
            mPoiName = (TextView) itemView.findViewById(R.id.poi_name);
            mPoiLocation = (LinearLayout) itemView.findViewById(R.id.linear_poi_feed_follow);
            mPoiLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mActionCallback != null){
                        mActionCallback.poiLocationClicked(mPositionInAdapter);
                    }
                }
            });
            mDesc = (TextView) itemView.findViewById(R.id.desc);
            mDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mActionCallback != null){
                        mActionCallback.pcClicked(mPositionInAdapter);
                    }
                }
            });


            // feedback
            View.OnClickListener likeClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mActionCallback != null){
                        mActionCallback.likeClicked(mPositionInAdapter);
                    }
                }
            };
            mLikeImage = (ImageView) itemView.findViewById(R.id.like_image);
            mLikeText = (TextView) itemView.findViewById(R.id.like_text);
            mLikeImage.setOnClickListener(likeClickListener);
            mLikeText.setOnClickListener(likeClickListener);
            View.OnClickListener commentClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mActionCallback != null){
                        mActionCallback.commentClicked(mPositionInAdapter);
                    }
                }
            };
            mCommentText = (TextView) itemView.findViewById(R.id.comment_text);
            mCommentText.setOnClickListener(commentClickListener);

            View.OnClickListener repostClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mActionCallback != null){
                        mActionCallback.repostClicked(mPositionInAdapter);
                    }
                }
            };
            itemView.findViewById(R.id.repost_text).setOnClickListener(repostClickListener);

            mJournalText = (TextView)itemView.findViewById(R.id.pc_journal_name);
            mJournalText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mActionCallback != null){
                        mActionCallback.journalClicked(mPositionInAdapter);
                    }
                }
            });
        }

        @Override
        public void bindData(FeedItemVO feedItem) {
            // 转发和喜欢
            if(feedItem.user != null
                    && (feedItem.subType == FeedSubType.SUB_TYPE_LIKE.value()
                    || feedItem.subType == FeedSubType.SUB_TYPE_REPOST.value())){
                mUserInfoLayout.setVisibility(View.VISIBLE);
                mUserName.setText(feedItem.user.name);
                mUserActionText.setText(feedItem.subType == FeedSubType.SUB_TYPE_LIKE.value() ? "赞了" : "转发了");
                if(mType == FeedFollowFragment.TYPE_FEED_FOLLOWING){
                    // 自己的转发或者喜欢
                    if(BrinenexApplication.getUser_2() != null
                            && BrinenexApplication.getUser_2().main_account == feedItem.user.id){
                        // mHasCanceledUserAction is set by hasCancelRepost and onLikeChanged, so a
                        // rebind keeps a cancellation that happened while the row was visible.
                        if(feedItem.subType == FeedSubType.SUB_TYPE_LIKE.value() ){
                            // 喜欢
                            if(feedItem.mHasCanceledUserAction){
                                mActionTip.setVisibility(View.VISIBLE);
                                mActionTip.setText("已取消赞");
                                mActionTip.setOnClickListener(null);
                                mActionTime.setVisibility(View.GONE);
                            }else {
                                mActionTip.setVisibility(View.GONE);
                                mActionTip.setOnClickListener(null);
                                mActionTime.setVisibility(View.VISIBLE);
                                mActionTime.setText(StrUtils.getFormatDate(new Date(feedItem.time)));
                            }
                        }
                        else{
                            // 转发
                            mActionTip.setVisibility(View.VISIBLE);
                            if(feedItem.mHasCanceledUserAction){
                                mActionTip.setText("已取消转发");
                                mActionTip.setOnClickListener(null);
                                mActionTime.setVisibility(View.GONE);
                            }else {
                                mActionTip.setText("[取消转发]");
                                mActionTip.setOnClickListener(mCancelRepostOnClickListener);
                                mActionTime.setVisibility(View.VISIBLE);
                                mActionTime.setText(StrUtils.getFormatDate(new Date(feedItem.time)));
                            }
                        }
                    }else {
                        mActionTip.setVisibility(View.GONE);
                        mActionTip.setOnClickListener(null);
                        mActionTime.setVisibility(View.VISIBLE);
                        mActionTime.setText(StrUtils.getFormatDate(new Date(feedItem.time)));
                    }
                }else {
                    mActionTime.setVisibility(View.GONE);
                    mActionTip.setVisibility(View.GONE);
                }
            }else {
                mUserInfoLayout.setVisibility(View.GONE);
            }
            // 点评不为空才去设置
            if(feedItem.poiCommentVO != null){

                // A signed-out user counts as id 0, so the follow button is hidden only when the
                // author is already followed or when the author's id equals that value.
                int currentUserId = BrinenexApplication.getUser_2() == null ? 0 : BrinenexApplication.getUser_2().main_account;
                if(feedItem.poiCommentVO.followed || currentUserId == feedItem.poiCommentVO.user_id){
                    mFollowBtn.setVisibility(View.GONE);
                }else {
                    mFollowBtn.setVisibility(View.VISIBLE);
                }

                if(!StrUtils.isEmpty(feedItem.poiCommentVO.topics)){
                    mTopicListView.setVisibility(View.VISIBLE);
                    mTopicListView.setData(feedItem.poiCommentVO.topics);
                }else {
                    mTopicListView.setVisibility(View.GONE);
                }
            }


            // Items without a comment stop here. The author, images, rating and feedback views are
            // not touched for them.
            if(feedItem.poiCommentVO == null){
                return;
            }
            // pc
            ImageUtil.displayAvatar(feedItem.poiCommentVO.avatar,
                    mAvatarBaseSimpleDraweeView);
            mPcUserName.setText(feedItem.poiCommentVO.username);
            if (StrUtils.isEmpty(feedItem.poiCommentVO.userIntro)) {
                mPcUserSelfIntro.setVisibility(View.GONE);
            } else {
                mPcUserSelfIntro.setVisibility(View.VISIBLE);
                mPcUserSelfIntro.setText(feedItem.poiCommentVO.userIntro);
            }

            // Parses updated_at with the "yyyy-MM-dd HH:mm:ss" pattern before formatting it for
            // display.
            if (mType == FeedFollowFragment.TYPE_FEED_FOLLOWING) {
                mPcDatetime.setText(StrUtils.getFormatDate(Utils
                        .getDate(feedItem.poiCommentVO.updated_at, "yyyy-MM-dd HH:mm:ss")));
            }
            List<String> images = feedItem.poiCommentVO.getImages();
            // An empty or missing image list hides the group. Otherwise the group shows the
            // comment's image paths.
            if (Utils.emptyCollection(images)) {
                mImageGroupView.setVisibility(View.GONE);
            } else {
                mImageGroupView.setVisibility(View.VISIBLE);
                mImageGroupView.showImages(images);
            }
            mRatingBar.setRating(feedItem.poiCommentVO.rating);
            // A rating of 0 or below shows the not-rated text. A positive rating shows a prefix
            // plus Utils.getRatingLevelText for that rating.
            if (feedItem.poiCommentVO.rating > 0) {
                mRatingLevelText.setText("觉得" + Utils.getRatingLevelText(feedItem.poiCommentVO.rating));
            } else {
                mRatingLevelText.setText("暂未评星");
            }
            mPoiName.setText(feedItem.poiCommentVO.poi_name);
            if(StrUtils.isEmpty(feedItem.poiCommentVO.desc)){
                mDesc.setVisibility(View.GONE);
            }else{
                mDesc.setVisibility(View.VISIBLE);
                mDesc.setText(feedItem.poiCommentVO.desc);
            }
            if(feedItem.poiCommentVO.liked){
                mLikeImage.setImageResource(R.drawable.impression_usefull_checked);
            }else{
                mLikeImage.setImageResource(R.drawable.pc_card_unlike);

            }
            // Counts are capped for display: 150 likes show "99+", 42 show "42", and 0 shows an
            // empty label. The comment count below follows the same rule.
            if(feedItem.poiCommentVO.likes > 0){
                if(feedItem.poiCommentVO.likes > 99){
                    mLikeText.setText("99+");
                }else {
                    mLikeText.setText(String.valueOf(feedItem.poiCommentVO.likes));
                }
            }else{
                mLikeText.setText("");
            }

            if(!StrUtils.isEmpty(feedItem.poiCommentVO.plan_name)){
                mJournalText.setText(feedItem.poiCommentVO.plan_name);
            }else {
                mJournalText.setText("");
            }

            if(feedItem.poiCommentVO.comments > 0){
                if(feedItem.poiCommentVO.comments > 99){
                    mCommentText.setText("99+");
                }else {
                    mCommentText.setText(String.valueOf(feedItem.poiCommentVO.comments));
                }
            }else {
                mCommentText.setText("");

            }
        }

        @Override
        public void clear() {
            // Called from onViewRecycled. It passes null to the image group before the holder is
            // reused for another item.
            mImageGroupView.showImages(null);
        }

        @Override
        public int type() {
            return VIEW_TYPE_PC;
        }
    }

    /**
     * Recommended-users card. The layout holds three fixed slots, and bindData inflates more slots
     * when a card has more users.
     */
    private static class RecommendationItemViewHolder extends VH {
        interface ActionCallback{
            void reload(int position);
            void checkUserProfile(int position, int userItemPosition);
            void changeFollowState(int position, int userItemPosition);
            void search();
        }
        private LinearLayout mContainer;
        /**
         * These lists run in parallel: index i in each refers to the same user slot. Every slot is
         * added to all of them together, which setUserFollowState and the fragment's
         * setFollowState rely on.
         */
        private final ArrayList<View> mUserItemViews = new ArrayList<View>(3);
        private final ArrayList<BaseSimpleDraweeView> mAvatars = new ArrayList<BaseSimpleDraweeView>(3);
        private final ArrayList<ImageView> mVipTags = new ArrayList<ImageView>(3);
        private final ArrayList<TextView> mUserNames = new ArrayList<TextView>(3);
        private final ArrayList<TextView> mUserDescs = new ArrayList<TextView>(3);
        private final ArrayList<View> mFollowStateViews = new ArrayList<View>(3);
        private final ArrayList<TextView> mFollowStateTextViews = new ArrayList<TextView>(3);
        private final ArrayList<ImageView> mFollowStateImageViews = new ArrayList<ImageView>(3);
        /**
         * Mirrors the follow state last drawn in each slot. setUserFollowState writes it.
         */
        private final ArrayList<Boolean> mFollowStates = new ArrayList<Boolean>(3);
        /**
         * A slot view's position in mUserItemViews is the user index passed to checkUserProfile.
         * The follow listener below finds its slot the same way.
         */
        private View.OnClickListener mUserItemViewClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mActionCallback != null){
                    mActionCallback.checkUserProfile(mPositionInAdapter, mUserItemViews.indexOf(v));
                }
            }
        };
        private View.OnClickListener mFollowStateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mActionCallback != null){
                    mActionCallback.changeFollowState(mPositionInAdapter, mFollowStateViews.indexOf(v));
                }
            }
        };

        private ActionCallback mActionCallback;

        public RecommendationItemViewHolder(View itemView, ActionCallback actionCallback) {
            super(itemView);
            mActionCallback = actionCallback;
            mContainer = (LinearLayout) itemView.findViewById(R.id.recommendation_container);
            itemView.findViewById(R.id.recommendation_reload).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mActionCallback != null){
                        mActionCallback.reload(mPositionInAdapter);
                    }
                }
            });
            // The three preset slots are registered in the same order as the users in a card, slot
            // 0 first.
            View userItemView = itemView.findViewById(R.id.recommendation_user_0);
            mUserItemViews.add(userItemView);
            mAvatars.add((BaseSimpleDraweeView) userItemView.findViewById(R.id.following_item_avatar));
            mVipTags.add((ImageView) userItemView.findViewById(R.id.user_list_item_vip_tag));
            mUserNames.add((TextView) userItemView.findViewById(R.id.following_item_name));
            mUserDescs.add((TextView) userItemView.findViewById(R.id.following_item_user_desc));
            View followStateView = userItemView.findViewById(R.id.following_item_follow_layout);
            mFollowStateViews.add(followStateView);
            mFollowStateImageViews.add((ImageView) followStateView.findViewById(R.id.following_item_follow_image));
            mFollowStates.add(false);
            mFollowStateTextViews.add((TextView) followStateView.findViewById(R.id.following_item_follow_text));

            userItemView = itemView.findViewById(R.id.recommendation_user_1);
            mUserItemViews.add(userItemView);
            mAvatars.add((BaseSimpleDraweeView) userItemView.findViewById(R.id.following_item_avatar));
            mVipTags.add((ImageView) userItemView.findViewById(R.id.user_list_item_vip_tag));
            mUserNames.add((TextView) userItemView.findViewById(R.id.following_item_name));
            mUserDescs.add((TextView) userItemView.findViewById(R.id.following_item_user_desc));
            followStateView = userItemView.findViewById(R.id.following_item_follow_layout);
            mFollowStateViews.add(followStateView);
            mFollowStateImageViews.add((ImageView) followStateView.findViewById(R.id.following_item_follow_image));
            mFollowStates.add(false);
            mFollowStateTextViews.add((TextView) followStateView.findViewById(R.id.following_item_follow_text));

            userItemView = itemView.findViewById(R.id.recommendation_user_2);
            mUserItemViews.add(userItemView);
            mAvatars.add((BaseSimpleDraweeView) userItemView.findViewById(R.id.following_item_avatar));
            mVipTags.add((ImageView) userItemView.findViewById(R.id.user_list_item_vip_tag));
            mUserNames.add((TextView) userItemView.findViewById(R.id.following_item_name));
            mUserDescs.add((TextView) userItemView.findViewById(R.id.following_item_user_desc));
            followStateView = userItemView.findViewById(R.id.following_item_follow_layout);
            mFollowStateViews.add(followStateView);
            mFollowStateImageViews.add((ImageView) followStateView.findViewById(R.id.following_item_follow_image));
            mFollowStates.add(false);
            mFollowStateTextViews.add((TextView) followStateView.findViewById(R.id.following_item_follow_text));

            for(View view : mUserItemViews){
                view.setOnClickListener(mUserItemViewClickListener);
            }
            for(View view : mFollowStateViews){
                view.setOnClickListener(mFollowStateClickListener);
            }
            itemView.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mActionCallback != null){
                        mActionCallback.search();
                    }
                }
            });
        }

        @Override
        public void bindData(FeedItemVO feedItem) {
            int userCount = feedItem.users.size();
            int i = 0;
            for(; i < userCount && i < mUserItemViews.size(); i++){
                mUserItemViews.get(i).setVisibility(View.VISIBLE);
                UserVO user = feedItem.users.get(i);
                ImageUtil.displayAvatar(user.avatar, mAvatars.get(i));
                mVipTags.get(i).setVisibility(user.vip ? View.VISIBLE : View.GONE);
                mUserNames.get(i).setText(user.name);
                TextView desc = mUserDescs.get(i);
                // Builds the count line from scratch: 3 journals and 5 impressions give "3个行程,
                // 5个印象", 0 journals and 5 impressions give "5个印象", and zero of both leaves it
                // empty.
                desc.setText("");
                if (user.journals > 0) {
                    desc.setText(user.journals + "个行程");
                }
                if (user.poi_comments > 0) {
                    if (user.journals > 0) {
                        desc.append(", ");
                    }
                    desc.append(user.poi_comments + "个印象");
                }
                setUserFollowState(i, user.followed);
            }
            for(; i < userCount; i++){
                // Inflated into the card's container without attaching, then added explicitly.
                // Both click listeners are attached by hand because the constructor only wired the
                // slots that existed then.
                View userItemView = LayoutInflater.from(BrinenexApplication.getContext())
                        .inflate(R.layout.user_list_item_layout, mContainer, false);
                mContainer.addView(userItemView);
                mUserItemViews.add(userItemView);
                userItemView.setOnClickListener(mUserItemViewClickListener);
                mAvatars.add((BaseSimpleDraweeView) userItemView.findViewById(R.id.following_item_avatar));
                mVipTags.add((ImageView) userItemView.findViewById(R.id.user_list_item_vip_tag));
                mUserNames.add((TextView) userItemView.findViewById(R.id.following_item_name));
                mUserDescs.add((TextView) userItemView.findViewById(R.id.following_item_user_desc));
                View followStateView = userItemView.findViewById(R.id.following_item_follow_layout);
                mFollowStateViews.add(followStateView);
                mFollowStateImageViews.add((ImageView) followStateView.findViewById(R.id.following_item_follow_image));
                mFollowStates.add(false);
                mFollowStateTextViews.add((TextView) followStateView.findViewById(R.id.following_item_follow_text));
                followStateView.setOnClickListener(mFollowStateClickListener);

                UserVO user = feedItem.users.get(i);
                ImageUtil.displayAvatar(user.avatar, mAvatars.get(i));
                mVipTags.get(i).setVisibility(user.vip ? View.VISIBLE : View.GONE);
                mUserNames.get(i).setText(user.name);
                TextView desc = mUserDescs.get(i);
                desc.setText("");
                if (user.journals > 0) {
                    desc.setText(user.journals + "个行程");
                }
                if (user.poi_comments > 0) {
                    if (user.journals > 0) {
                        desc.append(", ");
                    }
                    desc.append(user.poi_comments + "个印象");
                }
                setUserFollowState(i, user.followed);
            }
            // Hides every slot past the current user count, including slots inflated for an
            // earlier, larger card.
            for(; i < mUserItemViews.size(); i++){
                mUserItemViews.get(i).setVisibility(View.GONE);
            }
        }

        /**
         * Ignores indexes outside the tracked slots. Otherwise it draws a followed slot filled
         * with the white "已关注" label, and an unfollowed slot outlined with the red "关注" label.
         */
        private void setUserFollowState(int index, boolean followed){
            if(Utils.outOfBounds(index, mFollowStates)){
                return;
            }
            mFollowStates.set(index, followed);
            if(followed){
                mFollowStateViews.get(index).setBackgroundResource(R.drawable.shape_material_red_solid);
                TextView followText = mFollowStateTextViews.get(index);
                followText.setTextColor(ViewUtils.getColor(followText.getResources(), R.color.common_white));
                followText.setText("已关注");
                mFollowStateImageViews.get(index).setImageResource(R.drawable.followed);
            }else{
                mFollowStateViews.get(index).setBackgroundResource(R.drawable.shape_material_red_border_bg);
                TextView followText = mFollowStateTextViews.get(index);
                followText.setTextColor(ViewUtils.getColor(followText.getResources(), R.color.material_red));
                followText.setText("关注");
                mFollowStateImageViews.get(index).setImageResource(R.drawable.follow);
            }
        }

        @Override
        public void clear() {

        }

        @Override
        public int type() {
            return VIEW_TYPE_USER;
        }
    }

    /**
     * Base for every holder the adapter creates. The position stored on each bind is the only link
     * from a click back to mFeedItemList.
     */
    public static abstract class VH extends RecyclerView.ViewHolder {
        int mPositionInAdapter;

        public VH(View itemView) {
            super(itemView);
        }

        /**
         * Final so that every bind records the position before the subclass draws. Changing this
         * order would make clicks report a stale position.
         */
        public final void bindData(int position, FeedItemVO feedItem){
            mPositionInAdapter = position;
            bindData(feedItem);
        }

        public abstract void bindData(FeedItemVO feedItem);
        public abstract void clear();
        public abstract int type();
    }

    public FeedFollowFragment(){
    }

    // 提供 create Instance 方法
    public static FeedFollowFragment createInstance(int type, boolean lazyLoad){
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putBoolean("lazy_load", lazyLoad);
        FeedFollowFragment feedFollowFragment = new FeedFollowFragment();
        feedFollowFragment.setArguments(bundle);
        return feedFollowFragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onEvent(getActivity(), "user_feed");
        // Needs the parent fragment to be an InspirationFragment; otherwise the cast throws. It
        // scrolls the list by the offset the parent last recorded through setTransaltion.
        mRecyclerView.smoothScrollBy(0, (int) ((InspirationFragment)getParentFragment()).getScrollY());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate. Without arguments the defaults stay: the
        // following type and no lazy load.
        Bundle bundle = getArguments();
        if(bundle != null){
            mType = bundle.getInt("type");
            mIsLazyLoad = bundle.getBoolean("lazy_load", false);
            mTopicName = bundle.getString("topic_name");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onFail(BaseTask task, Exception e) {
        super.onFail(task, e);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.feed_fragment, null);
        initView(view);

        // Loads only when not lazy and the shared list is empty. Posting to the view runs the load
        // after the view is attached, when the spinners and the parent's scroll offset are
        // available.
        if (!mIsLazyLoad) {
            if (Utils.emptyCollection(mFeedItemList)) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        loadData(0);
                    }
                });
            }
        }
        // Login, logout and friend-list updates matter only for the following feed. Like changes
        // are listened for whatever the type, and all four registrations are undone in
        // onDestroyView.
        if(mType == TYPE_FEED_FOLLOWING){
            MainContext.sController.addEventHandler(mFriendListChangedEventHandler);
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLoginReceiver, new IntentFilter(Contants.INTENT_ACTION_LOGIN_AND_SYNC_SUCCESS));
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUserLogoutReceiver, new IntentFilter(Contants.INTENT_ACTION_USER_LOGOUT));
        }
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mPcLikeChangedReceiver, new IntentFilter(Contants.INTENT_ACTION_PC_LIKE_CHANGED));
        return view;
    }

    @Override
    public void onDestroyView() {
        MainContext.sController.removeEventHandler(mFriendListChangedEventHandler);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPcLikeChangedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLoginReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUserLogoutReceiver);

        super.onDestroyView();
    }

    private void initView(View view) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        // Moves the refresh spinner below the header area: start offset getPixels(10), end offset
        // getPixels(46 + 138), which is getPixels(184).
        mSwipeRefreshLayout.setProgressViewOffset(false, ViewUtils.getPixels(10), ViewUtils.getPixels(46 + 138));
        mRecyclerView = (IndexObservableRecyclerView) view.findViewById(R.id.recycler_view);
        mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mLinearLayoutManager.setSmoothScrollbarEnabled(true);
        // A header spacer as tall as the action bar keeps the first item from starting under the
        // bar.
        View spacerView = new View(getActivity());
        spacerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.abc_action_bar_default_height_material)));
        LinearLayout headerView = new LinearLayout(getActivity());
        headerView.setOrientation(LinearLayout.VERTICAL);
        headerView.addView(spacerView);
        mRecyclerView.addHeaderView(headerView);
        mRecyclerView.setScrollViewCallbacks(this);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        mRecyclerView.setLoadMoreEnabled(true);
        mRecyclerView.setLoadMoreCallback(new BaseRecyclerView.LoadMoreCallback() {
            @Override
            public void loadMore() {
                // Load-more requests items older than the last one in the list.
                loadData(-1);
            }
        });
        mErrorTip = (TextView) view.findViewById(R.id.error_tip);
        View participateLayout = view.findViewById(R.id.participate_in_topic_layout);
        if(mType == TYPE_FEED_FOLLOWING){
            participateLayout.setVisibility(View.GONE);
            // The login tip is a footer shown only for the following feed. Its visibility is set
            // after each successful load in loadData.
            View loginTip = LayoutInflater.from(getActivity()).inflate(R.layout.feed_login_tip, mRecyclerView, false);
            mLoginTip = loginTip.findViewById(R.id.feed_login_tip_text);
            mLoginTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginDialog.login(getActivity(), null, new LoginDialog.LoginCallBack() {
                        @Override
                        public void success(Object user) {
                            loadData(0);
                        }

                        @Override
                        public void cancel(Object user) {

                        }

                        @Override
                        public void start(Object user) {

                        }
                    });
                }
            });
            mRecyclerView.addFooterView(loginTip);
        }
        // Decided once, when the view is built: a signed-out user gets an extra 200-unit blank
        // footer, and it stays even after a later login.
        if(BrinenexApplication.getUser_2() == null){
            View blankFooterView = new View(getActivity());
            blankFooterView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.getPixels(200)));
            mRecyclerView.addFooterView(blankFooterView);
        }


    }

    /**
     * 加载时间数据的回调接口
     */
    public interface OnLoadTimeListener{

        void onTimeData(String time);
    }

    /**
     * 设置加载时间数据的回调接口
     * @param listener
     */
    public void setOnLoadTimeListener(OnLoadTimeListener listener) {
        this.mLoadTimeListener = listener;
    }

    private void gotoCreatePoiCommentSelectPoiPage() {
        getActivity().startActivity(new Intent(getActivity(), CreatePoiCommentSelectPoiActivity.class)
                .putExtra(CreatePoiCommentSelectPoiActivity.EXTRA_TOPIC_NAME, mTopicName));
    }

    private void gotoPoiCommentSelectPage() {
        getActivity().startActivity(new Intent(getActivity(), MyPoiCommentsActivity.class)
                .putExtra(MyPoiCommentsActivity.EXTRA_TOPIC_NAME, mTopicName));
    }

    public int getType() {
        return mType;
    }

    public void lazyLoad() {
        // Like onCreateView, it skips the load while the shared list has items.
        // postAfterViewCreated from the base class queues the load.
        if (mFeedItemList.size() <= 0) {
            postAfterViewCreated(new Runnable() {
                @Override
                public void run() {
                    loadData(0);
                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.feed_fragment_menu, menu);
        return;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The "more" item opens a menu with two actions: index 0 opens the topic list and index 1
        // calls showShare.
        if (item.getItemId() == R.id.more) {
            List<String> actions = new ArrayList<String>(2);
            actions.add("更多话题");
            actions.add("分享");
            SlideUpMenuDialog.show(getActivity(), actions, null, new SlideUpMenuDialog.OnItemClickListener() {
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
        }
        return super.onOptionsItemSelected(item);
    }

    private void showShare(){
        // Nothing is shared while mTopics is empty. Otherwise the first topic is shared, with its
        // url appended to the site address.
        if (mTopics.isEmpty()) {
            return;
        }

        RepostDialog repostdialog = new RepostDialog(getActivity(), false, true);
        repostdialog.setCallback(new PlatformActionListener() {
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
        TopicVO topicVO = mTopics.get(0);
        repostdialog.setText("这个话题有意思：" + topicVO.mName);
        repostdialog.setImageUrl(topicVO.mImage);
        String url = "http://brinenex.me" + topicVO.mUrl;
        repostdialog.setUrl(url);
        repostdialog.setSite(url);
        repostdialog.setSiteUrl(url);
        repostdialog.setTitle(mContext.getString(R.string.app_name));
        repostdialog.setChatMessage(ChatMessage.getChatMessage(topicVO));
        repostdialog.show();

    }

    // actionType: 0 重新加载, 1 拉取首条之后的数据, -1 加载更多
    private void loadData(int actionType) {
        // Refresh (1) and load-more (-1) are dropped while a load is running. A full reload (0)
        // always goes ahead, replacing mRequestHandle without cancelling the earlier request.
        if(mIsLoadingData && actionType != 0){
            return;
        }
        mIsLoadingData = true;
        long timestamp = -1;
        // The timestamp points the request: refresh sends the first item's time and load-more the
        // last's. For items with times 500, 400 and 300, refresh sends 500 and load-more sends
        // 300. With an empty list, or for a full reload, -1 is sent.
        if(actionType == 1){
            if (mFeedItemList.size() > 0) {
                timestamp = mFeedItemList.get(0).time;
            }
        } else if(actionType == -1) {
            if(mFeedItemList.size() > 0){
                timestamp = mFeedItemList.get(mFeedItemList.size() - 1).time;
            }
        }
        onStartLoading(actionType);
        // 请求数据
        if(mType == TYPE_FEED_FOLLOWING){
            HttpResponseHandler<List<FeedItemVO>> responseHandler = new HttpResponseHandler<List<FeedItemVO>>() {
                @Override
                public void onFailure(int status, Throwable e) {
                    onLoadFail(actionType);
                }

                @Override
                public void onSuccess(int status, List<FeedItemVO> feedItems) {
                    // A full reload tells other listeners that new feeds have been read. The login
                    // tip appears only when the user is signed out and the network is available.
                    if(actionType == 0){
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(Contants.INTENT_ACTION_NEW_FEEDS_HAVE_BEEN_READ));
                    }
                    onLoadSuccess(actionType, feedItems);
                    if(BrinenexApplication.getUser_2() == null && NetWork.isAvailable()){
                        mLoginTip.setVisibility(View.VISIBLE);
                    }else{
                        mLoginTip.setVisibility(View.GONE);
                    }
                }

            };
            // Signed out, only a full reload is requested, as action 0 with time -1 and a null
            // token. A refresh or load-more while signed out just clears the busy flag and stops
            // both spinners.
            if (actionType == 0 && BrinenexApplication.getUser_2() == null) {
                mRequestHandle = FindConnectionManager.getUserFeed(getActivity(), 0, -1L, null, responseHandler);
            }else if(BrinenexApplication.getUser_2() == null) {
                mIsLoadingData = false;
                mSwipeRefreshLayout.setRefreshing(false);
                mRecyclerView.setLoadingMore(false);
            }else{
                mRequestHandle = FindConnectionManager.getUserFeed(getActivity(), actionType, timestamp, BrinenexApplication.getUser_2().auth_token, responseHandler);
            }
        }
        // Runs for every call, including dropped or signed-out ones, and uses the same
        // InspirationFragment cast as onResume.
        mRecyclerView.smoothScrollBy(0, (int) ((InspirationFragment)getParentFragment()).getScrollY());
    }

    private void onStartLoading(int actionType){
        // Any earlier error is hidden. Reload and refresh show the pull spinner, while load-more
        // stops it, because the list footer shows that progress instead.
        mErrorTip.setVisibility(View.GONE);
        if(actionType == 0 || actionType == 1){
            if (!mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        }else if(actionType == -1){
            if(mSwipeRefreshLayout.isRefreshing()){
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }
    private void onLoadFail(int actionType) {
        mIsLoadingData = false;
        mSwipeRefreshLayout.setRefreshing(false);
        mErrorTip.setVisibility(View.GONE);
        // The error tip is shown only when a full reload fails. A failed load-more only stops the
        // footer, and a failed refresh only stops the pull spinner.
        if(actionType == 0){
            mErrorTip.setVisibility(View.VISIBLE);
        } else if(actionType == -1){
            mRecyclerView.setLoadingMore(false);
        }
    }

    /**
     * Forwards a time string to the listener set through setOnLoadTimeListener, if one is set.
     */
    private void onLoadTimeData(String timeData){
        if(mLoadTimeListener != null){
            mLoadTimeListener.onTimeData(timeData);
        }
    }

    private void onLoadSuccess(int actionType, List<FeedItemVO> feedItems) {
        mIsLoadingData = false;
        mSwipeRefreshLayout.setRefreshing(false);
        mRecyclerView.setLoadingMore(false);
        mErrorTip.setVisibility(View.GONE);
        // An empty reply leaves the list unchanged. Only a full reload redraws the list, so the
        // login tip and footers refresh.
        if (Utils.emptyCollection(feedItems)) {
            if(actionType == 0){
                mRecyclerAdapter.notifyDataSetChanged();
            }
        } else {
            // Both reload and refresh replace the whole list with the reply. Load-more appends and
            // notifies just the new range: 20 items plus 10 new ones notifies positions 20 to 29.
            if(actionType == 0 || actionType == 1){
                mFeedItemList.clear();
                mFeedItemList.addAll(feedItems);
                mRecyclerAdapter.notifyDataSetChanged();
            }else if(actionType == -1){
                int startIndex = mFeedItemList.size();
                mFeedItemList.addAll(feedItems);
                mRecyclerAdapter.notifyItemRangeInserted(startIndex, feedItems.size());
            }
        }
    }

    /**
     * Finds the item by id, since positions may have moved while the request was in flight. The
     * item is flagged so later binds show the cancelled state, and a visible holder is changed at
     * once, but only for the signed-in user's own repost in the following feed.
     */
    private void hasCancelRepost(int feedItemId){
        int feedItemPosition = indexOfFeedItem(feedItemId);
        if(feedItemPosition < 0){
            return;
        }
        FeedItemVO feedItem = mFeedItemList.get(feedItemPosition);
        feedItem.mHasCanceledUserAction = true;
        RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForPosition(feedItemPosition);
        if(viewHolder != null && viewHolder instanceof PcItemViewHolder){
            PcItemViewHolder pcViewHolder = (PcItemViewHolder)viewHolder;
            if(feedItem.user != null && BrinenexApplication.getUser_2() != null
                    && BrinenexApplication.getUser_2().main_account == feedItem.user.id
                    && (feedItem.subType == FeedSubType.SUB_TYPE_LIKE.value()
                        || feedItem.subType == FeedSubType.SUB_TYPE_REPOST.value())){
                if(mType == TYPE_FEED_FOLLOWING && feedItem.subType != FeedSubType.SUB_TYPE_LIKE.value()){
                    pcViewHolder.mActionTip.setVisibility(View.VISIBLE);
                    pcViewHolder.mActionTip.setText("已取消转发");
                    pcViewHolder.mActionTip.setOnClickListener(null);
                    pcViewHolder.mActionTime.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Updates only when the row's holder is visible. The liked flag is flipped locally rather than
     * taken from the server, and an unlike also runs hasCancelRepost for the same id.
     */
    private void setLikeSuccessResult(int feedItemId, int likeCount){
        int feedItemPosition = indexOfFeedItem(feedItemId);
        if(feedItemPosition < 0){
            return;
        }
        RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForPosition(feedItemPosition);
        if(viewHolder != null && viewHolder instanceof PcItemViewHolder){
            PcItemViewHolder pcViewHolder = (PcItemViewHolder)viewHolder;
            if(likeCount > 0){
                // A positive count is shown as a number. Zero shows "赞" here, while bindData shows
                // an empty label.
                pcViewHolder.mLikeText.setText("" + likeCount);
            }else {
                pcViewHolder.mLikeText.setText("赞");
            }

            FeedItemVO feedItem = mFeedItemList.get(feedItemPosition);
            feedItem.poiCommentVO.liked = !feedItem.poiCommentVO.liked;
            if(feedItem.poiCommentVO.liked){
                pcViewHolder.mLikeImage.setImageResource(R.drawable.impression_usefull_checked);
            }else{
                pcViewHolder.mLikeImage.setImageResource(R.drawable.pc_card_unlike);
                hasCancelRepost(feedItemId);
            }
        }
    }

    /**
     * Linear scan that returns the index of the first item with the given id, or -1 when none
     * matches.
     */
    private int indexOfFeedItem(int feedItemId){
        int position = -1;
        for(FeedItemVO feedItem : mFeedItemList){
            position++;
            if(feedItem.id == feedItemId){
                return position;
            }
        }
        return -1;
    }

    private void onRepostCanceled(){

    }

    /**
     * Updates every item holding the comment with this uuid, not only the first, because one
     * comment can appear in several feed entries. The model is always updated, so rows rebound
     * later draw the new state; visible holders are redrawn at once.
     */
    private void onLikeChanged(String pcUuid, boolean liked, int likeCount){
        if(TextUtils.isEmpty(pcUuid)){
            return;
        }
        int position = -1;
        for(FeedItemVO feedItem : mFeedItemList){
            position++;
            if(feedItem.poiCommentVO != null && pcUuid.equals(feedItem.poiCommentVO.uuid)){
                feedItem.poiCommentVO.liked = liked;
                feedItem.poiCommentVO.likes = likeCount;
                RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForPosition(position);
                if(viewHolder != null && viewHolder instanceof PcItemViewHolder) {
                    PcItemViewHolder pcViewHolder = (PcItemViewHolder) viewHolder;
                    if(likeCount > 0){
                        pcViewHolder.mLikeText.setText("" + likeCount);
                    }else {
                        pcViewHolder.mLikeText.setText("赞");
                    }
                    // True only for the signed-in user's own like in the following feed. For those
                    // rows, liking again clears the cancelled tip and shows the time, and unliking
                    // shows the cancelled notice.
                    boolean isUserAction = mType == TYPE_FEED_FOLLOWING
                            && feedItem.user != null
                            && feedItem.subType == FeedSubType.SUB_TYPE_LIKE.value()
                            && BrinenexApplication.getUser_2() != null
                            && BrinenexApplication.getUser_2().main_account == feedItem.user.id;
                    if(liked) {
                        pcViewHolder.mLikeImage.setImageResource(R.drawable.impression_usefull_checked);
                        if(isUserAction) {
                            feedItem.mHasCanceledUserAction = false;
                            pcViewHolder.mActionTip.setVisibility(View.GONE);
                            pcViewHolder.mActionTip.setOnClickListener(null);
                            pcViewHolder.mActionTime.setVisibility(View.VISIBLE);
                            pcViewHolder.mActionTime.setText(StrUtils.getFormatDate(new Date(feedItem.time)));
                        }
                    } else {
                        pcViewHolder.mLikeImage.setImageResource(R.drawable.pc_card_unlike);
                        if (isUserAction) {
                            feedItem.mHasCanceledUserAction = true;
                            pcViewHolder.mActionTip.setVisibility(View.VISIBLE);
                            pcViewHolder.mActionTip.setText("已取消赞");
                            pcViewHolder.mActionTip.setOnClickListener(null);
                            pcViewHolder.mActionTime.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Redraws one slot of a visible recommendation card. The card is skipped when it is off screen
     * or the slot is outside the holder's lists; the model already holds the new state for the
     * next bind.
     */
    private void setFollowState(int feedItemPosition, int userItemPosition, boolean followed){
        RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForPosition(feedItemPosition);
        if(viewHolder == null || !(viewHolder instanceof RecommendationItemViewHolder)){
            return;
        }
        RecommendationItemViewHolder holder = (RecommendationItemViewHolder)viewHolder;
        if(Utils.outOfBounds(userItemPosition, holder.mFollowStateViews)){
            return;
        }
        if(followed){
            holder.mFollowStateViews.get(userItemPosition).setBackgroundResource(R.drawable.shape_green_solid);
            holder.mFollowStateTextViews.get(userItemPosition).setTextColor(getActivity().getResources().getColor(R.color.common_white));
            holder.mFollowStateTextViews.get(userItemPosition).setText("已关注");
            holder.mFollowStateImageViews.get(userItemPosition).setImageResource(R.drawable.followed);
            return;
        }
        holder.mFollowStateViews.get(userItemPosition).setBackgroundResource(R.drawable.shape_green_border_white_solid);
        holder.mFollowStateTextViews.get(userItemPosition).setTextColor(getActivity().getResources().getColor(R.color.common_green));
        holder.mFollowStateTextViews.get(userItemPosition).setText("关注");
        holder.mFollowStateImageViews.get(userItemPosition).setImageResource(R.drawable.follow);
    }

    /**
     * Raised after follow requests in this fragment, and possibly elsewhere. args[0] must be a
     * UserVO. Every recommendation card is scanned, and every slot with the same user id gets the
     * new state in the model and, when visible, on screen.
     */
    private EventHandler mFriendListChangedEventHandler = new EventHandler(MainContext.MainEvent.FRIEND_LIST_CHANGED, "") {
        @Override
        public void handle(Object... args) {
            UserVO followedUser = (UserVO) args[0];
            if(followedUser == null){
                return;
            }
            int feedItemIndex = -1;
            for(FeedItemVO feedItemVO : mFeedItemList){
                feedItemIndex++;
                if(feedItemVO.type == ResourceType.USER.value()){
                    int userIndex = -1;
                    for(UserVO userVO : feedItemVO.users){
                        userIndex++;
                        if(userVO.id == followedUser.id){
                            userVO.followed = followedUser.followed;
                            setFollowState(feedItemIndex, userIndex, followedUser.followed);
                        }
                    }
                }
            }
        }
    };

    /**
     * Receives the broadcasts sent by likeClicked. A missing count becomes 0 and a missing flag
     * becomes unliked before onLikeChanged runs.
     */
    private BroadcastReceiver mPcLikeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(Contants.INTENT_ACTION_PC_LIKE_CHANGED.equals(intent.getAction())){
                onLikeChanged(intent.getStringExtra("pc_uuid"), intent.getBooleanExtra("like", false), intent.getIntExtra("count", 0));
            }
        }
    };


    @Override
    public void onDestroy() {
        // Cancels the feed request and every tracked reload and cancel-repost request. Follow and
        // like requests are not tracked, so they are not cancelled here.
        ConnectionManager.cancel(mRequestHandle);
        for(RequestHandle handle : mReloadRecommendedUsersRequestHandles){
            ConnectionManager.cancel(handle);
        }
        for(RequestHandle handle : mCancelUserActionRequestHandles){
            ConnectionManager.cancel(handle);
        }
        super.onDestroy();
    }


    /**
     * 开始拖动时的y坐标
     */
    int y = 0;

    /**
     * 开始拖动时标题栏已偏移的距离，再次开始拖动时重新记录。
     */
    float translationy = 0;

    /**
     * 上次拖动事件发生时获取的y坐标
     */
    int lastY = 0;

    @Override
    public void onScrollChanged(int y, boolean firstScroll, boolean dragging) {
        try {
            View homeBar = getActivity().findViewById(R.id.home_bar_group);
            if(firstScroll){
                lastY = y;
                this.y = y;
                translationy = -ViewHelper.getTranslationY(homeBar);
                Logger.w("translationy >", "translationy:" + translationy);
            }else{
                // Compares with the previous event, not with the drag start, so a change of
                // direction within a drag flips the add icon at once.
                if(y < lastY){
                    ((HomeActivity)getActivity()).animShowAddIcon();
                    //上拉显示
                }else{
                    ((HomeActivity)getActivity()).animHideAddIcon();
                    // 下拉隐藏
                }
                lastY = y;
                // Example: a 120-high bar, a drag starting at y=200 with 30 already hidden. At
                // y=260 the result is 90. At y=400 it is 230, clamped to 120. At y=150 it is -20,
                // clamped to 0. The negated result becomes the translation.
                float result = translationy + (y - this.y);
                if(result > homeBar.getHeight()){
                    result = homeBar.getHeight();
                }
                if(result < 0){
                    result = 0;
                }
                setTransaltion(-result);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scrolls the list by the negated distance and does nothing before the view exists.
     */
    public void scrollRecycleView(float distanceY) {
        if (mRecyclerView != null)
            mRecyclerView.scrollBy(0, (int)-distanceY);
    }
    /**
     * Moves the parent's tab strip and the activity's home bar together, then stores the offset in
     * the parent. onResume and loadData read that value back through getScrollY. Exceptions are
     * printed and ignored.
     */
    public void setTransaltion(float translation) {
        try {
            View homeBar = getActivity().findViewById(R.id.home_bar_group);

            ViewHelper.setTranslationY(getParentFragment().getView().findViewById(R.id.sliding_tabs), translation);
            ViewHelper.setTranslationY(homeBar, translation);

            ((InspirationFragment) getParentFragment()).setScrollY(translation);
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
}
