/*
 * A city topic with only a name, url and image. Jackson binds it from JSON and skips unknown keys,
 * and it travels as a Parcelable of three strings. writeString and readString carry null as null,
 * so a topic with missing fields round-trips unchanged. The Parcel constructor must keep the name,
 * url, image order of writeToParcel.
 */
package com.jalrarex.brinenex.model.SerchTopicCity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A topic found for a city.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Topic implements Parcelable {

    private String name;
    private String url;
    private String image;

    public Topic() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Same order as writeToParcel; reordering these three reads would swap the values between
     * fields without any error.
     */
    protected Topic(Parcel in) {
        name = in.readString();
        url = in.readString();
        image = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(image);
    }

    public static final Parcelable.Creator<Topic> CREATOR = new Parcelable.Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel in) {
            return new Topic(in);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };
}
