/*
 * Robolectric tests that drive the driver's settings screen, opened from the user center, through
 * its version display, help and rule pages, feedback form, update check, logout and the
 * recommend-and-share page. Each test first calls loggedIn with a driver id, then reaches SetAct
 * through settings(), and uses closes() to open a child page and leave it by its back control.
 * Results are compared as one "|"-joined string built by WalletTest.j, and dialogs are found by
 * their message through WalletTest.alert. The share test reads what Tencent, OnekeyShare and
 * WXAPIFactory keep in static lists, so it empties them before each driver.
 */
package com.norvonor.mytaxi;

import static com.norvonor.mytaxi.WalletTest.*;
import static com.norvonor.mytaxi.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.*;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.norvonor.mytaxi.user.LoginAct;
import com.norvonor.mytaxi.usercenter.*;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTest {

	@Test
	public void settingsShowVersionAndOpenPages() {
		loggedIn("1");
		SharedPreferences sp = app().getSharedPreferences("mytaxi_config", 0);
		// SetAct reads these keys: while banbenhao holds the new-version notice, that text is
		// shown as is and the set_dot marker is visible.
		sp.edit().putString("banbenhao", "有新版本").putString("dqbanbenhao", "1.0").commit();
		SetAct s = settings();
		assertEquals("有新版本|" + View.VISIBLE, j(text(s, set_banben), s.findViewById(set_dot).getVisibility()));
		closes(s, set_drivehelp, GuideAct.class, back);
		closes(s, set_rule, LawaboxAct.class, back);
		sp.edit().putString("banbenhao", "最新版本:1.0").commit();
		// The screen is started again so that it reads the changed banbenhao; it then shows
		// 当前版本:1.0 and hides the dot.
		s = start(SetAct.class);
		assertEquals("当前版本:1.0|" + View.GONE, j(text(s, set_banben), s.findViewById(set_dot).getVisibility()));
		// closes returns the About page after it has finished, so its views can still be read; it
		// shows the stored text with a leading V.
		assertEquals("V最新版本:1.0", text(closes(s, set_about, AboutAct.class, about_back), about_banben));
	}

	@Test
	public void feedbackIsSentAndAnEmptyOneIsNot() {
		loggedIn("1");
		SetAct s = settings();
		click(s, set_helpandfankui);
		OpinionAct o = next(s, OpinionAct.class);
		// An empty feedback puts an error on the text field and the page stays open.
		click(o, opinion_ok);
		assertNotNull(((EditText) o.findViewById(opinion_txt)).getError());
		type(o, opinion_txt, "Good app");
		click(o, opinion_ok);
		waitForToast("感谢您的反馈");
		assertTrue(o.isFinishing());
	}

	@Test
	public void updateDownloadsForTheInstallerOrSaysUpToDate() throws Exception {
		loggedIn("1");
		SetAct s = settings();
		click(s, set_updata);
		// performClick returns true only when the button has a click listener, so the assert also
		// proves the left button is the one wired to confirm.
		assertTrue(alert("发现新版本1.1, 是否更新?").findViewById(mydialog_leftBtn).performClick());
		// After confirming, the newest dialog is the download progress dialog, kept so its bar can
		// be read once the download is done.
		Dialog p = ShadowDialog.getLatestDialog();
		waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
		Intent i = shadowOf(s).getNextStartedActivity();
		// Expected: a view intent for an APK, the bar at 100 and the progress dialog closed.
		assertEquals(j(Intent.ACTION_VIEW, "application/vnd.android.package-archive", 100, false),
				j(i.getAction(), i.getType(), ((ProgressBar) p.findViewById(update_progress)).getProgress(), p.isShowing()));
		PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(), 0);
		info.versionCode = 2;
		// Raising the installed versionCode to 2 through the shadow package manager makes the same
		// check answer 已经是最新版本 instead of offering 1.1.
		shadowOf(app().getPackageManager()).installPackage(info);
		click(s, set_updata);
		waitForToast("已经是最新版本");
	}

	/** Logs out from the settings and lands on the login screen. */
	private static void logout() {
		SetAct s = settings();
		click(s, systemexit);
		// The left button confirms; the settings page must then finish and start LoginAct.
		assertTrue(alert("确认注销吗？").findViewById(mydialog_leftBtn).performClick());
		waitFor(s::isFinishing);
		next(s, LoginAct.class);
	}

	@Test
	public void logoutClearsTheDriverAndOpensLogin() throws Exception {
		loggedIn("2");
		logout();
		// With a network, logout clears the push alias, removes userId from the preferences and
		// changes the driver's is_work on the server to 2, read back directly with ask.
		assertEquals("", JPushInterface.getAlias());
		assertFalse(app().getSharedPreferences("mytaxi_config", 0).contains("userId"));
		assertEquals(2, ask("/driver/get/my", "driver_id", "2").getJSONObject("data").getInt("is_work"));
		// no network: the push alias stays, the driver is logged out all the same
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		loggedIn("1");
		logout();
		// Only the preference check is repeated here, since the alias is not cleared without a
		// network.
		assertFalse(app().getSharedPreferences("mytaxi_config", 0).contains("userId"));
	}

	@Test
	public void recommendSharesEachDriversData() throws Exception {
		// Two drivers in turn, so the shared values cannot come from a previous run.
		for (String id : new String[] { "1", "2" }) {
			// The stubs keep these lists across the loop, so they are emptied before each driver.
			Tencent.getQQShares().clear();
			Tencent.getQzoneShares().clear();
			OnekeyShare.getShown().clear();
			WXAPIFactory.getSentReqs().clear();
			loggedIn(id);
			// The expected share text, link and image, and the QR code address, come straight from
			// the server.
			JSONObject sh = ask("/system/get_driver_share", "driver_id", id).getJSONObject("data");
			String qr = ask("/system/get_driver_share_qrcode", "driver_id", id).getJSONObject("data").getString("img");
			UserAct u = start(UserAct.class);
			click(u, user_tuijianyoujiang);
			TuiJianYouJiangAct t = next(u, TuiJianYouJiangAct.class);
			// The QR image is only known to be loaded once ImageLoader has written it to its disk
			// cache.
			waitFor(() -> ImageLoader.getInstance().getDiskCache().get(qr).exists());
			// the share data comes in its own answer, which shows nothing: tap QQ again until it has come
			waitFor(() -> {
				Tencent.getQQShares().clear();
				click(t, tjyj_qqhy);
				return Tencent.getQQShares().get(0).get("title") != null;
			});
			click(t, tjyj_qqkj);
			click(t, tjyj_sina);
			click(t, tjyj_weixin);
			// WeChat sends are awaited one by one so that request 0 is the chat share and request
			// 1 the moments share.
			waitFor(() -> WXAPIFactory.getSentReqs().size() == 1);
			click(t, tjyj_weixinpyq);
			waitFor(() -> WXAPIFactory.getSentReqs().size() == 2);
			// want joins title, content and url, matching three consecutive fields of each share.
			String img = sh.getString("img"), want = j(sh.get("title"), sh.get("content"), sh.get("url"));
			Bundle qq = Tencent.getQQShares().get(0), qz = Tencent.getQzoneShares().get(0);
			OnekeyShare wb = OnekeyShare.getShown().get(0);
			// QQ gets the image as one string, Qzone as a list, whose text is "[img]", and Weibo
			// goes through OnekeyShare with platform SinaWeibo.
			assertEquals(j(want, img, want, "[" + img + "]", want, img, "SinaWeibo"), j(qq.get("title"), qq.get("summary"), qq.get("targetUrl"), qq.get("imageUrl"),
					qz.get("title"), qz.get("summary"), qz.get("targetUrl"), qz.get("imageUrl"), wb.getTitle(), wb.getText(), wb.getUrl(), wb.getImageUrl(), wb.getPlatform()));
			// The image is downloaded so the WeChat thumbnail can be compared byte for byte.
			byte[] png = new URL(img).openStream().readAllBytes();
			for (int n = 0; n < 2; n++) {
				SendMessageToWX.Req r = (SendMessageToWX.Req) WXAPIFactory.getSentReqs().get(n);
				// j(want, n) adds the scene: 0 for the chat share, 1 for the moments share,
				// matching the WeChat SDK's session and timeline values.
				assertEquals(j(want, n), j(r.message.title, r.message.description, ((WXWebpageObject) r.message.mediaObject).webpageUrl, r.scene));
				assertArrayEquals(png, r.message.thumbData);
			}
		}
	}

	/**
	 * Opens the user center, taps user_set and returns the SetAct that tap started.
	 */
	private static SetAct settings() {
		UserAct u = start(UserAct.class);
		click(u, user_set);
		return next(u, SetAct.class);
	}

	/**
	 * Taps item, checks that cls was started, taps its back control and asserts it finishes; the
	 * finished activity is returned so its views can still be checked.
	 */
	private static <T extends Activity> T closes(SetAct s, int item, Class<T> cls, int back) {
		click(s, item);
		T a = next(s, cls);
		click(a, back);
		assertTrue(a.isFinishing());
		return a;
	}
}
