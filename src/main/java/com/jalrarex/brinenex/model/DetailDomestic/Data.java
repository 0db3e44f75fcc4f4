/*
 * Jackson-bound wrapper holding a flat list of Guide, with no country grouping as in the abroad
 * reply; guides is null when absent.
 */
package com.jalrarex.brinenex.model.DetailDomestic;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.jalrarex.brinenex.model.Destination.Guide;

import java.util.List;

/**
 * The guides of the domestic destinations.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Data {

    private List<Guide> guides;

    public Data() {
    }

    public List<Guide> getGuides() {
        return guides;
    }

    public void setGuides(List<Guide> guides) {
        this.guides = guides;
    }
}
