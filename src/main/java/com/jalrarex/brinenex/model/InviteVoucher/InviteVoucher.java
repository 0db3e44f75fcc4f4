/*
 * Holds the JSON reply of the invite-voucher call: a status string and a Data body. Jackson fills
 * it through the no-arg constructor and setters, and skips unknown reply fields instead of
 * failing.
 */
package com.jalrarex.brinenex.model.InviteVoucher;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of the invite-voucher page.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InviteVoucher {

    private String status;
    private Data data;

    public InviteVoucher() {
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
