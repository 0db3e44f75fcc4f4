/*
 * Holds the reply for recommended users to follow: a status and a list of User objects. Jackson
 * fills it from JSON and skips unknown keys. It can be passed between Android components as a
 * Parcelable, and each User is written and rebuilt through User.CREATOR.
 */
package com.jalrarex.brinenex.model.recommendFollow;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Reply of the recommended users to follow.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendFollow implements Parcelable {

    private String status;
    private List<User> users;

    public RecommendFollow() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    /**
     * The order must match writeToParcel: status first, then the typed list. A null list comes
     * back as null.
     */
    protected RecommendFollow(Parcel in) {
        status = in.readString();
        users = in.createTypedArrayList(User.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeTypedList(users);
    }

    public static final Parcelable.Creator<RecommendFollow> CREATOR = new Parcelable.Creator<RecommendFollow>() {
        @Override
        public RecommendFollow createFromParcel(Parcel in) {
            return new RecommendFollow(in);
        }

        @Override
        public RecommendFollow[] newArray(int size) {
            return new RecommendFollow[size];
        }
    };
}
