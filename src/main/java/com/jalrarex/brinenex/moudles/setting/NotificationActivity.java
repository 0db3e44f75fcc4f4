package com.jalrarex.brinenex.moudles.setting;

import android.os.Bundle;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.common.notification.NotificationListFragment;

/**
 * The notification list on its own screen (opened from a push message); the title carries the
 * number of unread messages.
 */
public class NotificationActivity extends BaseActivity {

    private static final String FRAGMENT_TAG = NotificationActivity.class.getName() + "_list_frag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_activity_layout);
        showUnReadMessageCount();
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.notification_fragment_container, NotificationListFragment.newInstance(), FRAGMENT_TAG)
                    .commit();
        }
    }

    /**
     * Shows "通知" with the unread count in brackets while it is above zero.
     */
    public void showUnReadMessageCount() {
        int count = BrinenexApplication.getUnReadMessageTotalCount();
        String title = getString(R.string.notification_title);
        setTitle(count > 0 ? title + "(" + count + ")" : title);
    }
}
