/*
 * Reads departure and destination coordinates from the intent extras and asks the navigation
 * singleton to calculate a driving route between them. The activity registers itself as the
 * navigation listener, so the result arrives through its callbacks, and GPS navigation starts only
 * once route calculation succeeds.
 */
package com.norvonor.mytaxi.gaodemap;

import java.util.ArrayList;
import java.util.List;

import android.os.Bundle;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.NaviLatLng;
import com.norvonor.mytaxi.R;
import com.norvonor.mytaxi.base.BaseActivity;

/**
 * 高德导航：从起点导航到终点
 */
public class GPSNavigation extends BaseActivity implements AMapNaviListener {
	private AMapNavi mAMapNavi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_navigation);
		//起点
		List<NaviLatLng> startList = new ArrayList<NaviLatLng>();
		// Each extra must be a string holding a decimal number; parseDouble throws on null or
		// unparsable text.
		startList.add(new NaviLatLng(Double.parseDouble((String) getParamValue("dep_latitude")),
				Double.parseDouble((String) getParamValue("dep_longitude"))));
		//终点
		List<NaviLatLng> endList = new ArrayList<NaviLatLng>();
		endList.add(new NaviLatLng(Double.parseDouble((String) getParamValue("des_latitude")),
				Double.parseDouble((String) getParamValue("des_longitude"))));
		System.out.println("导航：" + getParamValue("departure") + " -> " + getParamValue("destination"));

		mAMapNavi = AMapNavi.getInstance(this);
		mAMapNavi.setAMapNaviListener(this);
		// Route calculation is asynchronous and returns before a route exists; guidance starts
		// later, in onCalculateRouteSuccess.
		mAMapNavi.calculateDriveRoute(startList, endList, null, AMapNavi.DrivingDefault);
	}

	/**
	 * 算路成功，开始导航
	 */
	@Override
	public void onCalculateRouteSuccess() {
		mAMapNavi.startNavi(AMapNavi.GPSNaviMode);
	}
}
