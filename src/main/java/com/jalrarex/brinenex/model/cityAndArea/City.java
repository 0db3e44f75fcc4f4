/*
 * Names a city and lists its areas as plain strings. Jackson fills both from JSON and ignores
 * unknown keys, and Province nests a list of these.
 */
package com.jalrarex.brinenex.model.cityAndArea;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A city with its areas.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class City {

    private String name;
    private List<String> area;

    public City() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getArea() {
        return area;
    }

    public void setArea(List<String> area) {
        this.area = area;
    }
}
