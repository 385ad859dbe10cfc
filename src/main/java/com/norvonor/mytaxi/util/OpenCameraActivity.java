/*
 * Helper activity that opens the camera once per request, as flagged by SystemTools.TAKE_PICTURE.
 * The photo is written to the URI that SystemTools.setImagePath sets, and the activity then
 * finishes with the camera's result code.
 */
package com.norvonor.mytaxi.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * 打开系统相机拍照到SystemTools.imageUri, 把结果返回给调用者
 */
public class OpenCameraActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (SystemTools.TAKE_PICTURE) {
			// The flag is cleared before launching, so a recreated instance of this activity does
			// not open the camera a second time.
			SystemTools.TAKE_PICTURE = false;
			SystemTools.setImagePath();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, SystemTools.imageUri);
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is passed back; callers read the photo from SystemTools.imageUri.
		setResult(resultCode);
		finish();
	}
}
