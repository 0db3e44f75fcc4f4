/*
 * Describes one group of fields on the order form: its name, title and subtitle, the field Items
 * it contains and the Depends entries it lists as updates. Jackson parses it, and clone lets a
 * group be edited without changing the original's item list. It is parcelled in the order name,
 * title, subtitle, items, updates.
 */
package com.jalrarex.brinenex.model.orderWriteInfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of order form fields, and the fields that update others.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Datum implements Cloneable, Parcelable {

    private String name;
    private String title;
    private String subtitle;
    private List<Item> items;
    private List<Depends> updates;

    public Datum() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public List<Depends> getUpdates() {
        return updates;
    }

    public void setUpdates(List<Depends> updates) {
        this.updates = updates;
    }

    /**
     * A copy with its own item list (the items themselves are shared).
     */
    @Override
    public Datum clone() {
        try {
            // Object.clone copies each field as it is, so after this line the copy and the
            // original still point at the same items and updates lists.
            Datum copy = (Datum) super.clone();
            if (items != null) {
                // Only items gets a new list. The updates list stays shared, so adding or removing
                // a Depends through the copy also changes the original, and a null items list
                // stays null.
                copy.items = new ArrayList<Item>(items);
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            // Not reached in practice: the class implements Cloneable, so super.clone does not
            // throw.
            throw new AssertionError(e);
        }
    }

    protected Datum(Parcel in) {
        name = in.readString();
        title = in.readString();
        subtitle = in.readString();
        items = in.createTypedArrayList(Item.CREATOR);
        updates = in.createTypedArrayList(Depends.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeTypedList(items);
        dest.writeTypedList(updates);
    }

    public static final Parcelable.Creator<Datum> CREATOR = new Parcelable.Creator<Datum>() {
        @Override
        public Datum createFromParcel(Parcel in) {
            return new Datum(in);
        }

        @Override
        public Datum[] newArray(int size) {
            return new Datum[size];
        }
    };
}
