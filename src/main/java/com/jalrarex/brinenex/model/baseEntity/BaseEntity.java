/*
 * Holds the minimal server reply, a status string and an error text, set by Jackson through the
 * setters. Any other keys in the reply are ignored.
 */
package com.jalrarex.brinenex.model.baseEntity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Plain reply carrying only a status and an error text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseEntity {

    private String status;
    private String error;

    public BaseEntity() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
