/*
 * Binds StatusNotificationContainerViewHolder's containerLayout to the notificationContainerLayout
 * view and clears it again when unbound.
 */
package com.brinenex.chatuikit.conversationlist.viewholder;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brinenex.chatuikit.R;

public class StatusNotificationContainerViewHolder_ViewBinding implements Unbinder {
  private StatusNotificationContainerViewHolder target;

  @UiThread
  public StatusNotificationContainerViewHolder_ViewBinding(
      StatusNotificationContainerViewHolder target, View source) {
    this.target = target;

    // Throws if the view is missing or is not a LinearLayout; the quoted field name appears in
    // that error.
    target.containerLayout = Utils.findRequiredViewAsType(source, R.id.notificationContainerLayout, "field 'containerLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StatusNotificationContainerViewHolder target = this.target;
    // A second unbind call fails here, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerLayout = null;
  }
}
