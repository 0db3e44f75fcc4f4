/*
 * Drives a side menu that mirrors the logged-in user, turns taps into calls on a host-supplied
 * HomePageSelectCallback, and lets the user log in, log out or start a sync. onCreateView builds
 * the views, fills them from BrinenexApplication's current user and listens for a local
 * login-and-sync broadcast that refills them; onDestroyView removes that listener. When login is
 * needed first, the tapped action is stored in mCurrentTask and replayed by the login dialog's
 * success callback. Sync state is shared through the static SyncService.isSyncinng flag, which
 * startMenuSync sets and its three end callbacks clear. Results reach the user as a status label
 * plus either a system notification or a toast, while the avatar bitmap is blurred and passed
 * through mBlurHandler to fill the shade behind the user header.
 */
package com.jalrarex.brinenex.moudles.home.fragment;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.common.dialog.LoginDialog;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.connection.SyncConnectionManager;
import com.jalrarex.brinenex.connection.UserConnectionManager;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.service.UserService;
import com.jalrarex.brinenex.moudles.base.BaseFragment;
import com.jalrarex.brinenex.moudles.sync.SyncCallback;
import com.jalrarex.brinenex.moudles.sync.SyncService;
import com.jalrarex.brinenex.util.Blur;
import com.jalrarex.brinenex.util.BuildUtil;
import com.jalrarex.brinenex.util.Contants;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.image.ImageUtil;
import com.jalrarex.pushservice.common.PushConfig;

/**
 * Left-hand home menu. It shows the current user, forwards menu taps to HomePageSelectCallback as
 * page mode numbers (0 inspiration, 1 user page or avatar, 2 messages, 3 settings, 4 search,
 * 5 destinations), and runs a manual sync with status feedback.
 */
public class HomeLeftMenuFragment extends BaseFragment {

    /**
     * One id is reused for the syncing, success and failure notifications, so each one posts over
     * the last and cancelNotification removes whichever is showing.
     */
    private static final int MSG_NOTIFICATION_SYNC = 100000;

    private ImageView mCloseImage;
    private RelativeLayout mHomeLeftLayout;
    private FrameLayout mUserShadeLayout;
    private BaseSimpleDraweeView mAvatarView;
    /**
     * Holds the blurred avatar; its parent mUserShadeLayout is made visible only when a non-null
     * blurred bitmap arrives in mBlurHandler, and is hidden for a logged-out user.
     */
    private ImageView mUserAvatarShade;
    private TextView mUserNameView;
    private TextView mLoginStateView;
    /**
     * Status label next to the sync button; startMenuSync and the show methods write the
     * in-progress, synced and failed texts into it.
     */
    private TextView txtSyncInfo;
    private ImageView mSyncIv;

    // 是否同步-同步成功/同步失败
    private boolean mSyncStated = true;

    /**
     * Set by the host through setHomePageSelectCallback; every tap handler checks it for null, so
     * page taps before it is set do nothing, while a sync tap still starts the sync.
     */
    private HomePageSelectCallback mPageSelectCallback;
    /**
     * Created lazily on the first login prompt and then reused, so its callback is always
     * mLoginCallBack.
     */
    private LoginDialog mLoginDialog;

    /**
     * Built once together with its confirm handler; later logout taps only show it again.
     */
    private CommonDialog mLogoutDialog;
    private View mSettingView;
    private View mInsprationView;
    private View mSearchView;
    private View mUserHomeView;
    private View mMsgView;
    /**
     * Unread-message badge whose visibility is set by showUnReadMessageCount.
     */
    private View mMsgCountView;
    private View mDestinationView;

    // 执行任务
    private int mCurrentTask = -1;
    /**
     * Values that showLoginDialog stores in mCurrentTask to tell mLoginCallBack what to do after a
     * successful login: 102 starts a sync and 103 only refreshes the header. The start value -1
     * matches neither case, so a login with no stored task does nothing here.
     */
    private static final int TASK_WHILE_LOGIN_SUCCESS_SYNC = 102;
    private static final int TASK_WHILE_LOGIN_SUCCESS_SHOW = 103;


