/*
 * Binds the product index reply from JSON and copies it across a Parcel. Each Datum in data is one
 * category, and each Datum is parcelled in turn through its own CREATOR.
 */
package com.jalrarex.brinenex.model.allProduct;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Reply of the product index: one entry per category.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AllProduct implements Parcelable {

    private String status;
    /**
     * Null when the reply has no data field.
     */
    private List<Datum> data;

    public AllProduct() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<Datum> getData() {
        return data;
    }

    public void setData(List<Datum> data) {
        this.data = data;
    }

    protected AllProduct(Parcel in) {
        status = in.readString();
        // Uses Datum.CREATOR to rebuild each entry. A list written as null comes back as null, not
        // as an empty list.
        data = in.createTypedArrayList(Datum.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        // Writes status first and the list second, matching the read order in the Parcel
        // constructor.
        dest.writeTypedList(data);
    }

    public static final Parcelable.Creator<AllProduct> CREATOR = new Parcelable.Creator<AllProduct>() {
        @Override
        public AllProduct createFromParcel(Parcel in) {
            return new AllProduct(in);
        }

        @Override
        public AllProduct[] newArray(int size) {
            return new AllProduct[size];
        }
    };
}
