/*
 * Lets a driver view the three payout accounts yhk, zfb and wx, add a missing one, and pick which
 * one is the default, coded "1", "2" and "3". When opened with act "cash", initView fills the
 * three text views from the payway JSON. moren then sets each row's background, label and enabled
 * state from those texts and the default code. Row taps start AddYHKAct, AddZFBAct or AddWXAct for
 * a result, and onActivityResult writes the returned account back and redraws. Label taps post a
 * new default through setMoren, and the change flag goes back to the caller when the back button
 * closes the screen.
 */
package com.norvonor.mytaxi.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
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

public class PrivacyAct extends BaseActivity implements View.OnClickListener {
	@ViewInject(id = R.id.privacy_yhk_relat)
	private RelativeLayout yhkclick;
	@ViewInject(id = R.id.privacy_zfb_relat)
	private RelativeLayout zfbclick;
	@ViewInject(id = R.id.privacy_wx_relat)
	private RelativeLayout wxclick;
	@ViewInject(id = R.id.privacy_yhk_txt)
	private TextView yhktxt;
	@ViewInject(id = R.id.privacy_zfb_txt)
	private TextView zfbtxt;
	@ViewInject(id = R.id.privacy_wx_txt)
	private TextView wxtxt;
	@ViewInject(id = R.id.privacy_yhk_moren)
	private TextView yhk_moren;
	@ViewInject(id = R.id.privacy_zfb_moren)
	private TextView zfb_moren;
	@ViewInject(id = R.id.privacy_wx_moren)
	private TextView wx_moren;
	@ViewInject(id = R.id.back)
	private Button back;
	/**
	 * yhk, zfb and wx mirror the three text views as moren last read them; payment_method is the
	 * code last chosen here, and typeString is the default code taken from the payway JSON.
	 */
	private String yhk, zfb, wx, payment_method, typeString;
	private LoadingDialog mDialog;
	/**
	 * Becomes "yes" on any row or label tap, even if the started screen is cancelled or the
	 * request fails, and is returned under the "change" extra.
	 */
	private String change = "no";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_privacy);
		SDIoc.injectView(this);
		// Returns change with RESULT_OK before finishing, so the caller can tell whether anything
		// on this screen was touched.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("change", change);
				setResult(RESULT_OK, i);
				finish();
			}
		});
		initView();
	}

	/**
	 * Wires all six click targets, then shows stored accounts only when act is "cash"; any other
	 * act leaves the texts empty and disables the three default labels, so only adding accounts is
	 * possible.
	 */
	private void initView() {
		// 点击事件
		yhkclick.setOnClickListener(this);
		wxclick.setOnClickListener(this);
		zfbclick.setOnClickListener(this);
		zfb_moren.setOnClickListener(this);
		wx_moren.setOnClickListener(this);
		yhk_moren.setOnClickListener(this);
		// 数据回显
		if (getParamValue("act").toString().equals("cash")) {
			// payway is read as {"data":{"default":..,"1":..,"2":..,"3":..}}, where each numbered
			// entry is either an object holding "account" or a value whose string form is "null";
			// a missing key throws JSONException, which is logged and skips moren entirely.
			String type = getParamValue("payway").toString();
			try {
				JSONObject objectetype = new JSONObject(type);
				JSONObject objtype = objectetype.getJSONObject("data");
				typeString = objtype.getString("default");
				String ONE = objtype.getString("1");
				String TWO = objtype.getString("2");
				String THREE = objtype.getString("3");
				// Only non-null entries fill their text view, so an absent account keeps the empty
				// text that moren treats as missing.
				if (!ONE.equals("null")) {
					JSONObject obj = new JSONObject(ONE);
					String yinhangka = obj.getString("account");
					yhktxt.setText(yinhangka);
				}
				if (!TWO.equals("null")) {
					JSONObject obj = new JSONObject(TWO);
					String zhifubao = obj.getString("account");
					zfbtxt.setText(zhifubao);
				}
				if (!THREE.equals("null")) {
					JSONObject obj = new JSONObject(THREE);
					String weixin = obj.getString("account");
					wxtxt.setText(weixin);
				}
				moren(typeString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			zfb_moren.setEnabled(false);
			wx_moren.setEnabled(false);
			yhk_moren.setEnabled(false);
		}
	}

	/**
	 * Rebuilds the whole panel from the current texts and a default code; it must run after any
	 * text view changes, because the yhk, zfb and wx fields are reloaded here from the views.
	 */
	private void moren(String typString) {
		yhk = yhktxt.getText().toString();
		zfb = zfbtxt.getText().toString();
		wx = wxtxt.getText().toString();
		// 可点击状态设置
		if (!TextUtils.isEmpty(yhk)) {
			yhkclick.setEnabled(false);
		} else {
			yhkclick.setEnabled(true);
		}
		if (!TextUtils.isEmpty(zfb)) {
			zfbclick.setEnabled(false);
		} else {
			zfbclick.setEnabled(true);
		}
		if (!TextUtils.isEmpty(wx)) {
			wxclick.setEnabled(false);
		} else {
			wxclick.setEnabled(true);
		}
		// 显示设置
		// 银行卡和支付宝不为空
		if (!TextUtils.isEmpty(yhk) && !TextUtils.isEmpty(zfb)) {
			if (typString.equals("1")) {
				yhkclick.setBackgroundResource(R.drawable.account_true);// 选中
				yhk_moren.setText("默认");
				yhk_moren.setEnabled(false);
			} else {
				yhk_moren.setText("设置默认");
				yhk_moren.setEnabled(true);
				yhkclick.setBackgroundResource(R.drawable.account);
			}
			if (typString.equals("2")) {
				zfbclick.setBackgroundResource(R.drawable.account_true);// 选中
				zfb_moren.setText("默认");
				zfb_moren.setEnabled(false);
			} else {
				zfb_moren.setText("设置默认");
				zfb_moren.setEnabled(true);
				zfbclick.setBackgroundResource(R.drawable.account);
			}
			wxclick.setBackgroundResource(R.drawable.account);
			wx_moren.setText("设置默认");
			wx_moren.setEnabled(false);
		}
		// 银行卡和微信不为空
		if (!TextUtils.isEmpty(yhk) && !TextUtils.isEmpty(wx)) {
			if (typString.equals("1")) {
				yhkclick.setBackgroundResource(R.drawable.account_true);// 选中
				yhk_moren.setText("默认");
				yhk_moren.setEnabled(false);
			} else {
				yhk_moren.setText("设置默认");
				yhk_moren.setEnabled(true);
				yhkclick.setBackgroundResource(R.drawable.account);
			}
			if (typString.equals("3")) {
				wxclick.setBackgroundResource(R.drawable.account_true);// 选中
				wx_moren.setText("默认");
				wx_moren.setEnabled(false);
			} else {
				wx_moren.setText("设置默认");
				wx_moren.setEnabled(true);
				wxclick.setBackgroundResource(R.drawable.account);
			}
			zfbclick.setBackgroundResource(R.drawable.account);
			zfb_moren.setText("设置默认");
			zfb_moren.setEnabled(false);
		}
		// 支付宝和微信不为空
		if (!TextUtils.isEmpty(zfb) && !TextUtils.isEmpty(wx)) {
			if (typString.equals("2")) {
				zfbclick.setBackgroundResource(R.drawable.account_true);// 选中
				zfb_moren.setText("默认");
				zfb_moren.setEnabled(false);
			} else {
				zfb_moren.setText("设置默认");
				zfb_moren.setEnabled(true);
				zfbclick.setBackgroundResource(R.drawable.account);
			}
			if (typString.equals("3")) {
				wxclick.setBackgroundResource(R.drawable.account_true);// 选中
				wx_moren.setText("默认");
				wx_moren.setEnabled(false);
			} else {
				wx_moren.setText("设置默认");
				wx_moren.setEnabled(true);
				wxclick.setBackgroundResource(R.drawable.account);
			}
			yhkclick.setBackgroundResource(R.drawable.account);
			yhk_moren.setEnabled(false);
			yhk_moren.setText("设置默认");
		}
		// 三个不为空
		if (!TextUtils.isEmpty(yhk) && !TextUtils.isEmpty(zfb)
				&& !TextUtils.isEmpty(wx)) {
			if (typString.equals("1")) {
				yhkclick.setBackgroundResource(R.drawable.account_true);// 选中
				yhk_moren.setText("默认");
				yhk_moren.setEnabled(false);
			} else {
				yhk_moren.setText("设置默认");
				yhk_moren.setEnabled(true);
				yhkclick.setBackgroundResource(R.drawable.account);
			}
			if (typString.equals("2")) {
				zfbclick.setBackgroundResource(R.drawable.account_true);// 选中
				zfb_moren.setText("默认");
				zfb_moren.setEnabled(false);
			} else {
				zfb_moren.setText("设置默认");
				zfb_moren.setEnabled(true);
				zfbclick.setBackgroundResource(R.drawable.account);
			}
			if (typString.equals("3")) {
				wxclick.setBackgroundResource(R.drawable.account_true);// 选中
				wx_moren.setText("默认");
				wx_moren.setEnabled(false);
			} else {
				wx_moren.setText("设置默认");
				wx_moren.setEnabled(true);
				wxclick.setBackgroundResource(R.drawable.account);
			}
		} else if (TextUtils.isEmpty(zfb) && TextUtils.isEmpty(wx) && !TextUtils.isEmpty(yhk)) {// 其中之一不为空
			yhkclick.setBackgroundResource(R.drawable.account_true);
			yhk_moren.setText("默认");
			yhk_moren.setEnabled(false);
			zfb_moren.setText("设置默认");
			zfb_moren.setEnabled(false);
			zfbclick.setBackgroundResource(R.drawable.account);
			wx_moren.setText("设置默认");
			wx_moren.setEnabled(false);
			wxclick.setBackgroundResource(R.drawable.account);
		} else if (TextUtils.isEmpty(yhk) && TextUtils.isEmpty(wx) && !TextUtils.isEmpty(zfb)) {
			yhkclick.setBackgroundResource(R.drawable.account);
			yhk_moren.setText("设置默认");
			yhk_moren.setEnabled(false);
			zfb_moren.setText("默认");
			zfb_moren.setEnabled(false);
			zfbclick.setBackgroundResource(R.drawable.account_true);
			wx_moren.setText("设置默认");
			wx_moren.setEnabled(false);
			wxclick.setBackgroundResource(R.drawable.account);
		} else if (TextUtils.isEmpty(yhk) && TextUtils.isEmpty(zfb) && !TextUtils.isEmpty(wx)) {
			yhkclick.setBackgroundResource(R.drawable.account);
			yhk_moren.setText("设置默认");
			yhk_moren.setEnabled(false);
			zfb_moren.setText("设置默认");
			zfb_moren.setEnabled(false);
			zfbclick.setBackgroundResource(R.drawable.account);
			wx_moren.setText("默认");
			wx_moren.setEnabled(false);
			wxclick.setBackgroundResource(R.drawable.account_true);
		} else if (TextUtils.isEmpty(yhk) && TextUtils.isEmpty(zfb) && TextUtils.isEmpty(wx)) {
			zfb_moren.setEnabled(false);
			wx_moren.setEnabled(false);
			yhk_moren.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		// Row taps open the matching add screen with an act extra and a distinct request code that
		// onActivityResult maps back; label taps post that account's fixed code through setMoren.
		switch (v.getId()) {
		case R.id.privacy_zfb_relat:
			change = "yes";
			Bundle zfbpzdat = new Bundle();
			Intent zfbpzint = new Intent(getApplicationContext(),
					AddZFBAct.class);
			zfbpzdat.putString("act", "zfb");
			zfbpzint.putExtras(zfbpzdat);
			startActivityForResult(zfbpzint, UserInfo.REQUESTCODEONE);
			break;
		case R.id.privacy_zfb_moren:
			change = "yes";
			payment_method = "2";
			setMoren(payment_method);
			break;
		case R.id.privacy_wx_relat:
			change = "yes";
			Bundle wxpzdat = new Bundle();
			Intent wxpzint = new Intent(getApplicationContext(), AddWXAct.class);
			wxpzdat.putString("act", "wx");
			wxpzint.putExtras(wxpzdat);
			startActivityForResult(wxpzint, UserInfo.REQUESTCODETWO);
			break;
		case R.id.privacy_wx_moren:
			change = "yes";
			payment_method = "3";
			setMoren(payment_method);
			break;
		case R.id.privacy_yhk_relat:
			change = "yes";
			Bundle yhkpzdat = new Bundle();
			Intent yhkpzint = new Intent(getApplicationContext(),
					AddYHKAct.class);
			yhkpzdat.putString("act", "yhk");
			yhkpzint.putExtras(yhkpzdat);
			startActivityForResult(yhkpzint, UserInfo.REQUESTCODETHREE);
			break;
		case R.id.privacy_yhk_moren:
			change = "yes";
			payment_method = "1";
			setMoren(payment_method);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each request code stores the returned account and redraws with that account as default;
		// this updates the view only, since setMoren is what posts to the server. A cancelled add
		// screen changes nothing.
		if (resultCode == RESULT_OK) {// 根据ResultCode判断是否修改成功
			switch (requestCode) {
			case UserInfo.REQUESTCODEONE:
				zfb = data.getStringExtra("zfb");
				zfbtxt.setText(zfb);
				payment_method = "2";
				moren(payment_method);
				break;
			case UserInfo.REQUESTCODETWO:
				wx = data.getStringExtra("wx");
				wxtxt.setText(wx);
				payment_method = "3";
				moren(payment_method);
				break;
			case UserInfo.REQUESTCODETHREE:
				yhk = data.getStringExtra("yhk");
				yhktxt.setText(yhk);
				payment_method = "1";
				moren(payment_method);
				break;
			}
		}
	}

	// 设置默认账户
	private void setMoren(final String payment_method) {
		mDialog = new LoadingDialog(PrivacyAct.this, "数据提交中...");
		mDialog.setCancelable(true);
		mDialog.show();
		RequestParams params = new RequestParams();
		params.put("driver_id", getString("userId"));
		params.put("payment_method", payment_method);
		AsyncUtils.post(PrivacyAct.this, UserInfo.SETMOREN, params, 0,
				new AsyncUtils.AsyncCallback() {
					@Override
					public void success(int requestCode, JSONObject object) {
						try {
							ShowToast(object.getString("msg"));
							boolean code = object.getBoolean("code");
							if (code) {
								moren(payment_method);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Sits after the try block so the dialog closes even when the reply lacks
						// msg or code.
						mDialog.dismiss();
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
