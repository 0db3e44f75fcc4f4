/*
 * Describes one image of an impression by its key, its caption text and its pixel size, and is
 * Parcelable so it can be passed along with impression data. Only the caption can change after
 * construction, through setValue. The Parcel constructor reads key, value, width and heigth in the
 * order writeToParcel writes them, so the two sides must change together.
 */
package com.jalrarex.brinenex.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image of an impression: its key (url), the text written for it and its size.
 */
public class PoiImageDesc implements Parcelable {

    public String key;
    public String value;
    public int width;
    public int heigth;

    public PoiImageDesc(String key, String value, int width, int heigth) {
        this.key = key;
        this.value = value;
        this.width = width;
        this.heigth = heigth;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getWidth() {
        return width;
    }

    public int getHeigth() {
        return heigth;
    }

    protected PoiImageDesc(Parcel in) {
        key = in.readString();
        value = in.readString();
        width = in.readInt();
        heigth = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
        dest.writeInt(width);
        dest.writeInt(heigth);
    }

    public static final Parcelable.Creator<PoiImageDesc> CREATOR = new Parcelable.Creator<PoiImageDesc>() {
        @Override
        public PoiImageDesc createFromParcel(Parcel in) {
            return new PoiImageDesc(in);
        }

        @Override
        public PoiImageDesc[] newArray(int size) {
            return new PoiImageDesc[size];
        }
    };
}
