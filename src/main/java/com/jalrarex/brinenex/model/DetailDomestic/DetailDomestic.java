/*
 * Top-level object Jackson builds from the domestic reply; status is kept as a raw string and data
 * leads directly to the guide list, null when the reply lacks it.
 */
package com.jalrarex.brinenex.model.DetailDomestic;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of the domestic destinations.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DetailDomestic {

    private String status;
    private Data data;

    public DetailDomestic() {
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
