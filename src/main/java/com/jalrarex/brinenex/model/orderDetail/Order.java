/*
 * Describes one order: its id, numeric status, creation time, total price, line items and the
 * AppOrderInfo blocks used to display it. Jackson fills it from order replies such as OrderDetail
 * and MyOrders. It is parcelled whole, nesting the Item and AppOrderInfo lists, so the constructor
 * and writeToParcel must both keep the order id, status, created time, total, items, display info.
 */
package com.jalrarex.brinenex.model.orderDetail;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.jalrarex.brinenex.model.app_order_info.AppOrderInfo;

import java.util.List;

/**
 * An order: id, status (0 unpaid, 1 and 2 paid or cancelled, 3 done), items and total, and the sections that show it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Order implements Parcelable {

    /**
     * Boxed so that an order without an id stays null, both after Jackson and through writeValue
     * and readValue in the parcel.
     */
    private Integer id;
    /**
     * A primitive int, so a missing status in the reply reads as 0, which is the same value as an
     * unpaid order.
     */
    private int status;
    private String createdAt;
    private String totalPrice;
    private List<Item> items;
    private List<AppOrderInfo> appOrderInfo;

    public Order() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public List<AppOrderInfo> getAppOrderInfo() {
        return appOrderInfo;
    }

    public void setAppOrderInfo(List<AppOrderInfo> appOrderInfo) {
        this.appOrderInfo = appOrderInfo;
    }

    protected Order(Parcel in) {
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        status = in.readInt();
        createdAt = in.readString();
        totalPrice = in.readString();
        items = in.createTypedArrayList(Item.CREATOR);
        // Display blocks are read last because writeToParcel writes them last;
        // AppOrderInfo.CREATOR rebuilds each block.
        appOrderInfo = in.createTypedArrayList(AppOrderInfo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeInt(status);
        dest.writeString(createdAt);
        dest.writeString(totalPrice);
        dest.writeTypedList(items);
        dest.writeTypedList(appOrderInfo);
    }

    public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };
}
