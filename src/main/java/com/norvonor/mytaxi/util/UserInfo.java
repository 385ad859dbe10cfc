/*
 * Holds constants shared across the app: storage key names, user-facing message text, activity
 * request codes, and server endpoint URLs. HOST_STRING is read once, when the class is
 * initialised, from the system property mytaxi.host, with a built-in default if the property is
 * absent. Each URL constant is fixed from HOST_STRING at that same moment. Setting the property
 * after the class has loaded therefore changes no endpoint. FILENAME and PATHNAME are the only
 * mutable members and act as global shared state.
 */
package com.norvonor.mytaxi.util;

public class UserInfo {
	/**
	 * Public, non-final and initially empty, so any code can reassign these, and every reader sees
	 * the latest value.
	 */
	public static String FILENAME="";
	public static String PATHNAME="";

	/**
	 * Keys are looked up by their string values, not by the constant names, and those values do
	 * not always match the names.
	 */
	public static final String	CARNUMB= "carnumb";
	public static final String	ISWORK= "iswork";
	public static final String	BANBENTISHI= "banbenhao";
	public static final String	DQBANBENTISHI= "dqbanbenhao";
	public static final String	JULI= "juli";
	/**电话*/
	public static final String PHONE = "phone";
	/**
	 * MOBILE and PHONE hold different key strings, so data stored under one is not found under the
	 * other.
	 */
	public static final String MOBILE= "mobile";
	public static final String USER_NAME = "userName";
	public static final String USER_ID = "userId";
	public static final String USER_CAR_ID = "carId";
	public static final String USER_SEX = "usersex";
	/** 用户头像*/
	public static final String USER_HEAD = "userHead";
	/**
	 * These values equal those of DEP_LATITUDE and DEP_LONGITUDE below, so both pairs of names
	 * address the same stored entries.
	 */
	public static final String USER_LATITUDE = "latitude";
	public static final String USER_LONGITUDE = "longitude";
	/**
	 * 地址信息
	 */
	public static final String USER_ADDRESS = "address";
	/**
	 * 地址信息
	 */
	public static final String DEP_LATITUDE = "latitude";
	/**
	 * 地址信息
	 */
	public static final String DEP_LONGITUDE = "longitude";
	/**
	 * 网络错误
	 */
	public static final String ERR = "网络出错啦!";
	/**
	 * 提交数据
	 */
	public static final String SUBMIT = "数据提交中...";

	/**服务器地址, 可由系统属性 mytaxi.host 设置*/
	public static final String HOST_STRING= System.getProperty("mytaxi.host", "http://203.0.113.10:8011");

	/**SP缓存名字*/
	public static final String SP_STRING= "mytaxi_config";

	/** 获取验证码*/
	public static final String GETAUTHCODE= HOST_STRING+"/login/get_sms_code";
	/**验证码验证*/
	public static final String VERIFICA= HOST_STRING+"/login/chk_sms_code";
	/** 注册*/
	public static final String REGISTER= HOST_STRING+"/driver/register";
	/**注册完成*/
	public static final String REGISTERTWO= HOST_STRING+"/driver/register/finish";
	/**登录*/
	public static final String LOGIN = HOST_STRING+"/driver/login/do_check";
	/**修改密码*/
	public static final String AMENDPWD = HOST_STRING+"/driver/save/change_password";
	/**忘记密码*/
	public static final String FORGETPWD = HOST_STRING+"/driver/login/forget_pwd";
	/** 修改密码*/
	public static final String PWDMODIFICATION= HOST_STRING+"/users/user/change_password";
	/**
	 * URLs are formed by appending the path to HOST_STRING with no separator added, so a host
	 * value ending in a slash yields a double slash.
	 */
	public static final String AMENDMSG = HOST_STRING+"/driver/save/my_info";
	/**用户信息*/
	public static final String USERMY = HOST_STRING+"/driver/get/my";
	/**首页订单列表*/
	public static final String MYORDER = HOST_STRING+"/driver/get/order_list";
	/** 司机地理坐标当前位置记录地址*/
	public static final String DRIVERADDRESS = HOST_STRING+"/driver/save/location";

	/**
	 * Requests the driver's finance data from the server.
	 */
	public static final String MYICONME = HOST_STRING+"/driver/get/my_finance";
	/**司乘互动*/
	public static final String SHUANGYUE = HOST_STRING+"/driver/save/user_miss";
	/**抢单*/
	public static final String ROBORDER = HOST_STRING+"/driver/save/order_confirm";
	/** 订单详情*/
	public static final String ORDERDETAILS = HOST_STRING+"/driver/get/order_detail";
	/** 意见反馈*/
	public static final String OPINION = HOST_STRING+"/system/feedback";
	/** 消息*/
	public static final String MESSAGE = HOST_STRING+"/driver/get/message";
	/**用户退出登录*/
	public static final String EXITSYSTEM = HOST_STRING+"/driver/login/logout";
	/**用户抵达目的地*/
	public static final String ARRIVEDESTINATION = HOST_STRING+"/driver/save/arrival";
	/**输入金额*/
	public static final String INPUTMONEY = HOST_STRING+"/driver/save/price_confirm";
	/**用户提交金额*/
	public static final String SUBMONEY = HOST_STRING+"/driver/save/cash_confirm";

	/**版本更新*/
	public static final String UPDATA = HOST_STRING+"/system/app_update";

	/**设置默认提现账户*/
	public static final String SETMOREN = HOST_STRING+"/driver/save/defualt_withdrawals";
	/**归宿(上下班)*/
	public static final String IS_WORK = HOST_STRING+"/driver/save/is_work";
	/**司机上传图片*/
	public static final String UPLOADIMG = HOST_STRING+"/system/upload_img";
	//TIXIANCAOZUO 提现
	public static final String TIXIANCAOZUO = HOST_STRING+"/driver/save/withdrawals";
	//填写银行卡的信息
	public static final String SAVEBANKINFO=HOST_STRING +"/driver/save/save_bank_info";
	//判断是否填写了银行卡信息
	public static final String is_bank_info =HOST_STRING +"/driver/get/is_bank_info";

	//当前订单详情
	public static final String CURRENTORDER=HOST_STRING+"/driver/get/current_order";
	//裁剪图片请求码
	public static final int CROP_IMAGE_CODE=1003;
	//现上支付
	public static final String XIANSHANGZHIFU=HOST_STRING+"/driver/save/cash_online";
	//部分司机已满载乘客看行程
	public static final String YIJIEKE = HOST_STRING+"/driver/save/shuttle_guests";

	/**
	 * Fetches the driver's share content.
	 */
	public static final String SHAREMSG = HOST_STRING+"/system/get_driver_share";

	/**
	 * Fetches the QR code image for the driver's share.
	 */
	public static final String SHAREERWEIMA = HOST_STRING+"/system/get_driver_share_qrcode";
	//请求码
	public static final int REQUESTCODEONE=1;
	/**
	 * Codes 1 to 7 are consecutive and stay distinct from CROP_IMAGE_CODE (1003), so a result
	 * handler can switch on them without overlap.
	 */
	public static final int REQUESTCODETWO=2;
	public static final int REQUESTCODETHREE=3;
	public static final int REQUESTCODEFOUR=4;
	public static final int REQUESTCODEFIVE=5;
	public static final int REQUESTCODESIX=6;
	public static final int REQUESTCODESENVER=7;
}
