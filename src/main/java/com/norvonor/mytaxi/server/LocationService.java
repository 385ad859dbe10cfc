/*
 * Background service that subscribes to location updates when it is created. It posts every new
 * position, together with the driver id taken from the start intent, to the driver-address
 * endpoint. The upload callbacks are empty, so failures are neither retried nor reported.
 * onDestroy stops the updates and releases the location proxy.
 */
package com.norvonor.mytaxi.server;

import org.apache.http.Header;
import org.json.JSONObject;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.loopj.android.http.RequestParams;
import com.norvonor.mytaxi.util.AsyncUtils;
import com.norvonor.mytaxi.util.UserInfo;

/**
 * 定位服务：每隔一段时间把司机的位置上传到服务器
 */
public class LocationService extends Service implements AMapLocationListener {
	private LocationManagerProxy mLocationManagerProxy;
	private String driverId;

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// 网络定位，每60秒，距离间隔15米
		mLocationManagerProxy.requestLocationData("lbs", 60 * 1000, 15, this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// driverId stays null until the first start command arrives, and each later start command
		// replaces it.
		driverId = intent.getStringExtra("driver_id");
		// Asks the system to redeliver the last intent if the process is killed, so driverId is
		// restored when the service restarts.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		RequestParams params = new RequestParams();
		params.put("driver_id", driverId);
		params.put("latitude", String.valueOf(amapLocation.getLatitude()));
		params.put("longitude", String.valueOf(amapLocation.getLongitude()));
		// Each fix is sent on its own with request code 0; a failed upload is dropped and does not
		// delay the next one.
		AsyncUtils.post(this, UserInfo.DRIVERADDRESS, params, 0, new AsyncUtils.AsyncCallback() {
			@Override
			public void success(int requestCode, JSONObject object) {
			}

			@Override
			public void fail(int requestCode, int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			}
		});
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mLocationManagerProxy.removeUpdates(this);
		mLocationManagerProxy.destory();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound; returning null refuses binding.
		return null;
	}
}
