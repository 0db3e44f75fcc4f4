/*
 * Holds a tag category's name and two image strings and copies them through an Android Parcel,
 * written and read in the same order: name, image, image1.
 */
package com.jalrarex.brinenex.model.VO;

import android.os.Parcel;
import android.os.Parcelable;

public class TagCategoryVO implements Parcelable {

    public static final Creator<TagCategoryVO> CREATOR = new Creator<TagCategoryVO>() {
        @Override
        public TagCategoryVO createFromParcel(Parcel in) {
            return new TagCategoryVO(in);
        }

        @Override
        public TagCategoryVO[] newArray(int size) {
            return new TagCategoryVO[size];
        }
    };

    public String name;
    public String image;
    public String image1;

    public TagCategoryVO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(image1);
    }

    /**
     * Reading out of order would swap values silently, because every field is a string and no type
     * check can catch it.
     */
    private TagCategoryVO(Parcel in) {
        name = in.readString();
        image = in.readString();
        image1 = in.readString();
    }
}
