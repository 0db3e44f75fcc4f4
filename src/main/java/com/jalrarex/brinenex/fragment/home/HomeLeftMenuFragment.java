/*
 * Drives the home screen's left menu. onCreateView binds the menu views to one shared click
 * listener, shows the current user's avatar, name and login label, and listens for local sync
 * broadcasts until onDestroyView. A sync starts only when none is running and a user is logged in,
 * and its progress is reported by toast or by a notification under a fixed id that
 * cancelSyncNotification later removes. handleAvatar processes avatar bitmaps and hands them to a
 * main-looper handler as message 1. The logout and loading dialogs are built once and reused.
 */
package com.jalrarex.brinenex.fragment.home;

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
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.application.BrinenexApplication;
import com.jalrarex.brinenex.connection.SyncManager;
import com.jalrarex.brinenex.dialog.ConfirmDialog;
import com.jalrarex.brinenex.dialog.FindItemService;
import com.jalrarex.brinenex.dialog.FindItemService.FollowResultListener;
import com.jalrarex.brinenex.fragment.base.BackHandledFragment;
import com.jalrarex.brinenex.util.BitmapProcessor;
import com.jalrarex.brinenex.util.Constants;
import com.jalrarex.brinenex.util.NetworkUtil;
import com.jalrarex.brinenex.util.image.ImageLoader;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.sync.SyncService;
import com.jalrarex.brinenex.view.fresco.BaseSimpleDraweeView;

public class HomeLeftMenuFragment extends BackHandledFragment {
    /**
     * Callbacks for the host screen; the instance given to setListener is kept in the listener
     * field.
     */
    public static interface Listener {
        void onSelect(int position);

        void onDismiss();
    }

    boolean firstShow = true;
    /**
     * Set by showDialog to the code of the latest request; stays -1 until showDialog runs.
     */
    int requestCode = -1;
    private ConfirmDialog logoutDialog;

    Listener listener;

    private ImageView syncButton;
    private ImageView closeButton;
    private RelativeLayout userLayout;
    private FrameLayout userShadeLayout;
    private ImageView userImageShade;
    private BaseSimpleDraweeView avatarView;
    private TextView userNameView;
    private TextView loginStateView;
    private View settingView;
    private View searchView;
    private View inspirationView;
    private View userPageView;
    private View messageView;
    private View messageCountView;

    /**
     * Registered in onCreateView and unregistered in onDestroyView, so it receives sync broadcasts
     * only while the view exists.
     */
    private BroadcastReceiver syncReceiver = new SyncStateReceiver(this);

    private FindItemService loadingDialog;

    /**
     * Bound to the main looper, so messages posted by handleAvatar are handled on the UI thread
     * whichever thread calls it; onDestroy sets it to null.
     */
    private Handler handler = new MainThreadHandler(this, Looper.getMainLooper());

    private FollowResultListener dialogListener = new FollowDialogListener(this);

