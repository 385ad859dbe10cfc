// Stand-in for ShareSDK (cn.sharesdk); not the real one. No network: it only records and logs.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
