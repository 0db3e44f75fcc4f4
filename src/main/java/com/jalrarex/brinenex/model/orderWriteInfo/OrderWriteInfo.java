/*
 * Holds the reply for a product's order form: a status string and a list of Datum groups that
 * Jackson fills from JSON, skipping unknown keys. The whole reply can be passed between Android
 * components as a Parcelable, with each Datum written through its own CREATOR.
 */
package com.jalrarex.brinenex.model.orderWriteInfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Reply of the order form of a product: its groups of fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderWriteInfo implements Parcelable {

    private String status;
    private List<Datum> data;

    public OrderWriteInfo() {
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

    /**
     * Reads the status first and then the list, matching writeToParcel. A null list survives the
     * round trip as null.
     */
    protected OrderWriteInfo(Parcel in) {
        status = in.readString();
        data = in.createTypedArrayList(Datum.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeTypedList(data);
    }

    public static final Parcelable.Creator<OrderWriteInfo> CREATOR = new Parcelable.Creator<OrderWriteInfo>() {
        @Override
        public OrderWriteInfo createFromParcel(Parcel in) {
            return new OrderWriteInfo(in);
        }

        @Override
        public OrderWriteInfo[] newArray(int size) {
            return new OrderWriteInfo[size];
        }
    };
}
