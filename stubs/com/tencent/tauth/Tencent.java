// Stand-in for the Tencent QQ open SDK (com.tencent.tauth); not the real one. No network: it only records and logs.
package com.tencent.tauth;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class Tencent {
	private static final List<Bundle> qqShares = new ArrayList<Bundle>();
	private static final List<Bundle> qzoneShares = new ArrayList<Bundle>();

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		qqShares.add(params);
		Log.i("Tencent", appId + " shareToQQ " + params);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		qzoneShares.add(params);
		Log.i("Tencent", appId + " shareToQzone " + params);
	}

	/** 分享给 QQ 好友的参数，按先后顺序 */
	public static List<Bundle> getQQShares() {
		return qqShares;
	}

	/** 分享到 QQ 空间的参数，按先后顺序 */
	public static List<Bundle> getQzoneShares() {
		return qzoneShares;
	}
}
