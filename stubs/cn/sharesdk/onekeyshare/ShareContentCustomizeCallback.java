// Stand-in for ShareSDK (cn.sharesdk); not the real one. No network: it only records and logs.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
