/*
 * Collects free-text feedback from the signed-in driver and posts it to the server. The submit
 * button reads the edit field. Empty input only marks the field with an error. Any other input
 * shows a cancelable loading dialog, and doRequest posts the driver id and the text. The dialog is
 * created on each submit and dismissed in both callbacks: a success reply shows its msg and closes
 * the screen, while a failure shows a network error and keeps the screen open.
 */
package com.norvonor.mytaxi.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.norvonor.mytaxi.R;
import com.norvonor.mytaxi.base.BaseActivity;
import com.norvonor.mytaxi.util.AsyncUtils;
import com.norvonor.mytaxi.util.LoadingDialog;
import com.norvonor.mytaxi.util.UserInfo;
import com.sunday.ioc.SDIoc;
import com.sunday.ioc.annotation.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OpinionAct extends BaseActivity {

	@ViewInject(id = R.id.opinion_back)
	private Button back;

	@ViewInject(id = R.id.opinion_txt)
	private EditText mTxt;
	@ViewInject(id = R.id.opinion_ok)
	private Button mOK;

	/**
	 * Holds the latest submitted input; it is overwritten on every click of the submit button.
	 */
	private String text;

	private LoadingDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_opinion);
		SDIoc.injectView(this);
		initView();
	}

	private void initView() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				text = mTxt.getText().toString();
				// An empty field skips the request and puts an error on the field, moving focus
				// there so the user can type at once.
				if (text != null && text.length() > 0) {
					mDialog = new LoadingDialog(OpinionAct.this, "正在登录...");
					mDialog.setCancelable(true);
					mDialog.show();
					doRequest(text);
				} else {
					mTxt.setError("请确认密码是否正确!");
					mTxt.setFocusable(true);
					mTxt.requestFocus();
				}
			}
		});
	}

	private void doRequest(String text) {
		RequestParams params = new RequestParams();
		params.put("driver_id", getString("userId"));
		params.put("content", text);
		// Request code 1 is passed through to the callback, which ignores it.
		AsyncUtils.post(this, UserInfo.OPINION, params, 1,
				new AsyncUtils.AsyncCallback() {

					@Override
					public void success(int requestCode, JSONObject object) {
						mDialog.dismiss();
						// If the reply has no msg key, the exception is only logged, so the screen
						// stays open with the dialog already dismissed.
						try {
							ShowToast(object.getString("msg"));
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void fail(int requestCode, int statusCode,
							Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						mDialog.dismiss();
						ShowToast("网络出错啦!");
					}
				});
	}
}
