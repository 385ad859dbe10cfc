/*
 * Runs the second step of driver registration: five document image views each open a bottom popup
 * offering camera, gallery or cancel. The chosen picture is cropped, then uploaded under request
 * code 1, and the returned image URL is stored in the field for the tapped slot. Submit posts only
 * the driver and car ids under request code 2, and only once all five URLs are non-null. The
 * tapped slot and type are kept in imageSlot and img_type, which onActivityResult and success read
 * later, and the filename goes into static UserInfo fields. One mDialog field holds whichever
 * loading dialog is current, and success or fail dismisses it.
 */
package com.norvonor.mytaxi.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.loopj.android.http.RequestParams;
import com.norvonor.mytaxi.R;
import com.norvonor.mytaxi.base.BaseActivity;
import com.norvonor.mytaxi.util.AsyncUtils;
import com.norvonor.mytaxi.util.AsyncUtils.AsyncCallback;
import com.norvonor.mytaxi.util.LoadingDialog;
import com.norvonor.mytaxi.util.MyAlertDialog;
import com.norvonor.mytaxi.util.OpenCameraActivity;
import com.norvonor.mytaxi.util.SystemTools;
import com.norvonor.mytaxi.util.UserInfo;
import com.sunday.ioc.SDIoc;
import com.sunday.ioc.annotation.ViewInject;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for its own buttons and as AsyncCallback for its HTTP posts, telling
 * replies apart by request code: 1 for an image upload, 2 for the final submit.
 */
public class RegisterTwoAct extends BaseActivity implements OnClickListener, AsyncCallback {

    @ViewInject(id = R.id.two_zigz )
    private ImageView zigz;     //资格证
    @ViewInject(id = R.id.two_jiasz)
    private ImageView jiasz; //驾驶证
    @ViewInject(id = R.id.two_xingsz)
    private ImageView xingsz; //行驶证
    @ViewInject(id = R.id.two_baoxd)

    private ImageView baoxd; //保险单
    @ViewInject(id = R.id.two_shenfz)
    private ImageView shenfz; //身份证

    @ViewInject(id = R.id.two_back)
    private Button back;     //返回
    @ViewInject(id = R.id.two_tish)
    private Button tish;     //提交

    /**
     * Read once in onCreate from the "carId" key and sent with every upload and with the submit.
     */
    private String car_id;
    private LoadingDialog mDialog;
    private MyAlertDialog alertDialog;

    private View parentView;
    /**
     * changeAvatar builds a new popup on each document tap, so this field always refers to the
     * latest one; ll_popup is that popup's content root, animated when it is shown.
     */
    private PopupWindow pop = null;
    private LinearLayout ll_popup;

