/*
 * Plain JSON-bound bean with three fields, id, cid and platform, which Jackson fills through the
 * setters while dropping unknown keys. id is an Integer rather than an int, so it stays null when
 * the JSON lacks it instead of reading as 0.
 */
package com.jalrarex.brinenex.model.PushRegist;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Push registration kept per user: the id the server gave it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PushRegist {

    private Integer id;
    private String cid;
    private String platform;

    public PushRegist() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
