/*
 * Holds one name/value pair that Jackson fills from JSON, ignoring unknown keys, and that Android
 * can pass between components as a Parcelable. The two strings are written and read in a fixed
 * order.
 */
package com.jalrarex.brinenex.model.orderWriteInfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Condition of a field: the field it depends on and the value.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Depends implements Parcelable {

    private String name;
    private String value;

    public Depends() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Reads name and then value, the order writeToParcel writes them. Swapping either side would
     * swap the two fields on the receiving end.
     */
    protected Depends(Parcel in) {
        name = in.readString();
        value = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
    }

    public static final Parcelable.Creator<Depends> CREATOR = new Parcelable.Creator<Depends>() {
        @Override
        public Depends createFromParcel(Parcel in) {
            return new Depends(in);
        }

        @Override
        public Depends[] newArray(int size) {
            return new Depends[size];
        }
    };
}
