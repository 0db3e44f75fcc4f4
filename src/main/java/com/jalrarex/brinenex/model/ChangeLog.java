/*
 * Maps a row of the change_log table through ORMLite annotations and lets the same record travel
 * inside an Android Parcel. writeToParcel and the private Parcel constructor must handle the
 * fields in one identical order. CREATOR is what the platform calls to rebuild an instance from
 * that stream.
 */
package com.jalrarex.brinenex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "change_log")
public class ChangeLog extends BaseEntity implements Parcelable {

    /**
     * Primary key set by the code that builds the row rather than generated by the database; as an
     * Integer it can still be null before a value is assigned.
     */
    @DatabaseField(id = true)
    public Integer id;

    @DatabaseField
    public int user;

    @DatabaseField
    public Integer entity;

    @DatabaseField
    public String uniqueId;

    @DatabaseField
    public Integer changeType;

    @DatabaseField
    public Integer revision;

    @DatabaseField
    public String attributes;

    @DatabaseField
    public Integer timestamp;

    @DatabaseField
    public String uuid;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Boxed fields go through writeValue so a null survives the trip, and the matching
        // readValue casts it back. The read order in the constructor must mirror this write order
        // field for field.
        dest.writeValue(id);
        dest.writeInt(user);
        dest.writeValue(entity);
        dest.writeString(uniqueId);
        dest.writeValue(changeType);
        dest.writeValue(revision);
        dest.writeString(attributes);
        dest.writeValue(timestamp);
        dest.writeString(uuid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ChangeLog() {
    }

    private ChangeLog(Parcel in) {
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        user = in.readInt();
        entity = (Integer) in.readValue(Integer.class.getClassLoader());
        uniqueId = in.readString();
        changeType = (Integer) in.readValue(Integer.class.getClassLoader());
        revision = (Integer) in.readValue(Integer.class.getClassLoader());
        attributes = in.readString();
        timestamp = (Integer) in.readValue(Integer.class.getClassLoader());
        uuid = in.readString();
    }

    public static final Parcelable.Creator<ChangeLog> CREATOR = new Parcelable.Creator<ChangeLog>() {
        public ChangeLog createFromParcel(Parcel in) {
            return new ChangeLog(in);
        }

        public ChangeLog[] newArray(int size) {
            return new ChangeLog[size];
        }
    };
}
