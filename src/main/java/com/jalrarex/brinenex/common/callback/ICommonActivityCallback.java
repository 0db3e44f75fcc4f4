/*
 * Declares the callbacks an implementer must supply: one reports a location's checked state at a
 * list position, and two take no arguments and signal collected or uncollected.
 */
package com.jalrarex.brinenex.common.callback;

import com.jalrarex.brinenex.model.Location;

public interface ICommonActivityCallback {
    public void locationCheckedChanged(Location location, int position, boolean isChecked);

    public void setCollected();

    public void setUnCollected();
}
