// Stand-in for the AMap (高德) location SDK (com.amap.api.location); not the real one.
// 转交给 Android 的 LocationManager："lbs" 走 NETWORK_PROVIDER，开了 GPS 时再加 GPS_PROVIDER；
// 每个系统位置包装成 AMapLocation 交给 onLocationChanged(AMapLocation)。minTime 为 -1 时只定位一次。
package com.amap.api.location;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class LocationManagerProxy {
	private final LocationManager locationManager;
	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();
	private boolean gpsEnable;

	private LocationManagerProxy(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/** 对之后的 requestLocationData 生效 */
	public void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		final boolean once = minTime < 0;
		LocationListener l = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (once) {
					removeUpdates(listener);
				}
				listener.onLocationChanged(new AMapLocation(location));
			}
		};
		listeners.put(listener, l);
		String android = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
		locationManager.requestLocationUpdates(android, Math.max(minTime, 0), minDistance, l, Looper.getMainLooper());
		if (gpsEnable && !LocationManager.GPS_PROVIDER.equals(android)) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Math.max(minTime, 0), minDistance, l, Looper.getMainLooper());
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener l = listeners.remove(listener);
		if (l != null) {
			locationManager.removeUpdates(l);
		}
	}

	public void destory() {
		for (LocationListener l : listeners.values()) {
			locationManager.removeUpdates(l);
		}
		listeners.clear();
	}
}
