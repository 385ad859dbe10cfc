// Stand-in for the JPush push service SDK (cn.jpush.android.api); not the real one.
// 不连推送服务器：只记住别名，并在主线程回调 code 0；设备没有网络时别名设不上，回调 6002（超时）。
// 自定义消息由广播 ACTION_MESSAGE_RECEIVED 送达。
package cn.jpush.android.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.EXTRA_MESSAGE";

	private static String alias;

	public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
		NetworkInfo net = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		final int code = net != null && net.isConnected() ? 0 : 6002;
		if (code == 0) {
			JPushInterface.alias = alias;
		}
		Log.i("JPush", "setAlias: " + alias + " -> " + code);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(code, alias, null);
			}
		});
	}

	/** 最近一次 setAlias 设的别名（未设过为 null） */
	public static String getAlias() {
		return alias;
	}

	/**
	 * Empty here; JPush's own onResume and onPause report the activity's use to its statistics, so
	 * nothing is counted in tests.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
