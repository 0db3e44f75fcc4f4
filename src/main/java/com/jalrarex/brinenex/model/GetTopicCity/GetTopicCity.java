/*
 * Jackson-bound city topic read through the setters, with a nested list of Similar entries that
 * each carry the same name, image and url trio as this object.
 */
package com.jalrarex.brinenex.model.GetTopicCity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A city topic with similar topics.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetTopicCity {

    private String name;
    private String desc;
    private String image;
    private String url;
    /**
     * Boxed Boolean, null when the key is missing; unboxing it in a plain if test without a null
     * check throws NullPointerException.
     */
    private Boolean hasHot;
    /**
     * Null, not an empty list, when the reply has no similar key.
     */
    private List<Similar> similar;

    public GetTopicCity() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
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

    public Boolean getHasHot() {
        return hasHot;
    }

    public void setHasHot(Boolean hasHot) {
        this.hasHot = hasHot;
    }

    public List<Similar> getSimilar() {
        return similar;
    }

    public void setSimilar(List<Similar> similar) {
        this.similar = similar;
    }
}
