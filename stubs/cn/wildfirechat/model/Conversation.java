/*
 * Stand-in for the Wildfire IM client's Conversation (no registry serves it): a chat with one user
 * (Single, target = the user's id) or a group (target = the group's id).
 */
package cn.wildfirechat.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Conversation implements Parcelable {
    public enum ConversationType {
        Single(0),
        Group(1),
        ChatRoom(2),
        Channel(3);

        private final int value;

        ConversationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static ConversationType type(int value) {
            for (ConversationType t : values()) {
                if (t.value == value) {
                    return t;
                }
            }
            throw new IllegalArgumentException("conversation type " + value);
        }
    }

    public ConversationType type;
    public String target;
    public int line;

    public Conversation() {
    }

    public Conversation(ConversationType type, String target) {
        this(type, target, 0);
    }

    public Conversation(ConversationType type, String target, int line) {
        this.type = type;
        this.target = target;
        this.line = line;
    }

    protected Conversation(Parcel in) {
        type = ConversationType.type(in.readInt());
        target = in.readString();
        line = in.readInt();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Conversation)) {
            return false;
        }
        Conversation c = (Conversation) o;
        return type == c.type && line == c.line && (target == null ? c.target == null : target.equals(c.target));
    }

    @Override
    public int hashCode() {
        return (type == null ? 0 : type.hashCode()) * 31 + (target == null ? 0 : target.hashCode()) + line;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type.getValue());
        dest.writeString(target);
        dest.writeInt(line);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Conversation> CREATOR = new Creator<Conversation>() {
        @Override
        public Conversation createFromParcel(Parcel source) {
            return new Conversation(source);
        }

        @Override
        public Conversation[] newArray(int size) {
            return new Conversation[size];
        }
    };
}
