/*
 * Picks a user to share a ChatMessage with over the chat SDK. Extras select one of three modes: a
 * top-level screen whose header opens the "friend" and "follow" sub-screens, which relaunch this
 * same activity with the matching flag and the same message; a friend mode that pages the friend
 * list from the server; and a follow mode, which starts no load here. Tapping a user opens a
 * confirm dialog, and confirming sends the message to that user and opens their single
 * conversation. The message and the mode flags are restored from saved state, and onCreate reads
 * them before it builds the title, header and list.
 */
package com.jalrarex.brinenex.moudles.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.wildfirechat.message.Message;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.model.ConversationInfo;
import cn.wildfirechat.remote.ChatManager;

import com.brinenex.chatuikit.conversation.ConversationActivity;
import com.brinenex.chatuikit.custom.CfbMessageContent;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.common.listener.OnRecyclerViewListener;
import com.jalrarex.brinenex.common.view.recyclerview.BaseRecyclerView;
import com.jalrarex.brinenex.connection.UserConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.VO.UserVO;
import com.jalrarex.brinenex.model.service.IUser;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.chat.model.ChatMessage;
import com.jalrarex.brinenex.moudles.user.adapter.UserFriendListAdapter;
import com.jalrarex.brinenex.util.Toast;
import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;
import java.util.List;

public class UserFriendChatActvity extends BaseActivity {

    public static final String TAG = UserFriendChatActvity.class.getName();
    /**
     * These extra keys double as keys in the saved-instance-state bundle.
     */
    public static final String EXTRA_CHAT_MESSAGE = TAG + "_extra_chat_message";
    public static final String EXTRA_CHAT_IS_GROUP = TAG + "_extra_chat_is_group";
    public static final String EXTRA_CHAT_IS_USER = TAG + "_extra_chat_is_user";

    /**
     * The adapter is given this same list, so appends show up after notifyDataSetChanged. The
     * list's size also serves as the paging offset.
     */
    private List<IUser> mChatUserList = new ArrayList<>();
    private ChatMessage mChatMessage;
    private CommonDialog mCommonDialog;
    private RequestHandle mGetFriendsRequestHandle;

    private View mHeaderView;
    private View mUserMyFriendView;
    private View mUserMyFellowView;
    private View mUserChatLastView;

    private BaseRecyclerView mRecyclerView;
    private UserFriendListAdapter mUserFriendListAdapter;
    private LinearLayoutManager mLinearLayoutManager;

    private boolean mIsLoading;
    private boolean mIsChattingGroup = false;
    private boolean mIsChattingUser = false;

    private BaseRecyclerView.LoadMoreCallback mLoadingMoreCallback = new BaseRecyclerView.LoadMoreCallback() {

        @Override
        public void loadMore() {
            // A size that is a multiple of 10 is taken to mean more users may follow. With 20
            // users the next request starts at offset 20; with 23 the last page was short, so
            // load-more is switched off. Outside friend mode load-more is turned off on the first
            // call.
            if (mIsChattingUser && mChatUserList.size() % 10 == 0) {
                loadUsersFromServer();
            } else {
                mRecyclerView.setLoadMoreEnabled(false);
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.user_my_friend_layout: {
                    // Each sub-screen gets the same message, so sharing still works from there.
                    Intent intent = new Intent(UserFriendChatActvity.this, UserFriendChatActvity.class);
                    intent.putExtra(EXTRA_CHAT_IS_USER, true);
                    intent.putExtra(EXTRA_CHAT_MESSAGE, mChatMessage);
                    startActivity(intent);
                    break;
                }
                case R.id.user_my_follow_layout: {
                    Intent intent = new Intent(UserFriendChatActvity.this, UserFriendChatActvity.class);
                    intent.putExtra(EXTRA_CHAT_IS_GROUP, true);
                    intent.putExtra(EXTRA_CHAT_MESSAGE, mChatMessage);
                    startActivity(intent);
                    break;
                }
                default:
                    break;
            }
        }
    };

