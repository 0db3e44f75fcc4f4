/*
 * Shows the signed-in user's Sina Weibo friends in a paged list. Friends who already have an
 * account here can be followed or unfollowed, and the rest can be invited with a Weibo post that
 * mentions them. onCreate builds the list, then initData either reuses a stored, unexpired Weibo
 * token or runs ShareSDK authorization, and both paths end in loadData(true). loadData asks the
 * server for friends starting at the current list size, and scrolling to the footer requests
 * further pages until the list reaches the server's total. Follow and unfollow results come back
 * through the FRIEND_LIST_CHANGED event, whose handler updates mUserList and repaints only the row
 * that is on screen.
 */
package com.jalrarex.brinenex.moudles.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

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
import com.jalrarex.brinenex.model.VO.WeiboFriendListItemVO;
import com.jalrarex.brinenex.model.service.UserService;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteSinaWeiboFriendListActivity extends BaseActivity {

    /**
     * The adapter's only backing list. Its size is sent as the offset for the next page, so rows
     * are only appended; the one exception is a failed first load, which clears it.
     */
    private final ArrayList<WeiboFriendListItemVO> mUserList = new ArrayList<WeiboFriendListItemVO>();

    /**
     * Computed once in onCreate from 40.0F via ViewUtils.getPixels, then applied as both the max
     * width and the max height of each row avatar.
     */
    private int mAvatarMaxSize;

    private ListView mListView;

    private TextView mEmptyViewTip;

    private FrameLayout mEmptyViewProgress;

    private ProgressBar mLoadingMoreProgressBar;

    /**
     * Set when a friend request starts and cleared by loadDataSuccess or loadDataFail. While it is
     * set, loadData returns at once, so repeated onScroll calls at the footer cannot start a
     * second page request.
     */
    private boolean mIsGettingData = false;

    /**
     * Holds the server's "total" from the latest successful response, and paging stops once
     * mUserList reaches it. It starts at 0, so scroll paging cannot start before the first
     * response arrives.
     */
    private int mTotalFriendCount;

    /**
     * onScroll subtracts this from the ListView's totalCount to get the number of data rows. It is
     * read right after the footer is added, so the footer is counted.
     */
    private int mListFooterHeaderCount;

    /**
     * The token expiry, formatted as yyyy-MM-dd HH:mm:ss and sent with every friend request.
     * initData or onAuthorizeOver sets it before the first loadData call.
     */
    private String mExpiresTime;

    /**
     * Built lazily on the first unfollow and reused after that. Each time it is shown it is given
     * the item to unfollow.
     */
    private CommonDialog mUnfollowDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("新浪微博好友");

        setContentView(R.layout.common_list_view_layout);

        mAvatarMaxSize = ViewUtils.getPixels(40.0F);

        initView();

        initData();

        MainContext.sController.addEventHandler(mFriendListChangedEventHandler);
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.scroll);

        // The footer holds the load-more spinner and hides its other footer content. It is added
        // as not selectable, so tapping it fires no item click, and it is added before setAdapter
        // below, which older Android versions require.
        View footerView = View.inflate(this, R.layout.view_footer, null);
        mLoadingMoreProgressBar = (ProgressBar) footerView.findViewById(R.id.loading_more_view);
        mLoadingMoreProgressBar.setVisibility(View.VISIBLE);
        footerView.findViewById(R.id.view_footer_foot).setVisibility(View.GONE);
        mListView.addFooterView(footerView, null, false);
        mListFooterHeaderCount = mListView.getHeaderViewsCount() + mListView.getFooterViewsCount();
        mListView.setOnScrollListener(mOnScrollListener);

        mEmptyViewTip = (TextView) findViewById(R.id.common_list_view_empty_tip);
        // A tap on the error tip reaches mOnClickListener, which calls loadData(true) again as a
        // retry.
        mEmptyViewTip.setOnClickListener(mOnClickListener);
        mEmptyViewProgress = (FrameLayout) findViewById(R.id.common_list_view_progress);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mItemClickListener);

        // The full-screen progress stays as the empty view until the first response replaces the
        // rows or the tip.
        showEmpty(1);
    }

    private void initData() {
        // 1. 获取新浪授权信息

        ShareSDK.initSDK(this);
        Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
        // The stored token is reused only if the current user has both a Weibo uid and a token,
        // and ShareSDK's record for the platform has an expiry later than now. Anything else sends
        // the user through authorization again.
        if (!TextUtils.isEmpty(BrinenexApplication.getUser_2().weibo_uid)
                && !TextUtils.isEmpty(BrinenexApplication.getUser_2().weibo_token) && platform.getDb() != null
                && platform.getDb().getExpiresTime() > new Date().getTime()) {
            // 2. 用户已经授权，直接读取新浪好友列表

            mExpiresTime = Utils.getDateStr(new Date(platform.getDb().getExpiresTime()), "yyyy-MM-dd HH:mm:ss");
            loadData(true);
        } else {
            // 2. 重新获取新浪授权，结束后调用 onAuthorizeOver

            platform.setPlatformActionListener(new PlatformActionListener() {

                @Override
                public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
                    onAuthorizeOver(platform);
                }

                @Override
                public void onError(Platform platform, int action, Throwable throwable) {
                    onAuthorizeOver(null);
                }

                @Override
                public void onCancel(Platform platform, int action) {
                    onAuthorizeOver(null);
                }
            });

            // authorize() reports back through the listener above. Every outcome goes to
            // onAuthorizeOver, with null passed for error and cancel.
            platform.authorize();
        }

    }

    /**
     * Authorization counts as successful only for a non-null Sina Weibo platform that has a token
     * record. On success the new uid and token are copied onto the current user and saved through
     * UserService before the first load. Both branches post their UI work with runOnUiThread
     * because the ShareSDK callback is not assumed to run on the main thread.
     */
    private void onAuthorizeOver(Platform platform) {
        if (platform != null && SinaWeibo.NAME.equals(platform.getName()) && platform.getDb() != null) {
            // 3. 更新授权信息到本地

            BrinenexApplication.getUser_2().weibo_uid = platform.getDb().getUserId();
            BrinenexApplication.getUser_2().weibo_token = platform.getDb().getToken();
            new UserService().update(BrinenexApplication.getUser_2());
            mExpiresTime = Utils.getDateStr(new Date(platform.getDb().getExpiresTime()), "yyyy-MM-dd HH:mm:ss");

            // 4. 读取新浪好友列表

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadData(true);
                }
            });

        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.show("获取授权信息失败");
                    // Failure closes the screen, because the friend list cannot be requested
                    // without a Weibo token.
                    finish();
                }
            });
        }
    }

    /**
     * Both views are hidden first, so that only the one handed to setEmptyView appears when the
     * adapter is empty. A stale tip or spinner from an earlier state therefore never stays
     * visible.
     */
    private void showEmpty(int type) {
        // -1-- 网络错误; 0 -- 什么也没有; 1 -- loading...

        mEmptyViewProgress.setVisibility(View.GONE);
        mEmptyViewTip.setVisibility(View.GONE);
        if (type > 0) {
            // 正在加载
            mListView.setEmptyView(mEmptyViewProgress);
        } else if (type == 0) {
            // 没有结果
            mEmptyViewTip.setText("未获取到您的新浪微博好友");
            mListView.setEmptyView(mEmptyViewTip);
        } else {
            // 网络错误
            mEmptyViewTip.setText("网络出错");
            mListView.setEmptyView(mEmptyViewTip);
        }
    }

    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisible, int visibleCount, int totalCount) {
            int userListSize = mUserList.size();
            // A next page loads only when the last visible position is the last list position and
            // the list is not at its top. The data-row count (totalCount minus header and footer
            // views) must also equal mUserList.size(), and fewer than mTotalFriendCount friends
            // may be loaded. Example: 20 friends plus 1 footer gives a totalCount of 21. With
            // firstVisible 12 and visibleCount 9, 12+9 equals 21 and 21-1 equals 20, so a total of
            // 55 triggers loadData(false).
            boolean isScrollToFooter = firstVisible != 0 && totalCount > 0 && (firstVisible + visibleCount) == totalCount;
            if (isScrollToFooter && totalCount - mListFooterHeaderCount == userListSize) {
                isScrollToFooter = userListSize < mTotalFriendCount;
            } else {
                isScrollToFooter = false;
            }
            if (isScrollToFooter) {
                loadData(false);
            }
        }
    };

    /**
     * clear is true for the first load or a retry, which shows the full-screen progress. It is
     * false for a page append, which shows only the footer spinner. clear does not empty mUserList
     * itself; it is passed as the handler tag so each callback knows which mode it answers.
     */
    private void loadData(boolean clear) {
        if (mIsGettingData) {
            return;
        }

        if (clear) {
            showEmpty(1);
        } else {
            mLoadingMoreProgressBar.setVisibility(View.VISIBLE);
        }

        mIsGettingData = true;

        // The offset is mUserList.size(). With 20 rows loaded, the server is asked for friends
        // from 20 onward.
        UserConnectionManager.getSinaWeiboFriends(this, BrinenexApplication.getUser_2().auth_token,
                BrinenexApplication.getUser_2().weibo_uid, BrinenexApplication.getUser_2().weibo_token, mExpiresTime, mUserList
                        .size(), new TaggedHttpResponseHandler<JSONObject, Boolean>(clear) {

            @Override
            public void onFailure(Boolean clear, int statusCode, Throwable error) {
                loadDataFail(clear);
            }

            @Override
            public void onSuccess(Boolean clear, int statusCode, JSONObject data) {
                // A null body, or a status other than "ok", is handled as a failure. The server's
                // message is shown after the failure state is set.
                if (data == null) {
                    loadDataFail(clear);
                    return;
                }
                String status = data.optString("status");
                if (!"ok".equals(status)) {
                    loadDataFail(clear);
                    String tip = data.optString("message");
                    if (!TextUtils.isEmpty(tip)) {
                        Toast.show(tip);
                    }
                    return;
                }

                // Updated on every successful response, so a later page can move the paging limit.
                mTotalFriendCount = data.optInt("total");

                JSONArray users = data.optJSONArray("users");
                // Array entries that are not JSON objects are skipped. Missing fields fall back to
                // an empty string, 0 or false through the opt* getters, so a friend with no
                // user_id is treated as unregistered. An absent or empty array is passed on as
                // null.
                if (users != null && users.length() > 0) {
                    int length = users.length();
                    List<WeiboFriendListItemVO> userVOList = new ArrayList<WeiboFriendListItemVO>();
                    for (int i = 0; i < length; i++) {
                        JSONObject user = users.optJSONObject(i);
                        if (user != null) {
                            WeiboFriendListItemVO userVO = new WeiboFriendListItemVO();
                            userVO.weiboUid = user.optString("uid");
                            userVO.weiboName = user.optString("name");
                            userVO.weiboAvatar = user.optString("image");
                            userVO.userId = user.optInt("user_id");
                            userVO.followed = user.optBoolean("followed");
                            userVO.days = user.optInt("days");
                            userVO.vipUser = user.optBoolean("vip");
                            userVOList.add(userVO);
                        }
                    }
                    loadDataSuccess(userVOList, clear);

                } else {

                    loadDataSuccess(null, clear);
                }
            }
        });
    }

    /**
     * An empty page during an append shows a "nothing more" toast. An empty result on a first load
     * with an empty list switches the empty view to the no-friends tip.
     */
    private void loadDataSuccess(List<WeiboFriendListItemVO> users, boolean clear) {
        mIsGettingData = false;

        mLoadingMoreProgressBar.setVisibility(View.GONE);

        if (users != null && users.size() > 0) {
            mUserList.addAll(users);
            mAdapter.notifyDataSetChanged();
        } else {
            if (!clear) {
                Toast.show("没有了~");
            }
        }

        if (clear && mUserList.size() == 0) {
            showEmpty(0);
        }
    }

    /**
     * A failed first load empties the list and shows the network error tip, which can be tapped to
     * retry. A failed append keeps the loaded rows and only shows a toast.
     */
    private void loadDataFail(boolean clear) {
        mIsGettingData = false;

        mLoadingMoreProgressBar.setVisibility(View.GONE);

        if (clear) {
            mUserList.clear();
            showEmpty(-1);
            mAdapter.notifyDataSetChanged();
        } else {
            Toast.show("网络错误");
        }
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int clickedPosition, long itemId) {
            // List positions include header views, so they are subtracted first. Positions outside
            // mUserList, such as the footer, are ignored.
            int position = clickedPosition - mListView.getHeaderViewsCount();
            if (position < 0 || position >= mUserList.size()) {
                return;
            }
            WeiboFriendListItemVO userVO = mUserList.get(position);
            // Only friends with an account here (userId > 0) have a profile to open. Tapping an
            // unregistered friend does nothing.
            if (userVO != null && userVO.userId > 0) {
                openProfileOfUser(userVO.userId);
            }
        }
    };

    private void openProfileOfUser(int uid) {
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra(ProfileActivity.EXTRA_UID, uid);
        startActivity(intent);
    }

    /**
     * Both follow and unfollow report success only by raising this event, so the row state changes
     * here. objects[0] must be a UserVO. The handler is added in onCreate and removed in
     * onDetachedFromWindow.
     */
    private EventHandler mFriendListChangedEventHandler = new EventHandler(MainContext.MainEvent.FRIEND_LIST_CHANGED, "") {

        @Override
        public void handle(Object... objects) {
            UserVO userVO = (UserVO) objects[0];
            // The UserVO id is matched against each row's userId. Events for users not in this
            // list change nothing.
            onFollowUnfollowResult(userVO.id, userVO.followed);
        }
    };

    /**
     * Rows are drawn directly from mUserList, and getItemId returns the position.
     */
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
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            FriendItemViewHolder holder = null;
            // A new row gets its holder and the shared follow-button listener once. A recycled row
            // reuses the holder stored in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(InviteSinaWeiboFriendListActivity.this).inflate(R.layout.user_list_item_layout, null, false);
                holder = new FriendItemViewHolder();
                holder.avatar = (BaseSimpleDraweeView) convertView.findViewById(R.id.following_item_avatar);
                holder.avatar.setMaxHeight(mAvatarMaxSize);
                holder.userVipTag = (ImageView) convertView.findViewById(R.id.user_list_item_vip_tag);
                holder.avatar.setMaxWidth(mAvatarMaxSize);
                holder.name = (TextView) convertView.findViewById(R.id.following_item_name);
                convertView.findViewById(R.id.following_item_gender).setVisibility(View.GONE);
                holder.desc = (TextView) convertView.findViewById(R.id.following_item_user_desc);
                holder.followLayout = convertView.findViewById(R.id.following_item_follow_layout);
                holder.followImage = (ImageView) convertView.findViewById(R.id.following_item_follow_image);
                holder.followText = (TextView) convertView.findViewById(R.id.following_item_follow_text);
                holder.followLayout.setOnClickListener(mOnClickListener);
                convertView.setTag(holder);
            } else {
                holder = (FriendItemViewHolder) convertView.getTag();
            }

            // The position is stored on every bind, because a recycled view moves between rows.
            // mOnClickListener reads it back to find the item.
            holder.followLayout.setTag(position);

            WeiboFriendListItemVO userVO = mUserList.get(position);

            ImageUtil.displayAvatar(userVO.weiboAvatar, holder.avatar);
            if (userVO.weiboName != null) {
                holder.name.setText(userVO.weiboName);
            } else {
                holder.name.setText("");
            }

            // userId > 0 marks a registered friend, who gets the joined-days text, a follow toggle
            // and the VIP tag; other friends get an invite button. Each branch sets every view it
            // touches, so a recycled row never keeps the previous row's look.
            if (userVO.userId > 0) {
                // 已注册
                if (userVO.days > 0) {
                    holder.desc.setVisibility(View.VISIBLE);
                    holder.desc.setText("已加入出发吧" + userVO.days + "天");
                } else {
                    holder.desc.setVisibility(View.GONE);
                    holder.desc.setText("");
                }
                // The followed and unfollowed looks are repeated in onFollowUnfollowResult. Change
                // both together, or a repainted row will differ from a freshly drawn one.
                if (userVO.followed) {
                    holder.followLayout.setBackgroundResource(R.drawable.shape_green_solid);
                    holder.followText.setTextColor(getResources().getColor(R.color.common_white));
                    holder.followText.setText("已关注");
                    holder.followImage.setImageResource(R.drawable.followed);
                } else {
                    holder.followLayout.setBackgroundResource(R.drawable.shape_green_border_white_solid);
                    holder.followText.setTextColor(getResources().getColor(R.color.common_green));
                    holder.followText.setText("关注");
                    holder.followImage.setImageResource(R.drawable.follow);
                }
                if (userVO.vipUser) {
                    holder.userVipTag.setVisibility(View.VISIBLE);
                } else {
                    holder.userVipTag.setVisibility(View.GONE);
                }
            } else {
                // 未注册
                holder.desc.setVisibility(View.GONE);
                holder.followLayout.setBackgroundResource(R.drawable.shape_green_border_white_solid);
                holder.followText.setTextColor(getResources().getColor(R.color.common_green));
                holder.followText.setText("邀请");
                holder.followImage.setImageResource(R.drawable.profile_chat);
                holder.userVipTag.setVisibility(View.GONE);
            }
            return convertView;
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The follow button of every row and the empty-view tip share this listener.
            switch (view.getId()) {
                case R.id.following_item_follow_layout:
                    int position = (Integer) view.getTag();
                    final WeiboFriendListItemVO item = mUserList.get(position);
                    // For registered friends the button toggles. Unfollowing asks for confirmation
                    // first, while following is sent at once.
                    if (item.userId > 0) {
                        if (item.followed) {
                            unfollow(item);
                        } else {
                            follow(item);
                        }
                    } else {
                        // 未注册用户：发一条 @ 该好友的微博邀请
                        final SinaWeibo.ShareParams shareParams = new SinaWeibo.ShareParams();
                        // The post mentions the friend by Weibo name and adds the invite link and
                        // logo taken from string resources.
                        shareParams.setText("@" + item.weiboName + "：" + getString(R.string.add_new_friend_invite_tip_url));
                        shareParams.setImageUrl(getString(R.string.share_logo_url));
                        Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
                        platform.setPlatformActionListener(mPlatformActionListener);
                        platform.share(shareParams);
                    }
                    break;
                case R.id.common_list_view_empty_tip:
                    loadData(true);
                    break;
            }
        }
    };

    private PlatformActionListener mPlatformActionListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {

        }

        @Override
        public void onCancel(Platform platform, int action) {

        }
    };

    /**
     * The views of one row, kept in the row's tag. onFollowUnfollowResult reads the same tag to
     * repaint a visible row.
     */
    private class FriendItemViewHolder {
        BaseSimpleDraweeView avatar;

        private ImageView userVipTag;

        TextView name;

        TextView followText;

        TextView desc;

        View followLayout;

        ImageView followImage;
    }

    /**
     * With no current user, the login dialog opens carrying this item, so mLoginCallBack can run
     * the follow again after login. On success the UserVO raised with the event carries followed
     * true and the friend's Weibo name and avatar.
     */
    private void follow(final WeiboFriendListItemVO userVO) {
        if (BrinenexApplication.getUser_2() == null) {
            // 进入登录页面
            LoginDialog.login(this, userVO, mLoginCallBack);
            return;
        }

        UserConnectionManager.followUser(InviteSinaWeiboFriendListActivity.this, userVO.userId, BrinenexApplication
                .getUser_2().auth_token, new TaggedHttpResponseHandler<String, WeiboFriendListItemVO>(userVO) {
            @Override
            public void onFailure(WeiboFriendListItemVO item, int code, Throwable error) {
                Toast.show("出错了");
            }

            @Override
            public void onSuccess(WeiboFriendListItemVO item, int code, String data) {
                UserVO userVO = new UserVO();
                userVO.id = item.userId;
                userVO.followed = true;
                userVO.avatar = item.weiboAvatar;
                userVO.name = item.weiboName;
                MainContext.sController.raiseEvent(MainContext.MainEvent.FRIEND_LIST_CHANGED, userVO);
            }
        });
    }

    private LoginDialog.LoginCallBack mLoginCallBack = new LoginDialog.LoginCallBack() {

        @Override
        public void start(Object object) {

        }

        @Override
        public void success(Object object) {
            WeiboFriendListItemVO item = (WeiboFriendListItemVO) object;
            follow(item);
        }

        @Override
        public void cancel(Object object) {

        }
    };

    /**
     * Linear scan that returns the first row with this userId, or -1. If userIds repeat, only the
     * first matching row is updated.
     */
    private int indexOfUser(int userId) {
        for (int i = 0; i < mUserList.size(); i++) {
            if (mUserList.get(i) != null && mUserList.get(i).userId == userId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The data is updated first, so later getView calls draw the new state, and then only an
     * on-screen row is repainted. The child index is the adapter index minus the first visible
     * position plus the header count. Example: index 15 with first visible position 12 and no
     * headers is child 3. Off-screen rows get null from getChildAt and are drawn from the data
     * later.
     */
    private void onFollowUnfollowResult(int userId, boolean followed) {
        int index = indexOfUser(userId);
        if (index < 0) {
            return;
        }
        mUserList.get(index).followed = followed;

        int headerCount = mListView.getHeaderViewsCount();
        int firstVisible = mListView.getFirstVisiblePosition();
        int offset = index - firstVisible + headerCount;

        View v = mListView.getChildAt(offset);

        if (v != null && v.getTag() != null) {
            FriendItemViewHolder holder = (FriendItemViewHolder) v.getTag();
            if (followed) {
                holder.followLayout.setBackgroundResource(R.drawable.shape_green_solid);
                holder.followText.setTextColor(getResources().getColor(R.color.common_white));
                holder.followText.setText("已关注");
                holder.followImage.setImageResource(R.drawable.followed);
            } else {
                holder.followLayout.setBackgroundResource(R.drawable.shape_green_border_white_solid);
                holder.followText.setTextColor(getResources().getColor(R.color.common_green));
                holder.followText.setText("关注");
                holder.followImage.setImageResource(R.drawable.follow);
            }
        }
    }

    /**
     * The confirm listener casts its argument back to WeiboFriendListItemVO, so show must be given
     * the list item.
     */
    private void showUnfollowDialog(WeiboFriendListItemVO item) {
        if (mUnfollowDialog == null) {
            mUnfollowDialog = new CommonDialog(this);
            mUnfollowDialog.setTip("取消关注TA？");
            mUnfollowDialog.setHasTitleBar(false);
            mUnfollowDialog.setConfirmButtonClickListener(mUnfollowConfirmListener);
        }
        mUnfollowDialog.show(item);
    }

    private void unfollow(WeiboFriendListItemVO userVO) {
        showUnfollowDialog(userVO);
    }

    private CommonDialog.OnClickListener mUnfollowConfirmListener = new CommonDialog.OnClickListener() {
        @Override
        public void onClick(Object object) {
            // The unfollow request is sent only after confirmation. On success it raises the event
            // with followed false, and the handler then repaints the row.
            final WeiboFriendListItemVO item = (WeiboFriendListItemVO) object;

            UserConnectionManager.unfollowUser(InviteSinaWeiboFriendListActivity.this, item.userId, BrinenexApplication.getUser_2
                    ().auth_token, new TaggedHttpResponseHandler<String, WeiboFriendListItemVO>(item) {
                @Override
                public void onFailure(WeiboFriendListItemVO item, int code, Throwable error) {
                    Toast.show("出错了");
                }

                @Override
                public void onSuccess(WeiboFriendListItemVO item, int code, String data) {

                    UserVO userVO = new UserVO();
                    userVO.id = item.userId;
                    userVO.followed = false;
                    userVO.avatar = item.weiboAvatar;
                    userVO.name = item.weiboName;
                    MainContext.sController.raiseEvent(MainContext.MainEvent.FRIEND_LIST_CHANGED, userVO);
                }
            });
        }
    };

    private class LoginUserData {
        int uid;
        int position;

        private LoginUserData(int uid, int position) {
            this.uid = uid;
            this.position = position;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        MainContext.sController.removeEventHandler(mFriendListChangedEventHandler);
        super.onDetachedFromWindow();
    }
}
