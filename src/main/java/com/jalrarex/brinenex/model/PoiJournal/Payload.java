/*
 * Pairs a journal with its author for a journal feed entry, with Jackson filling both through the
 * setters. As a Parcelable it nests User and then Journal with writeParcelable. The Parcel
 * constructor reads them back in that order with each class's own loader, so either may be null
 * and each is rebuilt by its own CREATOR.
 */
package com.jalrarex.brinenex.model.PoiJournal;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The journal of a feed entry and its author.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Payload implements Parcelable {

    private User user;
    private Journal journal;

    public Payload() {
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Journal getJournal() {
        return journal;
    }

    public void setJournal(Journal journal) {
        this.journal = journal;
    }

    protected Payload(Parcel in) {
        // User resolves to this package's User class, the journal feed user, because both sit in
        // the same package.
        user = in.readParcelable(User.class.getClassLoader());
        journal = in.readParcelable(Journal.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(user, flags);
        dest.writeParcelable(journal, flags);
    }

    public static final Parcelable.Creator<Payload> CREATOR = new Parcelable.Creator<Payload>() {
        @Override
        public Payload createFromParcel(Parcel in) {
            return new Payload(in);
        }

        @Override
        public Payload[] newArray(int size) {
            return new Payload[size];
        }
    };
}
