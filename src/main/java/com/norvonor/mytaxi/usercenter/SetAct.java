/*
 * Settings screen that routes taps to the help, feedback, rule, about and update actions and
 * handles logout. onCreate shows either a new-version hint or the current version from stored
 * strings, and it caches the stored userId. Logout runs dialog and then Exit, which posts the
 * driver id. When the server confirms, Exit clears the stored user keys, resets the push alias and
 * returns to LoginAct.
 */
package com.norvonor.mytaxi.usercenter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.loopj.android.http.RequestParams;
import com.norvonor.mytaxi.R;
import com.norvonor.mytaxi.base.BaseActivity;
import com.norvonor.mytaxi.updata.UpdateManager;
import com.norvonor.mytaxi.user.LoginAct;
import com.norvonor.mytaxi.util.AsyncUtils;
import com.norvonor.mytaxi.util.LoadingDialog;
import com.norvonor.mytaxi.util.MyAlertDialog;
import com.norvonor.mytaxi.util.UserInfo;
import com.sunday.ioc.SDIoc;
import com.sunday.ioc.annotation.ViewInject;

import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置Act
 */
public class SetAct extends BaseActivity implements View.OnClickListener {
	@ViewInject(id = R.id.set_drivehelp)
	private TextView drivehelp;//司机帮助
	@ViewInject(id = R.id.set_helpandfankui)
	private TextView helpandfankui;//意见反馈
	@ViewInject(id = R.id.set_rule)
	private TextView rule;
	@ViewInject(id = R.id.set_about)
	private TextView about;
	@ViewInject(id = R.id.set_updata)
	private TextView updata;
	@ViewInject(id = R.id.systemexit)// 注销登录
	private TextView exit;
	@ViewInject(id = R.id.set_back)
	private Button back;
	@ViewInject(id = R.id.set_banben)
	private TextView banben;
	@ViewInject(id = R.id.set_dot)
	private ImageView dot;
	private MyAlertDialog dialog;
	private LoadingDialog mDialog;
	/**
	 * Read once in onCreate, so Exit posts the id that was stored when the screen opened.
	 */
	private String driverid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_set);
		SDIoc.injectView(this);
		initView();
		String data = getString("banbenhao");
		String dqbb = getString("dqbanbenhao");
		// Only the exact stored text "有新版本" shows the dot; any other value shows "当前版本:" followed
		// by dqbanbenhao.
		if (data.equals("有新版本")) {
			dot.setVisibility(View.VISIBLE);
			banben.setText("有新版本");
		} else {
			dot.setVisibility(View.GONE);
			banben.setText("当前版本:" + dqbb);
		}
		driverid = getString("userId");
	}

	private void initView() {
		back.setOnClickListener(this);
		drivehelp.setOnClickListener(this);
		helpandfankui.setOnClickListener(this);
		rule.setOnClickListener(this);
		about.setOnClickListener(this);
		exit.setOnClickListener(this);
		updata.setOnClickListener(this);
	}
	@SuppressLint("ResourceAsColor")
	private void dialog(){
		dialog = new MyAlertDialog(SetAct.this);
		dialog.setMessage("确认注销吗？");
		dialog.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				mDialog = new LoadingDialog(SetAct.this, "正在注销...");
				mDialog.setCancelable(false);
				mDialog.show();
				Exit();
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_back:
			finish();
			break;
		case R.id.set_drivehelp:
			startNewAct(GuideAct.class);
			break;
		case R.id.set_helpandfankui:
			startNewAct(OpinionAct.class);
			break;
		case R.id.set_rule:
			startNewAct(LawaboxAct.class);
			break;
		case R.id.set_about:
			startNewAct(AboutAct.class);
			break;
		case R.id.set_updata:
			// Refreshes the dot from banbenhao before UpdateManager checks; an empty value leaves
			// the dot unchanged, and the label only ever changes to the hint, never back.
			String data = getString("banbenhao");
			if (!TextUtils.isEmpty(data)) {
				if (data.equals("有新版本")) {
					dot.setVisibility(View.VISIBLE);
					banben.setText("有新版本");
				} else {
					dot.setVisibility(View.GONE);
				}
			}
			UpdateManager um = new UpdateManager(SetAct.this);
			um.isUpdate();
			break;
		case R.id.systemexit:// 注销
			dialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Both callbacks dismiss mDialog, so the loading dialog created in dialog must exist before
	 * this runs.
	 */
	private void Exit(){
		RequestParams params = new RequestParams();
		params.put("driver_id", driverid);
		AsyncUtils.post(this, UserInfo.EXITSYSTEM, params, 1, new AsyncUtils.AsyncCallback() {
			@Override
			public void success(int requestCode, JSONObject object) {
				// Dismissed first, so a malformed reply still closes it; a missing code then only
				// logs.
				mDialog.dismiss();
				try {
					boolean code = object.getBoolean("code");
					if(code){
						// Stored keys are cleared only after the server confirms; a false code
						// keeps the session and toasts msg.
						remove("userId");
						remove("userHead");
						remove("userName");
						remove("usersex");
						remove("carId");
						remove("latitude");
						remove("longitude");
						remove("phone");
						//移除绑定的别名
						JPushInterface.setAlias(getApplicationContext(), "", new TagAliasCallback() {
							@Override
							public void gotResult(int code, String alias,Set<String> tags) {
								// 别名没能移除(code不为0)时也已注销, 一样回到登录
								startNewAct(LoginAct.class);
								finish();
							}
						});
					}else{
						ShowToast(object.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void fail(int requestCode, int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				ShowToast("网络出错啦!");
				mDialog.dismiss();
			}
		});
	}
}
