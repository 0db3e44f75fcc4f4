/*
 * Shows one of three lists in one recycler view, chosen by two flags. Joined chat groups show when
 * isGroup is set, the user's follow list when isUser is set, and otherwise local chat
 * conversations under a header with friend and follow entries. onCreate takes lastMessage and both
 * flags from the intent, falling back to saved state, then sets the title, builds the header,
 * wires the adapter and loads data. The local loaders append into the conversations list that the
 * adapter wraps, then call notifyDataSetChanged. Load-more, clicks, follow results and group fetch
 * results are handled by separate classes built with this activity.
 */
package com.jalrarex.brinenex.activity.user;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.adapter.chat.ConversationAdapter;
import com.jalrarex.brinenex.application.BrinenexApplication;
import com.jalrarex.brinenex.callback.AdapterItemCallback;
import com.jalrarex.brinenex.chat.helper.GroupChatChecker;
import com.jalrarex.brinenex.chat.model.ChatMessage;
import com.jalrarex.brinenex.chat.model.ConversationItem;
import com.jalrarex.brinenex.chat.model.GroupChatItem;
import com.jalrarex.brinenex.connection.UserApi;
import com.jalrarex.brinenex.helper.ConfirmDialog;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.service.ChatListItem;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.NetworkUtil2;
import com.jalrarex.brinenex.view.recyclerview.BaseRecyclerView;
import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class UserFriendChatActvity extends BaseActivity {
	public static final String EXTRA_CHAT_MESSAGE = UserFriendChatActvity.class.getName() + "_extra_chat_message";
	public static final String EXTRA_IS_GROUP = UserFriendChatActvity.class.getName() + "_extra_chat_is_group";
	public static final String EXTRA_IS_USER = UserFriendChatActvity.class.getName() + "_extra_chat_is_user";
	public static final String CLASS_NAME = UserFriendChatActvity.class.getName();
	/**
	 * The adapter wraps this very list, so it must be filled in place rather than replaced. It can
	 * hold group items or conversation items.
	 */
	List<ChatListItem> conversations = new ArrayList<ChatListItem>();
	BaseRecyclerView recyclerView;
	RequestHandle requestHandle;
	ConversationAdapter adapter;
	boolean loading;
	private boolean isGroup = false;
	boolean isUser = false;
	private LinearLayoutManager layoutManager;
	private BaseRecyclerView.LoadMoreCallback loadMoreCallback = new LoadMoreListener(this);
	private View headerView;
	private View myFriendLayout;
	private View myFollowLayout;
	private View.OnClickListener clickListener = new HeaderClickListener(this);
	private View chatTitleLayout;
	private AdapterItemCallback adapterListener = new ChatItemClickListener(this);
	ConfirmDialog chatListHelper;
	ConfirmDialog.ChatListHelperListener chatListListener = new ChatListChangeListener(this);
	ChatMessage lastMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_friend_chat_last_activity);
		lastMessage = getIntent().getParcelableExtra(EXTRA_CHAT_MESSAGE);
		// The intent value wins; saved state is read only when the intent gave no message.
		if (lastMessage == null && savedInstanceState != null) {
			if (savedInstanceState.containsKey(EXTRA_CHAT_MESSAGE)) {
				lastMessage = savedInstanceState.getParcelable(EXTRA_CHAT_MESSAGE);
			}
		}
		isGroup = getIntent().getBooleanExtra(EXTRA_IS_GROUP, false);
		// Saved state is read only when the intent flag is false, so true from either source makes
		// the flag true.
		if (!isGroup && savedInstanceState != null) {
			if (savedInstanceState.containsKey(EXTRA_IS_GROUP)) {
				isGroup = savedInstanceState.getBoolean(EXTRA_IS_GROUP, false);
			}
		}
		isUser = getIntent().getBooleanExtra(EXTRA_IS_USER, false);
		if (!isUser && savedInstanceState != null) {
			if (savedInstanceState.containsKey(EXTRA_IS_USER)) {
				isUser = savedInstanceState.getBoolean(EXTRA_IS_USER);
			}
		}
		updateTitle();
		// initHeader must run before initRecyclerView, because the header view is added to the
		// recycler view there.
		initHeader();
		initRecyclerView();
		loadData();
	}

	private void initRecyclerView() {
		recyclerView = (BaseRecyclerView) findViewById(R.id.user_friend_chat_last_list_recycler_view);
		recyclerView.setLoadMoreEnabled(true);
		recyclerView.setLoadMoreCallback(loadMoreCallback);
		// When called from onCreate the list is still empty, so this hides the title until
		// loadConversations fills the list.
		if (chatTitleLayout != null) {
			if (conversations.size() > 0) {
				chatTitleLayout.setVisibility(View.VISIBLE);
			} else {
				chatTitleLayout.setVisibility(View.GONE);
			}
		}
		adapter = new ConversationAdapter(conversations);
		adapter.setItemCallback(adapterListener);

		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);

		if (headerView != null) {
			recyclerView.addHeaderView(headerView);
		}
	}

	private void initHeader() {
		// Group and follow modes have no header. headerView and chatTitleLayout then stay null,
		// which the null checks elsewhere rely on.
		if (isGroup || isUser) {
			return;
		}
		headerView = LayoutInflater.from(this).inflate(R.layout.user_friend_chat_last_activity_header, null);
		myFriendLayout = headerView.findViewById(R.id.user_my_friend_layout);
		myFollowLayout = headerView.findViewById(R.id.user_my_follow_layout);
		chatTitleLayout = headerView.findViewById(R.id.user_my_chat_last_title_layout);
		myFriendLayout.setOnClickListener(clickListener);
		myFollowLayout.setOnClickListener(clickListener);
	}

	private void updateTitle() {
		if (isGroup) {
			setTitle(R.string.user_my_follow);
		} else if (isUser) {
			setTitle(R.string.user_my_friend);
		} else {
			setTitle(R.string.user_friend_chat_last_title);
		}
	}

	private void loadData() {
		loadConversations();
	}

	private void loadConversations() {
		if (isGroup) {
			List<EMGroup> groupList = EMGroupManager.getInstance().getAllGroups();
			// The server is asked whenever there are no cached groups or the network is up. Cached
			// groups are shown only offline with a non-empty cache; for example, offline with 3
			// cached groups adds 3 group items.
			if (groupList == null || groupList.size() == 0 || NetworkUtil2.isNetworkAvailable()) {
				fetchRemoteGroups();
			} else {
				if (groupList != null && conversations != null) {
					for (EMGroup emGroup : groupList) {
						if (emGroup != null) {
							conversations.add(new GroupChatItem(emGroup));
						}
					}
					adapter.notifyDataSetChanged();
				}
			}

		} else if (isUser) {
			loadFollowList();
		} else {
			try {
				Hashtable<String, EMConversation> all = EMChatManager.getInstance().getAllConversations();
				if (all != null) {
					// Null conversations and the "kefu1" conversation are skipped. One-to-one
					// conversations are always kept, and group conversations only when
					// GroupChatChecker reports the group available.
					for (EMConversation emConversation : all.values()) {
						if (emConversation == null) {
							continue;
						}
						if ("kefu1".equals(emConversation.getUserName())) {
							continue;
						}
						if (!emConversation.isGroup() || GroupChatChecker.isGroupAvailable(emConversation.getUserName())) {
							conversations.add(new ConversationItem(emConversation));
						}
					}
					adapter.notifyDataSetChanged();
					if (chatTitleLayout != null) {
						// The chat title shows only when at least one conversation was added.
						chatTitleLayout.setVisibility(conversations.size() > 0 ? View.VISIBLE : View.GONE);
					}
				}
			} catch (Exception e) {
				Logger.error(CLASS_NAME, e.toString());
			}
		}

	}

	/**
	 * The first page shows the hint and later pages show the load-more indicator. The offset is
	 * the current list size, so with 20 items loaded the next request starts at 20. With no
	 * logged-in user the token sent is null.
	 */
	final void loadFollowList() {
		loading = true;
		User user = BrinenexApplication.getUser();
		if (conversations.size() == 0) {
			showHint();
		} else {
			recyclerView.setLoadingMore(true);
		}
		// The handle is kept so onDestroy can cancel the request.
		requestHandle = UserApi.getFollowList(this, user == null ? null : user.auth_token, conversations.size(), 0, new FollowListCallback(this));

	}

	private void fetchRemoteGroups() {
		try {
			// A failure to start the asynchronous fetch is only logged, and the list stays as it
			// was.
			EMGroupManager.getInstance().asyncGetGroupsFromServer(new GroupFetchCallback(this));
		} catch (Exception e) {
			Logger.error("error_get_remote_groups", e.toString());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The same keys as the intent extras are used, so onCreate can read either source with one
		// key.
		outState.putParcelable(EXTRA_CHAT_MESSAGE, lastMessage);
		outState.putBoolean(EXTRA_IS_GROUP, isGroup);
		outState.putBoolean(EXTRA_IS_USER, isUser);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the follow-list request is stored here, so only that one is cancelled.
		if (requestHandle != null) {
			requestHandle.cancel(true);
		}
	}
}
