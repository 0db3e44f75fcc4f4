package com.jalrarex.brinenex.common.logic;

import android.os.Parcel;

/**
 * A ListItem wrapping a data object, which must be Parcelable or Serializable to travel.
 */
abstract class DataItem implements ListItem {

    private final Object data;

    DataItem(Object data) {
        this.data = data;
    }

    DataItem(Parcel in) {
        data = in.readValue(DataItem.class.getClassLoader());
    }

    public Object getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(data);
    }
}
