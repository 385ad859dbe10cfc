// Stand-in for ShareSDK (cn.sharesdk); not the real one. No network: it only records and logs.
package cn.sharesdk.framework;

import android.util.Log;

public class Platform {
	private final String name;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void SSOSetting(boolean disable) {
		Log.i("ShareSDK", name + " SSOSetting " + disable);
	}

	public static class ShareParams {
	}
}
