/*
 * Holds the four text fields of a location-list header and moves them through an Android Parcel.
 * writeToParcel and the private Parcel constructor must handle dayName, date, weekday and
 * locationName in the same order, because a Parcel carries no field names.
 */
package com.jalrarex.brinenex.model.VO;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrarex.brinenex.model.base.impl.BaseDayItem;

public class LocationListItemHeaderVO extends BaseDayItem implements Parcelable {

    public static final Creator<LocationListItemHeaderVO> CREATOR = new Creator<LocationListItemHeaderVO>() {
        @Override
        public LocationListItemHeaderVO createFromParcel(Parcel in) {
            return new LocationListItemHeaderVO(in);
        }

        @Override
        public LocationListItemHeaderVO[] newArray(int size) {
            return new LocationListItemHeaderVO[size];
        }
    };

    public String dayName;
    public String date;
    public String weekday;
    public String locationName;

    public LocationListItemHeaderVO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dayName);
        dest.writeString(date);
        dest.writeString(weekday);
        dest.writeString(locationName);
    }

    /**
     * Reads the strings back in the order writeToParcel wrote them, and a null string that was
     * written comes back as null.
     */
    private LocationListItemHeaderVO(Parcel in) {
        dayName = in.readString();
        date = in.readString();
        weekday = in.readString();
        locationName = in.readString();
    }
}
