/*
 * Holds one recommended user: an id, a name, an avatar, an intro, a follow flag, and a list of
 * RecommendPc impressions. Jackson fills it from JSON and skips unknown keys. As a Parcelable it
 * writes its fields in a fixed order and hands the impressions to RecommendPc.CREATOR.
 */
package com.jalrarex.brinenex.model.recommendFollow;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A recommended user with some impressions.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User implements Parcelable {

    /**
     * The id is a primitive, so it reads as 0 when the JSON leaves it out.
     */
    private int id;
    private String name;
    private String avatar;
    private String intro;
    /**
     * Boxed, so an absent flag stays null. Jackson maps the getIsFollowed and setIsFollowed pair
     * to the JSON key "isFollowed".
     */
    private Boolean isFollowed;
    private List<RecommendPc> recommendPcs;

    public User() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public Boolean getIsFollowed() {
        return isFollowed;
    }

    public void setIsFollowed(Boolean isFollowed) {
        this.isFollowed = isFollowed;
    }

    public List<RecommendPc> getRecommendPcs() {
        return recommendPcs;
    }

    public void setRecommendPcs(List<RecommendPc> recommendPcs) {
        this.recommendPcs = recommendPcs;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: the int id, three strings, the flag
     * and then the list.
     */
    protected User(Parcel in) {
        id = in.readInt();
        name = in.readString();
        avatar = in.readString();
        intro = in.readString();
        // writeValue and readValue keep the null case that a Boolean allows.
        isFollowed = (Boolean) in.readValue(Boolean.class.getClassLoader());
        recommendPcs = in.createTypedArrayList(RecommendPc.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeString(intro);
        dest.writeValue(isFollowed);
        dest.writeTypedList(recommendPcs);
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
