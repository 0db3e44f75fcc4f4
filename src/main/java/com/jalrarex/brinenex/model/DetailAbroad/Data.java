/*
 * Jackson-bound wrapper whose only content is the country list; countries is null when the reply
 * omits it.
 */
package com.jalrarex.brinenex.model.DetailAbroad;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The countries of the abroad destinations.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Data {

    private List<Country> countries;

    public Data() {
    }

    public List<Country> getCountries() {
        return countries;
    }

    public void setCountries(List<Country> countries) {
        this.countries = countries;
    }
}
