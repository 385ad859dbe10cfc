/*
 * Runs the driver sign-up screen. It checks the phone, SMS code, password and car number, then
 * posts registration as request 1. The get-code button posts an SMS request as request 2 and is
 * enabled only while the phone matches the mobile pattern. The `success` and `fail` callbacks
 * branch on that request code and dismiss the shared `mDialog` opened before each post. A
 * successful registration stores the user's ids, sets the push alias and opens `RegisterTwoAct`. A
 * successful code request starts a 60-second countdown on the button, and `onDestroy` cancels it.
 */
package com.norvonor.mytaxi.user;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.loopj.android.http.RequestParams;
import com.norvonor.mytaxi.R;
import com.norvonor.mytaxi.base.BaseActivity;
import com.norvonor.mytaxi.usercenter.LawaboxAct;
import com.norvonor.mytaxi.util.AsyncUtils;
import com.norvonor.mytaxi.util.LoadingDialog;
import com.norvonor.mytaxi.util.UserInfo;
import com.sunday.ioc.SDIoc;
import com.sunday.ioc.annotation.ViewInject;

import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterOneAct extends BaseActivity implements View.OnClickListener,
		AsyncUtils.AsyncCallback {

	@ViewInject(id = R.id.register_phone)
	private EditText mPhone;
	@ViewInject(id = R.id.register_authcode)
	private EditText mAuthcode;
	@ViewInject(id = R.id.register_next)
	private Button mOk;
	@ViewInject(id = R.id.register_back)
	private Button mback;
	@ViewInject(id = R.id.register_getauthcode)
	private Button mGetAuthcode;

	@ViewInject(id = R.id.register_pwd)
	private EditText mPwd;
	@ViewInject(id = R.id.regist_name)
	private EditText mName;
	@ViewInject(id = R.id.regist_radioGroup)
	private RadioGroup mGroup;
	@ViewInject(id = R.id.regist_radioman)
	private RadioButton mNan;
	@ViewInject(id = R.id.regist_radionv)
	private RadioButton mNv;

	@ViewInject(id = R.id.regist_agreement)
	private TextView mAgreement;
	@ViewInject(id = R.id.regist_checkBox)
	private CheckBox mCheckBox;
	@ViewInject(id = R.id.register_carnumb)
	private EditText mCarnumb;

	/**
	 * Starts at 1, the value the radio listener assigns for "男", and is posted as "sex".
	 */
	private int mSex=1;
	
	/**
	 * A new dialog is made for each request and replaces the previous one, so callbacks dismiss
	 * only the latest.
	 */
	private LoadingDialog mDialog;

	/**
	 * phone is refreshed by the text watcher on every edit; doPostreq re-reads all five from the
	 * fields.
	 */
	private String phone, authcode, pwd, carnumb, name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_register);
		// Must follow setContentView so the injected ids resolve in the inflated layout, and
		// precede initView, which uses the fields.
		SDIoc.injectView(this);

		initView();
	}

	private void initView() {

		mAgreement.setOnClickListener(this);
		mback.setOnClickListener(this);
		mOk.setOnClickListener(this);
		mGetAuthcode.setOnClickListener(this);

		// textwatcher:内容监听
		mPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				phone = mPhone.getText().toString();

				// Eleven digits, starting with 1 and then 3, 5 or 8. For example "13812345678"
				// passes, "12812345678" fails on the second digit, and "1381234567" fails at ten
				// digits.
				if (phone.matches("^[1][358][0-9]{9}$")) {
					mGetAuthcode.setBackgroundResource(R.drawable.getauthcode);
					mGetAuthcode.setEnabled(true);
				} else {
					mGetAuthcode.setBackgroundResource(R.drawable.authcode_hei);
					mGetAuthcode.setEnabled(false);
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

		// 性别单选按钮
		// 绑定一个匿名监听器
		mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Sex is chosen by the checked button's label, so only text exactly "男" gives 1.
				// Any other checked button gives 0.
				int radioButtonId = group.getCheckedRadioButtonId();
				// 根据ID获取RadioButton的实例
				RadioButton rb = (RadioButton) RegisterOneAct.this
						.findViewById(radioButtonId);

				if (rb.getText().toString().equals("男")) {
					mSex = 1;
				} else {
					mSex = 0;
				}

			}
		});	
		
	}

	@Override
	public void onClick(View v) {

		// Routes the four click listeners registered in initView.
		switch (v.getId()) {
		case R.id.register_back:
			finish();
			break;
		case R.id.register_getauthcode:
			getAuthcode();
			break;
		case R.id.regist_agreement:
			startNewAct(LawaboxAct.class);
			break;
		case R.id.register_next:
			doPostreq();
			break;

		default:
			break;
		}

	}

	// 注册
	public void doPostreq() {

		// Fields are checked in order: phone, code, password, car number. The first failure marks
		// and focuses that field and no request is sent. Name is not checked.
		phone = mPhone.getText().toString();
		authcode = mAuthcode.getText().toString();
		pwd = mPwd.getText().toString();
		name = mName.getText().toString();
		carnumb = mCarnumb.getText().toString();

		if (!phone.matches("^[1][358][0-9]{9}$")) {
			CharSequence html = Html
					.fromHtml("<font color='blue'>请输入正确的手机号码!</font>");
			ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);// 需要设置的颜色
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(html);
			// The red span covers the whole message, from 0 to its full length.
			ssbuilder.setSpan(fgcspan, 0, html.length(), 0);

			mPhone.setError(ssbuilder);
			mPhone.setFocusable(true);
			mPhone.requestFocus();

		} else if (authcode.length() <= 0) {
			CharSequence html = Html
					.fromHtml("<font color='blue'>请输入验证码!</font>");
			ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);// 需要设置的颜色
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(html);
			ssbuilder.setSpan(fgcspan, 0, html.length(), 0);

			mAuthcode.setError(ssbuilder);
			mAuthcode.setFocusable(true);
			mAuthcode.requestFocus();

		} else if (!pwd.matches("\\w{6,16}")) {
			CharSequence html = Html
					.fromHtml("<font color='blue'>请输入6-16位密码!</font>");
			ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);// 需要设置的颜色
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(html);
			ssbuilder.setSpan(fgcspan, 0, html.length(), 0);
			mPwd.setError(ssbuilder);
			mPwd.setFocusable(true);
			mPwd.requestFocus();

		} else if (!carnumb.matches("\\w{6,16}")) {
			CharSequence html = Html
					.fromHtml("<font color='blue'>请输入车牌号码!</font>");
			ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);// 需要设置的颜色
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(html);
			ssbuilder.setSpan(fgcspan, 0, html.length(), 0);
			mCarnumb.setError(ssbuilder);
			mCarnumb.setFocusable(true);
			mCarnumb.requestFocus();
		}  else {
			// Not cancelable, so the dialog stays up until the registration callback dismisses it.
			mDialog = new LoadingDialog(this, "正在注册...");
			mDialog.setCancelable(false);
			mDialog.show();

			RequestParams params = new RequestParams();

			params.put("username", phone);
			params.put("password", pwd);
			params.put("phone_code", authcode);
			params.put("realname", name);
			params.put("sex", mSex);
			params.put("number", carnumb);

			// Request code 1 sends the reply to the registration branch of success and fail.
			AsyncUtils.post(this, UserInfo.REGISTER, params, 1, this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so onTick no longer updates the button after the screen is gone.
		timer.cancel();
	}

	// 获取验证码
	public void getAuthcode() {

		// Uses the cached phone from the watcher or doPostreq rather than re-reading the field.
		if (!phone.matches("^[1][358][0-9]{9}$")) {

			CharSequence html = Html
					.fromHtml("<font color='blue'>请输入正确的手机号码!</font>");
			ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);// 需要设置的颜色
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(html);
			ssbuilder.setSpan(fgcspan, 0, html.length(), 0);

			mPhone.setError(ssbuilder);
			mPhone.setFocusable(true);
			mPhone.requestFocus();

		} else {
			mDialog = new LoadingDialog(RegisterOneAct.this, "获取短信验证码...");
			// Unlike registration, the user may dismiss this dialog while the code request runs.
			mDialog.setCancelable(true);
			mDialog.show();

			RequestParams params = new RequestParams();			
			params.put("username", phone);

			params.put("sms_type", 3);

			// Request code 2 sends the reply to the verification-code branch.
			AsyncUtils.post(RegisterOneAct.this, UserInfo.GETAUTHCODE, params, 2,
					this);

		}

	}

	// 倒计时
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {

		// Called about once a second for 60 seconds. It shows whole seconds left, e.g. 45000 ms
		// becomes "45秒", and keeps the button disabled even if the phone is edited.
		@Override
		public void onTick(long millisUntilFinished) {

			mGetAuthcode.setEnabled(false);
			mGetAuthcode.setBackgroundResource(R.drawable.authcode_hei);
			mGetAuthcode.setText(millisUntilFinished / 1000 + "秒");
		}

		@Override
		public void onFinish() {
			// Re-enables the button without rechecking the phone number.
			mGetAuthcode.setEnabled(true);
			mGetAuthcode.setBackgroundResource(R.drawable.getauthcode);
			mGetAuthcode.setText("获取");
		}
	};

	@Override
	public void success(int requestCode, JSONObject object) {
		switch (requestCode) {
		case 1: // 注册
			try {
				// The server's boolean "code" marks success; on false its "msg" is shown.
				if (object.getBoolean("code")) {

					// "data" carries user_id, car_id, realname and sex, each saved with setString.
					final JSONObject info = (JSONObject) object.get("data");

					try {
						final String id = info.getString("user_id");

						setString("userId", id);
						setString("carId", info.getString("car_id"));
						// A missing key makes getString throw, which lands in the catch below and
						// only dismisses the dialog.
						if (info.getString("realname") != null)
							setString("userName",
									info.getString("realname"));// 昵称

						// 性别
						String sex = info.getString("sex");
						// "1" is stored as 男 and "0" as 女. Any other value leaves usersex
						// unchanged.
						if (sex != null) {
							if (sex.equals("1")) {
								setString("usersex", "男");
							} else if (sex.equals("0")) {
								setString("usersex", "女");
							}
						}
						// The alias is the new user id. The dialog stays up and navigation waits
						// until the push library reports back.
						JPushInterface.setAlias(this, id, new TagAliasCallback() {

							@Override
							public void gotResult(int code, String alias,
									Set<String> tags) {
								mDialog.dismiss();
								// 别名没设上(code不为0)时账号也已注册, 一样去提交资料
								startNewAct(RegisterTwoAct.class);
								finish();
							}
						});

					} catch (JSONException e) {
						// On a malformed data object the user stays on this screen with no
						// message.
						e.printStackTrace();
						mDialog.dismiss();
					}
				} else {
					mDialog.dismiss();
					ShowToast(object.getString("msg"));
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				mDialog.dismiss();
			}
			break;
		case 2: // 验证码
			// Dismissed before parsing so the dialog closes even if the reply cannot be read.
			mDialog.dismiss();

			try {
				if (object.getBoolean("code")) {
					// The countdown starts only when the server accepts the SMS request.
					timer.start();
					ShowToast(object.get("msg").toString());
				} else {
					ShowToast(object.get("msg").toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void fail(int requestCode, int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		// Any network failure, for either request code, closes the latest dialog with the same
		// message.
		mDialog.dismiss();
		ShowToast("网络出错啦!");
	}

	// ----------------------------极光推送------------------------------
	@Override
	protected void onResume() {
		// Paired with onPause below so the push library follows the activity's lifecycle.
		JPushInterface.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}

}
