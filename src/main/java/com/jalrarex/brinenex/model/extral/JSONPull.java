/*
 * Captures an arbitrary JSON object. With no declared properties, Jackson passes every key to the
 * any-setter, which puts it into a HashMap, and the any-getter writes the map's entries back out
 * as top-level properties.
 */
package com.jalrarex.brinenex.model.extral;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Any JSON object, kept as its properties.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JSONPull {


    public JSONPull() {
    }

    private java.util.Map<String, Object> additionalProperties = new java.util.HashMap<String, Object>();

    @com.fasterxml.jackson.annotation.JsonAnyGetter
    public java.util.Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    @com.fasterxml.jackson.annotation.JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        additionalProperties.put(name, value);
    }
}
