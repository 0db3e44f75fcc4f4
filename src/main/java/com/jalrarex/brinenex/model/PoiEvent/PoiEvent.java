/*
 * A feed entry holding an event's time and its Payload, built by Jackson and passed as a
 * Parcelable. time is a primitive long, so an entry without a time reads as 0. The Parcel
 * constructor reads the long and then the nested Payload, matching the order writeToParcel writes
 * them. The payload is rebuilt through Payload's own CREATOR and may be null.
 */
package com.jalrarex.brinenex.model.PoiEvent;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A feed entry about an event.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PoiEvent implements Parcelable {

    private long time;
    private Payload payload;

    public PoiEvent() {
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

    protected PoiEvent(Parcel in) {
        time = in.readLong();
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

    public static final Parcelable.Creator<PoiEvent> CREATOR = new Parcelable.Creator<PoiEvent>() {
        @Override
        public PoiEvent createFromParcel(Parcel in) {
            return new PoiEvent(in);
        }

        @Override
        public PoiEvent[] newArray(int size) {
            return new PoiEvent[size];
        }
    };
}
