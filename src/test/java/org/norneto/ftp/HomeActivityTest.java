/*
 * Stores a free port and a password in the default preferences, then launches HomeActivity and
 * checks its FTP server with a real client on loopback. The tests cover the address display, login
 * logging and vibration, the storage summary, menu restart and settings changes, log links,
 * network-change restarts and the back key. The server sits in HomeActivity's static server field
 * and is shared across launches; tearDown stops it so that the next test can bind its own port.
 */
package org.norneto.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	private SharedPreferences settings;
	private HomeActivity home;

	@Before
	public void setUp() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		settings.edit().putString("key_port", String.valueOf(freePort()))
				.putString("key_passwd", "secret").commit();
	}

	@After
	public void tearDown() {
		HomeActivity.server.stop();
	}

	private static int freePort() throws IOException {
		// Port 0 makes the OS pick an unused port; the socket is closed on return so the server
		// can take that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private void launch() {
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Idling for a second lets main-thread work posted with a delay of up to one second run
		// before the test checks anything.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	/**
	 * Same polling as in the APK list test: up to about 5 s, idling the main looper between
	 * sleeps, then a final assert.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private String log() {
		return shadowOf((WebView) home.findViewById(R.id.webviewLog)).getLastLoadDataWithBaseURL().data;
	}

	private boolean login(String user, String password) throws IOException {
		FTPClient client = new FTPClient();
		client.connect("127.0.0.1", HomeActivity.server.getServerPort());
		return client.login(user, password);
	}

	@Test
	public void startsTheServerShowsItsAddressAndLogsEachLogin() throws Exception {
		// Vibration is off for the first login, so its log entry must come with no vibrate
		// pattern.
		settings.edit().putBoolean("key_login_vibrator", false).commit();
		launch();
		int port = Integer.parseInt(settings.getString("key_port", ""));
		assertTrue(HomeActivity.server.serverStarted);
		assertEquals(port, HomeActivity.server.getServerPort());
		String address = ((EditText) home.findViewById(R.id.editText_addr)).getText().toString();
		assertEquals("ftp://" + HomeActivity.showIp + ":" + port, address);
		assertTrue(HomeActivity.showIp.matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));

		Vibrator vibrator = (Vibrator) home.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(login("admin", "secret"));
		// A login entry holds the client IP, a tab, then the login word.
		await(() -> log().contains("127.0.0.1\t登录"));
		assertNull(shadowOf(vibrator).getPattern());
		settings.edit().putBoolean("key_login_vibrator", true).commit();
		assertTrue(login("anonymous", "me@example.com"));
		// After vibration is turned on, an anonymous login triggers the pattern 100, 200, 100, 200
		// ms.
		await(() -> shadowOf(vibrator).getPattern() != null);
		assertArrayEquals(new long[] { 100, 200, 100, 200 }, shadowOf(vibrator).getPattern());

		// Cleaning the log removes every login entry; relaunching afterward still logs new logins.
		shadowOf(home).clickMenuItem(R.id.menu_cleanLog);
		assertFalse(log().contains("登录"));
		launch();
		assertTrue(login("admin", "secret"));
		await(() -> log().contains("127.0.0.1\t登录"));
	}

	@Test
	public void showsSdcardUsageOrNoCard() {
		// 100 blocks in total with 20 free; at the 4096-byte block size these give 400.0KB total,
		// 80.0KB available and (100 - 20) / 100 = 80% used.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 20, 20);
		launch();
		TextView sdcard = (TextView) home.findViewById(R.id.textView_sdcard);
		assertEquals("SD卡: 总共400.0KB, 可用80.0KB 已用80%", sdcard.getText().toString());
		// Stopped before the second launch so that the same port can be bound again.
		HomeActivity.server.stop();

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		launch();
		sdcard = (TextView) home.findViewById(R.id.textView_sdcard);
		assertEquals("没有SD卡", sdcard.getText().toString());
	}

	@Test
	public void menuRestartsAndSettingsApplyAtOnce() throws Exception {
		settings.edit().remove("key_passwd").commit();
		launch();
		// With no password stored, launch generates a 6-character one.
		assertEquals(6, settings.getString("key_passwd", "").length());
		Object user = HomeActivity.server.usr;
		shadowOf(home).clickMenuItem(R.id.menu_restart);
		// Restarting from the menu replaces the server's usr object and leaves the server running.
		assertNotSame(user, HomeActivity.server.usr);
		assertTrue(HomeActivity.server.serverStarted);

		shadowOf(home).clickMenuItem(R.id.menu_setting);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		assertEquals(8, setting.getPreferenceScreen().getPreferenceCount());
		user = HomeActivity.server.usr;
		settings.edit().putString("key_username", "bob").putString("key_pref_passwd_level", "2").commit();
		// A changed name and password level are applied without replacing usr; level 2 regenerates
		// an 8-character password, and the old login stops working.
		shadowOf(home).receiveResult(intent, Activity.RESULT_OK, null);
		assertSame(user, HomeActivity.server.usr);
		String password = settings.getString("key_passwd", "");
		assertEquals(8, password.length());
		assertTrue(login("bob", password));
		assertFalse(login("admin", "secret"));

		int port = freePort();
		settings.edit().putString("key_port", String.valueOf(port)).commit();
		// A changed port restarts the server on that port, and logins still work there.
		shadowOf(home).receiveResult(intent, Activity.RESULT_OK, null);
		assertEquals(port, HomeActivity.server.getServerPort());
		assertTrue(login("bob", password));
	}

	@Test
	public void aLogLinkOpensTheFileWithItsType() {
		launch();
		WebView webView = (WebView) home.findViewById(R.id.webviewLog);
		// A handled link returns true and is opened with the type for its extension.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "file:///sdcard/a.mp3"));
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("audio/x-mpeg", intent.getType());
		assertEquals("file:///sdcard/a.mp3", intent.getDataString());
		// An unknown extension returns false, which leaves the URL to the WebView.
		assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "file:///sdcard/a.xyz"));

		// When no activity can take the intent, a toast names the extension instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "file:///sdcard/a.mp3");
		assertEquals("播放失败，没有找到可以打开mp3文件的软件!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNetworkChangeRestartsOnlyWhenTheIpChanged() {
		launch();
		Object user = HomeActivity.server.usr;
		String ip = HomeActivity.showIp;
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		RuntimeEnvironment.getApplication().sendBroadcast(change);
		shadowOf(Looper.getMainLooper()).idle();
		// The IP is unchanged, so the broadcast leaves the same usr object and does not restart
		// the server.
		assertSame(user, HomeActivity.server.usr);

		// Clearing showIp makes the next broadcast look like a new IP, so the server restarts and
		// showIp is set again.
		HomeActivity.showIp = "";
		RuntimeEnvironment.getApplication().sendBroadcast(change);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotSame(user, HomeActivity.server.usr);
		assertEquals(ip, HomeActivity.showIp);
	}

	@Test
	public void theFirstBackShowsTheExitMessage() {
		launch();
		// Resetting the shared timestamp makes this the first press: it shows the exit hint and
		// the activity keeps running.
		BackInfo.firstBackTime = 0;
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("10秒内再按一次返回键退出", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
	}
}
