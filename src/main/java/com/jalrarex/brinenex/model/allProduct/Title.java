/*
 * Holds one styled text fragment and copies it across a Parcel. The size is boxed, so a fragment
 * without a size stays null after JSON binding and after a Parcel round trip.
 */
package com.jalrarex.brinenex.model.allProduct;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A styled text: text, size and colour.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Title implements Parcelable {

    private String text;
    /**
     * Boxed so an absent size reads as null rather than 0.
     */
    private Integer size;
    private String color;

    public Title() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Reads text, size and color in the same order they are written. readValue returns the boxed
     * size, or null if null was written.
     */
    protected Title(Parcel in) {
        text = in.readString();
        size = (Integer) in.readValue(Integer.class.getClassLoader());
        color = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        // writeValue is used because size may be null, which writeInt could not carry.
        dest.writeValue(size);
        dest.writeString(color);
    }

    public static final Parcelable.Creator<Title> CREATOR = new Parcelable.Creator<Title>() {
        @Override
        public Title createFromParcel(Parcel in) {
            return new Title(in);
        }

        @Override
        public Title[] newArray(int size) {
            return new Title[size];
        }
    };
}
