/*
 * Describes a topic's publisher: an int id, name, avatar and an isOffical flag. Jackson fills it
 * from JSON and ignores unknown keys. It is parcelled field by field in a fixed order that the
 * Parcel constructor repeats. The flag is a boxed Boolean, so it can also be null.
 */
package com.jalrarex.brinenex.model.PoiTopic;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The publisher of a topic.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Publisher implements Parcelable {

    private int id;
    private String name;
    private String avatar;
    /**
     * Boxed so that "not given" (null) stays apart from false; a missing JSON key leaves it null.
     */
    private Boolean isOffical;

    public Publisher() {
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

    public Boolean getIsOffical() {
        return isOffical;
    }

    public void setIsOffical(Boolean isOffical) {
        this.isOffical = isOffical;
    }

    /**
     * Reads the id, the two strings and then the flag in the order writeToParcel writes them.
     */
    protected Publisher(Parcel in) {
        id = in.readInt();
        name = in.readString();
        avatar = in.readString();
        // readValue/writeValue are used because the Boolean may be null: writeValue tags the
        // value's type, including null, so null, true and false all survive the round trip, which
        // writeByte could not do.
        isOffical = (Boolean) in.readValue(Boolean.class.getClassLoader());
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
        dest.writeValue(isOffical);
    }

    public static final Parcelable.Creator<Publisher> CREATOR = new Parcelable.Creator<Publisher>() {
        @Override
        public Publisher createFromParcel(Parcel in) {
            return new Publisher(in);
        }

        @Override
        public Publisher[] newArray(int size) {
            return new Publisher[size];
        }
    };
}
