/*
 * Maps a travel plan row in the plan table and carries it across Android components as a
 * Parcelable, including its list of PlanDestination entries. writeToParcel and the private Parcel
 * constructor walk the same fields in the same order, finishing with the typed destination list.
 * CREATOR ties both to the platform. Equality and hashing rest only on id, so two plans with the
 * same id match even if other fields differ.
 */
package com.jalrarex.brinenex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 计划实体类
 */
@DatabaseTable(tableName = "plan")
public class Plan extends BaseEntity implements Parcelable {

    @DatabaseField(id = true)
    public Integer id;

    @DatabaseField
    public String title;

    @DatabaseField
    public int duration;

    @DatabaseField
    public String createdate;

    @DatabaseField
    public int uid;

    @DatabaseField
    public String destination;

    @DatabaseField
    public int changed;

    @DatabaseField
    public int server_id;

    @DatabaseField
    public String version;

    @DatabaseField
    public boolean cover_changed;

    @DatabaseField
    public String cover_name;

    @DatabaseField
    public String owner;

    /**
     * New plans start public with notes not public, using 1 and 0 as on and off values.
     */
    @DatabaseField
    public int is_public = 1;

    @DatabaseField
    public int is_notes_public = 0;

    @DatabaseField
    public String departure_date;

    @DatabaseField
    public Integer revision;

    @DatabaseField
    public String uuid;

    @DatabaseField
    public int max_revision;

    /**
     * 参与人数
     */
    @DatabaseField
    public int partner_count;

    /**
     * 环信群聊ID
     */
    @DatabaseField
    public String hx_group_id;

    /**
     * 群聊头像
     */
    @DatabaseField
    public String group_avatar;

    /**
     * 出发时间
     */
    @DatabaseField
    public String departure_time;

    /**
     * 行程紧凑程度
     */
    @DatabaseField
    public String compact_degree;

    /**
     * 人均支出
     */
    @DatabaseField
    public String capita_spending;

    /**
     * 同行的人
     */
    @DatabaseField
    public String with_whom;

    /**
     * 计划标签
     */
    @DatabaseField
    public String plan_label;

    /**
     * Not annotated, so ORMLite never stores it; it exists only in memory and in parcels.
     */
    public List<PlanDestination> planDestList;

    public Plan() {
    }

    private Plan(Parcel in) {
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        title = in.readString();
        // duration and uid were written with writeValue, which boxes them as Integer, so they are
        // read with readValue and unboxed to match.
        duration = (Integer) in.readValue(Integer.class.getClassLoader());
        createdate = in.readString();
        uid = (Integer) in.readValue(Integer.class.getClassLoader());
        destination = in.readString();
        changed = in.readInt();
        server_id = in.readInt();
        version = in.readString();
        // Same pattern for the boolean: written boxed as Boolean, then read back and unboxed.
        cover_changed = (Boolean) in.readValue(Boolean.class.getClassLoader());
        cover_name = in.readString();
        is_public = in.readInt();
        is_notes_public = in.readInt();
        departure_date = in.readString();
        revision = (Integer) in.readValue(Integer.class.getClassLoader());
        uuid = in.readString();
        max_revision = in.readInt();
        partner_count = in.readInt();
        hx_group_id = in.readString();
        group_avatar = in.readString();
        departure_time = in.readString();
        compact_degree = in.readString();
        capita_spending = in.readString();
        with_whom = in.readString();
        plan_label = in.readString();
        // readTypedList fills an existing list rather than returning a new one, so a list has to
        // exist before the call; in a fresh object the field starts null.
        if (this.planDestList == null) {
            this.planDestList = new ArrayList<>();
        }
        in.readTypedList(this.planDestList, PlanDestination.CREATOR);
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof Plan) {
            // Both ids must be non-null and equal by value, and comparing intValue avoids
            // comparing Integer references. A plan with a null id compares unequal.
            if (((Plan) o).id != null && this.id != null && ((Plan) o).id.intValue() == this.id.intValue()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Matches equals: plans with the same id share a hash, and a null id hashes to 0.
        return id != null ? id.intValue() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(title);
        dest.writeValue(duration);
        dest.writeString(createdate);
        dest.writeValue(uid);
        dest.writeString(destination);
        dest.writeInt(changed);
        dest.writeInt(server_id);
        dest.writeString(version);
        dest.writeValue(cover_changed);
        dest.writeString(cover_name);
        dest.writeInt(is_public);
        dest.writeInt(is_notes_public);
        dest.writeString(departure_date);
        dest.writeValue(revision);
        dest.writeString(uuid);
        dest.writeInt(max_revision);
        dest.writeInt(partner_count);
        dest.writeString(hx_group_id);
        dest.writeString(group_avatar);
        dest.writeString(departure_time);
        dest.writeString(compact_degree);
        dest.writeString(capita_spending);
        dest.writeString(with_whom);
        dest.writeString(plan_label);
        // Writing replaces a null list with an empty one, so the reader always finds a list count.
        // The object itself keeps the empty list afterwards.
        if (this.planDestList == null) {
            this.planDestList = new ArrayList<>();
        }
        dest.writeTypedList(this.planDestList);
    }

    public static final Parcelable.Creator<Plan> CREATOR = new Parcelable.Creator<Plan>() {

        public Plan createFromParcel(Parcel in) {
            return new Plan(in);
        }

        public Plan[] newArray(int size) {
            return new Plan[size];
        }
    };
}
