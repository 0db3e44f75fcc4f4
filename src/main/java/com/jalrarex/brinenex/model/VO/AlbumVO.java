/*
 * Album data with public fields: four strings and two counts. It carries no Jackson annotation.
 * Parcelling writes the strings first and then the two ints, and the Parcel constructor reads them
 * back in that same order.
 */
package com.jalrarex.brinenex.model.VO;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An album (photo collection) of an event, with its route and theme counts.
 */
public class AlbumVO implements Parcelable {

    public String title;
    public String image;
    public String url;
    public String share_url;
    public int routes_count;
    public int themes_count;

    public AlbumVO() {
    }

    /**
     * Must match writeToParcel: title, image, url, share_url, then routes_count and themes_count.
     */
    protected AlbumVO(Parcel in) {
        title = in.readString();
        image = in.readString();
        url = in.readString();
        share_url = in.readString();
        routes_count = in.readInt();
        themes_count = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(image);
        dest.writeString(url);
        dest.writeString(share_url);
        dest.writeInt(routes_count);
        dest.writeInt(themes_count);
    }

    public static final Parcelable.Creator<AlbumVO> CREATOR = new Parcelable.Creator<AlbumVO>() {
        @Override
        public AlbumVO createFromParcel(Parcel in) {
            return new AlbumVO(in);
        }

        @Override
        public AlbumVO[] newArray(int size) {
            return new AlbumVO[size];
        }
    };
}
