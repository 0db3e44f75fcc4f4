/*
 * Reply for a single product: a status string and the Product itself.
 */
package com.jalrarex.brinenex.model.allProduct;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of one product.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetProduct {

    private String status;
    /**
     * Null when the reply has no data field.
     */
    private Product data;

    public GetProduct() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Product getData() {
        return data;
    }

    public void setData(Product data) {
        this.data = data;
    }
}
