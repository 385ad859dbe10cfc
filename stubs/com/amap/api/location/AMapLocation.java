// Stand-in for the AMap (高德) location SDK (com.amap.api.location); not the real one.
// 包装 Android 系统的 Location；地址只用坐标拼成的文字（没有逆地理编码数据）。
package com.amap.api.location;

import java.util.Locale;

import android.location.Location;

public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}

	public AMapLocException getAMapException() {
		return new AMapLocException(0);
	}

	public String getAddress() {
		return String.format(Locale.US, "纬度%.6f, 经度%.6f", getLatitude(), getLongitude());
	}
}
