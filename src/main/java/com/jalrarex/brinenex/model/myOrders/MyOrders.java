/*
 * Holds the reply that lists the user's orders: a status string and the orders as Order objects.
 * The list is declared as ArrayList, so Jackson builds that concrete type, and unknown keys are
 * ignored.
 */
package com.jalrarex.brinenex.model.myOrders;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.jalrarex.brinenex.model.orderDetail.Order;

import java.util.ArrayList;

/**
 * Reply of the user's orders.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MyOrders {

    private String status;
    private ArrayList<Order> orders;

    public MyOrders() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<Order> getOrders() {
        return orders;
    }

    public void setOrders(ArrayList<Order> orders) {
        this.orders = orders;
    }
}
