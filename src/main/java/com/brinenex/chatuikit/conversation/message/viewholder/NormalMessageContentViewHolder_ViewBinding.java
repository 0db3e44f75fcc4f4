/*
 * Looks up portraitImageView in the row view when a holder is bound, and clears it on unbind.
 */
package com.brinenex.chatuikit.conversation.message.viewholder;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brinenex.chatuikit.R;

/**
 * View binding of NormalMessageContentViewHolder, in the form ButterKnife's processor writes.
 */
public class NormalMessageContentViewHolder_ViewBinding implements Unbinder {
  private NormalMessageContentViewHolder target;

  @UiThread
  public NormalMessageContentViewHolder_ViewBinding(NormalMessageContentViewHolder target, View source) {
    this.target = target;

    // Throws if the view is missing or is not an ImageView; the quoted text names the field in
    // that error.
    target.portraitImageView = Utils.findRequiredViewAsType(source, R.id.portraitImageView, "field 'portraitImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NormalMessageContentViewHolder target = this.target;
    // unbind works once: a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.portraitImageView = null;
  }
}
