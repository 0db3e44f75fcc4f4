/*
 * Nearby places: a total plus a list of LocationVO entries that are parceled in that order.
 */
package com.jalrarex.brinenex.model.VO;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 周围地点
 *
 */
public class LocationNearVO implements Parcelable{

    /**
     * Travels separately from the list, so it need not equal locationVOList.size().
     */
    public int total;

    public List<LocationVO> locationVOList;

    public LocationNearVO() {
    }

    /**
     * The list is still null at this point, so it is created before readTypedList fills it, and an
     * empty or null list written by writeToParcel comes back as an empty list.
     */
    private LocationNearVO(Parcel in) {
        total = in.readInt();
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
        dest.writeInt(total);
        dest.writeTypedList(locationVOList);
    }

    public static final Creator<LocationNearVO> CREATOR = new Creator<LocationNearVO>() {
        @Override
        public LocationNearVO createFromParcel(Parcel in) {
            return new LocationNearVO(in);
        }

        @Override
        public LocationNearVO[] newArray(int size) {
            return new LocationNearVO[size];
        }
    };
}
