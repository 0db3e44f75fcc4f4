/*
 * Plain Jackson bean for an invited user's id, name and avatar, filled through the no-arg
 * constructor and setters, with unknown properties ignored. id is a primitive int, so a reply
 * without an id reads as 0.
 */
package com.jalrarex.brinenex.model.InviteVoucher;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The invited user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User_ {

    private int id;
    private String name;
    private String avatar;

    public User_() {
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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
