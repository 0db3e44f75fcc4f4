/*
 * Wraps AMap's LocationManagerProxy to get the device position once or repeatedly and reports
 * through LocationChangeCallBack. Each public request method carries @CheckPermission and routes
 * its work through PermissionAspect. It builds a JoinPoint from a static part prepared in the
 * static initializer, packs its arguments into a state array and passes an AroundClosure to
 * checkPermission. The closure's run calls the matching static body. The bodies call
 * requestLocation, which registers an AMapLocationListenerWrapper. That listener updates the
 * shared mCurPosition, calls the callback and removes itself after a one-shot fix or repeated
 * failures.
 */
package com.jalrarex.brinenex.app;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.jalrarex.brinenex.model.VO.PositionVO;
import com.sxu.permission.CheckPermission;
import com.sxu.permission.OnContextListener;
import com.sxu.permission.PermissionAspect;

import java.lang.ref.WeakReference;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.aspectj.runtime.internal.AroundClosure;

public class MapLocationManager implements OnContextListener {
	public interface LocationChangeCallBack {
		void onLocationChange(PositionVO position);
		void onLocateFail();
	}

	/**
	 * Describe the three permission-checked methods. They are filled once by the static
	 * initializer before any instance can call them.
	 */
	private static JoinPoint.StaticPart sRequestLocationOncePart;
	private static JoinPoint.StaticPart sRequestLocationOnce2Part;
	private static JoinPoint.StaticPart sRequestLocationPeriodPart;

	static {
		initJoinPoints();
	}

	private LocationManagerProxy mLocationManagerProxy;
	private final PositionVO mCurPosition = new PositionVO();
	/**
	 * Counts failed fixes for this manager. Each requestLocation resets it, and all of this
	 * manager's listeners share it.
	 */
	private int mLocateCounter = 0;
	/**
	 * Passed as the interval for periodic requests, while one-shot requests pass -1.
	 */
	private static int LOCATION_MIN_TIME = 1000;//位置变化的时间间隔
	/**
	 * Minimum distance passed with every location request.
	 */
	private static int LOCATION_MIN_DISTANCE = 15;

