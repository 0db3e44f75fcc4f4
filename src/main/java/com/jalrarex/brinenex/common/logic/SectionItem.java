/*
 * A list row that heads a section and holds that section's data; isSection returns true, which is
 * what separates it from EntryItem.
 */
package com.jalrarex.brinenex.common.logic;

import android.os.Parcel;

/**
 * A list row that heads a section and carries the section's data.
 */
public class SectionItem extends DataItem {

    public SectionItem(Object data) {
        super(data);
    }

    /**
     * Used only by CREATOR; DataItem reads the data object back from the parcel.
     */
    private SectionItem(Parcel in) {
        super(in);
    }

    @Override
    public boolean isSection() {
        return true;
    }

    /**
     * Parcelable needs this field to rebuild a SectionItem and to make arrays of them.
     */
    public static final Creator<SectionItem> CREATOR = new Creator<SectionItem>() {
        @Override
        public SectionItem createFromParcel(Parcel in) {
            return new SectionItem(in);
        }

        @Override
        public SectionItem[] newArray(int size) {
            return new SectionItem[size];
        }
    };
}
