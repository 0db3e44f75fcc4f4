/*
 * Stand-in for LeanCloud's AVOnlineConfigureListener (no registry serves the old SDK): told when
 * online parameters arrive. The stand-in receives none, so it is never called.
 */
package com.avos.avoscloud;

import org.json.JSONObject;

public interface AVOnlineConfigureListener {
    void onDataReceived(JSONObject data);
}
