/*
 * Runs a one-to-one chat screen. enter builds the Intent, and onCreate checks the conversation,
 * wires the adapter and the send button, registers a receive listener and loads the messages. A
 * sent, received or deleted message is shown through reloadMessages, which rereads up to
 * MESSAGE_COUNT messages from the chat client and replaces the whole list. The listener is removed
 * again in onDestroy, because the chat client keeps its listeners beyond this screen.
 */
package com.brinenex.chatuikit.conversation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.wildfirechat.message.Message;
import cn.wildfirechat.message.TextMessageContent;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.remote.ChatManager;
import cn.wildfirechat.remote.OnReceiveMessageListener;
import cn.wildfirechat.remote.SendMessageCallback;

import com.brinenex.chatuikit.R;
import com.brinenex.chatuikit.conversation.message.model.UiMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat with one user: the conversation's messages, oldest first, and a box to send text.
 * Messages that arrive for this conversation are shown at once; a long press offers to delete
 * a message.
 */
public class ConversationActivity extends AppCompatActivity {

    public static final String EXTRA_CONVERSATION = "conversation";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_PORTRAIT = "portrait";

    /**
     * How many of the latest messages are shown.
     */
    private static final int MESSAGE_COUNT = 100;

    protected Conversation conversation;
    protected RecyclerView recyclerView;
    protected EditText inputEditText;
    protected Button sendButton;
    protected ConversationMessageAdapter adapter;

    /**
     * The reload touches views, so it is posted to the UI thread. One reload shows the whole
     * batch, so the loop stops at the first message for this conversation, and a batch holding
     * only other conversations is ignored.
     */
    private final OnReceiveMessageListener receiveMessageListener = new OnReceiveMessageListener() {
        @Override
        public void onReceiveMessage(List<Message> messages, boolean hasMore) {
            if (messages == null) {
                return;
            }
            for (Message message : messages) {
                if (isThisConversation(message.conversation)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reloadMessages();
                        }
                    });
                    return;
                }
            }
        }
    };

    /**
     * Opens a single chat with targetId, with no portrait extra, so received messages here show
     * the default avatar.
     */
    public static void enter(Context context, String title, String targetId) {
        Intent intent = new Intent(context, ConversationActivity.class);
        intent.putExtra(EXTRA_CONVERSATION, new Conversation(Conversation.ConversationType.Single, targetId));
        intent.putExtra(EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation_activity);

        // A missing conversation or an empty target closes the screen before any views, adapter or
        // listener are set up.
        conversation = getIntent().getParcelableExtra(EXTRA_CONVERSATION);
        if (conversation == null || TextUtils.isEmpty(conversation.target)) {
            finish();
            return;
        }
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // Without a title, the target id is shown in its place.
        setTitle(TextUtils.isEmpty(title) ? conversation.target : title);

        recyclerView = findViewById(R.id.msgRecyclerView);
        inputEditText = findViewById(R.id.inputEditText);
        sendButton = findViewById(R.id.sendButton);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the list anchored at the bottom, where the newest messages
        // are, even when it is shorter than the screen.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ConversationMessageAdapter(this);
        // The other user's portrait, if passed, is read by each holder's onBind for received
        // messages.
        adapter.setTargetPortrait(getIntent().getStringExtra(EXTRA_PORTRAIT));
        adapter.setOnMessageLongClickListener(new ConversationMessageAdapter.OnMessageLongClickListener() {
            @Override
            public void onMessageLongClick(UiMessage message) {
                showMessageMenu(message);
            }
        });
        recyclerView.setAdapter(adapter);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText(inputEditText.getText().toString().trim());
            }
        });

        // Registering before the first load means that a message arriving while it runs still
        // triggers another reload.
        ChatManager.Instance().addOnReceiveMessageListener(receiveMessageListener);
        reloadMessages();
    }

    @Override
    protected void onDestroy() {
        ChatManager.Instance().removeOnReceiveMessageListener(receiveMessageListener);
        super.onDestroy();
    }

    /**
     * Empty text sends nothing; the box is cleared once the message is sent.
     */
    protected void sendText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The sender is the user logged into the chat client, and the conversation is the one this
        // screen shows.
        Message message = new Message();
        message.conversation = conversation;
        message.content = new TextMessageContent(text);
        message.sender = ChatManager.Instance().getUserId();
        ChatManager.Instance().sendMessage(message, new SendMessageCallback() {
            @Override
            public void onSuccess(long messageUid, long timestamp) {
                // The box is cleared only on success, so text that failed to send stays in the box
                // for another try.
                inputEditText.setText("");
                reloadMessages();
            }

            @Override
            public void onFail(int errorCode) {
                // Every error code gets the same toast, whatever its value.
                Toast.makeText(ConversationActivity.this, "发送失败，聊天未连接", Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected void reloadMessages() {
        // Each reload rebuilds the whole list of UiMessage wrappers. A null result from the client
        // leaves the screen empty rather than failing.
        List<Message> messages = ChatManager.Instance().getMessages(conversation, 0, true, MESSAGE_COUNT, null);
        List<UiMessage> uiMessages = new ArrayList<>();
        if (messages != null) {
            for (Message message : messages) {
                uiMessages.add(new UiMessage(message));
            }
        }
        adapter.setMessages(uiMessages);
        // Scrolls to the last index: with 100 messages that is position 99. It is skipped when the
        // list is empty, because position -1 is not valid.
        if (!uiMessages.isEmpty()) {
            recyclerView.scrollToPosition(uiMessages.size() - 1);
        }
    }

    private void showMessageMenu(final UiMessage message) {
        // The menu has one item, so the tapped index is not checked, and any choice deletes the
        // message and rereads the list.
        new AlertDialog.Builder(this)
                .setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ChatManager.Instance().deleteMessage(message.message);
                        reloadMessages();
                    }
                })
                .show();
    }

    private boolean isThisConversation(Conversation other) {
        // The conversation matches on type and target, so a conversation of another type with the
        // same target id is not taken for this chat. A message with no conversation never matches,
        // and TextUtils.equals also copes with null targets.
        return other != null && other.type == conversation.type
                && TextUtils.equals(other.target, conversation.target);
    }
}
