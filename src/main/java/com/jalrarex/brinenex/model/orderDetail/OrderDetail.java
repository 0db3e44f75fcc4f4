/*
 * Holds the reply for a single order: the status string, an error text and the Order itself, which
 * stays null when the reply carries none. Jackson fills it and ignores unknown keys.
 */
package com.jalrarex.brinenex.model.orderDetail;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of one order.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderDetail {

    private String status;
    private String error;
    private Order order;

    public OrderDetail() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }
}
