/*
 * Pairs a product description with its vendor and the amount ordered inside an order section.
 * Jackson fills it from JSON, and it round-trips through a Parcel by nesting the Product_
 * parcelable.
 */
package com.jalrarex.brinenex.model.app_order_info;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The ordered product of a section: the product, its vendor and the amount ordered.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Product implements Parcelable {

    private Product_ product;
    private String vendor;
    private Integer amount;

    public Product() {
    }

    public Product_ getProduct() {
        return product;
    }

    public void setProduct(Product_ product) {
        this.product = product;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    protected Product(Parcel in) {
        // The class loader of Product_ is needed to resolve the nested parcelable's class, and a
        // product written as null reads back as null.
        product = in.readParcelable(Product_.class.getClassLoader());
        vendor = in.readString();
        // readValue is used instead of readInt so that a missing amount survives the parcel as
        // null rather than becoming 0.
        amount = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(product, flags);
        dest.writeString(vendor);
        dest.writeValue(amount);
    }

    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}
