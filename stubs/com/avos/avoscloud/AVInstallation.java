/*
 * Stand-in for LeanCloud's AVInstallation (no registry serves the old SDK): this device's record,
 * kept in the in-memory store of AVObject under "_Installation"; nothing is sent.
 */
package com.avos.avoscloud;

public class AVInstallation extends AVObject {
    private static AVInstallation current;

    private AVInstallation() {
        super("_Installation");
    }

    public static synchronized AVInstallation getCurrentInstallation() {
        if (current == null) {
            current = new AVInstallation();
        }
        return current;
    }

    public void saveInBackground() {
        saveEventually();
    }
}
