/*
 * Signs a driver in with phone number and password, then routes by the account status the server
 * returns. Input is checked locally and posted with the device serial. A true reply stores the
 * driver id and username through setString and registers the id as the push alias. Only once the
 * push service confirms does it read the status to pick the main screen, the second registration
 * step or a server message. The last stored mobile prefills the phone field, and the back key
 * leaves only while no userId is stored.
 */
package com.norvonor.mytaxi.user;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.loopj.android.http.RequestParams;
import com.norvonor.mytaxi.MainActivity;
import com.norvonor.mytaxi.R;
import com.norvonor.mytaxi.base.BaseActivity;
import com.norvonor.mytaxi.util.AsyncUtils;
import com.norvonor.mytaxi.util.LoadingDialog;
import com.norvonor.mytaxi.util.UserInfo;

import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 * 
 */
public class LoginAct extends BaseActivity implements android.view.View.OnClickListener {

	private Button register, login;
	private EditText phone, pwd;
	private TextView forgetpwd;
	private LoadingDialog mDialog;
	
	/**
	 * Copied from the fields on each login tap and read by login() when it builds the request.
	 */
	private String phoneString, pwdString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login);
		initView();
	}

	private void initView() {
		phone = (EditText) findViewById(R.id.login_phone);
		pwd = (EditText) findViewById(R.id.login_pwd);
		login = (Button) findViewById(R.id.login_ok);
		register = (Button) findViewById(R.id.login_register);
		forgetpwd = (TextView) findViewById(R.id.login_forgetpwd);
		login.setOnClickListener(this);
		register.setOnClickListener(this);
		forgetpwd.setOnClickListener(this);
		// Prefills with the mobile saved under the same key by a previous login that got a true
		// reply.
		String mob = getString("mobile");
		if (!TextUtils.isEmpty(mob)) {
			phone.setText(mob);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_ok:
			phoneString = phone.getText().toString();
			pwdString = pwd.getText().toString();
			if(TextUtils.isEmpty(phoneString) || !phoneString.matches("^[1][358][0-9]{9}$")){
				Spanned html = Html.fromHtml("<font color='blue'>请输入正确的手机号码!</font>");
				ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
				SpannableStringBuilder ssbuilder = new SpannableStringBuilder(html);
				ssbuilder.setSpan(fgcspan, 0,html.length(), 0);
				phone.setError(ssbuilder);
				phone.setFocusable(true);
				phone.requestFocus();
				return;
			}
			
			// Four to twenty letters, digits or underscores. The isEmpty test adds nothing beyond
			// the regex, since an empty string has fewer than four characters.
			if(TextUtils.isEmpty(pwdString) || !pwdString.matches("\\w{4,20}")){
				Spanned html = Html.fromHtml("<font color='blue'>请确认密码是否正确!</font>");
				ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
				SpannableStringBuilder ssbuilder = new SpannableStringBuilder(html);
				ssbuilder.setSpan(fgcspan, 0,html.length(), 0);
				pwd.setError(ssbuilder);
				pwd.setFocusable(true);
				pwd.requestFocus();
				return;
			}
			
			login();
			break;
			
		case R.id.login_register:
			startNewAct(RegisterOneAct.class);
			break;
			
		case R.id.login_forgetpwd:
			startNewAct(ForgetPwdAct.class);
			break;

		default:
			break;
		}
	}


	/**
	 * 
	 * @Title: login
	 * @Description: 登录
	 */
	private void login() {
		mDialog = new LoadingDialog(this, "正在登录...");
		// Not cancelable, so the user cannot dismiss it; a callback or the alias result does.
		mDialog.setCancelable(false);
		mDialog.show();
		//获取设备唯一码
		String id = Build.SERIAL;
		RequestParams params = new RequestParams();
		params.put("username", phoneString);
		params.put("password", pwdString);
		params.put("device_id", id);
		AsyncUtils.post(this, UserInfo.LOGIN,
				params, 1, new AsyncUtils.AsyncCallback() {

					@Override
					public void success(int requestCode, JSONObject object) {
						try {
							if (object.getBoolean("code")) {
								if(object.get("data")!=null){
									final JSONObject info = (JSONObject)object.get("data");
									try {
										// userId and mobile are stored before the alias is set, so
										// they stay saved even if the alias step or the status
										// check ends the login. The back-key handler reads the
										// same userId.
										final String id = info.getString("driver_id");
										setString("userId", id);
										final String mobile = info.getString("username");
										setString("mobile", mobile);
										// The alias result comes in its own callback, and status
										// handling waits for it. A non-zero result code shows a
										// retry message instead.
										JPushInterface.setAlias(LoginAct.this, id, new TagAliasCallback() {
											
											@Override
											public void gotResult(int code, String alias,
													Set<String> tags) {
												if(code == 0){
													mDialog.dismiss();
													try {
														int status = info.getInt("status"); 
														// Status 1 completes the login, 2 and 9 only show
														// the server's msg and stay here, and 8 shows it and
														// opens RegisterTwoAct. Any other status leaves the
														// user on this screen with the dialog already gone.
														switch (status) {
														case 1:
															setString("userHead", info.getString("avatar"));
															setString("userName", info.getString("realname")); 
															String sex = info.getString("sex");
															//获取用户接单状态是否开启
															setString("iswork", info.getString("is_work"));
															if (sex.equals("1")) {//拿到用户性别
																setString("usersex", "男");
															} else {
																setString("usersex", "女");
															}
															// Keeps the first three and last four characters, so
															// 13812345678 becomes 138****5678.
															String phone = mobile.substring(0, 3) + "****" + mobile.substring(7, mobile.length());
															setString("phone", phone); //拿到手机号给个性化的地方使用
															startNewAct(MainActivity.class);
															finish();
															break;
														case 2:
															ShowToast(object.getString("msg"));
															break;
														case 8:
															ShowToast(object.getString("msg"));
															startNewAct(RegisterTwoAct.class);
															finish();
															break;
														case 9:
															ShowToast(object.getString("msg"));
															break;

														default:
															break;
														}
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}else{
													mDialog.dismiss();
													ShowToast("登录失败，请重新登录.");
												}
											}
										});
										
									} catch (JSONException e) {
										// A data object missing driver_id or username ends here,
										// before any alias is set.
										e.printStackTrace();
										mDialog.dismiss();
								  }
								}
								
								
							} else {
								mDialog.dismiss();
								ShowToast( object.get("msg").toString());
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mDialog.dismiss();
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

	@Override
	protected void onResume() {
		JPushInterface.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean value = false;
		// Consumes the back key in both cases. With no stored userId the activity finishes;
		// otherwise the press does nothing, because true stops the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			String id = getString("userId");
			if (id.isEmpty()) {
				finish();
			}
			value = true;
		} else {
			value = super.onKeyDown(keyCode, event);
		}
		return value;
	}
	
	


}
