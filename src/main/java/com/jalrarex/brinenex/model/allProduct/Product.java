/*
 * Binds one shop product from JSON and copies it across a Parcel. It also serves as a discovery
 * item and event through the shared getters. Prices are boxed Doubles, so a missing price stays
 * null. Fourteen fields are parcelled, strings and boxed values interleaved, and the Parcel
 * constructor reads them back in exactly that order. The hasMask flag is left out of both JSON
 * binding and the Parcel.
 */
package com.jalrarex.brinenex.model.allProduct;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.jalrarex.brinenex.model.VO.IFindItemVO;
import com.jalrarex.brinenex.model.enumType.ResourceType;
import com.jalrarex.brinenex.model.service.IEvent;

/**
 * A product (trip, hotel offer, order banner) of the shop.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Product implements IFindItemVO, IEvent, Parcelable {

    private String productId;
    private String title;
    private String subtitle;
    private String name;
    private String image;
    private String url;
    /**
     * Price, discount, deposit and minPrice are boxed, so null marks a value absent from the reply
     * rather than 0.
     */
    private Double price;
    private Double discount;
    private Double deposit;
    private Double minPrice;
    private String unit;
    private String vendor;
    private String city;
    private String category;

    public Product() {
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

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public Double getDeposit() {
        return deposit;
    }

    public void setDeposit(Double deposit) {
        this.deposit = deposit;
    }

    public Double getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(Double minPrice) {
        this.minPrice = minPrice;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Set from the banner item; not part of the product's own data.
     */
    @com.fasterxml.jackson.annotation.JsonIgnore
    public boolean hasMask;

    @Override
    public String getSubTitle() {
        // Returns the same subtitle field as getSubtitle, under the name the shared interfaces
        // use.
        return subtitle;
    }

    @Override
    public int getType() {
        // Every product reports the type code of ResourceType.ORDER, whatever its category field
        // holds.
        return ResourceType.ORDER.value();
    }

    @Override
    public String getEvent() {
        // Always returns an empty string rather than null.
        return "";
    }

    @Override
    public boolean getHasMask() {
        // Reports the flag set on this instance. After a Parcel round trip it is false, because
        // writeToParcel does not write it.
        return hasMask;
    }

    /**
     * Reads the fourteen fields in the order writeToParcel writes them. readValue returns null for
     * a price that was written as null.
     */
    protected Product(Parcel in) {
        productId = in.readString();
        title = in.readString();
        subtitle = in.readString();
        name = in.readString();
        image = in.readString();
        url = in.readString();
        price = (Double) in.readValue(Double.class.getClassLoader());
        discount = (Double) in.readValue(Double.class.getClassLoader());
        deposit = (Double) in.readValue(Double.class.getClassLoader());
        minPrice = (Double) in.readValue(Double.class.getClassLoader());
        unit = in.readString();
        vendor = in.readString();
        city = in.readString();
        category = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productId);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(url);
        // The four prices are written with writeValue, which tags each value so null can be
        // restored.
        dest.writeValue(price);
        dest.writeValue(discount);
        dest.writeValue(deposit);
        dest.writeValue(minPrice);
        dest.writeString(unit);
        dest.writeString(vendor);
        dest.writeString(city);
        // Category is written last and must stay last in the Parcel constructor.
        dest.writeString(category);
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
