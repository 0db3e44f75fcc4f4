/*
 * Holds a total count and a list of DiscoveryItemVO entries, parceled as an int followed by a
 * typed list.
 */
package com.jalrarex.brinenex.model.VO;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;

import java.util.ArrayList;
import java.util.List;

public class TagDetailVO implements Parcelable {

    public int total;

    public List<DiscoveryItemVO> items;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.total);
        dest.writeTypedList(items);
    }

    public TagDetailVO() {
    }

    /**
     * Reads total, then items, in writeToParcel's order. items is made empty first because
     * readTypedList fills the list it is handed, and DiscoveryItemVO.CREATOR builds each element.
     */
    private TagDetailVO(Parcel in) {
        this.total = in.readInt();

        if (items == null) {
            this.items = new ArrayList<DiscoveryItemVO>();
        }
        in.readTypedList(this.items, DiscoveryItemVO.CREATOR);
    }

    public static final Parcelable.Creator<TagDetailVO> CREATOR = new Parcelable.Creator<TagDetailVO>() {
        public TagDetailVO createFromParcel(Parcel source) {
            return new TagDetailVO(source);
        }

        public TagDetailVO[] newArray(int size) {
            return new TagDetailVO[size];
        }
    };
}
