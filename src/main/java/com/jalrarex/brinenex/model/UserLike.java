/*
 * Jackson bean with an int id and the like and common values. Those two are held as Strings, not
 * numbers, and are returned unchanged by the getters. Unknown JSON keys are ignored, and a missing
 * id reads as 0.
 */
package com.jalrarex.brinenex.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Like and comment counts of a journal of the user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserLike {

    private int id;
    private String like;
    private String common;

    public UserLike() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLike() {
        return like;
    }

    public void setLike(String like) {
        this.like = like;
    }

    public String getCommon() {
        return common;
    }

    public void setCommon(String common) {
        this.common = common;
    }
}
