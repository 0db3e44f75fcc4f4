/*
 * Holds the reply to a charge request: a status string and the charge itself as an unparsed
 * string. Jackson sets both and ignores any other keys.
 */
package com.jalrarex.brinenex.model.getCharge;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply carrying the payment charge of an order.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetCharge {

    private String status;
    private String charge;

    public GetCharge() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCharge() {
        return charge;
    }

    public void setCharge(String charge) {
        this.charge = charge;
    }
}
