/*
 * Binds one product category from JSON and copies it, with its nested banner and lists, across a
 * Parcel. The banner travels through writeParcelable and the product and recommendation lists as
 * typed lists. The Parcel constructor reads these back in the written order using each nested
 * type's CREATOR or class loader.
 */
package com.jalrarex.brinenex.model.allProduct;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A product category with its banner, products and recommendations.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Datum implements Parcelable {

    private String category;
    /**
     * May be null when the category has no banner.
     */
    private Banner banner;
    private List<Product> products;
    private List<Recommend> recommends;

    public Datum() {
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Banner getBanner() {
        return banner;
    }

    public void setBanner(Banner banner) {
        this.banner = banner;
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public List<Recommend> getRecommends() {
        return recommends;
    }

    public void setRecommends(List<Recommend> recommends) {
        this.recommends = recommends;
    }

    protected Datum(Parcel in) {
        category = in.readString();
        // Passes Banner's class loader so the nested object can be rebuilt. A banner written as
        // null reads back as null.
        banner = in.readParcelable(Banner.class.getClassLoader());
        // Products are read before recommends, matching the write order. Recommend in turn parcels
        // its own Product list.
        products = in.createTypedArrayList(Product.CREATOR);
        recommends = in.createTypedArrayList(Recommend.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(category);
        // Forwards the caller's flags to the nested banner.
        dest.writeParcelable(banner, flags);
        dest.writeTypedList(products);
        // Each list that was null when written comes back null rather than empty.
        dest.writeTypedList(recommends);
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
