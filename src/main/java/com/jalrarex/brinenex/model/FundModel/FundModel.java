/*
 * Top-level object Jackson builds from the fund reply; status is kept as a raw string and data
 * holds the balance and log list, null when absent.
 */
package com.jalrarex.brinenex.model.FundModel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of the fund (balance) page.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FundModel {

    private String status;
    private Data data;

    public FundModel() {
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
