/*
 * Lets a driver change their password. The OK button checks the old, new and confirmation fields
 * in that order and marks only the first bad one with an inline error. When all three pass,
 * doRequest posts the old and new password with the stored user id. The activity itself is the
 * AsyncUtils callback, so the success and fail methods below receive that reply, and a successful
 * reply closes the screen.
 */
package com.norvonor.mytaxi.usercenter;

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
 * 功能:修改密码
 */
public class AmendPwdAct extends BaseActivity implements AsyncUtils.AsyncCallback {
	@ViewInject(id = R.id.pwdmodifica_oldpwd)
	private EditText oldpwd;
	@ViewInject(id = R.id.pwdmodifica_newpwd)
	private EditText newpwd;
	@ViewInject(id = R.id.pwdmodifica_agenewpwd)
	private EditText agenewpwd;
	@ViewInject(id = R.id.pwdmodifica_back)
	private Button back;
	@ViewInject(id = R.id.pwdmodifica_ok)
	private Button mOk;
	/**
	 * Created anew in each doRequest call and dismissed by whichever callback fires, so both
	 * callbacks rely on doRequest having run first.
	 */
	LoadingDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_amendpwd);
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
		mOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This listener is attached only to mOk, so the pwdmodifica_ok case is the one
				// that runs.
				switch (v.getId()) {
				case R.id.pwdmodifica_ok:
					String oldpwdStr = oldpwd.getText().toString();
					String newpwdStr = newpwd.getText().toString();
					String agenewpwdStr = agenewpwd.getText().toString();
					// The old and new passwords must each be 6 to 16 ASCII letters, digits or
					// underscores; for example "abc123" passes and "abc12" fails on length.
					if (oldpwdStr.matches("\\w{6,16}")) {
						if (newpwdStr.matches("\\w{6,16}")) {
							// The confirmation is compared by exact string equality only after the
							// new password passed the pattern, so a mismatch is always reported on
							// the confirmation field.
							if (agenewpwdStr.equals(newpwdStr)) {
								doRequest(oldpwdStr,newpwdStr);
							} else {
								Spanned errormeaage = Html.fromHtml("<font color='blue'>两次输入的密码不一致!</font>");
								ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
								SpannableStringBuilder ssbuilder = new SpannableStringBuilder(errormeaage);
								ssbuilder.setSpan(fgcspan, 0, errormeaage.length(), 0);
								agenewpwd.setError(ssbuilder);
								agenewpwd.setFocusable(true);
								agenewpwd.requestFocus();
							}
						} else {
							Spanned errormeaage = Html.fromHtml("<font color='blue'>请输入6-16位密码!</font>");
							ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
							SpannableStringBuilder ssbuilder = new SpannableStringBuilder(errormeaage);
							ssbuilder.setSpan(fgcspan, 0, errormeaage.length(), 0);
							newpwd.setError(ssbuilder);
							newpwd.setFocusable(true);
							newpwd.requestFocus();
						}
					} else {
						Spanned errormeaage = Html.fromHtml("<font color='blue'>请输入6-16位密码!</font>");
						ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
						SpannableStringBuilder ssbuilder = new SpannableStringBuilder(errormeaage);
						ssbuilder.setSpan(fgcspan, 0, errormeaage.length(), 0);
						oldpwd.setError(ssbuilder);
						oldpwd.setFocusable(true);
						oldpwd.requestFocus();
					}
					break;
				default:
					break;
				}

			}
		});
	}

	private void doRequest(String old_pwd, String new_pwd) {
		mDialog = new LoadingDialog(this, "正在提交数据...");
		mDialog.setCancelable(true);
		mDialog.show();
		RequestParams params = new RequestParams();
		params.put("driver_id", getString("userId"));
		params.put("old_pwd", old_pwd);
		params.put("new_pwd", new_pwd);
		// Request code 1 is passed through to success and fail, which do not read it.
		AsyncUtils.post(this, UserInfo.AMENDPWD, params, 1, this);
	}

	@Override
	public void success(int requestCode, JSONObject object) {
		mDialog.dismiss();
		try {
			// The server's "msg" is toasted whether or not the change worked. Only a true "code"
			// finishes the activity; otherwise the fields keep their input for another try.
			ShowToast(object.getString("msg"));
			if (object.getBoolean("code")) {
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void fail(int requestCode, int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		// On a network failure only the dialog is closed, and no message is shown.
		mDialog.dismiss();
	}
}
