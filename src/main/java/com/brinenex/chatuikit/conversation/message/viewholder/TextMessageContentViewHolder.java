/*
 * Shows message text in a bubble whose background depends on the direction.
 * MessageViewHolderManager's constructor registers it, and that registry also picks it for any
 * content that has no holder of its own. Its annotations give it a long-press menu, the
 * TextMessageContent mapping and the text layout code.
 */
package com.brinenex.chatuikit.conversation.message.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.wildfirechat.message.MessageContent;
import cn.wildfirechat.message.TextMessageContent;
import cn.wildfirechat.message.core.MessageDirection;

import com.brinenex.chatuikit.R;
import com.brinenex.chatuikit.annotation.EnableContextMenu;
import com.brinenex.chatuikit.annotation.LayoutRes;
import com.brinenex.chatuikit.annotation.MessageContentType;
import com.brinenex.chatuikit.conversation.LayoutResId;
import com.brinenex.chatuikit.conversation.message.model.UiMessage;

/**
 * A text message in a bubble; contents that no holder shows appear as their digest.
 */
@EnableContextMenu
@MessageContentType({TextMessageContent.class})
@LayoutRes(resId = LayoutResId.TEXT_MESSAGE)
public class TextMessageContentViewHolder extends NormalMessageContentViewHolder {

    private final TextView contentTextView;

    public TextMessageContentViewHolder(FragmentActivity activity, RecyclerView.Adapter adapter, View itemView) {
        super(activity, adapter, itemView);
        // The text view is looked up directly, not through ButterKnife. Its id comes from the text
        // layout that the adapter inflates into the content frame.
        contentTextView = itemView.findViewById(R.id.contentTextView);
    }

    @Override
    protected void onBind(UiMessage message) {
        MessageContent content = message.message.content;
        if (content instanceof TextMessageContent) {
            contentTextView.setText(((TextMessageContent) content).getContent());
        } else {
            // Other contents show their digest, and a null content shows an empty string.
            contentTextView.setText(content != null ? content.digest(message.message) : "");
        }
        // Sent messages get the green bubble and received ones the white bubble. It is set on
        // every bind, since holders are recycled between directions only within one view type.
        contentTextView.setBackgroundResource(message.message.direction == MessageDirection.Send
                ? R.mipmap.green_bubble_bg : R.mipmap.white_bubble_bg);
    }
}
