/*
 * Shared state for items of a plan's day schedule: position by day and slot, a uuid, a database
 * id, detail text and a revision, plus an alarm time, plan id and read-only flag that carry no
 * column annotation. The ORMLite annotations map the stored fields. The Parcel constructor reads
 * fields in exactly the order writeToParcel writes them, so the two must change together.
 */
package com.jalrarex.brinenex.model.base.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.jalrarex.brinenex.model.BaseEntity;
import com.jalrarex.brinenex.model.base.IPlanDetailItem;

public class BasePlanDetailItem extends BaseEntity implements IPlanDetailItem, Parcelable {

    public boolean isReadOnly;

    // The annotated fields are the location table's columns when the item is a stored Location.
    @DatabaseField
    public int whichday;
    @DatabaseField
    public int seqofday;

    @DatabaseField
    public String uuid;
    public String alarmTime;
    public int planId;
    /**
     * Marked as the table's id column and kept as Integer so an unset id can stay null; getId
     * reports that case as 0.
     */
    @DatabaseField(id = true)
    public Integer id;
    @DatabaseField
    public String detail;
    @DatabaseField
    public int revision;


    public BasePlanDetailItem() {
    }

    private BasePlanDetailItem(Parcel in) {
        isReadOnly = in.readByte() != 0;
        whichday = in.readInt();
        seqofday = in.readInt();
        uuid = in.readString();
        alarmTime = in.readString();
        // writeValue and readValue carry a null id through the parcel, which writeInt could not.
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        detail = in.readString();
        revision = in.readInt();
    }

    /**
     * The base value is 0; subclasses such as BaseLocation override it with their
     * PlanDetailItemType value.
     */
    public int getItemType() {
        return 0;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // A boolean goes into the parcel as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (isReadOnly ? 1 : 0));
        dest.writeInt(whichday);
        dest.writeInt(seqofday);
        dest.writeString(uuid);
        dest.writeString(alarmTime);
        dest.writeValue(id);
        dest.writeString(detail);
        dest.writeInt(revision);
    }

    public boolean isReadOnly() {
        return isReadOnly;
    }

    public String getUUID() {
        return uuid;
    }

    public int getId() {
        if (id != null)
            return id;
        else
            return 0;
    }

    public int getRevision() {
        return revision;
    }

    public String getDetail() {
        return detail;
    }

    public int getSeqofDay() {
        return seqofday;
    }

    public int getWhichDay() {
        return whichday;
    }

    public void setWhichDay(int whichDay) {
        this.whichday = whichDay;
    }

    public void setSeqOfDay(int seqOfDay) {
        this.seqofday = seqOfDay;
    }

    public void setReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public int getPlanId() {
        return planId;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    @Override
    public void setAlarmTime(String alarmTime) {
        this.alarmTime = alarmTime;
    }

    @Override
    public String getAlarmTime() {
        return alarmTime;
    }

    public String getItemDesc() {
        return "basePlanDetailItem";
    }
}
