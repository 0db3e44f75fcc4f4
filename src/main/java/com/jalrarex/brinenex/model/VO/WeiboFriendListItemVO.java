/*
 * Represents one entry in a Weibo friend list. It links the account's uid, name and avatar to a
 * local userId along with follow state, a day count and a VIP flag, and serializes through an
 * Android Parcel in one fixed field order.
 */
package com.jalrarex.brinenex.model.VO;

import android.os.Parcel;
import android.os.Parcelable;

public class WeiboFriendListItemVO implements Parcelable{
    public String weiboUid;
    public String weiboName;
    public String weiboAvatar;
    public int userId;
    public boolean followed;
    public int days;
    public boolean vipUser;

    public static final Creator<WeiboFriendListItemVO> CREATOR = new Creator<WeiboFriendListItemVO>() {
        public WeiboFriendListItemVO createFromParcel(Parcel source) {
            return new WeiboFriendListItemVO(source);
        }

        public WeiboFriendListItemVO[] newArray(int size) {
            return new WeiboFriendListItemVO[size];
        }
    };

    public WeiboFriendListItemVO(){

    }
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * followed and vipUser travel as one byte each.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(weiboUid);
        dest.writeString(weiboName);
        dest.writeString(weiboAvatar);
        dest.writeInt(userId);
        dest.writeByte((byte) (followed?1:0));
        dest.writeInt(days);
        dest.writeByte((byte) (vipUser?1:0));
    }

    /**
     * Mirrors writeToParcel: three strings, an int, a byte, an int, then a byte, where any nonzero
     * byte reads as true. Changing either side alone shifts every later field.
     */
    private WeiboFriendListItemVO(Parcel source) {
        weiboUid=source.readString();
        weiboName=source.readString();
        weiboAvatar=source.readString();
        userId=source.readInt();
        followed=source.readByte()==0?false:true;
        days=source.readInt();
        vipUser=source.readByte()==0?false:true;
    }
}
