/*
 * Top-level object Jackson builds from the abroad reply; status stays a raw string, and data, when
 * present, leads to the countries and from there to each country's guides.
 */
package com.jalrarex.brinenex.model.DetailAbroad;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of the abroad destinations: countries with their guides.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DetailAbroad {

    private String status;
    private Data data;

    public DetailAbroad() {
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
