/*
 * Holds a search keyword together with the list of matching locations, and parcels the keyword
 * first and the list second.
 */
package com.jalrarex.brinenex.model.VO;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class LocationListVO implements Parcelable {

    public String searchKey;               // 搜索关键字

    public List<LocationVO> locationVOList;

    public LocationListVO() {
    }

    /**
     * The list field starts null on a new instance, so a fresh ArrayList is created before
     * readTypedList appends the parceled LocationVO items.
     */
    private LocationListVO(Parcel in) {
        searchKey = in.readString();
        if (locationVOList == null)
            locationVOList = new ArrayList<>();
        in.readTypedList(locationVOList, LocationVO.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a null marker by writeTypedList, so the matching read adds
        // nothing and leaves an empty list.
        dest.writeString(searchKey);
        dest.writeTypedList(locationVOList);
    }

    public static final Parcelable.Creator<LocationListVO> CREATOR = new Parcelable.Creator<LocationListVO>() {
        @Override
        public LocationListVO createFromParcel(Parcel in) {
            return new LocationListVO(in);
        }

        @Override
        public LocationListVO[] newArray(int size) {
            return new LocationListVO[size];
        }
    };

}
