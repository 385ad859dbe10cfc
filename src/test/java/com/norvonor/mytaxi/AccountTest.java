/*
 * Robolectric tests that drive the driver account screens end to end: login in each account state,
 * both registration steps with document uploads, and password reset. Each test starts an activity,
 * types into its fields, clicks, and then waits for the toast, dialog or started activity that the
 * asynchronous reply produces. Several tests then query the server directly through ask to confirm
 * what it stored. Session values are checked in the mytaxi_config preferences file, which has to
 * be the same file BaseActivity opens.
 */
package com.norvonor.mytaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvonor.mytaxi.user.ForgetPwdAct;
import com.norvonor.mytaxi.user.ForgetPwdNextAct;
import com.norvonor.mytaxi.user.LoginAct;
import com.norvonor.mytaxi.user.RegisterOneAct;
import com.norvonor.mytaxi.user.RegisterTwoAct;
import com.norvonor.mytaxi.usercenter.LawaboxAct;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

	private static SharedPreferences prefs() {
		return app().getSharedPreferences("mytaxi_config", Context.MODE_PRIVATE);
	}

	private static Intent started(Activity act) {
		// Waits because the next screen starts from an asynchronous reply; peeking leaves the
		// intent in place for later checks.
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		return shadowOf(act).peekNextStartedActivity();
	}

	private static void login(LoginAct act, String phone, String pwd) {
		type(act, R.id.login_phone, phone);
		type(act, R.id.login_pwd, pwd);
		click(act, R.id.login_ok);
	}

	/** Picks one document through the popup (camera or album) and the crop, then waits for its upload. */
	private static void document(RegisterTwoAct act, int id, boolean camera) throws Exception {
		click(act, id);
		PopupWindow pop = shadowOf(act.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		// Toasts are counted before picking, so the wait below reacts only to the toast from this
		// upload.
		int toasts = ShadowToast.shownToastCount();
		pickPhoto(act, camera);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// A non-null drawable shows that the picked picture was placed in the tapped view.
		assertNotNull(((ImageView) act.findViewById(id)).getDrawable());
	}

	@Test
	public void approvedDriverLogsInAndOpensMain() {
		LoginAct act = start(LoginAct.class);
		// 13800000001 with password 123456 is an approved driver, so login opens the main screen
		// and stores its session values.
		login(act, "13800000001", "123456");
		assertEquals(MainActivity.class.getName(), started(act).getComponent().getClassName());
		SharedPreferences p = prefs();
		assertEquals("1", p.getString("userId", null));
		assertEquals("13800000001", p.getString("mobile", null));
		// The head image is stored as an empty string rather than left absent.
		assertEquals("", p.getString("userHead", null));
		assertEquals("张师傅", p.getString("userName", null));
		assertEquals("2", p.getString("iswork", null));
		assertEquals("男", p.getString("usersex", null));
		// The stored display phone masks the middle four digits.
		assertEquals("138****0001", p.getString("phone", null));
		assertTrue(act.isFinishing());
	}

	@Test
	public void loginRefusesBadFieldsAndShowsServerMsg() {
		LoginAct act = start(LoginAct.class);
		// A number starting 12 and an empty password each fail local checks, setting a field
		// error; no loading dialog appears, so no request was sent.
		login(act, "12800000001", "123456");
		assertNotNull(((EditText) act.findViewById(R.id.login_phone)).getError());
		login(act, "13800000001", "");
		assertNotNull(((EditText) act.findViewById(R.id.login_pwd)).getError());
		assertNull("nothing sent", ShadowDialog.getLatestDialog());

		// Each of these accounts is refused by the server with its own message, and the login
		// screen neither opens another screen nor finishes.
		login(act, "13800000001", "654321");
		waitForToast("密码错误");
		login(act, "13800000003", "123456");
		waitForToast("您的账号已被禁用");
		login(act, "13800000004", "123456");
		waitForToast("您的资料正在审核中,请耐心等待");
		assertNull(shadowOf(act).peekNextStartedActivity());
		assertFalse(act.isFinishing());

		// This account's documents are incomplete, so login sends it on to the second registration
		// step with a prompt.
		login(act, "13800000005", "123456");
		assertEquals(RegisterTwoAct.class.getName(), started(act).getComponent().getClassName());
		waitForToast("请先完善资料");
	}

	@Test
	public void registerStepOneStoresTheNewDriver() throws Exception {
		LoginAct login = start(LoginAct.class);
		click(login, R.id.login_register);
		RegisterOneAct act = next(login, RegisterOneAct.class);
		// The code button stays disabled until the phone has 11 digits; ten digits leave it off.
		assertFalse(act.findViewById(R.id.register_getauthcode).isEnabled());
		type(act, R.id.register_phone, "1390000009");
		assertFalse(act.findViewById(R.id.register_getauthcode).isEnabled());
		type(act, R.id.register_phone, "13900000099");
		click(act, R.id.register_getauthcode);
		waitForToast("验证码已发送");

		// The agreement screen must show the agreement text and close when back is tapped.
		click(act, R.id.regist_agreement);
		LawaboxAct law = next(act, LawaboxAct.class);
		assertTrue(screenText(law.getWindow().getDecorView()).contains(law.getString(R.string.lawaboxmsg)));
		click(law, R.id.back);
		assertTrue(law.isFinishing());

		// The typed code is the one the server issued for this number.
		type(act, R.id.register_authcode, smsCode("13900000099"));
		type(act, R.id.register_pwd, "abc123");
		type(act, R.id.regist_name, "Wang");
		act.findViewById(R.id.regist_radionv).performClick();
		type(act, R.id.register_carnumb, "A12345B");
		click(act, R.id.register_next);
		assertEquals(RegisterTwoAct.class.getName(), started(act).getComponent().getClassName());
		// The server-assigned ids, driver 6 and car 106, are stored before the move to step two.
		assertEquals("6", prefs().getString("userId", null));
		assertEquals("106", prefs().getString("carId", null));
		JSONObject d = ask("/driver/login/do_check", "username", "13900000099", "password", "abc123").getJSONObject("data");
		// The server reports the new driver with status 8, sex 0 from the second radio option, and
		// the typed name.
		assertEquals(8, d.getInt("status"));
		assertEquals(0, d.getInt("sex"));
		assertEquals("Wang", d.getString("realname"));
	}

	@Test
	public void registerStepTwoUploadsDocumentsAndSubmits() throws Exception {
		// Registers the driver directly with the server, skipping step one, and then stores its
		// ids so that RegisterTwoAct acts for this driver.
		ask("/login/get_sms_code", "username", "13900000099", "sms_type", "3");
		JSONObject d = ask("/driver/register", "username", "13900000099", "password", "abc123",
				"phone_code", smsCode("13900000099"), "realname", "Wang", "sex", "1", "number", "A12345B").getJSONObject("data");
		prefs().edit().putString("userId", d.getString("user_id")).putString("carId", d.getString("car_id")).commit();
		RegisterTwoAct act = start(RegisterTwoAct.class);
		// Submitting before any upload is refused and names the ID card as the missing document.
		click(act, R.id.two_tish);
		waitForToast("您的身份证未提交成功，请重新提交！");
		click(act, R.id.two_baoxd);
		PopupWindow pop = shadowOf(act.getApplication()).getLatestPopupWindow();
		// Cancel closes the popup without starting the camera or the album.
		assertTrue(pop.getContentView().findViewById(R.id.item_popupwindows_cancel).performClick());
		assertFalse(pop.isShowing());
		assertNull(shadowOf(act).peekNextStartedActivityForResult());

		// Four documents are uploaded, alternating camera and album; the fifth is still missing,
		// so the next submit names it.
		document(act, R.id.two_shenfz, true);
		document(act, R.id.two_jiasz, false);
		document(act, R.id.two_xingsz, true);
		document(act, R.id.two_baoxd, false);
		click(act, R.id.two_tish);
		waitForToast("您的资格证未提交成功，请重新提交！");
		document(act, R.id.two_zigz, true);
		click(act, R.id.two_tish);

		// A complete submit shows the app's own dialog layout; its left button leads back to the
		// login screen.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog instanceof AlertDialog);
		assertEquals("资料提交成功，正在等待后台审核！", ((TextView) dialog.findViewById(R.id.mydialog_msg)).getText().toString());
		assertEquals("确定", ((TextView) dialog.findViewById(R.id.mydialog_leftBtn)).getText().toString());
		assertTrue(dialog.findViewById(R.id.mydialog_leftBtn).performClick());
		LoginAct login = next(act, LoginAct.class);
		assertTrue(act.isFinishing());
		// The new account can now log in, but only as far as the under-review message.
		login(login, "13900000099", "abc123");
		waitForToast("您的资料正在审核中,请耐心等待");
	}

	@Test
	public void forgottenPasswordIsReset() throws Exception {
		LoginAct login = start(LoginAct.class);
		click(login, R.id.login_forgetpwd);
		ForgetPwdAct act = next(login, ForgetPwdAct.class);
		type(act, R.id.forgetpwd_phone, "13800000001");
		// a code typed without asking for one on this screen is checked all the same
		type(act, R.id.forgetpwd_authcode, "0000");
		click(act, R.id.forgetpwd_next);
		waitForToast("验证码错误");
		// After a code is requested, the one the server issued passes and opens the next step.
		click(act, R.id.forgetpwd_getauthcode);
		waitForToast("验证码已发送");
		type(act, R.id.forgetpwd_authcode, smsCode("13800000001"));
		click(act, R.id.forgetpwd_next);
		started(act);
		ForgetPwdNextAct nextAct = next(act, ForgetPwdNextAct.class);

		type(nextAct, R.id.forgetpwdnext_pwd, "newpw1");
		type(nextAct, R.id.forgetpwdnext_againpwd, "newpw2");
		// The latest dialog is kept so that finding it unchanged shows the mismatched passwords
		// sent no request.
		Dialog before = ShadowDialog.getLatestDialog();
		click(nextAct, R.id.forgetpwdnext_ok);
		assertNotNull(((EditText) nextAct.findViewById(R.id.forgetpwdnext_againpwd)).getError());
		assertTrue("nothing sent", before == ShadowDialog.getLatestDialog());

		type(nextAct, R.id.forgetpwdnext_againpwd, "newpw1");
		click(nextAct, R.id.forgetpwdnext_ok);
		// The server now accepts the new password and rejects the old one.
		waitForToast("密码重置成功");
		assertTrue(nextAct.isFinishing());
		assertTrue(ask("/driver/login/do_check", "username", "13800000001", "password", "newpw1").getBoolean("code"));
		assertEquals("密码错误", ask("/driver/login/do_check", "username", "13800000001", "password", "123456").getString("msg"));
	}
}