    /**
     * One instance is attached to every clickable view set up in initViews.
     */
    private View.OnClickListener clickListener = new MenuClickListener(this);

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the message count on every resume, so the badge shows the count at that moment
        // rather than at view creation.
        updateMessageCount();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.home_left_menu_layout, null);

        initViews(rootView);

        // initViews must run first, since updateUser writes into the views it binds.
        loadUser();

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(syncReceiver, new IntentFilter(Constants.SYNC_ACTION));

        return rootView;
    }

    private void initViews(View rootView) {
        syncButton = (ImageView) rootView.findViewById(R.id.home_left_sync);

        closeButton = (ImageView) rootView.findViewById(R.id.home_left_close);
        closeButton.setOnClickListener(clickListener);

        userLayout = (RelativeLayout) rootView.findViewById(R.id.home_left_user_layout);
        userShadeLayout = (FrameLayout) rootView.findViewById(R.id.home_left_user_shade_layout);
        userImageShade = (ImageView) rootView.findViewById(R.id.home_left_user_image_shade);
        avatarView = (BaseSimpleDraweeView) rootView.findViewById(R.id.home_left_avatar);
        userNameView = (TextView) rootView.findViewById(R.id.home_left_user_name);
        loginStateView = (TextView) rootView.findViewById(R.id.home_left_login_state);
        loginStateView.setOnClickListener(clickListener);

        settingView = rootView.findViewById(R.id.home_left_setting);
        searchView = rootView.findViewById(R.id.home_left_search);

        inspirationView = rootView.findViewById(R.id.home_left_inspiration);
        userPageView = rootView.findViewById(R.id.home_left_user_page);
        messageView = rootView.findViewById(R.id.home_left_message);
        messageCountView = rootView.findViewById(R.id.profile_msg_count);

        inspirationView.setOnClickListener(clickListener);
        userPageView.setOnClickListener(clickListener);
        messageView.setOnClickListener(clickListener);
        searchView.setOnClickListener(clickListener);
        settingView.setOnClickListener(clickListener);

        syncButton.setOnClickListener(clickListener);
    }

    /**
     * Reads the current user from the application on each call, so calling it again, as refresh
     * does, picks up a login or logout that happened since.
     */
    final void loadUser() {
        updateUser(BrinenexApplication.getCurrentUser());
    }

    public void refresh() {
        loadUser();
    }

    @Override
    public void onDestroyView() {
        // Unregisters before super.onDestroyView to pair the registration in onCreateView; a new
        // view registers again on its next onCreateView.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(syncReceiver);

        super.onDestroyView();
    }

    private void updateUser(User user) {
        // A null user means nobody is logged in. The login-state label then becomes a login prompt
        // and the name is cleared; otherwise it offers logout and shows the user's name.
        if (user != null) {
            ImageLoader.display(user.avatar, avatarView, new AvatarCallback(this), "user_avatar");
            loginStateView.setText("退出");
            userNameView.setText(user.getName());
        } else {

            userShadeLayout.setVisibility(View.GONE);
            ImageLoader.display(R.drawable.user_avatar_default, avatarView);
            loginStateView.setText("立即登录");
            userNameView.setText("");

        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Processes the bitmap with the darker flag and posts the result to the main-thread handler as
     * message 1. Any Throwable, out-of-memory errors included, is caught and message 1 is posted
     * with a null object instead, so both outcomes reach the handler the same way and null marks
     * failure.
     */
    final void handleAvatar(Bitmap bitmap, boolean darker) {
        Bitmap processed = null;
        try {
            processed = BitmapProcessor.getInstance().process(bitmap, darker);
        } catch (Throwable e) {
            handler.obtainMessage(1, null).sendToTarget();
            return;
        }

        handler.obtainMessage(1, processed).sendToTarget();
    }

    public void updateMessageCount() {
        // messageCountView is null until initViews has run, so earlier calls do nothing.
        if (messageCountView != null) {
            if (BrinenexApplication.getCurrentUser() != null) {
                int messageCount = BrinenexApplication.getMessageCount();
                // Only the badge's visibility changes, not its text. With a user logged in, a
                // count of 0 or less hides it and a count of 3 shows it; with no user it is hidden
                // whatever the count.
                if (messageCount <= 0) {
                    messageCountView.setVisibility(View.GONE);
                } else {
                    messageCountView.setVisibility(View.VISIBLE);
                }
            } else {
                messageCountView.setVisibility(View.GONE);
            }
        }
    }

    final void startSync() {
        // SyncService.syncing is a shared static flag. Setting it before calling SyncManager.sync
        // means a second tap during a running sync fails this check and starts nothing.
        if (!SyncService.syncing && BrinenexApplication.getCurrentUser() != null) {
            SyncService.syncing = true;

            showSyncNotification();

            SyncManager.sync(getActivity(), new SyncCallback(this));
        }
    }

    private void showSyncNotification() {
        // When isNetworkAvailable or isSyncBlocked returns true, the syncing message appears only
        // as a short toast and no notification is posted.
        if (NetworkUtil.isNetworkAvailable(getActivity()) || NetworkUtil.isSyncBlocked()) {
            Toast.makeText(getActivity(), getString(R.string.sync_syncing), Toast.LENGTH_SHORT).show();
            return;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getActivity())
                .setSmallIcon(R.drawable.icon_notify_syncing)
                .setContentText(getString(R.string.sync_syncing))
                .setContentTitle(getString(R.string.app_name))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        builder.setTicker(getString(R.string.sync_syncing));
        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 100000 is the one cancelSyncNotification cancels, so both places must use
        // the same value.
        notificationManager.notify(100000, notification);
    }

    final void retrySync() {
        // Same check as showSyncNotification: if either call returns true, a failure toast is
        // shown; otherwise RetrySyncRunnable is posted to a new main-looper handler after 1000 ms.
        if (NetworkUtil.isNetworkAvailable(getActivity()) || NetworkUtil.isSyncBlocked()) {
            Toast.makeText(getActivity(), getString(R.string.sync_failed), Toast.LENGTH_SHORT).show();
            return;
        }
        Handler hook = new Handler(Looper.getMainLooper());
        hook.postDelayed(new RetrySyncRunnable(this), 1000);
    }

    final void cancelSyncNotification() {
        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(100000);
    }

    final void showSyncSuccess() {
        if (NetworkUtil.isNetworkAvailable(getActivity()) || NetworkUtil.isSyncBlocked()) {
            Toast.makeText(getActivity(), getString(R.string.sync_success), Toast.LENGTH_SHORT).show();
            return;
        }
        Handler hook = new Handler(Looper.getMainLooper());
        hook.postDelayed(new SyncSuccessRunnable(this), 1000);
    }

    private void showDialog(int requestCode) {
        this.requestCode = requestCode;
        // The loading dialog is created on first use and reused afterwards; show is skipped while
        // it is already visible, so it is never shown twice.
        if (loadingDialog == null) {
            loadingDialog = new FindItemService(getActivity(), dialogListener, false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    final void showLogoutDialog() {
        if (logoutDialog == null) {
            logoutDialog = new ConfirmDialog(getActivity());
            logoutDialog.setCancelEnabled(false);
            logoutDialog.setMessage(getString(R.string.personal_center_logout_tip));
            logoutDialog.setConfirmText("确定退出");
            logoutDialog.setConfirmListener(new LogoutConfirmListener(this));
        }

        // Dismissing a visible dialog before show means each call leaves one showing instance.
        if (logoutDialog.isShowing()) {
            logoutDialog.dismiss();
        }

        logoutDialog.show();
    }

    final void stopSyncService() {
        Intent intent = new Intent(getActivity(), SyncService.class);
        getActivity().stopService(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // handleAvatar posts through this field, so it must not run after onDestroy.
        handler = null;
    }
}
