// Stand-in for the WeChat open SDK (com.tencent.mm.sdk); not the real one. No network: it only records and logs.
// 所有 IWXAPI 实例都记到同一处：getRegisteredAppIds()、getSentReqs()。
package com.tencent.mm.sdk.openapi;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
	private static final List<String> registeredAppIds = new ArrayList<String>();
	private static final List<BaseReq> sentReqs = new ArrayList<BaseReq>();

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				registeredAppIds.add(appId);
				Log.i("WXAPI", "registerApp " + appId);
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				sentReqs.add(req);
				Log.i("WXAPI", "sendReq " + req.transaction);
				return true;
			}
		};
	}

	/** 各实例 registerApp 过的 appId，按先后顺序 */
	public static List<String> getRegisteredAppIds() {
		return registeredAppIds;
	}

	/** 各实例 sendReq 发出的请求，按先后顺序 */
	public static List<BaseReq> getSentReqs() {
		return sentReqs;
	}
}
