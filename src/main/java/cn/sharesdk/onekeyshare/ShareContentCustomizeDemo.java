/*
 * Share-content callback that recognises the SinaWeibo platform by name and leaves its share
 * parameters as they are.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/**
 * 演示用 分享内容回调接口 
 */
public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {

	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		if ("SinaWeibo".equals(platform.getName())) {
		}
	}

}
