// Stand-in for the Tencent QQ open SDK (com.tencent.tauth); not the real one. No network: it only records and logs.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onCancel();
}
