/*
 * Base class for message holders. The constructor stores the activity and the adapter and binds
 * the views. The public onBind resets and loads the portrait, then calls the subclass's onBind for
 * the content. Subclasses are created by reflection with the same three constructor parameters.
 */
package com.brinenex.chatuikit.conversation.message.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.wildfirechat.message.core.MessageDirection;

import com.brinenex.chatuikit.GlideApp;
import com.brinenex.chatuikit.R;
import com.brinenex.chatuikit.conversation.ConversationMessageAdapter;
import com.brinenex.chatuikit.conversation.message.model.UiMessage;

/**
 * One message row: the sender's portrait beside a content view that the subclass binds. The
 * subclass's views are bound (ButterKnife) when the holder is built.
 */
public abstract class NormalMessageContentViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.portraitImageView)
    ImageView portraitImageView;

    protected FragmentActivity context;
    protected RecyclerView.Adapter adapter;
    protected UiMessage message;

    public NormalMessageContentViewHolder(FragmentActivity activity, RecyclerView.Adapter adapter, View itemView) {
        super(itemView);
        this.context = activity;
        this.adapter = adapter;
        // Fills portraitImageView through NormalMessageContentViewHolder_ViewBinding, so the row
        // layout must contain portraitImageView or binding throws.
        ButterKnife.bind(this, itemView);
    }

    public void onBind(UiMessage message, int position) {
        this.message = message;
        // Clearing any pending Glide load first stops an image requested for this recycled view's
        // previous message from landing on the new one.
        GlideApp.with(context).clear(portraitImageView);
        portraitImageView.setImageResource(R.drawable.default_avatar);
        // Only received messages load the other user's portrait; sent ones keep the default
        // avatar. A missing or empty portrait also leaves the default.
        if (message.message.direction != MessageDirection.Send && adapter instanceof ConversationMessageAdapter) {
            String portrait = ((ConversationMessageAdapter) adapter).getTargetPortrait();
            if (!TextUtils.isEmpty(portrait)) {
                GlideApp.with(context).load(portrait).placeholder(R.drawable.default_avatar).into(portraitImageView);
            }
        }
        onBind(message);
    }

    protected abstract void onBind(UiMessage message);
}
