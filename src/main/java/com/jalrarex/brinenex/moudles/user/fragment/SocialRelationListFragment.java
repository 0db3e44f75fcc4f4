/*
 * Shows a paged list of the users that a given uid follows (mode above 0) or that follow that uid
 * (otherwise), with a follow button on each row. The initial load runs when the view is created
 * and fills the empty-view states; scrolling to the footer fetches further pages until the loaded
 * count reaches mItemCount. Follow and unfollow requests do not touch the list directly: on
 * success they raise FRIEND_LIST_CHANGED through MainContext.sController. The handler registered
 * in onCreate and removed in onDestroy then updates the matching entry and its visible row, and
 * for the current user's own following list it also adjusts the count and notifies the callback.
 * mIsGettingData keeps at most one list request in flight.
 */
package com.jalrarex.brinenex.moudles.user.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.controller.EventHandler;
import com.jalrarex.brinenex.common.controller.MainContext;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.common.dialog.LoginDialog;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.connection.UserConnectionManager;
import com.jalrarex.brinenex.connection.http.TaggedHttpResponseHandler;
import com.jalrarex.brinenex.model.VO.UserVO;
import com.jalrarex.brinenex.moudles.base.BaseFragment;
import com.jalrarex.brinenex.moudles.user.ProfileActivity;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 关注我的人或我关注的人列表
 */
public class SocialRelationListFragment extends BaseFragment{

    /** 用户列表，关注或粉丝*/
    private final ArrayList<UserVO> mUserList = new ArrayList<>();
    /**
     * Set just before a list request and cleared in both its success and failure callbacks, so
     * loadData returns early while a request is pending.
     */
    private boolean mIsGettingData = false; // 是否在加载数据中
    /**
     * Paging stops once the loaded list reaches this size; for the current user's following list,
     * follow events raise it and unfollow events lower it.
     */
    private int mItemCount = 0; // total friend count

    private ListView mListView;
    /**
     * Shown while a page loads and hidden when any load completes, initial loads included.
     */
    private ProgressBar mLoadingProgressBar; // loading more listview footer
    private TextView mEmptyViewTip;
    private FrameLayout mEmptyViewProgress;
    private int mUid;
    /**
     * Any value above 0 is treated as following; 0 or a negative value means followers.
     */
    private int mMode; // 模式,1-关注，0-粉丝
    /**
     * Decided once in onCreate: true only when a user is logged in and their main_account equals
     * mUid.
     */
    private boolean mOfCurrentUser = false;

    private CommonDialog mUnfollowDialog;

    /**
     * Net change: +1 for each follow and -1 for each unfollow, counted only for the current user's
     * following list; following two users and unfollowing one leaves 1.
     */
    private final AtomicInteger mFollowStateChangeCounter = new AtomicInteger();
    /**
     * Captured after the footer is added (1 when there are no headers); onScroll subtracts it from
     * totalItemCount to get the number of data rows.
     */
    private int mListFooterHeaderCount;

    private String mEmptyFollowingTip = "暂无关注";

    private String mEmptyFollowerTip = "暂无粉丝";

    /**
     * Receives the updated mItemCount after each follow or unfollow on the current user's
     * following list.
     */
    private FollowingCountChangedCallback mFollowingCountChangedCallback;

    /**
     * itemCount is stored as the total item count that stops paging. mode 1 shows following
     * and 0 shows followers.
     */
    public static SocialRelationListFragment createInstance(int uid, int itemCount, int mode) {
        SocialRelationListFragment fragment = new SocialRelationListFragment();
        Bundle args = new Bundle();
        // These keys are read back in onCreate; a missing uid becomes -1 there.
        args.putInt("uid", uid);
        args.putInt("mode", mode);
        args.putInt("item_count", itemCount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only invoked from setFollowUnfollowResult, and only when mOfCurrentUser is true and mMode is
     * above 0.
     */
    public void setFollowingCountChangedCallback(FollowingCountChangedCallback callback) {
        mFollowingCountChangedCallback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments mUid stays 0; both 0 and -1 make loadData(true) return before any
            // request.
            mUid = args.getInt("uid", -1);
            mMode = args.getInt("mode");
            mItemCount = args.getInt("item_count", 0);
            mOfCurrentUser = BrinenexApplication.getUser_2() != null && BrinenexApplication.getUser_2().main_account == mUid;
        }
        // Viewing another user's list swaps both empty tips for third-person wording.
        if (!mOfCurrentUser) {
            mEmptyFollowingTip = "此用户还没有关注过任何人";
            mEmptyFollowerTip = "此用户暂无粉丝";
        }
        // Registered before the view exists, so follow events are applied to mUserList even while
        // no view is shown; removed in onDestroy.
        MainContext.sController.addEventHandler(mFriendListChangedEventHandler);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.common_list_view_layout, container, false);
        initView(rootView);
        // Runs on every view creation, but it returns without a request when mUserList already
        // holds users.
        loadData(true);
        return rootView;
    }

