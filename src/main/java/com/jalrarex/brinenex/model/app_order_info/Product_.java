/*
 * Holds the display fields of one product: id, title, image reference, price and unit. All five
 * are kept as the strings received, so price is not parsed into a number here. Product nests it,
 * and the parcel constructor rebuilds it by reading the five strings back in the order
 * writeToParcel writes them.
 */
package com.jalrarex.brinenex.model.app_order_info;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The product shown in an order section.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Product_ implements Parcelable {

    private String productId;
    private String title;
    private String image;
    private String price;
    private String unit;

    public Product_() {
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * Reads must mirror writeToParcel: productId, title, image, price, unit. Since every field is
     * a string, swapping two lines would silently put one value into another field.
     */
    protected Product_(Parcel in) {
        productId = in.readString();
        title = in.readString();
        image = in.readString();
        price = in.readString();
        unit = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null field is written as a null string marker and is read back as null.
        dest.writeString(productId);
        dest.writeString(title);
        dest.writeString(image);
        dest.writeString(price);
        dest.writeString(unit);
    }

    public static final Parcelable.Creator<Product_> CREATOR = new Parcelable.Creator<Product_>() {
        @Override
        public Product_ createFromParcel(Parcel in) {
            return new Product_(in);
        }

        @Override
        public Product_[] newArray(int size) {
            return new Product_[size];
        }
    };
}
