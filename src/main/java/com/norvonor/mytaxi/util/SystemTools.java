/*
 * Static helpers that get a picture from the camera, the gallery or the system crop screen,
 * sharing one output location through static fields. setImagePath must run before imageUri or
 * HEAD_PATH is read: cropImageUri calls it itself, and OpenCameraActivity calls it before
 * capturing. TAKE_PICTURE is a one-shot flag that OpenCameraActivity checks and clears.
 */
package com.norvonor.mytaxi.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照, 相册, 裁剪
 */
public class SystemTools {

	/** 是否要拍照, 调用者打开相机前设置 */
	public static boolean TAKE_PICTURE = false;
	/** 照片(裁剪结果)的Uri, 文件名取自UserInfo.PATHNAME */
	public static Uri imageUri;
	/** imageUri对应的文件路径 */
	public static String HEAD_PATH;

	/** 按UserInfo.PATHNAME设置照片文件 */
	public static void setImagePath() {
		// PATHNAME is appended straight to the storage root path, so it has to begin with a path
		// separator.
		HEAD_PATH = Environment.getExternalStorageDirectory().getPath() + UserInfo.PATHNAME;
		imageUri = Uri.fromFile(new File(HEAD_PATH));
	}

	/** 从相册选择图片, 结果请求码1002 */
	public static void getImageUrlFromPhone(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, 1002);
	}

	/** 裁剪成outputX*outputY的正方形, 存到imageUri, 结果请求码UserInfo.CROP_IMAGE_CODE */
	public static void cropImageUri(Activity activity, Uri uri, int outputX, int outputY) {
		setImagePath();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		// With return-data false, the cropped bitmap is not placed in the result intent; it is
		// written to imageUri instead.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("outputFormat", "JPEG");
		activity.startActivityForResult(intent, UserInfo.CROP_IMAGE_CODE);
	}
}
