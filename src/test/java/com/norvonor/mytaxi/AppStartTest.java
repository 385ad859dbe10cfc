/*
 * Builds the launcher's intent for the app's own package, starts the activity it names, prints the
 * text its window shows and checks that it is the login screen with both expected labels.
 */
package com.norvonor.mytaxi;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.norvonor.mytaxi.user.LoginAct;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Starts the app as the launcher does and prints what its first screen shows. */
public class AppStartTest extends AppTest {

	@Test
	public void launcherOpensTheLoginScreen() throws Exception {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		// The launch intent names its activity only by class name, so the class is loaded and
		// narrowed to Activity before Robolectric can build it.
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity act = Robolectric.buildActivity(cls, launch).setup().get();
		String shown = screenText(act.getWindow().getDecorView());
		System.out.println("== " + cls.getSimpleName() + " ==\n" + shown);
		assertTrue(act instanceof LoginAct);
		assertTrue(shown.contains("登录") && shown.contains("忘记密码"));
	}
}
