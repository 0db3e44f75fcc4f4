/*
 * Shows a login dialog with two side-by-side panels: email or phone login, and a sign-up panel
 * that slides in from the right. It also offers QQ, Weibo and WeChat login through ShareSDK. Every
 * successful path ends in onLoginSuccess, which stores the user, registers push identifiers and
 * calls startSync. When the sync finishes, MSG_SUCCESS dismisses the dialog and notifies
 * LoginCallBack. Network and platform callbacks report through mMainThreadHandler messages, so the
 * busy flag and the progress overlay change on the main looper. Views are bound in onCreate, so
 * the click and focus handlers only work once the dialog has been shown.
 */
package com.jalrarex.brinenex.common.dialog;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.avos.avoscloud.AVInstallation;
import com.google.gson.Gson;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.view.SignPhoneView;
import com.jalrarex.brinenex.connection.SyncConnectionManager;
import com.jalrarex.brinenex.connection.UserConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.service.PlanService;
import com.jalrarex.brinenex.model.service.UserService;
import com.jalrarex.brinenex.moudles.setting.WebViewActivity;
import com.jalrarex.brinenex.moudles.sync.SyncCallback;
import com.jalrarex.brinenex.moudles.sync.SyncService;
import com.jalrarex.brinenex.service.ServiceManager;
import com.jalrarex.brinenex.util.Contants;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.MyInterpolator;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.common.utils.BrinenexChatUtils;
import com.jalrarex.common.utils.SpannableStringUtils;
import com.jalrarex.pushservice.common.PushConfig;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the LoginDialog theme. The object passed to show(Object) is held in mUserData and handed
 * unchanged to each LoginCallBack method.
 */
public class LoginDialog extends Dialog {

    /** Host of QQ's open API; a setting (the tests, the start command) may point it elsewhere. */
    public static String QQ_GRAPH_HOST = "https://graph.qq.com";

    /**
     * Used only as the log tag when ShareSDK returns no platform.
     */
    private final String tag = LoginDialog.class.getSimpleName();

    /**
     * Message codes handled by mMainThreadHandler. START marks the dialog busy and shows the
     * overlay. SUCCESS finishes after the sync. INNER_ERROR clears the busy flag and toasts obj
     * when present. EXIT dismisses and reports a cancel.
     */
    private static final int MSG_START = 100;
    private static final int MSG_SUCCESS = 101;
    private static final int MSG_INNER_ERROR = 102;
    private static final int MSG_EXIT = 103;

    /**
     * Set to the screen width in onCreate. Both panels are this wide, and the sign-up panel's left
     * margin moves between this value (fully off-screen to the right) and 0.
     */
    private int mMaxLeftMargin;
    /**
     * Read in onCreate before initView, because setFactory calls mTitleViewFactory at once and the
     * factory uses this colour.
     */
    private int mColorCommonWhite;
    /**
     * Last view that gained focus; it is not cleared when focus leaves. Used to hide the keyboard
     * and to hold back the email-check toast while the sign-up email field still has focus.
     */
    private View mCurrentFocusedView;
    /**
     * Account text from the last login or sign-up attempt, copied into user.email by
     * onLoginSuccess. Third-party logins do not set it, so it keeps an earlier value or stays
     * null.
     */
    private String mEmail;

    /**
     * Both objects are changed in place on every animation frame by mUpdateListener and then
     * reassigned to their views.
     */
    private FrameLayout.LayoutParams mSignInLayoutParams;
    private FrameLayout.LayoutParams mLoginLayoutParams;

    /**
     * Writes the logged-in user to local storage in onLoginSuccess.
     */
    private UserService mUserService = new UserService();

    private boolean mIsNeedSync = true;

    /**
     * <p>TextSwitcher 切换 "注册账户" 和 "登录账户" 时的动画</p>
     */
    private Animation mSwitchToSignInCome;
    private Animation mSwitchToSignInGO;
    private Animation mSwitchToLoginCome;
    private Animation mSwitchToLoginGO;

    /**
     * <p>"注册" 文字变动时伴随的渐现渐退 alpha 动画 </p>
     */
    private Animation mSignInTextAlphaAnimCome;
    private Animation mSignInTextAlphaAnimGo;
    /**
     * True while the login panel is shown. It decides what the close button and the back key do,
     * and whether the third-party buttons respond.
     */
    private boolean mIsLoginMode = true;
    /**
     * Set true only when WeChat login starts, and cleared by realLogin and onError. While it is
     * true, the back key and MSG_EXIT dismiss the dialog even if a login is in progress.
     */
    private boolean mIsWechatLoginMode = false;

    private TextSwitcher mTextSwitcher;
    private ImageSwitcher mCloseImage;
    private TextView mSignInText;

