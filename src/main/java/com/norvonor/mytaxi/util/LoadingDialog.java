/*
 * Untitled dialog that shows the loading layout with the given message. setContentView runs before
 * the lookup so that the message view exists.
 */
package com.norvonor.mytaxi.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.norvonor.mytaxi.R;

/**
 * 加载中对话框
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, String msg) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_tips_loading);
		((TextView) findViewById(R.id.tips_loading_msg)).setText(msg);
	}
}
