// Stand-in for the AMap (高德) navigation SDK (com.amap.api.navi); not the real one.
package com.amap.api.navi;

public interface AMapNaviListener {
	/** 路线规划成功 */
	void onCalculateRouteSuccess();
}
