/*
 * Shows a version label and a button that closes the screen; SDIoc.injectView runs after
 * setContentView, so the annotated fields are bound before any of them is used.
 */
package com.norvonor.mytaxi.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvonor.mytaxi.R;
import com.norvonor.mytaxi.base.BaseActivity;
import com.sunday.ioc.SDIoc;
import com.sunday.ioc.annotation.ViewInject;

public class AboutAct extends BaseActivity {
	
	@ViewInject(id=R.id.about_back)private Button back;
	@ViewInject(id=R.id.about_banben)private TextView banben;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_about);
		SDIoc.injectView(this);
		
		// The stored text is prefixed with V, so a stored value of 1.2 is shown as V1.2.
		String version = getString("banbenhao");
		banben.setText("V"+version);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
}
