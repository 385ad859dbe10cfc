/*
 * Lets a driver withdraw money to one of up to three saved payout accounts. On start it shows a
 * loading dialog and fetches the driver's payout info. That reply fills the name, amount and
 * default account, and builds the rows shown in a bottom popup picker. Picking a row sets the
 * account text and the type sent with the withdrawal. The OK button validates name, amount and
 * password before posting them. The settings button opens PrivacyAct with the raw fetched reply,
 * and if it reports a change the list is cleared and fetched again.
 */
package com.norvonor.mytaxi.usercenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.norvonor.mytaxi.R;
import com.norvonor.mytaxi.adapter.CashTypeAdapter;
import com.norvonor.mytaxi.base.BaseActivity;
import com.norvonor.mytaxi.util.AsyncUtils;
import com.norvonor.mytaxi.util.LoadingDialog;
import com.norvonor.mytaxi.util.UserInfo;
import com.sunday.ioc.SDIoc;
import com.sunday.ioc.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能:提现
 */
public class ExtractCashAct extends BaseActivity implements View.OnClickListener {
	@ViewInject(id = R.id.extractcash_back)
	private Button back;
	@ViewInject(id = R.id.extract_account)
	private TextView account;
	@ViewInject(id = R.id.extract_money)
	private EditText money;
	@ViewInject(id = R.id.extract_ok)
	private Button ok;
	@ViewInject(id = R.id.extract_name)
	private EditText name;
	@ViewInject(id = R.id.extract_pwd)
	private EditText pwd;
	@ViewInject(id = R.id.extractcash_set)
	private Button set;
	private LinearLayout ll_popup;
	private View parentView;
	/**
	 * Rebuilt on every tap of the account field and null until the first tap.
	 */
	private PopupWindow pop = null;

