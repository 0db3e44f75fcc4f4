/*
 * Builds a screen for inviting partners to one plan, identified by a server id taken from the
 * launch intent or from saved state. On creation it wires the channel buttons and then requests an
 * invitation URL for the logged-in user through PlanConnectionManager. The reply carries a group
 * id, stored on the local plan when it differs and the plan belongs to that user, and the URL,
 * which is turned into a QR code. mInviteUrl is shared state: every share channel refuses to run
 * until it is set, and mIsLoadingInviteUrl stops a second request while one is in flight.
 */
package com.jalrarex.brinenex.moudles.partner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.connection.PlanConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.service.PlanService;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import android.os.AsyncTask;
import com.jalrarex.brinenex.util.QrCodeGenerator;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.ViewUtils;

import java.util.HashMap;

public class PartnerInvitationActivity extends BaseActivity {
    /**
     * Channel codes handed to share() by the click listeners in initView; share() switches on them
     * to pick WeChat, QQ, SMS or email.
     */
    private final static int INVITE_WEIBO = 0;
    private static final int INVITE_WECHAT = 1;
    private static final int INVITE_QQ = 2;
    private static final int INVITE_SMS = 3;
    private static final int INVITE_EMAIL = 4;

    /**
     * The same key is used for the launch intent extra and for the saved-state bundle, so one read
     * in pullExtras covers both cases.
     */
    public static final String EXTRA_PLAN_SERVER_ID = PartnerInvitationActivity.class.getName() + "_plan_id";
    /**
     * Stays 0 when no id was supplied; the request and the local plan lookup both still run with
     * that value.
     */
    private int mPlanServerId;
    /**
     * Null or empty until the server replies; while empty, share() only shows a toast and
     * getInvitationUrl() goes to the network.
     */
    private String mInviteUrl;

