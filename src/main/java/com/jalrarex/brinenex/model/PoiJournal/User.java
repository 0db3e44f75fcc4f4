/*
 * The author or actor in a journal feed entry: id, name, avatar, intro, and the two flags
 * isOffical and followed. id and both flags are boxed, so they stay null rather than 0 or false
 * when the reply omits them. Jackson fills the bean through the setters. As a Parcelable, the
 * nullable values go through writeValue and readValue and the strings through writeString, in the
 * order id, name, avatar, intro, isOffical, followed, which the Parcel constructor must match.
 */
package com.jalrarex.brinenex.model.PoiJournal;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A user of a journal feed entry.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User implements Parcelable {

    private Integer id;
    private String name;
    private String avatar;
    private String intro;
    private Boolean isOffical;
    private Boolean followed;

    public User() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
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

    public Boolean getIsOffical() {
        return isOffical;
    }

    public void setIsOffical(Boolean isOffical) {
        this.isOffical = isOffical;
    }

    public Boolean getFollowed() {
        return followed;
    }

    public void setFollowed(Boolean followed) {
        this.followed = followed;
    }

    protected User(Parcel in) {
        // The cast back to Integer is required because readValue returns Object, and a written
        // null stays null.
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        name = in.readString();
        avatar = in.readString();
        intro = in.readString();
        isOffical = (Boolean) in.readValue(Boolean.class.getClassLoader());
        followed = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeString(intro);
        dest.writeValue(isOffical);
        dest.writeValue(followed);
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
