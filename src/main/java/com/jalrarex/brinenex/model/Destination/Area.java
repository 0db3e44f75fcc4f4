/*
 * Jackson-bound holder of a guide list and a count; total is read from the reply as its own value
 * and is not derived from the size of guides.
 */
package com.jalrarex.brinenex.model.Destination;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * One guide group and the total number of its destinations.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Area {

    private List<Guide> guides;
    private int total;

    public Area() {
    }

    public List<Guide> getGuides() {
        return guides;
    }

    public void setGuides(List<Guide> guides) {
        this.guides = guides;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
