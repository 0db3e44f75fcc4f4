/*
 * Top-level object Jackson builds from the hotel reply; unlike the destination and fund replies it
 * has no data wrapper, so products sits directly beside status and is null when absent.
 */
package com.jalrarex.brinenex.model.HotelSubscribe;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Reply of the hotel offers of a place.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HotelSubscribe {

    private String status;
    private List<Product> products;

    public HotelSubscribe() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }
}
