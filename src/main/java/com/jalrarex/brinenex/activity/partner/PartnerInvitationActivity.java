/*
 * Invites others to one plan. It fetches an invite link from PartnerApi, shows it as a QR code
 * half the screen width on each side, and shares it through WeChat, QQ, email or an SMS intent.
 * loadInviteUrl runs from onCreate and either starts the fetch, draws the QR code from a link it
 * already holds, or does nothing. The link survives recreation through the saved bundle.
 * Logged-out users see no QR area, and loadInviteUrl shows a login toast instead of sending a
 * request.
 */
package com.jalrarex.brinenex.activity.partner;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.application.BrinenexApplication;
import com.jalrarex.brinenex.connection.PartnerApi;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.service.PlanService;
import com.jalrarex.brinenex.util.DensityUtil;
import com.jalrarex.brinenex.util.QrCodeGenerator;
import com.jalrarex.brinenex.util.StringUtils;
import com.jalrarex.brinenex.util.ToastUtil;

public class PartnerInvitationActivity extends BaseActivity {

    /**
     * Key for the plan id in both the launching intent and the saved bundle.
     */
    public static final String PLAN_ID_EXTRA = PartnerInvitationActivity.class.getName() + "_plan_id";

    ImageView qrCodeImage;

    /**
     * Null until it is fetched or restored; shareTo refuses to share while it is empty.
     */
    String inviteUrl;

    int planId;

    ProgressBar progressBar;

    TextView errorTip;

    /**
     * Set when a fetch starts; while it is true, loadInviteUrl neither starts another request nor
     * draws a QR code.
     */
    boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("添加同行者");
        setContentView(R.layout.partner_invitation_activity);

