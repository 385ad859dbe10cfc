// Stand-in for the AMap (高德) location SDK (com.amap.api.location); not the real one.
package com.amap.api.location;

public class AMapLocException {
	private final int errorCode;

	public AMapLocException(int errorCode) {
		this.errorCode = errorCode;
	}

	/** 0 表示定位成功 */
	public int getErrorCode() {
		return errorCode;
	}
}
