/*
 * Runs the driver's referral-sharing screen. On creation it sends the stored user id to the server
 * twice: once for a QR code image that it shows on screen, and once for a share title, text, link
 * and image. Those four values are kept in shared fields that every share method reads. Each share
 * button sends the same content to QQ friends, QQ Zone, Sina Weibo (through the OnekeyShare
 * dialog) or WeChat. For WeChat, the click first sets wxcode, then downloads the share image and
 * uses its bytes as the thumbnail.
 */
package com.norvonor.mytaxi.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norvonor.mytaxi.R;
import com.norvonor.mytaxi.base.BaseActivity;
import com.norvonor.mytaxi.util.AsyncUtils;
import com.norvonor.mytaxi.util.LoadingDialog;
import com.norvonor.mytaxi.util.UserInfo;
import com.sunday.ioc.SDIoc;
import com.sunday.ioc.annotation.ViewInject;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TuiJianYouJiangAct extends BaseActivity implements View.OnClickListener{
	//微信
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	/**
	 * Created and registered in regToWx during onCreate; shareWX sends its request through this
	 * instance.
	 */
	private IWXAPI wxApi;
    //QQ
    private  String QQAPP_ID = "YOUR_QQ_APP_ID";
    /**
     * Created in onCreate and used by both the QQ friend and QQ Zone share methods.
     */
    private Tencent mTencent;
    
	@ViewInject(id = R.id.back)
	private Button back;
	@ViewInject(id = R.id.tjyj_qqhy)
	private LinearLayout qqhy;
	@ViewInject(id = R.id.tjyj_qqkj)
	private LinearLayout qqkj;
	@ViewInject(id = R.id.tjyj_sina)
	private LinearLayout sina;
	@ViewInject(id = R.id.tjyj_weixin)
	private LinearLayout weixin;
	@ViewInject(id = R.id.tjyj_weixinpyq)
	private LinearLayout pengyq;
	//二维码
	@ViewInject(id =R.id.tuijian_visibi)
	private LinearLayout visibi;
	@ViewInject(id =R.id.tjyj_erweima)
	private ImageView erweima;
	
	/**
	 * Filled only by getShareMsg's success callback and null until then, so a share tapped before
	 * that response arrives passes null values on.
	 */
	private String sharetitle,url,image,context;
	private LoadingDialog mDialog;
	
	/**
	 * Set by the WeChat button just before save; after the image download, shareWX maps 1 to a
	 * chat session and any other value to the timeline.
	 */
	private int wxcode = 1;// 1:朋友，2:朋友圈
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_tuijianyoujiang);
		SDIoc.injectView(this);
		
		mTencent = Tencent.createInstance(QQAPP_ID, getApplicationContext());
		
		ShareSDK.initSDK(this);
		// The Sina Weibo platform gets SSO enabled here, while showShare calls
		// disableSSOWhenAuthorize on its own share dialog.
		Platform weibo = ShareSDK.getPlatform(TuiJianYouJiangAct.this,SinaWeibo.NAME);
        weibo.SSOSetting(true);
        // The QR code area stays hidden until doRequest's success callback makes it visible.
        visibi.setVisibility(View.GONE);
        //获取二维码
        mDialog = new LoadingDialog(this, "数据加载中...");
		mDialog.setCancelable(true);
		mDialog.show();
		doRequest();
        //获取分享信息
        getShareMsg();
		initView();
		regToWx();
	}
	/**
	 * Posts the driver id to SHAREERWEIMA and, on success, loads the returned data.img URL into
	 * the QR ImageView through the inherited image loader.
	 */
	private void doRequest() {
		RequestParams params = new RequestParams();
		params.put("driver_id", getString("userId"));
		AsyncUtils.post(TuiJianYouJiangAct.this,UserInfo.SHAREERWEIMA,params,0,
				new AsyncUtils.AsyncCallback() {
					@Override
					public void success(int requestCode, JSONObject object) {
						// The area is shown before parsing, so a reply without data.img still
						// reveals an empty QR area.
						visibi.setVisibility(View.VISIBLE);
						mDialog.dismiss();
						try{
							JSONObject orj = object.getJSONObject("data");
							imageLoader.displayImage(orj.getString("img"), erweima,options,animateFirstListener);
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
	 * Fetches the share title, content, url and img from SHAREMSG into the shared fields that all
	 * the share methods read.
	 */
	private void getShareMsg() {
		RequestParams params = new RequestParams();
		params.put("driver_id", getString("userId"));
		AsyncUtils.post(TuiJianYouJiangAct.this,UserInfo.SHAREMSG,params,0,
				new AsyncUtils.AsyncCallback() {
					@Override
					public void success(int requestCode, JSONObject object) {
						try{
							JSONObject orj = object.getJSONObject("data");
							sharetitle = orj.getString("title");
							context = orj.getString("content");
							url = orj.getString("url");
							image = orj.getString("img");
			            } catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// A failed request is ignored, so the share fields keep their previous values
					// (null on first load) with no message shown.
					@Override
					public void fail(int requestCode, int statusCode,Header[] headers, Throwable throwable, JSONObject errorResponse) {
					} 
				});
	}

	private void initView() {
		back.setOnClickListener(this);
		qqhy.setOnClickListener(this);
		qqkj.setOnClickListener(this);
		sina.setOnClickListener(this);
		weixin.setOnClickListener(this);
		pengyq.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Each share button first shows a "please wait" toast and then passes the same shared
		// content to its platform.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tjyj_qqhy:
			ShowToast("请稍等...");
			onClickShare();
			break;
		case R.id.tjyj_qqkj:
			ShowToast("请稍等...");
			shareToQzone();
			break;
		case R.id.tjyj_sina:
			ShowToast("请稍等...");
			showShare(true, SinaWeibo.NAME);
			break;
		case R.id.tjyj_weixin:
			ShowToast("请稍等...");
			// wxcode has to be set before save, because shareWX reads it only after the image
			// download finishes.
			wxcode = 1;
			save();
			break;
		case R.id.tjyj_weixinpyq:
			ShowToast("请稍等...");
			wxcode = 2;
			save();
			break;

		default:
			break;
		}
	}
	private void regToWx() {
		wxApi = WXAPIFactory.createWXAPI(this, APP_ID,true);
		// 将该app注册到微信
		wxApi.registerApp(APP_ID);
	}
	
	/**
	 * Downloads the share image URL as raw bytes and passes them to shareWX as the message
	 * thumbnail; a failed download shows a network error and nothing is shared.
	 */
	private void save(){
		AsyncUtils.saveImg(image, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                shareWX(responseBody);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) {
            	ShowToast("网络出错啦!");
            }
        });
	}
	 /**
	  * Wraps the shared link in a WeChat webpage message with the title, text and thumbnail. For
	  * example, wxcode 2 selects WXSceneTimeline.
	  */
	 private void shareWX(byte[] imageByte) {
	        IWXAPI api = WXAPIFactory.createWXAPI(this, APP_ID);
	        api.registerApp(APP_ID);

	        WXWebpageObject webpage = new WXWebpageObject();
	        webpage.webpageUrl = url;
	        WXMediaMessage msg = new WXMediaMessage(webpage);
	        msg.title = sharetitle;
	        msg.description = context;
	        msg.thumbData = imageByte;
	        SendMessageToWX.Req req = new SendMessageToWX.Req();
	        if(wxcode==1){
	        	 req.scene = SendMessageToWX.Req.WXSceneSession;
	        }else{
	        	 req.scene = SendMessageToWX.Req.WXSceneTimeline;
	        }
	       
	        // The current time in milliseconds serves as the request's transaction id.
	        req.transaction = String.valueOf(System.currentTimeMillis());
	        req.message = msg;
	        wxApi.sendReq(req);
	    }

    /**
     * QQ分享
     */
    //QQ好友
    private void onClickShare() {
        final Bundle params = new Bundle();
        // These Bundle keys are the ones the Tencent SDK reads for a QQ share; the image is passed
        // as a URL, not as downloaded bytes.
        params.putInt("req_type", 1);
        params.putString("title", sharetitle);
        params.putString("summary", context);
        params.putString("targetUrl", url);
        params.putString("imageUrl", image);
        params.putString("appName", getString(R.string.app_name));
        mTencent.shareToQQ(this, params, null);
    }

    //QQ空间
    private void shareToQzone () {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", sharetitle);
        params.putString("summary", context);
        params.putString("targetUrl",url);
        // QQ Zone takes a list of image URLs, so the single share image is wrapped in one.
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(image); 
        params.putStringArrayList("imageUrl", imageUrls);
        mTencent.shareToQzone(this, params, null);
    }
    //微博
		private void showShare(boolean silent, String platform) {
		 	OnekeyShare oks = new OnekeyShare();
	        oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
	        oks.setTitle(sharetitle);
	        oks.setUrl(url);
	        oks.setText(context);
	        oks.setImageUrl(image);
	        oks.setDialogMode();
	        oks.disableSSOWhenAuthorize();
	        if (platform != null){
	            oks.setPlatform(platform);
	        }
	        oks.show(this);
	    }
}
