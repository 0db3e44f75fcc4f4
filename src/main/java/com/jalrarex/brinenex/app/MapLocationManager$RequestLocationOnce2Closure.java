package com.jalrarex.brinenex.app;

import android.content.Context;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Carries the requestLocationOnce2 arguments as context, callback and join point. There is no
 * manager because the method is static.
 */
public class MapLocationManager$RequestLocationOnce2Closure extends AroundClosure {
    public MapLocationManager$RequestLocationOnce2Closure(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        MapLocationManager.requestLocationOnce2Body((Context) state[0], (MapLocationManager.LocationChangeCallBack) state[1], (JoinPoint) state[2]);
        return null;
    }
}
