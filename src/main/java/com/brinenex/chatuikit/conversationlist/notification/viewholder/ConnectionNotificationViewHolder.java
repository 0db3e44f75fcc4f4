/*
 * Draws a connection status notice by putting its text into the statusTextView of the layout named
 * by @LayoutRes.
 */
package com.brinenex.chatuikit.conversationlist.notification.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brinenex.chatuikit.R;
import com.brinenex.chatuikit.annotation.LayoutRes;
import com.brinenex.chatuikit.conversation.LayoutResId;
import com.brinenex.chatuikit.conversationlist.notification.ConnectionStatusNotification;
import com.brinenex.chatuikit.conversationlist.notification.StatusNotification;

/**
 * Shows the chat connection state.
 */
@LayoutRes(resId = LayoutResId.CONNECTION_STATUS_NOTIFICATION)
public class ConnectionNotificationViewHolder extends StatusNotificationViewHolder {

    public ConnectionNotificationViewHolder(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void onBind(View view, StatusNotification notification) {
        TextView statusTextView = view.findViewById(R.id.statusTextView);
        // The cast holds because StatusNotificationManager pairs this holder only with
        // ConnectionStatusNotification; any other notification type here throws
        // ClassCastException.
        statusTextView.setText(((ConnectionStatusNotification) notification).value);
    }
}
