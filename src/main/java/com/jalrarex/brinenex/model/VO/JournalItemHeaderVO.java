/*
 * A day header that implements IDaily, with day number, departure date, weekday, destinations,
 * highlights and a location count. isSection always returns true, which marks it as a section row
 * among the IDaily items. The IDaily getters map onto the fields under different names: getDesc
 * returns dailyHighLights and getDate returns departureDate. locationCount has no IDaily getter
 * but is still parcelled. The Parcel constructor reads the six values in writeToParcel's order.
 */
package com.jalrarex.brinenex.model.VO;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrarex.brinenex.model.service.IDaily;

/**
 * The header of one day of a journal or route: day, date and places.
 */
public class JournalItemHeaderVO implements IDaily, Parcelable {

    public int day;
    public String departureDate;
    public String weekDay;
    public String destinations;
    public String dailyHighLights;
    public int locationCount;

    public JournalItemHeaderVO() {
    }

    /**
     * Always true, so any code that tests isSection treats this object as a header and not as an
     * item.
     */
    @Override
    public boolean isSection() {
        return true;
    }

    @Override
    public int getDay() {
        return day;
    }

    /**
     * The description is the day's highlights text, not a separate field.
     */
    @Override
    public String getDesc() {
        return dailyHighLights;
    }

    @Override
    public String getDate() {
        return departureDate;
    }

    @Override
    public String getWeekDay() {
        return weekDay;
    }

    @Override
    public String getDestinations() {
        return destinations;
    }

    /**
     * Order must match writeToParcel: the day, four strings, then locationCount.
     */
    protected JournalItemHeaderVO(Parcel in) {
        day = in.readInt();
        departureDate = in.readString();
        weekDay = in.readString();
        destinations = in.readString();
        dailyHighLights = in.readString();
        locationCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(day);
        dest.writeString(departureDate);
        dest.writeString(weekDay);
        dest.writeString(destinations);
        dest.writeString(dailyHighLights);
        dest.writeInt(locationCount);
    }

    public static final Parcelable.Creator<JournalItemHeaderVO> CREATOR = new Parcelable.Creator<JournalItemHeaderVO>() {
        @Override
        public JournalItemHeaderVO createFromParcel(Parcel in) {
            return new JournalItemHeaderVO(in);
        }

        @Override
        public JournalItemHeaderVO[] newArray(int size) {
            return new JournalItemHeaderVO[size];
        }
    };
}
