/*
 * List adapter for inviting other users to a plan, which shows either the signed-in user's friends
 * or server search results, one page at a time. Two backing lists exist and mWorkingList points at
 * the one matching mMode. loadData asks the server for the next page, using the current list size
 * as the offset. Responses are appended, and loading states are reported through
 * onLoadingDataStatus. Search text arrives through the TitleSearchView callbacks and is posted to
 * a Handler before handleMessage resets the results and loads. inviteUser sends an invitation
 * whose response marks the user as invited, unless onDestroy has run.
 */
package com.jalrarex.brinenex.moudles.partner;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.view.TitleSearchView;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.connection.ConnectionManager;
import com.jalrarex.brinenex.connection.FindConnectionManager;
import com.jalrarex.brinenex.connection.PlanConnectionManager;
import com.jalrarex.brinenex.connection.UserConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.connection.http.TaggedHttpResponseHandler;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.VO.UserVO;
import com.jalrarex.brinenex.model.service.PlanService;
import com.jalrarex.brinenex.moudles.user.ProfileActivity;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;
import com.loopj.android.http.RequestHandle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 邀请同行者
 */
public class PartnerAdapter extends BaseAdapter implements TitleSearchView.SearchCallBack {

    public static final int MODE_FRIENDS = 1;
    public static final int MODE_SEARCH = 2;

    /**
     * These share the values 1 and 2 with MODE_FRIENDS and MODE_SEARCH, so mMode ==
     * MODE_INVITATION holds exactly when mMode == MODE_SEARCH.
     */
    public static final int MODE_FRIEND = 1;// 邀请好友
    public static final int MODE_INVITATION = 2;// 搜索同行者

    /**
     * May be null; each direct use of it is guarded by a null check.
     */
    private final InvitationPartnerViewCallback mCallback;
    private Context mContext;
    /**
     * Created lazily on the first sendMessage.
     */
    private PartnerHandler mHandler;

    /**
     * 发送获取列表的task
     */
    private RequestHandle mGetFriendsRequestHandle;
    /**
     * 发送搜索任务的task
     */
    private RequestHandle mSearchRequestHandle;


    /**
     * 行程在服务器上的id
     */
    private final int mPlanServerId;

    /**
     * Implemented by the host screen to react to invitations, loading states and row action
     * clicks.
     */
    public interface InvitationPartnerViewCallback {

        /**
         * 某个用户被邀请时回调
         *
         * @param user
         */
        void onUserInvited(UserVO user);

        /**
         * 邀请失败回调
         *
         * @param user
         */
        void onInviteFail(UserVO user);

        /**
         * 开始/结束加载
         *
         * @param status 当为<code>INT.MAX_VALUE</code>时结束pulToRefresh动画
         */
        void onLoadingDataStatus(int status);

        /**
         * 当点击项目时回调到这里
         *
         * @param item
         * @return 是否拦截本次回调
         */
        public boolean interceptInvitationForUser(UserVO item);
    }

    /**
     * Row-level actions addressed by list position. They are implemented by mItemCallback and
     * triggered from Hoder.onClick.
     */
    public interface Callback {
        /**
         * 对某个用户进行某种操作
         *
         * @param position
         */
        void doUserAction(final int position);

        /**
         * 查看某个用户
         *
         * @param position
         */
        void checkUserProfile(final int position);
    }

    /**
     * Positions are resolved against mWorkingList at click time, and outOfBounds guards them
     * because the list may have been cleared or swapped since the row was bound. For example,
     * switchMode empties the search results.
     */
    private Callback mItemCallback = new Callback() {
        @Override
        public void doUserAction(final int position) {
            if (Utils.outOfBounds(position, mWorkingList)) {
                return;
            }
            if (null != mCallback) {
                // Only hands the user to the host; no request starts here. inviteUser is the
                // separate entry point that sends the invitation.
                mCallback.interceptInvitationForUser(mWorkingList.get(position));
            }
        }

        @Override
        public void checkUserProfile(int position) {
            if (Utils.outOfBounds(position, mWorkingList)) {
                return;
            }
            UserVO user = mWorkingList.get(position);
            if (null != user) {
                // Opens the profile screen, passing the user's id as EXTRA_UID.
                mContext.startActivity(new Intent(mContext, ProfileActivity.class).putExtra(ProfileActivity.EXTRA_UID, user.id));
            }
        }
    };

