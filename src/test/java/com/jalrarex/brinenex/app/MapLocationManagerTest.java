/*
 * Drives MapLocationManager's periodic updates by supplying fixes through
 * LocationManagerProxy.setLocation, and checks that each new fix reaches the callback. Location
 * permissions are granted before the request. The @After hook clears the supplied location so
 * later tests start with none.
 */
package com.jalrarex.brinenex.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.jalrarex.brinenex.model.VO.PositionVO;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MapLocationManagerTest {

    private static AMapLocation at(double lat, double lng) {
        AMapLocation l = new AMapLocation("lbs");
        l.setLatitude(lat);
        l.setLongitude(lng);
        return l;
    }

    @After
    public void noDevice() {
        LocationManagerProxy.setLocation(null);
    }

    @Test
    public void periodicUpdatesDeliverEveryNewFix() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManagerProxy.setLocation(at(35.71, 139.8));
        final List<PositionVO> fixes = new ArrayList<PositionVO>();
        MapLocationManager.LocationChangeCallBack callBack = new MapLocationManager.LocationChangeCallBack() {
            @Override
            public void onLocationChange(PositionVO position) {
                fixes.add(position);
            }

            @Override
            public void onLocateFail() {
            }
        };
        MapLocationManager manager = new MapLocationManager(RuntimeEnvironment.getApplication());
        manager.requestLocationPeriod(callBack);
        // Idling between the two fixes lets the first one be delivered before it is replaced.
        // Fixes at 35.71 and then 35.66 should give two callbacks.
        ShadowLooper.idleMainLooper();
        LocationManagerProxy.setLocation(at(35.66, 139.7));
        ShadowLooper.idleMainLooper();
        // Stops the updates before the assertions, so the list is read after the manager is done.
        manager.destory();

        assertEquals(2, fixes.size());
        // Doubles are compared with a 1e-9 tolerance, and the second fix must be the one supplied
        // later.
        assertEquals(35.66, fixes.get(1).latitude, 1e-9);
    }
}
