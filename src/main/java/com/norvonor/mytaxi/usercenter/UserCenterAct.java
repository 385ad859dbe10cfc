/*
 * Shows the driver's profile screen and lets the user change avatar, sex, name, plate number and
 * password. On create, stored values are loaded into the views. Name, plate and password edits
 * open other activities. Avatar and sex choices appear in a bottom PopupWindow whose buttons send
 * their clicks back to onClick. The avatar path goes camera or gallery, then a 600 by 600 crop,
 * then a file upload, while the sex path posts at once. Both posts show mDialog first and end in
 * success or fail, which switch on request code 1 (sex) or 2 (avatar) and store the values the
 * server confirms.
 */
package com.norvonor.mytaxi.usercenter;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.norvonor.mytaxi.R;
import com.norvonor.mytaxi.base.BaseActivity;
import com.norvonor.mytaxi.util.AsyncUtils;
import com.norvonor.mytaxi.util.LoadingDialog;
import com.norvonor.mytaxi.util.OpenCameraActivity;
import com.norvonor.mytaxi.util.SystemTools;
import com.norvonor.mytaxi.util.UserInfo;
import com.norvonor.mytaxi.view.RoundImageView;
import com.sunday.ioc.SDIoc;
import com.sunday.ioc.annotation.ViewInject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class UserCenterAct extends BaseActivity implements View.OnClickListener,AsyncUtils.AsyncCallback{
	
	@ViewInject(id=R.id.center_carnumb_relative)
	private RelativeLayout carnumb_relat;
	@ViewInject(id=R.id.center_head_relative)
	private RelativeLayout head_relat;
	@ViewInject(id=R.id.center_name_relative)
	private RelativeLayout name_relat;
	@ViewInject(id=R.id.center_sex_relative)
	private RelativeLayout sex_relat;
	@ViewInject(id=R.id.center_pwdalter_relative)
	private RelativeLayout pwdalter_relat;
	@ViewInject(id=R.id.center_back)
	private Button back;
	@ViewInject(id=R.id.center_head_img)
	private RoundImageView head_img;
	@ViewInject(id=R.id.center_carnumb)
	private TextView carnumb;
	@ViewInject(id=R.id.center_phone)
	private TextView phone;
	@ViewInject(id=R.id.center_sex)
	private TextView sex;
	@ViewInject(id=R.id.center_name)
	private TextView name;
	/**
	 * Decoded cropped image, shown as a preview while the upload is still running.
	 */
	private Bitmap head;// 头像Bitmap
	/**
	 * Current bottom popup; changeAvatar or changeSex replace it each time one opens, and it is
	 * null until the first of them runs.
	 */
	private PopupWindow pop = null;
	/**
	 * Animated content panel of the current popup, swapped together with pop.
	 */
	private LinearLayout ll_popup;
	/**
	 * Loading dialog created per request; success and fail dismiss whichever one was created last.
	 */
	private LoadingDialog mDialog;
	/**
	 * Display text for the pending sex choice; it is stored and shown only after the server
	 * accepts it.
	 */
	private String sexString;
	/**
	 * Root view kept from onCreate so popups can be anchored to the bottom of the window.
	 */
	private View parentView;//popupwindowsd的父布局
	/**
	 * Sex code sent to the server: 1 for 男, 0 for 女.
	 */
	private int sexs;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.act_usercenter, null);
		setContentView(parentView); 
		// Injection needs the content view set first, and initView uses the injected fields, so
		// these three calls must stay in this order.
		SDIoc.injectView(this);
		initView();
		getSpData();
	}

	/**
	 *  sp数据
	 */
	private void getSpData() {
		// Reads values stored under these keys; success writes usersex and userHead back under the
		// same keys, so the next open shows the change. An empty or missing value leaves that
		// view's layout text untouched.
		String phone = getString("phone");
		String avatarStr = getString("userHead");
		String sexStr = getString("usersex");
		String nameStr = getString("userName");
		String carnumb = getString("carnumb");
		if(!TextUtils.isEmpty(carnumb)){
			this.carnumb.setText(carnumb);//车牌号
		}
		if (!TextUtils.isEmpty(phone)) {
			this.phone.setText(phone);
		}
		if (!TextUtils.isEmpty(avatarStr)) {
			imageLoader.displayImage(avatarStr, head_img, options,animateFirstListener);//头像
		}
		if (!TextUtils.isEmpty(sexStr)) {
			sex.setText(sexStr);
		}
		if (!TextUtils.isEmpty(nameStr)) {
			name.setText(nameStr);
		}
	}

	/**
	 * 初始化
	 */
	private void initView() {
		head_relat.setOnClickListener(this);
		name_relat.setOnClickListener(this);
		sex_relat.setOnClickListener(this);
		pwdalter_relat.setOnClickListener(this);
		carnumb_relat.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.center_back:
			finish();
			break;
		case  R.id.center_head_relative://换头像 		保存图像文件	
			// Sets the shared file name statics to the head image before the picture flow starts.
			UserInfo.FILENAME = "head.jpg";
			UserInfo.PATHNAME = "/head.jpg";
			// Builds a fresh popup and panel; pop and ll_popup must be assigned here before the
			// two lines below use them.
			changeAvatar();
			// 加载动画
			ll_popup.startAnimation(AnimationUtils.loadAnimation(UserCenterAct.this,R.anim.push_bottom_in));
			pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			break;
		case  R.id.center_name_relative://姓名 
			Intent name=new Intent(getApplicationContext(),AmendNameAct.class);
			startActivityForResult(name, UserInfo.REQUESTCODETWO);
			break;
		case  R.id.center_carnumb_relative://车牌号
			startActivityForResult(new Intent(getApplicationContext(),AmendCarnumbAct.class), UserInfo.REQUESTCODETHREE);
			break;
		case  R.id.center_sex_relative://性别  	
			changeSex();
			// 加载动画
			ll_popup.startAnimation(AnimationUtils.loadAnimation(UserCenterAct.this,R.anim.push_bottom_in));
			pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 1);
			break;
		case R.id.center_pwdalter_relative://修改密码	
			startNewAct(AmendPwdAct.class);
			break;
		// Popup buttons reach this same listener because changeAvatar and changeSex register this
		// activity on them.
		case R.id.item_popupwindows_camera://头像		拍照
			SystemTools.TAKE_PICTURE = true;
			Intent intent = new Intent(this, OpenCameraActivity.class);
			// The result for 1001 is cropped in onActivityResult.
			startActivityForResult(intent, 1001);
			pop.dismiss();
			ll_popup.clearAnimation();
			break;
		case R.id.item_popupwindows_Photo://头像		相册中获取
			SystemTools.getImageUrlFromPhone(this);
			pop.dismiss();
			ll_popup.clearAnimation();
			break;
		case R.id.item_popupwindows_cancel:
			pop.dismiss();
			ll_popup.clearAnimation();
			break;
		// Tapping the popup's backdrop closes it the same way cancel does.
		case R.id.avater_parent:
			pop.dismiss();
			ll_popup.clearAnimation();
			break;
		case R.id.sex_parent:
			pop.dismiss();
			ll_popup.clearAnimation();
			break;
		case R.id.item_popupwindows_nan:
			// The new value waits in sexString and is applied only in success, once the server
			// answers with code true.
			sexs=1;
			sexString="男";
			doChangeSex(sexs);//修改性别
			pop.dismiss();
			ll_popup.clearAnimation();
			break;
		case R.id.item_popupwindows_nv:
			sexs=0;
			sexString="女";
			doChangeSex(sexs);//修改性别
			pop.dismiss();
			ll_popup.clearAnimation();
			break;
		default:
			break;
		}
		
	}
	/**
	 * 头像  
	 */
	private void changeAvatar() {
		// Each call builds a new window and inflates a new layout, so nothing from an earlier
		// popup is reused.
		pop = new PopupWindow(UserCenterAct.this);
		View view =getLayoutInflater().inflate(R.layout.popupwindows_avater, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.avater_popup);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// A non-null background together with focusable and outside-touchable lets a touch outside
		// the popup or the back key close it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.avater_parent);
		Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		parent.setOnClickListener(this);
		bt1.setOnClickListener(this);
		bt2.setOnClickListener(this);
		bt3.setOnClickListener(this);
	}
	
	/**
	 * 性别
	 */
	private void changeSex() {
		pop = new PopupWindow(UserCenterAct.this);
		View view =getLayoutInflater().inflate(R.layout.popupwindows_sex, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.sex_popup);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.sex_parent);
		Button nan = (Button) view.findViewById(R.id.item_popupwindows_nan);
		Button nv = (Button) view.findViewById(R.id.item_popupwindows_nv);
		parent.setOnClickListener(this);
		nan.setOnClickListener(this);
		nv.setOnClickListener(this);
	}
	
	/**
	 * 头像        	
	 */
	private void headUpload(File head) {
		// Posts the cropped file with the stored user id and img_type 2 under request code 2;
		// success case 2 handles the reply.
		RequestParams params = new RequestParams();
		try {
			params.put("upfile", head);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		params.put("driver_id", getString("userId"));
		params.put("img_type", 2);
		AsyncUtils.post(this, UserInfo.UPLOADIMG, params, 2, this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so a cancelled crop or editor leaves the screen
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case UserInfo.REQUESTCODETWO:					//姓名返回
					// Both editors return their text under the extra name.
					String names = data.getStringExtra("name");
					name.setText(names);
					break;
				case UserInfo.REQUESTCODETHREE:					//车牌号返回
					carnumb.setText(data.getStringExtra("name"));
					break;
				case 1001:// 拍照返回调用裁剪
						// The camera result is read from SystemTools.imageUri rather than from
						// data, then cropped to 600 by 600.
						SystemTools.cropImageUri(this, SystemTools.imageUri,600,600);
					break;
				case 1002://相册在返回
					if (data != null){
						Uri ur = data.getData();
						SystemTools.cropImageUri(this, ur, 600,600);	
					}
					break;
				case UserInfo.CROP_IMAGE_CODE:// 裁剪后返回
					if (data != null) {
						try {
							File file = new File(SystemTools.HEAD_PATH);
							// The dialog is shown before the upload starts so success or fail has
							// one to dismiss.
							mDialog = new LoadingDialog(UserCenterAct.this,	"头像上传中...");
							mDialog.setCancelable(true);
							mDialog.show();
							headUpload(file);
							// The upload runs asynchronously, so the preview is decoded and shown
							// while it is in flight; a decoding error leaves the old image.
							head = MediaStore.Images.Media.getBitmap(getContentResolver(),	SystemTools.imageUri);	
							if (head != null) {
								head_img.setImageBitmap(head);
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
			}
		}

	}

	/**
	 * Returns the file path column of the first row the content resolver gives for the Uri, or
	 * null when the query returns no rows.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String res = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null,null);
		if (cursor.moveToFirst()) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			res = cursor.getString(column_index);
		}
		cursor.close();
		return res;
	}
	
	/**
	 * Posts the sex code with the stored user id under request code 1; storage and the label
	 * change only in success.
	 */
	private void doChangeSex(int sex){
		mDialog = new LoadingDialog(UserCenterAct.this, "正在提交数据...");		
		mDialog.setCancelable(true);
		mDialog.show();
		RequestParams params = new RequestParams();
		params.put("driver_id", getString("userId"));
		params.put("sex", sex);
		AsyncUtils.post(this, UserInfo.AMENDMSG, params, 1, this);
	}

	@Override
	public void success(int requestCode, JSONObject object) {
		// Both request paths create and show mDialog before posting, so it is set by the time a
		// reply arrives.
		mDialog.dismiss();
		try {
			switch (requestCode) {
			case 1:			//修改性别
				// Boolean.valueOf is true only for the text true in any letter case, so any other
				// code, such as 1, counts as refusal and only the message is shown.
				if(Boolean.valueOf(object.getString("code"))){
					ShowToast(object.getString("msg"));
					setString("usersex", sexString);
					sex.setText(sexString);
				}else{
					ShowToast(object.getString("msg"));
				}
				break;
			case 2:		//头像修改  
				// The new avatar URL from data.img_url is displayed and stored under userHead so
				// later loads show it.
				ShowToast(object.get("msg").toString());
				JSONObject  head_data=(JSONObject) object.get("data");
				String head_url=head_data.getString("img_url");
				imageLoader.displayImage(head_url, head_img, options,animateFirstListener);
				setString("userHead", head_url);
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void fail(int requestCode, int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		// Every failure shows the same network message, whichever request it was.
		mDialog.dismiss();
		ShowToast("网络出错啦!");
	}
}
