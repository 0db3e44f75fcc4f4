/*
 * Holds the splash content that Jackson fills from JSON, ignoring unknown keys.
 */
package com.jalrarex.brinenex.model.welcome;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Splash content: image, title, link, and whether it is switched on.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Welcome {

    private String img;
    private String title;
    private String url;
    /**
     * Boxed, so a reply without "on" leaves it null. Callers must handle null before treating it
     * as a boolean.
     */
    private Boolean on;

    public Welcome() {
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Boolean getOn() {
        return on;
    }

    public void setOn(Boolean on) {
        this.on = on;
    }
}
