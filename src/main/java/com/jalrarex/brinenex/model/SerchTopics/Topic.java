/*
 * JSON-only topic entry, unlike the Parcelable Topic of the same simple name in the city-search
 * package. Jackson fills it and ignores unknown keys. It keeps image and img as two separate
 * fields, each bound from its own JSON key. id is a primitive int, so a missing id reads as 0.
 */
package com.jalrarex.brinenex.model.SerchTopics;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A topic of the latest-topics list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Topic {

    private int id;
    private String name;
    private String image;
    private String img;
    private String url;

    public Topic() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
