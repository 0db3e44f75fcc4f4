package com.jalrarex.brinenex.model.base;

/**
 * Result of the update check: whether to update (or must), the notes and the download url.
 */
public class UpdateEntity {

    public boolean needUpdate;
    public boolean needForceUpdate;
    public String details;
    public String url;

    public UpdateEntity() {
    }
}
