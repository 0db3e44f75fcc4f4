/*
 * Wraps a product calendar reply: the status string plus the list of bookable periods, each a
 * Datum. Jackson builds it and skips unrecognised keys, and a reply without data leaves the list
 * null.
 */
package com.jalrarex.brinenex.model.calendarInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Reply of a product calendar: the bookable periods.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CalendarInfo {

    private String status;
    private List<Datum> data;

    public CalendarInfo() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<Datum> getData() {
        return data;
    }

    public void setData(List<Datum> data) {
        this.data = data;
    }
}
