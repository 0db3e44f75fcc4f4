/*
 * A place paired with a distance and a type value; the place and distance cross a Parcel in that
 * order.
 */
package com.jalrarex.brinenex.model.VO;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrarex.brinenex.model.Location;

public class LocationVO implements Parcelable {

    public Location location;
    public int type;
    public double distance;

    public LocationVO() { }

    /**
     * Reads location first and distance second, matching writeToParcel; a null location is written
     * and read back as null.
     */
    private LocationVO(Parcel in) {
        location = in.readParcelable(Location.class.getClassLoader());
        distance = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flags are fixed at 0 here instead of passing the caller's flags to the nested Location.
        dest.writeParcelable(location, 0);
        dest.writeDouble(distance);
    }

    public static final Creator<LocationVO> CREATOR = new Creator<LocationVO>() {
        @Override
        public LocationVO createFromParcel(Parcel in) {
            return new LocationVO(in);
        }

        @Override
        public LocationVO[] newArray(int size) {
            return new LocationVO[size];
        }
    };
}
