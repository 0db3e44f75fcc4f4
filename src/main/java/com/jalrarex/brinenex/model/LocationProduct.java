/*
 * Jackson holder for a reply listing the products offered at a place: a status string and a list
 * of Product. The list stays null when the reply has no products field, and unknown properties are
 * ignored.
 */
package com.jalrarex.brinenex.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.jalrarex.brinenex.model.allProduct.Product;

import java.util.List;

/**
 * Reply of the products offered at a place.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LocationProduct {

    private String status;
    private List<Product> products;

    public LocationProduct() {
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
