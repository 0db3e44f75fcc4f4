/*
 * Holds a user's profile and activity counts as parsed from server JSON, and exposes them through
 * IUser for chat code, where the chat id is derived from the numeric id through HXUser. The object
 * is Parcelable, and the Parcel constructor reads fields in the same order writeToParcel writes
 * them. Equality and hashing use only id, so two instances with different names but the same id
 * compare equal.
 */
package com.jalrarex.brinenex.model.VO;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrarex.brinenex.model.service.IUser;
import com.jalrarex.brinenex.moudles.chat.utils.HXUser;

import java.util.List;

/**
 * 用户VO, 是服务器返回类json
 */
public class UserVO implements Parcelable, IUser {


    public int id;
    public int following;
    public int follower;
    public int gender;
    public boolean vip;
    public String vipIntro;
    public String name;
    public String avatar;
    public String intro;
    public boolean followed;
    public int journals;
    public int poi_comments;
    public String email;
    public String phone;

    /**
     * Cached summary built by getHighlights; it is not parceled, so an unparceled copy rebuilds it
     * on first use.
     */
    private String mHighlights;

    // 本地字段
    public boolean hasAlreadySendInvitation = false; // 用于标识该用户是否已经被邀请

    /**
     * 订阅状态
     */
    public int subscribed;

    public UserVO() {
    }

    private UserVO(Parcel parcel) {
        id = parcel.readInt();
        following = parcel.readInt();
        follower = parcel.readInt();
        gender = parcel.readInt();
        // Booleans travel as one byte, 1 for true and 0 for false, matching the writes in
        // writeToParcel; hasAlreadySendInvitation and mHighlights are not in the parcel and come
        // back at their defaults.
        vip = (parcel.readByte() != 0);
        vipIntro = parcel.readString();
        name = parcel.readString();
        avatar = parcel.readString();
        intro = parcel.readString();
        followed = (parcel.readByte() != 0);
        journals = parcel.readInt();
        poi_comments = parcel.readInt();
        email = parcel.readString();
        phone = parcel.readString();
        subscribed = parcel.readInt();
    }

    /**
     * 用户数据摘要
     */
    public String getHighlights() {
        // Returns an empty string when neither count is positive; otherwise the text is built once
        // and reused, so later changes to the counts do not alter it. Example: journals 3 and
        // poi_comments 2 give "3篇行程，2个印象", while journals 0 and poi_comments 2 give "2个印象".
        if (journals <= 0 && poi_comments <= 0)
            return "";
        if (mHighlights == null) {
            StringBuilder builder = new StringBuilder();
            if (journals > 0)
                builder.append(journals).append("篇行程");
            if (poi_comments > 0) {
                // The separator goes in only when the journal part was already appended.
                if (builder.length() > 0)
                    builder.append("，");
                builder.append(poi_comments).append("个印象");
            }
            mHighlights = builder.toString();
        }
        return mHighlights;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeInt(following);
        parcel.writeInt(follower);
        parcel.writeInt(gender);
        parcel.writeByte((byte) (vip ? 1 : 0));
        parcel.writeString(vipIntro);
        parcel.writeString(name);
        parcel.writeString(avatar);
        parcel.writeString(intro);
        parcel.writeByte((byte) (followed ? 1 : 0));
        parcel.writeInt(journals);
        parcel.writeInt(poi_comments);
        parcel.writeString(email);
        parcel.writeString(phone);
        parcel.writeInt(subscribed);
    }

    public static final Creator<UserVO> CREATOR = new Creator<UserVO>() {
        @Override
        public UserVO createFromParcel(Parcel parcel) {
            return new UserVO(parcel);
        }

        @Override
        public UserVO[] newArray(int size) {
            return new UserVO[size];
        }
    };

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getHxId() {
        return HXUser.getUserId(id);
    }

    @Override
    public boolean isGroup() {
        return false;
    }

    @Override
    public List<String> getAvatarList() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        // Only the id is compared, consistent with hashCode returning id.
        return o != null
                && o instanceof UserVO
                && id == ((UserVO) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
