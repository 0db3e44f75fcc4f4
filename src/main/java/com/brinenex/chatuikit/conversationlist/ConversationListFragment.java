/*
 * Lists single-chat conversations from the chat client, with a connection notice on top when
 * needed. reload fills the adapter. It reads the conversation list, filters it by sessionId, adds
 * a placeholder row when the filtered user has no conversation yet and sorts newest first. It also
 * turns the connection status into a notice. It runs on each resume, on each received message and
 * when showConversationResult changes the filter while views exist. The receive listener lives
 * from onCreateView to onDestroyView.
 */
package com.brinenex.chatuikit.conversationlist;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.wildfirechat.client.ConnectionStatus;
import cn.wildfirechat.message.Message;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.model.ConversationInfo;
import cn.wildfirechat.remote.ChatManager;
import cn.wildfirechat.remote.OnReceiveMessageListener;

import com.brinenex.chatuikit.R;
import com.brinenex.chatuikit.conversation.ConversationActivity;
import com.brinenex.chatuikit.conversationlist.notification.ConnectionStatusNotification;
import com.brinenex.chatuikit.conversationlist.notification.StatusNotification;
import com.brinenex.chatuikit.conversationlist.viewholder.StatusNotificationContainerViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The user's one-to-one conversations, latest first, each with its last message; a tap opens
 * the conversation. While the chat client is not connected a notice heads the list.
 * showConversationResult narrows the list to the conversation with one user.
 */
public class ConversationListFragment extends Fragment {

    /**
     * The notice type is used only for position 0, and only when there are notices.
     */
    private static final int TYPE_NOTIFICATION = 0;
    private static final int TYPE_CONVERSATION = 1;

    private RecyclerView recyclerView;
    private TextView emptyTextView;
    /**
     * The adapter is created with the fragment, so it outlives each view; onCreateView attaches it
     * to the new RecyclerView.
     */
    private final ConversationAdapter adapter = new ConversationAdapter();

    /**
     * When set, only the conversation with this user is listed.
     */
    private String sessionId;

    /**
     * A received message in any conversation triggers a full reload on the UI thread. While the
     * fragment is detached, getActivity is null and the message is ignored.
     */
    private final OnReceiveMessageListener receiveMessageListener = new OnReceiveMessageListener() {
        @Override
        public void onReceiveMessage(List<Message> messages, boolean hasMore) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reload();
                    }
                });
            }
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.conversationlist_fragment, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        emptyTextView = view.findViewById(R.id.emptyTextView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Paired with the removal in onDestroyView, so a recreated view registers the listener
        // once more rather than twice.
        ChatManager.Instance().addOnReceiveMessageListener(receiveMessageListener);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
    }

    @Override
    public void onDestroyView() {
        ChatManager.Instance().removeOnReceiveMessageListener(receiveMessageListener);
        super.onDestroyView();
    }

    /**
     * A null or empty id lists every conversation again.
     */
    public void showConversationResult(String sessionId) {
        // Empty strings are stored as null, so reload has a single "no filter" case.
        this.sessionId = TextUtils.isEmpty(sessionId) ? null : sessionId;
        // Before onCreateView there are no views, so the filter is only stored and is applied by
        // the reload in onResume.
        if (recyclerView != null) {
            reload();
        }
    }

    private void reload() {
        List<ConversationInfo> all = ChatManager.Instance().getConversationList(
                Arrays.asList(Conversation.ConversationType.Single), Arrays.asList(0));
        List<ConversationInfo> shown = new ArrayList<>();
        // A null answer from the client is treated as no conversations.
        if (all != null) {
            for (ConversationInfo info : all) {
                // The filter compares exact target ids: a sessionId of "u1" keeps only the
                // conversation whose target is "u1".
                if (sessionId == null || sessionId.equals(info.conversation.target)) {
                    shown.add(info);
                }
            }
        }
        if (sessionId != null && shown.isEmpty()) {
            // no message with this user yet: the row still opens the conversation
            ConversationInfo info = new ConversationInfo();
            info.conversation = new Conversation(Conversation.ConversationType.Single, sessionId);
            shown.add(info);
        }
        // Sorts newest first: a timestamp of 200 comes before 100. Long.compare avoids the
        // overflow that subtracting two longs could cause.
        Collections.sort(shown, (a, b) -> Long.compare(b.timestamp, a.timestamp));

        List<StatusNotification> notifications = new ArrayList<>();
        // Connecting gets its own notice. Any other status that is not connected gets the
        // not-connected notice, and connected shows none.
        int status = ChatManager.Instance().getConnectionStatus();
        if (status == ConnectionStatus.ConnectionStatusConnecting) {
            notifications.add(new ConnectionStatusNotification("正在连接..."));
        } else if (status != ConnectionStatus.ConnectionStatusConnected) {
            notifications.add(new ConnectionStatusNotification("聊天服务器未连接"));
        }
        adapter.setData(shown, notifications);
        // The empty text depends only on conversation rows, not on the notice row. With a filter
        // there is always at least the placeholder row, so it never shows then.
        emptyTextView.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<ConversationInfo> conversations = new ArrayList<>();
        private final List<StatusNotification> notifications = new ArrayList<>();

        void setData(List<ConversationInfo> conversationList, List<StatusNotification> notificationList) {
            conversations.clear();
            conversations.addAll(conversationList);
            notifications.clear();
            notifications.addAll(notificationList);
            notifyDataSetChanged();
        }

        /**
         * All notices share one header row, so the count is 0 or 1, never the number of notices.
         */
        private int headerCount() {
            return notifications.isEmpty() ? 0 : 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the notice row when there is one, and conversations start after it.
            return position < headerCount() ? TYPE_NOTIFICATION : TYPE_CONVERSATION;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == TYPE_NOTIFICATION) {
                return new StatusNotificationContainerViewHolder(
                        inflater.inflate(R.layout.conversationlist_item_notification_container, parent, false));
            }
            return new ConversationViewHolder(inflater.inflate(R.layout.conversationlist_item_conversation, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The notice holder gets the whole notice list, the fragment and the RecyclerView.
            // Conversation rows subtract the header: with a notice, position 1 shows the first
            // conversation.
            if (holder instanceof StatusNotificationContainerViewHolder) {
                ((StatusNotificationContainerViewHolder) holder).onBind(ConversationListFragment.this, recyclerView, notifications);
            } else {
                ((ConversationViewHolder) holder).bind(conversations.get(position - headerCount()));
            }
        }

        @Override
        public int getItemCount() {
            return headerCount() + conversations.size();
        }
    }

    private class ConversationViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameTextView;
        private final TextView contentTextView;
        private final TextView timeTextView;

        ConversationViewHolder(View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.nameTextView);
            contentTextView = itemView.findViewById(R.id.contentTextView);
            timeTextView = itemView.findViewById(R.id.timeTextView);
        }

        void bind(final ConversationInfo info) {
            final String target = info.conversation.target;
            // The name is the raw target id.
            nameTextView.setText(target);
            Message last = info.lastMessage;
            // Shows the last message's digest, or empty text when there is no last message or it
            // has no content.
            contentTextView.setText(last != null && last.content != null ? last.content.digest(last) : "");
            // A timestamp of 0 or less shows no time. Otherwise the time is formatted as month-day
            // hour:minute in the device's default time zone.
            timeTextView.setText(info.timestamp > 0
                    ? new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(info.timestamp)) : "");
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The target id serves as both the title and the conversation target. No
                    // portrait is passed, so ConversationActivity shows the default avatar for
                    // received messages.
                    ConversationActivity.enter(v.getContext(), target, target);
                }
            });
        }
    }
}
