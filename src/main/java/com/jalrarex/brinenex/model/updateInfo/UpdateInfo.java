/*
 * Holds the app update check reply, which Jackson fills from JSON while ignoring unknown keys. Its
 * getter and setter names keep the underscores, so the JSON keys stay in snake case.
 */
package com.jalrarex.brinenex.model.updateInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of the app update check: the newest version, whether it is forced, its notes and download url.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateInfo {

    /**
     * The version is kept as the string the server sends, so any comparison with the installed
     * version must parse it first.
     */
    private String version_code;
    /**
     * A primitive, so it reads as false when the key is absent.
     */
    private boolean force_update;
    private String details;
    private String download_url;

    public UpdateInfo() {
    }

    public String getVersion_code() {
        return version_code;
    }

    public void setVersion_code(String version_code) {
        this.version_code = version_code;
    }

    public boolean getForce_update() {
        return force_update;
    }

    public void setForce_update(boolean force_update) {
        this.force_update = force_update;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }
}
