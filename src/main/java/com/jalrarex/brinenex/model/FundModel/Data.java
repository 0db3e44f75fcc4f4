/*
 * Jackson-bound content of the fund reply; every field is a reference type, so each stays null
 * when the reply omits it.
 */
package com.jalrarex.brinenex.model.FundModel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The fund balance, its page url and image, and the log entries.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Data {

    /**
     * Boxed Double rather than double, so an absent balance is null and unboxing it without a
     * check throws NullPointerException.
     */
    private Double sum;
    private String url;
    private String image;
    private List<Log> logs;

    public Data() {
    }

    public Double getSum() {
        return sum;
    }

    public void setSum(Double sum) {
        this.sum = sum;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<Log> getLogs() {
        return logs;
    }

    public void setLogs(List<Log> logs) {
        this.logs = logs;
    }
}
