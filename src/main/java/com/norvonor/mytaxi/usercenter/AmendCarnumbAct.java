/*
 * Lets the driver change a plate number. Save validates the text, posts it with driver_id to
 * UserInfo.AMENDMSG, and on success stores it under carnumb and returns it to the caller. The back
 * button only finishes and sends no request. Unlike the add screens, a rejected save leaves this
 * screen open with the server's message, and a network failure only dismisses the dialog.
 */
package com.norvonor.mytaxi.usercenter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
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
 * 修改车牌号
 *
 */
public class AmendCarnumbAct extends BaseActivity{
	
	@ViewInject(id = R.id.amendname_back)private Button back;
	@ViewInject(id = R.id.amendname_save)private Button save;
	@ViewInject(id = R.id.amendname_name)private EditText carnumb;
	private LoadingDialog mDialog;
	private String carnumbStr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_amendcarnumb);
		SDIoc.injectView(this);
		// Every edit resets the text to black at 16 scaled pixels.
		carnumb.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				carnumb.setTextColor(Color.BLACK);
				carnumb.setTextSize(16);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				carnumbStr = carnumb.getText().toString();
				// The whole text must be 6 to 16 ASCII letters, digits or underscores, and an
				// empty field fails too. For example, AB1234 passes and AB 123 fails.
				if(!carnumbStr.matches("\\w{6,16}")) {
					CharSequence html = Html.fromHtml("<font color='blue'>请输入您的车牌号码!</font>");    
					ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);   
					SpannableStringBuilder ssbuilder = new SpannableStringBuilder(html);    
					ssbuilder.setSpan(fgcspan, 0, html.length(), 0);
					carnumb.setError(ssbuilder);
					carnumb.setFocusable(true);
					carnumb.requestFocus();
				} else {
					doRequest(carnumbStr);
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

	/**
	 * The final parameter shadows the field, so the callback uses the value passed in here.
	 */
	private void doRequest(final String carnumbStr) {
		
		mDialog = new LoadingDialog(this, "正在提交数据...");
		mDialog.setCancelable(true);
		mDialog.show();

		RequestParams params = new RequestParams();

		// 司机id（登陆后获得driver_id） driver_id
		params.put("driver_id", getString("userId"));
		params.put("number", carnumbStr);
		
		AsyncUtils.post(this, UserInfo.AMENDMSG, params, 1, new AsyncUtils.AsyncCallback() {
			
			@Override
			public void success(int requestCode, JSONObject object) {
				mDialog.dismiss();
				try {
					// code is read as text. A JSON true becomes "true" and passes, while false or
					// other text such as 1 does not, and a missing key throws.
					if (Boolean.valueOf(object.getString("code"))) {
						ShowToast(object.getString("msg"));
						setString("carnumb", carnumbStr);
						Intent intent = new Intent();
						// The new plate number goes back to the caller under the extra key name.
						intent.putExtra("name", carnumbStr);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						ShowToast(object.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void fail(int requestCode, int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Only the dialog closes, and the screen stays open so the user can try again.
				mDialog.dismiss();
			}
		});
		
	}
}
