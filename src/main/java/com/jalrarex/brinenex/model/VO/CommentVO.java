/*
 * A comment record with twenty-one public fields. They cover the text and time, the sender
 * (from_*) and the receiver (to_*), a VIP flag, a location and its POI comment ids, a plan, a
 * journal url, a user and a status. It has no Jackson annotation. The Parcel constructor reads the
 * fields in exactly the order that writeToParcel writes them, so any new field has to be added at
 * the same position in both methods. The boolean is sent as a single byte.
 */
package com.jalrarex.brinenex.model.VO;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A comment on a journal, event or impression: author, addressee and text.
 */
public class CommentVO implements Parcelable {

    public int id;
    public String content;
    public String time;
    public int from_id;
    public String from_name;
    public String from_avatar;
    public int to_id;
    public String to_name;
    public String to_avatar;
    public boolean vipUser;
    public String location_name;
    public String location_name_en;
    public String poi_comment_url;
    public String poi_comment_uuid;
    public int plan_id;
    public String plan_name;
    public String journalUrl;
    public int user_id;
    public String username;
    public String avatar;
    public int status;

    public CommentVO() {
    }

    /**
     * Order must match writeToParcel field for field; a mismatch shifts every later value, and an
     * int read where a string was written garbles the rest of the parcel.
     */
    protected CommentVO(Parcel in) {
        id = in.readInt();
        content = in.readString();
        time = in.readString();
        from_id = in.readInt();
        from_name = in.readString();
        from_avatar = in.readString();
        to_id = in.readInt();
        to_name = in.readString();
        to_avatar = in.readString();
        // A Parcel has no plain boolean slot here, so the flag is read as a byte where any
        // non-zero value means true, matching the 1/0 written below.
        vipUser = in.readByte() != 0;
        location_name = in.readString();
        location_name_en = in.readString();
        poi_comment_url = in.readString();
        poi_comment_uuid = in.readString();
        plan_id = in.readInt();
        plan_name = in.readString();
        journalUrl = in.readString();
        user_id = in.readInt();
        username = in.readString();
        avatar = in.readString();
        status = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(content);
        dest.writeString(time);
        dest.writeInt(from_id);
        dest.writeString(from_name);
        dest.writeString(from_avatar);
        dest.writeInt(to_id);
        dest.writeString(to_name);
        dest.writeString(to_avatar);
        // Writes 1 for true and 0 for false, which the constructor turns back into the boolean.
        dest.writeByte((byte) (vipUser ? 1 : 0));
        dest.writeString(location_name);
        dest.writeString(location_name_en);
        dest.writeString(poi_comment_url);
        dest.writeString(poi_comment_uuid);
        dest.writeInt(plan_id);
        dest.writeString(plan_name);
        dest.writeString(journalUrl);
        dest.writeInt(user_id);
        dest.writeString(username);
        dest.writeString(avatar);
        dest.writeInt(status);
    }

    public static final Parcelable.Creator<CommentVO> CREATOR = new Parcelable.Creator<CommentVO>() {
        @Override
        public CommentVO createFromParcel(Parcel in) {
            return new CommentVO(in);
        }

        @Override
        public CommentVO[] newArray(int size) {
            return new CommentVO[size];
        }
    };
}
