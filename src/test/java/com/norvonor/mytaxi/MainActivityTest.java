package com.norvonor.mytaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.norvonor.mytaxi.gaodemap.GPSNavigation;
import com.norvonor.mytaxi.server.LocationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import cn.jpush.android.api.JPushInterface;

public class MainActivityTest extends AppTest {

	@Test
	public void updateOfferDutyToggleAndBackKey() throws Exception {
		// The startup version check stores banbenhao once it finds a newer version.
		MainActivity a = offDuty();
		assertEquals("有新版本", pref("banbenhao"));
		assertEquals("出车", shown(a, R.id.main_qdanorchuche));
		tap(a, R.id.main_qdanorchuche);
		waitFor(() -> "接单中".equals(shown(a, R.id.main_qdanorchuche)));
		assertEquals("1", pref("iswork"));
		assertEquals(1, ask("/driver/get/my", "driver_id", "1").getJSONObject("data").getInt("is_work"));
		tap(a, R.id.main_qdanorchuche);
		waitFor(() -> "出车".equals(shown(a, R.id.main_qdanorchuche)));
		assertEquals("2", pref("iswork"));
		assertEquals(2, ask("/driver/get/my", "driver_id", "1").getJSONObject("data").getInt("is_work"));
		// The back key is consumed and opens the home screen.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Intent home = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void pushesQueueCloseAndWithdraw() throws Exception {
		MainActivity a = offDuty();
		// Each pushed order (code 1) joins a queue. The card shows only the first order, the
		// counter shows the queue length, and the push posts notification 100.
		push(order("1"));
		assertEquals("距离2.5公里|起点1|终点1|待抢 1 单|抢单", card(a));
		assertTrue(shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100).getSmallIcon() != null);
		push(order("2"));
		assertEquals("距离2.5公里|起点1|终点1|待抢 2 单|抢单", card(a));
		// Closing drops the shown order: order 2 takes its place and the counter falls to 1.
		tap(a, R.id.main_order_close);
		waitForToast("您放弃了一个订单");
		assertEquals("距离2.5公里|起点2|终点2|待抢 1 单|抢单", card(a));
		push(order("3"));
		// A code 2 push for order 3 removes it from the queue while order 2 stays shown; the code
		// 3 push for the shown order 2 then empties the card.
		push("{\"code\":\"2\",\"order_id\":\"3\"}");
		assertEquals("距离2.5公里|起点2|终点2|待抢 1 单|抢单", card(a));
		push("{\"code\":\"3\",\"order_id\":\"2\"}");
		assertEquals("-|-|-|-|出车", card(a));
	}

	@Test
	public void takeTakenThenOwnOrderCallAndRideToCash() throws Exception {
		MainActivity a = offDuty();
		push(order("4"));
		push(order("1"));
		// A failed grab leaves the card as it was and the button enabled, so it can be tried
		// again.
		serverDown(true);
		tap(a, R.id.main_qdanorchuche);
		waitForToast("网络出错啦!");
		assertEquals("距离2.5公里|起点4|终点4|待抢 2 单|抢单", card(a));
		assertTrue(a.findViewById(R.id.main_qdanorchuche).isEnabled());
		serverDown(false);
		tap(a, R.id.main_qdanorchuche);
		// Order 4 is already held by driver 2 (status 2 for that driver), so the grab is refused
		// and the next queued order, 1, is shown.
		confirm("抱歉~这个订单已经被抢了，确定等待更多大单。");
		assertEquals("距离2.5公里|起点1|终点1|待抢 1 单|抢单", card(a));
		assertEquals(2, detail("2", "4").getInt("status"));
		tap(a, R.id.main_qdanorchuche);
		waitFor(() -> "已接客".equals(shown(a, R.id.main_qdanorchuche)));
		assertEquals("陈先生|北京西站|首都国际机场T3航站楼",
				String.join("|", shown(a, R.id.main_order_name), shown(a, R.id.main_order_start_), shown(a, R.id.main_order_end_)));
		assertEquals(2, status("1"));
		// Calling asks first; the confirm starts a call to the seeded passenger's number.
		tap(a, R.id.main_order_call);
		confirm("您是否拨打客人电话？");
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000011", call.getDataString());
		// Each confirmed tap moves the server status one step: 2→3 after the pickup, 3→4 at the
		// destination, and then the fare is entered.
		tap(a, R.id.main_qdanorchuche);
		confirm("请确认是否接到乘客!");
		waitFor(() -> "到达目的地".equals(shown(a, R.id.main_qdanorchuche)));
		assertEquals(3, status("1"));
		tap(a, R.id.main_qdanorchuche);
		confirm("请确认客人是否到达目的地!");
		waitFor(() -> "确定".equals(shown(a, R.id.main_qdanorchuche)));
		assertEquals(4, status("1"));
		tap(a, R.id.main_qdanorchuche);
		// An empty fare is refused on the screen with no request, so the status stays 4; a fare of
		// 30 then shows as 30.00 and the status becomes 5.
		assertEquals("请输入车费金额!", String.valueOf(((EditText) a.findViewById(R.id.main_jine)).getError()));
		assertEquals(4, status("1"));
		type(a, R.id.main_jine, "30");
		tap(a, R.id.main_qdanorchuche);
		waitFor(() -> "30.00".equals(shown(a, R.id.main_jine_)));
		assertEquals("等待支付", shown(a, R.id.main_title));
		assertEquals(5, status("1"));
		tap(a, R.id.main_order_shuangyue);
		confirm("请确认乘客是否已现金支付");
		waitFor(() -> "-|-|-|-|出车".equals(card(a)));
		assertEquals(6, status("1"));
	}

	@Test
	public void noShowOnlinePaymentAndCashPush() throws Exception {
		// The order is confirmed on the server before the screen starts, so the screen picks it up
		// as the current order on start.
		ask("/driver/save/order_confirm", "driver_id", "1", "order_id", "2");
		MainActivity a = main();
		waitFor(() -> "已接客".equals(shown(a, R.id.main_qdanorchuche)));
		tap(a, R.id.main_order_sy);
		confirm("请确认客人是否爽约!");
		waitFor(() -> "出车".equals(shown(a, R.id.main_qdanorchuche)));
		assertEquals(8, status("2"));
		// The order is walked through confirm, pickup, arrival and a price of 30 on the server
		// alone, so a newly started screen opens straight at payment.
		awaitingPayment("3");
		MainActivity b = main();
		waitFor(() -> "30.00".equals(shown(b, R.id.main_jine_)));
		tap(b, R.id.main_order_yijieke);
		confirm("请确认是否设置为线上支付!");
		waitFor(() -> "-|-|-|-|出车".equals(card(b)));
		assertEquals(9, status("3"));
		awaitingPayment("1");
		MainActivity c = main();
		waitFor(() -> "30.00".equals(shown(c, R.id.main_jine_)));
		// A push naming cash payment opens the cash confirm dialog; confirming it sets status 6.
		push("{\"pay_type\":\"2\",\"msg\":\"乘客选择现金支付\"}");
		confirm("乘客已选择现金支付，请确认收取车费。");
		// the answer is followed by a new current-order request, whose answer toasts too
		waitFor(() -> ShadowToast.showedToast("收款成功"));
		assertEquals(6, status("1"));
	}

	@Test
	public void locationUploadAndMapNavigation() throws Exception {
		ask("/driver/save/order_confirm", "driver_id", "1", "order_id", "1");
		MainActivity a = main();
		// The service is only recorded as started, so the test creates it and runs its start
		// command itself.
		Intent service = shadowOf(a).getNextStartedService();
		assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
		assertEquals("1", service.getStringExtra("driver_id"));
		Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
		waitFor(() -> "已接客".equals(shown(a, R.id.main_qdanorchuche)));
		// Only location uploads the server logs after this offset count.
		int logged = log().length();
		tap(a, R.id.main_order_lookmap);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(39.9);
		here.setLongitude(116.4);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		shadowOf(Looper.getMainLooper()).idle();
		// peek leaves the intent in place for next to build the navigation screen from.
		Intent nav = shadowOf(a).peekNextStartedActivity();
		// The extras and route ends are the order's coordinates, not the simulated position of
		// 39.9, 116.4.
		assertEquals("39.8946", nav.getStringExtra("dep_latitude"));
		assertEquals("116.6092", nav.getStringExtra("des_longitude"));
		next(a, GPSNavigation.class);
		AMapNavi navi = AMapNavi.getInstance(app());
		waitFor(navi::isNaviStarted);
		assertEquals("[39.8946,116.3214]", navi.getFrom().toString());
		assertEquals("[40.052,116.6092]", navi.getTo().toString());
		waitFor(() -> log().indexOf("POST /driver/save/location", logged) >= 0);
	}

	private static MainActivity main() {
		loggedIn("1");
		MainActivity a = start(MainActivity.class);
		// Every start shows the version dialog; dismissing it lets later waits find the dialog
		// they want.
		waitForDialog("发现新版本1.1, 是否更新?").dismiss();
		return a;
	}

	private static MainActivity offDuty() {
		MainActivity a = main();
		waitFor(() -> ShadowToast.shownToastCount() >= 2);
		return a;
	}

	private static void awaitingPayment(String id) throws Exception {
		ask("/driver/save/order_confirm", "driver_id", "1", "order_id", id);
		ask("/driver/save/shuttle_guests", "driver_id", "1", "order_id", id);
		ask("/driver/save/arrival", "driver_id", "1", "order_id", id);
		ask("/driver/save/price_confirm", "driver_id", "1", "order_id", id, "price", "30");
	}

	/**
	 * A code 1 order push; start and end carry the id so the card shows which order it is:
	 * order("1") gives 起点1 and 终点1.
	 */
	private static String order(String id) {
		return "{\"code\":\"1\",\"order_id\":\"" + id + "\",\"distance\":\"2.5\",\"departure\":\"起点" + id
				+ "\",\"destination\":\"终点" + id + "\"}";
	}

	private static void push(String json) {
		app().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory("com.norvonor.mytaxi")
				.putExtra(JPushInterface.EXTRA_MESSAGE, json), "com.norvonor.mytaxi.permission.JPUSH_MESSAGE");
		// Idling the main looper delivers the broadcast to the receivers before the caller reads
		// the card.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String card(MainActivity a) {
		return String.join("|", shown(a, R.id.main_order_juli), shown(a, R.id.main_order_start), shown(a, R.id.main_order_end),
				shown(a, R.id.main_ordernumb), shown(a, R.id.main_qdanorchuche));
	}

	private static String shown(MainActivity a, int id) {
		// A hidden view reads as "-", so an empty card is "-|-|-|-|出车".
		return a.findViewById(id).isShown() ? text(a, id) : "-";
	}

	private static void tap(MainActivity a, int id) {
		// performClick also works on a hidden view, so being shown is asserted first.
		assertTrue(a.findViewById(id).isShown());
		click(a, id);
	}

	private static AlertDialog waitForDialog(String msg) {
		// Matches by the text in the app's dialog layout, so a stale or other dialog isn't taken.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& msg.equals(((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.mydialog_msg)).getText().toString()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void confirm(String msg) {
		assertTrue(waitForDialog(msg).findViewById(R.id.mydialog_leftBtn).performClick());
	}

	private static String pref(String key) {
		return app().getSharedPreferences("mytaxi_config", Context.MODE_PRIVATE).getString(key, null);
	}

	private static org.json.JSONObject detail(String driver, String id) throws Exception {
		return ask("/driver/get/order_detail", "driver_id", driver, "order_id", id).getJSONObject("data");
	}

	private static int status(String id) throws Exception {
		// The order's status as the server holds it for driver 1.
		return detail("1", id).getInt("status");
	}

	private static String log() {
		// The log is locked because the console tee also writes to it from server threads.
		synchronized (log) {
			return new String(log.toByteArray(), StandardCharsets.UTF_8);
		}
	}
}