    /**
     * Re-evaluates the unread badge each time the fragment resumes, because the count is read from
     * the application object rather than pushed into this fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
       showUnReadMessageCount();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied; the
        // fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.home_left_menu_layout, null);
        initView(view);
        initData();
        // Registered on each view creation and unregistered in onDestroyView, which keeps the pair
        // balanced when the view is recreated; the broadcast refills the header through initData.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLoginSuccessReceiver, new IntentFilter(Contants.INTENT_ACTION_LOGIN_AND_SYNC_SUCCESS));
        return view;
    }

    /**
     * Looks up the views and wires each tappable one to the single mOnClickListener, which tells
     * them apart by view id.
     */
    private void initView(View v) {
        txtSyncInfo = (TextView) v.findViewById(R.id.home_left_sync_remind_txt);
        // Only the visibility is decided here, from the user at creation time. setUserData changes
        // the text of this view and shows it again for a logged-in user.
        if (BrinenexApplication.getUser_2() == null) {
            txtSyncInfo.setVisibility(View.GONE);
        }
        mSyncIv = (ImageView) v.findViewById(R.id.home_left_sync);
        mCloseImage = (ImageView) v.findViewById(R.id.home_left_close);
        mCloseImage.setOnClickListener(mOnClickListener);
        mHomeLeftLayout = (RelativeLayout) v.findViewById(R.id.home_left_user_layout);
        mUserShadeLayout = (FrameLayout) v.findViewById(R.id.home_left_user_shade_layout);
        mUserAvatarShade = (ImageView) v.findViewById(R.id.home_left_user_image_shade);
        mAvatarView = (BaseSimpleDraweeView) v.findViewById(R.id.home_left_avatar);
        mAvatarView.setOnClickListener(mOnClickListener);
        mUserNameView = (TextView) v.findViewById(R.id.home_left_user_name);
        mLoginStateView = (TextView) v.findViewById(R.id.home_left_login_state);
        // 登录/退出监听
        mLoginStateView.setOnClickListener(mOnClickListener);
        mSettingView = v.findViewById(R.id.home_left_setting);
        mSearchView = v.findViewById(R.id.home_left_search);
        mInsprationView = v.findViewById(R.id.home_left_inspiration);
        mUserHomeView = v.findViewById(R.id.home_left_user_page);
        mMsgView = v.findViewById(R.id.home_left_message);
        mMsgCountView = v.findViewById(R.id.profile_msg_count);
        mDestinationView= v.findViewById(R.id.home_left_destination);

        mInsprationView.setOnClickListener(mOnClickListener);
        mUserHomeView.setOnClickListener(mOnClickListener);
        mMsgView.setOnClickListener(mOnClickListener);
        mSearchView.setOnClickListener(mOnClickListener);
        mSettingView.setOnClickListener(mOnClickListener);
        mDestinationView.setOnClickListener(mOnClickListener);
        mSyncIv.setOnClickListener(mOnClickListener);
    }

    /**
     * Reads the current user from the application object at call time, so callers need not pass a
     * user in.
     */
    private void initData() {
        setUserData(BrinenexApplication.getUser_2());
    }

    /**
     * Refreshes the header from whatever user the application now holds; when that is null,
     * setUserData switches to the logged-out look.
     */
    public void onUserLogout() {
        initData();
    }

    @Override
    public void onDestroyView() {
        // Mirrors the registration made in onCreateView, using the same receiver instance.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLoginSuccessReceiver);
        super.onDestroyView();
    }

    /**
     * 设置用户信息
     *
     * @param user
     */
    private void setUserData(User user) {
        // Logged in: the avatar loads asynchronously and, on success, its bitmap goes to
        // loadBlurImage, so the shade appears later if at all; a failed load leaves the shade
        // untouched.
        if (user != null) {
            ImageUtil.displayImage(user.avatar, mAvatarView, new ImageUtil.Callback() {
                @Override
                public void onSuccess(Object img, Bitmap bitmap) {
                    loadBlurImage(bitmap, false);
                }

                @Override
                public void onFail(Object img) {

                }
            }, "user_avatar");
            txtSyncInfo.setText("已同步");
            txtSyncInfo.setVisibility(View.VISIBLE);
            mLoginStateView.setText("退出");
            mUserNameView.setText(user.getName());
        } else {
            // Logged out: the shade is hidden, the default avatar shown and the status text
            // emptied; the label's visibility is not changed here, so a visible label stays
            // visible with empty text.
            mUserShadeLayout.setVisibility(View.GONE);
            ImageUtil.displayImage(R.drawable.user_avatar_default, mAvatarView);
            mLoginStateView.setText("立即登录");
            mUserNameView.setText("");
            txtSyncInfo.setText("");
        }
    }

