/*
 * Lets a driver change their real name. The entered name is checked against a pattern and then
 * posted to the server with the stored user id. On a positive reply the name is saved locally and
 * returned to the caller as the activity result. Invalid input is never sent and shows an inline
 * error on the field instead.
 */
package com.norvonor.mytaxi.usercenter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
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
 * 功能：修改姓名
 */
public class AmendNameAct extends BaseActivity {
	@ViewInject(id = R.id.amendname_name)
	private EditText name;
	@ViewInject(id = R.id.amendname_save)
	private Button save;
	@ViewInject(id = R.id.amendname_back)
	private Button back;

	private String nameStr;
	private LoadingDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_amendname);
		SDIoc.injectView(this);
		// Any edit sets the text back to black at 16sp, whatever colour or size the field had
		// before.
		name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				name.setTextColor(Color.BLACK);
				name.setTextSize(16);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nameStr = name.getText().toString();
				// Here \w matches only ASCII letters, digits and underscore, so the name must be 1
				// to 16 of those; for example "Li_Wei" passes, while an empty field fails.
				if (nameStr.matches("\\w{1,16}")) {
					doRequest(nameStr);
				} else {
					// The message is built as blue HTML, then a red ForegroundColorSpan covering
					// its full length is added before it goes to setError, and focus moves to the
					// field.
					Spanned errormeaage = Html.fromHtml("<font color='blue'>请输入您的真实姓名！</font>");
					ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
					SpannableStringBuilder ssbuilder = new SpannableStringBuilder(errormeaage);
					ssbuilder.setSpan(fgcspan, 0, errormeaage.length(), 0);
					name.setError(ssbuilder);
					name.setFocusable(true);
					name.requestFocus();
				}
			}

		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void doRequest(final String nameStr) {
		// A new cancelable dialog is made for each submit, and both callbacks below dismiss it.
		mDialog = new LoadingDialog(this, "正在提交数据...");
		mDialog.setCancelable(true);
		mDialog.show();
		RequestParams params = new RequestParams();
		params.put("driver_id", getString("userId"));
		params.put("realname", nameStr);
		AsyncUtils.post(this, UserInfo.AMENDMSG, params, 1, new AsyncUtils.AsyncCallback() {

			@Override
			public void success(int requestCode, JSONObject object) {
				mDialog.dismiss();
				try {
					// The reply's "code" is the success flag and "msg" is the text toasted in both
					// branches.
					if (object.getBoolean("code")) {
						ShowToast(object.getString("msg"));
						// The new name is cached under "userName" and returned in the "name" extra
						// with RESULT_OK, so the calling screen can show it.
						setString("userName", nameStr);
						Intent intent=new Intent();
						intent.putExtra("name", nameStr);
						setResult(RESULT_OK,intent);
						finish();
						
					} else {
						ShowToast(object.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void fail(int requestCode, int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				mDialog.dismiss();

			}
		});
	}
}
