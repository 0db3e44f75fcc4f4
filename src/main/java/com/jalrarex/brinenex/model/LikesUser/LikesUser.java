/*
 * Jackson bean for a user who liked an impression, filled through the no-arg constructor and
 * setters, with unknown properties skipped. id is an Integer, so it stays null when the reply
 * leaves it out.
 */
package com.jalrarex.brinenex.model.LikesUser;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A user who liked an impression.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LikesUser {

    private Integer id;
    private String name;
    private String avatar;

    public LikesUser() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
