/*
 * Shows toasts from any thread by posting to a Handler on the main looper, keeping one static
 * Toast so a new message cancels the one on screen. Each call starts a short thread that only
 * posts the work, and the Toast itself is built and shown on the main thread while holding synObj.
 */
package com.norvonor.mytaxi.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {
	static Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The toast shown most recently, shared by every overload.
	 */
	static Toast toast = null;
	static Object synObj = new Object();

	public static void showMessage(final Context act, final String msg) {
		showMessage(act, msg, Toast.LENGTH_SHORT);
	}

	public static void showMessage(final Context act, final int msgStrId) {
		showMessage(act, msgStrId, Toast.LENGTH_SHORT);
	}

	public static void showMessage(final Context act, final String msg,final int len) {
		new Thread(new Runnable() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						synchronized (synObj) {
							if (toast != null) {
								toast.cancel();
								toast = null;
							}
							// The application context is used, so the static toast holds no
							// reference to the caller's activity.
							toast = Toast.makeText(act.getApplicationContext(), msg, len);
							toast.show();
						}
					}
				});
			}
		}).start();
	}

	public static void showMessage(final Context act, final int msgStrId,final int len) {
		new Thread(new Runnable() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						synchronized (synObj) {
							// Unlike the String overload, an existing toast is cancelled and then
							// reused with the new text and duration instead of being rebuilt.
							if (toast != null) {
								toast.cancel();
								toast.setText(msgStrId);
								toast.setDuration(len);
							} else {
								toast = Toast.makeText(act.getApplicationContext(), msgStrId, len);
							}
							toast.show();
						}
					}
				});
			}
		}).start();
	}
}
