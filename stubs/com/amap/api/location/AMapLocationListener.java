// Stand-in for the AMap (高德) location SDK (com.amap.api.location); not the real one.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation amapLocation);
}
