/*
 * The top of a province, city and area hierarchy: a name plus a list of City objects, each holding
 * its own area names. Jackson fills it through the setters and ignores unknown keys.
 */
package com.jalrarex.brinenex.model.cityAndArea;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A province with its cities (bundled city_and_area.json).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Province {

    private String name;
    private List<City> city;

    public Province() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<City> getCity() {
        return city;
    }

    public void setCity(List<City> city) {
        this.city = city;
    }
}
