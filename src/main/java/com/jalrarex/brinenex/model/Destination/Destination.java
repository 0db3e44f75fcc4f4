/*
 * Top-level object Jackson builds from the destinations reply; status is kept as a raw string and
 * data holds the two Area groups, null when the reply has no data key.
 */
package com.jalrarex.brinenex.model.Destination;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of the destinations index: the abroad and domestic guide groups.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Destination {

    private String status;
    private Data data;

    public Destination() {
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
