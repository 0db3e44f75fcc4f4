package com.jalrarex.brinenex.app;

import android.content.Context;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Carries the requestLocationOnce arguments through PermissionAspect, stored as manager, context,
 * callback and join point.
 */
public class MapLocationManager$RequestLocationOnceClosure extends AroundClosure {
    public MapLocationManager$RequestLocationOnceClosure(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Indices must match the state array built in requestLocationOnce. The args parameter is
        // ignored.
        MapLocationManager.requestLocationOnceBody((MapLocationManager) state[0], (Context) state[1], (MapLocationManager.LocationChangeCallBack) state[2], (JoinPoint) state[3]);
        return null;
    }
}