    /**
     * One listener serves the whole menu; page items map to fixed page mode numbers, while the
     * sync and login-state items branch on whether a user is logged in at tap time.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.home_left_search:
                    if (mPageSelectCallback != null) {
                        mPageSelectCallback.selectPageMode(4);
                    }
                    break;
                case R.id.home_left_setting://设置
                    if (mPageSelectCallback != null) {
                        mPageSelectCallback.selectPageMode(3);
                    }
                    break;
                case R.id.home_left_close:
                    if (mPageSelectCallback != null) {
                        mPageSelectCallback.closePage();
                    }
                    break;
                case R.id.home_left_user_page://个人主页
                    if (mPageSelectCallback != null) {
                        mPageSelectCallback.selectPageMode(1);
                    }
                    break;
                case R.id.home_left_avatar://个人主页
                    if (mPageSelectCallback != null) {
                        mPageSelectCallback.selectPageMode(1);
                    }
                    break;
                case R.id.home_left_inspiration:
                    if (mPageSelectCallback != null) {
                        mPageSelectCallback.selectPageMode(0);
                    }
                    break;
                case R.id.home_left_message: //消息
                    if (mPageSelectCallback != null) {
                        mPageSelectCallback.selectPageMode(2);
                    }
                    break;
                case R.id.home_left_destination:
                    if (mPageSelectCallback != null) {
                        mPageSelectCallback.selectPageMode(5);
                    }
                    break;
                // With a user, the menu is closed and then the sync starts; without one, login is
                // asked for first, and TASK_WHILE_LOGIN_SUCCESS_SYNC makes the login callback
                // start the sync afterwards.
                case R.id.home_left_sync://同步
                    if (BrinenexApplication.getUser_2() != null) {
                        if (mPageSelectCallback != null) {
                            mPageSelectCallback.closePage();
                        }
                        startMenuSync();
                    } else {
                        showLoginDialog(TASK_WHILE_LOGIN_SUCCESS_SYNC);
                    }
                    break;
                // The same view toggles between the logout confirmation and the login dialog,
                // chosen by the application user at tap time rather than by the label text.
                case R.id.home_left_login_state://登录/退出
                    if (BrinenexApplication.getUser_2() != null) {
                        showLogoutDialog();
                    } else {
                        showLoginDialog(TASK_WHILE_LOGIN_SUCCESS_SHOW);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void setHomePageSelectCallback(HomePageSelectCallback callback) {
        mPageSelectCallback = callback;
    }

    /**
     * Implemented by the host; selectPageMode receives the plain ints listed on the class comment.
     */
    public interface HomePageSelectCallback {
        void selectPageMode(int page);

        void closePage();
    }

    /**
     * Passes 25.0F and isFromAssets on to the RenderScript blur; any Throwable, out-of-memory
     * errors included, turns into a null bitmap, which the handler then ignores.
     */
    private void loadBlurImage(Bitmap bitmap, boolean isFromAssets) {
        Bitmap output;
        try {
            output = Blur.getInstance().blurWithRenderScript(bitmap, 25.0F, isFromAssets);
        } catch (Throwable e) {
            // 模糊失败时发送空图片
            output = null;
        }
        // mBlurHandler is set to null in onDestroy, so a blur finishing after the fragment is
        // destroyed posts nothing.
        if (mBlurHandler == null) {
            return;
        }
        // The what value 1 is not checked by the handler; only the bitmap carried in obj is used.
        Message message = mBlurHandler.obtainMessage(1, output);
        message.sendToTarget();
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructed the fragment; views are touched only from there.
     */
    private Handler mBlurHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Any exception while applying the bitmap is logged under blur_head_image and
            // swallowed rather than propagated.
            try {
                Bitmap bitmap = (Bitmap) msg.obj;
                if (bitmap != null) {
                    mUserAvatarShade.setImageBitmap(bitmap);
                    mUserShadeLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                Logger.e("blur_head_image", e.toString());
            }
        }
    };

