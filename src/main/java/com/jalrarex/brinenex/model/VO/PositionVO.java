/*
 * Carries a main coordinate pair, a second img_ pair and a city name, and serializes through an
 * Android Parcel. writeToParcel and the protected Parcel constructor exchange only the four
 * doubles, in matching order. cityName is not written, so a copy rebuilt from a Parcel has it
 * null.
 */
package com.jalrarex.brinenex.model.VO;

import android.os.Parcel;
import android.os.Parcelable;

public class PositionVO implements Parcelable {

    public static final Creator<PositionVO> CREATOR = new Creator<PositionVO>() {
        @Override
        public PositionVO createFromParcel(Parcel in) {
            return new PositionVO(in);
        }

        @Override
        public PositionVO[] newArray(int size) {
            return new PositionVO[size];
        }
    };

    public double latitude;
    public double longitude;
    public double img_latitude;
    public double img_longitude;
    public String cityName;

    public PositionVO() {
    }

    /**
     * Leaves img_latitude and img_longitude at their default 0.0 and cityName at null.
     */
    public PositionVO(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public PositionVO(double latitude, double longitude, double img_latitude, double img_longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.img_latitude = img_latitude;
        this.img_longitude = img_longitude;
    }

    @Override
    public String toString() {
        // Prints only the main pair and leaves out the img_ pair and cityName, so (31.2, 121.5)
        // gives "PositionVO [latitude=31.2, longitude=121.5]".
        return "PositionVO [latitude=" + latitude + ", longitude=" + longitude + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(img_latitude);
        dest.writeDouble(img_longitude);
    }

    protected PositionVO(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        img_latitude = in.readDouble();
        img_longitude = in.readDouble();
    }
}
