/*
 * Stand-in for AMap location 1.x's LocationManagerProxy (no registry serves that SDK). It is a
 * device that knows only the position it is given: by a test (setLocation) or by the setting
 * -Damap.location=LAT,LNG[,PROVINCE,CITY,DISTRICT]. A request gets that position at once (on the
 * main looper); periodic requests then get each new position given, until removeUpdates. Without a
 * position a request gets one failed fix (error code AMapException.CODE_NO_FIX).
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.core.AMapException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationManagerProxy {
    private static LocationManagerProxy instance;
    private static AMapLocation given;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AMapLocationListener> listeners = new CopyOnWriteArrayList<AMapLocationListener>();

    private LocationManagerProxy() {
    }

    public static synchronized LocationManagerProxy getInstance(Context context) {
        if (instance == null) {
            instance = new LocationManagerProxy();
        }
        return instance;
    }

    /** For tests: the device's position from now on (null: none); periodic listeners get it. */
    public static void setLocation(AMapLocation location) {
        LocationManagerProxy proxy;
        synchronized (LocationManagerProxy.class) {
            given = location;
            proxy = instance;
        }
        if (proxy != null && location != null) {
            for (AMapLocationListener l : proxy.listeners) {
                proxy.report(l);
            }
        }
    }

    /** The test's position, else the setting's, else null. */
    static synchronized AMapLocation currentLocation() {
        if (given != null) {
            return new AMapLocation(given);
        }
        String setting = System.getProperty("amap.location");
        if (setting == null || setting.trim().isEmpty()) {
            return null;
        }
        String[] f = setting.split(",");
        AMapLocation l = new AMapLocation("lbs");
        l.setLatitude(Double.parseDouble(f[0].trim()));
        l.setLongitude(Double.parseDouble(f[1].trim()));
        if (f.length > 2) l.setProvince(f[2].trim());
        if (f.length > 3) l.setCity(f[3].trim());
        if (f.length > 4) l.setDistrict(f[4].trim());
        return l;
    }

    /** GPS or network positioning: the position given is the only one either way. */
    public void setGpsEnable(boolean enable) {
    }

    /** minTime < 0 asks for one fix; the listener stays registered until removeUpdates either way. */
    public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        report(listener);
    }

    public void removeUpdates(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public void destroy() {
        listeners.clear();
    }

    private void report(final AMapLocationListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!listeners.contains(listener)) {
                    return;
                }
                AMapLocation fix = currentLocation();
                if (fix == null) {
                    fix = new AMapLocation("lbs");
                    fix.setAMapException(new AMapException(AMapException.CODE_NO_FIX, "no position known"));
                }
                listener.onLocationChanged(fix);
            }
        });
    }
}
