/*
 * Jackson-bound hotel offer filled through setters; all nine fields are reference types, so any
 * key the reply omits stays null.
 */
package com.jalrarex.brinenex.model.HotelSubscribe;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A hotel offer.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Product {

    private String title;
    private String image;
    private String url;
    /**
     * Prices are kept as the reply's strings and never parsed here, so any arithmetic or
     * comparison on them must convert first.
     */
    private String price;
    private String minPrice;
    private String unit;
    private String vendor;
    /**
     * The only numeric field: a boxed Integer, null when the reply has no class, so unboxing needs
     * a null check.
     */
    private Integer hotelClass;
    /**
     * Stored as a string, not a number, so sorting by it compares text unless it is parsed first.
     */
    private String reviewScore;

    public Product() {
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(String minPrice) {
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

    public Integer getHotelClass() {
        return hotelClass;
    }

    public void setHotelClass(Integer hotelClass) {
        this.hotelClass = hotelClass;
    }

    public String getReviewScore() {
        return reviewScore;
    }

    public void setReviewScore(String reviewScore) {
        this.reviewScore = reviewScore;
    }
}
