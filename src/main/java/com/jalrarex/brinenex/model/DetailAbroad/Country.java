/*
 * Jackson-bound country entry that groups the shared Guide type by country name; guides stays null
 * if the reply has no guides key, and unknown keys are skipped.
 */
package com.jalrarex.brinenex.model.DetailAbroad;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.jalrarex.brinenex.model.Destination.Guide;

import java.util.List;

/**
 * A country and the guides of its destinations.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Country {

    private String name;
    private List<Guide> guides;

    public Country() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Guide> getGuides() {
        return guides;
    }

    public void setGuides(List<Guide> guides) {
        this.guides = guides;
    }
}
