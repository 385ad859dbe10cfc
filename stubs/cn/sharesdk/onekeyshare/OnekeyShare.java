// Stand-in for ShareSDK (cn.sharesdk); not the real one. No network: it only records and logs.
// show() 不弹界面，只把这次分享（标题、文字、链接、图片、平台）记进 getShown() 并打日志。
package cn.sharesdk.onekeyshare;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.Log;

public class OnekeyShare {
	private static final List<OnekeyShare> shown = new ArrayList<OnekeyShare>();

	private String title, text, url, imageUrl, platform;

	/**
	 * Ignored here; in ShareSDK this sets the icon and title of the notification shown while a
	 * share is being sent.
	 */
	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setDialogMode() {
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void show(Context context) {
		shown.add(this);
		Log.i("ShareSDK", "share to " + platform + ": " + title + " / " + text + " / " + url + " / " + imageUrl);
	}

	/** 已 show() 过的分享，按先后顺序 */
	public static List<OnekeyShare> getShown() {
		return shown;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getUrl() {
		return url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getPlatform() {
		return platform;
	}
}
