/*
 * A list row holding one entry's data; isSection returns false to tell it apart from SectionItem
 * headers.
 */
package com.jalrarex.brinenex.common.logic;

import android.os.Parcel;

/**
 * A list row that carries one entry's data.
 */
public class EntryItem extends DataItem {

    public EntryItem(Object data) {
        super(data);
    }

    /**
     * Used only by CREATOR; DataItem reads the data object back from the parcel.
     */
    private EntryItem(Parcel in) {
        super(in);
    }

    @Override
    public boolean isSection() {
        return false;
    }

    /**
     * Parcelable needs this field to rebuild an EntryItem and to make arrays of them.
     */
    public static final Creator<EntryItem> CREATOR = new Creator<EntryItem>() {
        @Override
        public EntryItem createFromParcel(Parcel in) {
            return new EntryItem(in);
        }

        @Override
        public EntryItem[] newArray(int size) {
            return new EntryItem[size];
        }
    };
}
