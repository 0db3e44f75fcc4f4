/*
 * Stand-in for the Wildfire IM client's ChatManager (no registry serves it). It connects to no
 * server: the messages sent through it are kept in memory for this process, each with its content
 * in stored form (MessageContent.encode), and listed back decoded through the registered content
 * classes. Messages that reach the signed-in user (deliver, or sent to oneself) go to the receive
 * listeners; a user who connects later finds what was sent to them in getMessages and
 * getConversationList. Deleting and clearing act on this one store.
 */
package cn.wildfirechat.remote;

import android.os.Handler;
import android.os.Looper;

import cn.wildfirechat.client.ConnectionStatus;
import cn.wildfirechat.message.Message;
import cn.wildfirechat.message.MessageContent;
import cn.wildfirechat.message.core.ContentTag;
import cn.wildfirechat.message.core.MessageDirection;
import cn.wildfirechat.message.core.MessagePayload;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.model.ConversationInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatManager {
    /** onFail code: sending needs a connected user. */
    public static final int ERROR_NOT_CONNECTED = -1;

    private static ChatManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Class<? extends MessageContent>> contentTypes = new HashMap<Integer, Class<? extends MessageContent>>();
    private final List<Stored> store = new ArrayList<Stored>();
    private final List<OnReceiveMessageListener> receiveListeners = new CopyOnWriteArrayList<OnReceiveMessageListener>();
    private String userId;
    private long nextId = 1;

    public static synchronized ChatManager Instance() {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }

    /** Signs userId in; no server checks the token. */
    public synchronized void connect(String userId, String token) {
        this.userId = userId;
    }

    /** Signs the user out; the stored messages stay (there is no local session to clear). */
    public synchronized void disconnect(boolean clearSession) {
        userId = null;
    }

    /** Connected while a user is signed in; there is no server to wait for. */
    public synchronized int getConnectionStatus() {
        return userId == null ? ConnectionStatus.ConnectionStatusUnconnected : ConnectionStatus.ConnectionStatusConnected;
    }

    public synchronized String getUserId() {
        return userId;
    }

    /** Content classes must carry @ContentTag and a public no-argument constructor. */
    public synchronized void registerMessageContent(Class<? extends MessageContent> contentClass) {
        ContentTag tag = contentClass.getAnnotation(ContentTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(contentClass.getName() + " has no @ContentTag");
        }
        contentTypes.put(tag.type(), contentClass);
    }

    public void addOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListeners.add(listener);
    }

    public void removeOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListeners.remove(listener);
    }

    /** Stores the message from the signed-in user; callback (may be null) and listeners run on the main looper. */
    public void sendMessage(final Message message, final SendMessageCallback callback) {
        final Stored s;
        synchronized (this) {
            s = userId == null ? null : store(userId, message.conversation, message.content);
            if (s != null) {
                message.messageId = s.id;
                message.sender = userId;
                message.direction = MessageDirection.Send;
                message.serverTime = s.time;
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    if (s == null) {
                        callback.onFail(ERROR_NOT_CONNECTED);
                    } else {
                        callback.onSuccess(s.id, s.time);
                    }
                }
            }
        });
        if (s != null) {
            notifyIfReceived(s);
        }
    }

    /**
     * For tests and runs: a message that another user, fromUser, sends into conversation (a Single
     * conversation's target is the user it goes to). It is stored like any sent message.
     */
    public void deliver(String fromUser, Conversation conversation, MessageContent content) {
        Stored s;
        synchronized (this) {
            s = store(fromUser, conversation, content);
        }
        notifyIfReceived(s);
    }

    private Stored store(String sender, Conversation conversation, MessageContent content) {
        Stored s = new Stored();
        s.id = nextId++;
        s.sender = sender;
        s.conversation = conversation;
        s.payload = content.encode();
        ContentTag tag = content.getClass().getAnnotation(ContentTag.class);
        s.payload.contentType = tag == null ? 0 : tag.type();
        s.time = System.currentTimeMillis();
        store.add(s);
        return s;
    }

    /** Tells the receive listeners, on the main looper, of a message that reaches the signed-in user. */
    private void notifyIfReceived(final Stored s) {
        final Message received;
        synchronized (this) {
            boolean reaches = userId != null && (s.conversation.type == Conversation.ConversationType.Single
                    ? userId.equals(s.conversation.target) : !userId.equals(s.sender));
            received = reaches ? toMessage(s, seenBy(s, userId)) : null;
        }
        if (received == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnReceiveMessageListener l : receiveListeners) {
                    l.onReceiveMessage(Collections.singletonList(received), false);
                }
            }
        });
    }

    /**
     * The signed-in user's messages in a conversation, oldest first: up to count of them before
     * (or after) the message with id fromIndex; fromIndex 0 starts from the newest. withUser, if
     * set, keeps only that sender's. Empty when nobody is signed in.
     */
    public synchronized List<Message> getMessages(Conversation conversation, long fromIndex, boolean before, int count,
                                                  String withUser) {
        List<Message> out = new ArrayList<Message>();
        if (userId == null) {
            return out;
        }
        for (Stored s : store) {
            Conversation seen = seenBy(s, userId);
            boolean inRange = fromIndex == 0 || (before ? s.id < fromIndex : s.id > fromIndex);
            if (conversation.equals(seen) && inRange && (withUser == null || withUser.equals(s.sender))) {
                out.add(toMessage(s, seen));
            }
        }
        if (out.size() > count) {
            out = before ? new ArrayList<Message>(out.subList(out.size() - count, out.size()))
                    : new ArrayList<Message>(out.subList(0, count));
        }
        return out;
    }

    /** Removes a stored message (by its messageId). */
    public synchronized boolean deleteMessage(Message message) {
        for (int i = 0; i < store.size(); i++) {
            if (store.get(i).id == message.messageId) {
                store.remove(i);
                return true;
            }
        }
        return false;
    }

    /** Removes all of the signed-in user's messages in a conversation. */
    public synchronized void clearMessages(Conversation conversation) {
        if (userId == null) {
            return;
        }
        for (int i = store.size() - 1; i >= 0; i--) {
            if (conversation.equals(seenBy(store.get(i), userId))) {
                store.remove(i);
            }
        }
    }

    /** The signed-in user's conversations of those types and lines, latest message first. */
    public synchronized List<ConversationInfo> getConversationList(List<Conversation.ConversationType> types,
                                                                   List<Integer> lines) {
        Map<Conversation, Stored> last = new LinkedHashMap<Conversation, Stored>();
        if (userId != null) {
            for (Stored s : store) {
                Conversation seen = seenBy(s, userId);
                if (seen != null && types.contains(seen.type) && lines.contains(seen.line)) {
                    last.remove(seen);
                    last.put(seen, s);
                }
            }
        }
        List<ConversationInfo> out = new ArrayList<ConversationInfo>();
        for (Map.Entry<Conversation, Stored> e : last.entrySet()) {
            ConversationInfo info = new ConversationInfo();
            info.conversation = e.getKey();
            info.lastMessage = toMessage(e.getValue(), e.getKey());
            info.timestamp = e.getValue().time;
            out.add(0, info);
        }
        return out;
    }

    /** The conversation a stored message belongs to as user sees it, or null if it is not theirs. */
    private static Conversation seenBy(Stored s, String user) {
        if (s.conversation.type != Conversation.ConversationType.Single) {
            return s.conversation;
        }
        if (user.equals(s.sender)) {
            return s.conversation;
        }
        if (user.equals(s.conversation.target)) {
            return new Conversation(Conversation.ConversationType.Single, s.sender, s.conversation.line);
        }
        return null;
    }

    private synchronized Message toMessage(Stored s, Conversation seen) {
        Message m = new Message();
        m.messageId = s.id;
        m.conversation = seen;
        m.sender = s.sender;
        m.direction = s.sender.equals(userId) ? MessageDirection.Send : MessageDirection.Receive;
        m.serverTime = s.time;
        m.content = decode(s.payload);
        return m;
    }

    private MessageContent decode(MessagePayload payload) {
        Class<? extends MessageContent> c = contentTypes.get(payload.contentType);
        if (c == null) {
            return null;
        }
        try {
            MessageContent content = c.newInstance();
            content.decode(payload);
            return content;
        } catch (Exception e) {
            throw new IllegalStateException("cannot decode content type " + payload.contentType, e);
        }
    }

    private static final class Stored {
        long id;
        String sender;
        Conversation conversation;
        MessagePayload payload;
        long time;
    }
}
