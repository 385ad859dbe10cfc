package com.norvonor.mytaxi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.norvonor.mytaxi.usercenter.AmendCarnumbAct;
import com.norvonor.mytaxi.usercenter.AmendNameAct;
import com.norvonor.mytaxi.usercenter.AmendPwdAct;
import com.norvonor.mytaxi.usercenter.MessageAct;
import com.norvonor.mytaxi.usercenter.MyOrderAct;
import com.norvonor.mytaxi.usercenter.OrderDetailsAct;
import com.norvonor.mytaxi.usercenter.UserAct;
import com.norvonor.mytaxi.usercenter.UserCenterAct;
import com.norvonor.mytaxi.view.XListV;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DriverCentreTest extends AppTest {

	/**
	 * The same preferences file that loggedIn writes; the tests read back userId, iswork,
	 * userHead, usersex and carnumb from it.
	 */
	private static SharedPreferences prefs() {
		return app().getSharedPreferences("mytaxi_config", Context.MODE_PRIVATE);
	}

	/**
	 * Driver 1's record as the server holds it, so a test can see that a screen's change reached
	 * the backend.
	 */
	private static JSONObject my() throws Exception {
		return ask("/driver/get/my", "driver_id", "1").getJSONObject("data");
	}

	/**
	 * Logs in as the seeded driver 1, whose phone loggedIn derives as "1380000000" + "1" =
	 * 13800000001; the answer's code is true on success and msg gives the refusal.
	 */
	private static JSONObject login(String pwd) throws Exception {
		return ask("/driver/login/do_check", "username", "13800000001", "password", pwd);
	}

	/**
	 * Only the started intent is checked; the target activity is never built.
	 */
	private static void opens(Activity act, int id, Class<?> cls) {
		click(act, id);
		assertEquals(cls.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	/** Enters the value on the screen the row opens; a saved value goes back as its result. */
	private static EditText amend(UserCenterAct c, int row, Class<? extends Activity> cls, String value) {
		click(c, row);
		IntentForResult f = shadowOf(c).getNextStartedActivityForResult();
		assertEquals(cls.getName(), f.intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(cls, f.intent).setup().get();
		type(a, R.id.amendname_name, value);
		// If the field ends up showing an error, the value was refused on the screen, and no new
		// dialog may have opened: the test takes that as proof that no request went out.
		Dialog before = ShadowDialog.getLatestDialog();
		click(a, R.id.amendname_save);
		EditText e = a.findViewById(R.id.amendname_name);
		if (e.getError() != null) {
			assertSame("nothing sent", before, ShadowDialog.getLatestDialog());
		} else {
			// The save's answer arrives from another thread and the screen finishes only after it;
			// its result is then handed back to the centre, as the system would, so the centre
			// shows the new value.
			waitFor(a::isFinishing);
			shadowOf(c).receiveResult(f.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		}
		// The caller reads this field's error: null means saved, non-null means refused.
		return e;
	}

	/**
	 * Fields in the order old, new, repeat; pwd's field argument indexes this array, 0 to 2.
	 */
	private static final int[] PWD = { R.id.pwdmodifica_oldpwd, R.id.pwdmodifica_newpwd, R.id.pwdmodifica_agenewpwd };

	/** Enters old, new and again; returns the error that the given field shows. */
	private static CharSequence pwd(AmendPwdAct a, int field, String... p) {
		// p must hold at least three values, one for each field.
		for (int i = 0; i < 3; i++) {
			type(a, PWD[i], p[i]);
		}
		click(a, R.id.pwdmodifica_ok);
		// Only the named field's error is returned; the other two are not checked.
		return ((EditText) a.findViewById(PWD[field])).getError();
	}

	private static int rows(XListV l) {
		// The adapter count includes header and footer views; for example, a count of 11 with one
		// header and one footer gives 9 data rows.
		return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private static String row(XListV l, int i) {
		// Skips past the headers and builds a fresh view for the row (no recycled view), then
		// reads its text.
		return screenText(l.getAdapter().getView(l.getHeaderViewsCount() + i, null, l));
	}

	private static View footer(XListV l) {
		// The last adapter position is the load-more footer; its content view is what gets clicked
		// and hidden.
		return l.getAdapter().getView(l.getCount() - 1, null, l).findViewById(R.id.xlistview_footer_content);
	}

	private static void pull(XListV l) {
		// A press at y=10, then moves every 50 pixels down to 510 and a release there: a 500-pixel
		// drag down the list, which the tests expect to refresh it.
		for (int y = 10; y <= 510; y += 50) {
			l.dispatchTouchEvent(MotionEvent.obtain(0, 0, y == 10 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		l.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 510, 0));
	}

	/** Pages once, to the end, then pulls to refresh. */
	private static void pages(XListV l, int first, int all) {
		// For example, pages(l, 9, 13): 9 rows come first and one footer click brings 13. A second
		// click finds nothing more, so it toasts, keeps 13 and hides the footer. The pull then
		// reloads only the first 9 rows and shows the footer again.
		waitFor(() -> rows(l) == first);
		assertTrue(footer(l).performClick());
		waitFor(() -> rows(l) == all);
		assertTrue(footer(l).performClick());
		waitForToast("没有更多啦!");
		assertEquals(all, rows(l));
		assertEquals(View.GONE, footer(l).getVisibility());
		pull(l);
		waitFor(() -> rows(l) == first);
		assertEquals(View.VISIBLE, footer(l).getVisibility());
	}

	@Test
	public void driverCentreShowsProfileTogglesDutyAndOpensScreens() throws Exception {
		loggedIn("1");
		MainActivity main = start(MainActivity.class);
		// the main screen's own answers toast too: let them come before the toasts this test waits for
		waitFor(() -> ShadowToast.shownToastCount() >= 2);
		click(main, R.id.main_usercenter);
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(UserAct.class.getName(), i.getComponent().getClassName());
		ActivityController<UserAct> c = Robolectric.buildActivity(UserAct.class, i).setup();
		UserAct u = c.get();
		// The balance comes from the server's answer, so the wait ends once it is filled in; the
		// profile texts are in place by then.
		waitFor(() -> text(u, R.id.user_money).equals("40.50元"));
		// The visible texts under user_visibi, in order: name, phone with its middle digits
		// masked, and plate.
		assertEquals("张师傅\n138****0001\n京A12345\n", screenText(u.findViewById(R.id.user_visibi)));
		assertEquals("出车", text(u, R.id.user_carstatus));
		// Each tap flips the label, the stored iswork and the server's is_work between 1 (on duty)
		// and 2 (off duty).
		click(u, R.id.user_carstatus);
		waitForToast("已出车");
		assertEquals("收车", text(u, R.id.user_carstatus));
		assertEquals("1", prefs().getString("iswork", null));
		assertEquals(1, my().getInt("is_work"));
		click(u, R.id.user_carstatus);
		waitForToast("已收车");
		assertEquals("出车", text(u, R.id.user_carstatus));
		assertEquals(2, my().getInt("is_work"));
		opens(u, R.id.user_usercenter, UserCenterAct.class);
		opens(u, R.id.user_order, MyOrderAct.class);
		opens(u, R.id.user_msg, MessageAct.class);
		// With the stored userId gone, resuming the screen makes it finish.
		c.pause();
		prefs().edit().remove("userId").commit();
		c.resume();
		assertTrue(u.isFinishing());

		// Registers a new driver: it asks for an SMS code of type 3, reads the code from the log
		// the server prints, registers with it, and stores the returned id as the login.
		ask("/login/get_sms_code", "username", "13900000088", "sms_type", "3");
		loggedIn(ask("/driver/register", "username", "13900000088", "password", "abc123", "phone_code", smsCode("13900000088"))
				.getJSONObject("data").getString("user_id"));
		UserAct v = start(UserAct.class);
		// A new driver has a zero balance and no name, so the name shows a placeholder; the phone
		// keeps its first 3 and last 4 digits: 13900000088 → 139****0088.
		waitFor(() -> text(v, R.id.user_money).equals("0.00元"));
		assertEquals("请完善", text(v, R.id.user_name));
		assertEquals("139****0088", text(v, R.id.user_phone));
	}

	@Test
	public void personalCentreChangesAvatarAndSex() throws Exception {
		loggedIn("1");
		UserCenterAct c = start(UserCenterAct.class);
		ImageView head = c.findViewById(R.id.center_head_img);
		// Runs once by camera, then once from the album. Each time it waits until the stored
		// userHead changes, then checks that it equals the server's avatar and that the image view
		// got a new drawable.
		for (boolean camera : new boolean[] { true, false }) {
			Drawable before = head.getDrawable();
			String kept = prefs().getString("userHead", "");
			click(c, R.id.center_head_relative);
			pickPhoto(c, camera);
			waitFor(() -> !kept.equals(prefs().getString("userHead", "")));
			assertEquals(my().getString("avatar"), prefs().getString("userHead", ""));
			assertNotSame(before, head.getDrawable());
		}
		UserAct u = start(UserAct.class);
		// pickPhoto only writes 8×8 images, so a bitmap 8 wide shows that the changed avatar
		// reached this screen.
		waitFor(() -> ((BitmapDrawable) ((ImageView) u.findViewById(R.id.user_head)).getDrawable()).getBitmap().getWidth() == 8);

		// s=0 clicks the female item and s=1 the male one; the server's sex field must then equal
		// s.
		for (int s = 0; s < 2; s++) {
			click(c, R.id.center_sex_relative);
			View pop = shadowOf(c.getApplication()).getLatestPopupWindow().getContentView();
			assertTrue(pop.findViewById(s == 0 ? R.id.item_popupwindows_nv : R.id.item_popupwindows_nan).performClick());
			String sex = s == 0 ? "女" : "男";
			waitFor(() -> text(c, R.id.center_sex).equals(sex));
			assertEquals(sex, prefs().getString("usersex", null));
			assertEquals(s, login("123456").getJSONObject("data").getInt("sex"));
		}
	}

	@Test
	public void nameAndCarNumberAreAmendedOrRefused() throws Exception {
		loggedIn("1");
		UserCenterAct c = start(UserCenterAct.class);
		// Both names are accepted, the second with an underscore; the empty name afterwards must
		// be refused.
		for (String n : new String[] { "Wang", "Li_Si" }) {
			assertNull(amend(c, R.id.center_name_relative, AmendNameAct.class, n).getError());
			assertEquals(n, text(c, R.id.center_name));
			assertEquals(n, my().getString("realname"));
		}
		assertNotNull(amend(c, R.id.center_name_relative, AmendNameAct.class, "").getError());
		// Plates of 7 and 9 characters are accepted; the 5-character one afterwards is refused.
		for (String n : new String[] { "AB12345", "CD67890XY" }) {
			assertNull(amend(c, R.id.center_carnumb_relative, AmendCarnumbAct.class, n).getError());
			assertEquals(n, text(c, R.id.center_carnumb));
			assertEquals(n, prefs().getString("carnumb", null));
			assertEquals(n, my().getString("number"));
		}
		assertNotNull(amend(c, R.id.center_carnumb_relative, AmendCarnumbAct.class, "A1234").getError());
	}

	@Test
	public void passwordIsChangedOrRefused() throws Exception {
		loggedIn("1");
		UserCenterAct c = start(UserCenterAct.class);
		click(c, R.id.center_pwdalter_relative);
		AmendPwdAct a = next(c, AmendPwdAct.class);
		// The three bad inputs are a 5-character old password, a 3-character new one, and a repeat
		// that differs; each is refused on the field given, before any request, so no dialog ever
		// appears.
		assertNotNull(pwd(a, 0, "12345", "abc123", "abc123"));
		assertNotNull(pwd(a, 1, "123456", "abc", "abc"));
		assertNotNull(pwd(a, 2, "123456", "abc123", "abc124"));
		assertNull("nothing sent", ShadowDialog.getLatestDialog());
		// A well-formed but wrong old password passes the screen's checks and is refused by the
		// server; the screen stays open and the old password still logs in.
		pwd(a, 0, "654321", "abc123", "abc123");
		waitForToast("原密码错误");
		assertFalse(a.isFinishing());
		assertTrue(login("123456").getBoolean("code"));

		// A fresh screen for the accepted change; afterwards only the new password logs in.
		click(c, R.id.center_pwdalter_relative);
		AmendPwdAct b = next(c, AmendPwdAct.class);
		pwd(b, 0, "123456", "abc123", "abc123");
		waitForToast("修改成功");
		assertTrue(b.isFinishing());
		assertTrue(login("abc123").getBoolean("code"));
		assertEquals("密码错误", login("123456").getString("msg"));
	}

	private static OrderDetailsAct details(Activity from, int id, String status) {
		OrderDetailsAct d = next(from, OrderDetailsAct.class);
		assertEquals(String.valueOf(id), d.getIntent().getStringExtra("id"));
		// The order number is the id padded to two digits: id 2 → MT2024000002, id 17 →
		// MT2024000017.
		waitFor(() -> text(d, R.id.details_ordernumb).equals(String.format("MT20240000%02d", id)));
		assertEquals(status, text(d, R.id.details_status));
		return d;
	}

	@Test
	public void myOrdersPageAndOpenTheTappedOrder() throws Exception {
		loggedIn("1");
		// Order 2 is confirmed for driver 1 beforehand, so the list's top entry shows it as
		// ongoing.
		assertTrue(ask("/driver/save/order_confirm", "driver_id", "1", "order_id", "2").getBoolean("code"));
		MyOrderAct a = start(MyOrderAct.class);
		XListV l = a.findViewById(R.id.myorder_list);
		waitFor(() -> rows(l) == 9);
		assertTrue(screenText(a.findViewById(R.id.myorder_click)).endsWith("正在进行\n天安门广场\n北京南站\n"));
		assertTrue(row(l, 0).contains("北京站"));
		click(a, R.id.myorder_click);
		// The ongoing order's phone button is enabled; the cancelled order 17 checked below has it
		// disabled.
		assertTrue(details(a, 2, "已接单").findViewById(R.id.details_phone).isEnabled());
		pages(l, 9, 13);
		// After the refresh inside pages, the second page is loaded again so that the last row,
		// index 12 (order 17), can be tapped.
		assertTrue(footer(l).performClick());
		waitFor(() -> rows(l) == 13);
		assertTrue(l.performItemClick(null, l.getHeaderViewsCount() + 12, 0));
		assertFalse(details(a, 17, "已取消").findViewById(R.id.details_phone).isEnabled());
	}

	@Test
	public void ongoingOrderOnALaterPageAndANamelessPassenger() throws Exception {
		loggedIn("1");
		// Adds an ongoing order 18 for driver 1, dated 20 days back, with no passenger name; the
		// first page then holds 10 rows and order 18 ends up as row 13, on the second page.
		reseed("order|id=18|SN=MT2024000018|driver_id=1|status=3|departure=北京站|destination=国贸CBD|dep_latitude=39.9029|dep_longitude=116.4272"
				+ "|des_latitude=39.9087|des_longitude=116.4603|departure_time=now-20d|realname=|tel=13900000028|avatar=");
		MyOrderAct a = start(MyOrderAct.class);
		XListV l = a.findViewById(R.id.myorder_list);
		waitFor(() -> rows(l) == 10);
		// Row 3's view, a cancelled order, is kept and later passed as the recycled view for row
		// 13, to check that its status text gets replaced.
		View cancelled = l.getAdapter().getView(l.getHeaderViewsCount() + 3, null, l);
		assertTrue(screenText(cancelled).contains("已取消"));
		// With the server down, the footer load fails with the network error toast; after the
		// restart the same click loads the page.
		serverDown(true);
		assertTrue(footer(l).performClick());
		waitForToast("网络出错啦!");
		serverDown(false);
		assertTrue(footer(l).performClick());
		waitFor(() -> rows(l) == 14);
		assertTrue(screenText(l.getAdapter().getView(l.getHeaderViewsCount() + 13, cancelled, l)).contains("正在进行"));
		assertTrue(l.performItemClick(null, l.getHeaderViewsCount() + 13, 0));
		// With realname empty, the details screen shows a fallback form of address in place of the
		// name.
		assertEquals("先生", text(details(a, 18, "已接客"), R.id.details_name));
	}

	@Test
	public void messagesPageAndRefresh() throws Exception {
		loggedIn("1");
		// Adds a message for driver_id 0, 40 days old, with HTML tags in its content; it ends up
		// as the last row, with the tags not shown.
		reseed("message|id=15|driver_id=0|content=<b>安全</b>驾驶月|send_date=now-40d");
		XListV l = start(MessageAct.class).findViewById(R.id.msg_list);
		waitFor(() -> rows(l) == 10);
		serverDown(true);
		assertTrue(footer(l).performClick());
		waitForToast("网络出错啦!");
		// The count separates the refresh's toast from the earlier failure's, since only a change
		// in the count is awaited.
		int shown = ShadowToast.shownToastCount();
		pull(l);
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		serverDown(false);
		pages(l, 10, 14);
		assertTrue(row(l, 0).contains("五一假期出行高峰"));
		assertTrue(footer(l).performClick());
		waitFor(() -> rows(l) == 14);
		assertTrue(row(l, 13).startsWith("安全驾驶月\n"));
	}
}
