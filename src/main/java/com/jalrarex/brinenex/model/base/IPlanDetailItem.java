package com.jalrarex.brinenex.model.base;

import android.os.Parcelable;

/**
 * An item of a plan day (day header, place, memo or transport), placed by whichday and seqofday.
 */
public interface IPlanDetailItem extends Parcelable {

    int getItemType();

    String getItemDesc();

    boolean isReadOnly();

    void setReadOnly(boolean isReadOnly);

    String getUUID();

    int getId();

    int getRevision();

    String getDetail();

    void setDetail(String detail);

    int getSeqofDay();

    int getWhichDay();

    void setWhichDay(int whichDay);

    void setSeqOfDay(int seqOfDay);

    void setPlanId(int planId);

    int getPlanId();

    void setAlarmTime(String alarmTime);

    String getAlarmTime();
}
