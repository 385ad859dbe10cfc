// Stand-in for the AMap (高德) navigation SDK (com.amap.api.navi); not the real one.
// 导航画面的占位：一个空的 FrameLayout。
package com.amap.api.navi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AMapNaviView extends FrameLayout {

	public AMapNaviView(Context context) {
		super(context);
	}

	public AMapNaviView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
