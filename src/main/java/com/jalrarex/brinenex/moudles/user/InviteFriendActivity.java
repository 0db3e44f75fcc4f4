/*
 * Shows a list of recommended users to follow, headed by invite shortcuts for Weibo, WeChat, QQ
 * and SMS. The recommendations are fetched through an HttpTask whose result arrives in onSuccess.
 * They are kept in recommendFollow and saved to the instance state, so a recreated activity
 * rebinds them without fetching again. MyAdapter renders each user with a follow toggle and a
 * nested HorizontalAdapter strip of their items; follow changes go through UserConnectionManager
 * and flip the user's flag only on success. The QQ and WeChat invites share through ShareSDK, and
 * mOnekeyCallBack reports the outcome as a toast.
 */
package com.jalrarex.brinenex.moudles.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.common.view.HorizontalListView;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.connection.UserConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.recommendFollow.RecommendFollow;
import com.jalrarex.brinenex.model.recommendFollow.RecommendPc;
import com.jalrarex.brinenex.model.recommendFollow.User;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.comment.PcCommentActivity;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.image.ImageUtil;
import com.jalrarex.common.base.BaseTask;
import com.jalrarex.common.base.HttpTask;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class InviteFriendActivity extends BaseActivity {
    /**
     * Task id that onSuccess uses to pick the recommendation response out of the callbacks.
     */
    private static final int GET_DATA = 1024;
    /**
     * Holds the last fetched response; both the adapter's list and the row-click lookup read its
     * user list, so their indexes stay aligned.
     */
    private RecommendFollow recommendFollow;
    /**
     * Bundle key, prefixed with the class name, under which recommendFollow survives recreation.
     */
    private static final String KEY = InviteFriendActivity.class.getName() + "_key";
    private MyAdapter adapter;
    /**
     * Built on the first WeChat invite and then reused, so its click handlers are set up only
     * once.
     */
    private CommonDialog mWechatOrMomentsDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.add_new_friend_title);
        // The QQ, Moments and Weibo invites ask ShareSDK for their platform, which it has only once
        // initialised.
        ShareSDK.initSDK(this);
        setContentView(R.layout.recommend_follow);
        final ListView listView = getViewById(R.id.add_frend_list);
        // Header holding the four invite entries; their clicks go to mOnClickListener, which
        // dispatches on view id.
        final View onekeyLinearLayout = View.inflate(this, R.layout.invite_frined_activity_layout, null);
        final View headTextview = View.inflate(this, R.layout.recommend_follow_head2, null);
        getViewById(onekeyLinearLayout, R.id.add_new_frined_weibo_layout).setOnClickListener(mOnClickListener);
        getViewById(onekeyLinearLayout, R.id.add_new_frined_wechat_layout).setOnClickListener(mOnClickListener);
        getViewById(onekeyLinearLayout, R.id.add_new_frined_qq_layout).setOnClickListener(mOnClickListener);
        getViewById(onekeyLinearLayout, R.id.add_new_frined_contact_layout).setOnClickListener(mOnClickListener);

        // Both headers are added before the adapter is set; ListView counts them in item
        // positions, which the item click handler subtracts again.
        listView.addHeaderView(onekeyLinearLayout);
        listView.addHeaderView(headTextview);
        adapter = new MyAdapter(this);
        listView.setAdapter(adapter);
        // Restoring first avoids a network request when the activity is recreated, for example on
        // rotation.
        if (savedInstanceState != null) {
            recommendFollow = savedInstanceState.getParcelable(KEY);
        }
        if (recommendFollow == null) {
            loadData();
        } else {
            adapter.setList(recommendFollow.getUsers());
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Positions below the header count belong to the two headers and are
                        // ignored; with two headers, position 2 maps to user 0.
                        if (position - listView.getHeaderViewsCount() >= 0) {
                            Intent profileIntent = new Intent(InviteFriendActivity.this, ProfileActivity.class);
                            profileIntent.putExtra(ProfileActivity.EXTRA_UID, recommendFollow.getUsers().get(position - listView.getHeaderViewsCount()).getId());
                            startActivity(profileIntent);
                        }
                    }
                }
        );
    }

    /**
     * Queues an asynchronous GET whose body is parsed into RecommendFollow; onSuccess recognises
     * the reply by the GET_DATA id.
     */
    public void loadData() {
        HttpTask task = HttpTask.optTask(
                GET_DATA,
                "httpGet", RecommendFollow.class,
                taskListener,
                "https://api.travel-app.example/v2/recommends/users.json"
        );

        BrinenexApplication.app.addTask(task);
    }

    @Override
    public void onFail(BaseTask task, Exception e) {
        // A failure is only logged, so the list stays empty or keeps the data it already had.
        super.onFail(task, e);
        e.printStackTrace();
    }

    @Override
    public void onSuccess(BaseTask task, Object entity) {
        super.onSuccess(task, entity);
        // Only the recommendation task is handled here; other task ids get just the base class
        // handling.
        if (task.id == GET_DATA) {
            recommendFollow = (RecommendFollow) entity;
            adapter.setList(recommendFollow.getUsers());
        }
    }

    /**
     * Adapter for the user rows; its list starts null, and getCount reports zero until setList is
     * called.
     */
    class MyAdapter extends BaseAdapter {
        private Context ctx;
        private List<User> list;

        public MyAdapter(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            Hoder hoder = null;
            // Captured as final so the follow listener and the nested strip's click handler act on
            // this row's user.
            final User user = list.get(position);
            if (convertView == null) {
                convertView = View.inflate(ctx, R.layout.recmmend_follow_item, null);
                hoder = new Hoder();
                hoder.avatar = getViewById(convertView, R.id.avatar);
                hoder.name = getViewById(convertView, R.id.name);
                hoder.intro = getViewById(convertView, R.id.intro);
                hoder.follow = getViewById(convertView, R.id.following_item_follow_layout);
                convertView.setTag(hoder);
            } else {
                hoder = (Hoder) convertView.getTag();
            }

            ImageUtil.displayAvatar(user.getAvatar(), hoder.avatar);
            hoder.name.setText(user.getName());
            hoder.intro.setText(user.getIntro());
            // Visibility is set on every bind because views are recycled; an empty intro collapses
            // so it leaves no blank gap.
            if (!StringUtils.isEmpty(user.getIntro())) {
                hoder.intro.setVisibility(View.VISIBLE);
            } else {
                hoder.intro.setVisibility(View.GONE);
            }
            // A new listener on every bind ties the button to the current user and replaces any
            // listener left from a recycled row.
            hoder.follow.setOnClickListener(new FollowOnclickListener(user, position));
            // Restyles the button from the model's flag, and also writes that same flag back to
            // the list entry.
            changeFollowedView(position, user.getIsFollowed(), hoder.follow);
            // The strip is looked up on every bind rather than cached in the holder, and gets a
            // fresh HorizontalAdapter over this user's items.
            HorizontalListView listView = getViewById(convertView, R.id.img_list);
            listView.setAdapter(new HorizontalAdapter(ctx, user.getRecommendPcs()));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // This position is the index within the strip, shadowing the row position, and
                    // picks the tapped item from this user's list.
                    RecommendPc pc = user.getRecommendPcs().get(position);
                    Intent intent = new Intent(ctx, PcCommentActivity.class);
                    intent.putExtra(PcCommentActivity.EXTRA_COMMENT_URL, pc.getUrl());
                    ((Activity) ctx).startActivityForResult(intent, 0X0064);
                }
            });

            return convertView;
        }

        /**
         * Sets the follow button's background, icon, text colour and label for the given state,
         * and stores that state on the list entry at position.
         */
        private void changeFollowedView(int position, boolean isFollow, View root) {
            ImageView followIcon = getViewById(root, R.id.following_item_follow_image);
            TextView followText = getViewById(root, R.id.following_item_follow_text);
            if (isFollow) {
                root.setBackgroundResource(R.drawable.shape_green_solid);
                followIcon.setImageResource(R.drawable.followed);
                followText.setTextColor(ctx.getResources().getColor(R.color.common_white));
                followText.setText("已关注");
                list.get(position).setIsFollowed(isFollow);
            } else {
                root.setBackgroundResource(R.drawable.shape_green_border_white_solid);
                followIcon.setImageResource(R.drawable.follow);
                followText.setTextColor(ctx.getResources().getColor(R.color.common_green));
                followText.setText("关注");
                list.get(position).setIsFollowed(isFollow);
            }
        }

        /**
         * Replaces the backing list and redraws; the list is held by reference, so later changes
         * to it show on the next redraw.
         */
        public void setList(List<User> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * Sends an unfollow or a follow depending on the user's current flag, and flips the flag
         * only when the server call succeeds.
         */
        class FollowOnclickListener implements View.OnClickListener {
            private final User user;
            private final int position;

            FollowOnclickListener(User user, int position) {
                this.user = user;
                this.position = position;
            }

            @Override
            public void onClick(final View v) {
                if (user.getIsFollowed()) {
                    // The auth token is read from the application's current user at click time.
                    UserConnectionManager.unfollowUser(ctx, user.getId(), BrinenexApplication.getUser_2().auth_token, new HttpResponseHandler<String>() {
                        @Override
                        public void onFailure(int statusCode, Throwable error) {
                            // On failure only a toast is shown; the flag and the button keep their
                            // old state.
                            Toast.show("出错了");
                        }

                        @Override
                        public void onSuccess(int statusCode, String body) {
                            user.setIsFollowed(!user.getIsFollowed());
                            // Rebinding restyles whichever row now shows this user, not a
                            // recycled view.
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    UserConnectionManager.followUser(ctx, user.getId(), BrinenexApplication.getUser_2().auth_token, new HttpResponseHandler<String>() {
                        @Override
                        public void onFailure(int statusCode, Throwable error) {
                            Toast.show("出错了");
                        }

                        @Override
                        public void onSuccess(int statusCode, String body) {
                            // Flips the flag to followed and redraws, so the row shows the new
                            // state.
                            user.setIsFollowed(!user.getIsFollowed());
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        }

        /**
         * Caches a row's child views in the row's tag so recycled rows skip the lookups; the
         * nested strip is not cached here.
         */
        class Hoder {
            BaseSimpleDraweeView avatar;
            TextView name;
            TextView intro;
            View follow;

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the response so onCreate can rebind it; if nothing has loaded yet, the stored
        // null leads to a fresh load.
        outState.putParcelable(KEY, recommendFollow);
        super.onSaveInstanceState(outState);
    }

    /**
     * Weibo invites are handled on their own screen rather than through ShareSDK here.
     */
    private void inviteWeiboFriend() {
        startActivity(new Intent(this, InviteSinaWeiboFriendListActivity.class));
    }

    /**
     * Shared by the QQ, WeChat and Moments shares; success and failure each show a toast, and a
     * cancel is silent.
     */
    private PlatformActionListener mOnekeyCallBack = new PlatformActionListener() {

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            Toast.show("发送失败");
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
            Toast.show("已发送邀请");
        }

        @Override
        public void onCancel(Platform platform, int action) {

        }
    };

    /**
     * Shows a chooser between a WeChat chat and Moments; each choice shares a web page link with
     * the logo image and then dismisses the dialog.
     */
    private void inviteWechatFriend() {
        if (mWechatOrMomentsDialog == null) {
            mWechatOrMomentsDialog = new CommonDialog(this);
            mWechatOrMomentsDialog.setHasTitleBar(false);
            mWechatOrMomentsDialog.setHasConfirmButton(false);
            mWechatOrMomentsDialog.setHasCancelButton(false);
            final View root = View.inflate(this, R.layout.invite_friend_wechat_selection_dialog_view, null);
            mWechatOrMomentsDialog.setCustomView(root);
            root.findViewById(R.id.invite_friend_wechat_dialog_friends).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Initialises ShareSDK again before fetching the platform; the Moments branch
                    // relies on the call made in onCreate.
                    ShareSDK.initSDK(InviteFriendActivity.this);
                    Wechat.ShareParams sp = new Wechat.ShareParams();
                    sp.setShareType(Platform.SHARE_WEBPAGE);
                    sp.setTitle("出发吧-旅行计划");
                    sp.setText(getString(R.string.add_new_friend_invite_tip_no_url));
                    sp.setUrl("http://travel-app.example");
                    sp.setImageUrl(getResources().getString(R.string.share_logo_url));
                    Platform weChat = ShareSDK.getPlatform(Wechat.NAME);
                    weChat.setPlatformActionListener(mOnekeyCallBack);
                    weChat.share(sp);
                    mWechatOrMomentsDialog.dismiss();
                }
            });


            root.findViewById(R.id.invite_friend_wechat_dialog_moments).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
                    sp.setShareType(Platform.SHARE_WEBPAGE);
                    // For Moments the invite tip serves as the title as well as the text, unlike
                    // the chat share, which sets a fixed title.
                    sp.setTitle(getString(R.string.add_new_friend_invite_tip_no_url));
                    sp.setText(getString(R.string.add_new_friend_invite_tip_no_url));
                    sp.setUrl("http://travel-app.example");
                    sp.setImageUrl(getResources().getString(R.string.share_logo_url));
                    Platform weChat = ShareSDK.getPlatform(WechatMoments.NAME);
                    weChat.setPlatformActionListener(mOnekeyCallBack);
                    weChat.share(sp);
                    mWechatOrMomentsDialog.dismiss();
                }
            });
        }
        mWechatOrMomentsDialog.show();
    }

    /**
     * Shares straight to QQ with no chooser, using the tip resource ending in _url as the text and
     * setting no separate URL or image.
     */
    private void inviteQQFriend() {
        QQ.ShareParams sp = new QQ.ShareParams();
        sp.setTitle("出发吧-旅行计划");
        sp.setText(getString(R.string.add_new_friend_invite_tip_url));
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.setPlatformActionListener(mOnekeyCallBack);
        qq.share(sp);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.add_new_frined_weibo_layout:
                    inviteWeiboFriend();
                    break;
                case R.id.add_new_frined_wechat_layout:
                    inviteWechatFriend();
                    break;
                case R.id.add_new_frined_qq_layout:
                    inviteQQFriend();
                    break;
                case R.id.add_new_frined_contact_layout:
                    // An empty smsto: URI opens a messaging app with no recipient so the user
                    // picks one, and sms_body prefills the invite tip.
                    Uri uri = Uri.parse("smsto:");
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    intent.putExtra("sms_body", getString(R.string.add_new_friend_invite_tip_url));
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

}
