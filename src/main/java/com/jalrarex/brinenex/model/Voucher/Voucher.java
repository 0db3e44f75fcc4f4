/*
 * Top-level reply of the voucher list. It holds a status string and the Data that wraps the
 * vouchers.
 */
package com.jalrarex.brinenex.model.Voucher;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of the voucher list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Voucher {

    private String status;
    /**
     * Null when the reply carries no data object.
     */
    private Data data;

    public Voucher() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }
}
