/*
 * Holds the reply that lists further destinations: a status string and a list of Destination
 * entries. Jackson sets both and leaves the list null when the reply omits it.
 */
package com.jalrarex.brinenex.model.indexBuy;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Reply of the more-destinations list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MoreLocation {

    private String status;
    private List<Destination> dests;

    public MoreLocation() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<Destination> getDests() {
        return dests;
    }

    public void setDests(List<Destination> dests) {
        this.dests = dests;
    }
}
