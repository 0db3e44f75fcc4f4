/*
 * Shows five notification toggles and writes them back to the settings store when the screen
 * finishes. onCreate finds the checkboxes, attaches one shared change listener, then loads
 * settings. If SettingsStore reports it is not loaded, loading starts a sync with
 * SyncStateListener and returns; otherwise it copies the stored values into the toggles. finish
 * saves and syncs all five values only when the changed flag is set. This class never sets that
 * flag itself.
 */
package com.jalrarex.brinenex.activity.setting;

import android.os.Bundle;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.application.BrinenexApplication;
import com.jalrarex.brinenex.logic.SettingsSync;
import com.jalrarex.brinenex.util.SettingsStore;
import com.jalrarex.brinenex.view.SlidingCheckbox;

/**
 消息通知设置界面。
 */

public class NotificationSettingActivity extends BaseActivity {

    private SlidingCheckbox friendFollowBox;

    private SlidingCheckbox commentReplyBox;

    private SlidingCheckbox privateMsgBox;

    private SlidingCheckbox journalCollectBox;

    private SlidingCheckbox commentLikeBox;

    private SettingsStore settings;

    /**
     * Read only by saveSettings. Unless it is set to true from outside this class, finishing saves
     * nothing.
     */
    boolean changed = false;

    /**
     * Used only for the initial sync in loadSettings. The save-time sync is started without a
     * listener.
     */
    private SettingsSync.SettingsSyncListener syncListener = new SyncStateListener(this);

    /**
     * A single instance serves all five checkboxes.
     */
    private SlidingCheckbox.OnCheckChangedListener checkChangedListener = new SettingCheckChangedListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.notification_setting_title);

        setupActionBar();

        setContentView(R.layout.notification_setting_activity);
        initViews();
        bindListeners();
        // Must follow initViews, because applySettings writes to the checkboxes found there.
        loadSettings();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {

        friendFollowBox = (SlidingCheckbox) findViewById(R.id.notification_setting_friend_follow);
        commentReplyBox = (SlidingCheckbox) findViewById(R.id.notification_setting_comment_reply);
        privateMsgBox = (SlidingCheckbox) findViewById(R.id.notification_setting_private_msg);
        journalCollectBox = (SlidingCheckbox) findViewById(R.id.notification_setting_journal_collect);
        commentLikeBox = (SlidingCheckbox) findViewById(R.id.notification_setting_comment_like);
    }

    private void bindListeners() {
        friendFollowBox.setOnCheckChangedListener(checkChangedListener);
        commentReplyBox.setOnCheckChangedListener(checkChangedListener);
        privateMsgBox.setOnCheckChangedListener(checkChangedListener);
        journalCollectBox.setOnCheckChangedListener(checkChangedListener);
        commentLikeBox.setOnCheckChangedListener(checkChangedListener);
    }

    private void loadSettings() {
        // The store is created once and reused by applySettings and saveSettings.
        if (settings == null) {
            settings = new SettingsStore(this);
        }
        // isLoaded is a static check, so the loaded state is shared across instances. When it is
        // false, the boxes keep their layout state until something calls applySettings or
        // setDefaults.
        if (!SettingsStore.isLoaded()) {
            SettingsSync.sync(settings, BrinenexApplication.getCurrentUser(), syncListener);
            return;
        }
        applySettings();
    }

    /**
     * Fixed defaults: friend follow and private message are on, and the other three are off. It is
     * not called within this class.
     */
    final void setDefaults() {
        journalCollectBox.setChecked(false);
        friendFollowBox.setChecked(true);
        commentReplyBox.setChecked(false);
        privateMsgBox.setChecked(true);
        commentLikeBox.setChecked(false);
    }

    final void applySettings() {
        if (settings != null) {
            journalCollectBox.setChecked(settings.isJournalCollect());
            friendFollowBox.setChecked(settings.isFriendFollow());
            commentReplyBox.setChecked(settings.isCommentReply());
            privateMsgBox.setChecked(settings.isPrivateMsg());
            commentLikeBox.setChecked(settings.isCommentLike());
        }
    }

    @Override
    public void finish() {
        // Saves before the base finish, while the checkboxes still hold the user's choices.
        saveSettings();
        super.finish();
    }

    private void saveSettings() {
        if (changed && settings != null) {
            settings.setJournalCollect(journalCollectBox.isChecked());
            settings.setCommentReply(commentReplyBox.isChecked());
            settings.setCommentLike(commentLikeBox.isChecked());
            settings.setFriendFollow(friendFollowBox.isChecked());
            settings.setPrivateMsg(privateMsgBox.isChecked());
            // Sent with the current user and no listener, so no result comes back to this screen.
            SettingsSync.sync(settings, BrinenexApplication.getCurrentUser());
        }
    }
}
