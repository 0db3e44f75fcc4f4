/*
 * Holds a tag's name and image and parcels them as two strings, name then image, which the private
 * Parcel constructor reads back in the same order through CREATOR.
 */
package com.jalrarex.brinenex.model.VO;

import android.os.Parcel;
import android.os.Parcelable;

public class TagVO implements Parcelable {

    public String name;
    public String image;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.image);
    }

    public TagVO() {
    }

    private TagVO(Parcel in) {
        this.name = in.readString();
        this.image = in.readString();
    }

    public static final Parcelable.Creator<TagVO> CREATOR = new Parcelable.Creator<TagVO>() {
        public TagVO createFromParcel(Parcel source) {
            return new TagVO(source);
        }

        public TagVO[] newArray(int size) {
            return new TagVO[size];
        }
    };
}
