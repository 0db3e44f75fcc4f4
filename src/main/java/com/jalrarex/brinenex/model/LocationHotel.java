package com.jalrarex.brinenex.model;

/**
 * Whether a day is checked when a hotel is added to the days of a plan.
 */
public class LocationHotel {

    public boolean isCheck;

    public LocationHotel() {
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
