/*
 * Adapter listing users who can be invited to the plan given by mPlanServerId, showing either a
 * paged friend list or paged keyword search results. mWorkingList points at one of the two lists.
 * loadData requests the next page using that list's size as the offset, mIsLoading blocks
 * overlapping requests, and each response is appended by onLoadSuccess and reported to the view
 * callback as a status code. Search text reaches handleMessage through a Handler message, which
 * restarts the search. inviteUser sends an invitation whose static handler holds the adapter only
 * weakly, syncs the local plan's group id and marks the user as invited.
 */
package com.jalrarex.brinenex.moudles.plan.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.view.TitleSearchView;
import com.jalrarex.brinenex.common.view.recyclerview.BaseRecyclerView;
import com.jalrarex.brinenex.common.viewholder.UserListItemViewHolder;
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
import com.loopj.android.http.RequestHandle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class InvitePartnerListPresenter extends RecyclerView.Adapter<UserListItemViewHolder> implements BaseRecyclerView.LoadMoreCallback, TitleSearchView.SearchCallBack {

	private Context mContext;

	// field which indicate that whether The presenter is destroyed
	private boolean mDestroyed = false;

	/**
	 * Server id of the plan, sent with every friends, search and invite request.
	 */
	private final int mPlanServerId;

	private final List<UserVO> mFriendList = new ArrayList<>(50);

	private final List<UserVO> mSearchResultList = new ArrayList<>(50);

	// which list are currently used ( can be [mFriendList | mSearchResultList]
	private List<UserVO> mWorkingList = mFriendList;

	/**
	 * Set by onLoadStart and reset by each success or failure callback, and by the cancel paths;
	 * while true, loadData and loadMore return without requesting.
	 */
	private boolean mIsLoading = false;

	private RequestHandle mGetFriendsRequestHandle;

	private RequestHandle mSearchRequestHandle;

	private InvitationPartnerViewCallback mInvitationPartnerViewCallback;

	public static final int MODE_FRIENDS = 1;

	public static final int MODE_SEARCH = 2;

	private int mMode = MODE_FRIENDS;

	// current search keyword
	private String mCurrentKeyword;

	/**
	 * Created on the first sendMessage call.
	 */
	private PresenterHandler mHandler;

	public InvitePartnerListPresenter(Context context, int planServerId,
									  InvitationPartnerViewCallback invitationPartnerViewCallback) {
		this.mContext = context;
		this.mPlanServerId = planServerId;
		this.mInvitationPartnerViewCallback = invitationPartnerViewCallback;
	}

	/**
	 * Must be called once to load the first page of the initial friends mode.
	 */
	public void start() {
		loadData();
	}

	/**
	 * Cancels the page on its way and clears whichever list is currently active.
	 */
	public void clearAndReloadData() {
		// cancel previous request
		ConnectionManager.cancel(mGetFriendsRequestHandle);
		ConnectionManager.cancel(mSearchRequestHandle);
		mIsLoading = false;

		// Only the active list is cleared, so in search mode the friend list survives and the next
		// request starts at offset 0.
		mWorkingList.clear();
		notifyDataSetChanged();
		loadData();
	}

	@Override
	public void loadMore() {
		loadData();
	}

	private void loadData() {
		if (mIsLoading) {
			return;
		}
		onLoadStart();
		if (mMode == MODE_FRIENDS) {
			// The page offset is the current list size: with 20 friends loaded, the next request
			// asks from 20. A missing logged-in user sends a null token.
			User uiUser = BrinenexApplication.getUser_2();
			mGetFriendsRequestHandle = UserConnectionManager.getFriends(mContext,
					uiUser == null ? null : uiUser.auth_token, mWorkingList.size(), mPlanServerId,
					new HttpResponseHandler<List<UserVO>>() {
						@Override
						public void onFailure(int statusCode, Throwable error) {
							// A friends response arriving after a switch to search is ignored and
							// leaves mIsLoading as switchMode reset it.
							if (mMode != MODE_FRIENDS) return;
							mGetFriendsRequestHandle = null;
							onLoadFail();
						}

						@Override
						public void onSuccess(int statusCode, List<UserVO> userList) {
							if (mMode != MODE_FRIENDS) return;
							mGetFriendsRequestHandle = null;
							onLoadSuccess(userList);
						}
					});
		} else { // MODE_SEARCH
			// The handler is tagged with the keyword at request time. Callbacks for a keyword that
			// has since changed, or that come after a switch to friends, are dropped, so stale
			// results never mix into a newer search or the friend list.
			mSearchRequestHandle = FindConnectionManager.searchUser(mContext, mCurrentKeyword, mPlanServerId,
					mSearchResultList.size(),
					new TaggedHttpResponseHandler<SparseArray<List<UserVO>>, String>(mCurrentKeyword) {
						@Override
						public void onFailure(String keyword, int statusCode, Throwable error) {
							if (!(mMode != MODE_SEARCH || mCurrentKeyword == null || !mCurrentKeyword.equals(keyword))) {
								mSearchRequestHandle = null;
								onLoadFail();
							}
						}

						@Override
						public void onSuccess(String keyword, int statusCode, SparseArray<List<UserVO>> data) {
							if (!(mMode != MODE_SEARCH || mCurrentKeyword == null || !mCurrentKeyword.equals(keyword))) {
								mSearchRequestHandle = null;
								// Only the list stored at index 0 of the returned SparseArray is
								// used.
								onLoadSuccess(data.valueAt(0));
							}
						}
					});
		}
	}

	private void onLoadStart() {
		mIsLoading = true;
		// Status 0 for a first page and 3 for a further page, matching the codes listed on
		// InvitationPartnerViewCallback.
		if (mWorkingList.size() < 1) {
			if (mInvitationPartnerViewCallback != null) {
				mInvitationPartnerViewCallback.onLoadingDataStatus(0);
			}
		} else {
			if (mInvitationPartnerViewCallback != null) {
				mInvitationPartnerViewCallback.onLoadingDataStatus(3);
			}
		}
	}

	private void onLoadSuccess(List<UserVO> userList) {
		mIsLoading = false;
		// An empty page reports 2 when nothing has loaded yet and 5 when earlier pages exist.
		if (Utils.emptyCollection(userList)) {
			if (mInvitationPartnerViewCallback != null) {
				if (mWorkingList.size() < 1) {
					// 没有相关联的用户
					mInvitationPartnerViewCallback.onLoadingDataStatus(2);
				} else {
					// 没有更多数据了
					mInvitationPartnerViewCallback.onLoadingDataStatus(5);
				}
			}
		} else {
			if (mInvitationPartnerViewCallback != null) {
				// Integer.MAX_VALUE, outside the listed codes 0 to 5, signals that rows were
				// added.
				mInvitationPartnerViewCallback.onLoadingDataStatus(Integer.MAX_VALUE);
			}
			// New rows are notified as a range after the old end: 20 present plus 10 received
			// inserts positions 20 to 29.
			int startPosition = mWorkingList.size();
			mWorkingList.addAll(userList);
			notifyItemRangeInserted(startPosition, userList.size());
		}
	}

	private void onLoadFail() {
		mIsLoading = false;
		// Failure reports 1 when the list is empty and 4 when earlier pages exist.
		if (mWorkingList.size() < 1) {
			if (mInvitationPartnerViewCallback != null) {
				mInvitationPartnerViewCallback.onLoadingDataStatus(1);
			}
		}else {
			if (mInvitationPartnerViewCallback != null) {
				mInvitationPartnerViewCallback.onLoadingDataStatus(4);
			}
		}
	}

	@Override
	public UserListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return UserListItemViewHolder.createInstance(mContext, parent, mItemCallback, 2);
	}

	@Override
	public void onBindViewHolder(UserListItemViewHolder holder, int position) {
		holder.binData(mWorkingList.get(position), position);
	}

	@Override
	public int getItemCount() {
		return mWorkingList.size();
	}

	private UserListItemViewHolder.Callback mItemCallback = new UserListItemViewHolder.Callback() {
		@Override
		public void checkUserProfile(int position) {
			// Positions outside the working list are ignored, so a click on a row whose list was
			// just cleared does nothing.
			if (Utils.outOfBounds(position, mWorkingList)) return;
			UserVO userVO = mWorkingList.get(position);
			if (userVO != null) {
				mContext.startActivity(new Intent(mContext, ProfileActivity.class).putExtra(ProfileActivity.EXTRA_UID, userVO.id));
			}
		}

		@Override
		public void doUserAction(int position) {
			if (Utils.outOfBounds(position, mWorkingList)) return;
			if (mInvitationPartnerViewCallback != null) {
				// The user is only passed to the view callback, and its boolean result is not used
				// here; the request itself is sent by inviteUser.
				mInvitationPartnerViewCallback.interceptInvitationForUser(mWorkingList.get(position));
			}
		}
	};

	public void inviteUser(UserVO userVO) {
		if (userVO == null) {
			return;
		}
		// Without a logged-in user nothing is sent and no callback fires.
		if (BrinenexApplication.getUser_2() == null) {
			return;
		}
		PlanConnectionManager.inviteBrinenexUser(mContext, mPlanServerId, userVO.id,
				BrinenexApplication.getUser_2().auth_token, new InviteUserHttpResponseHandler(this, userVO, mPlanServerId));
	}

	/**
	 * Static and holding the adapter through a WeakReference, so a pending invite does not keep
	 * the adapter reachable; the invited UserVO is the tag handed back to each callback.
	 */
	private static class InviteUserHttpResponseHandler extends TaggedHttpResponseHandler<String, UserVO> {

		private final WeakReference<InvitePartnerListPresenter> mAdapterWeakReference;

		private final int mPlanServerId;

		private InviteUserHttpResponseHandler(InvitePartnerListPresenter adapter, UserVO tag, int planServerId) {
			super(tag);
			mAdapterWeakReference = new WeakReference<>(adapter);
			mPlanServerId = planServerId;
		}

		@Override
		public void onFailure(UserVO userVO, int statusCode, Throwable error) {
			InvitePartnerListPresenter adapter = mAdapterWeakReference.get();
			// The reference is cleared after its first read, so each handler acts on one response.
			mAdapterWeakReference.clear();

			if (!(adapter == null || adapter.mDestroyed)) {
				if (adapter.mInvitationPartnerViewCallback != null) {
					adapter.mInvitationPartnerViewCallback.onInviteFail(userVO);
				}
			}
		}

		@Override
		public void onSuccess(UserVO userVO, int statusCode, String hx_group_id) {

			// Only a non-empty group id counts as success; an empty one is reported through
			// onInviteFail.
			boolean inviteSuccess = !StrUtils.isEmpty(hx_group_id);

			if (inviteSuccess) {
				// keep the local plan's group id in sync with the server's
				PlanService ps = new PlanService();
				Plan planLocal = ps.getPlanByServerId(mPlanServerId);
				User user_2 = BrinenexApplication.getUser_2();
				if (planLocal != null && user_2 != null
						&& planLocal.uid == user_2.main_account
						&& !hx_group_id.equals(planLocal.hx_group_id)) {
					planLocal.hx_group_id = hx_group_id;
					ps.update(planLocal, null, false);
				}
			}

			InvitePartnerListPresenter adapter = mAdapterWeakReference.get();
			mAdapterWeakReference.clear();
			if (adapter == null || adapter.mDestroyed) {
				return;
			}

			if (inviteSuccess) {
				// The UserVO is changed in place, so the redrawn row reads the new invited state
				// from the same object the lists hold.
				userVO.subscribed = 1;
				userVO.hasAlreadySendInvitation = true;
				// The user is looked up first in the working list, then in the other list.
				int index = adapter.mWorkingList.indexOf(userVO);
				if (index < 0) {
					if (adapter.mMode == MODE_FRIENDS) {
						index = adapter.mSearchResultList.indexOf(userVO);
					} else {
						index = adapter.mFriendList.indexOf(userVO);
					}
				}
				adapter.notifyItemChanged(index);
				if (adapter.mInvitationPartnerViewCallback != null) {
					adapter.mInvitationPartnerViewCallback.onUserInvited(userVO);
				}
			} else {
				if (adapter.mInvitationPartnerViewCallback != null) {
					adapter.mInvitationPartnerViewCallback.onInviteFail(userVO);
				}
			}
		}
	}

	public void onDestroy() {
		// Only sets the flag checked by invitation handlers; pending page requests are not
		// cancelled here.
		mDestroyed = true;
	}

	public void switchMode(int mode) {
		// Selecting the current mode does nothing, so no list is cleared or reloaded.
		if (mode == mMode) {
			return; // no op
		}

		mMode = mode;
		// A page still on its way belongs to the mode left: it is cancelled, so this one can load.
		ConnectionManager.cancel(mGetFriendsRequestHandle);
		ConnectionManager.cancel(mSearchRequestHandle);
		mIsLoading = false;
		// Search results are always cleared on a switch, so search starts empty. The friend list
		// is kept; an empty one, such as one whose first page the switch cancelled, loads again.
		mSearchResultList.clear();
		// Each mode shows its own list through mWorkingList.
		if (mMode == MODE_FRIENDS) {
			mWorkingList = mFriendList;
		} else { // mode == MODE_SEARCH
			mWorkingList = mSearchResultList;
		}
		notifyDataSetChanged();
		if (mMode == MODE_FRIENDS && mFriendList.isEmpty()) {
			loadData();
		}
	}

	public int getMode() {
		return mMode;
	}

	@Override
	public void searchSubmit(String s) {
		// Empty submits are ignored; a non-empty one is posted with no delay.
		if (!TextUtils.isEmpty(s)) {
			sendMessage(SEARCH_MESSAGE, s, 0);
		}
	}

	@Override
	public void searchValueChanged(String s) {
		// Only clearing the text sends a message, with an empty keyword that empties the results;
		// typed text searches only on submit.
		if (TextUtils.isEmpty(s)) {
			sendMessage(SEARCH_MESSAGE, "", 0);
		}
	}

	@Override
	public void searchValueClear() {

	}

	@Override
	public void searchClose() {

	}

	private void sendMessage(int what, String s, long delay) {
		if (mHandler == null) {
			mHandler = new PresenterHandler(this);
		}
		// A pending message of the same kind is removed first, so only the latest keyword is
		// handled.
		mHandler.removeMessages(what);
		Message msg = mHandler.obtainMessage(what, s);
		mHandler.sendMessageDelayed(msg, delay);
	}

	private void handleMessage(String keyword) {
		// Keywords arriving outside search mode are dropped and mCurrentKeyword is not updated.
		if (mMode != MODE_SEARCH) {
			return;
		}

		// Stored before the new request, so handlers tagged with an older keyword see a mismatch
		// and drop their result.
		mCurrentKeyword = keyword;
		if (TextUtils.isEmpty(mCurrentKeyword)) {
			mSearchResultList.clear();
			notifyDataSetChanged();
			return;
		} else {
			// Reset because the cancelled request will not reach a callback, and loadData would
			// otherwise return at once.
			mIsLoading = false;

			// cancel previous search request
			ConnectionManager.cancel(mSearchRequestHandle);
			mSearchRequestHandle = null;

			mSearchResultList.clear();
			notifyDataSetChanged();
			loadData();
		}
	}

	private static final int SEARCH_MESSAGE = 100;

	private static class PresenterHandler extends Handler {

		private final WeakReference<InvitePartnerListPresenter> mPresenterRef;

		private PresenterHandler(InvitePartnerListPresenter presenter) {
			mPresenterRef = new WeakReference<>(presenter);
		}

		@Override
		public void handleMessage(Message msg) {
			InvitePartnerListPresenter inviteUserPresenter = mPresenterRef.get();
			if (inviteUserPresenter == null) {
				return;
			}
			switch (msg.what) {
				case SEARCH_MESSAGE:
					// A null object becomes the empty keyword, which handleMessage treats as
					// clearing the search.
					inviteUserPresenter.handleMessage(msg.obj == null ? "" : msg.obj.toString());
					return;
				default:
			}
		}
	}

	public interface InvitationPartnerViewCallback {
		// 0 : init load; 1 : on load fail; 2 : no any data ;
		// 3 : load more start; 4 : load more fail ; 5 : no more data
		void onLoadingDataStatus(int status);

		void onInviteFail(UserVO userVO);

		void onUserInvited(UserVO userVO);

		/**
		 * The adapter ignores the returned boolean.
		 */
		boolean interceptInvitationForUser(UserVO userVO);
	}
}
