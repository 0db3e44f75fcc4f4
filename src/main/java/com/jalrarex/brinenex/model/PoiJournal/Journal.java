/*
 * A journal summary inside a feed entry's payload: title, link, background image, destinations and
 * publish time, all kept as strings exactly as the reply gives them. Jackson fills it through the
 * no-arg constructor and setters and skips unknown properties. As a Parcelable it writes the five
 * strings in a fixed order that the Parcel constructor reads back, and CREATOR uses that
 * constructor to rebuild it. A new field must be added at the same position on both sides.
 */
package com.jalrarex.brinenex.model.PoiJournal;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The journal shown in a feed entry.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Journal implements Parcelable {

    private String title;
    private String url;
    private String backgroundImage;
    private String destinations;
    /**
     * Kept as the reply's text; nothing here parses it into a date.
     */
    private String publishedAt;

    public Journal() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public String getDestinations() {
        return destinations;
    }

    public void setDestinations(String destinations) {
        this.destinations = destinations;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public void setPublishedAt(String publishedAt) {
        this.publishedAt = publishedAt;
    }

    protected Journal(Parcel in) {
        title = in.readString();
        url = in.readString();
        backgroundImage = in.readString();
        destinations = in.readString();
        publishedAt = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(backgroundImage);
        dest.writeString(destinations);
        dest.writeString(publishedAt);
    }

    public static final Parcelable.Creator<Journal> CREATOR = new Parcelable.Creator<Journal>() {
        @Override
        public Journal createFromParcel(Parcel in) {
            return new Journal(in);
        }

        @Override
        public Journal[] newArray(int size) {
            return new Journal[size];
        }
    };
}
