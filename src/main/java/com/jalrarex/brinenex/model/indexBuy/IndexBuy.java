/*
 * Holds the shop index reply as a status string and a list of products. The element type is the
 * Product of the allProduct package, not the order display Product of app_order_info.
 */
package com.jalrarex.brinenex.model.indexBuy;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.jalrarex.brinenex.model.allProduct.Product;

import java.util.List;

/**
 * Reply of the shop index: its products.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IndexBuy {

    private String status;
    private List<Product> products;

    public IndexBuy() {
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