    private ImageView mInvitationUrlQrcodeImage;
    private ProgressBar mGenerateQrcodeProgressBar;
    private TextView mErrorTipText;
    /**
     * Set just before the request is sent and cleared by every reply path, so taps on the QR area
     * during a request are ignored.
     */
    private boolean mIsLoadingInviteUrl = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("添加同行者");
        setContentView(R.layout.partner_invitation_activity);
        // initView must run first because getInvitationUrl reads and changes the QR image,
        // progress bar and error views that it looks up.
        initView();
        getInvitationUrl();
    }

    @Override
    protected void onSaveInstanceState(Bundle out) {
        // Writes the plan id and any URL already fetched under the keys pullExtras reads, so a
        // restored screen can redraw the QR code without a new request.
        out.putInt(EXTRA_PLAN_SERVER_ID, mPlanServerId);
        out.putString("invite_url", mInviteUrl);
        super.onSaveInstanceState(out);
    }

    @Override
    protected void pullExtras(Bundle extras) {
        // A null bundle falls back to the launch intent, where only the plan id is available; the
        // URL then has to be fetched.
        if (extras == null) {
            mPlanServerId = getIntent().getIntExtra(EXTRA_PLAN_SERVER_ID, 0);
        } else {
            mPlanServerId = extras.getInt(EXTRA_PLAN_SERVER_ID, 0);
            mInviteUrl = extras.getString("invite_url");
        }
    }

    private void initView() {
        findViewById(R.id.invite_partner_brinenex_user_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PartnerInvitationActivity.this, PartnerInvitationUserListActivity.class)
                        .putExtra(PartnerInvitationUserListActivity.EXTRA_PLAN_SERVER_ID, mPlanServerId));
            }
        });
        findViewById(R.id.invite_partner_wechat_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(INVITE_WECHAT);
            }
        });
        findViewById(R.id.invite_partner_qq_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(INVITE_QQ);
            }
        });
        findViewById(R.id.invite_partner_contact_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(INVITE_SMS);
            }
        });
        findViewById(R.id.invite_partner_email_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(INVITE_EMAIL);
            }
        });
        // Tapping the QR area retries the request, for example after the error tip is shown; a
        // cached URL is only redrawn.
        findViewById(R.id.invite_url_qr_code_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getInvitationUrl();
            }
        });
        mInvitationUrlQrcodeImage = (ImageView) findViewById(R.id.invitation_url_qrcode);
        mGenerateQrcodeProgressBar = (ProgressBar) findViewById(R.id.generate_qrcode_progress_bar);
        mErrorTipText = (TextView) findViewById(R.id.error_tip);

        TextView mShareInvitationTipTxt = (TextView) findViewById(R.id.share_invitation_tip);
        // 将生成二维码图片大小改为屏宽一半
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mInvitationUrlQrcodeImage.getLayoutParams();
        // The QR view is a square half the screen width, e.g. 540 by 540 on a 1080-pixel-wide
        // screen, matching the size of the generated bitmaps.
        params.width = params.height = ViewUtils.getScreenWidth() / 2;
        mInvitationUrlQrcodeImage.setLayoutParams(params);

        // 未登录时隐藏二维码及分享提示
        if (BrinenexApplication.getUser_2() == null) {
            mInvitationUrlQrcodeImage.setVisibility(View.GONE);
            mGenerateQrcodeProgressBar.setVisibility(View.GONE);
            mShareInvitationTipTxt.setVisibility(View.GONE);
        }
    }

    /**
     * Checks run in order: no user shows a login toast, a request already in flight returns, a
     * cached URL is only drawn as a QR code, and only then does a new request start.
     */
    private void getInvitationUrl() {
        if (BrinenexApplication.getUser_2() == null) {
            Toast.show("请登录");
            return;
        } else if (mIsLoadingInviteUrl) {
            return;
        } else if (!StrUtils.isEmpty(mInviteUrl)) {
            // A cached URL is drawn only if the image is still empty, so repeated taps do not
            // regenerate the bitmap.
            if (mInvitationUrlQrcodeImage.getDrawable() == null) {
                mInvitationUrlQrcodeImage.setImageBitmap(QrCodeGenerator.generateQrCode(mInviteUrl,
                        ViewUtils.getScreenWidth() / 2, ViewUtils.getScreenWidth() / 2));
                mInvitationUrlQrcodeImage.setVisibility(View.VISIBLE);
                mGenerateQrcodeProgressBar.setVisibility(View.GONE);
                mErrorTipText.setVisibility(View.GONE);
            }
            return;
        }
        // The image goes INVISIBLE rather than GONE, which keeps its space in the layout while the
        // spinner shows.
        mIsLoadingInviteUrl = true;
        mInvitationUrlQrcodeImage.setVisibility(View.INVISIBLE);
        mGenerateQrcodeProgressBar.setVisibility(View.VISIBLE);
        mErrorTipText.setVisibility(View.GONE);
        PlanConnectionManager.getPlanInvitationUrl(this, mPlanServerId,
                BrinenexApplication.getUser_2().auth_token,
                new HttpResponseHandler<String[]>() {
                    @Override
                    public void onSuccess(int statusCode, String[] result) {
                        // A null result is handled like a failure: the flag is cleared so a later
                        // tap can retry, and the error tip is shown.
                        if (result == null) {
                            mIsLoadingInviteUrl = false;
                            mInvitationUrlQrcodeImage.setVisibility(View.INVISIBLE);
                            mGenerateQrcodeProgressBar.setVisibility(View.GONE);
                            mErrorTipText.setVisibility(View.VISIBLE);
                            return;
                        }
                        // The reply is read by position: element 1 is the invitation URL and
                        // element 0 is the group id.
                        mInviteUrl = result[1];

                        // 返回的群组ID与本地行程不一致时，更新并保存到行程
                        String groupId = result[0];
                        if (!StrUtils.isEmpty(groupId)) {
                            PlanService planService = new PlanService();
                            Plan plan = planService.getPlanByServerId(mPlanServerId);
                            User u = BrinenexApplication.getUser_2();
                            // The group id is written only to a plan that exists locally, is owned
                            // by the current user's main account and holds a different id, so an
                            // unchanged id causes no database write.
                            if (plan != null && u != null && plan.uid == u.main_account && !groupId.equals(plan.hx_group_id)) {
                                plan.hx_group_id = groupId;
                                planService.update(plan, null, false);
                            }
                        }

                        // The bitmap is built on a background thread; onPostExecute then clears
                        // the loading flag and swaps the spinner for the QR image on the UI
                        // thread.
                        new AsyncTask<String, Void, Bitmap>() {
                            @Override
                            protected Bitmap doInBackground(String... params) {
                                return QrCodeGenerator.generateQrCode(params[0],
                                        ViewUtils.getScreenWidth() / 2, ViewUtils.getScreenWidth() / 2);
                            }

                            @Override
                            protected void onPostExecute(Bitmap qrCode) {
                                mIsLoadingInviteUrl = false;
                                mInvitationUrlQrcodeImage.setImageBitmap(qrCode);
                                mInvitationUrlQrcodeImage.setVisibility(View.VISIBLE);
                                mGenerateQrcodeProgressBar.setVisibility(View.GONE);
                                mErrorTipText.setVisibility(View.GONE);
                            }
                        }.execute(mInviteUrl);

                        mInvitationUrlQrcodeImage.setImageBitmap(QrCodeGenerator.generateQrCode(mInviteUrl,
                                ViewUtils.getScreenWidth() / 2,
                                ViewUtils.getScreenWidth() / 2));
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable e) {
                        // Network failure leaves mInviteUrl as it was, clears the flag and shows
                        // the error tip so the QR area can be tapped to retry.
                        mIsLoadingInviteUrl = false;
                        mInvitationUrlQrcodeImage.setVisibility(View.INVISIBLE);
                        mGenerateQrcodeProgressBar.setVisibility(View.GONE);
                        mErrorTipText.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Needs both a fetched URL and a local plan with this server id; without a URL it shows a
     * toast, without a plan it returns silently.
     */
    private void share(int inviteWay) {
        if (StrUtils.isEmpty(mInviteUrl)) {
            Toast.show("正在获取分享链接");
            return;
        }
        PlanService planService = new PlanService();
        Plan plan = planService.getPlanByServerId(mPlanServerId);
        if (plan == null) {
            return;
        }
        String inviteInfo = "邀请你加入同行：" + plan.title;
        // The cover image address is built from the plan's cover_name and passed as the image for
        // the WeChat and QQ cards.
        String coverImageUrl = "http://img.cdn.example/" + plan.cover_name;

        PlatformActionListener platformActionListener = new PlatformActionListener() {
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

        // The SDK is initialised before each platform lookup below.
        ShareSDK.initSDK(this);
        switch (inviteWay) {
            // Weibo is accepted as a code but shares nothing.
            case INVITE_WEIBO:
                // 微博不分享
                break;
            case INVITE_WECHAT:
                Wechat.ShareParams wc = new Wechat.ShareParams();
                wc.setShareType(Platform.SHARE_WEBPAGE);
                wc.setTitle("同行邀请");
                wc.setText(inviteInfo);
                wc.setUrl(mInviteUrl);
                wc.setImageUrl(coverImageUrl);
                Platform wx = ShareSDK.getPlatform(Wechat.NAME);
                wx.setPlatformActionListener(platformActionListener);
                wx.share(wc);
                break;
            case INVITE_QQ:
                QQ.ShareParams  qq = new QQ.ShareParams();
                qq.setTitle("同行邀请");
                qq.setTitleUrl(mInviteUrl);
                qq.setText(inviteInfo);
                qq.setImageUrl(coverImageUrl);
                Platform qqPlatform = ShareSDK.getPlatform(QQ.NAME);
                qqPlatform.setPlatformActionListener(platformActionListener);
                qqPlatform.share(qq);
                break;
            // SMS skips the SDK: it opens the system messaging app with an empty smsto: recipient
            // and the invitation text followed by a space and the URL.
            case INVITE_SMS:


                Uri uri = Uri.parse("smsto:");
                inviteInfo += " " + mInviteUrl;
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                intent.putExtra("sms_body", inviteInfo);
                startActivity(intent);
                break;
            // The email body puts the plan title and the URL in one line of text; the cover image
            // is not sent by email.
            case INVITE_EMAIL:
                Email.ShareParams email = new Email.ShareParams();
                email.setTitle("通行邀请");
                email.setText("邀请你加入同行【"+plan.title+"】"+mInviteUrl);
                Platform em = ShareSDK.getPlatform(Email.NAME);
                em.setPlatformActionListener(platformActionListener);
                em.share(email);
                break;
        }
    }
}
