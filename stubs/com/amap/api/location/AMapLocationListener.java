/*
 * Stand-in for AMap location 1.x's AMapLocationListener (no registry serves that SDK): gets the
 * fixes (or failed fixes) that LocationManagerProxy reports.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
