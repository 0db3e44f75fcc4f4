/*
 * Jackson-bound pair of Area groups; either stays null when the reply lacks that key, so callers
 * should check each before reading its guides, and extra keys are ignored.
 */
package com.jalrarex.brinenex.model.Destination;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The two guide groups of the destinations index.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Data {

    private Area abroad;
    private Area domestic;

    public Data() {
    }

    public Area getAbroad() {
        return abroad;
    }

    public void setAbroad(Area abroad) {
        this.abroad = abroad;
    }

    public Area getDomestic() {
        return domestic;
    }

    public void setDomestic(Area domestic) {
        this.domestic = domestic;
    }
}