    /**
     * <p>alpha 动画结束时，按当前模式设置 "注册" 文字的显隐 </p>
     */
    private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // nothing to do here
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // One listener serves both alpha animations and both close-image swaps, so the mode at
            // the end time decides the result. After the fade-out on switching to sign-up the text
            // ends invisible; after the fade-in it ends visible.
            if (mIsLoginMode) {
                mSignInText.setVisibility(View.VISIBLE);
            } else {
                mSignInText.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // nothing to do here
        }
    };

    /**
     * <p>TextSwitcher 需要提供 TextView 的工厂方法</p>
     */
    private ViewSwitcher.ViewFactory mTitleViewFactory = new ViewSwitcher.ViewFactory() {
        @Override
        public View makeView() {
            // TextSwitcher calls this once for each of its two child views; the new title text is
            // set on whichever child is hidden.
            TextView textView = new TextView(mContext);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textView.setTextColor(mColorCommonWhite);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            textView.setLayoutParams(lp);
            return textView;
        }
    };

    /**
     * <p>ImageSwitcher 需要提供 ImageView 的工厂方法</p>
     */
    private ViewSwitcher.ViewFactory mCloseImageViewFactory = new ViewSwitcher.ViewFactory() {
        @Override
        public View makeView() {
            // Called by ImageSwitcher for each of its two children; each image is centred and kept
            // inside the view's bounds.
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            imageView.setLayoutParams(lp);
            return imageView;
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves several views and dispatches on the view id. The progress
            // overlay also uses it; its id matches no case, so a tap on the overlay is consumed
            // and does nothing.
            switch (v.getId()) {
                case R.id.login_button: {
                    login();
                    break;
                }
                case R.id.login_dialog_forget_pwd: {// 找回密码
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra(WebViewActivity.URL, getContext().getString(R.string.brinenex_forget_pwd));
                    intent.putExtra(WebViewActivity.TITLE, "找回密码");
                    getContext().startActivity(intent);
                    break;
                }
                case R.id.login_dialog_sign_in_term: {// 协议
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra(WebViewActivity.URL, getContext().getString(R.string.brinenex_sign_in_term));
                    intent.putExtra(WebViewActivity.TITLE, "用户使用协议");
                    getContext().startActivity(intent);
                    break;
                }
                case R.id.login_close_image_switcher: {
                    // In login mode the close button exits through MSG_EXIT. In sign-up mode it
                    // shows the back icon and returns to the login panel.
                    if (mIsLoginMode) {
                        mMainThreadHandler.obtainMessage(MSG_EXIT).sendToTarget();
                    } else {
                        switchToLoginLayout();
                    }
                    break;
                }
                case R.id.login_dialog_sign_in_button:
                    signIn();
                    break;
                case R.id.login_title_sign_in:
                    switchToSignInLayout();
                    break;
            }
        }
    };

    private ValueAnimator.AnimatorUpdateListener mUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The animated value is the sign-up panel's left margin. The login panel is kept
            // exactly one screen width to its left, so the two slide as one strip. Example: width
            // 1080 and progress 540 put sign-up at 540 and login at -540.
            int progress = (int) animation.getAnimatedValue();
            mSignInLayoutParams.leftMargin = progress;
            signPhoneView.setLayoutParams(mSignInLayoutParams);

            mLoginLayoutParams.leftMargin = progress - mMaxLeftMargin;
            mLoginLayout.setLayoutParams(mLoginLayoutParams);
        }
    };

    private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
            // nothing to do
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Clearing the field tells the switch methods no animation is running. A cancelled
            // animator also gets onAnimationEnd, so both paths reset it.
            mAnimator = null;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            mAnimator = null;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            // nothing to do
        }
    };

    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only the sign-up email field reacts to losing focus. It triggers a server check in
            // sign-up mode, and only when the text changed since the last answered check.
            if (!hasFocus) {
                switch (v.getId()) {
                    case R.id.login_dialog_sign_in_mail: {
                        if (!mIsLoginMode) {// 注册界面
                            if (mNeedCheckSignInEmail) {
                                checkMailForSignIn();
                            }
                        }
                        break;
                    }
                }
            } else {
                // Any field gaining focus becomes the target for hideInputMethod.
                mCurrentFocusedView = v;
            }

        }
    };

    /**
     * True until a check answer arrives. mTextWatcher sets it back to true after every edit, so
     * each distinct email text is checked once on blur.
     */
    private boolean mNeedCheckSignInEmail = true;
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            mNeedCheckSignInEmail = true;
        }
    };

    private HttpResponseHandler<JSONObject> mCheckMailHttpResponseHandler = new HttpResponseHandler<JSONObject>() {
        @Override
        public void onSuccess(int statusCode, JSONObject response) {
            // Cleared on every outcome, including an empty response. A failed check is therefore
            // not repeated until the text changes.
            mNeedCheckSignInEmail = false;
            if (response == null) {
                return;
            }
            // No toast while a login or sign-up request is running, or when the user has returned
            // to the email field.
            if (mIsPerformingLogin) {
                return;
            }
            if (mCurrentFocusedView != null && mCurrentFocusedView.getId() == R.id.login_dialog_sign_in_mail) {
                return;
            }
            // A missing "valid" counts as invalid. The server's message is shown as given.
            boolean valid = response.optBoolean("valid", false);
            String message = response.optString("message");
            if (!valid) {
                Toast.show("" + message);
            }
        }

        @Override
        public void onFailure(int statusCode, Throwable error) {
            mNeedCheckSignInEmail = false;
        }
    };

    private HttpResponseHandler<JSONObject> mRegisterHttpResponseHandler = new HttpResponseHandler<JSONObject>() {
        @Override
        public void onSuccess(int statusCode, JSONObject response) {
            // Each error case only posts MSG_INNER_ERROR; its handler clears the busy flag and
            // hides the overlay on the main thread.
            if (response == null) {
                mMainThreadHandler.obtainMessage(MSG_INNER_ERROR, "注册失败").sendToTarget();
                return;
            }
            if (response.has("error")) {
                String message = response.optString("message");
                mMainThreadHandler.obtainMessage(MSG_INNER_ERROR, message == null ? "" : message).sendToTarget();
                return;
            }
            // optInt gives 0 for a missing id, so only a negative id or an empty token is treated
            // as a failure here.
            int id = response.optInt("id");
            String auth_token = response.optString("auth_token");
            if (id < 0 || TextUtils.isEmpty(auth_token)) {
                mMainThreadHandler.obtainMessage(MSG_INNER_ERROR, "注册失败").sendToTarget();
                return;
            }
            // The registration reply carries only the id and the token, so the name comes from the
            // nickname field. The flag passed to onLoginSuccess is true.
            User user = new User();
            user.main_account = id;
            user.name = mSignInNickName.getText().toString();
            user.auth_token = auth_token;
            onLoginSuccess(user, true);
        }

        @Override
        public void onFailure(int statusCode, Throwable error) {
            // Hides the overlay directly and again through the posted MSG_INNER_ERROR.
            mMainThreadHandler.obtainMessage(MSG_INNER_ERROR, "注册失败").sendToTarget();
            hideProgress();
        }
    };

    private boolean mIsPerformingLogin = false;
    private boolean mDismissed = false;
    /**
     * Turns the password-login reply into a User, or reports "login failed" or the server's
     * message through the handler.
     */
    private HttpResponseHandler<JSONObject> mLoginHttpResponseHandler = new HttpResponseHandler<JSONObject>() {
        @Override
        public void onSuccess(int statusCode, JSONObject response) {
            if (response == null) {
                mMainThreadHandler.obtainMessage(MSG_INNER_ERROR, "登录失败").sendToTarget();
                hideProgress();
                return;
            }
            if (response.has("error")) {
                String message = response.optString("message");
                mMainThreadHandler.obtainMessage(MSG_INNER_ERROR, message == null ? "" : message).sendToTarget();
                hideProgress();
                return;
            }
            // opt reads fall back to 0 or an empty string when a key is missing.
            int id = response.optInt("id");
            int gender = response.optInt("gender");
            String phone = response.optString("phone");
            String avatar = response.optString("avatar");
            // Stays empty when "intro" is absent or JSON null. The isNull check comes first so a
            // null value is not read as text.
            String intro = "";
            try {
                if (!response.isNull("intro")) {
                    intro = response.getString("intro");
                }
            } catch (JSONException e) {
            }
            String name = "";

            // getString throws when "name" is missing; the catch leaves the name empty.
            try {
                name = response.getString("name");
            } catch (JSONException e) {
            }
            String auth_token = response.optString("auth_token");
            // Same acceptance rule as registration: a negative id or an empty token is a failure.
            if (id < 0 || TextUtils.isEmpty(auth_token)) {
                hideProgress();
                mMainThreadHandler.obtainMessage(MSG_INNER_ERROR, "登录失败").sendToTarget();
                return;
            }
            User user = new User();
            user.main_account = id;
            user.gender = gender;
            user.avatar = avatar;
            user.intro = intro;
            user.name = name;
            user.bind_phone = phone;
            user.auth_token = auth_token;
            // The user is stored and set on the application before the IM connection starts.
            onLoginSuccess(user, false);
            BrinenexChatUtils.connectIM(mContext, user);
        }

        @Override
        public void onFailure(int statusCode, Throwable error) {
            mMainThreadHandler.obtainMessage(MSG_INNER_ERROR, "登录失败").sendToTarget();
            hideProgress();
        }
    };

    private View.OnClickListener mOtherLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The third-party buttons do nothing while the sign-up panel is shown.
            if (!mIsLoginMode) {// 注册界面
                return;
            }
            switch (view.getId()) {
                case R.id.login_qq: {
                    // Each branch posts MSG_START first to show the overlay. It then initialises
                    // ShareSDK and asks the platform for the user's profile with SSO turned off.
                    // The result arrives in InnerPlatformActionListener.
                    mIsWechatLoginMode = false;
                    mMainThreadHandler.obtainMessage(MSG_START).sendToTarget();
                    ShareSDK.initSDK(getContext().getApplicationContext());
                    Platform qq = ShareSDK.getPlatform(QQ.NAME);
                    if (qq == null) {
                        Logger.e(tag, "loginInItemClicked | QQ selected, Error: ShareSDK.getPlatform(QQ.NAME) return null");
                        return;
                    }
                    qq.setPlatformActionListener(new InnerPlatformActionListener(mContext, LoginDialog.this));
                    qq.SSOSetting(false);
                    qq.showUser(null);
                    break;
                }
                case R.id.login_weibo: {
                    mIsWechatLoginMode = false;
                    mMainThreadHandler.obtainMessage(MSG_START).sendToTarget();
                    ShareSDK.initSDK(getContext().getApplicationContext());
                    Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                    if (weibo == null) {
                        Logger.e(tag, "loginInItemClicked | weibo selected, Error: ShareSDK.getPlatform(SinaWeibo.NAME) return null");
                        return;
                    }
                    weibo.setPlatformActionListener(new InnerPlatformActionListener(mContext, LoginDialog.this));
                    weibo.SSOSetting(false);
                    weibo.showUser(null);
                    break;
                }
                case R.id.login_wechat: {
                    // Only the WeChat branch sets this flag. While the WeChat request is pending,
                    // the back key and the close button can still close the dialog.
                    mIsWechatLoginMode = true;
                    mMainThreadHandler.obtainMessage(MSG_START).sendToTarget();
                    ShareSDK.initSDK(getContext().getApplicationContext());
                    Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                    if (wechat == null) {
                        Logger.e(tag, "loginInItemClicked | wechat selected, Error: ShareSDK.getPlatform(Wechat.NAME) return null");
                        return;
                    }
                    wechat.setPlatformActionListener(new InnerPlatformActionListener(mContext, LoginDialog.this));
                    wechat.SSOSetting(false);
                    wechat.showUser(null);
                    break;
                }
            }
        }
    };

    /**
     * A static class with a weak reference, so a pending ShareSDK callback does not keep the
     * dialog alive. Each callback returns quietly once the dialog has been collected.
     */
    private static class InnerPlatformActionListener implements PlatformActionListener {

        private final WeakReference<LoginDialog> mLoginDialogRef;
        /**
         * Held strongly and used only for the IM connection after a successful exchange.
         */
        private Context context;

        private InnerPlatformActionListener(Context context, LoginDialog loginDialog) {
            this.context = context;
            mLoginDialogRef = new WeakReference<LoginDialog>(loginDialog);
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            LoginDialog loginDialog = mLoginDialogRef.get();
            if (null == loginDialog) {
                return;
            }
            // Clears the WeChat flag so the back key goes back to its normal rules, then reports
            // "login failed".
            loginDialog.mIsWechatLoginMode = false;
            loginDialog.mMainThreadHandler.obtainMessage(MSG_INNER_ERROR, "登录失败").sendToTarget();
        }

        @Override
        public void onComplete(final Platform platform, int action, HashMap<String, Object> hashMap) {
            // Dispatches on the platform name. Gender is normalised to 0 for unknown, 1 for male
            // and 2 for female: QQ reports Chinese labels and Weibo reports "m" or "f". WeChat's
            // "sex" value is parsed as a number and used as sent.
            if (QQ.NAME.equals(platform.getName())) {
                int gender = 0;
                if (hashMap != null && hashMap.containsKey("gender")) {
                    if ("男".equals(hashMap.get("gender"))) {
                        gender = 1;
                    } else if ("女".equals(hashMap.get("gender"))) {
                        gender = 2;
                    }
                }
                // QQ needs a second request to the graph host's /oauth2.0/me endpoint with
                // unionid=1 to fetch the union id. When that request fails, login continues with a
                // null union id.
                final String qqUid = platform.getDb().getUserId();
                final int finalGender = gender;
                OkHttpClient okHttpClient = new OkHttpClient();
                okHttpClient.newCall(new Request.Builder()
                        .url(QQ_GRAPH_HOST + "/oauth2.0/me?access_token=" +
                                platform.getDb().getToken() +
                                "&unionid=1").build()).enqueue(new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        realLogin(platform, qqUid, null, finalGender, null, "qq_connect", finalGender, null);
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        // OkHttp runs these callbacks on a worker thread; realLogin moves the
                        // server exchange back to the main looper.
                        if (response.isSuccessful()) {
                            Gson gson = new Gson();
                            String value = response.body().string();
                            String unionid = null;
                            try {
                                // The body is cut from the first '{' to the last '}', so a JSON
                                // object wrapped in a callback call still parses. Example:
                                // callback( {"unionid":"u"} ); becomes {"unionid":"u"}. With no
                                // braces, substring throws; the catch logs it and the finally
                                // still logs in.
                                QQTokenBean qqTokenBean = gson.fromJson(value.substring(value.indexOf('{'), value.lastIndexOf('}') + 1), QQTokenBean.class);
                                if (qqTokenBean != null) {
                                    unionid = qqTokenBean.unionid;
                                }
                            } catch (Exception e) {
                                e.printStackTrace(System.out);
                            } finally {
                                realLogin(platform, qqUid, unionid, finalGender, null, "qq_connect", finalGender, null);
                            }
                        } else {
                            // Each path through onResponse calls realLogin once, with the union id
                            // only when parsing succeeded.
                            realLogin(platform, qqUid, null, finalGender, null, "qq_connect", finalGender, null);
                            response.body().close();
                        }
                    }
                });
            } else if (SinaWeibo.NAME.equals(platform.getName())) {
                final String finalWeiboUid = platform.getDb().getUserId();
                int gender = 0;
                if (hashMap != null && hashMap.containsKey("gender")) {
                    if ("m".equals(hashMap.get("gender"))) {
                        gender = 1;
                    } else if ("f".equals(hashMap.get("gender"))) {
                        gender = 2;
                    }
                }
                String intro = null;
                if (hashMap != null && hashMap.containsKey("description")) {
                    intro = String.valueOf(hashMap.get("description"));
                }
                // Weibo passes its description as the intro, both to the server and to the local
                // user.
                realLogin(platform, finalWeiboUid, null, gender, intro, "weibo", gender, intro);

            } else if (Wechat.NAME.equals(platform.getName())) {
                int gender = 0;
                if (hashMap != null && hashMap.containsKey("sex")) {
                    gender = Integer.valueOf(hashMap.get("sex").toString());
                }

                // WeChat uses the union id as the user id; it stays null when the profile has no
                // unionid.
                String finalWechatUid = null;
                if (hashMap != null && hashMap.containsKey("unionid")) {
                    finalWechatUid = hashMap.get("unionid").toString();
                }
                realLogin(platform, finalWechatUid, null, gender, null, "weixin", gender, null);
            }
        }

        /**
         * Every caller passes the same values for userGender and finalGender, and for userIntro
         * and finalIntro. The final pair goes to the server and the user pair seeds the local
         * User.
         */
        private void realLogin(final Platform platform, final String userId, final String unionId, final int userGender, final
        String userIntro, final String finalProvider, final int finalGender, final String finalIntro) {
            final LoginDialog dialog = mLoginDialogRef.get();
            if (null == dialog) {
                return;
            }
            // Clearing the flag here means that, during the server exchange, the back key is
            // ignored while the busy flag is set.
            dialog.mIsWechatLoginMode = false;
            // Posting to the main looper means getUserToken is started from the main thread,
            // whichever thread delivered the platform result.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    UserConnectionManager.getUserToken(dialog.mContext, userId, unionId, platform.getDb().getUserName(), platform.getDb().getUserIcon()
                            , finalProvider, finalGender, finalIntro, new HttpResponseHandler<JSONObject>() {
                                @Override
                                public void onSuccess(int statusCode, JSONObject response) {
                                    if (response == null) {
                                        dialog.mMainThreadHandler.obtainMessage(MSG_INNER_ERROR, "登录失败").sendToTarget();
                                        return;
                                    }
                                    if (response.has("error")) {
                                        String message = response.optString("message");
                                        dialog.mMainThreadHandler.obtainMessage(MSG_INNER_ERROR, message == null ? "" : message).sendToTarget();
                                        return;
                                    }
                                    // Fields are filled in three layers: server id, token and
                                    // phone first; then the platform profile for QQ and Weibo
                                    // only; then server gender, avatar, intro and name wherever
                                    // the reply has them.
                                    User user = new User();
                                    user.main_account = response.optInt("id");
                                    user.auth_token = response.optString("auth_token");
                                    user.bind_phone = response.optString("phone");
                                    user.gender = userGender;
                                    user.intro = userIntro;
                                    if (QQ.NAME.equals(platform.getName())) {
                                        user.avatar = platform.getDb().getUserIcon();
                                        user.name = platform.getDb().getUserName();
                                        user.qq_uid = platform.getDb().getUserId();
                                        user.qq_token = platform.getDb().getToken();
                                    } else if (SinaWeibo.NAME.equals(platform.getName())) {
                                        user.avatar = platform.getDb().getUserIcon();
                                        user.name = platform.getDb().getUserName();
                                        user.weibo_uid = platform.getDb().getUserId();
                                        user.weibo_token = platform.getDb().getToken();
                                    }
                                    // Server values override the platform profile, so a name or
                                    // avatar saved earlier on the account wins over the
                                    // platform's.
                                    if (response.has("gender")) {
                                        user.gender = response.optInt("gender");
                                    }
                                    if (response.has("avatar")) {
                                        user.avatar = response.optString("avatar");
                                    }

                                    try {
                                        if (!response.isNull("intro")) {
                                            user.intro = response.getString("intro");
                                        }
                                    } catch (JSONException e) {
                                    }
                                    try {
                                        if (!response.isNull("name")) {
                                            user.name = response.getString("name");
                                        }
                                    } catch (JSONException e) {
                                    }

                                    // The user is stored before the IM connection is made, as in
                                    // password login.
                                    dialog.onLoginSuccess(user, false);

                                    BrinenexChatUtils.connectIM(context, user);
                                }

                                @Override
                                public void onFailure(int statusCode, Throwable error) {
                                    // Only the message is posted; the MSG_INNER_ERROR handler
                                    // clears the busy state and hides the overlay.
                                    dialog.mMainThreadHandler.obtainMessage(MSG_INNER_ERROR, "登录失败").sendToTarget();
                                }
                            });
                }
            });
        }

        @Override
        public void onCancel(Platform platform, int action) {
            LoginDialog loginDialog = mLoginDialogRef.get();
            if (null == loginDialog) {
                return;
            }
            // A null obj means the handler clears the busy state and hides the overlay without a
            // toast.
            loginDialog.mMainThreadHandler.obtainMessage(MSG_INNER_ERROR).sendToTarget();
        }
    }

    /**
     * Bound to the main looper, so messages posted from OkHttp, ShareSDK or sync callbacks change
     * views and flags on the UI thread.
     */
    private Handler mMainThreadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_INNER_ERROR:
                    // Clearing the busy flag lets login, signIn and the back key act again.
                    mIsPerformingLogin = false;
                    hideProgress();
                    if (null != message.obj) {
                        Toast.show(message.obj.toString());
                    }
                    break;
                // MSG_SUCCESS is posted only from startSync. The callback
                // sees mUserData before it is reset to null, and the broadcast goes out last.
                case MSG_SUCCESS:
                    hideProgress();
                    mIsPerformingLogin = false;
                    if (null != message.obj) {
                        Toast.show(message.obj.toString());
                    }
                    // Only dismisses a dialog that is still showing; the sync service is started
                    // either way.
                    if (isShowing()) {
                        dismiss();
                    }
                    ServiceManager.startSyncService(mContext);
                    if (mLoginCallBack != null) {
                        mLoginCallBack.success(mUserData);
                    }
                    // Dropping the caller's object after success means a later show(Object) must
                    // supply it again.
                    mUserData = null;
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(Contants.INTENT_ACTION_LOGIN_AND_SYNC_SUCCESS));
                    break;
                case MSG_START: {
                    mIsPerformingLogin = true;
                    // Sign-up passes a non-null obj and the other login paths pass none; the
                    // overlay is shown in both cases.
                    showProgress(message.obj != null);
                    if (mLoginCallBack != null) {
                        mLoginCallBack.start(mUserData);
                    }
                    break;
                }
                case MSG_EXIT: {
                    hideProgress();
                    // Acts only while a WeChat request is pending, or when the dialog is not
                    // dismissed and not busy. Otherwise the message only hides the overlay.
                    // Example: the close button pressed during an email login leaves the dialog
                    // open.
                    if (mIsWechatLoginMode || (!mDismissed && !mIsPerformingLogin)) {
                        if (isShowing()) {
                            dismiss();
                        }
                        if (mLoginCallBack != null) {
                            mLoginCallBack.cancel(mUserData);
                        }
                    }
                }
            }
        }
    };
    /**
     * Both views show policy text with two clickable links, set up by setProtocolStyle.
     */
    private TextView tipText;
    private TextView protocolText;
    // 微信登录
    private LinearLayout mLoginByOtherLayout;
    private FrameLayout mLoginWechatLayout;

    /**
     * Gson target for the QQ /me reply; only unionid is read from it.
     */
    private class QQTokenBean implements Serializable {
        public String openid;
        public String unionid;
        public String client_id;
    }

    /**
     * Context given to the constructor; most calls use it rather than getContext().
     */
    private Context mContext;
    /**
     * Opaque caller object set by show(Object) and passed to each LoginCallBack method.
     */
    private Object mUserData;

    /**
     * Without a callback, mLoginCallBack stays null until setLoginCallBack is called, and the
     * handler skips all notifications.
     */
    public LoginDialog(Context context) {
        super(context, R.style.LoginDialog);
        mContext = context;
    }

    private LoginCallBack mLoginCallBack;

    public LoginDialog(Context context, LoginCallBack loginCallBack) {
        super(context, R.style.LoginDialog);
        mContext = context;
        mLoginCallBack = loginCallBack;
    }

    public LoginDialog(Context context, LoginCallBack loginCallBack, boolean isNeedSync) {
        super(context, R.style.LoginDialog);
        mContext = context;
        mLoginCallBack = loginCallBack;
        mIsNeedSync = isNeedSync;
    }

    /**
     * Shows a dialog with no caller data and no callback.
     */
    public static LoginDialog login(Context context) {
        return login(context, null, null);
    }

    /**
     * Creates and shows the dialog in one step; data comes back unchanged in the callbacks.
     */
    public static LoginDialog login(Context context, Object data, LoginCallBack loginCallBack) {
        LoginDialog loginDialog = new LoginDialog(context, loginCallBack, true);
        loginDialog.show(data);
        return loginDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screen width is read before initView because initView sizes both panels from it. The
        // WeChat button check runs last because it needs the bound views.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_dialog_layout);
        mMaxLeftMargin = ViewUtils.getScreenWidth();
        mColorCommonWhite = mContext.getResources().getColor(R.color.common_white);

        initView();

        checkWechatLoginShow();
    }

    /**
     * Binds the views and listeners. The phone sign-up view starts one screen width to the right,
     * fully off-screen, and the login panel is set to screen width.
     */
    private void initView() {
        mTextSwitcher = (TextSwitcher) findViewById(R.id.login_dialog_text_switcher);
        mTextSwitcher.setFactory(mTitleViewFactory);
        mSwitchToSignInCome = AnimationUtils.loadAnimation(mContext, R.anim.login_dialog_title_switch_to_sign_in_come);
        mSwitchToSignInGO = AnimationUtils.loadAnimation(mContext, R.anim.login_dialog_title_switch_to_sign_in_go);
        mSwitchToLoginCome = AnimationUtils.loadAnimation(mContext, R.anim.login_dialog_title_switch_to_login_come);
        mSwitchToLoginGO = AnimationUtils.loadAnimation(mContext, R.anim.login_dialog_title_switch_to_login_go);

        mSignInTextAlphaAnimCome = AnimationUtils.loadAnimation(mContext, R.anim.login_dialog_alpha_come);
        mSignInTextAlphaAnimGo = AnimationUtils.loadAnimation(mContext, R.anim.login_dialog_alpha_go);
        mSignInTextAlphaAnimCome.setAnimationListener(mAnimationListener);
        mSignInTextAlphaAnimGo.setAnimationListener(mAnimationListener);

        mCloseImage = (ImageSwitcher) findViewById(R.id.login_close_image_switcher);
        mCloseImage.setFactory(mCloseImageViewFactory);
        // The close image reuses the sign-up text's alpha animations, so mAnimationListener also
        // runs when the image changes.
        mCloseImage.setInAnimation(mSignInTextAlphaAnimCome);
        mCloseImage.setOutAnimation(mSignInTextAlphaAnimGo);
        mCloseImage.setOnClickListener(mOnClickListener);
        mCloseImage.setImageResource(R.drawable.login_dialog_cancel);

        mSignInText = (TextView) findViewById(R.id.login_title_sign_in);
        mSignInText.setOnClickListener(mOnClickListener);

        mLoginLayout = findViewById(R.id.login_dialog_login_layout);
        mLoginLayoutParams = (FrameLayout.LayoutParams) mLoginLayout.getLayoutParams();
        mLoginLayoutParams.width = mMaxLeftMargin;
        mLoginLayout.setLayoutParams(mLoginLayoutParams);

        mLoginByOtherLayout = (LinearLayout) findViewById(R.id.login_dialog_other_layout);
        mLoginWechatLayout = (FrameLayout) findViewById(R.id.login_wechat_layout);

        mSignInLayout = findViewById(R.id.login_dialog_sign_in_layout);
        signPhoneView = (SignPhoneView) findViewById(R.id.login_dialog_phone_sign);
        mSignInLayoutParams = (FrameLayout.LayoutParams) signPhoneView.getLayoutParams();
        mSignInLayoutParams.width = mMaxLeftMargin;
        mSignInLayoutParams.leftMargin = mMaxLeftMargin;
        signPhoneView.setLayoutParams(mSignInLayoutParams);

        // Phone sign-up goes straight to onLoginSuccess with the flag set to true.
        signPhoneView.setOnLoginSuccess(new SignPhoneView.OnLoginSuccess() {
            @Override
            public void onSuccess(User user) {
                onLoginSuccess(user, true);
            }
        });

        findViewById(R.id.login_button).setOnClickListener(mOnClickListener);
        findViewById(R.id.login_dialog_forget_pwd).setOnClickListener(mOnClickListener);
        findViewById(R.id.login_dialog_sign_in_button).setOnClickListener(mOnClickListener);

        findViewById(R.id.login_weibo).setOnClickListener(mOtherLoginClickListener);
        findViewById(R.id.login_wechat).setOnClickListener(mOtherLoginClickListener);
        findViewById(R.id.login_qq).setOnClickListener(mOtherLoginClickListener);

        // No in or out animation is set yet, so the first title appears without animation.
        mTextSwitcher.setText("登录账户");
        mLoginMail = (EditText) findViewById(R.id.login_mail);
        mLoginPwd = (EditText) findViewById(R.id.login_pwd);

        mSignInMail = (EditText) findViewById(R.id.login_dialog_sign_in_mail);
        // Only the sign-up email field is watched; edits reset mNeedCheckSignInEmail.
        mSignInMail.addTextChangedListener(mTextWatcher);

        mSignInNickName = (EditText) findViewById(R.id.login_dialog_sign_in_nickname);
        mSignInPwd = (EditText) findViewById(R.id.login_dialog_sign_in_pwd);
        mSignInPwdConfirm = (EditText) findViewById(R.id.login_dialog_sign_in_pwd_confirm);
        mTermCheckBox = (CheckBox) findViewById(R.id.login_dialog_sign_in_term_checkbox);

        findViewById(R.id.login_dialog_sign_in_term).setOnClickListener(mOnClickListener);

        tipText = (TextView) findViewById(R.id.tip_text);
        protocolText = (TextView) findViewById(R.id.protocol_text);

        // The terms box starts unchecked, so signIn asks for consent first.
        mTermCheckBox.setChecked(false);

        // startPos and len describe one link per URL. Here link 0 starts at 3 and is 6 characters
        // long ("用户服务协议"), and link 1 starts at 10 and is 4 characters long ("隐私政策"). Changing the
        // text means updating these offsets.
        setProtocolStyle(protocolText, "已同意用户服务协议、隐私政策", new int[]{3, 10}, new int[]{6, 4},
                new String[]{mContext.getString(R.string.user_protocol_url), mContext.getString(R.string.privacy_protocol_url)});

        // The same two links in the longer tip: the user agreement starts at 12 with length 6, and
        // the privacy policy starts at 19 with length 4.
        setProtocolStyle(tipText, "温馨提示：登录即代表同意用户服务协议、隐私政策", new int[]{12, 19}, new int[]{6, 4},
                new String[]{mContext.getString(R.string.user_protocol_url), mContext.getString(R.string.privacy_protocol_url)});

        mLoginMail.setOnFocusChangeListener(mOnFocusChangeListener);
        mLoginPwd.setOnFocusChangeListener(mOnFocusChangeListener);
        mSignInMail.setOnFocusChangeListener(mOnFocusChangeListener);
        mSignInNickName.setOnFocusChangeListener(mOnFocusChangeListener);
        mSignInPwd.setOnFocusChangeListener(mOnFocusChangeListener);
        mSignInPwdConfirm.setOnFocusChangeListener(mOnFocusChangeListener);

        // The click listener makes the overlay absorb taps on the views beneath it; it starts
        // hidden.
        mProgressLayout = findViewById(R.id.login_dialog_progress_layout);
        mProgressLayout.setOnClickListener(mOnClickListener);
        mProgressLayout.setVisibility(View.GONE);
    }

    /**
     * Adds one ClickableSpan per URL, taking offsets from startPos and len at the same index; both
     * arrays need at least urls.length entries. A click opens WebViewActivity with the linked text
     * as its title.
     */
    private void setProtocolStyle(TextView textView, final String value, final int[] startPos, final int[] len, final String[]
            urls) {
        SpannableStringUtils.SpannableStyle spannableStyle = new SpannableStringUtils.SpannableStyle().createSpan(value);
        for (int i = 0; i < urls.length; i++) {
            final int index = i;
            spannableStyle.setStyle(SpannableStringUtils.STYLE_SPAN, 0, startPos[i], len[i], new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // The link text is drawn white instead of the default link colour.
                    ds.setColor(Color.WHITE);
                }

                @Override
                public void onClick(View widget) {
                    WebViewActivity.enter(mContext,
                            value.substring(startPos[index], (startPos[index] + len[index])),
                            urls[index]);
                }
            });
        }
        spannableStyle.apply(textView);
        textView.setHighlightColor(0x00000000);//点击后的颜色为透明
        // LinkMovementMethod is needed for the ClickableSpans to receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void checkWechatLoginShow() {
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
        // The WeChat button is shown, and side padding added to the row, only when the WeChat app
        // is installed.
        if (api.isWXAppInstalled()) {
            mLoginByOtherLayout.setPadding(ViewUtils.getPixels(16), 0, ViewUtils.getPixels(16), 0);
            mLoginWechatLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing when already in sign-up mode. The keyboard is hidden before the mode flips, and
     * the title switches to "注册账户" while the sign-up panel slides in.
     */
    private void switchToSignInLayout() {
        if (!mIsLoginMode) {// 注册界面
            return;
        }

        hideInputMethod();

        mIsLoginMode = false;

        mCloseImage.setImageResource(R.drawable.login_dialog_back);
        mTextSwitcher.setInAnimation(mSwitchToSignInCome);
        mTextSwitcher.setOutAnimation(mSwitchToSignInGO);
        mTextSwitcher.setText("注册账户");
        // The fade-out runs with sign-up mode already set, so the shared listener leaves the text
        // invisible.
        mSignInText.startAnimation(mSignInTextAlphaAnimGo);

        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Starts from the current margin, not from the screen width, so a switch that reverses a
        // running slide continues from where it is. The old animator is cancelled first so two
        // animators do not fight over the margins.
        mAnimator = ValueAnimator.ofInt(mSignInLayoutParams.leftMargin, 0);
        mAnimator.setDuration(300);
        mAnimator.setInterpolator(new MyInterpolator());
        mAnimator.addUpdateListener(mUpdateListener);
        mAnimator.addListener(mAnimatorListener);
        mAnimator.start();
    }

    /**
     * Mirror of switchToSignInLayout: restores the cancel icon and the title "登录账户", then slides
     * the sign-up panel back off-screen.
     */
    private void switchToLoginLayout() {
        if (mIsLoginMode) {
            return;
        }

        hideInputMethod();

        mIsLoginMode = true;

        mCloseImage.setImageResource(R.drawable.login_dialog_cancel);
        mTextSwitcher.setInAnimation(mSwitchToLoginCome);
        mTextSwitcher.setOutAnimation(mSwitchToLoginGO);
        mTextSwitcher.setText("登录账户");
        // Made visible before the fade-in, since the shared listener only sets visibility when the
        // animation ends.
        mSignInText.setVisibility(View.VISIBLE);
        mSignInText.startAnimation(mSignInTextAlphaAnimCome);

        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Animates from the current margin to the full screen width, the sign-up panel's starting
        // position.
        mAnimator = ValueAnimator.ofInt(mSignInLayoutParams.leftMargin, mMaxLeftMargin);
        mAnimator.setDuration(300);
        mAnimator.setInterpolator(new MyInterpolator());
        mAnimator.addUpdateListener(mUpdateListener);
        mAnimator.addListener(mAnimatorListener);
        mAnimator.start();
    }

    /**
     * Checked in order: a pending WeChat request exits; a busy login ignores the key; the sign-up
     * panel returns to login; otherwise the dialog exits.
     */
    @Override
    public void onBackPressed() {
        if (mIsWechatLoginMode) {
            mMainThreadHandler.obtainMessage(MSG_EXIT).sendToTarget();
            return;
        }
        if (mIsPerformingLogin) {
            return;
        }
        if (!mIsLoginMode) {// 注册界面
            switchToLoginLayout();
            return;
        }
        mMainThreadHandler.obtainMessage(MSG_EXIT).sendToTarget();
    }

    /**
     * Acts only when the last focused view is an EditText, using that view's window token.
     */
    private void hideInputMethod() {
        if (mCurrentFocusedView != null && mCurrentFocusedView instanceof EditText) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mCurrentFocusedView.getWindowToken(), 0);
        }
    }

    /**
     * Checks when the text changed since the last answer, or when focus last went to the sign-up
     * button. An empty field is skipped silently, and a bad format is reported locally without a
     * request.
     */
    private void checkMailForSignIn() {
        if (!mNeedCheckSignInEmail && (mCurrentFocusedView == null || mCurrentFocusedView.getId() != R.id.login_dialog_sign_in_button)) {
            return;
        }
        Editable emailEditable = mSignInMail.getText();
        if (TextUtils.isEmpty(emailEditable)) {
            return;
        }
        String mail = emailEditable.toString();
        if (!Utils.validEmail(mail)) {
            Toast.show("邮箱格式错误");
            return;
        }
        UserConnectionManager.checkEmail(mContext, mail, mCheckMailHttpResponseHandler);
    }

    /**
     * Validation runs in order, and the first failure toasts and returns: email, nickname present
     * and valid, both passwords present and equal, at least 6 characters, and terms accepted.
     */
    private void signIn() {
        if (mIsPerformingLogin) {
            return;
        }
        Editable emailEditable = mSignInMail.getText();
        if (TextUtils.isEmpty(emailEditable)) {
            Toast.show("邮箱不能为空");
            return;
        }
        Editable nicknameEditable = mSignInNickName.getText();
        if (TextUtils.isEmpty(nicknameEditable)) {
            Toast.show("昵称不能为空");
            return;
        }
        if (!Utils.validNickname(nicknameEditable.toString())) {
            Toast.show("昵称为2到30个中英文字符、下划线、减号");
            return;
        }
        Editable passwordEditable = mSignInPwd.getText();
        Editable confirmPasswordEditable = mSignInPwdConfirm.getText();

        if (TextUtils.isEmpty(passwordEditable)) {
            Toast.show("密码不能为空");
            return;
        }
        if (TextUtils.isEmpty(confirmPasswordEditable)) {
            Toast.show("确认密码不能为空");
            return;
        }
        if (!passwordEditable.toString().equals(confirmPasswordEditable.toString())) {
            Toast.show("两次密码输入不一致");
            return;
        }
        if (passwordEditable.length() < 6) {
            Toast.show("至少六位密码");
            return;
        }

        // An unchecked terms box opens a one-button notice instead of a toast, and nothing is
        // sent.
        if (!mTermCheckBox.isChecked()) {
            new CommonDialog(getContext())
                    .setHasConfirmButton(false)
                    .setHasTitleBar(false)
                    .setCancelButtonText("知道了")
                    .setTip("需要同意出发吧使用协议")
                    .show();
            return;
        }
        hideInputMethod();
        // The non-null obj marks a sign-up start. mEmail is kept so onLoginSuccess can store it on
        // the user.
        mMainThreadHandler.obtainMessage(MSG_START, new Object()).sendToTarget();
        mEmail = emailEditable.toString();
        UserConnectionManager.register(mContext, mEmail, nicknameEditable.toString(), passwordEditable.toString(), confirmPasswordEditable.toString(),
                mRegisterHttpResponseHandler);
    }

    /**
     * The account field accepts either an email address or a mobile number, and mEmail holds
     * whichever was typed.
     */
    private void login() {
        if (mIsPerformingLogin) {
            return;
        }
        Editable emailEditable = mLoginMail.getText();
        if (TextUtils.isEmpty(emailEditable)) {
            Toast.show("邮箱不能为空");
            return;
        }
        // Fails only when the text is neither a valid email nor a mobile number.
        if (!Utils.validEmail(emailEditable.toString()) && !Utils.isMobile(emailEditable.toString())) {
            Toast.show("账号格式错误");
            return;
        }
        Editable passwordEditable = mLoginPwd.getText();
        if (TextUtils.isEmpty(passwordEditable)) {
            Toast.show("密码不能为空");
            return;
        }
        hideInputMethod();
        mMainThreadHandler.obtainMessage(MSG_START).sendToTarget();
        mEmail = emailEditable.toString();
        UserConnectionManager.login(mContext, mEmail, passwordEditable.toString(), mLoginHttpResponseHandler);
    }

    /**
     * The hasMessage argument does not change the display; the overlay is simply shown.
     */
    private void showProgress(boolean hasMessage) {
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        mProgressLayout.setVisibility(View.GONE);
    }

    private EditText mLoginMail;
    private View mLoginLayout;
    private EditText mLoginPwd;
    private EditText mSignInMail;
    private EditText mSignInNickName;
    private EditText mSignInPwd;
    private EditText mSignInPwdConfirm;
    private CheckBox mTermCheckBox;
    private SignPhoneView signPhoneView;
    private ValueAnimator mAnimator;
    private View mSignInLayout;
    private View mProgressLayout;

    /**
     * Routes the plain show() through show(Object), so mUserData and mDismissed are reset for
     * every showing.
     */
    @Override
    public void show() {
        show(null);
    }

    public void show(Object data) {
        mUserData = data;
        // Resetting the flag lets MSG_EXIT dismiss the dialog again after it is reshown.
        mDismissed = false;
        super.show();
    }

    @Override
    public void dismiss() {
        // Set even when the dialog is not showing; after that, MSG_EXIT only acts while a WeChat
        // request is pending.
        mDismissed = true;
        if (isShowing()) {
            super.dismiss();
        }
    }

    /**
     * Runs on whichever thread delivered the server reply. It stores the user locally and on the
     * application, then refreshes push registrations, and only after that starts the sync that
     * ends the login.
     */
    private void onLoginSuccess(User user, boolean needSync) {
        user.email = mEmail;
        mUserService.createUser(user);
        BrinenexApplication.setUser(user);

        // The push callback receives the user id converted to a string.
        if (null != user && null != PushConfig.pushCallBack) {
            PushConfig.pushCallBack.onRefrashUser("" + user.getId());
        }

        // Errors from the AVInstallation update are only logged, so login goes on if that update
        // fails.
        try {
            AVInstallation.getCurrentInstallation().put("user_id", user.main_account);
            AVInstallation.getCurrentInstallation().saveInBackground();
        } catch (Exception e) {
            Logger.e("AVInstallation_save_user", "AV_installation_save_user_failed");
        }

        String geTuiClientId = BrinenexApplication.getGeTuiClientId();
        // Binds the push client id to the new token only when the application already has one.
        if (!TextUtils.isEmpty(geTuiClientId)) {
            UserConnectionManager.bindGeTuiCid(BrinenexApplication.getContext(), user.auth_token, geTuiClientId);
        }

        startSync();
    }

    /**
     * Replaces any callback given to a constructor; null turns notifications off.
     */
    public void setLoginCallBack(LoginCallBack loginCallBack) {
        mLoginCallBack = loginCallBack;
    }

    /**
     * start runs on MSG_START, success after the sync finishes, and cancel on MSG_EXIT. Each
     * receives the caller's object from show(Object).
     */
    public interface LoginCallBack {
        void start(Object userData);

        void success(Object userData);

        void cancel(Object userData);

    }

    /**
     * Nothing is posted here when getUser_2 returns null. A sync already running posts
     * MSG_SUCCESS at once; otherwise only the sync callbacks below post it.
     */
    private void startSync() {
        // SyncService.isSyncinng is static and shared with the sync service. It is set before
        // syncLog so no second sync starts, and each terminal callback clears it before posting
        // success.
        if (SyncService.isSyncinng) {
            mMainThreadHandler.obtainMessage(MSG_SUCCESS, "登录成功").sendToTarget();
            return;
        }
        if (BrinenexApplication.getUser_2() != null) {
            SyncService.isSyncinng = true;
            SyncConnectionManager.syncLog(mContext, new SyncCallback() {

                @Override
                public void syncStart() {
                }

                @Override
                public void syncSaveDataSuccessed(boolean all) {
                    SyncService.isSyncinng = false;
                    // Plans are reassigned to the stored user only after a successful save;
                    // failure and cancel skip this step.
                    new PlanService().updatePlanOwner(BrinenexApplication.getUser_2());
                    mMainThreadHandler.obtainMessage(MSG_SUCCESS, "登录成功").sendToTarget();
                }

                @Override
                public void syncGetDataSuccessed() {
                }

                @Override
                public void syncFail() {
                    SyncService.isSyncinng = false;
                    mMainThreadHandler.obtainMessage(MSG_SUCCESS, "登录成功").sendToTarget();
                }

                @Override
                public void syncCancel() {
                    SyncService.isSyncinng = false;
                    mMainThreadHandler.obtainMessage(MSG_SUCCESS, "登录成功").sendToTarget();
                }
            });
        }

    }

}
