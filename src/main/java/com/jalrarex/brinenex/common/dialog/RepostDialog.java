/*
 * Builds a share sheet anchored to the bottom of the screen. Its icons come from an ordered map of
 * drawable ids to labels. Each tap goes to a third-party platform through ShareSDK, to the WeChat
 * SDK directly, to the clipboard, to an in-app repost request or to a private chat screen. Callers
 * set the share content through the setters before the first show, because the rows are laid out
 * once in onCreate. In preview mode an image is first made from a ScrollView snapshot or a
 * supplied Bitmap, and a Handler receives the saved file path, keeps it in mImagePath and finishes
 * the share for the platform named in msg.what.
 */
package com.jalrarex.brinenex.common.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.callback.UserLoginCallback;
import com.jalrarex.brinenex.common.view.share.ShareItemView;
import com.jalrarex.brinenex.connection.UserConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.enumType.ResourceType;
import com.jalrarex.brinenex.moudles.chat.model.ChatMessage;
import com.jalrarex.brinenex.moudles.impression.detail.ImpressionDetailActivity;
import com.jalrarex.brinenex.moudles.user.UserFriendChatActvity;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.ViewUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * 分享的展示的Dialog
 */
public class RepostDialog extends Dialog {
    /**
     * Root view inflated in onCreate; initView appends the icon rows, the divider and the cancel
     * button to it.
     */
    private LinearLayout mTotalLayout;
    private Context mContext;
    /**
     * Local file of the image to share. It is set by setImagePath, or by handler once a snapshot
     * or bitmap has been saved, and a non-null value lets preview taps skip the save step.
     */
    private String mImagePath;
    private String mSharedImageUrl;
    private String mSharedUrl;
    private String mSharedTitle;
    private String mSharedText;
    private String[] mSharedImages;
    private String mSite;
    private String mSiteUrl;
    private String mTitleUrl;
    /**
     * Caller-supplied bitmap; in preview mode it is written to a file before sharing whenever no
     * path is known yet.
     */
    private Bitmap mBitmap;
    /**
     * View captured as an image in preview mode when no image path exists yet.
     */
    private ScrollView mScrollView;
    private boolean mShowBrinenexIcon;//是否显示站内转发图标
    private boolean mShowMessageIcon;//是否显示转发站内信的图标
    private ChatMessage mChatMessage; //如果站内消息，或者发送给潜在用户的消息
    /**
     * Together with the id and UUID below, identifies the item sent to repostFeed when the repost
     * icon is tapped.
     */
    private ResourceType mResourceType;
    private int mResourceId;
    private String mResourceUUID;
    /**
     * Runs instead of the repost when the repost icon is tapped with no logged-in user.
     */
    private UserLoginCallback mUserLoginCallback;
    /**
     * initPlatFormMap adds the postcard and long-image entries only while this is true and the row
     * count is 5. The four-argument constructor is the only path on which it is still true at that
     * point.
     */
    private boolean isOtherShare = true;
    /**
     * Handles both the postcard tap and the long-image tap. The tapped view's id is set to
     * R.id.share_postcard or R.id.share_changtu first, so one listener can tell them apart, and it
     * must be set before either icon is tapped.
     */
    private View.OnClickListener changtuClick;
    /**
     * 每行ShareItemView的个数
     */
    private int ITEM_ROW_COUNT = 5;
    /**
     * 保存平台名称，和相应显示的icon和text
     */
    private LinkedHashMap<Integer, String> mPlatFormMap = new LinkedHashMap<Integer, String>();
    /**
     * Attached to each ShareSDK platform just before share, so that platform reports completion,
     * error or cancel to it.
     */
    private PlatformActionListener mShareCallback;
    /**
     * Each share item carries its drawable id as its tag, so the tag text is parsed back to an
     * Integer and matched against the same ids used as map keys. A null view or a view without a
     * tag is ignored.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == null || v.getTag() == null) return;
            switch (Integer.valueOf(v.getTag().toString())) {
                case R.drawable.share_zf:
                    // Repost needs a logged-in user; otherwise the caller's login callback runs
                    // and the dialog stays open.
                    if (BrinenexApplication.getUser_2() != null) {
                        repostToBrinenex();
                    } else if (mUserLoginCallback != null) {
                        mUserLoginCallback.login();
                    }
                    break;
                case R.drawable.share_copy:
                    ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(mContext.CLIPBOARD_SERVICE);
                    // Copies the share URL as plain text with no clip label, then closes the
                    // dialog.
                    ClipData clipData = ClipData.newPlainText(null, mSharedUrl);
                    clipboardManager.setPrimaryClip(clipData);
                    Toast.show("复制成功");
                    dismiss();
                    break;
                case R.drawable.share_ct:
                    // The id is overwritten on the shared item view, so the external listener can
                    // branch on it.
                    v.setId(R.id.share_changtu);
                    changtuClick.onClick(v);
                    dismiss();
                    break;
                case R.drawable.share_postcard:
                    v.setId(R.id.share_postcard);
                    changtuClick.onClick(v);
                    dismiss();
                    break;
                case R.drawable.share_icon_weixin:
                    Toast.show("正在启动客户端");
                    // For WeChat friends, preview sends a local image through shareWeixin; outside
                    // preview, ShareSDK shares a webpage card with the URL, images and title.
                    Platform.ShareParams weixinSp = new Wechat.ShareParams();
                    weixinSp.setTitle(mSharedTitle);
                    weixinSp.setText(mSharedText);
                    if (isPreview) {
                        //预览时，如果mImagePath==null 就截图
                        if (mImagePath == null && mScrollView != null) {
                            // One progress dialog is reused across taps. It is made non-cancelable
                            // so the user waits for the snapshot, and handler dismisses it.
                            if (progressDialog == null) {
                                progressDialog = ProgressDialog.show(mContext, "保存图片", "正在保存图片");
                            }
                            progressDialog.setCancelable(false);
                            // The snapshot is saved elsewhere, and its path arrives at handler
                            // with what set to this platform's drawable id, which picks the share
                            // branch there.
                            ViewUtils.getBitmapByView1(mScrollView, handler, R.drawable.share_icon_weixin);
                        } else if (mBitmap != null) {
                            // A supplied bitmap is saved to a file instead, and the share resumes
                            // in handler, so break leaves without sharing now.
                            ViewUtils.saveBitmap(mContext, mBitmap, 500, handler, R.drawable.share_icon_weixin);
                            break;
                        } else {
                            // A path already exists from setImagePath or an earlier save, so the
                            // image goes straight to WeChat.
                            shareWeixin();
                        }
                    } else {
                        weixinSp.setUrl(mSharedUrl);
                        weixinSp.setImageArray(mSharedImages);
                        weixinSp.setImageUrl(mSharedImageUrl);
                        weixinSp.setShareType(Platform.SHARE_WEBPAGE);
                        Platform weChatFriends = ShareSDK.getPlatform(Wechat.NAME);
                        weChatFriends.setPlatformActionListener(mShareCallback); //设置分享事件回调
                        weChatFriends.share(weixinSp);
                    }
                    break;
                case R.drawable.share_icon_weibo:
                    Toast.show("正在启动客户端");
                    Platform.ShareParams weiboSp = new SinaWeibo.ShareParams();
                    // Weibo gets one text made of the share text, a fixed mention and the URL,
                    // since no separate title or link is set for it.
                    weiboSp.setText(mSharedText + "@示例应用 " + mSharedUrl);
                    // In preview the checks run in order: snapshot if there is no path and a
                    // scroll view exists, else a saved bitmap, else the existing path as an image
                    // share.
                    if (isPreview) {
                        if (mImagePath == null && mScrollView != null) {
                            if (progressDialog == null) {
                                progressDialog = ProgressDialog.show(mContext, "保存图片", "正在保存图片");
                            }
                            progressDialog.setCancelable(false);
                            ViewUtils.getBitmapByView1(mScrollView, handler, R.drawable.share_icon_weibo);
                        } else if (mBitmap != null) {
                            ViewUtils.saveBitmap(mContext, mBitmap, 500, handler, R.drawable.share_icon_weibo);
                            break;
                        } else {
                            weiboSp.setImagePath(mImagePath);
                            weiboSp.setShareType(Platform.SHARE_IMAGE);
                            Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                            weibo.setPlatformActionListener(mShareCallback); //设置分享事件回调
                            weibo.share(weiboSp);
                        }
                    } else {
                        // Outside preview, the image array and image URL go with the text, and no
                        // share type is set.
                        weiboSp.setImageArray(mSharedImages);
                        weiboSp.setImageUrl(mSharedImageUrl);
                        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                        weibo.setPlatformActionListener(mShareCallback); //设置分享事件回调
                        weibo.share(weiboSp);
                    }
                    break;
                case R.drawable.share_icon_moments:
                    Toast.show("正在启动客户端");
                    Platform.ShareParams momentsSp = new WechatMoments.ShareParams();
                    // Only a title is set for Moments, so the share text fills it.
                    momentsSp.setTitle(mSharedText);
                    if (isPreview) {
                        // With no path yet, the scroll view is captured if present, else the
                        // supplied bitmap is saved. Both continue in handler, so the case ends
                        // here.
                        if (mImagePath == null) {
                            if (mScrollView != null) {
                                if (progressDialog == null) {
                                    progressDialog = ProgressDialog.show(mContext, "保存图片", "正在保存图片");
                                }
                                progressDialog.setCancelable(false);
                                ViewUtils.getBitmapByView1(mScrollView, handler, R.drawable.share_icon_moments);
                            } else if (mBitmap != null) {
                                ViewUtils.saveBitmap(mContext, mBitmap, 500, handler, R.drawable.share_icon_moments);
                            }
                            break;
                        } else {
                            momentsSp.setImagePath(mImagePath);
                            momentsSp.setShareType(Platform.SHARE_IMAGE);
                            Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
                            wechatMoments.setPlatformActionListener(mShareCallback); //设置分享事件回调
                            wechatMoments.share(momentsSp);
                        }
                    } else {
                        // Outside preview, Moments gets a webpage card built from the URL and
                        // images.
                        momentsSp.setUrl(mSharedUrl);
                        momentsSp.setImageArray(mSharedImages);
                        momentsSp.setImageUrl(mSharedImageUrl);
                        momentsSp.setShareType(Platform.SHARE_WEBPAGE);
                        Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
                        wechatMoments.setPlatformActionListener(mShareCallback); //设置分享事件回调
                        wechatMoments.share(momentsSp);
                    }
                    break;
                case R.drawable.share_icon_qzone:
                    Toast.show("正在启动客户端");
                    Platform.ShareParams qzoneSp = new QZone.ShareParams();
                    qzoneSp.setTitle(mSharedTitle);
                    qzoneSp.setTitleUrl(mTitleUrl);
                    qzoneSp.setSite(mSite);
                    qzoneSp.setSiteUrl(mSiteUrl);
                    qzoneSp.setText(mSharedText);
                    // QZone enters the image branch whenever a path exists, even outside preview,
                    // so a caller-set image path takes precedence over the webpage card.
                    if (mImagePath != null || isPreview) {
                        if (mImagePath == null && mScrollView != null) {
                            if (progressDialog == null) {
                                progressDialog = ProgressDialog.show(mContext, "保存图片", "正在保存图片");
                            }
                            ViewUtils.getBitmapByView1(mScrollView, handler, R.drawable.share_icon_qzone);
                        } else if (mBitmap != null) {
                            // Same save-and-resume step as the other platforms, but 400 is passed
                            // to saveBitmap instead of 500.
                            ViewUtils.saveBitmap(mContext, mBitmap, 400, handler, R.drawable.share_icon_qzone);
                            break;
                        } else {
                            qzoneSp.setImagePath(mImagePath);
                            qzoneSp.setShareType(Platform.SHARE_IMAGE);
                            Platform qzone = ShareSDK.getPlatform(QZone.NAME);
                            qzone.setPlatformActionListener(mShareCallback); //设置分享事件回调
                            qzone.share(qzoneSp);
                        }
                    } else {
                        qzoneSp.setUrl(mSharedUrl);
                        qzoneSp.setImageArray(mSharedImages);
                        qzoneSp.setImageUrl(mSharedImageUrl);
                        qzoneSp.setShareType(Platform.SHARE_WEBPAGE);
                        Platform qzone = ShareSDK.getPlatform(QZone.NAME);
                        qzone.setPlatformActionListener(mShareCallback); //设置分享事件回调
                        qzone.share(qzoneSp);
                    }
                    break;
                case R.drawable.share_icon_douban:
                    Toast.show("正在启动客户端");
                    Platform.ShareParams doubanSp = new Douban.ShareParams();
                    // Douban puts the text and the URL in one string, joined by a full-width
                    // comma.
                    doubanSp.setText(mSharedText + "，" + mSharedUrl);
                    // As with QZone, a known path selects an image share even outside preview. The
                    // webpage branch sends only the image URL with the combined text.
                    if (mImagePath != null || isPreview) {
                        if (mImagePath == null && mScrollView != null) {
                            if (progressDialog == null) {
                                progressDialog = ProgressDialog.show(mContext, "保存图片", "正在保存图片");
                            }
                            progressDialog.setCancelable(false);
                            ViewUtils.getBitmapByView1(mScrollView, handler, R.drawable.share_icon_douban);
                        } else if (mBitmap != null) {
                            ViewUtils.saveBitmap(mContext, mBitmap, 500, handler, R.drawable.share_icon_douban);
                            break;
                        } else {
                            doubanSp.setImagePath(mImagePath);
                            doubanSp.setShareType(Platform.SHARE_IMAGE);
                            Platform douban = ShareSDK.getPlatform(Douban.NAME);
                            douban.setPlatformActionListener(mShareCallback); //设置分享事件回调
                            douban.share(doubanSp);
                        }
                    } else {
                        doubanSp.setImageUrl(mSharedImageUrl);
                        doubanSp.setShareType(Platform.SHARE_WEBPAGE);
                        Platform douban = ShareSDK.getPlatform(Douban.NAME);
                        douban.setPlatformActionListener(mShareCallback); //设置分享事件回调
                        douban.share(doubanSp);
                    }
                    break;
                case R.drawable.share_icon_qq:
                    Toast.show("正在启动客户端");
                    Platform.ShareParams qqSp = new QQ.ShareParams();
                    qqSp.setTitle(mSharedTitle);
                    qqSp.setTitleUrl(mSharedUrl); // 标题的超链接
                    qqSp.setText(mSharedText);
                    // Outside preview and without a path, QQ uses the remote image URL. Otherwise
                    // a supplied bitmap is saved first, even when a path is already set, and the
                    // share finishes in handler; with no bitmap the local path is used.
                    if (mImagePath == null && !isPreview) {
                        qqSp.setImageUrl(mSharedImageUrl);
                    } else if (mBitmap != null) {
                        ViewUtils.saveBitmap(mContext, mBitmap, 500, handler, R.drawable.share_icon_qq);
                        break;
                    } else {
                        qqSp.setImagePath(mImagePath);
                    }
                    // No share type is set for QQ. In every branch that reaches here, the title
                    // links to the share URL.
                    Platform qq = ShareSDK.getPlatform(QQ.NAME);
                    qq.setPlatformActionListener(mShareCallback); //设置分享事件回调
                    qq.share(qqSp);

                    break;
                case R.drawable.share_message:
                    // A private message needs both a prepared ChatMessage and a logged-in user.
                    // The message is stamped with the share URL and handed to the chat screen as
                    // an extra.
                    if (mChatMessage != null && BrinenexApplication.getUser_2() != null) {
                        mChatMessage.setUrl(mSharedUrl);
                        Intent intent = new Intent(mContext, UserFriendChatActvity.class);
                        intent.putExtra(UserFriendChatActvity.EXTRA_CHAT_IS_USER, true);
                        intent.putExtra(UserFriendChatActvity.EXTRA_CHAT_MESSAGE, mChatMessage);
                        mContext.startActivity(intent);
                        dismiss();
                    } else if (BrinenexApplication.getUser_2() == null) {
                        // One LoginDialog is kept and reused. chatMessageCallBack opens the chat
                        // screen after a successful login, repeating the branch above.
                        if (mLoginDialog == null) {
                            mLoginDialog = new LoginDialog(getContext(), chatMessageCallBack, false);
                        } else {
                            mLoginDialog.setLoginCallBack(chatMessageCallBack);
                        }
                        if (!mLoginDialog.isShowing()) {
                            mLoginDialog.show();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Builds a WeChat transaction id by appending the current time in milliseconds to type, or by
     * using the time alone when type is null. Requests made in different milliseconds therefore
     * get different ids.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }


    /**
     * Shown while an image is being saved for sharing; handler dismisses it when the path arrives.
     */
    private ProgressDialog progressDialog;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the dialog. Messages from ViewUtils carry a platform's drawable id in what and the saved
     * file path in obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // The path is kept so later taps in this dialog reuse the same file without saving
            // again. It is also passed on when the host is ImpressionDetailActivity.
            mImagePath = msg.obj.toString();
            if (mContext instanceof ImpressionDetailActivity) {
                ((ImpressionDetailActivity) mContext).setPath(mImagePath);
            }
            // Each branch rebuilds the image share params the click listener would have used for
            // that platform, now with the saved path.
            switch (msg.what) {
                case R.drawable.share_icon_douban:
                    Platform.ShareParams doupanSp = new Douban.ShareParams();
                    doupanSp.setText(mSharedText + "，" + mSharedUrl);
                    doupanSp.setImagePath(mImagePath);
                    doupanSp.setShareType(Platform.SHARE_IMAGE);
                    Platform douban = ShareSDK.getPlatform(Douban.NAME);
                    douban.setPlatformActionListener(mShareCallback); //设置分享事件回调
                    douban.share(doupanSp);
                    break;
                case R.drawable.share_icon_moments:
                    Platform.ShareParams sp = new WechatMoments.ShareParams();
                    sp.setTitle(mSharedText);
                    sp.setImagePath(mImagePath);
                    sp.setShareType(Platform.SHARE_IMAGE);
                    Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
                    wechatMoments.setPlatformActionListener(mShareCallback); //设置分享事件回调
                    wechatMoments.share(sp);
                    break;
                case R.drawable.share_icon_qzone:
                    Platform.ShareParams qzoneSp = new QZone.ShareParams();
                    qzoneSp.setTitle(mSharedTitle);
                    qzoneSp.setTitleUrl(mTitleUrl);
                    qzoneSp.setSite(mSite);
                    qzoneSp.setSiteUrl(mSiteUrl);
                    qzoneSp.setText(mSharedText);
                    qzoneSp.setImagePath(mImagePath);
                    qzoneSp.setShareType(Platform.SHARE_IMAGE);
                    Platform qzone = ShareSDK.getPlatform(QZone.NAME);
                    qzone.setPlatformActionListener(mShareCallback);
                    qzone.share(qzoneSp);
                    break;
                case R.drawable.share_icon_weixin:
                    // shareWeixin reads the mImagePath assigned just above.
                    shareWeixin();
                    break;
                case R.drawable.share_icon_qq:
                    Platform.ShareParams qqSp = new QQ.ShareParams();
                    qqSp.setTitle(mSharedTitle);
                    qqSp.setTitleUrl(mSharedUrl); // 标题的超链接
                    qqSp.setText(mSharedText);
                    qqSp.setImagePath(mImagePath);
                    Platform qq = ShareSDK.getPlatform(QQ.NAME);
                    qq.setPlatformActionListener(mShareCallback); //设置分享事件回调
                    qq.share(qqSp);
                    break;
                case R.drawable.share_icon_weibo:
                    Platform.ShareParams weiboSp = new SinaWeibo.ShareParams();
                    weiboSp.setText(mSharedText + "@示例应用 " + mSharedUrl);
                    weiboSp.setImagePath(mImagePath);
                    weiboSp.setShareType(Platform.SHARE_IMAGE);
                    Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                    weibo.setPlatformActionListener(mShareCallback); //设置分享事件回调
                    weibo.share(weiboSp);
                    break;
            }
        }
    };

    /**
     * Sends an image to WeChat friends through the WeChat SDK rather than ShareSDK, so
     * mShareCallback is never attached on this path.
     */
    private void shareWeixin() {
        try {
            // decodeFile returns null for a file it can't decode. The compress call then throws,
            // and the catch below shows the size-failure toast.
            Bitmap orginalBitmap = BitmapFactory.decodeFile(mImagePath);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            orginalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            int op = 100;

            // Quality drops 5 points per pass, starting from 100, until the JPEG fits in 409600
            // bytes. For example, if quality 100 gives 600 KB, 95 gives 480 KB and 90 gives 390
            // KB, the loop stops at 90.
            while (baos.toByteArray().length > 409600) { //大于400k压缩
                baos.reset();
                op -= 5;
                orginalBitmap.compress(Bitmap.CompressFormat.JPEG, op, baos);
            }

            WXImageObject imageObj = new WXImageObject();
            imageObj.imageData = baos.toByteArray();
            // imageData already holds the bytes copied out by toByteArray, so closing the stream
            // afterwards leaves it intact.
            baos.flush();
            baos.close();
            WXMediaMessage msg = new WXMediaMessage(imageObj);

            // The thumbnail is 100 px wide, with its height scaled by integer math to keep the
            // aspect ratio; a 1080 x 1920 image gives 100 x 177.
            Bitmap thumbnail = Bitmap.createScaledBitmap(orginalBitmap, 100, 100 * orginalBitmap.getHeight() / orginalBitmap.getWidth(), true);
            ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, baos2);

            int op2 = 100;
            // Same 5-point stepping as above, but the thumbnail limit is 30720 bytes.
            while (baos2.toByteArray().length > 30 * 1024) { //大于30k压缩
                baos2.reset();
                op2 -= 5;
                thumbnail.compress(Bitmap.CompressFormat.JPEG, op2, baos2);
            }
            msg.thumbData = baos2.toByteArray();

            final SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            req.transaction = buildTransaction("exampleapp");

            // The API object is created and the app id registered before sendReq.
            IWXAPI iwxapi = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");
            iwxapi.registerApp("YOUR_WECHAT_APP_ID");
            iwxapi.sendReq(req);

            baos2.flush();
            baos2.close();
            Logger.w("options >", orginalBitmap.getWidth() + "   " + orginalBitmap.getHeight() + " thum:" + thumbnail.getWidth() + " " + thumbnail.getHeight() + " len:" + msg.thumbData.length / 1024 + " kb  " + imageObj.imageData.length / 1024 + " kb");

            // Both bitmaps are recycled only after the log line above has read their sizes.
            orginalBitmap.recycle();
            thumbnail.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.show("图片过大，分享失败");
        }

    }


    /**
     * Delegates with showMessageIcon false, so the repost icon may show but the private-message
     * icon never does.
     */
    public RepostDialog(Context context, boolean showBrinenexIcon) {
        this(context, showBrinenexIcon, false);
        isOtherShare = false;
    }

    /**
     * isOtherShare is cleared before initPlatFormMap, so this constructor and the ones that
     * delegate to it never add the postcard or long-image items. Window setup, the map and
     * ShareSDK initialization all happen here, before any show.
     */
    public RepostDialog(Context context, boolean showBrinenexIcon, boolean showMessageIcon) {
        super(context, R.style.SlideUpDialog);
        this.mContext = context;
        this.mShowBrinenexIcon = showBrinenexIcon;
        this.mShowMessageIcon = showMessageIcon;
        isOtherShare = false;
        init();
        initPlatFormMap();
        ShareSDK.initSDK(mContext);
    }

    /**
     * Leaves isOtherShare true, so passing 5 adds the postcard and long-image items to the map.
     */
    public RepostDialog(Context context, boolean showBrinenexIcon, boolean showMessageIcon, int item_row_count) {
        super(context, R.style.SlideUpDialog);
        this.mContext = context;
        this.mShowBrinenexIcon = showBrinenexIcon;
        this.mShowMessageIcon = showMessageIcon;
        ITEM_ROW_COUNT = item_row_count;
        init();
        initPlatFormMap();
        ShareSDK.initSDK(mContext);
    }

    /**
     * 默认
     */
    public RepostDialog(Context context) {
        // Shows neither the repost icon nor the private-message icon.
        this(context, false);
        isOtherShare = false;
    }


    /**
     * Uses the reduced map of five external platforms only. Repost, message, copy, postcard and
     * long-image items never appear through this constructor.
     */
    public RepostDialog(Context context, int row_count) {
        super(context, R.style.SlideUpDialog);
        this.mContext = context;
        this.mShowBrinenexIcon = false;
        this.mShowMessageIcon = false;
        ITEM_ROW_COUNT = row_count;
        init();
        initPlatFormCahangtuMap();
        ShareSDK.initSDK(mContext);
    }

    //设置每行的个数
    public void setRowCount(int count) {
        // Affects layout only when called before the first show, since initView reads the count in
        // onCreate. The map is already built by then, so clearing isOtherShare here removes no
        // item.
        ITEM_ROW_COUNT = count;
        isOtherShare = false;
    }

    /**
     * Insertion order of the LinkedHashMap is the display order of the icons.
     */
    private void initPlatFormCahangtuMap() {
        mPlatFormMap.clear();
        mPlatFormMap.put(R.drawable.share_icon_moments, "朋友圈");
        mPlatFormMap.put(R.drawable.share_icon_weixin, "微信好友");
        mPlatFormMap.put(R.drawable.share_icon_weibo, "新浪微博");
        mPlatFormMap.put(R.drawable.share_icon_qzone, "QQ空间");
        mPlatFormMap.put(R.drawable.share_icon_douban, "豆瓣");
    }

    private void init() {
        // Full-width window aligned to the bottom, sized to its content and closed by a touch
        // outside it.
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);
    }

    /**
     * The order here is the on-screen order: five platforms, then optionally postcard and long
     * image, then repost, private message and copy link. initView hides repost and message unless
     * their flags are set.
     */
    private void initPlatFormMap() {
        mPlatFormMap.clear();
        mPlatFormMap.put(R.drawable.share_icon_moments, "朋友圈");
        mPlatFormMap.put(R.drawable.share_icon_weixin, "微信好友");
        mPlatFormMap.put(R.drawable.share_icon_weibo, "新浪微博");
        mPlatFormMap.put(R.drawable.share_icon_qzone, "QQ空间");
        mPlatFormMap.put(R.drawable.share_icon_douban, "豆瓣");
        if (ITEM_ROW_COUNT == 5 && isOtherShare) {
            mPlatFormMap.put(R.drawable.share_postcard, "分享明信片");
            mPlatFormMap.put(R.drawable.share_ct, "分享长图");
        }
        mPlatFormMap.put(R.drawable.share_zf, "转发");
        mPlatFormMap.put(R.drawable.share_message, "私信好友");
        mPlatFormMap.put(R.drawable.share_copy, "复制链接");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent, so initView can append rows before it becomes the content
        // view.
        mTotalLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(
                R.layout.repost_dialog, null);
        initView();

        setContentView(mTotalLayout);
    }

    /**
     * Lays items out as spacer-plus-item pairs with weight-1 spacers, so the icons spread evenly
     * across the width.
     */
    private void initView() {
        LinearLayout firstLayout = new LinearLayout(mContext);
        firstLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        firstLayout.setOrientation(LinearLayout.HORIZONTAL);

        // i counts only visible items. The first row takes the first ITEM_ROW_COUNT of them and
        // gets a closing spacer only when it fills up.
        int i = 0;
        Set<Integer> keysSet = mPlatFormMap.keySet();
        Iterator<Integer> iterator = keysSet.iterator();
        while (iterator.hasNext()) {
            int key = iterator.next();
            // The repost and private-message icons are skipped here and in the second pass unless
            // enabled, so the visible count can be smaller than the map size.
            if (!mShowBrinenexIcon && key == R.drawable.share_zf)
                continue;
            if (!mShowMessageIcon && key == R.drawable.share_message)
                continue;
            // the left space
            View leftSpaceView = new View(mContext);
            leftSpaceView.setLayoutParams(new LinearLayout.LayoutParams(0, 1,
                    1f));
            firstLayout.addView(leftSpaceView);

            ShareItemView siv = new ShareItemView(mContext);
            siv.setImage(key);
            siv.setText(mPlatFormMap.get(key));
            siv.setTag(key);
            siv.setOnClickListener(mOnClickListener);
            firstLayout.addView(siv);
            i++;
            if (i == ITEM_ROW_COUNT) {
                // the right space
                View rightSpaceView = new View(mContext);
                rightSpaceView.setLayoutParams(new LinearLayout.LayoutParams(0,
                        1, 1f));
                firstLayout.addView(rightSpaceView);
                break;
            }
        }
        mTotalLayout.addView(firstLayout);

        View horizontalLineView = new View(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        lp.setMargins(ViewUtils.getPixels(16), 0, ViewUtils.getPixels(16), 0);
        horizontalLineView.setLayoutParams(lp);
        horizontalLineView.setBackgroundColor(mContext
                .getResources().getColor(
                        R.color.common_black_ten));
        mTotalLayout.addView(horizontalLineView);

        // This test uses the full map size, hidden items included; the second row is attached only
        // if j shows more visible items than one row holds.
        if (mPlatFormMap.size() > ITEM_ROW_COUNT) {
            LinearLayout secondLayout = new LinearLayout(mContext);
            secondLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            secondLayout.setOrientation(LinearLayout.HORIZONTAL);
            int j = 0;
            keysSet = mPlatFormMap.keySet();
            iterator = keysSet.iterator();
            while (iterator.hasNext()) {
                int key = iterator.next();
                if (!mShowBrinenexIcon && key == R.drawable.share_zf)
                    continue;
                if (!mShowMessageIcon && key == R.drawable.share_message)
                    continue;
                j++;
                // Every visible item numbered past the row count goes into this row, since j is
                // not capped at two rows.
                if (j > ITEM_ROW_COUNT) {
                    // the left space
                    View leftSpaceView = new View(mContext);
                    leftSpaceView.setLayoutParams(new LinearLayout.LayoutParams(
                            0, 1, 1f));
                    secondLayout.addView(leftSpaceView);

                    ShareItemView siv = new ShareItemView(mContext);
                    siv.setImage(key);
                    siv.setText(mPlatFormMap.get(key));
                    siv.setTag(key);
                    siv.setOnClickListener(mOnClickListener);
                    secondLayout.addView(siv);
                }
            }

            // Each real item was added with one spacer, so half the child count is the item count,
            // and the gap is filled with empty placeholders. With a row count of 5 and 8 visible
            // items, this row holds 3 items in 6 children, so 2 placeholders are added.
            int noDataNumber = ITEM_ROW_COUNT - (secondLayout.getChildCount() / 2);

            for (int k = 0; k < noDataNumber; k++) {

                // the left space
                View leftSpaceView = new View(mContext);
                leftSpaceView.setLayoutParams(new LinearLayout.LayoutParams(0,
                        1, 1f));
                secondLayout.addView(leftSpaceView);

                ShareItemView siv = new ShareItemView(mContext);
                siv.setNoData();
                secondLayout.addView(siv);
            }

            // the right space
            View rightSpaceView = new View(mContext);
            rightSpaceView.setLayoutParams(new LinearLayout.LayoutParams(0, 1,
                    1f));
            secondLayout.addView(rightSpaceView);

            if (j > ITEM_ROW_COUNT) {
                mTotalLayout.addView(secondLayout);
            }
        }

        // Final cancel row across the full width, whose listener only dismisses the dialog.
        TextView cancelTextView = new TextView(mContext);
        cancelTextView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ViewUtils.getPixels(48)));
        cancelTextView.setGravity(Gravity.CENTER);
        cancelTextView.setText(R.string.common_cancel);
        cancelTextView.setTextColor(mContext.getResources().getColor(R.color.common_black));
        cancelTextView.setTextSize(16);
        cancelTextView.setBackgroundColor(mContext.getResources().getColor(R.color.black_4));
        cancelTextView.setOnClickListener(mCancelOnClickListener);
        mTotalLayout.addView(cancelTextView);

    }

    private View.OnClickListener mCancelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };

    /**
     * Selects the local-image paths in the click listener; it is read at tap time, so setting it
     * after show still takes effect.
     */
    private boolean isPreview = false;

    public void setIsPreview(boolean isPreview) {
        this.isPreview = isPreview;
    }

    /**
     * Needed for a preview snapshot; without it, preview falls back to mBitmap or an existing
     * path.
     */
    public void setmScrollView(ScrollView mScrollView) {
        this.mScrollView = mScrollView;
    }

    public void setChangtuClick(View.OnClickListener changtuClick) {
        this.changtuClick = changtuClick;
    }

    public void setResourceId(int mResourceId) {
        this.mResourceId = mResourceId;
    }

    public void setResourceUUID(String mResourceUUID) {
        this.mResourceUUID = mResourceUUID;
    }

    public void setResourceType(ResourceType mResourceType) {
        this.mResourceType = mResourceType;
    }

    public void setTitle(String title) {
        mSharedTitle = title;
    }

    public void setTitleUrl(String titleUrl) {
        mTitleUrl = titleUrl;
    }

    public void setText(String text) {
        mSharedText = text;
    }

    /**
     * Setting a path makes QZone and Douban share it as an image even outside preview, and lets
     * preview taps skip the snapshot.
     */
    public void setImagePath(String path) {
        mImagePath = path;
    }

    public void setImageUrl(String imageUrl) {
        mSharedImageUrl = imageUrl;
    }

    public void setUrl(String url) {
        mSharedUrl = url;
    }

    public void setSite(String site) {
        mSite = site;
    }

    public void setSiteUrl(String siteUrl) {
        mSiteUrl = siteUrl;
    }

    public void setImageArray(String[] images) {
        mSharedImages = images;
    }

    /**
     * Saved to a file on demand in preview, or for QQ whenever a path is not being used for a
     * remote image.
     */
    public void setmBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }


    public void setCallback(PlatformActionListener callback) {
        mShareCallback = callback;
    }

    /**
     * Sends the repost for the type, id and UUID set through the setters, using the current user's
     * token. The dialog closes after a failure and after any success reply.
     */
    public void repostToBrinenex() {
        //doing repost
        if (BrinenexApplication.getUser_2() == null || getContext() == null)
            return;

        UserConnectionManager.repostFeed(getContext(), BrinenexApplication.getUser_2().auth_token, mResourceType, mResourceId, mResourceUUID,
                new HttpResponseHandler<Boolean>() {
                    @Override
                    public void onFailure(int statusCode, Throwable error) {
                        if (getContext() != null)
                            Toast.show(getContext().getString(R.string.repost_failure));
                        dismiss();
                    }

                    @Override
                    public void onSuccess(int statusCode, Boolean data) {
                        // A false body counts as failure. Only a true body shows the success toast
                        // and logs the "share_repost" analytics event.
                        if (data) {
                            if (getContext() != null) {
                                Toast.show(getContext().getString(R.string.repost_success));
                                MobclickAgent.onEvent(getContext(), "share_repost");
                            }

                        } else {
                            if (getContext() != null)
                                Toast.show(getContext().getString(R.string.repost_failure));
                        }
                        dismiss();
                    }
                });
    }

    public void setUserLoginCallback(UserLoginCallback userLoginCallback) {
        mUserLoginCallback = userLoginCallback;
    }

    public void setChatMessage(ChatMessage chatMessage) {
        this.mChatMessage = chatMessage;
    }

    public ChatMessage getChatMessage() {
        return mChatMessage;
    }

    private LoginDialog mLoginDialog;
    /**
     * Used by the private-message branch when no user is logged in; start and cancel do nothing.
     */
    private LoginDialog.LoginCallBack chatMessageCallBack = new LoginDialog.LoginCallBack() {
        @Override
        public void start(Object o) {
        }

        @Override
        public void success(Object o) {
            // Opens the chat screen only when a ChatMessage was provided and a user is now logged
            // in, the same conditions as the direct branch.
            if (mContext != null) {
                if (mChatMessage != null) {
                    if (BrinenexApplication.getUser_2() != null) {
                        mChatMessage.setUrl(mSharedUrl);
                        Intent intent = new Intent(mContext, UserFriendChatActvity.class);
                        intent.putExtra(UserFriendChatActvity.EXTRA_CHAT_IS_USER, true);
                        intent.putExtra(UserFriendChatActvity.EXTRA_CHAT_MESSAGE, mChatMessage);
                        mContext.startActivity(intent);
                        dismiss();
                    }

                }
            }
        }

        @Override
        public void cancel(Object o) {
        }
    };
}
