/*
 * Binds the six view fields of CfbMessageContentViewHolder after the parent binding has bound the
 * base-class fields. unbind clears those six and then hands over to the parent's unbind.
 */
package com.brinenex.chatuikit.custom;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.brinenex.chatuikit.R;
import com.brinenex.chatuikit.conversation.message.viewholder.NormalMessageContentViewHolder_ViewBinding;

public class CfbMessageContentViewHolder_ViewBinding extends NormalMessageContentViewHolder_ViewBinding {
  private CfbMessageContentViewHolder target;

  @UiThread
  public CfbMessageContentViewHolder_ViewBinding(CfbMessageContentViewHolder target, View source) {
    // The parent binding runs first, so the inherited fields are ready before this class's fields
    // are set.
    super(target, source);

    this.target = target;

    // Each lookup throws if its view is missing or has the wrong type.
    target.msgIcon = Utils.findRequiredViewAsType(source, R.id.msg_icon, "field 'msgIcon'", ImageView.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleText'", TextView.class);
    target.descText = Utils.findRequiredViewAsType(source, R.id.desc_text, "field 'descText'", TextView.class);
    target.typeText = Utils.findRequiredViewAsType(source, R.id.type_text, "field 'typeText'", TextView.class);
    // lineView is a plain View, so it is looked up without a type check.
    target.lineView = Utils.findRequiredView(source, R.id.divider_line, "field 'lineView'");
    target.containerLayout = Utils.findRequiredViewAsType(source, R.id.container_layout, "field 'containerLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    CfbMessageContentViewHolder target = this.target;
    // A repeated unbind throws, because target was nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.msgIcon = null;
    target.titleText = null;
    target.descText = null;
    target.typeText = null;
    target.lineView = null;
    target.containerLayout = null;

    // The parent unbind runs last, after this class's fields are cleared.
    super.unbind();
  }
}
