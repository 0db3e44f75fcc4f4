/*
 * Jackson-bound image entry read through setters, with unknown keys skipped.
 */
package com.jalrarex.brinenex.model.ImageOptions;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Size, url and text of one image of an impression.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ImageOptions {

    private String url;
    private String desc;
    /**
     * Boxed width and height stay null when the reply gives no size, so code that computes an
     * aspect ratio from them must check both for null before dividing.
     */
    private Integer width;
    private Integer height;

    public ImageOptions() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }
}