    private OnRecyclerViewListener mOnRecyclerViewListener = new OnRecyclerViewListener() {

        @Override
        public boolean onItemLongClick(int position) {
            return false;
        }

        @Override
        public void onItemClick(int position) {
            // Positions outside the list are ignored.
            if (position < 0 || position >= mChatUserList.size()) {
                return;
            }

            IUser user = mChatUserList.get(position);
            if (user != null) {
                // A single dialog is built once and set up again on each tap. The tapped user goes
                // to show, and the confirm listener reads it back as selected.
                if (mCommonDialog == null) {
                    mCommonDialog = new CommonDialog(UserFriendChatActvity.this);
                }
                mCommonDialog.setHasTitleBar(false);
                mCommonDialog.setConfirmButtonClickListener(mShareMessageClickListener);
                mCommonDialog.setTip(String.format(getString(R.string.user_friend_send_message), user.getName()));
                mCommonDialog.setHasCancelButton(true);
                mCommonDialog.setConfirmButtonText(getString(R.string.common_confirm));
                mCommonDialog.show(user);
            }
        }
    };

    /**
     * This listener expects selected to be the IUser passed to show in onItemClick.
     */
    private CommonDialog.OnClickListener mShareMessageClickListener = selected -> {
        if (mChatMessage == null) {
            Toast.show("分享内容为空");
            return;
        }

        IUser user = (IUser) selected;
        // The message is sent first, then the single conversation with that user id is opened.
        sendMessageToFriend("" + user.getId());

        ConversationInfo conversation = new ConversationInfo();
        conversation.conversation = new Conversation(Conversation.ConversationType.Single, user.getId() + "");

        Intent intent = new Intent(this, ConversationActivity.class);
        intent.putExtra("conversation", conversation.conversation);
        startActivity(intent);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_friend_chat_last_activity);

        Intent intent = getIntent();
        // The intent value comes first; saved state is used only when the intent has no message.
        mChatMessage = intent.getParcelableExtra(EXTRA_CHAT_MESSAGE);
        if (mChatMessage == null && savedInstanceState != null) {
            if (savedInstanceState.containsKey(EXTRA_CHAT_MESSAGE)) {
                mChatMessage = savedInstanceState.getParcelable(EXTRA_CHAT_MESSAGE);
            }
        }
        mIsChattingGroup = intent.getBooleanExtra(EXTRA_CHAT_IS_GROUP, false);
        // An intent false can't be told apart from a missing extra, so saved state is checked
        // whenever the intent gives false.
        if (mIsChattingGroup == false && savedInstanceState != null) {
            if (savedInstanceState.containsKey(EXTRA_CHAT_IS_GROUP)) {
                mIsChattingGroup = savedInstanceState.getBoolean(EXTRA_CHAT_IS_GROUP, false);
            }
        }
        mIsChattingUser = intent.getBooleanExtra(EXTRA_CHAT_IS_USER, false);
        if (mIsChattingUser == false && savedInstanceState != null) {
            if (savedInstanceState.containsKey(EXTRA_CHAT_IS_USER)) {
                mIsChattingUser = savedInstanceState.getBoolean(EXTRA_CHAT_IS_USER);
            }
        }

