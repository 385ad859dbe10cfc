// Stand-in for ShareSDK (cn.sharesdk); not the real one. No network: it only records and logs.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {

	public static void initSDK(Context context) {
		Log.i("ShareSDK", "initSDK");
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}
}
