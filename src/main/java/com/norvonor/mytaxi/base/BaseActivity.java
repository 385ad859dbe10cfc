/*
 * Base activity whose onCreate prepares what every subclass helper relies on. It opens the private
 * preferences file named by UserInfo.SP_STRING, initialises the process-wide image loader if
 * needed, builds display options that cache in memory and on disk, and gets the notification
 * manager. The preference, toast, navigation and intent-extra helpers all depend on that setup, so
 * subclasses must call super.onCreate before using them. The nested listener fades an image in
 * only the first time its URI finishes loading.
 */
package com.norvonor.mytaxi.base;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norvonor.mytaxi.util.ToastUtil;
import com.norvonor.mytaxi.util.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 所有界面的基类: SP缓存, 提示, 跳转, 图片加载
 */
public class BaseActivity extends Activity {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options;
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	protected NotificationManager mNotificationManager;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = getSharedPreferences(UserInfo.SP_STRING, Context.MODE_PRIVATE);
		// The loader is a shared singleton, so only the first activity created in the process
		// initialises it.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	/**
	 * Returns an empty string rather than null when the key has never been stored.
	 */
	public String getString(String key) {
		return sp.getString(key, "");
	}

	public void setString(String key, String value) {
		// commit writes synchronously, so the value is on disk when this method returns.
		sp.edit().putString(key, value).commit();
	}

	public void remove(String key) {
		sp.edit().remove(key).commit();
	}

	public void ShowToast(String msg) {
		ToastUtil.showMessage(this, msg);
	}

	public void startNewAct(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public void startNewAct(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * getExtras is null when the starting intent carried no extras, so this activity must have
	 * been started with a bundle.
	 */
	public Object getParamValue(String key) {
		return getIntent().getExtras().get(key);
	}

	/**
	 * 图片第一次显示时淡入
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Static, so every listener instance shares one record of already-shown URIs for the life
		 * of the process.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Fades in over 500 ms only on a URI's first successful load; later loads of the same
			// URI appear at once.
			if (loadedImage != null && !displayedImages.contains(imageUri)) {
				FadeInBitmapDisplayer.animate((ImageView) view, 500);
				displayedImages.add(imageUri);
			}
		}
	}
}
