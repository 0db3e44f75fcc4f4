/*
 * Offers four invite routes, Weibo, WeChat, QQ and contacts, and sends each row's clicks to one
 * InviteClickListener. The Weibo route opens a friend list screen, and WeChat shows a dialog
 * offering friends or moments. QQ shares an invite through ShareSDK and reports the result to
 * shareActionListener.
 */
package com.jalrarex.brinenex.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.dialog.ConfirmDialog;

/**
 * Add new friends via many ways.
 */
public class InviteFriendActivity extends BaseActivity {

    ConfirmDialog wechatDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.add_new_friend_title);

        setContentView(R.layout.invite_frined_activity_layout);

        findViewById(R.id.add_new_frined_weibo_layout).setOnClickListener(clickListener);
        findViewById(R.id.add_new_frined_wechat_layout).setOnClickListener(clickListener);
        findViewById(R.id.add_new_frined_qq_layout).setOnClickListener(clickListener);
        findViewById(R.id.add_new_frined_contact_layout).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new InviteClickListener(this);

    final void openSinaWeiboFriends() {
        startActivity(new Intent(this, InviteSinaWeiboFriendListActivity.class));
    }

    final void showWechatDialog() {
        // The dialog is built on the first call, with title and buttons hidden and a custom
        // two-option view, then reused on later calls.
        if (wechatDialog == null) {
            wechatDialog = new ConfirmDialog(this);
            wechatDialog.setTitleVisible(false);
            wechatDialog.setConfirmButtonVisible(false);
            wechatDialog.setCancelButtonVisible(false);

            View wechatDialogView = View.inflate(this, R.layout.invite_friend_wechat_selection_dialog_view, null);
            wechatDialog.setCustomView(wechatDialogView);
            wechatDialogView.findViewById(R.id.invite_friend_wechat_dialog_friends).setOnClickListener(new WechatFriendsClickListener(InviteFriendActivity.this));
            wechatDialogView.findViewById(R.id.invite_friend_wechat_dialog_moments).setOnClickListener(new WechatMomentsClickListener(InviteFriendActivity.this));
        }

        wechatDialog.show();
    }

    final void shareToQq() {
        // Shares a fixed title and the invite tip text to QQ through ShareSDK; completion, error
        // and cancel arrive on shareActionListener.
        QQ.ShareParams params = new QQ.ShareParams();
        params.setTitle("出发吧-旅行计划");
        params.setText(getString(R.string.add_new_friend_invite_tip_url));
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.setPlatformActionListener(shareActionListener);
        qq.share(params);
    }

    /**
     * Created when the activity is constructed, so it is set before shareToQq can run.
     */
    PlatformActionListener shareActionListener = new ShareActionListener(this);
}
