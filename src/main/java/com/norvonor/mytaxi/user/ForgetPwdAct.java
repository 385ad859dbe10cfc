/*
 * Runs the first step of a password reset: the user enters a phone number, asks the server to text
 * a code, then has that code checked before going on. Each edit of the phone field enables or
 * greys out the get-code button. A tap on it posts the number with sms_type 4 and, when the
 * reply's code is true, starts a 60-second countdown on the button. The next button checks both
 * fields locally and posts them for verification. On success it hands the phone and code to
 * ForgetPwdNextAct and closes this screen, and mPhone and mAuthcode carry the entered values from
 * the click handlers into the request callbacks.
 */
package com.norvonor.mytaxi.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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
 * 忘记密码
 * 
 */
public class ForgetPwdAct extends BaseActivity implements android.view.View.OnClickListener{

	@ViewInject(id=R.id.forgetpwd_back)
	private Button back;
	@ViewInject(id=R.id.forgetpwd_getauthcode)
	private TextView getauthcode;
	@ViewInject(id=R.id.forgetpwd_next)
	private Button next;
	@ViewInject(id=R.id.forgetpwd_phone)
	private EditText phone;
	@ViewInject(id=R.id.forgetpwd_authcode)
	private EditText authcode;
	private LoadingDialog mDialog;
	
	/**
	 * Refreshed from the field on every edit, get-code tap and next tap, and read again when the
	 * verification callback builds its bundle.
	 */
	private String mPhone;
	private String mAuthcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_forgetpwd);
		// Must come after setContentView and before initView, which uses the annotated view
		// fields.
		SDIoc.injectView(this);
		initView();
	}

	private void initView() {
		back.setOnClickListener(this);
		getauthcode.setOnClickListener(this);
		next.setOnClickListener(this);
		phone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mPhone = phone.getText().toString();
				// Eleven digits, a 1 then 3, 5 or 8. For example 13812345678 enables the button,
				// while 14812345678 or any ten-digit number greys it out.
				if(mPhone.matches("^[1][358][0-9]{9}$")){
					getauthcode.setBackgroundResource(R.drawable.getauthcode);
					getauthcode.setEnabled(true);
				}else{
					getauthcode.setBackgroundResource(R.drawable.authcode_hei);
					getauthcode.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forgetpwd_back:
			finish();
			break;
			
		case R.id.forgetpwd_getauthcode:
			getAuthcode();
			break;
			
		case R.id.forgetpwd_next:
			//点击下一步之前判断短信验证码是否正确
			mPhone = phone.getText().toString();
			mAuthcode = authcode.getText().toString();
			if(!mPhone.matches("^[1][358][0-9]{9}$")){
				Spanned html = Html.fromHtml("<font color='blue'>请输入正确的手机号码!</font>");
				// A red span is laid over the whole message, from 0 to its length, on top of the
				// blue font the HTML gives.
				ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
				SpannableStringBuilder ssbuilder = new SpannableStringBuilder(html);
				ssbuilder.setSpan(fgcspan, 0,html.length(), 0);
				phone.setError(ssbuilder);
				phone.setFocusable(true);
				phone.requestFocus();
				return;
			}
			// Accepts one to four letters, digits or underscores, so an empty field or a
			// five-character code stops here.
			if(!mAuthcode.matches("\\w{1,4}")){
				Spanned html = Html.fromHtml("<font color='blue'>请输入验证码!</font>");
				ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
				SpannableStringBuilder ssbuilder = new SpannableStringBuilder(html);
				ssbuilder.setSpan(fgcspan, 0,html.length(), 0);
				authcode.setError(ssbuilder);
				authcode.setFocusable(true);
				authcode.requestFocus();
				return;
			}
			verification();
			break;
			
		default:
			break;
		}
	}
	/**
	 * Counts down 60 seconds in one-second ticks. Each tick keeps the button disabled and shows
	 * the whole seconds left, so 59000 ms remaining shows 59秒, and the finish restores the enabled
	 * get-code look and label.
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			// 更改获取按钮状态
			getauthcode.setEnabled(false);
			getauthcode.setBackgroundResource(R.drawable.authcode_hei);

			getauthcode.setText(millisUntilFinished / 1000 + "秒");
		}

		@Override
		public void onFinish() {
			// 改变获取按钮状态
			getauthcode.setEnabled(true);
			getauthcode.setBackgroundResource(R.drawable.getauthcode);
			getauthcode.setText("获取");
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 程序退出时cancel timer
		timer.cancel();
	}
	
	public void getAuthcode(){
		mPhone = phone.getText().toString();
		if(!mPhone.matches("^[1][358][0-9]{9}$")){
			Spanned html = Html.fromHtml("<font color='blue'>请输入正确的手机号码!</font>");
			ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(html);
			ssbuilder.setSpan(fgcspan, 0,html.length(), 0);
			phone.setError(ssbuilder);
			phone.setFocusable(true);
			phone.requestFocus();
		}else{
			mDialog = new LoadingDialog(this, "获取短信验证码...");
			mDialog.setCancelable(true);
			mDialog.show();
			RequestParams params = new RequestParams();
			params.put("username",mPhone);
			// The same sms_type 4 is sent in verification, so the code requested and the code
			// checked are of one type.
			params.put("sms_type", 4);
			
			AsyncUtils.post(this, UserInfo.GETAUTHCODE,
					params, 2, new AsyncUtils.AsyncCallback() {

						@Override
						public void success(int requestCode, JSONObject object) {
							mDialog.dismiss();
							try {
								// getBoolean also takes the strings true and false. Only a true
								// code starts the countdown, so a refused request leaves the
								// button as it was.
								if(object.getBoolean("code")){
									timer.start();
									ShowToast(object.get("msg").toString());
								}else{
									ShowToast(object.get("msg").toString());
								}
							} catch (JSONException e) {
								// A reply lacking code or msg is only logged; the dialog was
								// already dismissed above.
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
	//验证短信验证码是否正确
	private void verification(){
		mDialog = new LoadingDialog(this, "正在验证...");
		mDialog.show();
		RequestParams params = new RequestParams();
		params.put("username", mPhone);
		params.put("sms_type", 4);
		// The code typed by the user is checked by the server here, not locally beyond its length.
		params.put("sms_code", mAuthcode);
		AsyncUtils.post(this, UserInfo.VERIFICA,
				params, 1, new AsyncUtils.AsyncCallback() {

					@Override
					public void success(int requestCode, JSONObject object) {
						mDialog.dismiss();
						try {
							// On a true code the phone and code travel under the keys phone and
							// authcode, which ForgetPwdNextAct reads back when it submits the new
							// password. finish then takes this screen off the back stack.
							if(object.getBoolean("code")){
								Intent intent = new Intent(ForgetPwdAct.this, ForgetPwdNextAct.class);
								Bundle bundle = new Bundle();
								bundle.putString("phone", mPhone);
								bundle.putString("authcode", mAuthcode);
								intent.putExtras(bundle);
								startActivity(intent);
								finish();
							}else{
								ShowToast(object.getString("msg"));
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
