/*
 * Runs a taxi driver's main screen. It asks the server for the driver's current order, listens for
 * pushed order broadcasts, and moves each order through grabbing, pickup, arrival, fare entry and
 * payment by posting to server endpoints. Two fields hold the state: orderstatus mirrors the
 * server's status for the current order (-1 when there is none) and decides how a push is handled,
 * while btStatus decides what the single main button does. Pushed offers wait in list; its head is
 * the offer on display, and that offer's id is kept in orderid for the grab request. Almost every
 * successful action ends in doRequest, which hides all panels and rebuilds the screen from the
 * server's reply, using strings kept through getString and setString: the login id, duty flag,
 * distance and update flag.
 */
package com.norvonor.mytaxi;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.loopj.android.http.RequestParams;
import com.norvonor.mytaxi.base.BaseActivity;
import com.norvonor.mytaxi.gaodemap.GPSNavigation;
import com.norvonor.mytaxi.server.LocationService;
import com.norvonor.mytaxi.updata.UpdateManager;
import com.norvonor.mytaxi.usercenter.UserAct;
import com.norvonor.mytaxi.util.AsyncUtils;
import com.norvonor.mytaxi.util.Date_U;
import com.norvonor.mytaxi.util.LoadingDialog;
import com.norvonor.mytaxi.util.MyAlertDialog;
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
 * Serves as the click listener for every control wired in initView, and as the location listener
 * for the lookups started by the map button.
 */
public class MainActivity extends BaseActivity implements OnClickListener,AMapLocationListener {

	@ViewInject(id=R.id.main_usercenter)
	private Button usercenter;
	/**
	 * Shows how many offers are queued; hidden while none are.
	 */
	@ViewInject(id=R.id.main_ordernumb)
	private TextView ordernumb;
	
	@ViewInject(id=R.id.main_order_visibi)
	private LinearLayout visibi;
	@ViewInject(id=R.id.main_order_close)
	private ImageView close;
	@ViewInject(id=R.id.main_order_head)
	private ImageView head;
	@ViewInject(id=R.id.main_order_name)
	private TextView name;
	@ViewInject(id=R.id.main_order_lookmap)
	private ImageView lookmap;
	@ViewInject(id=R.id.main_order_juli)
	private TextView juli;
	@ViewInject(id=R.id.main_order_start)
	private TextView start;
	@ViewInject(id=R.id.main_order_end)
	private TextView end;
	@ViewInject(id=R.id.main_order_status)
	private LinearLayout status;
	@ViewInject(id=R.id.main_order_shuangy)
	private TextView shuangy;
	private AnimationSet   animationSet;
	private Animation animation_alpha;
	private Animation animation_rotate;
	private Animation animation_scale;
	private Animation animation_translate;
	/**
	 * The single main button; its label and action follow btStatus.
	 */
	@ViewInject(id=R.id.main_qdanorchuche)
	private Button qdanchuche;
	@ViewInject(id=R.id.main_order_yijieke)
	private Button yijieke;
	/**
	 * Fare input, shown only in status 4; jine_ shows the server's amount in status 5 instead.
	 */
	@ViewInject(id=R.id.main_jine)
	private EditText jine;
	@ViewInject(id=R.id.main_jine_)
	private TextView jine_;
	@ViewInject(id=R.id.main_zhifu)
	private LinearLayout zhifu_visibi;
	@ViewInject(id=R.id.main_xiahuaxian)
	private TextView xiahuaxian;
	//标题
	@ViewInject(id=R.id.main_title)
	private TextView title;
	//提示
	@ViewInject( id= R.id.main_tishi )
	private TextView tishi;
	//待接单
	@ViewInject( id = R.id.main_weijiedan )
	private LinearLayout visibitwo;
	//已接单
	@ViewInject(id = R.id.main_yijiedan )
	private LinearLayout visibithree;
	//起点
	@ViewInject(id =R.id.main_order_start_ )
	private TextView start_;
	//终点
	@ViewInject(id = R.id.main_order_end_ )
	private TextView end_;
	//现金支付
	@ViewInject(id = R.id.main_order_shuangyue )
	private Button shuangyue;
	//爽约
	@ViewInject(id = R.id.main_order_sy )
	private LinearLayout sy;
	//订单距离
	@ViewInject( id = R.id.main_order_juli_ )
	private TextView juli_;
	//拨打电话
	@ViewInject( id = R.id.main_order_call )
	private ImageView call;
	//新版本提示
	@ViewInject( id = R.id.main_dot )
	private ImageView dot;
	//当前日期
	@ViewInject( id = R.id.main_date )
	private TextView date;
	
	//按钮状态和当前订单状态
	private int btStatus = 1,orderstatus;
	/**
	 * Filled from the current order by doRequest. Coordinates stay strings and are checked against
	 * "0", "" and "null" before navigation opens. isWork holds the duty value the next toggle will
	 * send, not the current one.
	 */
	private String dep_latitude,dep_longitude,departure,des_latitude,des_longitude,destination,orderid,avatar,tel,msg,isWork;
	
	/**
	 * Queue of pushed offers, each a map with keys order_id, juli, start and end. Index 0 is the
	 * offer on display. Every removal path either reads the new index 0 into orderid and the
	 * panel, or resets the duty button when the queue empties.
	 */
	private List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
	/**
	 * Holds the offer being appended in orderData; each offer gets a new map, so queued entries
	 * never share one.
	 */
	private Map<String,Object> map;
	private NotificationCompat.Builder mBuilder;
	/**
	 * Shared by every confirmation dialog; each opening replaces it, and the button callbacks
	 * dismiss whichever dialog the field points to when they run.
	 */
	private MyAlertDialog dialog;
	private MessageReceiver mMessageReceiver;
	/**
	 * Loading indicator shared by most requests: the caller shows it before posting and the
	 * callback dismisses it. doRequest and robOrder neither show nor dismiss it, and the map
	 * button's instance is dismissed by the location callback.
	 */
	private LoadingDialog mDialog;
	/**
	 * Non-null only between initLocation and stopLocation.
	 */
	private LocationManagerProxy mLocationManagerProxy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are injected after setContentView so the @ViewInject ids resolve against the
		// inflated layout; every field use below depends on this order.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		SDIoc.injectView(this);
		//获取当前日期
		String date = String.valueOf(System.currentTimeMillis()).substring(0, 10);
		// currentTimeMillis has 13 digits for present-day times, so the first 10 characters taken
		// above are whole seconds since the epoch; that is the value changeweekOne receives.
		this.date.setText(Date_U.getTodayDateTimes()+"  "+Date_U.changeweekOne(date));
		
