/*
 * Serves both as an ORMLite row of the daily table and as a Parcelable value passed between
 * Android components. Only the fields marked @DatabaseField are stored, keyed by id; the four
 * display fields after them travel in the parcel but not in the table. The private Parcel
 * constructor must read values in exactly the order writeToParcel writes them, and CREATOR is the
 * entry point Android uses to rebuild an instance.
 */
package com.jalrarex.brinenex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrarex.brinenex.model.service.IDaily;

/**
 * The note of one day of a plan (stored), also the day header of the journal lists. day is
 * zero-based. departureDate, weekday, destinations and locationCount are filled for display
 * only.
 */
@DatabaseTable(tableName = "daily")
public class Daily extends BaseEntity implements IDaily {

    /**
     * Boxed Integer so the key can be null; the parcel writes it with writeValue, which also
     * carries null, instead of writeInt.
     */
    @DatabaseField(id = true)
    public Integer id;

    @DatabaseField
    public int day;

    @DatabaseField
    public String uuid;

    @DatabaseField
    public String plan_uuid;

    @DatabaseField
    public String desc;

    @DatabaseField
    public int revision;

    public String departureDate;
    public String weekday;
    public String destinations;
    public int locationCount;

    public Daily() {
    }

    public String getUUID() {
        return uuid;
    }

    /**
     * Returns true for every instance, marking each Daily as a section entry.
     */
    @Override
    public boolean isSection() {
        return true;
    }

    @Override
    public int getDay() {
        return day;
    }

    @Override
    public String getDesc() {
        return desc;
    }

    @Override
    public String getDate() {
        return departureDate;
    }

    @Override
    public String getWeekDay() {
        return weekday;
    }

    @Override
    public String getDestinations() {
        return destinations;
    }

    /**
     * Mirrors writeToParcel field for field; adding or reordering a field in one without the other
     * shifts every later read.
     */
    private Daily(Parcel in) {
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        day = in.readInt();
        uuid = in.readString();
        plan_uuid = in.readString();
        desc = in.readString();
        revision = in.readInt();
        departureDate = in.readString();
        weekday = in.readString();
        destinations = in.readString();
        locationCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeInt(day);
        dest.writeString(uuid);
        dest.writeString(plan_uuid);
        dest.writeString(desc);
        dest.writeInt(revision);
        dest.writeString(departureDate);
        dest.writeString(weekday);
        dest.writeString(destinations);
        dest.writeInt(locationCount);
    }

    public static final Parcelable.Creator<Daily> CREATOR = new Parcelable.Creator<Daily>() {
        @Override
        public Daily createFromParcel(Parcel in) {
            return new Daily(in);
        }

        @Override
        public Daily[] newArray(int size) {
            return new Daily[size];
        }
    };
}