        // The mode flags are read above this point because all these steps use them.
        // initHeaderView must run before initView, which adds mHeaderView to the list and sets the
        // visibility of its title row.
        initTitleShow();
        initHeaderView();
        initView();
        initData();
    }

    private void initView() {
        mRecyclerView = (BaseRecyclerView) findViewById(R.id.user_friend_chat_last_list_recycler_view);
        mRecyclerView.setLoadMoreEnabled(true);
        mRecyclerView.setLoadMoreCallback(mLoadingMoreCallback);

        if (mUserChatLastView != null) {
            // The list is still empty during onCreate, so this hides the recent-chat title row.
            if (mChatUserList.size() > 0) {
                mUserChatLastView.setVisibility(View.VISIBLE);
            } else {
                mUserChatLastView.setVisibility(View.GONE);
            }
        }

        mUserFriendListAdapter = new UserFriendListAdapter(mChatUserList);
        mUserFriendListAdapter.setOnRecyclerViewListener(mOnRecyclerViewListener);
        mRecyclerView.setHasFixedSize(true);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setAdapter(mUserFriendListAdapter);

        if (mHeaderView != null) {
            mRecyclerView.addHeaderView(mHeaderView);
        }
    }

    private void initHeaderView() {
        // Neither sub-screen gets a header.
        if (mIsChattingGroup || mIsChattingUser) {
            return;
        }

        mHeaderView = LayoutInflater.from(this).inflate(R.layout.user_friend_chat_last_activity_header, null);
        mUserMyFriendView = mHeaderView.findViewById(R.id.user_my_friend_layout);
        mUserMyFellowView = mHeaderView.findViewById(R.id.user_my_follow_layout);
        mUserChatLastView = mHeaderView.findViewById(R.id.user_my_chat_last_title_layout);
        mUserMyFriendView.setOnClickListener(mOnClickListener);
        mUserMyFellowView.setOnClickListener(mOnClickListener);
    }

    private void initTitleShow() {
        if (mIsChattingGroup) {
            setTitle(R.string.user_my_follow);
        } else if (mIsChattingUser) {
            setTitle(R.string.user_my_friend);
        } else {
            setTitle(R.string.user_friend_chat_last_title);
        }
    }

    private void initData() {
        loadData();
    }

    private void loadData() {
        // Only friend mode fetches a list.
        if (!mIsChattingGroup && mIsChattingUser) {
            // 拉取我好友列表
            loadUsersFromServer();
        }
    }

    private void loadGroupsFromServer() {
    }

    private void loadUsersFromServer() {
        mIsLoading = true;
        User user = BrinenexApplication.getUser_2();
        // The first page shows the full loading bar; later pages show the list's load-more state
        // instead.
        if (mChatUserList.size() == 0) {
            showLoadingBar();
        } else {
            mRecyclerView.setLoadingMore(true);
        }
        // The current list size is the offset, so each call continues where the last one stopped.
        // A null token is sent when no user is available.
        mGetFriendsRequestHandle = UserConnectionManager.getFriends(this, user == null ? null : user.auth_token, mChatUserList.size(), 0, new HttpResponseHandler<List<UserVO>>() {

            @Override
            public void onSuccess(int statusCode, List<UserVO> list) {
                // A response is dropped if the handle was cleared, as onDestroy does, so it never
                // touches a finished screen. (The handle's isCancelled() also turns true once the
                // finished request is garbage-collected, so it can't tell a cancel.)
                if (mGetFriendsRequestHandle == null) {
                    return;
                }
                // Clearing the handle marks that no request is in flight.
                mGetFriendsRequestHandle = null;
                hideLoadingBar();
                mIsLoading = false;
                mRecyclerView.setLoadingMore(false);
                if (list != null && mChatUserList != null) {
                    // New users are appended, then the whole adapter is refreshed.
                    mChatUserList.addAll(list);
                    mUserFriendListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e) {
                // A failure leaves the list as it was, so the next load-more asks again from the
                // same offset.
                mGetFriendsRequestHandle = null;
                mIsLoading = false;
                hideLoadingBar();
                mRecyclerView.setLoadingMore(false);
            }
        });
    }

    private void sendMessageToFriend(String targetId) {
        // 向好友分享消息
        Message message = new Message();
        // Builds a single-chat message to targetId. Its content is copied from mChatMessage, which
        // the caller has already checked for null. The send callback is null, so the send result
        // is not observed.
        message.conversation = new Conversation(Conversation.ConversationType.Single, targetId);
        message.content = new CfbMessageContent(mChatMessage.getImage(), mChatMessage.getTitle(), mChatMessage.getChatMessage(), mChatMessage.getResourceTypeValue(), mChatMessage.getUrl());
        message.sender = ChatManager.Instance().getUserId();
        ChatManager.Instance().sendMessage(message, null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones onCreate falls back to after the activity is recreated.
        outState.putParcelable(EXTRA_CHAT_MESSAGE, mChatMessage);
        outState.putBoolean(EXTRA_CHAT_IS_GROUP, mIsChattingGroup);
        outState.putBoolean(EXTRA_CHAT_IS_USER, mIsChattingUser);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mGetFriendsRequestHandle != null) {
            // Cancelling and clearing the handle, so a late success returns without updating views.
            mGetFriendsRequestHandle.cancel(true);
            mGetFriendsRequestHandle = null;
        }
    }
}
