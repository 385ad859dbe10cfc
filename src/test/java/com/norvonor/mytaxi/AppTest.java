package com.norvonor.mytaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvonor.mytaxi.util.OpenCameraActivity;
import com.norvonor.mytaxi.util.SystemTools;
import com.norvonor.mytaxi.util.UserInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpServer;

import server.BackendServer;

/**
 * Base of the app's tests: the backend stand-in on the address of the mytaxi.host setting,
 * fresh from its seed for each test, and helpers that drive the app as a person would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final String HOST = System.getProperty("mytaxi.host");
	static final ByteArrayOutputStream log = new ByteArrayOutputStream();
	static {
		final PrintStream console = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) {
				console.write(b, off, len);
				synchronized (log) {
					log.write(b, off, len);
				}
			}
		}, true, StandardCharsets.UTF_8));
	}
	private BackendServer server;
	private Path seed;
	private HttpServer failing;

	@Before
	public void startServer() throws IOException {
		try {
			server = BackendServer.start(URI.create(HOST).getPort(), seed);
		} catch (BindException e) {
			// a server started by hand (README) answers there
		}
		Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
	}

	/** The device's media store, as far as handing a file to the camera needs it. */
	public static class DeviceMedia extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static void writeImage(String path) throws Exception {
		new File(path).getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(path));
	}

	/**
	 * Takes a picture as the caller's popup offers it, by camera or from the album, then through
	 * the system crop, with the device's answers: the camera screen asks the system camera for a
	 * photo into its output Uri, the album gives a file, the crop writes its square.
	 */
	protected static void pickPhoto(Activity caller, boolean camera) throws Exception {
		View pop = shadowOf(caller.getApplication()).getLatestPopupWindow().getContentView();
		assertTrue(pop.findViewById(camera ? R.id.item_popupwindows_camera : R.id.item_popupwindows_Photo).performClick());
		IntentForResult pick = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(camera ? 1001 : 1002, pick.requestCode);
		if (camera) {
			assertEquals(OpenCameraActivity.class.getName(), pick.intent.getComponent().getClassName());
			Activity act = Robolectric.buildActivity(OpenCameraActivity.class, pick.intent).setup().get();
			IntentForResult capture = shadowOf(act).getNextStartedActivityForResult();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
			Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			writeImage(out.getPath());
			shadowOf(act).receiveResult(capture.intent, Activity.RESULT_OK, null);
			assertTrue(act.isFinishing());
			shadowOf(caller).receiveResult(pick.intent, shadowOf(act).getResultCode(), null);
		} else {
			assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
			File album = new File(app().getCacheDir(), "album.jpg");
			writeImage(album.getPath());
			shadowOf(caller).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
		}
		IntentForResult crop = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(UserInfo.CROP_IMAGE_CODE, crop.requestCode);
		writeImage(SystemTools.HEAD_PATH);
		shadowOf(caller).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
		if (failing != null) {
			failing.stop(0);
		}
	}

	/** Starts the backend anew from its seed with these records added. */
	void reseed(String... records) throws Exception {
		seed = Files.createTempDirectory("mytaxi-seed").resolve("seed.txt");
		Files.writeString(seed, Files.readString(Path.of("stubs/server/seed.txt")) + "\n" + String.join("\n", records) + "\n");
		stopServer();
		startServer();
	}

	/** Down: the backend stops and an error answers every request in its place; up: it starts again from its seed. */
	void serverDown(boolean down) throws IOException {
		stopServer();
		server = null;
		failing = null;
		if (down) {
			failing = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), URI.create(HOST).getPort()), 0);
			failing.createContext("/", ex -> {
				ex.sendResponseHeaders(503, -1);
				ex.close();
			});
			failing.start();
		} else {
			startServer();
		}
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until cond holds: the server's answers come in from other threads. */
	static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The latest SMS code that the server printed for the phone. */
	static String smsCode(String phone) {
		String s;
		synchronized (log) {
			s = new String(log.toByteArray(), StandardCharsets.UTF_8);
		}
		int i = s.lastIndexOf("SMS code for " + phone);
		return s.substring(s.indexOf(": ", i) + 2, s.indexOf(": ", i) + 6);
	}

	/** Stores what a login of the seeded driver stores. */
	static void loggedIn(String driverId) {
		app().getSharedPreferences("mytaxi_config", Context.MODE_PRIVATE).edit().putString("userId", driverId)
				.putString("mobile", "1380000000" + driverId).putString("iswork", "2").commit();
	}

	static <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls, new Intent(app(), cls)).setup().get();
	}

	/** Starts the activity that the given one asked for, as the system would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("started " + intent, intent != null && cls.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static void click(Activity act, int id) {
		assertTrue(act.findViewById(id).performClick());
	}

	static void type(Activity act, int id, String text) {
		((TextView) act.findViewById(id)).setText(text);
	}

	static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** The texts that the screen shows, in order. */
	static String screenText(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			sb.append(t.getText().length() > 0 ? t.getText() : "[" + t.getHint() + "]").append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(screenText(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** Asks the server directly, to see its state. */
	static JSONObject ask(String path, String... params) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(HOST + path).openConnection();
		c.setDoOutput(true);
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			form.append(i > 0 ? "&" : "").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
