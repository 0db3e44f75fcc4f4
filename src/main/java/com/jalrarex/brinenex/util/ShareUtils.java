/*
 * Drives sharing from a BaseActivity. shareComment builds the link, image URLs and text for a POI
 * comment and hands them to a reused RepostDialog. sharePyq(Bitmap) and download save a bitmap
 * through ViewUtils and continue in a Handler once the file is written. That handler either
 * inserts the file into the gallery or posts the saved image to WeChat Moments through ShareSDK.
 * Share results go to one PlatformActionListener, which logs a Umeng event, counts shares for
 * comment URLs, and shows a toast and closes the dialog on the main thread. The last saved path
 * and the current shared URL live in fields, so calls on one instance affect each other.
 */
package com.jalrarex.brinenex.util;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.avos.AvosCountObject;
import com.jalrarex.brinenex.common.callback.UserLoginCallback;
import com.jalrarex.brinenex.common.dialog.LoginDialog;
import com.jalrarex.brinenex.common.dialog.RepostDialog;
import com.jalrarex.brinenex.connection.http.HttpClient;
import com.jalrarex.brinenex.model.VO.PoiCommentVO;
import com.jalrarex.brinenex.model.enumType.ResourceType;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.chat.model.ChatMessage;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class ShareUtils {
    /**
     * Activity used for toasts, dialogs, string resources and the login prompt.
     */
    private BaseActivity context;
    /**
     * Created by the first shareComment and reused afterwards, so settings from an earlier call
     * stay unless overwritten.
     */
    private RepostDialog mRepostDialog;
    /**
     * Link of the current comment share; onComplete reads it to decide whether to count the share.
     */
    private String mSharedUrl;
    /**
     * Progress dialog shown while a bitmap is saved; it is created once, shown again on later
     * saves, and dismissed by the handler.
     */
    private ProgressDialog dialog;
    /**
     * File path of the most recently saved image, taken from the handler message and used by
     * sharePyq().
     */
    private String path;

    public ShareUtils(BaseActivity context) {
        this.context = context;
    }

    /**
     * 分享平台回调接口
     */
    private PlatformActionListener mOnekeyCallBack = new PlatformActionListener() {
        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            // The toast and dismissal are posted to the main looper so they run on the UI thread,
            // whatever thread reports the result.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    android.widget.Toast.makeText(context, "分享失败", android.widget.Toast.LENGTH_LONG).show();
                    if (mRepostDialog != null) mRepostDialog.dismiss();
                }
            });
        }

        // The Umeng event is logged for every completed share, whether image or comment.
        @Override
        public void onComplete(Platform platform, int action, final HashMap<String, Object> result) {
            // 友盟统计分享事件
            MobclickAgent.onEvent(context, "share_postcard");

            // mSharedUrl is set by shareComment and cleared before an image share, so only
            // comment shares are counted.
            if (!StrUtils.isEmpty(mSharedUrl)) {
                AvosCountObject.addShareCount(mSharedUrl);
            }

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.show("已分享");
                    if (mRepostDialog != null) mRepostDialog.dismiss();
                }
            });
        }

        @Override
        public void onCancel(Platform platform, int action) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    android.widget.Toast.makeText(context, "分享取消", android.widget.Toast.LENGTH_LONG).show();
                    if (mRepostDialog != null) mRepostDialog.dismiss();
                }
            });
        }

    };

    /**
     * Message codes: 0 means the image was saved to the gallery, 1 means the file was written and
     * should now be inserted into the gallery, ViewUtils.MSG_FAILED means saving failed, and
     * share_pengyouquan means the file was written and should be shared. obj carries the file
     * path. The dialog is dismissed first on every message, so it must already exist;
     * sharePyq(Bitmap) and download create it before saving.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dialog.dismiss();
            // Only a message carrying obj replaces path; other messages leave the last saved path
            // in place.
            if (msg.obj != null) {
                path = msg.obj.toString();
            }
            super.handleMessage(msg);
            switch (msg.what) {

                case 0:
                    Toast.show("保存到相册成功");
                    break;
                case 1:
                    //存入相册
                    if (msg.obj != null) {
                        // Asks ViewUtils to add the file to the gallery and report back on this
                        // same handler with what 0, which shows the success toast.
                        ViewUtils.insertToMediea(context, path, handler, 0);
                    }
                    break;
                case ViewUtils.MSG_FAILED:  //保存到相册失败
                    Toast.show("保存到相册失败");
                    break;
                case R.id.share_pengyouquan:
                    sharePyq();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 朋友圈分享
     */
    private void sharePyq() {
        Toast.show("正在启动客户端");
        //带图片
        ShareSDK.initSDK(context);
        // Shares the file at path as an image-only post titled with the app name.
        Platform.ShareParams sp = new WechatMoments.ShareParams();
        sp.setTitle(context.getResources().getString(R.string.app_name));
        sp.setImagePath(path);
        sp.setShareType(Platform.SHARE_IMAGE);
        Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
        // 设置平台分享后回调接口
        mSharedUrl = null;
        // mSharedUrl was cleared just above, so onComplete does not count this image share against
        // a comment URL.
        wechatMoments.setPlatformActionListener(mOnekeyCallBack);
        wechatMoments.share(sp);
    }

    public void sharePyq(Bitmap bitmap) {
        if (dialog == null)
            dialog = ProgressDialog.show(context, "获取图片中", "获取图片中");
        else
            dialog.show();


        // The result returns to handler with what share_pengyouquan, which runs sharePyq() on the
        // saved path.
        ViewUtils.saveBitmap(context, bitmap, 500, handler, R.id.share_pengyouquan);
    }

    public void download(Bitmap bitmap) {
        if (dialog == null)
            dialog = ProgressDialog.show(context, "获取图片中", "获取图片中");
        else
            dialog.show();
        // what 1 makes the handler insert the written file into the gallery, which ends with the
        // saved toast.
        ViewUtils.saveBitmap(context, bitmap, 500, handler, 1);
    }


    /**
     * A null bitmap shows a toast, and a null comment returns silently. The link is brinenex_url
     * plus commentVO.url, or else plus the notes URL from the uuid, or else brinenex_url alone.
     */
    public void shareComment(boolean isPreview, PoiCommentVO commentVO, Bitmap bitmap) {

        if (bitmap == null) {
            Toast.show("明信片还未加载完成，请加载完后再分享");
            return;
        }

        if (commentVO == null) {
            return;
        }

        String content = commentVO.getDesc();

        String title = commentVO.poi_name;

        // Starts from the base site URL; the comment's own path is appended below.
        mSharedUrl = context.getString(R.string.brinenex_url);

        String shareImageUrl = "";

        String[] shareImageUrlArray = null;

        List<String> images = commentVO.getImages();
        // With images, the first becomes the thumbnail and every non-null array entry gets
        // HOST_IMG_URL prefixed, so "p/1.jpg" becomes HOST_IMG_URL + "p/1.jpg". Without images the
        // thumbnail is the share logo and the array stays null.
        if ((!Utils.emptyCollection(images))) {
            shareImageUrl = HttpClient.HOST_IMG_URL + images.get(0);
            shareImageUrlArray = images.toArray(new String[images.size()]);
            for (int i = 0; i < shareImageUrlArray.length; i++) {
                if (shareImageUrlArray[i] != null) {
                    shareImageUrlArray[i] = HttpClient.HOST_IMG_URL + shareImageUrlArray[i];
                }
            }
        } else {
            shareImageUrl = context.getString(R.string.share_logo_url);
        }

        if (!StrUtils.isEmpty(commentVO.url)) {
            mSharedUrl += commentVO.url;
        } else {
            String notesUrl = UuidUtil.toNotesUrl(commentVO.uuid);
            if (!StrUtils.isEmpty(notesUrl)) {
                mSharedUrl += notesUrl;
            }
        }

        // The constructor chosen at first creation sticks: a later call with a different isPreview
        // reuses the same dialog and changes only setIsPreview.
        if (this.mRepostDialog == null) {
            if (!isPreview) {
                this.mRepostDialog = new RepostDialog(context, true, true, 5);
            } else {
                this.mRepostDialog = new RepostDialog(context, 5);
            }
        }

        // In preview mode no callback is set, so a callback from an earlier non-preview call
        // remains on the reused dialog.
        if (!isPreview) {
            this.mRepostDialog.setCallback(mOnekeyCallBack);
        }

        this.mRepostDialog.setIsPreview(isPreview);
        this.mRepostDialog.setmBitmap(bitmap);
        // Clears any image path left from an earlier use of the reused dialog.
        this.mRepostDialog.setImagePath(null);
        this.mRepostDialog.setChangtuClick(context);
        this.mRepostDialog.setResourceType(ResourceType.POI_COMMENT);
        this.mRepostDialog.setResourceId(commentVO.id);
        this.mRepostDialog.setResourceUUID(commentVO.uuid);
        this.mRepostDialog.setChatMessage(ChatMessage.getChatMessage(commentVO));
        // When the dialog asks for a login, a successful login repeats repostToBrinenex on the
        // same dialog.
        this.mRepostDialog.setUserLoginCallback(new UserLoginCallback() {
            @Override
            public void login() {
                context.showLoginDialog(new LoginDialog.LoginCallBack() {
                    @Override
                    public void success(Object callbackBundle) {
                        if (mRepostDialog != null)
                            mRepostDialog.repostToBrinenex();
                    }

                    @Override
                    public void start(Object callbackBundle) {

                    }

                    @Override
                    public void cancel(Object callbackBundle) {

                    }
                });
            }
        });
        this.mRepostDialog.setImageUrl(shareImageUrl);
        this.mRepostDialog.setImageArray(shareImageUrlArray);
        this.mRepostDialog.setUrl(mSharedUrl);
        this.mRepostDialog.setTitleUrl(mSharedUrl);
        this.mRepostDialog.setTitle(title);
        // The reposter prefix is added when nobody is logged in or the comment belongs to another
        // account, so the user's own comments are shared without it.
        if (BrinenexApplication.getUser_2() == null
                || BrinenexApplication.getUser_2().main_account != commentVO.user_id) {
            String repostStr = String.format(context.getString(R.string.common_repost_user_format), commentVO.getUserName());
            content = repostStr + content;
        }
        this.mRepostDialog.setText(content);
        this.mRepostDialog.setSite("示例应用-旅行计划");
        this.mRepostDialog.setSiteUrl("http://travelapp.example");
        this.mRepostDialog.show();
    }

}
