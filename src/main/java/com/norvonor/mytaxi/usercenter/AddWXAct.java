/*
 * Collects a name, a WeChat account and a password, checks them in that order, and posts them to
 * UserInfo.SAVEBANKINFO with payment_method 3. The button bound to back runs doRequest rather than
 * simply closing, and it finishes at once only when all three fields are blank. The first field
 * that fails gets a red error and focus, and nothing is sent. After a server reply the screen
 * always closes, returning the account under the extra wx with RESULT_OK only when code is true.
 * After a network failure it stays open.
 */
package com.norvonor.mytaxi.usercenter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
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
 * 微信
 *
 */
public class AddWXAct extends BaseActivity {

	/**
	 * This is a field rather than a local so that the response callback, which runs later, can put
	 * the submitted account into the result intent.
	 */
	private String zhanghuString;
	@ViewInject(id = R.id.addwx_back)private Button back;
	@ViewInject(id = R.id.addwx_name)private EditText name;
	@ViewInject(id = R.id.addwx_zhanghu)private EditText zhanghu;
	@ViewInject(id = R.id.addwx_pwd)private EditText pwd;
	private LoadingDialog mDialog;
	private String nameString;
	private String pwdString;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_addwx);
		SDIoc.injectView(this);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doRequest();
			}
		});
	}

	private void doRequest() {
		nameString = name.getText().toString();
		zhanghuString = zhanghu.getText().toString();
		pwdString = pwd.getText().toString();
		// Leaving without changes needs all three fields blank. With one or two blank, control
		// falls through to the checks below, so a blank name is reported first.
		if(nameString.isEmpty()&&zhanghuString.isEmpty()&&pwdString.isEmpty()){
			finish();		
		}else if(TextUtils.isEmpty(nameString)||!nameString.matches("\\w{2,20}")) {
			CharSequence html = Html.fromHtml("<font color='blue'>请确认姓名是否正确!</font>");    
			ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);   
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(html);    
			// The span runs from 0 to the full length of the parsed text, so the whole message is
			// drawn red.
			ssbuilder.setSpan(fgcspan, 0, html.length(), 0);
			name.setError(ssbuilder);
			name.setFocusable(true);
			name.requestFocus();
		} else if(TextUtils.isEmpty(zhanghuString)) {
			CharSequence html = Html.fromHtml("<font color='blue'>请确认微信账号是否正确!</font>");    
			ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);   
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(html);    
			ssbuilder.setSpan(fgcspan, 0, html.length(), 0);
			zhanghu.setError(ssbuilder);
			zhanghu.setFocusable(true);
			zhanghu.requestFocus();
		} else if(TextUtils.isEmpty(pwdString)||!pwdString.matches("\\w{6,20}")) {
			CharSequence html = Html.fromHtml("<font color='blue'>请确认密码是否正确!</font>");    
			ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);   
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(html);    
			ssbuilder.setSpan(fgcspan, 0, html.length(), 0);
			pwd.setError(ssbuilder);
			pwd.setFocusable(true);
			pwd.requestFocus();
		} else {
			
			mDialog = new LoadingDialog(this, "数据提交中...");
			mDialog.setCancelable(true);
			mDialog.show();

			RequestParams params = new RequestParams();
			//   司机id（登陆后获的driver_id）  driver_id
			params.put("driver_id", getString("userId"));
			params.put("password", pwdString);
			//		  付款方式   1：银行卡  2：支付宝 3：微信   payment_method
			params.put("payment_method", 3);
			//	 	  银行名称    pay_bank_name
			params.put("pay_bank_name", nameString);
			//    	  微信账号    pay_wxpay
			params.put("pay_wxpay", zhanghuString);
			
			AsyncUtils.post(this, UserInfo.SAVEBANKINFO, params, 1, new AsyncUtils.AsyncCallback() {
				
				@Override
				public void success(int requestCode, JSONObject object) {
					try {
						ShowToast(object.getString("msg"));
						Intent intent = new Intent();
						intent.putExtra("wx", zhanghuString);
						// getBoolean accepts a JSON boolean or the text true or false. Any other
						// value, or a missing key, throws and skips setResult, so the caller gets
						// the default RESULT_CANCELED.
						if (object.getBoolean("code")) {
							setResult(RESULT_OK, intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// This sits outside the try, so the dialog closes and the screen finishes even
					// when the reply could not be parsed.
					mDialog.dismiss();
					finish();
				}
				
				@Override
				public void fail(int requestCode, int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					mDialog.dismiss();
					ShowToast("网络出错啦!");
				}
			});
		}
		
		
		
		
	}

}
