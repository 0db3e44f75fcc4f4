/*
 * Describes one destination tile of the shop index by its title, image reference and link url,
 * each kept as the string from the reply. MoreLocation holds a list of these, parsed by Jackson
 * with unknown keys ignored.
 */
package com.jalrarex.brinenex.model.indexBuy;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A destination entry of the shop index.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Destination {

    private String title;
    private String image;
    private String url;

    public Destination() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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
