/*
 * Holds one stop of a train route (station name, arrival and departure time strings and a day
 * number) and passes it between Android components as a Parcelable. Equality and hashing rest only
 * on the station name, so collections treat two stops with the same name as one.
 */
package com.jalrarex.brinenex.model.VO.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrarex.brinenex.util.StrUtils;

public class TrainStationVO implements Parcelable {

    public String station;
    public String arrivalTime;
    public String departureTime;
    public int day;

    public TrainStationVO() {

    }

    public TrainStationVO(String station) {
        this.station = station;
    }

    /**
     * An empty or null station never equals anything, not even this object. A named station
     * matches another stop, or a bare String, with the same name, so a list of stops can be
     * searched by name.
     */
    @Override
    public boolean equals(Object o) {
        if (StrUtils.isEmpty(station)) {
            return false;
        }
        if (o instanceof TrainStationVO) {
            TrainStationVO other = (TrainStationVO) o;
            return this.station.equals(other.station);
        } else if (o instanceof String) {
            String otherStation = (String) o;
            return this.station.equals(otherStation);
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return station == null ? 0 : station.hashCode();
    }

    private TrainStationVO(Parcel in) {
        station = in.readString();
        arrivalTime = in.readString();
        departureTime = in.readString();
        day = in.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(station);
        dest.writeString(arrivalTime);
        dest.writeString(departureTime);
        dest.writeInt(day);
    }

    public static final Creator<TrainStationVO> CREATOR = new Creator<TrainStationVO>() {
        @Override
        public TrainStationVO createFromParcel(Parcel in) {
            return new TrainStationVO(in);
        }

        @Override
        public TrainStationVO[] newArray(int size) {
            return new TrainStationVO[size];
        }
    };

}
