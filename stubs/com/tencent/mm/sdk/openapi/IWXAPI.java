// Stand-in for the WeChat open SDK (com.tencent.mm.sdk); not the real one. No network: it only records and logs.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);
}