    private BroadcastReceiver mLoginSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter registered in onCreateView admits
            // only this action.
            if (Contants.INTENT_ACTION_LOGIN_AND_SYNC_SUCCESS.equals(intent.getAction())) {
                initData();
            }
        }
    };

    /**
     * Does nothing before onCreateView, because mMsgCountView is still null then. The badge shows
     * only for a logged-in user with a positive unread total; a total of zero or less, or no user,
     * hides it.
     */
    public void showUnReadMessageCount() {
        if (mMsgCountView != null) {
            if (BrinenexApplication.getUser_2() != null) {
                if (BrinenexApplication.getUnReadMessageTotalCount() <= 0) {
                    mMsgCountView.setVisibility(View.GONE);
                } else {
                    mMsgCountView.setVisibility(View.VISIBLE);
                }
            } else {
                mMsgCountView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 开始同步
     */
    private void startMenuSync() {
        // SyncService.isSyncinng is a static guard shared with the sync service, so a tap during a
        // running sync is ignored; it is set before the request starts, so a second tap on the
        // main thread already sees it set.
        if (!SyncService.isSyncinng && BrinenexApplication.getUser_2() != null) {
            SyncService.isSyncinng = true;
            // 显示同步中提示
            showSyncing();
            txtSyncInfo.setText("正在同步...");
            SyncConnectionManager.syncLog(getActivity(), new SyncCallback() {
                @Override
                public void syncStart() {

                }

                @Override
                public void syncSaveDataSuccessed(boolean isUserChange) {
                    // Clearing the shared flag here, in syncFail and in syncCancel is what allows
                    // the next sync; syncStart and syncGetDataSuccessed leave it set. mSyncStated
                    // records the outcome: true here, false on failure, and unchanged on cancel
                    // even though cancel shows the failure message.
                    SyncService.isSyncinng = false;
                    // 显示同步成功提示
                    showSyncSuccess();
                    mSyncStated = true;

                }

                @Override
                public void syncFail() {
                    SyncService.isSyncinng = false;
                    // 显示同步失败提示
                    showSyncFailed();
                    mSyncStated = false;
                }

                @Override
                public void syncCancel() {
                    SyncService.isSyncinng = false;
                    // 显示同步失败提示
                    showSyncFailed();
                }

                @Override
                public void syncGetDataSuccessed() {

                }
            });
        }
    }

    /**
     * 显示同步状态-同步中
     */
    private void showSyncing() {
        // On devices matched by the MIUI 6 or Lollipop checks the status goes to a toast;
        // otherwise a notification is posted under MSG_NOTIFICATION_SYNC and is removed when
        // tapped because of setAutoCancel.
        if (!BuildUtil.checkIsMiui6(getActivity()) && !BuildUtil.checkIsLollipop()) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getActivity())
                    .setSmallIcon(R.drawable.icon_notify_syncing)
                    .setContentText(getString(R.string.sync_syncing))
                    .setContentTitle(getString(R.string.app_name))
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true);
            mBuilder.setTicker(getString(R.string.sync_syncing));
            Notification notification = mBuilder.build();
            NotificationManager notifyMgr =
                    (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            notifyMgr.notify(MSG_NOTIFICATION_SYNC, notification);
        } else {
            Toast.makeText(getActivity(), getString(R.string.sync_syncing), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 显示同步状态-同步失败
     */
    private void showSyncFailed() {
        if (!BuildUtil.checkIsMiui6(getActivity()) && !BuildUtil.checkIsLollipop()) {
            // The result is posted one second later on the main looper so it follows the syncing
            // notification; it then cancels that same id at once, leaving the status label as the
            // lasting record of the result.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getActivity())
                            .setSmallIcon(R.drawable.icon_notify_sync_failed)
                            .setContentText(getString(R.string.sync_failed))
                            .setContentTitle(getString(R.string.app_name))
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true);
                    mBuilder.setTicker(getString(R.string.sync_failed));
                    Notification notification = mBuilder.build();
                    NotificationManager notifyMgr =
                            (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                    notifyMgr.notify(MSG_NOTIFICATION_SYNC, notification);
                    cancelNotification();
                    txtSyncInfo.setText("同步失败");
                }
            }, 1000);
        } else {
            // On the toast path the label changes immediately instead of after the one-second
            // delay.
            txtSyncInfo.setText("同步失败");
            Toast.makeText(getActivity(), getString(R.string.sync_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 取消同步成功/失败提示
     */
    private void cancelNotification() {
        // Removes whatever is posted under MSG_NOTIFICATION_SYNC, whether syncing, success or
        // failure, since all three share that id.
        NotificationManager nManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        nManager.cancel(MSG_NOTIFICATION_SYNC);
    }

    /**
     * 同步完成
     */
    private void showSyncSuccess() {
        // Same structure as showSyncFailed with the success icon and text: a delayed notification
        // followed by an immediate cancel on the notification path, and an immediate label change
        // plus toast otherwise.
        if (!BuildUtil.checkIsMiui6(getActivity()) && !BuildUtil.checkIsLollipop()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getActivity())
                            .setSmallIcon(R.drawable.icon_notify_sync_success)
                            .setContentText(getString(R.string.sync_success))
                            .setContentTitle(getString(R.string.app_name))
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true);
                    mBuilder.setTicker(getString(R.string.sync_success));
                    Notification notification = mBuilder.build();
                    NotificationManager notifyMgr =
                            (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                    notifyMgr.notify(MSG_NOTIFICATION_SYNC, notification);
                    cancelNotification();
                    txtSyncInfo.setText("已同步");
                }
            }, 1000);
        } else {
            txtSyncInfo.setText("已同步");
            Toast.makeText(getActivity(), getString(R.string.sync_success), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 显示登录对话框
     */
    private void showLoginDialog(int task) {
        // The task is recorded before the dialog is shown, so a repeated prompt replaces the
        // pending action with the latest tap; the dialog is shown only when it is not already
        // visible.
        mCurrentTask = task;
        if (mLoginDialog == null) {
            mLoginDialog = new LoginDialog(getActivity(), mLoginCallBack, false);
        }
        if (!mLoginDialog.isShowing()) {
            mLoginDialog.show();
        }
    }

    /**
     * 显示退出登录对话框
     */
    private void showLogoutDialog() {
        // The confirm handler is attached only once, when the dialog is first built.
        if (mLogoutDialog == null) {
            mLogoutDialog = new CommonDialog(getActivity());
            mLogoutDialog.setHasTitleBar(false);
            mLogoutDialog.setTip(getString(R.string.personal_center_logout_tip));
            mLogoutDialog.setConfirmButtonText("确定退出");
            mLogoutDialog.setConfirmButtonClickListener(new CommonDialog.OnClickListener() {
                @Override
                public void onClick(Object tag) {
                    // Logout runs in this order: unbind the push client id with the user's token,
                    // delete the stored user, notify the push layer, clear the application user,
                    // stop SyncService, remove every ShareSDK platform account, broadcast the
                    // logout locally, then reset this header. getUser_2() is read for the token
                    // and for removal before setUser(null) runs.
                    if (BrinenexApplication.getUser_2() != null) {
                        UserConnectionManager.unbindGeTuiCid(getActivity().getApplicationContext(), BrinenexApplication.getUser_2().auth_token, BrinenexApplication.getGeTuiClientId());
                        UserService userService = new UserService();
                        userService.removeUser(BrinenexApplication.getUser_2());
                        if (PushConfig.pushCallBack != null) {
                            PushConfig.pushCallBack.onLogout();
                        }
                        BrinenexApplication.setUser(null);
                        stopSync();
                        Platform[] platformList = ShareSDK.getPlatformList();
                        for (Platform platform : platformList) {
                            platform.removeAccount();
                        }
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(Contants.INTENT_ACTION_USER_LOGOUT));
                        setUserData(null);
                    }
                }
            });
        }
        // Dismissing and then showing again restarts the dialog when it is already on screen.
        if (mLogoutDialog.isShowing()) {
            mLogoutDialog.dismiss();
        }
        mLogoutDialog.show();
    }

    /**
     * Stops SyncService through an explicit Intent on the host activity.
     */
    private void stopSync() {
        Intent i = new Intent(getActivity(), SyncService.class);
        getActivity().stopService(i);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the handler gone, avatar callbacks that arrive after destruction reach
        // loadBlurImage and return early instead of touching destroyed views.
        mBlurHandler = null;
    }

    private LoginDialog.LoginCallBack mLoginCallBack = new LoginDialog.LoginCallBack() {
        // Replays the action chosen in showLoginDialog; mCurrentTask is not reset afterwards, so
        // it keeps its value until the next prompt overwrites it.
        @Override
        public void success(Object extra) {
            // 开始对应任务
            switch (mCurrentTask) {
                case TASK_WHILE_LOGIN_SUCCESS_SYNC:
                    startMenuSync();
                    break;
                case TASK_WHILE_LOGIN_SUCCESS_SHOW:
                    setUserData(BrinenexApplication.getUser_2());
                    break;
                default:
                    break;
            }
        }

        @Override
        public void start(Object extra) {

        }

        // Cancelling the login does nothing, and the stored task stays in place until
        // showLoginDialog overwrites it.
        @Override
        public void cancel(Object extra) {

        }
    };

    private void setOverflowSyncState(boolean flag) {

    }

}
