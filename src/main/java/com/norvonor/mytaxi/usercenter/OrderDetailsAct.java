/*
 * Loads one order, chosen by the "id" parameter passed to the screen, and fills a detail view with
 * its trip, passenger and payment fields. onCreate disables the call button, then initView shows a
 * non-cancelable loading dialog and starts the request. The success callback dismisses that dialog
 * before parsing. The success callback also fills the tel field, which callPhone later uses. Only
 * status 2 enables the call button, so a call can be placed only after a reply has been parsed.
 */
package com.norvonor.mytaxi.usercenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.norvonor.mytaxi.R;
import com.norvonor.mytaxi.base.BaseActivity;
import com.norvonor.mytaxi.util.AsyncUtils;
import com.norvonor.mytaxi.util.Date_U;
import com.norvonor.mytaxi.util.LoadingDialog;
import com.norvonor.mytaxi.util.MyAlertDialog;
import com.norvonor.mytaxi.util.UserInfo;
import com.norvonor.mytaxi.view.RoundImageView;
import com.sunday.ioc.SDIoc;
import com.sunday.ioc.annotation.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsAct extends BaseActivity {
	@ViewInject(id = R.id.back)
	private Button back;
	@ViewInject(id = R.id.details_phone)
	private ImageView callphone;
	@ViewInject(id = R.id.details_head)
	private RoundImageView head;
	@ViewInject(id = R.id.details_date)
	private TextView date;
	@ViewInject(id = R.id.details_address)
	private TextView address;
	@ViewInject(id = R.id.details_des)
	private TextView des;
	@ViewInject(id = R.id.details_name)
	private TextView name;
	@ViewInject(id = R.id.details_paytime)
	private TextView paytime;
	@ViewInject(id = R.id.details_ordernumb)
	private TextView ordernumb;
	@ViewInject(id = R.id.details_money)
	private TextView money;
	@ViewInject(id = R.id.details_status)
	private TextView status;
	@ViewInject(id = R.id.details_payway)
	private TextView payway;
	@ViewInject(id = R.id.paytime_visibi)
	private TextView paytimevisibi;
	@ViewInject(id = R.id.money_visibi)
	private LinearLayout moneyvisibi;
	private LoadingDialog mDialog;
	private MyAlertDialog dialog;
	/**
	 * Passenger number from the last successful reply; it stays null until a reply is parsed.
	 */
	String tel;

	String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_orderdetails);
		SDIoc.injectView(this);
		// The order id is read once here, and doRequest sends it as order_id.
		id = getParamValue("id").toString();
		// The button stays disabled unless the reply's status is 2, which keeps callPhone from
		// running before tel is set.
		callphone.setEnabled(false);
		initView();
	}

	private void initView() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The dialog cannot be cancelled, so the screen stays blocked until one of the callbacks
		// dismisses it.
		mDialog = new LoadingDialog(this, "数据加载中...");
		mDialog.setCancelable(false);
		mDialog.show();
		doRequest();
		callphone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callPhone();
			}
		});
	}

	/**
	 * Asks for confirmation first; on confirm it starts ACTION_CALL, which dials straight away and
	 * needs the CALL_PHONE permission.
	 */
	private void callPhone() {
		dialog = new MyAlertDialog(this);
		dialog.setMessage("您是否拨打客人电话？");
		dialog.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentphone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ tel));
				startActivity(intentphone);
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void doRequest() {
		RequestParams params = new RequestParams();
		params.put("driver_id", getString("userId"));
		params.put("order_id", id);
		AsyncUtils.post(this, UserInfo.ORDERDETAILS, params, 1,
				new AsyncUtils.AsyncCallback() {

					@Override
					public void success(int requestCode, JSONObject object) {
						// The dialog is dismissed before any parsing, so a malformed reply still
						// unblocks the screen.
						mDialog.dismiss();
						try {
							JSONObject data = object.getJSONObject("data");
							date.setText(Date_U.timet(data
									.getString("departure_time")));
							address.setText(data.getString("departure"));
							des.setText(data.getString("destination"));
							imageLoader.displayImage(
									data.getString("avatar"), head, options,
									animateFirstListener);
							String realname = data.getString("realname");
							// Shows only the first character of the name followed by an honorific,
							// for example "Li Ming" becomes "L先生". An empty name skips substring,
							// which would throw on an empty string.
							name.setText((realname.isEmpty() ? realname : realname.substring(0,
									1)) + "先生");
							tel = data.getString("tel");
							String payti = data.getString("pay_time");
							// getString turns a JSON null into the text "null", so both that text
							// and an empty string hide the paid-time row.
							if (payti.equals("null") || payti.isEmpty()) {
								paytimevisibi.setVisibility(View.GONE);
							} else {
								paytimevisibi.setVisibility(View.VISIBLE);
								paytime.setText(Date_U.timet(payti));
							}

							ordernumb.setText(data.getString("SN"));
							// This local variable hides the money field, which is why the field is
							// reached through OrderDetailsAct.this.
							String money = data.getString("pay_amount");
							if (money.equals("null") || money.isEmpty()) {
								moneyvisibi.setVisibility(View.GONE);
							} else {
								moneyvisibi.setVisibility(View.VISIBLE);
								OrderDetailsAct.this.money.setText(money);
							}
							int state = data.getInt("status");
							// Each known code sets both labels to grey. Code 2 also gives the call
							// button its icon and turns it on. Code 1 and any unlisted value fall
							// to default, which leaves both labels unchanged.
							switch (state) {
							case 0:
								status.setText("已取消");
								payway.setText("订单已取消");
								payway.setTextColor(getResources().getColor(
										R.color.hint));
								break;
							case 2:
								status.setText("已接单");
								payway.setText("已接单");
								payway.setTextColor(getResources().getColor(
										R.color.hint));
								callphone.setBackgroundResource(R.drawable.call);
								callphone.setEnabled(true);
								break;
							case 3:
								status.setText("已接客");
								payway.setText("已接客");
								payway.setTextColor(getResources().getColor(
										R.color.hint));
								break;
							case 4:
								status.setText("已到达");
								payway.setText("已到达");
								payway.setTextColor(getResources().getColor(
										R.color.hint));
								break;
							case 5:
								status.setText("待支付");
								payway.setText("待支付");
								payway.setTextColor(getResources().getColor(
										R.color.hint));
								break;
							case 6:
								status.setText("已支付");
								payway.setText("订单已支付");
								payway.setTextColor(getResources().getColor(
										R.color.hint));
								break;
							case 7:
								status.setText("已评价");
								payway.setText("订单已评价");
								payway.setTextColor(getResources().getColor(
										R.color.hint));
								break;
							case 8:
								status.setText("已爽约");
								payway.setText("订单已爽约");
								payway.setTextColor(getResources().getColor(
										R.color.hint));
								break;
							default:
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void fail(int requestCode, int statusCode,
							Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						// On failure the fields are left empty and the call button stays disabled.
						mDialog.dismiss();
						ShowToast("网络出错啦!");
					}
				});
	}
}
