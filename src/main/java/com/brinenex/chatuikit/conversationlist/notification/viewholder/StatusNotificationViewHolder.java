package com.brinenex.chatuikit.conversationlist.notification.viewholder;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.brinenex.chatuikit.conversationlist.notification.StatusNotification;

/**
 * Draws one status notification. Subclasses keep a public constructor taking the Fragment and
 * carry @LayoutRes.
 */
public abstract class StatusNotificationViewHolder {
    protected Fragment fragment;

    public StatusNotificationViewHolder(Fragment fragment) {
        this.fragment = fragment;
    }

    public abstract void onBind(View view, StatusNotification notification);
}