		String account=getString("userId");
		// Seeds isWork from the stored duty flag; work() and onResume read the flag again later.
		isWork=getString("iswork");
		
		// The location service starts only for a logged-in driver and is given that driver's id.
		if (!TextUtils.isEmpty(account)) {
			//启动定位
			Intent regIntent = new Intent(this, LocationService.class);
			regIntent.putExtra("driver_id", account);
			regIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startService(regIntent);
		}
		
		// The flag read here was stored by an earlier isUpdate run. The check started from
		// initView below only updates the stored value, which the user-center button reads again.
		String banbenhao = getString("banbenhao");
		
		//设置版本提示
		if (!TextUtils.isEmpty(banbenhao)) {
			if (banbenhao.equals("有新版本")) {
				dot.setVisibility(View.VISIBLE);
			}else {
				dot.setVisibility(View.GONE);
			}
		}
		
		// initView wires the listeners and starts the update check. The receiver is registered
		// before the first doRequest, and close stays hidden until an offer is queued.
		initView();//初始化控件
		registerMessageReceiver();//接受订单信息
		close.setVisibility(View.GONE);
		doRequest();//请求当前订单接口
	}
	
	/**
	 * 初始化动画
	 */
	private void initAnimation(){
		// Each call rebuilds the animations and plays them on the offer panel visibitwo: over 500
		// ms the panel fades from opaque to transparent and shrinks toward its centre. fillAfter
		// is false, so the view returns to normal when the animation ends. Callers play it as the
		// cue that the displayed offer was dropped, just before the panel shows the next one.
		animation_alpha = new AlphaAnimation 
									   (1.0f,0.0f);    
		animation_alpha.setRepeatCount(0);
		animation_alpha.setDuration(500);
		animation_alpha.setFillAfter(false);  
		
		animation_rotate = new RotateAnimation(0,-720,
									  Animation.RELATIVE_TO_SELF,
									  0.5f, 
									  Animation.RELATIVE_TO_SELF,
									  0.5f );                      
		animation_rotate.setRepeatCount(0);
		animation_rotate.setDuration(500);
		animation_rotate.setFillAfter(false);  
		
		animation_scale = new ScaleAnimation(1.0f,0.0f,1.0f,0.0f, 
				             Animation.RELATIVE_TO_SELF,0.5f, 
				             Animation.RELATIVE_TO_SELF,
				             0.5f);
		animation_scale.setRepeatCount(0);
		animation_scale.setDuration(500);
		animation_scale.setFillAfter(false);  
		
		animation_translate = new
									TranslateAnimation(-20,
													   300,
													   -20,
													   300);
		animation_translate.setRepeatCount(0);
		animation_translate.setDuration(500);
		animation_translate.setFillAfter(false);  
		 
		//透明度，放大缩小
				animationSet = new AnimationSet(true);
				animationSet.addAnimation(animation_alpha);  
				animationSet.addAnimation(animation_scale);  
				visibitwo.startAnimation(animationSet);
	}
	
	/**
	 * Resets the main button to the duty toggle, based on the stored flag. isWork is set to the
	 * opposite of the stored value because that is what isWork() sends on the next tap. With a
	 * stored "1", the button shows the on-duty label and a tap sends "2"; with any other value it
	 * shows the go-out label and a tap sends "1". btStatus 1 and 2 both reach the same toggle in
	 * onClick.
	 */
	private void work(){
		isWork=getString("iswork");
		if(isWork.equals("1")){//不卧车
			isWork="2";
			btStatus=1;
			qdanchuche.setText("接单中");
			qdanchuche.setBackgroundResource(R.color.qiangdan);
			qdanchuche.setVisibility(View.VISIBLE);
		}else{//卧车
			isWork="1";
			btStatus=2;
			qdanchuche.setText("出车");
			qdanchuche.setBackgroundResource(R.drawable.bt_qiangdan);
			qdanchuche.setVisibility(View.VISIBLE);
		}
	}
	//JPush
		/**
		 * 设置广播
		 */
		public void registerMessageReceiver() {
			// Registered once from onCreate and unregistered in onDestroy. The back key sends the
			// user home instead of finishing, so the receiver keeps working while the screen is in
			// the background.
			mMessageReceiver = new MessageReceiver();
			IntentFilter filter = new IntentFilter();
			filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
			filter.addAction("JPush.msg");
			registerReceiver(mMessageReceiver, filter);
		}
		/**
		 * 推送广播
		 */
		public class MessageReceiver extends BroadcastReceiver  {
			/**
			 * Handles one pushed JSON message taken from the "msg" extra. With no current order
			 * (orderstatus -1), the code field decides: "1" queues a new offer and arms the grab
			 * button, while "2" and "3" withdraw an offer by order_id and are handled the same
			 * way. With any other orderstatus, the message only triggers a notification and a
			 * refresh, except in status 5, where pay_type "2" opens the cash confirmation. Until
			 * the first doRequest reply arrives, orderstatus is still 0, so early messages take
			 * the refresh path.
			 */
			@Override
			public void onReceive(Context context, final Intent intent) {
					if ("JPush.msg".equals(intent.getAction())) {
					String messge = intent.getStringExtra("msg");
					System.out.println(orderstatus);
					try {
						JSONObject order = new JSONObject(messge);
						if(orderstatus == -1){
							String code=order.getString("code");
							if(code.equals("1")){
								
								// btStatus 6 makes the main button grab orderid, which orderData
								// sets to the head of the queue. A later offer is appended behind
								// the one on display, so the displayed offer changes only when the
								// queue was empty.
								showIntentActivityNotify();
								
								close.setVisibility(View.VISIBLE);
								btStatus=6;
								visibi.setVisibility(View.VISIBLE);
								visibitwo.setVisibility(View.VISIBLE);
								qdanchuche.setVisibility(View.VISIBLE);
								qdanchuche.setText("抢单");
								qdanchuche.setBackgroundResource(R.drawable.bt_qiangdan);
								orderData(messge);
							}else if (code.equals("2")) {
								// A withdrawn offer is dropped by matching order_id; if it was the
								// one on display, the fade plays first. The panel then shows the
								// new head, or, once the queue is empty, hides the offer controls
								// and restores the duty button through work().
								String id=order.getString("order_id");
								for (int i = 0; i < list.size(); i++) {
									String list_id=list.get(i).get("order_id").toString();
									if(i==0&&id.equals(list_id)){
									initAnimation();
									list.remove(0);
								}else if (id.equals(list_id)) {
									list.remove(i);
								}
								}
								// Example: with offers A, B and C queued and A withdrawn, B
								// becomes orderid and the count shows 2.
								if (list.size()>0) {
									orderid=list.get(0).get("order_id").toString();
									juli.setText("距离" + list.get(0).get("juli").toString()+"公里");
									start.setText(list.get(0).get("start").toString());
									end.setText(list.get(0).get("end").toString());
									ordernumb.setText("待抢 "+list.size()+" 单");
								}else {
									ordernumb.setVisibility(View.GONE);
									visibi.setVisibility(View.GONE);
									close.setVisibility(View.GONE);
									work();
								}
							}else if (code.equals("3")) {
								// Same handling as code "2".
								String id=order.getString("order_id");
								for (int i = 0; i < list.size(); i++) {
									String list_id=list.get(i).get("order_id").toString();
									if(i==0&&id.equals(list_id)){
									initAnimation();
									list.remove(0);
								}else if (id.equals(list_id)) {
									list.remove(i);
								}
								}
								if (list.size()>0) {
									orderid=list.get(0).get("order_id").toString();
									juli.setText("距离" + list.get(0).get("juli").toString()+"公里");
									start.setText(list.get(0).get("start").toString());
									end.setText(list.get(0).get("end").toString());
									ordernumb.setText("待抢 "+list.size()+" 单");
								}else {
									ordernumb.setVisibility(View.GONE);
									visibi.setVisibility(View.GONE);
									close.setVisibility(View.GONE);
									work();
								}
							}
						}else {
							// A push about an order already in progress always posts a
							// notification and then rebuilds the screen from the server. The queue
							// is cleared first, so the empty-queue check in onResume also
							// refreshes later.
							showIntentActivityNotify();
								// Status 5 is the one in which doRequest shows the payment-wait
								// panel. pay_type "2" asks the driver to confirm cash; any other
								// value just refreshes.
								if(orderstatus==5){
									msg=order.getString("msg");
									String paytype=order.getString("pay_type");
									if(paytype.equals("2")){
										showMsg();
									}else{
										list.clear();
										doRequest();
									}
									
								}else {
									list.clear();
									doRequest();
								}
							}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		/**
		 * 通知栏
		 */
		public void showIntentActivityNotify() {
			// Posts under the fixed id 100, so each new push replaces the previous notification
			// instead of adding another. DEFAULT_ALL adds the default sound, vibration and lights.
			// SINGLE_TOP makes a tap reuse this activity when it is already on top, and
			// FLAG_UPDATE_CURRENT keeps a single PendingIntent for request code 0.
			mBuilder = new NotificationCompat.Builder(this);
			mBuilder.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).setSmallIcon(R.drawable.ic_launcher);
			Intent resultIntent = new Intent(this,MainActivity.class);
			resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(pendingIntent);
			mNotificationManager.notify(100, mBuilder.build());
		}
	@Override
	protected void onResume() {
		// Picks up the stored duty flag, which isWork() updates after each successful toggle.
		isWork=getString("iswork");
		//登录账号
		String account=getString("userId");
		// With no stored login id, the screen closes itself.
		if (account.isEmpty()) {
			finish();
		}
		// Refreshes only when no offers are queued. A doRequest reply hides the offer panel, so
		// refreshing now would hide offers the driver has not yet answered.
		if(list.size()<=0){
			doRequest();
		}
		super.onResume();
	}
	//订单数据
	private void orderData(String orderdata){
		try {
			JSONObject order = new JSONObject(orderdata);
			// Every new offer overwrites this stored distance. robOrder stores the grabbed offer's
			// distance again, and doRequest shows the stored value for statuses 2 and 3.
			setString("juli", order.getString("distance"));
			
			map=new HashMap<String,Object>();
			map.put("order_id", order.getString("order_id"));
			map.put("juli", order.getString("distance"));
			map.put("start", order.getString("departure"));
			map.put("end", order.getString("destination"));
			list.add(map);
			
			if(list.size()>0){
				orderid=list.get(0).get("order_id").toString();
				juli.setText("距离" + list.get(0).get("juli").toString()+"公里");
				start.setText(list.get(0).get("start").toString());
				end.setText(list.get(0).get("end").toString());
				ordernumb.setVisibility(View.VISIBLE);
				ordernumb.setText("待抢 "+list.size()+" 单");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 乘客选择现金支付后的确认提示
	 */
	private void showMsg(){
		// The dialog cannot be cancelled, so the driver must answer. Confirming sets orderstatus
		// to -2 before submitting, so a later push no longer matches status 5 and cannot reopen
		// this dialog; it takes the refresh path instead.
		dialog=new MyAlertDialog(this);
		dialog.setMessage("乘客已选择现金支付，请确认收取车费。");
		dialog.setCancelable(false);
		dialog.setPositiveButton("确定", new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				orderstatus=-2;
				subMoney();
			}
		});
		dialog.setNegativeButton("取消", new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	/**
	 * 确认收取现金车费
	 */
	private void subMoney(){
		// Reports cash received for orderid, using request code 0 where the other order calls use
		// 1. A false code or a network failure shows the message and reopens showMsg, so the
		// prompt keeps returning until the server accepts or the driver taps cancel.
		mDialog=new LoadingDialog(this, "数据提交中...");
		mDialog.setCancelable(true);
		mDialog.show();
		//driver_id
		RequestParams params=new RequestParams();
		params.put("driver_id", getString("userId"));
		params.put("order_id", orderid);
		AsyncUtils.post(this, UserInfo.SUBMONEY, params, 0,
				new AsyncUtils.AsyncCallback() {
			
			@Override
			public void success(int requestCode, JSONObject object) {
				mDialog.dismiss();
				try {
					boolean code = object.getBoolean("code");
					if (code) {
						// Rebuilds the screen from the server's new order state.
						doRequest();
						ShowToast(object.getString("msg"));
					}else{
						object.getString("msg").equals("非法请求！");
					}
					if (!object.getBoolean("code")) {
						ShowToast(object.getString("msg"));
						showMsg();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void fail(int requestCode, int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				mDialog.dismiss();
				ShowToast("网络出错啦!");
				showMsg();
			}
		});
	}
	/**
	 * 获取当前订单信息
	 */
	private void doRequest(){
		//driver_id
		RequestParams params=new RequestParams();
		// Fetches the driver's current order and rebuilds the screen. On any success reply, every
		// panel is hidden first, then the status switch shows only the controls for that status; a
		// network failure only shows a toast and leaves the screen as it was. A false code means
		// there is no current order: orderstatus becomes -1, which routes later pushes to offer
		// handling, and work() restores the duty button.
		params.put("driver_id", getString("userId"));
		AsyncUtils.post(this, UserInfo.CURRENTORDER, params, 1,
				new AsyncUtils.AsyncCallback() {
			
			@Override
			public void success(int requestCode, JSONObject object) {
				ordernumb.setVisibility(View.GONE);
				//隐藏所有
				visibi.setVisibility(View.GONE);
				//待接单
				visibitwo.setVisibility(View.GONE);
				//已接单
				visibithree.setVisibility(View.GONE);
				status.setVisibility(View.GONE);
				//确定卧车按钮
				qdanchuche.setVisibility(View.GONE);
				//支付方式
				zhifu_visibi.setVisibility(View.GONE);
				sy.setVisibility(View.GONE);
				try {
					boolean code = object.getBoolean("code");
					if (code) {
						qdanchuche.setEnabled(true);
						// Coordinates and place names are kept for the map button, tel for the
						// call button, and orderid for every action request.
						JSONObject data = object.getJSONObject("data");
						des_latitude=data.getString("des_latitude");
						des_longitude=data.getString("des_longitude");
						destination=data.getString("destination");
						dep_latitude=data.getString("dep_latitude");
						dep_longitude=data.getString("dep_longitude");
						departure=data.getString("departure");
						avatar=data.getString("avatar");
						start_.setText(data.getString("departure"));
						end_.setText(destination);
						// Android's JSONObject.getString turns a JSON null into the text "null",
						// so that value is checked alongside the empty string.
						if (!avatar.isEmpty()&&!avatar.equals("null")) {
							imageLoader.displayImage(avatar, head, options, animateFirstListener);
						}
						orderid=data.getString("id");
						tel=data.getString("tel");
						
						String nike=data.getString("realname");
						// Only the first character of the name is kept, followed by the honorific,
						// so the full name is never displayed.
						if(!TextUtils.isEmpty(nike)){
							nike=nike.substring(0, 1)+"先生";
							name.setText(nike);
						}
						orderstatus=data.getInt("status");
						
						// Status to button mapping: 2 gives btStatus 5 (confirm pickup, plus the
						// no-show link); 3 gives btStatus 3 (confirm arrival); 4 gives btStatus 4
						// (submit the fare typed into jine); 5 shows the amount with the
						// payment-wait text and no main button. Any other status leaves everything
						// hidden.
						switch (orderstatus) {
						case 2:
							visibi.setVisibility(View.VISIBLE);
							// The distance comes from the value stored when the offer was queued
							// or grabbed, not from this reply.
							juli_.setText("距离" + getString("juli") + "公里");
							btStatus=5;
							visibithree.setVisibility(View.VISIBLE);
							qdanchuche.setVisibility(View.VISIBLE);
							qdanchuche.setBackgroundResource(R.drawable.bt_qiangdan);
							//爽约
							sy.setVisibility(View.VISIBLE);
							shuangy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
							qdanchuche.setText("已接客");
							break;
						case 3:
							visibi.setVisibility(View.VISIBLE);
							juli_.setText("距离" + getString("juli") + "公里");
							visibithree.setVisibility(View.VISIBLE);
							btStatus=3;
							qdanchuche.setText("到达目的地");
							qdanchuche.setBackgroundResource(R.drawable.bt_qiangdan);
							qdanchuche.setVisibility(View.VISIBLE);
							
							break;
						case 4:
							zhifu_visibi.setVisibility(View.VISIBLE);
							visibi.setVisibility(View.VISIBLE);
							xiahuaxian.setVisibility(View.VISIBLE);
							jine.setVisibility(View.VISIBLE);
							jine_.setVisibility(View.GONE);
							
							btStatus=4;
							qdanchuche.setText("确定");
							qdanchuche.setBackgroundResource(R.drawable.bt_qiangdan);
							qdanchuche.setVisibility(View.VISIBLE);
							
							break;
						case 5:
							zhifu_visibi.setVisibility(View.VISIBLE);
							visibi.setVisibility(View.VISIBLE);
							title.setText("等待支付");
							tishi.setText("请等待乘客完成支付");
							//金额
							jine.setVisibility(View.GONE);
							jine_.setText(data.getString("order_amount"));
							jine_.setVisibility(View.VISIBLE);
							status.setVisibility(View.VISIBLE);
							qdanchuche.setVisibility(View.GONE);
							xiahuaxian.setVisibility(View.GONE);
							
							break;
						}
					}else{
						qdanchuche.setEnabled(true);
						//设置状态
						orderstatus=-1;
						visibi.setVisibility(View.GONE);
						close.setVisibility(View.GONE);
						//待接单
						visibitwo.setVisibility(View.GONE);
						//已接单
						visibithree.setVisibility(View.GONE);
						status.setVisibility(View.GONE);
						//确定卧车按钮
						work();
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
			}
		});
	}
	//初始化控件
	private void initView(){
		// The update check starts first and runs asynchronously. Listeners are then wired for all
		// eight clickable views, each dispatched by view id in onClick.
		isUpdate();
		usercenter.setOnClickListener(this);
		close.setOnClickListener(this);
		lookmap.setOnClickListener(this);
		call.setOnClickListener(this);
		shuangyue.setOnClickListener(this);
		yijieke.setOnClickListener(this);
		qdanchuche.setOnClickListener(this);
		sy.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Dispatches by view id. The main button's meaning depends on btStatus, which doRequest,
		// work(), isWork(), robOrder and the push receiver set. Actions that change the order ask
		// for confirmation first and show mDialog before posting.
		switch (v.getId()) {
		case R.id.main_usercenter://进入用户中心
			// Refreshes the update dot from the stored flag before leaving, so a result from this
			// session's isUpdate shows when the user returns.
			String banbenhao = getString("banbenhao");
			//设置版本提示
			if (!TextUtils.isEmpty(banbenhao)) {
				if (banbenhao.equals("有新版本")) {
					dot.setVisibility(View.VISIBLE);
				}else {
					dot.setVisibility(View.GONE);
				}
			}
			startNewAct(UserAct.class);
			break;
		case R.id.main_order_lookmap://查看地图
			// The loading dialog stays up until the location callback dismisses it; navigation
			// then opens only if the current order has usable coordinates.
			mDialog=new LoadingDialog(this, "正在定位...");
			mDialog.setCancelable(true);
			mDialog.show();
			initLocation();
			break;
		case R.id.main_order_call://拨打电话
			callPhone();
			break;
		case R.id.main_qdanorchuche://确定卧车按钮
			// Cases 1 and 2 both send the pending duty value held in isWork.
			switch (btStatus) {
			case 1:
				mDialog=new LoadingDialog(this, "数据提交中...");
				mDialog.setCancelable(true);
				mDialog.show();
				isWork(isWork);
				break;
			case 2:
				mDialog=new LoadingDialog(this, "数据提交中...");
				mDialog.setCancelable(true);
				mDialog.show();
				isWork(isWork);
				break;
			case 3:
				dialog=new MyAlertDialog(this);
				dialog.setMessage("请确认客人是否到达目的地!");
				dialog.setPositiveButton("确定", new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						mDialog=new LoadingDialog(MainActivity.this, "数据提交中...");
						mDialog.setCancelable(true);
						mDialog.show();
						arriveDestination();
					}
				});
				dialog.setNegativeButton("取消", new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
				
				
				break;
			case 4:
				// An empty fare puts an error on the field, moves focus there and sends nothing;
				// any other text is posted as the price exactly as typed.
				String money=jine.getText().toString();
				if(money.isEmpty()){
					CharSequence html = Html.fromHtml("<font color='blue'>请输入车费金额!</font>");
					ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
					SpannableStringBuilder ssbuilder = new SpannableStringBuilder(html);
					ssbuilder.setSpan(fgcspan, 0, html.length(), 0);
					jine.setError(ssbuilder);
					jine.setFocusable(true);
					jine.requestFocus();
					break;
				}else{
					mDialog=new LoadingDialog(this, "数据提交中...");
					mDialog.setCancelable(true);
					mDialog.show();
					//接口 //金额
					inputMoney(money);
					
				}
				
				
				break;
			case 5:
				dialog=new MyAlertDialog(this);
				dialog.setMessage("请确认是否接到乘客!");
				dialog.setPositiveButton("确定", new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						mDialog=new LoadingDialog(MainActivity.this, "数据提交中...");
						mDialog.setCancelable(true);
						mDialog.show();
						//接到客人接口
						yiJieKe();
					}
				});
				dialog.setNegativeButton("取消", new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
				break;
			case 6:
				// The button stays disabled while the grab is in flight, so a second tap cannot
				// post it again; robOrder's callbacks or the doRequest it triggers enable it
				// again.
				qdanchuche.setText("抢单中...");
				qdanchuche.setVisibility(View.VISIBLE);
				qdanchuche.setEnabled(false);
				robOrder();
				break;
			default:
				break;
			}
			break;
		// No-show: the driver confirms, then shuangyue() reports it.
		case R.id.main_order_sy://爽约
			dialog=new MyAlertDialog(this);
			dialog.setMessage("请确认客人是否爽约!");
			dialog.setPositiveButton("确定", new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					mDialog=new LoadingDialog(MainActivity.this, "数据提交中...");
					mDialog.setCancelable(true);
					mDialog.show();
					//爽约
					shuangyue();
				}
			});
			dialog.setNegativeButton("取消", new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		// This view confirms cash payment. The payment panel is hidden before posting, and
		// orderstatus becomes -2, as in showMsg.
		case R.id.main_order_shuangyue://乘客已现金支付
			dialog=new MyAlertDialog(this);
			dialog.setMessage("请确认乘客是否已现金支付");
			dialog.setCancelable(true);
			dialog.setPositiveButton("确定", new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					orderstatus=-2;
					//关闭支付方式
					zhifu_visibi.setVisibility(View.GONE);
					mDialog=new LoadingDialog(MainActivity.this, "数据提交中...");
					mDialog.setCancelable(true);
					mDialog.show();
					//现金支付接口
					cashSubmoney();
				}
			});
			dialog.setNegativeButton("取消", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			
			break;
		// This view switches the order to online payment through xianshangzhifu().
		case R.id.main_order_yijieke://线上支付
			dialog=new MyAlertDialog(this);
			dialog.setMessage("请确认是否设置为线上支付!");
			dialog.setPositiveButton("确定", new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					mDialog=new LoadingDialog(MainActivity.this, "数据提交中...");
					mDialog.setCancelable(true);
					mDialog.show();
					//线上支付
					xianshangzhifu();
					
				}
			});
			dialog.setNegativeButton("取消", new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			
			break;
			// Discards the displayed offer locally, without telling the server. The close view
			// becomes visible only once an offer is queued and is hidden whenever the queue
			// empties.
			case R.id.main_order_close:
				initAnimation();
				list.remove(0);
				ShowToast("您放弃了一个订单");
				if(list.size()>0){
					orderid=list.get(0).get("order_id").toString();
					juli.setText("距离" + list.get(0).get("juli").toString()+"公里");
					start.setText(list.get(0).get("start").toString());
					end.setText(list.get(0).get("end").toString());
					ordernumb.setText("待抢 "+list.size()+" 单");
				}else{
					ordernumb.setVisibility(View.GONE);
					visibi.setVisibility(View.GONE);
					close.setVisibility(View.GONE);
					work();
				}
				break;
		default:
			break;
		}
	}
	/**
	 * 抢单接口
	 */
	private void robOrder(){
		//driver_id,order_id
		RequestParams params=new RequestParams();
		// Posts a grab for orderid, the head of the queue.
		params.put("driver_id", getString("userId"));
		params.put("order_id", orderid);
		AsyncUtils.post(this, UserInfo.ROBORDER, params, 1,
				new AsyncUtils.AsyncCallback() {
					
					@Override
					public void success(int requestCode, JSONObject object) {
						try {
							boolean code = object.getBoolean("code");
							if (code) {
								ShowToast(object.getString("msg"));
								// The grabbed offer's distance is read from the head before
								// list.clear() below. doRequest is asynchronous, so the queue is
								// already empty when its reply arrives and the accepted order
								// replaces the offer panel.
								setString("juli", list.get(0).get("juli").toString());
								btStatus=5;
								close.setVisibility(View.GONE);
								ordernumb.setVisibility(View.GONE);
								doRequest();
								list.clear();
							}else{
								// Lost grab: the dialog can only be closed by confirming.
								// Confirming drops the head offer, then either re-arms the grab
								// button for the next offer or, with none left, refreshes and
								// restores the duty button.
								dialog=new MyAlertDialog(MainActivity.this);
								dialog.setMessage("抱歉~这个订单已经被抢了，确定等待更多大单。");
								dialog.setCancelable(false);
								dialog.setPositiveButton("确定", new OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
										initAnimation();
										list.remove(0);
										if(list.size()>0){
											orderid=list.get(0).get("order_id").toString();
											juli.setText("距离" + list.get(0).get("juli").toString()+"公里");
											start.setText(list.get(0).get("start").toString());
											end.setText(list.get(0).get("end").toString());
											ordernumb.setVisibility(View.VISIBLE);
											ordernumb.setText("待抢 "+list.size()+" 单");
											//设置抢单按钮为最开始抢单状态
											qdanchuche.setEnabled(true);
											qdanchuche.setText("抢单");
										}else{
											doRequest();
											qdanchuche.setEnabled(true);
											close.setVisibility(View.GONE);
											visibi.setVisibility(View.GONE);
											//待接单
											visibitwo.setVisibility(View.GONE);
											//设置抢单按钮为最开始卧车状态
											work();
										}
									}
								});
								dialog.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void fail(int requestCode, int statusCode,Header[] headers, Throwable throwable,JSONObject errorResponse) {
						// On a network failure the offer stays queued and the button is re-armed,
						// so the driver can try again.
						ShowToast("网络出错啦!");
						qdanchuche.setEnabled(true);
						qdanchuche.setText("抢单");
					}
				});
	}
	/**
	 * 打开电话之前需要对话框
	 */
	private void callPhone(){
		// ACTION_CALL places the call to the current order's tel directly instead of opening the
		// dialer, which requires the CALL_PHONE permission.
		dialog=new MyAlertDialog(this);
		dialog.setMessage("您是否拨打客人电话？");
		dialog.setPositiveButton("确定", new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentphone = new Intent("android.intent.action.CALL", Uri.parse("tel:"+tel));
				startActivity(intentphone);
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton("取消", new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	//接到客人接口
	private void yiJieKe(){
		// Reports pickup of the current order. The screen refreshes only when the server returns a
		// true code; otherwise only the server's message is shown.
		RequestParams params=new RequestParams();
		params.put("driver_id", getString("userId"));
		params.put("order_id", orderid);
		AsyncUtils.post(this, UserInfo.YIJIEKE, params, 1,
		new AsyncUtils.AsyncCallback() {
			@Override
			public void success(int requestCode, JSONObject object) {
				mDialog.dismiss();
				try {
					ShowToast(object.getString("msg"));
					boolean isall = object.getBoolean("code");
					if(isall){
						doRequest();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void fail(int requestCode, int statusCode,Header[] headers, Throwable throwable,JSONObject errorResponse) {
				ShowToast("网络出错啦!");
				mDialog.dismiss();
			}
		});
	}
	/**
	 * 查看地址
	 */
	private void lookAddress(String destination,String des_longitude,String des_latitude,String dep_longitude,String dep_latitude,String departure){
		// Passes the departure and destination names and coordinates as strings, under the same
		// keys the fields use.
		Intent intent=new Intent(this, GPSNavigation.class);
		Bundle bundle=new Bundle();
		//经度
		bundle.putString("dep_longitude", dep_longitude);
		//纬度
		bundle.putString("dep_latitude", dep_latitude);
		bundle.putString("departure", departure);
		
		bundle.putString("des_longitude", des_longitude);
		//纬度
		bundle.putString("des_latitude", des_latitude);
		bundle.putString("destination", destination);
		
		
		intent.putExtras(bundle);
		
		startActivity(intent);
	}
	/**
	 * 乘客爽约
	 */
	private void shuangyue(){
		// Unlike pickup or arrival, this refreshes after any success reply, whatever its code.
		RequestParams params=new RequestParams();
		params.put("driver_id", getString("userId"));
		params.put("order_id", orderid);
		AsyncUtils.post(this, UserInfo.SHUANGYUE, params, 1,
		new AsyncUtils.AsyncCallback() {
			@Override
			public void success(int requestCode, JSONObject object) {
				mDialog.dismiss();
				try {
					ShowToast(object.getString("msg"));
					doRequest();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void fail(int requestCode, int statusCode,Header[] headers, Throwable throwable,JSONObject errorResponse) {
				ShowToast("网络出错啦!");
				mDialog.dismiss();
			}
		});
	}
	/**
	 * 现金支付
	 */
	private void cashSubmoney(){
		// Uses the same endpoint as subMoney, but without the retry prompt: any success reply
		// refreshes, and a failure only shows a toast.
		RequestParams params=new RequestParams();
		params.put("driver_id", getString("userId"));
		params.put("order_id", orderid);
		AsyncUtils.post(this, UserInfo.SUBMONEY, params, 1,
				new AsyncUtils.AsyncCallback() {
					@Override
					public void success(int requestCode, JSONObject object) {
						mDialog.dismiss();
						try {
								ShowToast(object.getString("msg"));
								doRequest();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void fail(int requestCode, int statusCode,Header[] headers, Throwable throwable,JSONObject errorResponse) {
						ShowToast("网络出错啦!");
						mDialog.dismiss();
					}
				});
	}
	/**
	 * 线上支付
	 */
	private void xianshangzhifu(){
		// Refreshes after any success reply, like the no-show and cash calls.
		RequestParams params=new RequestParams();
		params.put("driver_id", getString("userId"));
		params.put("order_id", orderid);
		AsyncUtils.post(this, UserInfo.XIANSHANGZHIFU, params, 1,
				new AsyncUtils.AsyncCallback() {
					@Override
					public void success(int requestCode, JSONObject object) {
						mDialog.dismiss();
						try {
							ShowToast(object.getString("msg"));
							doRequest();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void fail(int requestCode, int statusCode,Header[] headers, Throwable throwable,JSONObject errorResponse) {
						ShowToast("网络出错啦!");
						mDialog.dismiss();
					}
				});
	}
	/**
	 * 到达目的地
	 */
	private void arriveDestination(){
		// Refreshes only on a true code, so a refused arrival keeps the current controls.
		RequestParams params=new RequestParams();
		params.put("driver_id", getString("userId"));
		params.put("order_id", orderid);
		AsyncUtils.post(this, UserInfo.ARRIVEDESTINATION, params, 1,
				new AsyncUtils.AsyncCallback() {
					@Override
					public void success(int requestCode, JSONObject object) {
						mDialog.dismiss();
						try {
							ShowToast(object.getString("msg"));
							boolean isall = object.getBoolean("code");
							if(isall){
								doRequest();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void fail(int requestCode, int statusCode,Header[] headers, Throwable throwable,JSONObject errorResponse) {
						ShowToast("网络出错啦!");
						mDialog.dismiss();
					}
				});
	}
	/**
	 * 填写金额
	 */
	private void inputMoney(String money){
		//driver_id,order_id,price
		RequestParams params=new RequestParams();
		// Posts the fare as typed. On a true code, the field is cleared and doRequest brings up
		// the controls for the order's next status.
		params.put("driver_id", getString("userId"));
		params.put("order_id", orderid);
		params.put("price", money);
		AsyncUtils.post(this, UserInfo.INPUTMONEY, params, 1,
				new AsyncUtils.AsyncCallback() {
					
					@Override
					public void success(int requestCode, JSONObject object) {
						mDialog.dismiss();
						try {
							ShowToast(object.getString("msg"));
							boolean code = object.getBoolean("code");
							if (code) {
								jine.setText("");
								doRequest();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					
					@Override
					public void fail(int requestCode, int statusCode,Header[] headers, Throwable throwable,JSONObject errorResponse) {
						ShowToast("网络出错啦!");
						mDialog.dismiss();
					}
				});
	}
	/**
	 * 是否上班
	 */
	private void isWork(final String iswork){
		//driver_id,is_work
		RequestParams params=new RequestParams();
		// Sends the duty value. On a true code, it stores the value and flips isWork to the other
		// one, so the next tap toggles back. Example: sending "2" stores "2", sets isWork to "1"
		// and shows the go-out label; sending "1" stores "1", sets isWork to "2" and shows the
		// on-duty label. A false code or a failure changes nothing, so the next tap sends the same
		// value again.
		params.put("driver_id", getString("userId"));
		params.put("is_work", iswork);
		AsyncUtils.post(this, UserInfo.IS_WORK, params, 1,
				new AsyncUtils.AsyncCallback() {
					
					@Override
					public void success(int requestCode, JSONObject object) {
						mDialog.dismiss();
						try {
							ShowToast(object.getString("msg"));
							boolean code = object.getBoolean("code");
							if (code) {
								if("2".equals(isWork)){//不卧车
									setString("iswork", iswork);
									isWork="1";
									btStatus=1;
									qdanchuche.setText("出车");
									qdanchuche.setBackgroundResource(R.drawable.bt_qiangdan);
									qdanchuche.setVisibility(View.VISIBLE);
								}else{//卧车
									isWork="2";
									setString("iswork", iswork);
									btStatus=2;
									qdanchuche.setText("接单中");
									qdanchuche.setBackgroundResource(R.color.qiangdan);
									qdanchuche.setVisibility(View.VISIBLE);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void fail(int requestCode, int statusCode,Header[] headers, Throwable throwable,JSONObject errorResponse) {
						ShowToast("网络出错啦!");
						mDialog.dismiss();
					}
				});
	}
	
	// 初始化定位	
	public void initLocation() {
			// Requests fixes from the "lbs" provider with a 15 metre distance setting and GPS
			// turned off. Results arrive in onLocationChanged(AMapLocation), which calls this
			// method again after a failure.
			mLocationManagerProxy = LocationManagerProxy.getInstance(this);
			// 纯网络定位，距离间隔15米
			mLocationManagerProxy.requestLocationData(
					"lbs", -1, 15, this);
			mLocationManagerProxy.setGpsEnable(false);
	}
	@Override
	protected void onDestroy() {
		// Undoes the receiver registration from onCreate and releases any location request.
		super.onDestroy();
		unregisterReceiver(mMessageReceiver);
		stopLocation();//销毁定位
	}
	/**
	 * 销毁定位
	 */
	private void stopLocation() {
		// Guarded because location is only requested after the map button has been used.
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destory();
		}
		mLocationManagerProxy = null;
	}
	/**
	 * The plain Location callbacks come with the listener interface; only the AMapLocation
	 * overload below acts on results.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
		
	}
	@Override
	public void onProviderEnabled(String provider) {
		
		
	}
	@Override
	public void onProviderDisabled(String provider) {
		
	}
	/**
	 * 高德定位，获取起点和终点
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Dismisses the loading dialog shown by the map button; a retry after a failure runs
		// without a dialog.
		mDialog.dismiss();
		// A null result or a non-zero error code counts as failure: a toast, then a fresh request,
		// repeating until a fix arrives.
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			
			//lat纬度 		lon经度
			setString("latitude", String.valueOf(amapLocation.getLatitude()));
			setString("longitude", String.valueOf(amapLocation.getLongitude()));
			setString("address", amapLocation.getAddress());
			System.out.println("定位信息"+amapLocation.getAddress());
			// If any of the four coordinates is missing, "0", empty or "null", navigation stays
			// closed; lookAddress opens it only when all four are usable.
			if(des_latitude==null||des_latitude.equals("0")||des_latitude.equals("")||des_latitude.equals("null")
					||des_longitude==null||des_longitude.equals("0")||des_longitude.equals("null")
					||des_longitude.equals("")||dep_latitude==null||dep_latitude.equals("0")||dep_latitude.equals("")||dep_latitude.equals("null")
					||dep_longitude==null||dep_longitude.equals("0")||dep_longitude.equals("null")||dep_longitude.equals("")){
			}else {
				System.out.println("终点"+destination+"/"+des_longitude+"/"+des_latitude+"起点"+dep_longitude+"/"+dep_latitude+"/"+departure);
				lookAddress(destination,des_longitude,des_latitude,dep_longitude,dep_latitude,departure);
			}
		} else {
			ShowToast("定位失败!等待重新定位");
			initLocation();
		}

	}
	/**
	 * 检查更新
	 */
	public void isUpdate(){
		// Reads the local versionCode first and compares the reply's data.id against it. Example:
		// a server id of 12 against a local 11 stores the new-version flag and starts
		// UpdateManager; a server id of 11 or lower stores the latest-version text with ver. A
		// false code or a network failure leaves the stored flag unchanged.
		final int versionCode=getVersion();
		AsyncUtils.get(this, UserInfo.UPDATA + "/2", 0, new AsyncUtils.AsyncCallback() {
			@Override
			public void success(int requestCode, JSONObject object) {
				try {
					//请求成功
					boolean code = object.getBoolean("code");
					if (code){
						//获取到的版本id和版本号，都是服务器获取到的
						JSONObject data = object.getJSONObject("data");
						int banbenid = data.getInt("id");
						String ver = data.getString("ver");
						//如果服务器版本号大于用户版本号
						if (banbenid>versionCode) {
							setString("banbenhao", "有新版本");
							//请求更新
							UpdateManager manager=new UpdateManager(MainActivity.this);
							manager.isUpdate();
						}else {
							setString("banbenhao", "最新版本:"+ver);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void fail(int requestCode, int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
			}
		});
	}
	/**
	 * Returns the installed versionCode and, as a side effect, stores versionName under
	 * dqbanbenhao. If the package is not found it returns 0, so any positive server id then counts
	 * as newer.
	 */
	public int getVersion(){
		int versionCode = 0;
		try {
			PackageInfo info=this.getPackageManager().getPackageInfo("com.norvonor.mytaxi",PackageManager.GET_CONFIGURATIONS);
					  versionCode = info.versionCode;
					  String versionName = info.versionName;
					  //当前手机版本号
					  setString("dqbanbenhao", versionName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	/**
	 * Back opens the home screen instead of finishing this activity, so the screen, its receiver
	 * and its queued offers stay alive; other keys keep their default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b=false;
		if (keyCode == KeyEvent.KEYCODE_BACK){
			//进入系统HOME
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			b=true;

		} else
			b=super.onKeyDown(keyCode, event);
		return b;
	}
}
