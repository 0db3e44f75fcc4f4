/*
 * Holds a total count and a list of Product items, filled by Jackson with unknown keys ignored. It
 * is parcelled as an int followed by a generic list. writeList writes the list's size and then
 * each element with writeValue. readList appends that many elements to a fresh ArrayList,
 * resolving their classes through Product's class loader.
 */
package com.jalrarex.brinenex.model.SearchDestination;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.jalrarex.brinenex.model.allProduct.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * Products found by a search, with their total.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SerchProduct implements Parcelable {

    private int total;
    private List<Product> items;

    public SerchProduct() {
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<Product> getItems() {
        return items;
    }

    public void setItems(List<Product> items) {
        this.items = items;
    }

    /**
     * The total comes first, then the list, the same order writeToParcel uses; if items was null
     * when written, writeList puts -1 as the size, no element is added, and items comes back as an
     * empty list rather than null.
     */
    protected SerchProduct(Parcel in) {
        total = in.readInt();
        items = new ArrayList<Product>();
        in.readList(items, Product.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(total);
        dest.writeList(items);
    }

    public static final Parcelable.Creator<SerchProduct> CREATOR = new Parcelable.Creator<SerchProduct>() {
        @Override
        public SerchProduct createFromParcel(Parcel in) {
            return new SerchProduct(in);
        }

        @Override
        public SerchProduct[] newArray(int size) {
            return new SerchProduct[size];
        }
    };
}
