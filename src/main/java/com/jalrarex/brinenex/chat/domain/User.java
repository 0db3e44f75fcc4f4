/*
 * Chat contact carrying an extra info string; equality and hashing use only the username, and
 * toString prefers the nick.
 */
package com.jalrarex.brinenex.chat.domain;

import com.easemob.chat.EMContact;

/**
 * 用户属性
 */
public class User extends EMContact {

    /* *
     * To extend attribute
     */
    private String extraInfo;

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    @Override
    public int hashCode() {
        // Uses only the username, matching equals, so users with the same name hash alike whatever
        // their nick or extraInfo.
        return 17 * getUsername().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return o == null ? false : o instanceof User && (getUsername().equals(((User) o).getUsername()));
    }

    @Override
    public String toString() {
        return nick == null ? username : nick;
    }
}
