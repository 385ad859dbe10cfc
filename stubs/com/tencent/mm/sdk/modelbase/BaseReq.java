// Stand-in for the WeChat open SDK (com.tencent.mm.sdk); not the real one. No network: it only records and logs.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