	// Join point descriptions handed to PermissionAspect for the permission-checked methods
	private static void initJoinPoints() {
		Factory factory = new Factory("MapLocationManager.java", MapLocationManager.class);
		sRequestLocationOncePart = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "requestLocationOnce", "com.jalrarex.brinenex.app.MapLocationManager",
				"android.content.Context:com.jalrarex.brinenex.app.MapLocationManager$LocationChangeCallBack",
				"context:locationChangeCallBack", "", "void"), 48);
		sRequestLocationOnce2Part = factory.makeSJP("method-execution",
				factory.makeMethodSig("9", "requestLocationOnce2", "com.jalrarex.brinenex.app.MapLocationManager",
				"android.content.Context:com.jalrarex.brinenex.app.MapLocationManager$LocationChangeCallBack",
				"context:locationChangeCallBack", "", "void"), 58);
		sRequestLocationPeriodPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "requestLocationPeriod", "com.jalrarex.brinenex.app.MapLocationManager",
				"com.jalrarex.brinenex.app.MapLocationManager$LocationChangeCallBack", "locationChangeCallBack", "",
				"void"), 64);
	}

	/**
	 * The proxy is created only for a non-null context, with GPS disabled. With a null context,
	 * requestLocation does nothing and no callback ever fires.
	 */
	public MapLocationManager(Context context) {
		this.context =context;
		if (context != null && mLocationManagerProxy == null) {
			mLocationManagerProxy = LocationManagerProxy.getInstance(context);
			mLocationManagerProxy.setGpsEnable(false);
		}
	}
	@Override
	public Context getContext() {
		return context;
	}

	private Context context;

	/**
	 * 获取一次当前位置
	 *
	 */
	public void requestLocationOnce(LocationChangeCallBack locationChangeCallBack) {
		// Uses the context given to the constructor.
		requestLocationOnce(context, locationChangeCallBack);
	}

	@CheckPermission(
			permissionDesc = "没有定位权限不能获取当前位置"
			,permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}
			,settingDesc = "快去设置中开启定位权限"
	)
	public static void requestLocationOnce2(Context context, LocationChangeCallBack locationChangeCallBack) {
		// A static method has no instance, so the join point's this and target are null.
		JoinPoint joinPoint = Factory.makeJP(sRequestLocationOnce2Part, null, null, context, locationChangeCallBack);
		PermissionAspect aspect = PermissionAspect.aspectOf();
		Object[] state = {context, locationChangeCallBack, joinPoint};
		aspect.checkPermission(new RequestLocationOnce2Closure(state).linkClosureAndJoinPoint(65536));
	}

	// Runs once the permission check has passed; does nothing
	static final void requestLocationOnce2Body(Context context, LocationChangeCallBack locationChangeCallBack, JoinPoint joinPoint) {
	}

	@CheckPermission(
			permissionDesc = "没有定位权限不能获取当前位置"
			,permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}
			,settingDesc = "快去设置中开启定位权限"
	)
	public void requestLocationOnce(Context context, LocationChangeCallBack locationChangeCallBack){
		// The state order, manager, context, callback and join point, must match the casts in
		// RequestLocationOnceClosure.run, or run throws ClassCastException.
		JoinPoint joinPoint = Factory.makeJP(sRequestLocationOncePart, this, this, context, locationChangeCallBack);
		PermissionAspect aspect = PermissionAspect.aspectOf();
		Object[] state = {this, context, locationChangeCallBack, joinPoint};
		aspect.checkPermission(new RequestLocationOnceClosure(state).linkClosureAndJoinPoint(69648));
	}

	// Runs once the permission check has passed
	static final void requestLocationOnceBody(MapLocationManager manager, Context context, LocationChangeCallBack locationChangeCallBack, JoinPoint joinPoint) {
		// With a null callback, no location request is made.
		if (locationChangeCallBack != null) {
			// A time of -1 marks a one-shot request: the listener drops its callback after the
			// first fix and unregisters.
			manager.requestLocation(-1, locationChangeCallBack);
		}
	}


	/**
	 * 获取用户当前位置，且位置信息一直变化
	 *
	 * @param locationChangeCallBack
	 */
	@CheckPermission(
			permissionDesc = "没有定位权限不能获取当前位置"
			,permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}
			,settingDesc = "快去设置中开启定位权限"
	)
	public void requestLocationPeriod(LocationChangeCallBack locationChangeCallBack) {
		JoinPoint joinPoint = Factory.makeJP(sRequestLocationPeriodPart, this, this, locationChangeCallBack);
		PermissionAspect aspect = PermissionAspect.aspectOf();
		// The order must match the casts in RequestLocationPeriodClosure.run: manager, callback,
		// join point.
		Object[] state = {this, locationChangeCallBack, joinPoint};
		aspect.checkPermission(new RequestLocationPeriodClosure(state).linkClosureAndJoinPoint(69648));
	}

	// Runs once the permission check has passed
	static final void requestLocationPeriodBody(MapLocationManager manager, LocationChangeCallBack locationChangeCallBack, JoinPoint joinPoint) {
		if (locationChangeCallBack != null) {
			manager.requestLocation(LOCATION_MIN_TIME, locationChangeCallBack);
		}

	}

	/**
	 * Each call makes a new listener and passes the "lbs" provider, the interval and
	 * LOCATION_MIN_DISTANCE to the proxy. It does nothing when the constructor had no context.
	 */
	private void requestLocation(int time, LocationChangeCallBack locationChangeCallBack) {
		if (mLocationManagerProxy != null) {
			mLocateCounter = 0;
			AMapLocationListenerWrapper listener = new AMapLocationListenerWrapper(time, locationChangeCallBack);
			mLocationManagerProxy.requestLocationData("lbs", time, LOCATION_MIN_DISTANCE, listener);
		}
	}

	/**
	 * Returns the shared object itself, which each successful fix overwrites in place.
	 */
	public PositionVO getLocation() {
		return mCurPosition;
	}


	/**
	 * Holds the callback weakly, so a collected callback makes later fixes do nothing.
	 */
	private class AMapLocationListenerWrapper implements AMapLocationListener {
		private final WeakReference<LocationChangeCallBack> mRef;
		private final int mTime;

		AMapLocationListenerWrapper(int time, LocationChangeCallBack locationChangeCallBack) {
			mRef = new WeakReference<MapLocationManager.LocationChangeCallBack>(locationChangeCallBack);
			mTime = time;
		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onLocationChanged(Location location) {
			// This platform-Location overload clears the reference without calling back, so later
			// AMap fixes find no callback either.
			LocationChangeCallBack locationChangeCallBack = mRef.get();
			mRef.clear();
		}

		@Override
		public void onLocationChanged(AMapLocation amaplocationData) {
			LocationChangeCallBack locationChangeCallBack = mRef.get();
			// A one-shot listener drops its callback on the first fix, so the callback is called
			// at most once.
			if (mTime < 0) {
				mRef.clear();
			}
			if (locationChangeCallBack != null) {
				// 定位完成
				boolean isLocateSuc = false;
				// Success needs the exception object present with error code 0. Null data or a
				// null exception counts as a failure.
				if (amaplocationData != null && amaplocationData.getAMapException() != null && amaplocationData.getAMapException().getErrorCode() == 0) {
					mCurPosition.latitude = amaplocationData.getLatitude();
					mCurPosition.longitude = amaplocationData.getLongitude();
					isLocateSuc = true;
				}
				if (isLocateSuc) {
					// A fresh copy keeps the callback's object from changing on later fixes.
					// cityName is set only on the copy.
					PositionVO position = new PositionVO();
					position.latitude = mCurPosition.latitude;
					position.longitude = mCurPosition.longitude;
					position.cityName = amaplocationData.getCity();
					locationChangeCallBack.onLocationChange(position);
					if (mTime < 0 && mLocationManagerProxy != null) {
						mLocationManagerProxy.removeUpdates(this);
					}
				} else {
					// Periodic failures raise the counter 1, 2, 3 silently, and the fourth makes
					// it 4 > 3, which reports onLocateFail and unregisters. Successes never reset
					// it, so failures add up across them. A one-shot request fails on its first
					// bad fix.
					mLocateCounter++;
					if (mLocateCounter > 3 || mTime < 0) {
						locationChangeCallBack.onLocateFail();
						if (mLocationManagerProxy != null) {
							mLocationManagerProxy.removeUpdates(this);
						}
					}
				}
			}
		}

	}


	public void destory() {
		if (mLocationManagerProxy != null) {
			// Releases the proxy; the field keeps the released instance.
			mLocationManagerProxy.destroy();
		}
	}

	public static class RequestLocationOnce2Closure extends AroundClosure {
		public RequestLocationOnce2Closure(Object[] state) {
			super(state);
		}

		/**
		 * Ignores args and uses the state captured in the constructor.
		 */
		public Object run(Object[] args) {
			MapLocationManager.requestLocationOnce2Body((Context) state[0], (MapLocationManager.LocationChangeCallBack) state[1], (JoinPoint) state[2]);
			return null;
		}
	}

	public static class RequestLocationOnceClosure extends AroundClosure {
		public RequestLocationOnceClosure(Object[] state) {
			super(state);
		}

		/**
		 * Casts state by position, in the order requestLocationOnce built it.
		 */
		public Object run(Object[] args) {
			MapLocationManager.requestLocationOnceBody((MapLocationManager) state[0], (Context) state[1], (MapLocationManager.LocationChangeCallBack) state[2], (JoinPoint) state[3]);
			return null;
		}
	}

	public static class RequestLocationPeriodClosure extends AroundClosure {
		public RequestLocationPeriodClosure(Object[] state) {
			super(state);
		}

		/**
		 * Casts state by position, in the order requestLocationPeriod built it.
		 */
		public Object run(Object[] args) {
			MapLocationManager.requestLocationPeriodBody((MapLocationManager) state[0], (MapLocationManager.LocationChangeCallBack) state[1], (JoinPoint) state[2]);
			return null;
		}
	}
}