    private Bitmap head; // 头像Bitmap
    /**
     * imageSlot (0 to 4) selects which URL field and view success updates, while img_type is the
     * number sent to the server; the two orders differ, e.g. insurance is slot 3 but type 7 and
     * qualification is slot 4 but type 6.
     */
    private int imageSlot = 0;//点击的图片位
    private int img_type = 0; //图片类型
    /**
     * Each URL stays null until an upload for its slot succeeds; doRequset refuses to submit while
     * any is null.
     */
    private String licenseIcon; //身份证url
    private String photosIcon;  //行驶证url
    private String driveIcon;   //驾驶证url
    private String insuranceIcon; //保险单
    private String zigzIcon; //资格证url

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept because the popup is anchored to it in showAtLocation.
        parentView = getLayoutInflater().inflate(R.layout.act_registertwo, null);
        setContentView(parentView);
        // Fills the @ViewInject fields; it must run after setContentView and before initView,
        // which dereferences them.
        SDIoc.injectView(this);
        car_id = getString("carId");
        initView();
    }

    private void initView() {
        back.setOnClickListener(this); //返回
        shenfz.setOnClickListener(this); //身份证
        jiasz.setOnClickListener(this); //驾驶证
        xingsz.setOnClickListener(this); //行驶证
        baoxd.setOnClickListener(this); //保险单
        zigz.setOnClickListener(this); //资格证
        tish.setOnClickListener(this); //提交

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.two_back:
                finish();
                break;
            case R.id.two_shenfz:
                // Static fields shared outside this class; the most recent tap decides their
                // value.
                UserInfo.FILENAME = "license_icon.jpg";
                UserInfo.PATHNAME = "/license_icon.jpg";
                img_type = 3;
                imageSlot = 0;
                // Must come before the next lines, since it creates pop and ll_popup (pop starts
                // as null).
                changeAvatar();
                Animation bd = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
                ll_popup.startAnimation(bd);
                pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.two_jiasz:
                UserInfo.FILENAME = "drive_icon.jpg";
                UserInfo.PATHNAME = "/drive_icon.jpg";
                img_type = 4;
                imageSlot = 1;
                changeAvatar();
                Animation bd2 = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
                ll_popup.startAnimation(bd2);
                pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.two_xingsz:
                UserInfo.FILENAME = "photos_icon.jpg";
                UserInfo.PATHNAME = "/photos_icon.jpg";
                img_type = 5;
                imageSlot = 2;
                changeAvatar();
                Animation bd3 = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
                ll_popup.startAnimation(bd3);
                pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.two_baoxd:
                UserInfo.FILENAME = "insurance_icon.jpg";
                UserInfo.PATHNAME = "/insurance_icon.jpg";
                img_type = 7;
                imageSlot = 3;
                changeAvatar();
                Animation bd4 = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
                ll_popup.startAnimation(bd4);
                pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.two_zigz:
                UserInfo.FILENAME = "zigezheng_icon.jpg";
                UserInfo.PATHNAME = "/zigezheng_icon.jpg";
                img_type = 6;
                imageSlot = 4;
                changeAvatar();
                Animation bd5 = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
                ll_popup.startAnimation(bd5);
                pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.two_tish:
                doRequset();
                break;

            default:
                break;
        }
    }

    /**
     * Checks run in a fixed order (ID card, driving licence, vehicle licence, insurance,
     * qualification); the first missing one shows its toast and nothing is posted. The image URLs
     * themselves are not put in the request.
     */
    private void doRequset() {
        if (licenseIcon == null) {
            ShowToast("您的身份证未提交成功，请重新提交！");
        } else if (driveIcon == null) {
            ShowToast("您的驾驶证未提交成功，请重新提交！");
        } else if (photosIcon == null) {
            ShowToast("您的行驶证未提交成功，请重新提交！");
        } else if (insuranceIcon == null) {
            ShowToast("您的保险单未提交成功，请重新提交！");
        } else if (zigzIcon == null) {
            ShowToast("您的资格证未提交成功，请重新提交！");
        } else {

            mDialog = new LoadingDialog(this, "正在提交数据...");
            // Unlike the upload dialog, this one can be cancelled by the user.
            mDialog.setCancelable(true);
            mDialog.show();
            RequestParams params = new RequestParams();
            params.put("driver_id", getString("userId"));
            params.put("car_id", car_id);
            // Request code 2 routes the reply to the second branch of success.
            AsyncUtils.post(this, UserInfo.REGISTERTWO, params, 2, this);
        }
    }

    /**
     * 修改头像
     */
    private void changeAvatar() {
        // The listeners below read the fields pop and ll_popup rather than locals, so they act on
        // whichever popup is current when clicked.
        pop = new PopupWindow(this);
        View view = this.getLayoutInflater().inflate(
                R.layout.item_popupwindows, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

        pop.setWidth(LayoutParams.MATCH_PARENT);
        pop.setHeight(LayoutParams.WRAP_CONTENT);
        // A background drawable set together with outside-touchable and focusable lets a touch
        // outside the window or the back key dismiss the popup.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button bt1 = (Button) view
                .findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) view
                .findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) view
                .findViewById(R.id.item_popupwindows_cancel);
        // Tapping the surrounding area of the popup layout closes it like cancel.
        parent.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The flag is set before launching the camera screen; its result comes back as
                // request 1001 in onActivityResult.
                SystemTools.TAKE_PICTURE = true;
                Intent intent = new Intent(RegisterTwoAct.this, OpenCameraActivity.class);
                startActivityForResult(intent, 1001);

                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt2
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A picked image is handled by the 1002 branch of onActivityResult, which
                        // reads the Uri from the returned intent.
                        SystemTools.getImageUrlFromPhone(RegisterTwoAct.this);
                        // 使用此方法从手机图库选择图片，返回的是图片地址uri
                        pop.dismiss();
                        ll_popup.clearAnimation();
                    }
                });
        bt3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Flow: 1001 (camera) crops SystemTools.imageUri, 1002 (gallery) crops the picked Uri,
        // both to 800 by 800, and the crop result loads the image and uploads the file at
        // SystemTools.HEAD_PATH.
        switch (requestCode) {
            case 1001:
                if (resultCode == RESULT_OK) {
                    SystemTools.cropImageUri(this, SystemTools.imageUri, 800, 800); // 裁剪图片
                }
                break;
            case 1002:
                // Only data is checked, not resultCode, so a cancelled pick that returns no intent
                // does nothing.
                if (data != null) {
                    Uri ur = data.getData();
                    SystemTools.cropImageUri(this, ur, 800, 800); // 裁剪图片
                }
                break;

            case UserInfo.CROP_IMAGE_CODE:
                if (data != null) {
                    try {
                        // If loading the bitmap throws, the exception is logged and neither the
                        // dialog nor the upload happens; the uploaded file is HEAD_PATH, not this
                        // bitmap.
                        head = MediaStore.Images.Media.getBitmap(
                                this.getContentResolver(), SystemTools.imageUri);
                        File file = new File(SystemTools.HEAD_PATH);
                        mDialog = new LoadingDialog(RegisterTwoAct.this, "数据提交中...");
                        // imageSlot and img_type are read again when the reply arrives, so tapping
                        // another slot mid-upload would file the result under the wrong document.
                        mDialog.setCancelable(false);// 上传返回前不能换证件位置
                        mDialog.show();
                        headUpload(file, img_type, car_id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /***
     * 上传
     */
    private void headUpload(File head, int img_type, String car_id) {
        RequestParams params = new RequestParams();
        try {
            params.put("upfile", head);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        params.put("driver_id", getString("userId"));
        params.put("img_type", img_type);
        params.put("car_id", car_id);
        // Request code 1 sends the reply to the upload branch of success.
        AsyncUtils.post(this, UserInfo.UPLOADIMG, params, 1, this);
    }

    @Override
    public void success(int requestCode, JSONObject object) {
        // Dismissed before the switch, so it applies to both request codes.
        mDialog.dismiss();
        switch (requestCode) {
            case 1:
                try {
                    // The server message is shown whatever the outcome; "code" is read as a
                    // boolean success flag.
                    ShowToast(object.get("msg").toString());
                    if (object.getBoolean("code")) {
                        JSONObject js = (JSONObject) object.get("data");
                        String head_url = js.getString("img_url");
                        // The bitmap is read again from imageUri to show a preview, so the view
                        // shows whatever that Uri holds when the reply arrives; a null bitmap
                        // still records the URL.
                        head = MediaStore.Images.Media.getBitmap(
                                this.getContentResolver(), SystemTools.imageUri);
                        // imageSlot at reply time, not at upload time, picks the field and view to
                        // update.
                        if (imageSlot == 0) {            //身份证
                            licenseIcon = head_url;
                            if (head != null) {
                                shenfz.setImageBitmap(head);
                            }
                        } else if (imageSlot == 1) {      //驾驶证
                            driveIcon = head_url;
                            if (head != null) {
                                jiasz.setImageBitmap(head);
                            }
                        } else if (imageSlot == 2) {    //行驶证
                            photosIcon = head_url;
                            if (head != null) {
                                xingsz.setImageBitmap(head);
                            }
                        } else if (imageSlot == 3) {     //保险单
                            insuranceIcon = head_url;
                            if (head != null) {
                                baoxd.setImageBitmap(head);
                            }
                        } else if (imageSlot == 4) {         //资格证
                            zigzIcon = head_url;
                            if (head != null) {
                                zigz.setImageBitmap(head);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                mDialog.dismiss();
                try {
                    if (object.getBoolean("code")) {
                        ShowToast(object.get("msg").toString());
                        alertDialog = new MyAlertDialog(this);
                        alertDialog.setMessage("资料提交成功，正在等待后台审核！");
                        // Confirming opens the login screen and finishes this activity, so Back
                        // does not return to the registration step.
                        alertDialog.setPositiveButton("确定", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                                startNewAct(LoginAct.class);
                                finish();
                            }
                        });
                        alertDialog.show();
                    } else {
                        ShowToast(object.get("msg").toString());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            default:
                break;
        }
    }

    @Override
    public void fail(int requestCode, int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        mDialog.dismiss();
        ShowToast("网络出错啦!");
    }
}
