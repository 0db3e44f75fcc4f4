/*
 * Describes a user's avatar entry, with id, image, name, counters and liked time, and passes it
 * through an Android Parcel. Its identity is its id: equals and hashCode compare only id, so two
 * entries with the same id but different names count as equal in sets and maps.
 */
package com.jalrarex.brinenex.model.VO;

import android.os.Parcel;
import android.os.Parcelable;

public class SimpleAvatarVO implements Parcelable {

    public static final Creator<SimpleAvatarVO> CREATOR = new Creator<SimpleAvatarVO>() {
        @Override
        public SimpleAvatarVO createFromParcel(Parcel in) {
            return new SimpleAvatarVO(in);
        }

        @Override
        public SimpleAvatarVO[] newArray(int size) {
            return new SimpleAvatarVO[size];
        }
    };

    public int id;
    public String avatar;
    public boolean vipUser;
    public String name;
    public int gender;
    public int journals;
    public int poi_comments;
    public String liked_time;

    public SimpleAvatarVO() {
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o instanceof SimpleAvatarVO
                && id == ((SimpleAvatarVO)o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(avatar);
        // The boolean travels as one byte, 1 for true and 0 for false, and the reader treats any
        // nonzero byte as true.
        dest.writeByte(vipUser ? (byte) 1 : (byte) 0);
        dest.writeString(name);
        dest.writeInt(gender);
        dest.writeInt(journals);
        dest.writeInt(poi_comments);
        dest.writeString(liked_time);
    }

    /**
     * Field order must match writeToParcel exactly, because the Parcel is read by position.
     */
    private SimpleAvatarVO(Parcel in) {
        id = in.readInt();
        avatar = in.readString();
        vipUser = in.readByte() != 0;
        name = in.readString();
        gender = in.readInt();
        journals = in.readInt();
        poi_comments = in.readInt();
        liked_time = in.readString();
    }
}
