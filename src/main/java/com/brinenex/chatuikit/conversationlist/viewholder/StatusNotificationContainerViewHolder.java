/*
 * Shows a variable list of status notifications inside a single LinearLayout row of a
 * RecyclerView. On each bind the row is emptied. Then, for every notification, the
 * StatusNotificationManager singleton supplies a view holder class. The class is built by
 * reflection with the fragment, and its layout is inflated from the class's LayoutRes annotation.
 * The new view is bound, filled with the notification and appended to the row. A holder that fails
 * reflective construction is logged and skipped, so the other notifications still appear.
 */
package com.brinenex.chatuikit.conversationlist.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brinenex.chatuikit.R;
import com.brinenex.chatuikit.annotation.LayoutRes;
import com.brinenex.chatuikit.conversation.LayoutResId;
import com.brinenex.chatuikit.conversationlist.notification.StatusNotification;
import com.brinenex.chatuikit.conversationlist.notification.StatusNotificationManager;
import com.brinenex.chatuikit.conversationlist.notification.viewholder.StatusNotificationViewHolder;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public class StatusNotificationContainerViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.notificationContainerLayout)
    LinearLayout containerLayout;

    public StatusNotificationContainerViewHolder(View itemView) {
        super(itemView);
        // Fills containerLayout from the row's view; it must run before onBind, which uses that
        // field.
        ButterKnife.bind(this, itemView);
    }

    public void onBind(Fragment fragment, View container, List<StatusNotification> notifications) {
        LayoutInflater layoutInflater = LayoutInflater.from(fragment.getContext());
        // A recycled holder still carries the previous bind's children, so clearing first stops
        // notifications from piling up.
        containerLayout.removeAllViews();
        for (StatusNotification notification : notifications) {
            try {
                Class<? extends StatusNotificationViewHolder> vhClass = StatusNotificationManager.getInstance().getNotificationViewHolder(notification);
                // The holder class needs a public constructor that takes exactly one Fragment;
                // otherwise the NoSuchMethodException below is caught and this notification is
                // skipped.
                StatusNotificationViewHolder viewHolder = vhClass.getConstructor(Fragment.class).newInstance(fragment);
                LayoutRes layoutRes = vhClass.getAnnotation(LayoutRes.class);
                // The annotation's resId is mapped through LayoutResId to the real layout id
                // before inflating.
                int resId = LayoutResId.getNotificationLayoutResId(layoutRes.resId());
                // The outer container supplies layout params, but attachToRoot is false so the
                // view can be added to containerLayout instead.
                View itemView = layoutInflater.inflate(resId, (ViewGroup) container, false);
                // The holder's fields are bound before its onBind reads them.
                ButterKnife.bind(viewHolder, itemView);
                viewHolder.onBind(itemView, notification);
                containerLayout.addView(itemView);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

    }
}
