/*
 * A journal feed entry: an id, a time, a subtype, the acting user, and a payload carrying the
 * journal and its author, plus a hasCancel flag that defaults to false. Jackson fills it from the
 * reply, and hasCancel also has its own setter. time and subType are boxed, so a missing value
 * stays null, and writeValue and readValue carry that null through the parcel. Writing and reading
 * follow one order: id, time, subType, user, payload, hasCancel.
 */
package com.jalrarex.brinenex.model.PoiJournal;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A feed entry about a journal: who acted on it (liked or reposted), and when. hasCancel marks a follow action cancelled from the feed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PoiJournal implements Parcelable {

    private int id;
    private Long time;
    private Integer subType;
    private User user;
    private Payload payload;
    private boolean hasCancel;

    public PoiJournal() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Integer getSubType() {
        return subType;
    }

    public void setSubType(Integer subType) {
        this.subType = subType;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Payload getPayload() {
        return payload;
    }

    public void setPayload(Payload payload) {
        this.payload = payload;
    }

    public void setHasCancel(boolean hasCancel) {
        this.hasCancel = hasCancel;
    }

    public boolean isHasCancel() {
        return hasCancel;
    }

    protected PoiJournal(Parcel in) {
        id = in.readInt();
        time = (Long) in.readValue(Long.class.getClassLoader());
        // readValue returns Object, hence the casts; a null written by writeValue comes back as
        // null rather than 0.
        subType = (Integer) in.readValue(Integer.class.getClassLoader());
        user = in.readParcelable(User.class.getClassLoader());
        payload = in.readParcelable(Payload.class.getClassLoader());
        // Any non-zero byte reads as true, and writeToParcel writes only 1 or 0.
        hasCancel = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeValue(time);
        dest.writeValue(subType);
        dest.writeParcelable(user, flags);
        dest.writeParcelable(payload, flags);
        dest.writeByte((byte) (hasCancel ? 1 : 0));
    }

    public static final Parcelable.Creator<PoiJournal> CREATOR = new Parcelable.Creator<PoiJournal>() {
        @Override
        public PoiJournal createFromParcel(Parcel in) {
            return new PoiJournal(in);
        }

        @Override
        public PoiJournal[] newArray(int size) {
            return new PoiJournal[size];
        }
    };
}
