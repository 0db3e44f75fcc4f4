/*
 * Lists the signed-in user's Sina Weibo friends page by page and lets the user open a friend's
 * profile or follow and unfollow them. onCreate sets up the list, then authorizeSinaWeibo either
 * reuses stored Weibo credentials or runs ShareSDK authorization, and both routes end in
 * loadFriends(true). Later pages load from the scroll listener, and each request sends
 * friendList.size() as its offset, while isLoading keeps at most one request running. Follow
 * changes show on the row as soon as a request starts, and changes broadcast through EventCenter
 * reach friendList and the visible row through updateFollowState.
 */
package com.jalrarex.brinenex.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.alibaba.fastjson.JSON;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.application.BrinenexApplication;
import com.jalrarex.brinenex.connection.UserApi;
import com.jalrarex.brinenex.event.EventCenter;
import com.jalrarex.brinenex.event.EventListener;
import com.jalrarex.brinenex.helper.ConfirmDialog;
import com.jalrarex.brinenex.helper.FindItemService;
import com.jalrarex.brinenex.model.VO.WeiboFriendListItemVO;
import com.jalrarex.brinenex.model.service.UserService;
import com.jalrarex.brinenex.util.DensityUtil;
import com.jalrarex.brinenex.util.ImageHelper;
import com.jalrarex.brinenex.util.ListUtils;
import com.jalrarex.brinenex.util.ToastUtil;
import com.jalrarex.brinenex.view.fresco.BaseSimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class InviteSinaWeiboFriendListActivity extends BaseActivity {

    ListView listView;
    private ProgressBar footerProgress;
    private TextView emptyTip;
    private FrameLayout progressContainer;

    /**
     * Backing data for the adapter, in the order pages arrive; its size is the paging offset for
     * the next request.
     */
    final ArrayList<WeiboFriendListItemVO> friendList = new ArrayList<>();
    /**
     * True from the start of a request until appendFriends or onFriendsLoaded runs; loadFriends
     * and the scroll listener return early while it is set.
     */
    private boolean isLoading = false;
    /**
     * Set once a later page comes back empty, so paging stops at the end of the list.
     */
    private boolean noMoreFriends = false;
    int pageIndex;
    int progressSize;

    /**
     * Expiry of the Weibo token formatted as yyyy-MM-dd HH:mm:ss and sent with every friend
     * request; both authorization paths set it before their first loadFriends call.
     */
    private String tokenExpireTime;
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // No request is started while one is in flight or after a later page came back empty.
            if (isLoading || noMoreFriends) {
                return;
            }

            int visibleLastIndex = firstVisibleItem + visibleItemCount - 1; //最后的可视项索引

            // totalItemCount > extraViewCount needs at least one friend row besides the footer, so
            // an empty list never pages; the second test passes once the last adapter item, the
            // footer, is on screen. Example: 20 friends plus one footer give 21 items; with first
            // 14 and 7 visible the last index is 20 >= 20, so the next page loads.
            if (totalItemCount > extraViewCount && visibleLastIndex >= totalItemCount - 1) {
                loadFriends(false);
            }
        }
    };

    /**
     * Header plus footer count, measured in initViews after the loading footer has been added.
     */
    int extraViewCount;

    private ConfirmDialog unfollowDialog;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Adapter positions count header views first, so they are subtracted to index
            // friendList; positions past the list, such as the footer, are ignored.
            if (position >= listView.getHeaderViewsCount()) {
                int pos = position - listView.getHeaderViewsCount();
                if (pos >= friendList.size()) {
                    return;
                }

                WeiboFriendListItemVO vo = friendList.get(pos);
                if (vo != null) {
                    openProfile(vo.uid);
                }
            }
        }
    };

    /**
     * Receives follow-state changes as a uid and an isFriend flag; registered in onCreate and
     * unregistered in onDetachedFromWindow.
     */
    private EventListener friendListObserver = new EventListener(
            EventCenter.EventType.FRIEND_LIST_CHANGED, "") {
        @Override
        public void recv(Bundle bundle) {
            if (bundle != null) {
                int uid = bundle.getInt("uid", -1);
                boolean isFriend = bundle.getBoolean("isFriend", false);
                updateFollowState(uid, isFriend);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("新浪微博好友");

        setContentView(R.layout.common_list_view_layout);

        progressSize = DensityUtil.dpToPx(40.0F);
        initViews();
        authorizeSinaWeibo();
        // follow 事件监听
        EventCenter.instance.register(friendListObserver);
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.common_list_view);
        View footer = View.inflate(this, R.layout.view_footer, null);
        footerProgress = (ProgressBar) footer.findViewById(R.id.loading_more_view);
        footerProgress.setVisibility(View.VISIBLE);
        View footerFoot = footer.findViewById(R.id.view_footer_foot);
        footerFoot.setVisibility(View.GONE);
        // The footer is added as not selectable; its spinner shows while a later page loads, and
        // its bottom part stays hidden.
        listView.addFooterView(footer, null, false);
        extraViewCount = listView.getHeaderViewsCount() + listView.getFooterViewsCount();
        listView.setOnScrollListener(scrollListener);

        emptyTip = (TextView) findViewById(R.id.common_list_view_empty_tip);
        emptyTip.setOnClickListener(emptyTipClickListener);
        progressContainer = (FrameLayout) findViewById(R.id.common_list_view_progress);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        // The progress view starts as the list's empty view, so the spinner shows until the first
        // result arrives.
        showEmptyState(1);

    }

    private void authorizeSinaWeibo() {
        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        // Stored credentials are reused only when the user has both a Weibo uid and token and the
        // ShareSDK record's expiry, in milliseconds, is later than now; otherwise authorization
        // runs and continues in handleAuthResult.
        if (!TextUtils.isEmpty(BrinenexApplication.getUser().weibo_uid)
                && !TextUtils.isEmpty(BrinenexApplication.getUser().weibo_token)
                && weibo.getDb() != null && weibo.getDb().getExpiresTime() > new Date().getTime()) {

            tokenExpireTime = ListUtils.formatDate(new Date(weibo.getDb().getExpiresTime()), "yyyy-MM-dd HH:mm:ss");

            loadFriends(true);
        } else {
            // Only a completed ACTION_AUTHORIZING result goes on; an error shows a toast on the UI
            // thread, and a cancel leaves the loading spinner in place.
            weibo.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
                    if (action == Platform.ACTION_AUTHORIZING) {
                        handleAuthResult(platform);
                    }
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show("网络错误");
                        }
                    });
                }

                @Override
                public void onCancel(Platform platform, int i) {

                }
            });

            weibo.authorize();
        }
    }

    PlatformActionListener authListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
            if (action == Platform.ACTION_AUTHORIZING) {
                handleAuthResult(platform);
            }
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show("网络错误");
                }
            });
        }

        @Override
        public void onCancel(Platform platform, int i) {

        }
    };

    private void handleAuthResult(Platform platform) {
        // Rejects a result from another platform or one without a stored record, since the uid,
        // token and expiry below all come from that record.
        if (platform == null || !SinaWeibo.NAME.equals(platform.getName()) || platform.getDb() == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show("网络错误");
                }
            });
            return;
        }

        // Copies the new Weibo uid and token onto the signed-in user and persists them, so a later
        // visit can take the stored-credential path in authorizeSinaWeibo.
        BrinenexApplication.getUser().weibo_uid = platform.getDb().getUserId();
        BrinenexApplication.getUser().weibo_token = platform.getDb().getToken();
        UserService service = new UserService();
        service.saveUser(BrinenexApplication.getUser());
        tokenExpireTime = ListUtils.formatDate(new Date(platform.getDb().getExpiresTime()), "yyyy-MM-dd HH:mm:ss");

        // loadFriends changes views, so it is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadFriends(true);
            }
        });
    }

    /**
     * The int picks the empty view: above zero the progress spinner, zero the no-friends tip,
     * below zero the network-error tip. Both views are hidden first, and the list shows the chosen
     * one only while the adapter is empty.
     */
    private void showEmptyState(int isLoading) {
        progressContainer.setVisibility(View.GONE);
        emptyTip.setVisibility(View.GONE);
        if (isLoading > 0) {
            listView.setEmptyView(progressContainer);
        } else if (isLoading == 0) {
            emptyTip.setText("未获取到您的新浪微博好友");
            listView.setEmptyView(emptyTip);
        } else {
            emptyTip.setText("网络出错");
            listView.setEmptyView(emptyTip);
        }
    }

    /**
     * isfirst chooses the indicator (the full-screen spinner or the footer spinner) and how an
     * empty or failed result is reported.
     */
    private void loadFriends(final boolean isfirst) {
        if (isLoading) {
            return;
        }
        if (isfirst) {
            showEmptyState(1);

        } else {
            footerProgress.setVisibility(View.VISIBLE);
        }
        isLoading = true;
        // The offset is friendList.size(), so with 40 friends shown the next request starts at 40.
        UserApi.getWeiboFriends(this, BrinenexApplication.getUser().auth_token, BrinenexApplication.getUser().weibo_uid, BrinenexApplication.getUser().weibo_token, tokenExpireTime, friendList.size(), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                isLoading = true;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] result) {
                List<WeiboFriendListItemVO> vo = JSON.parseArray(new String(result), WeiboFriendListItemVO.class);
                appendFriends(vo, isfirst);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] error, Throwable throwable) {
                // isfirst is passed on: a failed first load clears the list and shows the
                // network-error tip, while a failed later page only shows a toast.
                onFriendsLoaded(isfirst);
            }
        });
    }

    /**
     * Clears the loading state, then appends a non-empty page. An empty later page marks the end,
     * so the scroll listener stops paging; an empty first page with no friends yet shows the
     * no-friends tip.
     */
    private void appendFriends(List<WeiboFriendListItemVO> list, boolean isFirst) {
        isLoading = false;
        footerProgress.setVisibility(View.GONE);
        if (list == null || list.size() <= 0) {
            if (!isFirst) {
                noMoreFriends = true;
                ToastUtil.show("没有了~");
            }
        } else {

            friendList.addAll(list);
            adapter.notifyDataSetChanged();
        }
        if (isFirst && friendList.size() == 0) {
            showEmptyState(0);
        }
    }

    /**
     * Failure path for loadFriends. With true (a first load) the list is cleared and the
     * network-error tip, which can be tapped to retry, becomes the empty view; with false only a
     * toast is shown.
     */
    final void onFriendsLoaded(boolean isSucess) {

        isLoading = false;
        footerProgress.setVisibility(View.GONE);
        if (isSucess) {
            friendList.clear();
            showEmptyState(-1);
            adapter.notifyDataSetChanged();
        } else {
            ToastUtil.show("网络错误");
        }
    }

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return friendList.size();
        }

        @Override
        public WeiboFriendListItemVO getItem(int position) {
            return friendList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // Rows are recycled through a ViewHolder kept in the view's tag; updateFollowState reads
        // the same tag to restyle a visible row.
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = View.inflate(InviteSinaWeiboFriendListActivity.this, R.layout.user_list_item_layout, null);
                holder.avatarView = (BaseSimpleDraweeView) convertView.findViewById(R.id.user_list_item_avatar);
                holder.nameView = (TextView) convertView.findViewById(R.id.user_list_item_name);
                holder.introView = (TextView) convertView.findViewById(R.id.user_list_item_sign);
                holder.followView = convertView.findViewById(R.id.user_list_item_follow_opt);

                holder.followIcon = (ImageView) convertView.findViewById(R.id.user_list_item_follow_opt_icon);
                holder.followText = (TextView) convertView.findViewById(R.id.user_list_item_follow_opt_text);
                holder.verifiedIcon = (ImageView) convertView.findViewById(R.id.user_list_item_isV);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            WeiboFriendListItemVO item = getItem(position);
            ImageHelper.ImageLoader.loadAvatar(item.avatar, holder.avatarView);
            holder.nameView.setText(item.name);
            // The follow icon shares emptyTipClickListener, which tells it from the empty tip by
            // id and reads the row index from this tag; the tag is set on every bind because rows
            // are reused.
            holder.followIcon.setOnClickListener(emptyTipClickListener);
            holder.followIcon.setTag(position);

            holder.verifiedIcon.setVisibility(View.GONE);

            if (TextUtils.isEmpty(item.intro)) {
                holder.introView.setVisibility(View.GONE);
            } else {
                holder.introView.setVisibility(View.VISIBLE);
                holder.introView.setText(item.intro);
            }
            // A uid of 0 has no follow action; INVISIBLE still reserves the button's space in the
            // row.
            if (item.uid == 0) {
                holder.followView.setVisibility(View.INVISIBLE);
            } else {
                holder.followView.setVisibility(View.VISIBLE);
                if (item.isFollowed) {
                    holder.followView.setBackgroundResource(R.drawable.shape_green_solid);

                    holder.followText.setTextColor(getResources().getColor(R.color.common_white));
                    holder.followText.setText("已关注");
                    holder.followIcon.setImageResource(R.drawable.followed);
                } else {
                    holder.followView.setBackgroundResource(R.drawable.shape_green_border_white_solid);

                    holder.followText.setTextColor(getResources().getColor(R.color.common_green));
                    holder.followText.setText("关注");
                    holder.followIcon.setImageResource(R.drawable.follow);
                }
            }
            return convertView;
        }
    };

    /**
     * Handles two kinds of view. A tap on the empty tip reloads the first page unless the spinner
     * is already showing; any other view is a row's follow icon, whose tag holds its index.
     */
    View.OnClickListener emptyTipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.common_list_view_empty_tip) {
                if (progressContainer.getVisibility() == View.VISIBLE) {
                    return;
                }
                showEmptyState(1);
                loadFriends(true);
                return;
            }

            // follow button of a list item, tagged with its position
            int pos = (int) v.getTag();
            // An index outside the list is ignored.
            if (pos >= friendList.size() || pos < 0) {
                return;
            }

            WeiboFriendListItemVO vo = friendList.get(pos);
            if (vo == null || vo.uid == 0) {
                return;
            }

            // A followed friend goes through a confirmation dialog before the unfollow; anyone
            // else is followed at once.
            if (vo.isFollowed) {
                requestUnfollow(vo);
            } else {
                followFriend(vo);
            }
        }
    };

    private void openProfile(int uid) {
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra(ProfileActivity.EXTRA_UID, uid);
        startActivity(intent);
    }

    /**
     * Shared result handler for follow and unfollow: success shows a toast and restyles the row
     * through updateFollowState, failure shows the server message or a network error.
     */
    private FindItemService.FollowResultListener followListener = new FindItemService.FollowResultListener() {
        @Override
        public void followResult(int uid, boolean succeed, boolean isFollow, String msg) {
            if (succeed) {
                // tip
                ToastUtil.show("操作成功");
                // update ui
                updateFollowState(uid, isFollow);
            } else {
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtil.show(msg);
                } else {
                    ToastUtil.show("网络错误");
                }
            }
        }
    };

    private void followFriend(final WeiboFriendListItemVO vo) {
        if (BrinenexApplication.getUser() == null) {
            FindItemService.follow(this, vo, followListener);
        } else {

            // The friend is marked followed and redrawn when the request starts; on failure the
            // flag is reverted and redrawn, so the row keeps the followed state only after
            // success.
            UserApi.follow(this, vo.uid, BrinenexApplication.getUser().auth_token, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    vo.isFollowed = true;
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] result) {
                    followListener.followResult(vo.uid, true, true, null);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] error, Throwable throwable) {
                    followListener.followResult(vo.uid, false, true, null);
                    vo.isFollowed = false;
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Receives the friend passed to showWithData; as with following, the row shows unfollowed from
     * the request start and is restored on failure.
     */
    private ConfirmDialog.ChatListHelperListener unfollowListener = new ConfirmDialog.ChatListHelperListener() {
        @Override
        public void helperListener(ConfirmDialog dialog, Object data, String input) {
            if (data != null && data instanceof WeiboFriendListItemVO) {
                final WeiboFriendListItemVO vo = (WeiboFriendListItemVO) data;
                UserApi.unfollow(InviteSinaWeiboFriendListActivity.this, vo.uid, BrinenexApplication.getUser().auth_token, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        vo.isFollowed = false;
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] result) {
                        followListener.followResult(vo.uid, true, false, null);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] error, Throwable throwable) {
                        vo.isFollowed = true;
                        adapter.notifyDataSetChanged();
                        followListener.followResult(vo.uid, false, false, null);
                    }
                });
            }
        }

        @Override
        public void onDismiss(ConfirmDialog dialog) {

        }
    };

    /**
     * Linear scan for the first friend with the uid, skipping null entries; returns -1 when none
     * matches.
     */
    private int indexOfUid(int uid) {
        for (int i = 0; i < friendList.size(); i++) {
            if (friendList.get(i) != null && friendList.get(i).uid == uid) {
                return i;
            }
        }
        return -1;
    }

    final void updateFollowState(int uid, boolean isFollow) {
        int index = indexOfUid(uid);
        if (index >= 0) {
            friendList.get(index).isFollowed = isFollow;

            // Converts the list index to a ListView child index: the adapter position is index
            // plus headers, and child 0 is the first visible position. Example: no headers, first
            // visible 5, index 7 gives child 2. An off-screen row has no child, so only the data
            // changes and getView restyles the row when it scrolls in.
            int pos = index - listView.getFirstVisiblePosition() + listView.getHeaderViewsCount();
            View item = listView.getChildAt(pos);
            if (item != null && item.getTag() != null) {
                ViewHolder holder = (ViewHolder) item.getTag();

                if (isFollow) {
                    holder.followView.setBackgroundResource(R.drawable.shape_green_solid);
                    holder.followText.setTextColor(getResources().getColor(R.color.common_white));
                    holder.followText.setText("已关注");
                    holder.followIcon.setImageResource(R.drawable.followed);

                } else {
                    holder.followView.setBackgroundResource(R.drawable.shape_green_border_white_solid);
                    holder.followText.setTextColor(getResources().getColor(R.color.common_green));
                    holder.followText.setText("关注");
                    holder.followIcon.setImageResource(R.drawable.follow);
                }
            }
        }
    }

    /**
     * The dialog is built once and reused; each call only changes the friend carried as its data.
     */
    private void showUnfollowDialog(WeiboFriendListItemVO vo) {
        if (unfollowDialog == null) {
            unfollowDialog = new ConfirmDialog(this);
            unfollowDialog.setMessage("取消关注TA？");
            unfollowDialog.setInputEnabled(false);
            unfollowDialog.setListener(unfollowListener);
        }
        unfollowDialog.showWithData(vo);
    }

    private void requestUnfollow(WeiboFriendListItemVO vo) {
        showUnfollowDialog(vo);
    }

    class ViewHolder {
        BaseSimpleDraweeView avatarView;
        TextView nameView;
        TextView introView;
        View followView;

        ImageView followIcon;
        TextView followText;

        ImageView verifiedIcon;

    }

    /**
     * Unregisters the observer added in onCreate so the event center stops calling into this
     * screen.
     */
    @Override
    public void onDetachedFromWindow() {
        EventCenter.instance.unregister(friendListObserver);
        super.onDetachedFromWindow();
    }
}