	/**
	 * Rows for the picker, each a map of "title", "account" and an Integer "typeString" of 1, 2 or
	 * 3. The adapter shares this list, so it must be changed in place and followed by
	 * notifyDataSetChanged.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private CashTypeAdapter adapter;
	/**
	 * Holds the whole JSON reply of the payout-info request as text and is forwarded to
	 * PrivacyAct.
	 */
	private String payway;
	/**
	 * typeString is the payout type sent as "type": first the server's default, then whatever row
	 * the user picks.
	 */
	private String nameString, moneyString, pwdString, typeString;
	private LoadingDialog mDialog;
	private Map<String, Object> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The root view is inflated by hand so it can serve as the anchor the popup is shown over.
		parentView = getLayoutInflater().inflate(R.layout.act_extractcash, null);
		setContentView(parentView);
		SDIoc.injectView(this);
		adapter = new CashTypeAdapter(this, list);
		// The callbacks of isTrue dismiss this dialog; a later submit replaces it with a new one.
		mDialog = new LoadingDialog(this, "数据加载中...");
		mDialog.setCancelable(true);
		mDialog.show();
		isTrue();
		initView();
	}

	private void initView() {

		set.setOnClickListener(this);
		back.setOnClickListener(this);
		ok.setOnClickListener(this);
		account.setOnClickListener(this);
		name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Typing brings back the normal text colour after isTrue painted the prefilled
				// values in another colour.
				name.setTextColor(getResources().getColor(R.color.text));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		money.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				money.setTextColor(getResources().getColor(R.color.text));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.extractcash_back:
			finish();
			break;
		case R.id.extractcash_set:
			Bundle bundle = new Bundle();
			Intent intent = new Intent(getApplicationContext(), PrivacyAct.class);
			bundle.putString("act", "cash");
			bundle.putString("payway", payway);
			intent.putExtras(bundle);
			// The result comes back to onActivityResult under this same request code.
			startActivityForResult(intent, UserInfo.REQUESTCODEONE);
			break;
		case R.id.extract_account:
			// setCashType must run first because it creates pop and ll_popup, which the next two
			// lines use.
			setCashType();
			ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
			pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.extract_ok:
			nameString = name.getText().toString();
			moneyString = money.getText().toString();
			pwdString = pwd.getText().toString();
			// Checks run name, then amount, then password, and only the first failure is marked.
			// The name must be 1 to 25 ASCII letters, digits or underscores, and the amount is
			// only checked for being non-empty.
			if (nameString.matches("\\w{1,25}")) {
				if (TextUtils.isEmpty(moneyString)) {
					Spanned errormeaage = Html.fromHtml("<font color='blue'>请输入提现金额!</font>");
					ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
					SpannableStringBuilder ssbuilder = new SpannableStringBuilder(errormeaage);
					ssbuilder.setSpan(fgcspan, 0, errormeaage.length(), 0);
					money.setError(ssbuilder);
					money.setFocusable(true);
					money.requestFocus();
				} else {
					// The password must be 4 to 25 word characters; for example "1234" passes and
					// "123" fails.
					if (pwdString.matches("\\w{4,25}")) {
						mDialog = new LoadingDialog(this, "数据提交中...");
						mDialog.setCancelable(true);
						mDialog.show();
						tixian();
					} else {
						Spanned errormeaage = Html.fromHtml("<font color='blue'>请输入密码!</font>");
						ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
						SpannableStringBuilder ssbuilder = new SpannableStringBuilder(errormeaage);
						ssbuilder.setSpan(fgcspan, 0, errormeaage.length(), 0);
						pwd.setError(ssbuilder);
						pwd.setFocusable(true);
						pwd.requestFocus();
					}
				}
			} else {
				Spanned errormeaage = Html.fromHtml("<font color='blue'>请输入账户姓名!</font>");
				ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
				SpannableStringBuilder ssbuilder = new SpannableStringBuilder(errormeaage);
				ssbuilder.setSpan(fgcspan, 0, errormeaage.length(), 0);
				name.setError(ssbuilder);
				name.setFocusable(true);
				name.requestFocus();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case UserInfo.REQUESTCODEONE:
				// A RESULT_OK reply must carry a "change" extra. On "yes" the list is cleared
				// first so the reload does not append every row a second time.
				if (data.getStringExtra("change").equals("yes")) {
					list.clear();
					isTrue();
				}
				break;
			}

		}
	}

	private void setCashType() {
		pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.popupwindows_cashtype, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.cartype_linear);

		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		LinearLayout parent = (LinearLayout) view.findViewById(R.id.dismiss);
		ListView mList = (ListView) view.findViewById(R.id.cashtype_list);
		// The adapter and its list outlive each popup, so reopening shows the same rows without a
		// new fetch.
		mList.setAdapter(adapter);

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				account.setText(list.get(position).get("account").toString());
				// The Integer type stored in the row becomes "1", "2" or "3" here, the same form
				// as the server's default.
				typeString = list.get(position).get("typeString").toString();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		// A touch released below the list area closes the popup
		parent.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = ll_popup.getHeight();
				int y = (int) event.getY();

				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y > height) {
						pop.dismiss();
						ll_popup.clearAnimation();
					}
				}
				// Returning true consumes each touch this listener receives, so it is not passed
				// on.
				return true;
			}
		});
	}

	private void tixian() {
		RequestParams params = new RequestParams();
		params.put("driver_id", getString("userId"));
		params.put("name", nameString);
		params.put("type", typeString);
		params.put("amount", moneyString);
		params.put("password", pwdString);
		// Request code 0 marks the withdrawal post. The reply's "msg" is toasted in any case, and
		// a true "code" closes the screen.
		AsyncUtils.post(this, UserInfo.TIXIANCAOZUO, params, 0, new AsyncUtils.AsyncCallback() {

			@Override
			public void success(int requestCode, JSONObject object) {
				mDialog.dismiss();
				try {
					ShowToast(object.getString("msg"));
					if (object.getBoolean("code")) {
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void fail(int requestCode, int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				mDialog.dismiss();
				ShowToast("网络出错啦!");
			}
		});
	}

	private void isTrue() {
		RequestParams params = new RequestParams();
		params.put("driver_id", getString("userId"));
		AsyncUtils.post(this, UserInfo.is_bank_info, params, 2, new AsyncUtils.AsyncCallback() {

			@Override
			public void success(int requestCode, JSONObject object) {
				// The raw reply is stored before parsing, so the settings screen gets it even when
				// a field below is missing and parsing throws.
				payway = object.toString();
				mDialog.dismiss();
				try {
					if (object.getBoolean("code")) {
						// "data" holds "default", "name", "amount", and one entry per payout type
						// under the keys "1", "2" and "3".
						JSONObject data = object.getJSONObject("data");
						typeString = data.getString("default");
						name.setText(data.getString("name"));
						money.setText(data.getString("amount"));
						name.setTextColor(getResources().getColor(R.color.heise));
						money.setTextColor(getResources().getColor(R.color.heise));
						// Only a default of "1", "2" or "3" sets the account text; any other value
						// leaves it unchanged.
						if (typeString.equals("1")) {
							JSONObject one = data.getJSONObject("1");
							account.setText(one.getString("account"));
						} else if(typeString.equals("2")){
							JSONObject one = data.getJSONObject("2");
							account.setText(one.getString("account"));
						} else if(typeString.equals("3")){
							JSONObject one = data.getJSONObject("3");
							account.setText(one.getString("account"));
						}
						// A JSON null under a type key reads back from getString as the text
						// "null", which is how an unset payout type is detected below.
						String ONE = data.getString("1");
						String TWO = data.getString("2");
						String THREE = data.getString("3");
						// The account picker is only enabled when at least two payment types are set
						if (ONE.equals("null") || TWO.equals("null")) {
							if (THREE.equals("null") || TWO.equals("null")) {
								if (THREE.equals("null") || ONE.equals("null")) {
									if (THREE.equals("null") || ONE.equals("null") || TWO.equals("null")) {
										account.setEnabled(false);
									}else{
										account.setEnabled(true);
									}
								}else{
									account.setEnabled(true);
								}
							}else{
								account.setEnabled(true);
							}
						}else{
							account.setEnabled(true);
						}
						
						// Rows are appended in type order 1, 2, 3, skipping unset types; for
						// example, with only types 1 and 3 set, the list holds two rows at
						// positions 0 and 1.
						if(!ONE.equals("null")){
							JSONObject one = data.getJSONObject("1");	
							map = new HashMap<String, Object>();
							map.put("title", one.getString("title"));
							map.put("account", one.getString("account"));
							map.put("typeString", 1);
							list.add(map);
						}
						if(!TWO.equals("null")){
							JSONObject two = data.getJSONObject("2");
							map = new HashMap<String, Object>();
							map.put("title", two.getString("title"));
							map.put("account", two.getString("account"));
							map.put("typeString", 2);
							list.add(map);
						}
						if(!THREE.equals("null")){
							JSONObject three = data.getJSONObject("3");
							map = new HashMap<String, Object>();
							map.put("title", three.getString("title"));
							map.put("account", three.getString("account"));
							map.put("typeString", 3);
							list.add(map);
						}
						// The picker adapter reads this same list, so it must be told the rows
						// changed.
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void fail(int requestCode, int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				// The failure path also closes the initial loading dialog, leaving the form usable
				// with whatever it holds.
				mDialog.dismiss();
				ShowToast("网络出错啦!");
			}
		});
	}
}
