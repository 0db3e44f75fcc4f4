/*
 * Describes one line of an order: the product bought, the people travelling, the start date and
 * the line's total price, with the date and price kept as strings. Jackson parses it, and it is
 * nested inside Order's parcel, so its parcel layout is product, people, start date, total price.
 */
package com.jalrarex.brinenex.model.orderDetail;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.jalrarex.brinenex.model.allProduct.Product;
import com.jalrarex.brinenex.model.people.People;

import java.util.List;

/**
 * An item of an order: the product, the travellers, start date and price.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Item implements Parcelable {

    private Product product;
    private List<People> people;
    private String startDate;
    private String totalPrice;

    public Item() {
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public List<People> getPeople() {
        return people;
    }

    public void setPeople(List<People> people) {
        this.people = people;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    protected Item(Parcel in) {
        // Resolves the nested product with Product's class loader; a product written as null reads
        // back as null.
        product = in.readParcelable(Product.class.getClassLoader());
        // Uses People.CREATOR to rebuild each traveller; a null people list is written with length
        // -1 and stays null here.
        people = in.createTypedArrayList(People.CREATOR);
        startDate = in.readString();
        totalPrice = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(product, flags);
        dest.writeTypedList(people);
        dest.writeString(startDate);
        dest.writeString(totalPrice);
    }

    public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };
}