    private void initView(View rootView) {
        mListView = (ListView)rootView.findViewById(R.id.scroll);

        // add footer
        View footerView = View.inflate(getActivity(), R.layout.view_footer, null);
        mLoadingProgressBar = (ProgressBar)footerView.findViewById(R.id.loading_more_view);
        mLoadingProgressBar.setVisibility(View.VISIBLE);
        // Only the progress part of the footer is used; its other part stays hidden. The footer is
        // added as not selectable.
        footerView.findViewById(R.id.view_footer_foot).setVisibility(View.GONE);
        mListView.addFooterView(footerView, null, false);
        mListFooterHeaderCount = mListView.getHeaderViewsCount() + mListView.getFooterViewsCount();
        mListView.setOnScrollListener(mOnScrollListener);

        mEmptyViewTip = (TextView)rootView.findViewById(R.id.common_list_view_empty_tip);
        mEmptyViewTip.setOnClickListener(mOnClickListener);

        mEmptyViewProgress = (FrameLayout)rootView.findViewById(R.id.common_list_view_progress);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mItemClickListener);
        // The list starts with the loading spinner as its empty view.
        showEmpty(1);
    }

    /**
     * 1 or above shows the loading spinner, 0 shows the mode-specific "no data" tip and a negative
     * type shows the network error tip. Both views are hidden first so that a view dropped as the
     * empty view does not stay visible.
     */
    private void showEmpty(int type) {
        mEmptyViewProgress.setVisibility(View.GONE);
        mEmptyViewTip.setVisibility(View.GONE);
        if (type > 0) { // loading
            mListView.setEmptyView(mEmptyViewProgress);
        } else if(type == 0) { // no data
            if (mMode > 0) {
                mEmptyViewTip.setText(mEmptyFollowingTip);
            } else {
                mEmptyViewTip.setText(mEmptyFollowerTip);
            }
            mListView.setEmptyView(mEmptyViewTip);
        } else { // error
            mEmptyViewTip.setText("网络出错");
            mListView.setEmptyView(mEmptyViewTip);
        }
    }

    /**
     * true means an initial or retry load, which is skipped when mUid is below 1 or users are
     * already loaded and shows the spinner as the empty view; false means a paging load, which
     * shows the footer progress bar instead.
     */
    private void loadData(final boolean isShowEmpty) {
        if (mIsGettingData) {
            return;
        }
        if (isShowEmpty) {
            if (mUid < 1 || mUserList.size() > 0) {
                return;
            }
        } else {
            mLoadingProgressBar.setVisibility(View.VISIBLE);
        }
        mIsGettingData = true;
        if (isShowEmpty) {
            showEmpty(1);
        }
        // With no logged-in user the token stays null and is passed to the request as null.
        String token = null;
        if (BrinenexApplication.getUser_2() != null) {
            token = BrinenexApplication.getUser_2().auth_token;
        }

        if (mMode > 0) { // 获取关注列表
            // The paging offset counts the loaded users still on the server list, so each page
            // starts after them.
            UserConnectionManager.getFollowing(getActivity(), mUid, followingOffset(), token, new TaggedHttpResponseHandler<List<UserVO>, Boolean>(isShowEmpty) {
                @Override
                public void onSuccess(Boolean isShowEmpty, int statusCode, List<UserVO> response) {
                    loadDataSuccess(response, isShowEmpty);
                }

                @Override
                public void onFailure(Boolean isShowEmpty, int statusCode, Throwable error) {
                    loadDataFail(isShowEmpty);
                }
            });
        } else { // 获取粉丝列表
            // Follower pages are offset by the plain number of users already loaded.
            UserConnectionManager.getFollower(getActivity(), mUid, mUserList.size(), token, new TaggedHttpResponseHandler<List<UserVO>, Boolean>(isShowEmpty) {
                @Override
                public void onSuccess(Boolean isShowEmpty, int statusCode, List<UserVO> response) {
                    loadDataSuccess(response, isShowEmpty);
                }

                @Override
                public void onFailure(Boolean isShowEmpty, int statusCode, Throwable error) {
                    loadDataFail(isShowEmpty);
                }
            });
        }
    }

    /**
     * For another user's list this is the loaded count. For the current user it counts only
     * entries still marked followed: with 20 loaded and 2 unfollowed in this screen, the next page
     * starts at 18.
     */
    private int followingOffset() {
        if (!mOfCurrentUser) {
            return mUserList.size();
        }
        int count = 0;
        for (UserVO vo : mUserList) {
            if (vo != null && vo.followed) {
                ++count;
            }
        }
        return count;
    }

    /**
     * A non-empty page is appended. An empty page during paging shows an end-of-list toast, while
     * an initial load that leaves the list empty switches to the no-data tip.
     */
    private void loadDataSuccess(List<UserVO> vos, boolean isShowEmpty) {
        mIsGettingData = false;
        mLoadingProgressBar.setVisibility(View.GONE);
        if (vos != null && vos.size() > 0) {
            mUserList.addAll(vos);
            mAdapter.notifyDataSetChanged();
        } else {
            if (!isShowEmpty) {
                com.jalrarex.brinenex.util.Toast.show("到底了");
            }
        }
        if (isShowEmpty && mUserList.size() == 0) {
            showEmpty(0);
        }
    }

    /**
     * A failed initial load clears the list and shows the error tip, and tapping that tip calls
     * loadData(true) to retry. A failed page only shows a toast and keeps the loaded users.
     */
    private void loadDataFail(boolean isShowEmpty) {
        mIsGettingData = false;
        mLoadingProgressBar.setVisibility(View.GONE);
        if (isShowEmpty) {
            mUserList.clear();
            showEmpty(-1);
            mAdapter.notifyDataSetChanged();
        } else {
            com.jalrarex.brinenex.util.Toast.show("网络错误");
        }
    }

    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            int dataCount = mUserList.size();
            // Example: mItemCount 50 with 20 users plus 1 footer gives 21 rows, and
            // firstVisibleItem 12 with 9 visible reaches 21, so the next page loads.
            // firstVisibleItem must not be 0, so a short list that fits on screen never pages. The
            // row check confirms the adapter already shows every loaded user.
            if (firstVisibleItem != 0 && totalItemCount > 0 && (firstVisibleItem + visibleItemCount) == totalItemCount &&
                    totalItemCount - mListFooterHeaderCount == dataCount && dataCount < mItemCount) {
                loadData(false);
            }
        }
    };

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
            // Positions are shifted past any headers; the footer's position is past the list end
            // and fails the bound check.
            index = index - mListView.getHeaderViewsCount();
            if (index >= 0 && index < mUserList.size()) {
                UserVO vo = mUserList.get(index);
                if (vo != null) {
                    openProfileOfUser(vo.id);
                }
            }
        }
    };

    private void openProfileOfUser(int uid) {
        Intent intent = new Intent(getActivity(), ProfileActivity.class);
        intent.putExtra(ProfileActivity.EXTRA_UID, uid);
        startActivity(intent);
    }

    /**
     * Stored as the row's tag in getView and read back by setFollowUnfollowResult to restyle a
     * visible row.
     */
    private static class ViewHolder {
        BaseSimpleDraweeView avatar;
        private ImageView vipTagImage;
        ImageView gender;
        TextView name;
        TextView time;
        View followLayout;
        ImageView followImage;
        TextView followText;
    }

    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mUserList.size();
        }

        @Override
        public Object getItem(int position) {
            return mUserList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row gets its ViewHolder and the follow click listener once; recycled rows
            // reuse both.
            if (convertView == null) {
                convertView = LayoutInflater.from(SocialRelationListFragment.this.getActivity()).inflate(R.layout.user_list_item_layout, null, false);
                holder = new ViewHolder();
                holder.avatar = (BaseSimpleDraweeView)convertView.findViewById(R.id.following_item_avatar);
                holder.avatar.setMaxHeight(ViewUtils.getPixels(40));
                holder.avatar.setMaxWidth(ViewUtils.getPixels(40));
                holder.vipTagImage = (ImageView) convertView.findViewById(R.id.user_list_item_vip_tag);
                holder.gender = (ImageView)convertView.findViewById(R.id.following_item_gender);
                holder.name = (TextView)convertView.findViewById(R.id.following_item_name);
                holder.time = (TextView)convertView.findViewById(R.id.following_item_user_desc);
                holder.followLayout = convertView.findViewById(R.id.following_item_follow_layout);
                holder.followImage = (ImageView)convertView.findViewById(R.id.following_item_follow_image);
                holder.followText = (TextView)convertView.findViewById(R.id.following_item_follow_text);
                holder.followLayout.setOnClickListener(mOnClickListener);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            // The current position is written on every bind because recycled rows change position;
            // onClick reads it to find the user.
            holder.followLayout.setTag(position);
            UserVO vo = mUserList.get(position);
            ImageUtil.displayAvatar(vo.avatar, holder.avatar);
            holder.vipTagImage.setVisibility(vo.vip ? View.VISIBLE : View.GONE);

            holder.gender.setVisibility(View.VISIBLE);
            // Gender 2 shows the female icon and 1 the male icon; any other value hides the icon.
            if (vo.gender == 2) {
                holder.gender.setImageResource(R.drawable.female);
            } else if (vo.gender == 1) {
                holder.gender.setImageResource(R.drawable.male);
            } else {
                holder.gender.setVisibility(View.GONE);
            }
            if (vo.name != null) {
                holder.name.setText(vo.name);
            } else {
                holder.name.setText("");
            }
            holder.time.setText(vo.journals + "篇行程，" + vo.poi_comments + "个印象");
            // The logged-in user's own row shows no follow button.
            if (BrinenexApplication.getUser_2() != null && BrinenexApplication.getUser_2().main_account == vo.id) {
                holder.followLayout.setVisibility(View.GONE);
            } else {
                holder.followLayout.setVisibility(View.VISIBLE);
                if (vo.followed) {
                    holder.followLayout.setBackgroundResource(R.drawable.shape_green_solid);
                    holder.followText.setTextColor(getActivity().getResources().getColor(R.color.common_white));
                    holder.followText.setText("已关注");
                    holder.followImage.setImageResource(R.drawable.followed);
                } else {
                    holder.followLayout.setBackgroundResource(R.drawable.shape_green_border_white_solid);
                    holder.followText.setTextColor(getActivity().getResources().getColor(R.color.common_green));
                    holder.followText.setText("关注");
                    holder.followImage.setImageResource(R.drawable.follow);
                }
            }
            return convertView;
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.common_list_view_empty_tip: // EmptyView
                    loadData(true);
                    break;
                case R.id.following_item_follow_layout:
                    // The tag is the Integer position set in getView.
                    int index = (int) view.getTag();
                    UserVO vo = mUserList.get(index);
                    // Unfollowing asks for confirmation first; following is sent at once.
                    if (vo.followed) {
                        unfollow(vo);
                    } else {
                        follow(vo);
                    }
                    break;
            }
        }
    };

    /**
     * Without a logged-in user the login dialog carries vo, and mLoginCallBack.success calls
     * follow again with it. On success the tagged vo is marked followed and the event is raised,
     * and mFriendListChangedEventHandler applies it here.
     */
    private void follow(UserVO vo) {
        if (BrinenexApplication.getUser_2() == null) {
            LoginDialog.login(getActivity(), vo, mLoginCallBack);
            return;
        }
        UserConnectionManager.followUser(getActivity(), vo.id, BrinenexApplication.getUser_2().auth_token, new TaggedHttpResponseHandler<String, UserVO>(vo) {
            @Override
            public void onSuccess(UserVO vo, int statusCode, String response) {
                vo.followed = true; // 本地修改
                MainContext.sController.raiseEvent(MainContext.MainEvent.FRIEND_LIST_CHANGED, vo);
            }

            @Override
            public void onFailure(UserVO userVO, int statusCode, Throwable error) {
                com.jalrarex.brinenex.util.Toast.show("出错了");
            }
        });
    }

    /**
     * Linear search by id that skips null entries and returns -1 when no entry matches.
     */
    private int indexOfUser(int uid) {
        for (int i = 0; i < mUserList.size(); ++i) {
            if (mUserList.get(i) != null && mUserList.get(i).id == uid) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Example: on the current user's following list with mItemCount 10, a follow event makes it 11
     * and the callback gets 11. A followed user not yet in that list is inserted at the top.
     * Otherwise only the followed flag is copied onto the listed entry, which may be a different
     * object with the same id.
     */
    private void setFollowUnfollowResult(UserVO vo) {
        if (mOfCurrentUser && mMode > 0) { // 作为关注列表更改数量统计
            if (vo.followed) {
                ++mItemCount;
                mFollowStateChangeCounter.incrementAndGet();
            } else {
                --mItemCount;
                mFollowStateChangeCounter.decrementAndGet();
            }
            if (mFollowingCountChangedCallback != null) {
                mFollowingCountChangedCallback.onFollowingCountChanged(mItemCount);
            }
        }

        int index = indexOfUser(vo.id);
        if (index < 0) {
            if (mOfCurrentUser && mMode > 0) {
                if (vo.followed) {
                    mUserList.add(0, vo);
                    mAdapter.notifyDataSetChanged();
                }
            }
            return;
        } else {
            mUserList.get(index).followed = vo.followed;
        }
        // Maps the list index to a child of the ListView: index 15 with first visible position 12
        // and no headers gives child 3.
        int visibleIndex = index - mListView.getFirstVisiblePosition() + mListView.getHeaderViewsCount();
        View view = mListView.getChildAt(visibleIndex);
        // An off-screen row is null here and is restyled from mUserList the next time getView
        // binds it.
        if (view == null) {
            return;
        }
        ViewHolder holder = (ViewHolder)view.getTag();
        if (vo.followed) {
            holder.followLayout.setBackgroundResource(R.drawable.shape_green_solid);
            holder.followText.setTextColor(getActivity().getResources().getColor(R.color.common_white));
            holder.followText.setText("已关注");
            holder.followImage.setImageResource(R.drawable.followed);
        } else {
            holder.followLayout.setBackgroundResource(R.drawable.shape_green_border_white_solid);
            holder.followText.setTextColor(getActivity().getResources().getColor(R.color.common_green));
            holder.followText.setText("关注");
            holder.followImage.setImageResource(R.drawable.follow);
        }
    }

    /**
     * Only success acts: it retries follow with the UserVO that was handed to the login dialog.
     */
    private LoginDialog.LoginCallBack mLoginCallBack = new LoginDialog.LoginCallBack() {
        @Override
        public void start(Object o) {
        }

        @Override
        public void success(Object o) {
            follow((UserVO) o);
        }

        @Override
        public void cancel(Object o) {
        }
    };

    private EventHandler mFriendListChangedEventHandler = new EventHandler(MainContext.MainEvent.FRIEND_LIST_CHANGED, "") {
        @Override
        public void handle(Object... objects) {
            // The first event argument is expected to be the UserVO whose followed flag was just
            // set.
            setFollowUnfollowResult((UserVO) objects[0]);
        }
    };

    /**
     * 获取关注改变次数
     * @return 改变次数
     */
    public int getFollowStateChangeCount() {
        // Stays 0 unless this is the current user's following list.
        return mFollowStateChangeCounter.get();
    }

    public interface FollowingCountChangedCallback {
        /**
         * Called with the updated total from mItemCount.
         */
        void onFollowingCountChanged(int followingCount);
    }

    /**
     * The dialog is built once and reused; show(vo) passes the user on, and it comes back to
     * mUnfollowConfirmListener as obj.
     */
    private void showUnfollowDialog(UserVO vo) {
        if (mUnfollowDialog == null) {
            mUnfollowDialog = new CommonDialog(getActivity());
            mUnfollowDialog.setTip("取消关注TA？");
            mUnfollowDialog.setHasTitleBar(false);
            mUnfollowDialog.setConfirmButtonClickListener(mUnfollowConfirmListener);
        }
        mUnfollowDialog.show(vo);
    }

    private CommonDialog.OnClickListener mUnfollowConfirmListener = new CommonDialog.OnClickListener() {
        @Override
        public void onClick(Object obj) {
            final UserVO vo = (UserVO)obj;
            // Uses the logged-in user's token. On success it clears followed and raises the same
            // event as follow, so setFollowUnfollowResult updates the count and the row.
            UserConnectionManager.unfollowUser(getActivity(), vo.id, BrinenexApplication.getUser_2().auth_token, new TaggedHttpResponseHandler<String, UserVO>(vo) {
                @Override
                public void onSuccess(UserVO vo, int statusCode, String response) {
                    vo.followed = false;
                    MainContext.sController.raiseEvent(MainContext.MainEvent.FRIEND_LIST_CHANGED, vo);
                }

                @Override
                public void onFailure(UserVO userVO, int statusCode, Throwable error) {
                    com.jalrarex.brinenex.util.Toast.show("出错了");
                }
            });
        }
    };

    private void unfollow(UserVO vo) {
        showUnfollowDialog(vo);
    }

    @Override
    public void onDestroy() {
        // Removes the handler registered in onCreate, so events raised after this no longer reach
        // this fragment.
        MainContext.sController.removeEventHandler(mFriendListChangedEventHandler);
        super.onDestroy();
    }
}
