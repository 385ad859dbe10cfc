/*
 * Robolectric tests for the driver's wallet: totals and record rows, adding bank card, Alipay and
 * WeChat withdrawal accounts, the field and password checks on those forms, and withdrawals with
 * their refusals. It also holds j and alert, which SettingsTest imports statically. Pages opened
 * for a result are not launched by Robolectric, so add() and the tests build them with
 * Robolectric.buildActivity from the recorded intent and hand their result back with
 * receiveResult. The field arrays below feed add(), which types values[i-1] into ids[i], and
 * checks(), which types good or bad values.
 */
package com.norvonor.mytaxi;

import static org.junit.Assert.*;
import static com.norvonor.mytaxi.R.id.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.*;

import com.norvonor.mytaxi.usercenter.*;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class WalletTest extends AppTest {
	// the button that saves, then the fields
	static final int[] YHK = { addyhk_back, addyhk_hang, addyhk_name, addyhk_zhanghu, addyhk_pwd },
			ZFB = { addzfb_back, addzfb_name, addzfb_zhanghu, addzfb_pwd }, WX = { addwx_back, addwx_name, addwx_zhanghu, addwx_pwd };

	@Test
	public void walletShowsTotalsAndRecords() {
		loggedIn("1");
		MyIconme w = wallet();
		// The four header figures of driver 1, read once wallet() has seen them filled.
		assertEquals("115.50|40.50|25.00|1", j(text(w, myiconme_all), text(w, myiconme_ketixian), text(w, myiconme_yishoucash),
				text(w, myiconme_fuwufei)));
		// Each row reads as amount, status and a letter for the amount's colour: O for orange, G
		// for green, ? for any other.
		assertEquals("-20.00 已拒绝 G|+25.00 收入 O|+38.50 收入 O|-50.00 已提现 G|+42.00 收入 O|10.00 补贴 O|", rows(w));
	}

	@Test
	public void cashWithoutAccountLeadsToAddingAccounts() throws Exception {
		loggedIn("1");
		MyIconme w = wallet();
		click(w, myiconme_cash);
		// With no account saved, the cash button shows this dialog, and its left button opens the
		// account page.
		assertTrue(alert("您还没有设置提现账户，请设置!").findViewById(mydialog_leftBtn).performClick());
		PrivacyAct p = next(w, PrivacyAct.class);
		add(p, privacy_yhk_relat, AddYHKAct.class, YHK, "ICBC", "Zhang", "6222000011110001", "123456");
		add(p, privacy_zfb_relat, AddZFBAct.class, ZFB, "Zhang", "zhang@example.com", "123456");
		add(p, privacy_wx_relat, AddWXAct.class, WX, "Zhang", "zhang_wx", "123456");
		String shown = j(text(p, privacy_yhk_txt), text(p, privacy_zfb_txt), text(p, privacy_wx_txt));
		assertEquals("6222000011110001|zhang@example.com|zhang_wx", shown);
		// Once Alipay is added, its default button can be tapped; after 设置成功 it reads 默认.
		assertTrue(p.findViewById(privacy_zfb_moren).isEnabled());
		click(p, privacy_zfb_moren);
		waitForToast("设置成功");
		assertEquals("默认", text(p, privacy_zfb_moren));
		JSONObject d = ask("/driver/get/is_bank_info", "driver_id", "1").getJSONObject("data");
		// The server keys accounts by payment method: 1 holds the card number, 2 the Alipay
		// account, 3 the WeChat account, and default is 2 after choosing Alipay.
		assertEquals("2|" + shown, j(d.get("default"), d.getJSONObject("1").get("account"), d.getJSONObject("2").get("account"), d.getJSONObject("3").get("account")));
	}

	@Test
	public void addingAnAccountChecksFieldsAndPassword() throws Exception {
		loggedIn("1");
		// Pairs of good and bad values per field; the bank card form, for example, rejects bank
		// name "1", name "Z", card "622202" and password "12".
		checks(AddYHKAct.class, YHK, "ICBC", "1", "Zhang", "Z", "6222000011110001", "622202", "123456", "12");
		checks(AddZFBAct.class, ZFB, "Zhang", "Z", "zhang@example.com", "", "123456", "12");
		checks(AddWXAct.class, WX, "Zhang", "Z", "zhang_wx", "", "123456", "12");
		// Every form was left with a wrong password, so driver 1 still has no account on the
		// server.
		assertFalse(ask("/driver/get/is_bank_info", "driver_id", "1").getBoolean("code"));
	}

	@Test
	public void withdrawalsShowInTheWallet() throws Exception {
		loggedIn("2");
		MyIconme w = wallet();
		// Each triple is balance before, amount taken and balance after: 66.00 - 20 = 46.00, then
		// 46.00 - 30.50 = 15.50.
		for (String[] s : new String[][] { { "66.00", "20", "46.00" }, { "46.00", "30.50", "15.50" } }) {
			click(w, myiconme_cash);
			// ExtractCashAct may start after the click has returned, so its start is awaited.
			waitFor(() -> shadowOf(w).peekNextStartedActivity() != null);
			ExtractCashAct e = next(w, ExtractCashAct.class);
			waitFor(() -> text(e, extract_money).equals(s[0]));
			// Driver 2 has only the Alipay account here, and the account field cannot be tapped.
			assertEquals("李师傅|lishifu@example.com|false", j(text(e, extract_name), text(e, extract_account), e.findViewById(extract_account).isEnabled()));
			withdraw(e, s[1], "123456");
			waitFor(e::isFinishing);
			// Resuming the wallet by hand makes it load the new balance, as it would on returning
			// to the screen.
			ShadowInstrumentation.getInstrumentation().callActivityOnResume(w);
			waitFor(() -> text(w, myiconme_ketixian).equals(s[2]));
		}
		// Newest first: both requests are green rows with status 申请中, above the earlier income.
		assertTrue(rows(w).startsWith("-30.50 申请中 G|-20.00 申请中 G|+66.00 收入 O|"));
	}

	@Test
	public void withdrawalRefusesBadInputAndSettingsSwitchTheAccount() throws Exception {
		loggedIn("2");
		// The server gets a bank account (method 1) for driver 2 while the default stays on Alipay
		// (method 2).
		ask("/driver/save/save_bank_info", "driver_id", "2", "password", "123456", "payment_method", "1", "pay_bank_name", "Li", "pay_bank", "ICBC",
				"pay_bank_account", "6222000011110002");
		ask("/driver/save/defualt_withdrawals", "driver_id", "2", "payment_method", "2");
		ExtractCashAct e = start(ExtractCashAct.class);
		waitFor(() -> text(e, extract_money).equals("66.00"));
		withdraw(e, "", "123456");
		assertEquals("请输入提现金额!", ((EditText) e.findViewById(extract_money)).getError().toString());
		// One cent over the 66.00 balance is refused with 余额不足.
		withdraw(e, "66.01", "123456");
		waitForToast("余额不足");
		// A well-formed but wrong password is refused with 密码错误.
		withdraw(e, "10", "654321");
		waitForToast("密码错误");
		click(e, extractcash_set);
		IntentForResult r = shadowOf(e).getNextStartedActivityForResult();
		PrivacyAct p = Robolectric.buildActivity(PrivacyAct.class, r.intent).setup().get();
		assertEquals("6222000011110002|lishifu@example.com|默认", j(text(p, privacy_yhk_txt), text(p, privacy_zfb_txt), text(p, privacy_zfb_moren)));
		assertTrue(p.findViewById(privacy_yhk_moren).isEnabled());
		click(p, privacy_yhk_moren);
		waitForToast("设置成功");
		click(p, back);
		// The account page's result is handed back so the withdrawal page reloads the default
		// account.
		shadowOf(e).receiveResult(r.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		waitFor(() -> text(e, extract_account).equals("6222000011110002"));
		// With two accounts the account field becomes tappable and opens a popup list of them.
		assertTrue(e.findViewById(extract_account).isEnabled());
		click(e, extract_account);
		ListView l = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(cashtype_list);
		// Two rows, each with its label, account and a trailing line break: the ICBC card, then
		// Alipay.
		assertEquals("2|ICBC\n6222000011110002\n|支付宝\nlishifu@example.com\n", j(l.getAdapter().getCount(), screenText(l.getAdapter().getView(0, null, l)), screenText(l.getAdapter().getView(1, null, l))));
		// Choosing position 1 switches the withdrawal to the Alipay account.
		l.performItemClick(null, 1, 1);
		assertEquals("lishifu@example.com", text(e, extract_account));
	}

	/**
	 * TextUtils.join turns each part into text, so numbers and booleans compare as "100" or
	 * "false" and a null part as "null".
	 */
	static String j(Object... parts) {
		return TextUtils.join("|", parts);
	}

	/**
	 * Waits until the newest dialog is showing with msg in mydialog_msg and returns it; an older
	 * dialog with the same message does not count.
	 */
	static Dialog alert(String msg) {
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			TextView t = d == null ? null : d.findViewById(mydialog_msg);
			return t != null && d.isShowing() && msg.equals(t.getText().toString());
		});
		return ShadowDialog.getLatestDialog();
	}

	private static MyIconme wallet() {
		UserAct u = start(UserAct.class);
		click(u, user_wallet);
		MyIconme w = next(u, MyIconme.class);
		// Waiting for a non-empty total makes sure the wallet's data has arrived before anything
		// is read.
		waitFor(() -> !text(w, myiconme_all).isEmpty());
		return w;
	}

	/**
	 * Builds every row with getView and no recycled view; each row ends with "|", so an empty list
	 * gives "".
	 */
	private static String rows(MyIconme w) {
		ListView l = w.findViewById(myiconme_list);
		String s = "";
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View v = l.getAdapter().getView(i, null, l);
			TextView m = v.findViewById(item_myiconme_money);
			int c = m.getCurrentTextColor();
			s += m.getText() + " " + ((TextView) v.findViewById(item_myiconme_status)).getText()
					+ (c == Color.rgb(255, 153, 0) ? " O|" : c == Color.rgb(0, 175, 83) ? " G|" : " ?|");
		}
		return s;
	}

	private static void withdraw(ExtractCashAct e, String amount, String pwd) {
		// The name is always "Li"; only amount and password vary between calls.
		type(e, extract_name, "Li");
		type(e, extract_money, amount);
		type(e, extract_pwd, pwd);
		click(e, extract_ok);
	}

	private static void add(PrivacyAct p, int row, Class<? extends Activity> cls, int[] ids, String... values) {
		click(p, row);
		IntentForResult r = shadowOf(p).getNextStartedActivityForResult();
		Activity a = Robolectric.buildActivity(cls, r.intent).setup().get();
		// Starts at 1 because ids[0] is the button tapped at the end, so values is shifted by one.
		for (int i = 1; i < ids.length; i++) {
			type(a, ids[i], values[i - 1]);
		}
		click(a, ids[0]);
		waitFor(a::isFinishing);
		shadowOf(p).receiveResult(r.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}

	// v: a good and a bad value per field
	private static void checks(Class<? extends Activity> cls, int[] ids, String... v) {
		// Tapping ids[0] on an untouched form finishes it at once.
		Activity a = start(cls);
		click(a, ids[0]);
		assertTrue(a.isFinishing());
		Activity b = start(cls);
		for (int bad = 1; bad < ids.length; bad++) {
			for (int i = 1; i < ids.length; i++) {
				// Good values are at v[2i-2] and bad ones at v[2i-1]; with bad = 2 on the bank
				// form, field 1 gets "ICBC", field 2 gets "Z" and the rest their good values.
				type(b, ids[i], v[2 * i - (i == bad ? 1 : 2)]);
			}
			click(b, ids[0]);
			EditText f = b.findViewById(ids[bad]);
			assertNotNull(f.getError());
			// The error is cleared so the next round's assert cannot pass on this round's error.
			f.setError(null);
		}
		// The last round left only the password bad, so this wrong but well-formed password makes
		// the form finish with RESULT_CANCELED.
		type(b, ids[ids.length - 1], "654321");
		click(b, ids[0]);
		waitFor(b::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
	}
}
