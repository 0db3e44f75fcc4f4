/*
 * Wraps the list of vouchers inside the voucher reply.
 */
package com.jalrarex.brinenex.model.Voucher;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The vouchers of the user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Data {

    /**
     * Stays null when the reply has no quan field.
     */
    private List<Quan> quan;

    public Data() {
    }

    public List<Quan> getQuan() {
        return quan;
    }

    public void setQuan(List<Quan> quan) {
        this.quan = quan;
    }
}
