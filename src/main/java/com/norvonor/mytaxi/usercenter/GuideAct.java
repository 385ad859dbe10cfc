/*
 * Help screen that shows a fixed layout and finishes when its injected back button is tapped.
 */
package com.norvonor.mytaxi.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norvonor.mytaxi.R;
import com.norvonor.mytaxi.base.BaseActivity;
import com.sunday.ioc.SDIoc;
import com.sunday.ioc.annotation.ViewInject;

/**
 * 司机帮助
 */
public class GuideAct extends BaseActivity {

	@ViewInject(id = R.id.back)
	private Button back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_guide);
		// The listener is attached to back right after this call, so injection has to run after
		// the layout is set and before that use.
		SDIoc.injectView(this);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
