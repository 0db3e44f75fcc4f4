/*
 * Pairs a time value with a Payload for one feed entry. Jackson fills it from JSON and skips
 * unknown keys. It crosses component boundaries as a Parcelable: the long goes first, then the
 * Payload nested through writeParcelable, and the Parcel constructor reads them back in that
 * order.
 */
package com.jalrarex.brinenex.model.PoiTopic;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A feed entry about a topic.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PoiTopic implements Parcelable {

    /**
     * Kept as a long and defaults to 0 when the JSON omits it.
     */
    private long time;
    private Payload payload;

    public PoiTopic() {
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Payload getPayload() {
        return payload;
    }

    public void setPayload(Payload payload) {
        this.payload = payload;
    }

    /**
     * Must mirror writeToParcel: the long first, then the nested Payload.
     */
    protected PoiTopic(Parcel in) {
        time = in.readLong();
        // A payload that was null when written is read back as null.
        payload = in.readParcelable(Payload.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(time);
        dest.writeParcelable(payload, flags);
    }

    public static final Parcelable.Creator<PoiTopic> CREATOR = new Parcelable.Creator<PoiTopic>() {
        @Override
        public PoiTopic createFromParcel(Parcel in) {
            return new PoiTopic(in);
        }

        @Override
        public PoiTopic[] newArray(int size) {
            return new PoiTopic[size];
        }
    };
}
