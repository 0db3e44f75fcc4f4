/*
 * Jackson-bound entry of the similar list in GetTopicCity, holding only a name, image and url;
 * other keys in the reply are skipped because of ignoreUnknown.
 */
package com.jalrarex.brinenex.model.GetTopicCity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A topic similar to the shown one.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Similar {

    private String name;
    private String image;
    private String url;

    public Similar() {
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
