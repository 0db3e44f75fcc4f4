/*
 * Holds one comment as Jackson reads it from JSON: the no-argument constructor builds an empty
 * object and each property is set through its setter, while properties with no matching field are
 * skipped because of ignoreUnknown.
 */
package com.jalrarex.brinenex.model.Comment;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A comment on an impression, with its author and the user it answers.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Comment {

    /**
     * Primitive int, so a reply without an id leaves it at 0 rather than null.
     */
    private int id;
    private String content;
    private String time;
    private int fromId;
    private String fromName;
    private String fromAvatar;
    /**
     * Boxed Boolean, null when the reply omits the flag, so callers that read it as a primitive
     * boolean must check for null first.
     */
    private Boolean fromVip;
    /**
     * Boxed, unlike fromId, so a missing target user stays null instead of becoming 0.
     */
    private Integer toId;
    private String toName;
    private String toAvatar;

    public Comment() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getFromId() {
        return fromId;
    }

    public void setFromId(int fromId) {
        this.fromId = fromId;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getFromAvatar() {
        return fromAvatar;
    }

    public void setFromAvatar(String fromAvatar) {
        this.fromAvatar = fromAvatar;
    }

    public Boolean getFromVip() {
        return fromVip;
    }

    public void setFromVip(Boolean fromVip) {
        this.fromVip = fromVip;
    }

    public Integer getToId() {
        return toId;
    }

    public void setToId(Integer toId) {
        this.toId = toId;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public String getToAvatar() {
        return toAvatar;
    }

    public void setToAvatar(String toAvatar) {
        this.toAvatar = toAvatar;
    }
}
