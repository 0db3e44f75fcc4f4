/*
 * Builds the conversation screen's rows from a list of UiMessage that setMessages replaces as a
 * whole. The view type packs two facts: the holder's index in MessageViewHolderManager and the
 * message direction, so onCreateViewHolder can recover both from that number alone. A row is the
 * send or receive container with the holder's own layout inflated into its content frame. The
 * holder is then created by reflection through its (FragmentActivity, Adapter, View) constructor.
 */
package com.brinenex.chatuikit.conversation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.wildfirechat.message.MessageContent;
import cn.wildfirechat.message.core.MessageDirection;

import com.brinenex.chatuikit.R;
import com.brinenex.chatuikit.annotation.EnableContextMenu;
import com.brinenex.chatuikit.annotation.LayoutRes;
import com.brinenex.chatuikit.conversation.message.model.UiMessage;
import com.brinenex.chatuikit.conversation.message.viewholder.MessageViewHolderManager;
import com.brinenex.chatuikit.conversation.message.viewholder.NormalMessageContentViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the conversation screen. Each content kind gets the holder MessageViewHolderManager
 * names; sent messages sit on the right, received ones on the left. A long press on a holder
 * marked @EnableContextMenu asks the listener to offer its menu.
 */
public class ConversationMessageAdapter extends RecyclerView.Adapter<NormalMessageContentViewHolder> {

    public interface OnMessageLongClickListener {
        void onMessageLongClick(UiMessage message);
    }

    private final FragmentActivity activity;
    /**
     * The adapter keeps its own list and copies the caller's entries in setMessages, so later
     * changes to the caller's list do not alter the rows.
     */
    private final List<UiMessage> messages = new ArrayList<>();
    private String targetPortrait;
    private OnMessageLongClickListener longClickListener;

    public ConversationMessageAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setMessages(List<UiMessage> list) {
        messages.clear();
        messages.addAll(list);
        // Every row is redrawn, because the new list may differ at any position.
        notifyDataSetChanged();
    }

    public String getTargetPortrait() {
        return targetPortrait;
    }

    public void setTargetPortrait(String targetPortrait) {
        this.targetPortrait = targetPortrait;
    }

    public void setOnMessageLongClickListener(OnMessageLongClickListener listener) {
        this.longClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        UiMessage message = messages.get(position);
        MessageContent content = message.message.content;
        Class<? extends NormalMessageContentViewHolder> holderClass = MessageViewHolderManager.getInstance()
                .getMessageContentViewHolder(content != null ? content.getClass() : null);
        int index = MessageViewHolderManager.getInstance().indexOf(holderClass);
        // type = index × 2 + direction bit. The text holder at index 0 gives 0 when sent and 1
        // when received, and a holder at index 1 gives 2 and 3. The lookup only returns registered
        // holders, so the index is never -1.
        return index * 2 + (message.message.direction == MessageDirection.Send ? 0 : 1);
    }

    @NonNull
    @Override
    public NormalMessageContentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // This reverses getItemViewType: for type 3, 3 / 2 = 1 picks holder 1, and 3 % 2 = 1 means
        // received.
        Class<? extends NormalMessageContentViewHolder> holderClass = MessageViewHolderManager.getInstance().getHolder(viewType / 2);
        boolean send = viewType % 2 == 0;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(send ? R.layout.conversation_item_message_container_send
                : R.layout.conversation_item_message_container_receive, parent, false);
        ViewGroup contentLayout = itemView.findViewById(R.id.contentFrameLayout);
        // The holder class needs @LayoutRes with a code that LayoutResId knows. Without the
        // annotation, getAnnotation returns null, and an unknown code makes the lookup throw.
        int layoutId = LayoutResId.getMessageLayoutResId(holderClass.getAnnotation(LayoutRes.class).resId());
        inflater.inflate(layoutId, contentLayout, true);
        // Every holder needs a public constructor with exactly these three parameter types. Any
        // reflective failure becomes an IllegalStateException naming the class.
        try {
            return holderClass.getConstructor(FragmentActivity.class, RecyclerView.Adapter.class, View.class)
                    .newInstance(activity, this, itemView);
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + holderClass.getName(), e);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final NormalMessageContentViewHolder holder, int position) {
        final UiMessage message = messages.get(position);
        holder.onBind(message, position);
        // Holders without @EnableContextMenu get no long-press handler. A view type always maps to
        // one holder class, so a recycled view never switches between the two cases.
        if (!holder.getClass().isAnnotationPresent(EnableContextMenu.class)) {
            return;
        }
        View.OnLongClickListener onLongClick = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onMessageLongClick(message);
                }
                // Returning true consumes the press, even when no listener is set.
                return true;
            }
        };
        // The handler is also set on each child of the content frame, since a child that handles
        // touches could otherwise take the long press before the row sees it.
        ViewGroup contentLayout = holder.itemView.findViewById(R.id.contentFrameLayout);
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            contentLayout.getChildAt(i).setOnLongClickListener(onLongClick);
        }
        holder.itemView.setOnLongClickListener(onLongClick);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
