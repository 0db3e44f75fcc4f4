/*
 * Holds a user-defined point of interest stored in the custom_poi table, keyed by a uuid string,
 * and carries it between Android components as a Parcelable. Values leave through writeToParcel
 * and come back through CREATOR. CREATOR calls the private Parcel constructor, which reads the
 * same fields in the same order.
 */
package com.jalrarex.brinenex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "custom_poi")
public class CustomPoi extends BaseEntity implements Parcelable {

    @DatabaseField(id = true)
    public String uuid;

    @DatabaseField
    public int user_id;

    @DatabaseField
    public String name;

    @DatabaseField
    public String destination;

    @DatabaseField
    public String address;

    @DatabaseField
    public String transportation;

    @DatabaseField
    public double latitude;

    @DatabaseField
    public double longitude;

    @DatabaseField
    public int poi_id;

    @DatabaseField
    public String opening;

    @DatabaseField
    public String fee;

    @DatabaseField
    public int revision;

    /**
     * Not annotated, so the database never stores it; it lives only in memory and in parcels. It
     * starts at a fixed default label when an instance comes from the no-argument constructor.
     */
    public String category = "其它";

    public CustomPoi() {
    }

    private CustomPoi(Parcel in) {
        uuid = in.readString();
        user_id = in.readInt();
        name = in.readString();
        destination = in.readString();
        address = in.readString();
        transportation = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        poi_id = in.readInt();
        opening = in.readString();
        fee = in.readString();
        revision = in.readInt();
        // category is read last because writeToParcel writes it last; a new field must be inserted
        // at the same position in both methods.
        category = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeInt(user_id);
        dest.writeString(name);
        dest.writeString(destination);
        dest.writeString(address);
        dest.writeString(transportation);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(poi_id);
        dest.writeString(opening);
        dest.writeString(fee);
        dest.writeInt(revision);
        dest.writeString(category);
    }

    public static final Parcelable.Creator<CustomPoi> CREATOR = new Parcelable.Creator<CustomPoi>() {
        @Override
        public CustomPoi createFromParcel(Parcel source) {
            return new CustomPoi(source);
        }

        @Override
        public CustomPoi[] newArray(int size) {
            return new CustomPoi[size];
        }
    };
}
