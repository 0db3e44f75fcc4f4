/*
 * Links a user to a plan through the partner table and records where that user stands in it via
 * subscribed_status. Two records describe the same link when plan_id and user_id match, regardless
 * of id or status. Records parcel through writeToParcel and the public Parcel constructor in one
 * fixed order.
 */
package com.jalrarex.brinenex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "partner")
public class Partner extends BaseEntity implements Parcelable {

    /**
     * Allowed values for subscribed_status, from 0 for none through 6 for a deleted plan.
     */
    public static final int SUBSCRIBED_STATUS_NONE = 0;
    public static final int SUBSCRIBED_STATUS_WAITING = 1;
    public static final int SUBSCRIBED_STATUS_JOINED = 2;
    public static final int SUBSCRIBED_STATUS_REFUSED = 3;
    public static final int SUBSCRIBED_STATUS_REJECTED = 4;
    public static final int SUBSCRIBED_STATUS_LEAVE = 5;
    public static final int SUBSCRIBED_STATUS_PLAN_DELETED = 6;

    @DatabaseField(id = true)
    public Integer id;

    @DatabaseField
    public int plan_id;

    @DatabaseField
    public int user_id;

    @DatabaseField
    public int subscribed_status;

    public Partner() {
    }

    public Partner(Parcel in) {
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        plan_id = in.readInt();
        user_id = in.readInt();
        subscribed_status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeInt(plan_id);
        dest.writeInt(user_id);
        dest.writeInt(subscribed_status);
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof Partner) {
            return plan_id == ((Partner) o).plan_id && user_id == ((Partner) o).user_id;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals; plan_id 2 and user_id 5 give 31*2+5 = 67.
        return 31 * plan_id + user_id;
    }
}