        initViews();
        loadInviteUrl();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(PLAN_ID_EXTRA, planId);
        // Saving the fetched link lets a recreated screen skip the fetch: loadInviteUrl then draws
        // the QR code from the saved link.
        outState.putString("invite_url", inviteUrl);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            planId = getIntent().getIntExtra(PLAN_ID_EXTRA, 0);
        } else {
            planId = savedInstanceState.getInt(PLAN_ID_EXTRA, 0);
            // The link is restored only on recreation; a fresh start always begins with no link.
            inviteUrl = savedInstanceState.getString("invite_url");
        }
    }

    private void initViews() {
        findViewById(R.id.invite_partner_brinenex_user_layout).setOnClickListener(new InviteUserClickListener(this));
        findViewById(R.id.invite_partner_wechat_layout).setOnClickListener(new WechatClickListener(this));
        findViewById(R.id.invite_partner_qq_layout).setOnClickListener(new QqClickListener(this));
        findViewById(R.id.invite_partner_contact_layout).setOnClickListener(new ContactClickListener(this));
        findViewById(R.id.invite_partner_email_layout).setOnClickListener(new EmailClickListener(this));
        findViewById(R.id.invite_url_qr_code_layout).setOnClickListener(new QrCodeClickListener(this));

        qrCodeImage = (ImageView) findViewById(R.id.invitation_url_qrcode);
        progressBar = (ProgressBar) findViewById(R.id.generate_qrcode_progress_bar);
        errorTip = (TextView) findViewById(R.id.error_tip);

        TextView shareTip = (TextView) findViewById(R.id.share_invitation_tip);
        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) qrCodeImage.getLayoutParams();
        // Makes the QR view square, half the screen width on each side, matching the bitmap size
        // loadInviteUrl generates.
        frameLayoutParams.height = frameLayoutParams.width = DensityUtil.getScreenWidth() / 2 ;
        qrCodeImage.setLayoutParams(frameLayoutParams);

        // Logged out, the QR code, progress bar and share hint are hidden for good, since
        // loadInviteUrl never fetches without a user.
        if (BrinenexApplication.getUser() == null) {
            qrCodeImage.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            shareTip.setVisibility(View.GONE);
        }
    }

    final void loadInviteUrl() {
        // Checked first, so no request is built without an auth token.
        if (BrinenexApplication.getUser() == null) {
            ToastUtil.show("请登录");
        } else if (!isLoading && StringUtils.isEmpty((CharSequence) inviteUrl)) {
            isLoading = true;
            qrCodeImage.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            errorTip.setVisibility(View.GONE);
            PartnerApi.fetchInviteUrl(this, planId, BrinenexApplication.getUser().auth_token, new InviteUrlCallback(this));
        } else if (!isLoading && qrCodeImage.getDrawable() == null) {
            qrCodeImage.setImageBitmap(QrCodeGenerator.generateQrCode(inviteUrl,
                    DensityUtil.getScreenWidth() / 2, DensityUtil.getScreenWidth() / 2));
            qrCodeImage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            errorTip.setVisibility(View.GONE);
        }
    }

    /**
     * Codes that choose the branch in shareTo.
     */
    private static final int WECHAT_SHARE = 1;
    private static final int QQ_SHARE = 2;
    private static final int CONTACT_SHARE = 3;
    private static final int MAIL_SHARE = 4;

    private void shareTo(int type) {
        // With no link yet, it shows a toast and shares nothing.
        if (StringUtils.isEmpty(inviteUrl)) {
            ToastUtil.show("正在获取分享链接");
            return;
        }
        PlanService planService = new PlanService();
        // The title and cover come from the local plan; a missing plan ends the share silently.
        Plan plan = planService.getPlan(planId);
        if (plan == null) {
            return;
        }

        String text = "邀请你加入同行：" + plan.title;
        // Cover image address built from plan.cover_name, used by the WeChat and QQ shares.
        String image = "http://img.example/" + plan.cover_name;
        String[] images = new String[1];
        images[0] = image;
        String titleUrl = inviteUrl;
        String text_url = inviteUrl;
        String imageUrl = inviteUrl;
        // One listener receives the result of whichever ShareSDK platform is used.
        ShareActionListener onShareActionListener = new ShareActionListener(this);
        switch (type) {
            case WECHAT_SHARE:
                Wechat.ShareParams weChatParams = new Wechat.ShareParams();
                // A web-page share, so WeChat shows title, text and image as a card that opens
                // inviteUrl.
                weChatParams.setShareType(Platform.SHARE_WEBPAGE);
                weChatParams.setTitle("同行邀请");
                weChatParams.setText(text);
                weChatParams.setUrl(inviteUrl);
                weChatParams.setImageUrl(image);
                Platform weChat = ShareSDK.getPlatform(Wechat.NAME);
                weChat.setPlatformActionListener(onShareActionListener);
                weChat.share(weChatParams);
                break;
            case QQ_SHARE:
                QQ.ShareParams qqParams = new QQ.ShareParams();
                qqParams.setTitle("同行邀请");
                // QQ takes the link as the title URL instead of a separate URL field.
                qqParams.setTitleUrl(titleUrl);
                qqParams.setText(text);
                qqParams.setImageUrl(image);
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                qq.setPlatformActionListener(onShareActionListener);
                qq.share(qqParams);
                break;
            case MAIL_SHARE:
                Email.ShareParams mailParams = new Email.ShareParams();
                mailParams.setTitle("通行邀请");
                // The email share carries no separate URL, so the link goes into the body text.
                mailParams.setText("邀请你加入同行【" + plan.title + "】" + this.inviteUrl);
                Platform mail = ShareSDK.getPlatform(Email.NAME);
                mail.setPlatformActionListener(onShareActionListener);
                mail.share(mailParams);
                break;
            case CONTACT_SHARE:
                // smsto: with no number opens the messaging app and leaves the recipient to the
                // user; the message text goes in the sms_body extra. Any unknown type matches no
                // case and shares nothing.
                Uri smsToUri = Uri.parse("smsto:");
                Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                mIntent.putExtra("sms_body", text + " " + this.inviteUrl);
                startActivity(mIntent);
                break;
        }
    }
}
