/*
 * Describes one piece of text, with an optional size and color, for an order section row. Jackson
 * parses it, and it is parcelled in the order text, size, color.
 */
package com.jalrarex.brinenex.model.app_order_info;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A styled text row of an order section.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Row implements Parcelable {

    private String text;
    /**
     * Boxed so that an absent size stays null instead of defaulting to 0; writeValue and readValue
     * keep that null across a Parcel.
     */
    private Integer size;
    private String color;

    public Row() {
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

    protected Row(Parcel in) {
        text = in.readString();
        // The cast is required because readValue returns Object, and a value written by
        // writeValue(null) reads back as null.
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
        dest.writeValue(size);
        dest.writeString(color);
    }

    public static final Parcelable.Creator<Row> CREATOR = new Parcelable.Creator<Row>() {
        @Override
        public Row createFromParcel(Parcel in) {
            return new Row(in);
        }

        @Override
        public Row[] newArray(int size) {
            return new Row[size];
        }
    };
}
