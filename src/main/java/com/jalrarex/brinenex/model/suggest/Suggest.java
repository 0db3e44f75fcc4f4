/*
 * Holds a search suggestion reply, a status and a list of keyword strings, filled by Jackson with
 * unknown keys ignored.
 */
package com.jalrarex.brinenex.model.suggest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Search suggestions.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Suggest {

    private String status;
    /**
     * Null when the reply has no "keywords" key.
     */
    private List<String> keywords;

    public Suggest() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }
}
