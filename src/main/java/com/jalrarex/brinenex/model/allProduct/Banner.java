/*
 * Holds a category banner's image and link and copies them across a Parcel as two strings. The
 * strings are read back in the same order they are written.
 */
package com.jalrarex.brinenex.model.allProduct;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The banner of a product category: image and link.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Banner implements Parcelable {

    private String img;
    private String url;

    public Banner() {
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Reads img before url to match writeToParcel; swapping either side would exchange the two
     * values.
     */
    protected Banner(Parcel in) {
        img = in.readString();
        url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(img);
        // writeString accepts null, so a banner without a url round-trips with url still null.
        dest.writeString(url);
    }

    public static final Parcelable.Creator<Banner> CREATOR = new Parcelable.Creator<Banner>() {
        @Override
        public Banner createFromParcel(Parcel in) {
            return new Banner(in);
        }

        @Override
        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };
}
