/*
 * Second step of the password reset: the user types a new password twice, and after local checks
 * it is posted with the phone number and SMS code carried over from ForgetPwdAct. The reply's msg
 * is shown first whatever its code, and the screen closes only on a true code.
 */
package com.norvonor.mytaxi.user;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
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

/**
 * 重置密码
 * 
 */
public class ForgetPwdNextAct extends BaseActivity implements android.view.View.OnClickListener {

	@ViewInject(id=R.id.forgetpwdnext_back)
	private Button back;
	@ViewInject(id=R.id.forgetpwdnext_ok)
	private Button ok;
	@ViewInject(id=R.id.forgetpwdnext_pwd)
	private EditText pwdEditText;
	@ViewInject(id=R.id.forgetpwdnext_againpwd)
	private EditText againpwd;
	private LoadingDialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_forgetpwdnext);
		SDIoc.injectView(this);
		initView();
	}

	private void initView() {
		back.setOnClickListener(this);
		ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forgetpwdnext_back:
			finish();
			break;
			
		case R.id.forgetpwdnext_ok:
			String pwd = pwdEditText.getText().toString();
			// Six to sixteen letters, digits or underscores. For example abc12 is too short,
			// abc_123 passes, and any space or other symbol fails.
			if(!pwd.matches("\\w{6,16}")){
				Spanned html = Html.fromHtml("<font color='blue'>请输入6-16位密码!</font>");
				ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
				SpannableStringBuilder ssbuilder = new SpannableStringBuilder(html);
				ssbuilder.setSpan(fgcspan, 0,html.length(), 0);
				pwdEditText.setError(ssbuilder);
				pwdEditText.setFocusable(true);
				pwdEditText.requestFocus();
				return;
			}
			// Compared only after the format check, so a mismatch is flagged on the second field
			// only once the first is valid.
			if(!pwd.equals(againpwd.getText().toString())){
				Spanned html = Html.fromHtml("<font color='blue'>两次输入的密码不一致!</font>");
				ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
				SpannableStringBuilder ssbuilder = new SpannableStringBuilder(html);
				ssbuilder.setSpan(fgcspan, 0,html.length(), 0);
				againpwd.setError(ssbuilder);
				againpwd.setFocusable(true);
				againpwd.requestFocus();
				return;
			}
			//提交数据
			mDialog = new LoadingDialog(this, "正在提交数据...");
			mDialog.setCancelable(true);
			mDialog.show();
			// The dialog shown above is dismissed by either callback of this request.
			doRequest(pwd);
			break;

		default:
			break;
		}
	}

	private void doRequest(String pwd) {
		RequestParams params = new RequestParams();
		// phone and authcode are the keys ForgetPwdAct put in its extras. The SMS code already
		// verified there is sent again alongside the new password.
		params.put("username", getParamValue("phone").toString());
		params.put("password", pwd);
		params.put("sms_code", getParamValue("authcode").toString());
		AsyncUtils.post(this, UserInfo.FORGETPWD,
				params, 1, new AsyncUtils.AsyncCallback() {

					@Override
					public void success(int requestCode, JSONObject object) {
						mDialog.dismiss();
						try {
							ShowToast(object.getString("msg"));
							// Only a true code closes this screen. Because ForgetPwdAct already
							// finished itself, that returns to the screen beneath it.
							if(object.getBoolean("code")){
								finish();
							}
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
