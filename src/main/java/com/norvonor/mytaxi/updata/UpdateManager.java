/*
 * Checks the server for a newer app version, asks the user whether to update, downloads the
 * package to external storage with a progress dialog, and then hands the file to the system
 * installer. isUpdate starts the chain: its success callback compares the server id with the
 * installed version code, the notice dialog's positive button opens the download dialog, and the
 * download's success handler launches the install intent. The dialogs and progress views are kept
 * in fields so that the anonymous callbacks can reach them. A failed check or failed download
 * shows the shared error toast.
 */
package com.norvonor.mytaxi.updata;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.norvonor.mytaxi.R;
import com.norvonor.mytaxi.util.AsyncUtils;
import com.norvonor.mytaxi.util.MyAlertDialog;
import com.norvonor.mytaxi.util.ToastUtil;
import com.norvonor.mytaxi.util.UserInfo;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查更新, 下载并安装新版本
 */
public class UpdateManager {

	private Context mContext;
	private MyAlertDialog noticeDialog;
	private AlertDialog downloadDialog;
	private ProgressBar mProgress;
	private TextView mSize;

	public UpdateManager(Context context) {
		mContext = context;
	}

	/**
	 * 检查更新
	 */
	public void isUpdate() {
		// AsyncUtils sends only JSON-object replies to success; any other reply ends in fail and
		// shows the error toast.
		AsyncUtils.get(mContext, UserInfo.UPDATA + "/2", 0, new AsyncUtils.AsyncCallback() {
			@Override
			public void success(int requestCode, JSONObject object) {
				try {
					JSONObject data = object.optJSONObject("data");
					// data.id is compared with the installed version code. For example, id 5
					// against installed 4 offers the update, while id 4, or a reply without a data
					// object, reports that the app is up to date.
					if (data != null && data.getInt("id") > getVersionCode()) {
						showNoticeDialog(data.getString("ver"), data.getString("url"));
					} else {
						ToastUtil.showMessage(mContext, "已经是最新版本");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void fail(int requestCode, int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				ToastUtil.showMessage(mContext, UserInfo.ERR);
			}
		});
	}

	/**
	 * Falls back to 0 if the package is not found, so any positive server id then counts as newer.
	 */
	private int getVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			return 0;
		}
	}

	private void showNoticeDialog(String ver, final String url) {
		noticeDialog = new MyAlertDialog(mContext);
		noticeDialog.setTitle("软件更新");
		noticeDialog.setMessage("发现新版本" + ver + ", 是否更新?");
		// The notice dialog is dismissed before the download dialog opens, so only one dialog is
		// on screen.
		noticeDialog.setPositiveButton("立即更新", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noticeDialog.dismiss();
				showDownloadDialog(url);
			}
		});
		noticeDialog.setNegativeButton("以后再说", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noticeDialog.dismiss();
			}
		});
		noticeDialog.show();
	}

	private void showDownloadDialog(String url) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mSize = (TextView) v.findViewById(R.id.update_size);
		((TextView) v.findViewById(R.id.update_text)).setText("正在下载...");
		// Not cancelable, so the user cannot close it during the download; only the success or
		// failure handler dismisses it.
		downloadDialog = new AlertDialog.Builder(mContext).setTitle("软件更新").setView(v).setCancelable(false).create();
		downloadDialog.show();
		// Every download goes to the same fixed file name at the root of external storage.
		File apk = new File(Environment.getExternalStorageDirectory(), "mytaxi.apk");
		AsyncUtils.saveImg(url, new FileAsyncHttpResponseHandler(apk) {
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				// Skips the bar when the total size is unknown or zero. Multiplying by 100L keeps
				// the arithmetic in long: 30,000,000 of 40,000,000 bytes gives 75, whereas the int
				// product 3,000,000,000 would overflow.
				if (totalSize > 0) {
					mProgress.setProgress((int) (bytesWritten * 100L / totalSize));
				}
				// Integer division shows whole kilobytes; for example, 1,536,000 of 3,072,000
				// bytes shows 1500K/3000K.
				mSize.setText(bytesWritten / 1024 + "K/" + totalSize / 1024 + "K");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				downloadDialog.dismiss();
				installApk(file);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				downloadDialog.dismiss();
				ToastUtil.showMessage(mContext, UserInfo.ERR);
			}
		});
	}

	/**
	 * 交给系统安装
	 */
	private void installApk(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// mContext may not be an activity, and starting an activity from a non-activity context
		// requires NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
