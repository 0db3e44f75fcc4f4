/*
 * A CommonDialog with a prompt and no title bar that, when confirmed, shares a web page to WeChat
 * Moments through ShareSDK. onCreate installs the confirm listener and the prompt text. The
 * confirm click builds the share parameters and starts the share. The outcome returns
 * asynchronously through the PlatformActionListener, which shows a toast for each result. On
 * success it saves a flag in application storage, keyed by the current user's main account.
 */
package com.jalrarex.brinenex.common.dialog;

import android.content.Context;
import android.os.Bundle;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.Toast;

import java.util.HashMap;

public class ShareBrinenexDialog extends CommonDialog {
    private final String tag = ShareBrinenexDialog.class.getSimpleName();
    private Context mContext;
    private CommonDialog.OnClickListener mConfirmListener = new CommonDialog.OnClickListener() {
        @Override
        public void onClick(Object object) {
            shareToWxWithShareSdk();
        }
    };

    /**
     * Title and body text come from the same string resource, and the preview image is given as a
     * URL read from resources. The action listener is attached before share() so that the result
     * callbacks reach it.
     */
    private void shareToWxWithShareSdk() {
        WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(mContext.getResources().getString(R.string.share_brinenex_dialog));
        sp.setText(mContext.getResources().getString(R.string.share_brinenex_dialog));
        sp.setUrl("http://travel-app.example");
        sp.setImageUrl(mContext.getResources().getString(R.string.share_logo_url));
        Platform wxMoments = ShareSDK.getPlatform(WechatMoments.NAME);
        wxMoments.setPlatformActionListener(mOnekeyCallBack);
        wxMoments.share(sp);
    }

    private PlatformActionListener mOnekeyCallBack = new PlatformActionListener() {
        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            Logger.e(tag, "onError");
            Toast.show("分享失败");
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> stringObjectHashMap) {
            // The flag key joins a fixed prefix with the account, so account "a1" gives
            // "key_has_shared_wx_a1". When there is no current user, nothing is saved and no
            // success toast appears.
            if (BrinenexApplication.getUser_2() != null) {
                BrinenexApplication.save("key_has_shared_wx_" + BrinenexApplication.getUser_2().main_account, true);
                Toast.show("分享成功");
            }
        }

        @Override
        public void onCancel(Platform platform, int action) {
            Logger.e(tag, "onCancel");
            Toast.show("取消分享");
        }
    };

    public ShareBrinenexDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setConfirmButtonClickListener(mConfirmListener);
        setHasTitleBar(false);
        setTip(mContext.getResources().getString(R.string.share_brinenex));
    }

}
