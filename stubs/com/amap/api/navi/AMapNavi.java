// Stand-in for the AMap (高德) navigation SDK (com.amap.api.navi); not the real one.
// 不算路也不导航：记下起终点和“已开始导航”（供运行时读取）并打日志，像真引擎一样随后在主线程回调算路成功。
package com.amap.api.navi;

import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amap.api.navi.model.NaviLatLng;

public class AMapNavi {
	public static final int DrivingDefault = 0;
	public static final int GPSNaviMode = 1;
	public static final int EmulatorNaviMode = 2;

	private static final AMapNavi INSTANCE = new AMapNavi();

	private AMapNaviListener listener;
	private List<NaviLatLng> from;
	private List<NaviLatLng> to;
	private int naviType;
	private boolean naviStarted;

	public static AMapNavi getInstance(Context context) {
		return INSTANCE;
	}

	public void setAMapNaviListener(AMapNaviListener listener) {
		this.listener = listener;
	}

	/**
	 * Always returns true and always reports success here; the real engine can fail, returning
	 * false or calling the listener's onCalculateRouteFailure, which this interface lacks.
	 */
	public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
		this.from = from;
		this.to = to;
		naviStarted = false;
		Log.i("AMapNavi", "calculateDriveRoute " + from + " -> " + to);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onCalculateRouteSuccess();
				}
			}
		});
		return true;
	}

	public boolean startNavi(int naviType) {
		this.naviType = naviType;
		naviStarted = true;
		Log.i("AMapNavi", "startNavi " + naviType + " " + from + " -> " + to);
		return true;
	}

	public List<NaviLatLng> getFrom() {
		return from;
	}

	public List<NaviLatLng> getTo() {
		return to;
	}

	public int getNaviType() {
		return naviType;
	}

	public boolean isNaviStarted() {
		return naviStarted;
	}
}
