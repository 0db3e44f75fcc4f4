/*
 * Minimal IFindItemVO made of a url, place_id and place_name_cn. The title is the Chinese place
 * name, the subtitle and event are empty strings, the image is null, the type is 0 and there is no
 * mask. It has no Jackson annotation, and the three strings are parcelled in a fixed order.
 */
package com.jalrarex.brinenex.model.VO;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A find item known only by its url (and, from the web pages, its place), handed to the route
 * and theme detail screens, which load the rest by the url.
 */
public class FindItemVO implements IFindItemVO {

    public String url;
    public String place_id;
    public String place_name_cn;

    public FindItemVO() {
    }

    /**
     * The title comes from place_name_cn, which is null if it was never set.
     */
    @Override
    public String getTitle() {
        return place_name_cn;
    }

    @Override
    public String getSubTitle() {
        return "";
    }

    /**
     * Returns null rather than an empty string, so list code that shows images must handle a
     * missing one.
     */
    @Override
    public String getImage() {
        return null;
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * Always 0, whatever fields are set.
     */
    @Override
    public int getType() {
        return 0;
    }

    @Override
    public String getEvent() {
        return "";
    }

    @Override
    public boolean getHasMask() {
        return false;
    }

    /**
     * Reads url, place_id and place_name_cn in the order writeToParcel writes them.
     */
    protected FindItemVO(Parcel in) {
        url = in.readString();
        place_id = in.readString();
        place_name_cn = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(place_id);
        dest.writeString(place_name_cn);
    }

    public static final Parcelable.Creator<FindItemVO> CREATOR = new Parcelable.Creator<FindItemVO>() {
        @Override
        public FindItemVO createFromParcel(Parcel in) {
            return new FindItemVO(in);
        }

        @Override
        public FindItemVO[] newArray(int size) {
            return new FindItemVO[size];
        }
    };
}
