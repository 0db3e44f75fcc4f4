/*
 * Screen with five sliding switches, one per notification reminder type. On creation it fills them
 * from NotificationSettingHelper when settings are already initialised, otherwise it loads them
 * with NotificationSettingTask and falls back to fixed defaults if loading fails. Any check-change
 * callback marks the screen dirty, and when the activity finishes a dirty screen writes all five
 * values to the helper and starts a save task for the current user.
 */
package com.jalrarex.brinenex.moudles.setting;

import android.os.Bundle;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.view.SlidingCheckbox;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.task.NotificationSettingTask;
import com.jalrarex.brinenex.util.NotificationSettingHelper;

public class NotificationSettingActivity extends BaseActivity {
    private SlidingCheckbox mCheckFriendFollow, mCheckCommentReply, mCheckPrivateMsg, mCheckCollectJournal, mCheckCommentLike;
    /**
     * Set by any switch's change callback and never cleared, so once set, finish always saves.
     */
    private boolean mCheckedChanged = false;
    private NotificationSettingHelper mNotificationSettingHelper;
    /**
     * Load result handler: success copies the stored values into the switches, failure applies the
     * defaults.
     */
    private NotificationSettingTask.NotificationSettingCallBack mNotificationSettingCallBack = new NotificationSettingTask.NotificationSettingCallBack() {
        @Override
        public void loadingSuccess() {
            setSettingChecked();
        }

        @Override
        public void loadingFail() {
            setSettingDefault();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.notification_setting_title);
        setDarkActionBar();
        setContentView(R.layout.notification_setting_activity);
        // Views are looked up first because both listener setup and data filling use them.
        initView();
        initListener();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        mCheckFriendFollow = (SlidingCheckbox) findViewById(R.id.notification_setting_friend_follow);
        mCheckCommentReply = (SlidingCheckbox) findViewById(R.id.notification_setting_comment_reply);
        mCheckPrivateMsg = (SlidingCheckbox) findViewById(R.id.notification_setting_private_msg);
        mCheckCollectJournal = (SlidingCheckbox) findViewById(R.id.notification_setting_journal_collect);
        mCheckCommentLike = (SlidingCheckbox) findViewById(R.id.notification_setting_comment_like);
    }

    private void initListener() {
        mCheckFriendFollow.setOnCheckChangedListener(mOnCheckChangedListener);
        mCheckCommentReply.setOnCheckChangedListener(mOnCheckChangedListener);
        mCheckPrivateMsg.setOnCheckChangedListener(mOnCheckChangedListener);
        mCheckCollectJournal.setOnCheckChangedListener(mOnCheckChangedListener);
        mCheckCommentLike.setOnCheckChangedListener(mOnCheckChangedListener);
    }

    private void initData() {
        if (mNotificationSettingHelper == null) {
            mNotificationSettingHelper = new NotificationSettingHelper(this);
        }
        // isInit is static, so it reflects state shared beyond this instance; when already
        // initialised the switches are filled straight from the helper without a load.
        if (!NotificationSettingHelper.isInit()) {
            NotificationSettingTask.loadSetting(mNotificationSettingHelper, BrinenexApplication.getUser_2(), mNotificationSettingCallBack);
        } else {
            setSettingChecked();
        }
    }

    private void setSettingDefault() {
        // Defaults turn on friend follow and private messages and leave the other three off.
        mCheckCollectJournal.setChecked(false);
        mCheckFriendFollow.setChecked(true);
        mCheckCommentReply.setChecked(false);
        mCheckPrivateMsg.setChecked(true);
        mCheckCommentLike.setChecked(false);
    }

    private void setSettingChecked() {
        if (mNotificationSettingHelper != null) {
            mCheckCollectJournal.setChecked(mNotificationSettingHelper.getCollectJournalRemind());
            mCheckFriendFollow.setChecked(mNotificationSettingHelper.getFollowYouRemind());
            mCheckCommentReply.setChecked(mNotificationSettingHelper.getCommentReplyRemind());
            mCheckPrivateMsg.setChecked(mNotificationSettingHelper.getPrivateMsgRemind());
            mCheckCommentLike.setChecked(mNotificationSettingHelper.getCommentUsefulRemind());
        }
    }

    private SlidingCheckbox.OnCheckChangedListener mOnCheckChangedListener = new SlidingCheckbox.OnCheckChangedListener() {
        @Override
        public void onChanged(boolean isChecked) {
            mCheckedChanged = true;
        }
    };

    @Override
    public void finish() {
        // save the changed settings
        persistCheckedSetting();
        super.finish();
    }

    private void persistCheckedSetting() {
        // All five switches are written together, not just the changed one, before the save task
        // is started with the current user.
        if (mCheckedChanged && mNotificationSettingHelper != null) {
            mNotificationSettingHelper.saveCollectJournalRemind(mCheckCollectJournal.isChecked());
            mNotificationSettingHelper.saveCommentReplyRemind(mCheckCommentReply.isChecked());
            mNotificationSettingHelper.saveCommentUsefulRemind(mCheckCommentLike.isChecked());
            mNotificationSettingHelper.saveFollowYouRemind(mCheckFriendFollow.isChecked());
            mNotificationSettingHelper.savePrivateMsgRemind(mCheckPrivateMsg.isChecked());

            // save the checked setting task
            NotificationSettingTask.saveSetting(mNotificationSettingHelper, BrinenexApplication.getUser_2());
        }
    }
}
