/*
 * Pairs one TagCategoryVO with a list of string items and moves both through a Parcel, the
 * category first and the strings second.
 */
package com.jalrarex.brinenex.model.VO;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TagTotalVO implements Parcelable {

    public TagCategoryVO tagCategoryVO;

    public List<String> items;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.tagCategoryVO, flags);
        dest.writeStringList(items);
    }

    public TagTotalVO() {
    }

    /**
     * The TagCategoryVO class loader lets readParcelable resolve the nested object. items gets a
     * new list because readStringList fills the one passed in.
     */
    private TagTotalVO(Parcel in) {
        this.tagCategoryVO = in.readParcelable(TagCategoryVO.class.getClassLoader());
        this.items = new ArrayList<String>();
        in.readStringList(items);
    }

    public static final Parcelable.Creator<TagTotalVO> CREATOR = new Parcelable.Creator<TagTotalVO>() {
        public TagTotalVO createFromParcel(Parcel source) {
            return new TagTotalVO(source);
        }

        public TagTotalVO[] newArray(int size) {
            return new TagTotalVO[size];
        }
    };
}