    // 当前搜索关键字
    private String mCurrentKeyword;

    private final List<UserVO> mFriendList = new ArrayList<UserVO>(50);
    private final List<UserVO> mSearchResultList = new ArrayList<UserVO>(50);
    /**
     * Starts out pointing at mFriendList. Since it aliases one of the two lists, addAll and clear
     * through it change that list directly.
     */
    private List<UserVO> mWorkingList = mFriendList;

    /**
     * Blocks overlapping loadData calls. It is reset on success and on failure, and by every path
     * that cancels a pending request, because a cancelled request may never call back.
     */
    private boolean mIsLoading = false;

    private int mMode = MODE_FRIENDS;

    /**
     * Set by onDestroy and read only by InviteUserHttpResponseHandler, which drops its results
     * once the flag is set.
     */
    private boolean mDestroyed = false;

    @Override
    public int getCount() {
        return mWorkingList == null ? 0 : mWorkingList.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows look up their user by position in mWorkingList through Hoder and mItemCallback, not
        // through getItem or getItemId.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * @param context
     * @param callback
     * @param mode
     * @param planServerId
     */
    public PartnerAdapter(Context context, InvitationPartnerViewCallback callback, int mode, int planServerId) {
        // The mode decides which request loadData sends and how row buttons render. Nothing is
        // loaded until start or loadMore is called.
        mCallback = callback;
        mMode = mode;
        mContext = context;
        mPlanServerId = planServerId;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        Hoder hold;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.user_list_item_layout, null, false);
            hold = new Hoder();
            hold.bindView(convertView);
            // The holder is cached in the tag, so a recycled view skips the findViewById lookups
            // and only rebinds its data.
            convertView.setTag(hold);
        } else {
            hold = (Hoder) convertView.getTag();
        }
        // binData also stores pos in the holder, which is the position its click handlers later
        // report.
        hold.binData(mWorkingList.get(pos), pos);
        return convertView;
    }

    /**
     * Holds one recycled row's views and the position of the user currently bound to it. The same
     * listener serves both the whole row and its action button.
     */
    class Hoder implements View.OnClickListener {
        BaseSimpleDraweeView mAvatar;
        ImageView mVipUserTag;
        TextView mUserName;
        TextView mUserIntro;
        ImageView mGenderImage;
        View mActionLayout;
        ImageView mActionIcon;
        TextView mActionText;

        private int mPos;

        public void bindView(View convertView) {
            // A click on the whole row opens the profile. The action layout registers its own
            // listener further down, so onClick tells the two apart by view id.
            convertView.setOnClickListener(this);

            mAvatar = (BaseSimpleDraweeView) convertView.findViewById(R.id.following_item_avatar);
            mVipUserTag = (ImageView) convertView.findViewById(R.id.user_list_item_vip_tag);// VIP标识
            mUserName = (TextView) convertView.findViewById(R.id.following_item_name);
            mUserIntro = (TextView) convertView.findViewById(R.id.following_item_user_desc);
            mGenderImage = (ImageView) convertView.findViewById(R.id.following_item_gender);
            mActionLayout = convertView.findViewById(R.id.following_item_follow_layout);
            mActionLayout.setOnClickListener(this);
            mActionIcon = (ImageView) convertView.findViewById(R.id.following_item_follow_image);
            mActionText = (TextView) convertView.findViewById(R.id.following_item_follow_text);
            // In invitation mode the chat icon is set when the row is inflated and again when an
            // invite button is bound.
            if (mMode == MODE_INVITATION) {
                mActionIcon.setImageResource(R.drawable.profile_chat);
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.following_item_follow_layout) {// 点操作
                if (null != mItemCallback) {
                    mItemCallback.doUserAction(mPos);
                }
            } else {//点头像、姓名
                if (null != mCallback) {
                    mItemCallback.checkUserProfile(mPos);
                }
            }
        }

        public void binData(UserVO user, int pos) {
            if (user == null) {
                // With a null entry the recycled row keeps whatever it last displayed, including
                // the stored mPos.
                return;
            }
            mPos = pos;
            ImageUtil.displayAvatar(user.avatar, mAvatar);
            mVipUserTag.setVisibility(user.vip ? View.VISIBLE : View.GONE);
            mUserName.setText(user.name);
            if (StrUtils.isEmpty(user.getHighlights())) {
                mUserIntro.setVisibility(View.GONE);
            } else {
                mUserIntro.setVisibility(View.VISIBLE);
                mUserIntro.setText(user.getHighlights());
            }
            // Gender 2 shows the female icon, 1 the male icon, and any other value hides the icon.
            if (user.gender == 2) {
                mGenderImage.setVisibility(View.VISIBLE);
                mGenderImage.setImageResource(R.drawable.female);
            } else if (user.gender == 1) {
                mGenderImage.setVisibility(View.VISIBLE);
                mGenderImage.setImageResource(R.drawable.male);
            } else {
                mGenderImage.setVisibility(View.GONE);
            }
            // 按钮的状态显示
            if (mMode == MODE_FRIENDS) {
                // Visibility is set again on every bind because a recycled row may have hidden the
                // icon in another state.
                mActionIcon.setVisibility(View.VISIBLE);
                if (user.followed) {
                    mActionLayout.setBackgroundResource(R.drawable.shape_green_solid);
                    mActionText.setTextColor(mActionText.getContext().getResources().getColor(R.color.common_white));
                    mActionText.setText("已关注");
                    mActionIcon.setImageResource(R.drawable.followed);
                } else {
                    mActionLayout.setBackgroundResource(R.drawable.shape_green_border_white_solid);
                    mActionText.setTextColor(mActionText.getContext().getResources().getColor(R.color.common_green));
                    mActionText.setText("关注");
                    mActionIcon.setImageResource(R.drawable.follow);
                }
            } else {
                // subscribed selects the button state: 1 shows a waiting label with no icon, 2
                // shows an already-joined label with no icon, and anything else shows the invite
                // button with its chat icon. Each branch sets the icon visibility because rows are
                // recycled. For example, a row last bound with 1 (icon gone) and reused for 0 must
                // show the icon again.
                if (user.subscribed == 1) {// 已邀请
                    mActionText.setText("等待接受…");
                    mActionText.setTextColor(ViewUtils.getColor(mActionText.getContext().getResources(), R.color.common_green));
                    mActionIcon.setVisibility(View.GONE);
                    mActionLayout.setBackgroundResource(R.drawable.route_detail_activity_header_add_route_btn_bg);
                } else if (user.subscribed == 2) {// 彼此已经是行者
                    mActionText.setText("同行中");
                    mActionText.setTextColor(ViewUtils.getColor(mActionText.getContext().getResources(), R.color.color_999999));
                    mActionIcon.setVisibility(View.GONE);
                    mActionLayout.setBackgroundResource(R.drawable.invite_partner_joined_bg);
                } else {// 未邀请/未接受
                    mActionText.setText("邀请");
                    mActionIcon.setImageResource(R.drawable.profile_chat);
                    mActionText.setTextColor(ViewUtils.getColor(mActionText.getContext().getResources(), R.color.common_green));
                    mActionIcon.setVisibility(View.VISIBLE);
                    mActionLayout.setBackgroundResource(R.drawable.route_detail_activity_header_add_route_btn_bg);
                }
            }
        }

    }

    /**
     * 伸到到上拉或下拉到底时通知此类，执行加载更多
     */
    public void loadMore() {
        // Has no separate paging logic: the offset comes from the current list size, so each call
        // fetches and appends the next page.
        loadData();
    }

    /**
     * 获取我的关注List/搜索同行者
     */
    private void loadData() {
        // A request is already pending, so this call is dropped rather than queued.
        if (mIsLoading) {
            return;
        }
        onLoadStart();
        if (mMode == MODE_FRIENDS) {
            User user = BrinenexApplication.getUser_2();
            // The offset is mFriendList's size, because in friends mode mWorkingList points at it.
            // A null token is sent when nobody is signed in.
            mGetFriendsRequestHandle = UserConnectionManager.getFriends(mContext,
                    user == null ? null : user.auth_token,
                    mWorkingList.size(), mPlanServerId,
                    new HttpResponseHandler<List<UserVO>>() {
                        @Override
                        public void onSuccess(int statusCode, List<UserVO> followings) {
                            // A response that arrives after the adapter has left friends mode is
                            // ignored, so it cannot be appended to the search list.
                            if (mMode != MODE_FRIENDS) {
                                return;
                            }
                            mGetFriendsRequestHandle = null;
                            onLoadSuccess(followings);
                        }

                        @Override
                        public void onFailure(int statusCode, Throwable error) {
                            if (mMode != MODE_FRIENDS) {
                                return;
                            }
                            mGetFriendsRequestHandle = null;
                            onLoadFail();
                        }
                    });
        } else {
            // The request is tagged with the keyword it was sent for, and the offset is the number
            // of search results already shown.
            mSearchRequestHandle = FindConnectionManager.searchUser(
                    mContext,
                    mCurrentKeyword,
                    mPlanServerId,
                    mSearchResultList.size(),
                    new TaggedHttpResponseHandler<SparseArray<List<UserVO>>, String>(mCurrentKeyword) {
                        @Override
                        public void onSuccess(String keyword, int statusCode, SparseArray<List<UserVO>> responseBody) {
                            // Results are applied only while the same keyword is still current.
                            // For example, a response for "ab" that arrives after the keyword
                            // became "abc" is dropped. Only the first entry of the returned
                            // SparseArray is used.
                            if (mMode == MODE_SEARCH && mCurrentKeyword != null && mCurrentKeyword.equals(keyword)) {
                                mSearchRequestHandle = null;
                                onLoadSuccess(responseBody.valueAt(0));
                            }
                        }

                        @Override
                        public void onFailure(String keyword, int statusCode, Throwable error) {
                            if (mMode == MODE_SEARCH && mCurrentKeyword != null && mCurrentKeyword.equals(keyword)) {
                                mSearchRequestHandle = null;
                                onLoadFail();
                            }
                        }
                    });
        }
    }

    /**
     * Reports 0 when the list is empty and 3 when it already has rows. The callback can use this
     * to tell a first load from loading more.
     */
    private void onLoadStart() {
        mIsLoading = true;
        if (mWorkingList.size() < 1) {
            if (null != mCallback) {
                mCallback.onLoadingDataStatus(0);
            }
        } else {
            if (null != mCallback) {
                mCallback.onLoadingDataStatus(3);
            }
        }
    }

    private void onLoadSuccess(List<UserVO> data) {
        mIsLoading = false;
        // With no new data, status 2 is reported if the list is still empty and 5 if it already
        // has rows. The list is not notified because nothing changed.
        if (Utils.emptyCollection(data)) {
            if (null != mCallback) {
                if (mWorkingList.size() < 1) {
                    mCallback.onLoadingDataStatus(2);
                } else {
                    mCallback.onLoadingDataStatus(5);
                }
            }
            return;
        }
        // 有数据了
        if (null != mCallback) {// 告诉显示动画已经结束，开始准备显示数据了
            mCallback.onLoadingDataStatus(Integer.MAX_VALUE);
        }
        // Appends to whichever list mWorkingList currently points at, which the mode and keyword
        // checks above ensure is the list the request was for.
        mWorkingList.addAll(data);

        notifyDataSetChanged();
    }

    private void onLoadFail() {
        mIsLoading = false;
        if (mWorkingList.size() < 1) {
            if (null != mCallback) {// 得到的数据为空，显示空界面
                mCallback.onLoadingDataStatus(1);
            }
        } else {
            if (null != mCallback) {// 不要因为加载更多的失败导致listview消失，显示最后一个item点击重试
                mCallback.onLoadingDataStatus(4);
            }
        }
    }


    /**
     * Static, holding the adapter only through a WeakReference, so a pending invitation does not
     * keep the adapter alive. The tag is the invited UserVO, and a successful response body is a
     * group id string.
     */
    private static class InviteUserHttpResponseHandler extends TaggedHttpResponseHandler<String, UserVO> {
        private final WeakReference<PartnerAdapter> mAdapterWeakReference;
        private final int mPlanServerId;

        private InviteUserHttpResponseHandler(PartnerAdapter adapter, UserVO user, int planServerId) {
            super(user);
            mAdapterWeakReference = new WeakReference<PartnerAdapter>(adapter);
            mPlanServerId = planServerId;
        }

        @Override
        public void onSuccess(UserVO tag, int statusCode, String groupId) {
            // A non-empty group id is stored on the local plan only when the plan exists and
            // belongs to the signed-in user's main_account. The database is written only if the id
            // actually changed.
            if (!StrUtils.isEmpty(groupId)) {
                PlanService planService = new PlanService();
                Plan plan = planService.getPlanByServerId(mPlanServerId);
                User user = BrinenexApplication.getUser_2();
                if (plan != null && user != null && plan.uid == user.main_account) {
                    if (!groupId.equals(plan.hx_group_id)) {
                        plan.hx_group_id = groupId;
                        planService.update(plan, null, false);
                    }

                }

            }

            // 邀请成功回调
            PartnerAdapter adapter = mAdapterWeakReference.get();
            // The reference is cleared after its one use, so the handler holds nothing once the
            // response has been handled.
            mAdapterWeakReference.clear();
            if (null != adapter && !adapter.mDestroyed) {
                // subscribed = 1 is what binData reads to show the waiting state. The tag is the
                // object passed to inviteUser, so rows bound to that same instance show the new
                // state after notifyDataSetChanged.
                tag.subscribed = 1;
                tag.hasAlreadySendInvitation = true;
                int i = adapter.mWorkingList.indexOf(tag);
                if (i < 0 && adapter.mMode == MODE_FRIENDS) {
                    adapter.mSearchResultList.indexOf(tag);
                } else if (i < 0) {
                    adapter.mFriendList.indexOf(tag);
                }
                adapter.notifyDataSetChanged();// 更新按钮状态
                if (null != adapter.mCallback) {
                    adapter.mCallback.onUserInvited(tag);
                }
            }
        }

        @Override
        public void onFailure(UserVO tag, int statusCode, Throwable error) {
            PartnerAdapter adapter = mAdapterWeakReference.get();
            mAdapterWeakReference.clear();
            if (null != adapter && !adapter.mDestroyed && null != adapter.mCallback) {
                adapter.mCallback.onInviteFail(tag);
            }
        }
    }

    public void inviteUser(UserVO user) {
        if (user == null) {
            return;
        }
        if (BrinenexApplication.getUser_2() == null) {
            return;
        }
        // The handler is given the plan id so that a returned group id can be written to the
        // matching local plan.
        PlanConnectionManager.inviteBrinenexUser(mContext, mPlanServerId, user.id, BrinenexApplication.getUser_2().auth_token, new InviteUserHttpResponseHandler(PartnerAdapter.this, user, mPlanServerId));
    }


    /******************************************************************************************************
     * 以下方法用于生命周期管理                                                                               *
     ******************************************************************************************************/

    public void onDestroy() {
        // Only sets the flag; pending requests are not cancelled here, and their handlers check
        // the flag instead.
        mDestroyed = true;
    }

    public void start() {
        // Performs the first load for the current mode.
        loadData();
    }

    public void clearAndReloadData() {
        // Both requests are cancelled and mIsLoading is reset, since a cancelled request may not
        // call back and would otherwise block loadData. The current list is then emptied, so the
        // reload starts at offset 0.
        ConnectionManager.cancel(mGetFriendsRequestHandle);
        ConnectionManager.cancel(mSearchRequestHandle);
        mGetFriendsRequestHandle = null;
        mSearchRequestHandle = null;
        mIsLoading = false;
        mWorkingList.clear();
        loadData();
    }

    public void switchMode(int targetMode) {
        if (targetMode == mMode) {
            return;
        }
        mMode = targetMode;
        // Cancelling before the swap keeps an old request's response from landing in the newly
        // selected list.
        ConnectionManager.cancel(mGetFriendsRequestHandle);
        ConnectionManager.cancel(mSearchRequestHandle);
        mGetFriendsRequestHandle = null;
        mSearchRequestHandle = null;
        mIsLoading = false;

        // Search results are discarded on every switch. Friends already loaded are kept, so
        // returning to friend mode shows them without reloading; an empty friend list, such as
        // one whose load the switch cancelled, is loaded again.
        mSearchResultList.clear();
        if (mMode == MODE_FRIENDS) {
            mWorkingList = mFriendList;
        } else {
            mWorkingList = mSearchResultList;
        }
        notifyDataSetChanged();
        // Entering search mode loads nothing; a search starts only when handleMessage receives a
        // keyword.
        if (mMode == MODE_FRIENDS && mFriendList.isEmpty()) {
            loadData();
        }
    }

    public int getMode() {
        return mMode;
    }


    /**
     * 下面是搜索功能相关
     */
    @Override
    public void searchSubmit(String content) {
        if (!TextUtils.isEmpty(content)) {
            // Submitted text is posted with no delay. Typing alone does not search; only
            // submission and clearing reach handleMessage.
            sendMessage(100, content, 0);
        }
    }

    @Override
    public void searchValueChanged(String content) {
        if (TextUtils.isEmpty(content)) {
            // Clearing the field posts an empty keyword, which handleMessage treats as a request
            // to empty the results.
            sendMessage(100, "", 0);
        }
    }

    @Override
    public void searchClose() {
    }

    @Override
    public void searchValueClear() {

    }

    private void sendMessage(int what, String content, long delayTime) {
        if (mHandler == null) {
            mHandler = new PartnerHandler(this);
        }
        // Removing pending messages with the same code first means only the latest keyword queued
        // is handled.
        mHandler.removeMessages(what);
        Message message = mHandler.obtainMessage(what, content);
        mHandler.sendMessageDelayed(message, delayTime);
    }

    private static class PartnerHandler extends Handler {

        /**
         * If the adapter has been garbage-collected, queued messages are simply ignored.
         */
        private final WeakReference<PartnerAdapter> mAdapterRef;// 不可用强引用

        private PartnerHandler(final PartnerAdapter adapter) {
            mAdapterRef = new WeakReference<PartnerAdapter>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            PartnerAdapter adapter = mAdapterRef.get();
            if (adapter == null) {
                return;
            }
            if (msg.what == 100) {
                // A null payload becomes "", which handleMessage treats as a cleared search.
                String msgStr = msg.obj == null ? "" : msg.obj.toString();
                adapter.handleMessage(msgStr);
            }
        }
    }

    private void handleMessage(String keyword) {
        // Search text is ignored outside search mode, and mCurrentKeyword is left unchanged.
        if (mMode != MODE_SEARCH) {
            return;
        }
        // The keyword is stored before loadData so that the new request and its tag carry it.
        // Responses tagged with older keywords then fail the equality check in their handlers.
        mCurrentKeyword = keyword;
        if (TextUtils.isEmpty(keyword)) {
            mSearchResultList.clear();
            notifyDataSetChanged();
        } else {
            // The flag is reset because the cancelled request will not clear it, and loadData
            // would otherwise return without sending the new search.
            mIsLoading = false;
            // 终止上一次的网络请求
            ConnectionManager.cancel(mSearchRequestHandle);
            mSearchRequestHandle = null;// 一定放在cancel之后

            // Old results are cleared so the new keyword's first page is fetched at offset 0.
            mSearchResultList.clear();
            loadData();
        }
    }

}
