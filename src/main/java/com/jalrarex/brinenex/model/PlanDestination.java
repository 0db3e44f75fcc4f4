/*
 * Stores one named destination entry for a plan as a row of the plan_destination table, read and
 * written through the ORMLite annotations. encodeJson sends only name and destinations to JSON.
 * Instances pass between Android components as a Parcelable; writeToParcel and the private Parcel
 * constructor must use the same field order.
 */
package com.jalrarex.brinenex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrarex.brinenex.util.StrUtils;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "plan_destination")
public class PlanDestination extends BaseEntity implements Parcelable {
    @DatabaseField(id = true)
    public Integer id;

    @DatabaseField
    public String name;

    @DatabaseField
    public String destinations;

    @DatabaseField
    public Integer plan_id;

    /**
     * Leaves out id and plan_id. A JSONException from put is printed and swallowed, so the caller
     * still gets an object, possibly missing keys.
     */
    public JSONObject encodeJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("name", name);
            jsonObject.put("destinations", destinations);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public boolean equals(Object o) {
        // Two entries are equal only when this one has a non-empty name and both plan_id and name
        // match; the row id is ignored. Entries with an empty name are never equal, not even to
        // themselves.
        if (o instanceof PlanDestination) {
            PlanDestination planDestination = (PlanDestination) o;
            if (!StrUtils.isEmpty(name) && plan_id.equals(planDestination.plan_id)
                    && name.equals(planDestination.name)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used for the Integer fields so that a null id or plan_id survives the
        // round trip. The order here (id, plan_id, name, destinations) is the order the Parcel
        // constructor reads back.
        dest.writeValue(this.id);
        dest.writeValue(this.plan_id);
        dest.writeString(this.name);
        dest.writeString(this.destinations);
    }

    public PlanDestination() {
    }

    private PlanDestination(Parcel in) {
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.plan_id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.name = in.readString();
        this.destinations = in.readString();
    }

    public static final Creator<PlanDestination> CREATOR = new Creator<PlanDestination>() {
        public PlanDestination createFromParcel(Parcel source) {
            return new PlanDestination(source);
        }

        public PlanDestination[] newArray(int size) {
            return new PlanDestination[size];
        }
    };
}
