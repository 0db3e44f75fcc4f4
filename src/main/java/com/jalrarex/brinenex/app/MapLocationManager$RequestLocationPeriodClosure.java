package com.jalrarex.brinenex.app;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Carries the requestLocationPeriod arguments as manager, callback and join point. run returns
 * null because the method is void.
 */
public class MapLocationManager$RequestLocationPeriodClosure extends AroundClosure {
    public MapLocationManager$RequestLocationPeriodClosure(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        MapLocationManager.requestLocationPeriodBody((MapLocationManager) state[0], (MapLocationManager.LocationChangeCallBack) state[1], (JoinPoint) state[2]);
        return null;
    }
}
