/*
 * Runs the driver's personal center. It loads the profile from USERMY on creation and again on
 * every resume, filling in the avatar, masked phone number, car plate, name, balance and the
 * work-status button. Menu rows open other screens. The isWork field holds the status value to
 * send next, which is the opposite of the current one, and is null until the profile arrives. The
 * work button posts that value to IS_WORK, and on success the field and the button label flip.
 */
package com.norvonor.mytaxi.usercenter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.norvonor.mytaxi.R;
import com.norvonor.mytaxi.base.BaseActivity;
import com.norvonor.mytaxi.util.AsyncUtils;
import com.norvonor.mytaxi.util.LoadingDialog;
import com.norvonor.mytaxi.util.UserInfo;
import com.norvonor.mytaxi.view.RoundImageView;
import com.sunday.ioc.SDIoc;
import com.sunday.ioc.annotation.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAct extends BaseActivity implements View.OnClickListener {
	@ViewInject(id = R.id.user_usercenter)
	private LinearLayout usercenter;
	@ViewInject(id = R.id.user_order)
	private LinearLayout myorder;
	@ViewInject(id = R.id.user_wallet)
	private LinearLayout mywallte;
	@ViewInject(id = R.id.user_dot)
	private ImageView dot;
	
	@ViewInject(id = R.id.user_head)
	private RoundImageView headView;
	@ViewInject(id = R.id.user_name)
	private TextView name;
	@ViewInject(id = R.id.user_home)
	private Button home;

	@ViewInject(id = R.id.user_msg)
	private LinearLayout message;
	@ViewInject(id = R.id.user_tuijianyoujiang)
	private LinearLayout tuijianyoujiang;
	@ViewInject(id = R.id.user_sijizhaomu)
	private LinearLayout sijizhaomu;
	@ViewInject(id = R.id.user_set)
	private RelativeLayout set;
	@ViewInject(id = R.id.user_money)
	private TextView money;
	@ViewInject(id = R.id.user_visibi)
	private LinearLayout visibi;
	@ViewInject(id = R.id.user_carstatus)
	private Button carstatus;
	@ViewInject(id = R.id.user_carnumb)
	private TextView carnumb;
	@ViewInject(id = R.id.user_phone)
	private TextView phone;//用于显示隐藏中间四位
	private LoadingDialog mDialog;
	private String isWork ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user);
		SDIoc.injectView(this);
		// The red dot is shown only when the stored "banbenhao" value equals the new-version text
		// "有新版本".
		if(getString("banbenhao").equals("有新版本")){
			dot.setVisibility(View.VISIBLE);
		}else{
			dot.setVisibility(View.GONE);
		}		
		initView();
		mDialog = new LoadingDialog(this, "数据加载中...");
		mDialog.setCancelable(true);
		mDialog.show();
        doRequest();
	}

	private void initView() {
		home.setOnClickListener(this);
		usercenter.setOnClickListener(this);
		myorder.setOnClickListener(this);
		mywallte.setOnClickListener(this);
		message.setOnClickListener(this);
		tuijianyoujiang.setOnClickListener(this);
		sijizhaomu.setOnClickListener(this);
		set.setOnClickListener(this);
		carstatus.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_home:
			finish();
			break;
		case R.id.user_usercenter:
			startNewAct(UserCenterAct.class);
			break;
		case R.id.user_order:
			startNewAct(MyOrderAct.class);
			break;
		case R.id.user_wallet:
			startNewAct(MyIconme.class);
			break;
		case R.id.user_msg:
			startNewAct(MessageAct.class);
			break;
		case R.id.user_tuijianyoujiang:
			startNewAct(TuiJianYouJiangAct.class);
			break;
		case R.id.user_set:
			startNewAct(SetAct.class);
			break;
		case R.id.user_carstatus:
			// Until a profile reply sets isWork, taps on the work button do nothing.
			if (isWork != null) {// 资料返回前不知道出车状态
				isWork(isWork);
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Returning here with no stored userId closes the screen; otherwise the profile is
		// reloaded. This also happens right after onCreate, which has already requested it once.
		String id  = getString("userId");
		
		if(id.isEmpty()){
			finish();
		}else{
			doRequest();
		}
	}
	private void doRequest() {
		RequestParams params = new RequestParams();
		params.put("driver_id", getString("userId"));
		AsyncUtils.post(UserAct.this,UserInfo.USERMY,params,1,
				new AsyncUtils.AsyncCallback() {
					@SuppressLint("NewApi")
					@Override
					public void success(int requestCode, JSONObject object) {
						// Either callback dismisses the loading dialog, even when the dialog is
						// not showing.
						mDialog.dismiss();
						try{
							JSONObject orj = (JSONObject) object.get("data");
							if(orj!=null){
								//head
								String url = orj.getString("avatar");
								// An empty avatar, or the literal string "null", leaves the
								// current head image; otherwise the URL is shown and saved under
								// "userHead".
								if(!url.isEmpty()&&!url.equals("null")){
									imageLoader.displayImage(url, headView,options,animateFirstListener);
									setString("userHead", url);
								}
								// The server status is inverted into the next value to send. A
								// reply of "1" (working) labels the button "收车" and stores "2";
								// any other value labels it "出车" and stores "1".
								isWork = orj.getString("is_work");
								if(isWork.equals("1")){
									carstatus.setText("收车");
									isWork= "2";
								}else{
									carstatus.setText("出车");
									isWork= "1";
								}
								//Phone
								String mobile = orj.getString("tel");
								// Keeps the first 3 characters and everything from index 7 onward,
								// so "13812345678" becomes "138****5678".
								String phones = mobile.substring(0, 3)+"****"+mobile.substring(7,mobile.length());
								phone.setText(phones);
								//CarNumb
								carnumb.setText(orj.getString("number"));
								// The plate number is also saved under "carnumb" for other
								// screens.
								setString("carnumb", orj.getString("number"));
								//name
								String names = orj.getString("realname");
								// An empty realname shows the "请完善" prompt in place of a name.
								if(!TextUtils.isEmpty(names)){
									name.setText(names);
								}else{
									name.setText("请完善");
								}
								//money
								money.setText(orj.getString("amount")+"元");
							}
			            } catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void fail(int requestCode, int statusCode,Header[] headers, Throwable throwable, JSONObject errorResponse) {
						mDialog.dismiss();
						ShowToast("网络出错啦!");
					} 
				});
	}
	/**
	 * Posts the driver id and the requested status. On a true code it saves the sent value under
	 * "iswork" and flips the button: sending "2" sets the label to "出车" and the next value to "1".
	 */
	private void isWork(final String iswork) {
		RequestParams params = new RequestParams();
		params.put("driver_id", getString("userId"));
		params.put("is_work", iswork);
		AsyncUtils.post(UserAct.this,UserInfo.IS_WORK, params,1,
				new AsyncUtils.AsyncCallback() {
					@Override
					public void success(int requestCode, JSONObject object) {
						mDialog.dismiss();
						try{
							// The server message is always shown, but state changes only when code
							// is true.
							ShowToast(object.getString("msg"));
							if(object.getBoolean("code")){
								if(iswork .equals("2")){
									setString("iswork", iswork);
									isWork= "1";
									carstatus.setText("出车");
								}else{
									setString("iswork", iswork);
									isWork= "2";
									carstatus.setText("收车");
								}
							}
			            } catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void fail(int requestCode, int statusCode,Header[] headers, Throwable throwable, JSONObject errorResponse) {
						ShowToast("网络出错啦!");
						mDialog.dismiss();
					} 
				});
}

}
