/*
 * Holds one recommendation group: a title made of styled Title parts and a list of products. The
 * group is copied across a Parcel as two typed lists, title first and products second.
 */
package com.jalrarex.brinenex.model.allProduct;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A titled group of recommended products; the title is made of styled parts.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Recommend implements Parcelable {

    /**
     * Each element is one styled fragment of the title. A null list means no title was sent.
     */
    private List<Title> title;
    private List<Product> products;

    public Recommend() {
    }

    public List<Title> getTitle() {
        return title;
    }

    public void setTitle(List<Title> title) {
        this.title = title;
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    /**
     * The title list is read before the products list, the same order writeToParcel uses. Each
     * list is rebuilt with its element type's CREATOR.
     */
    protected Recommend(Parcel in) {
        title = in.createTypedArrayList(Title.CREATOR);
        products = in.createTypedArrayList(Product.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(title);
        // A null products list is written as a null marker and reads back as null.
        dest.writeTypedList(products);
    }

    public static final Parcelable.Creator<Recommend> CREATOR = new Parcelable.Creator<Recommend>() {
        @Override
        public Recommend createFromParcel(Parcel in) {
            return new Recommend(in);
        }

        @Override
        public Recommend[] newArray(int size) {
            return new Recommend[size];
        }
    };
}
