/*
 * Runs the FTP server screen. It shows the server address, external storage use and an HTML log of
 * transfers. Server transfer callbacks and connectivity changes come in through onTransferEvent
 * and onChange, and both post messages to asyncHandler, so views are only touched on the thread
 * that created it. Every start or restart reads preferences, stops the shared server, starts it
 * again and redisplays the address. The address is the first non-loopback IPv4 address found,
 * cached in showIp. The server and log list are static, so they outlive any single activity
 * instance.
 */
package org.norneto.ftp;

import android.app.Activity;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.ftpserver.ftplet.DefaultConfiguration;
import org.apache.ftpserver.ftplet.TransferListener;
import org.apache.ftpserver.util.StringUtils;
import org.norneto.ftp.mime.MimeInfo;
import org.norneto.ftp.mime.MimeMapping;

public class HomeActivity extends Activity implements TransferListener, NetChangeReceiver {

	public final static WrappedServer server = new WrappedServer();
	/**
	 * Holds HTML fragments with the oldest first, and showLog renders them newest first. Nothing
	 * trims the list, so it grows until cleanLog clears it.
	 */
	private static final List<String> logList = new ArrayList<String>();

	private final static String LOG_TAG = "HomeActivity";
	private final static int ACTIVITY_SETTING = 10;
	private final static int EVENT_TRANSFER = 256;
	private final static int EVENT_NET_CHANGE = EVENT_TRANSFER + 4;

	private static final String HEADER = "<html><head><title>background-color</title> <style type=\"text/css\"> body { background-color:#eeeeee; font-family:Arial; font-size:100%; color: #000000} .date { font-family:Arial; font-size:80%; color: #666666} .action { font-family:Arial; font-size:80%;} </style> </head><body>";
	private static final String FOOTER = "</body></html>";

	private Vibrator vibrator;
	/**
	 * Vibration timings in milliseconds, alternating off and on as Vibrator patterns require. The
	 * repeat index -1 passed below plays the pattern only once.
	 */
	private long[] viPattern = { 100, 200, 100, 200 };

	private ConnectionChangeReceiver cReceiver;

	Handler asyncHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVENT_TRANSFER:
				// Each transfer refreshes the storage figures, then appends the event's HTML and
				// redraws the whole log.
				showSdcardInfo();
				TransferEvent event = (TransferEvent) msg.obj;
				logList.add(event.toHtml(HomeActivity.this));
				showLog();
				if (event instanceof LoginEvent) {
					// here,vibrate once when someone is loging on
					SharedPreferences settings = PreferenceManager
							.getDefaultSharedPreferences(HomeActivity.this);
					// Vibrates only for login events, and only when the setting is on (it defaults
					// to on) and a vibrator service was obtained.
					boolean vibratorOpen = settings.getBoolean(
							"key_login_vibrator", true);
					if (vibratorOpen && vibrator != null) {
						vibrator.vibrate(viPattern, -1);
					}
				}
				break;
			case EVENT_NET_CHANGE:
				restartServerOnIpChange();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Holds the address shown to the user. It is empty until isIpChanged finds one, and
	 * isIpChanged compares new addresses against it.
	 */
	public static String showIp = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		long begin = System.currentTimeMillis();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		DefaultConfiguration.INSTANCE.setTransferListener(this);

		showLog();
		registerNetChangeReceiver();
		showSdcardInfo();

		try {
			// The first start waits one second. A server already running from an earlier instance
			// is left alone and only its address is shown again.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (!server.serverStarted) {
						restartServerDirectly();
					} else {
						showAddrInfo();
					}
				}
			}, 1000);
		} catch (Throwable e) {
			Log.e(LOG_TAG, e.getMessage());
		}
		vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);

		initWebView();
		Log.e(LOG_TAG, "onCreate() use :" + (System.currentTimeMillis() - begin));
	}

	private void registerNetChangeReceiver() {
		cReceiver = new ConnectionChangeReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(cReceiver, intentFilter);
	}

	private void initWebView() {
		// The log view has JavaScript and zoom turned on, and link clicks are routed to the client
		// below.
		WebView wvLog = (WebView) findViewById(R.id.webviewLog);
		wvLog.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wvLog.getSettings().setJavaScriptEnabled(true);
		wvLog.getSettings().setSupportZoom(true);
		wvLog.getSettings().setBuiltInZoomControls(true);
		wvLog.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links whose type MimeMapping recognises go to another app through ACTION_VIEW
				// with that content type. For unrecognised links it returns false, so the WebView
				// loads them itself.
				MimeInfo mi = MimeMapping.getMimeInfo(url);
				if (mi == null) {
					return false;
				}
				Intent i = new Intent(Intent.ACTION_VIEW);
				Uri u = Uri.parse(url);
				i.setDataAndType(u, mi.contentType);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					// When no app can open this type, a toast naming the action and file extension
					// is shown and the click still counts as handled.
					String message = mi.action + "失败，没有找到可以打开"
							+ MimeMapping.getExt(url) + "文件的软件!";
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				}
				return true;
			}
		});
	}

	private void unregisterNetChangeReceiver() {
		if (cReceiver != null) {
			unregisterReceiver(cReceiver);
		}
	}

	private void showAddrInfo() {
		if (server.serverStarted) {
			int bindPort = server.getServerPort();
			EditText etAddr = (EditText) findViewById(R.id.editText_addr);
			StringBuilder build = new StringBuilder();
			if (showIp != null) {
				build.append("ftp://").append(showIp);
				if (bindPort != 21) {
					build.append(":").append(bindPort);
				}
			}
			etAddr.setText(build.toString());
		}
	}

	@SuppressWarnings("deprecation")
	private void showSdcardInfo() {
		TextView tvStorage = (TextView) findViewById(R.id.textView_sdcard);
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			// The counts are stored as long before they are multiplied, so totals for large
			// storage do not overflow int.
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			long availableBlocks = stat.getAvailableBlocks();

			// Each filesize result is a two-part array whose parts are joined for display.
			String[] totalSizeInfo = StringUtils.filesize(totalBlocks
					* blockSize);
			String[] availableInfo = StringUtils.filesize(availableBlocks
					* blockSize);

			String sdcardInfo = getString(R.string.home_sdcard1,
					totalSizeInfo[0] + totalSizeInfo[1], availableInfo[0]
							+ availableInfo[1]);
			// This check prevents division by zero. For example, 1000 blocks with 250 available
			// gives 750*100/1000 = 75 percent used.
			if (stat.getBlockCount() != 0) {
				sdcardInfo += " "
						+ getString(
								R.string.home_sdcard2,
								(stat.getBlockCount() - stat
										.getAvailableBlocks()) * 100
										/ stat.getBlockCount());
			}
			tvStorage.setText(sdcardInfo);
		} else {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				tvStorage.setText(getString(R.string.home_noSdcard));
			}
		}
	}

	private void cleanLog() {
		logList.clear();
		showLog();
	}

	private void showLog() {
		WebView wvLog = (WebView) findViewById(R.id.webviewLog);
		StringBuilder builder = new StringBuilder();
		if (logList != null) {
			// Walks the list backwards so the newest entry is at the top of the page.
			for (int i = logList.size() - 1; i >= 0; i--) {
				String entry = logList.get(i);
				builder.append(entry);
			}
		}
		String fullData = HEADER + builder.toString() + FOOTER;
		String mimeType = "text/html";
		String encoding = "UTF-8";
		wvLog.loadDataWithBaseURL("fake://fakeme", fullData, mimeType,
				encoding, "fake://fakeme");
	}

	private void startServer() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		DefaultConfiguration conf = DefaultConfiguration.INSTANCE;
		// The port preference is stored as a string, and a value that is not numeric makes
		// parseInt throw.
		conf.setInt("port",
				Integer.parseInt(settings.getString("key_port",
						String.valueOf(8000))));
		conf.setTransferListener(this);
		String username = settings.getString("key_username",
				"admin");
		GenPassword.usingPasswdLevel = settings.getString(
				"key_pref_passwd_level", "0");
		// A new password is made every time but is used only when none is saved yet. Writing the
		// result back keeps the first generated password across later starts.
		String orgPasswd = GenPassword
				.newPassword(GenPassword.usingPasswdLevel);
		String passwd = settings.getString("key_passwd", orgPasswd);
		settings.edit().putString("key_passwd", passwd).commit();

		boolean anonymous_open = settings.getBoolean("key_anonymous_open",
				true);
		boolean readOnly = settings.getBoolean("key_readonly", false);
		boolean sdcard_as_root = settings.getBoolean("key_sdcard_as_root", false);

		// The root falls back to "/" when no external storage is mounted. Otherwise the storage
		// directory is passed along with the sdcard_as_root flag.
		String rootPath = "/";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File path = Environment.getExternalStorageDirectory();
			rootPath = path.getAbsolutePath();
		}
		server.start(conf, username, passwd, anonymous_open, readOnly, sdcard_as_root, rootPath);
	}

	private void innerRestart() {
		// The running server is always stopped before a new one is started with the current
		// preferences.
		server.stop();
		startServer();
		showAddrInfo();
	}

	/**
	 * Restarts only when the first IPv4 address differs from showIp, so connectivity broadcasts
	 * that keep the same address do not disturb running sessions.
	 */
	private void restartServerOnIpChange() {
		if (isIpChanged()) {
			innerRestart();
		}
	}

	private void restartServerDirectly() {
		// Called only to update showIp. Its result is ignored because the restart happens anyway.
		isIpChanged();
		innerRestart();
	}

	private boolean isIpChanged() {
		boolean changed = false;
		List<String> ipList = this.getLocalIpAddress();
		if (ipList.size() > 0) {
			String newIp = ipList.get(0);
			// Only the first address counts. An empty list or the same address leaves showIp as it
			// was, so after all networks drop the old address stays on screen.
			if (newIp != null && newIp.length() > 0 && !newIp.equals(showIp)) {
				changed = true;
				showIp = newIp;
			}
		}
		return changed;
	}

	private List<String> getLocalIpAddress() {
		List<String> ipList = new ArrayList<String>();
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// Loopback and IPv6 addresses are skipped, and the order follows the interface
					// enumeration.
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
						String localIp = inetAddress.getHostAddress();
						ipList.add(localIp);
					}
				}
			}
		} catch (SocketException ex) {
			Log.e(LOG_TAG, ex.toString());
		}
		return ipList;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_startup, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_restart:
			MobclickAgent.onEvent(this, "restart_times");
			restartServerDirectly();
			return true;
		case R.id.menu_setting:
			Intent i = new Intent(this, SettingActivity.class);
			// The request code links the settings screen's return to onActivityResult.
			startActivityForResult(i, ACTIVITY_SETTING);
			return true;
		case R.id.menu_cleanLog:
			MobclickAgent.onEvent(this, "clear_log_times");
			cleanLog();
			return true;
		case R.id.menu_feedback:
			MobclickAgent.openFeedbackActivity(this);
			return true;
		}
		return false;
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Runs on any return from settings whatever the resultCode, and applies the preferences to
		// the live server.
		switch (requestCode) {
		case ACTIVITY_SETTING:
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(this);
			String passwdLevel = settings.getString("key_pref_passwd_level",
					"0");
			String username = settings.getString("key_username",
					"admin");

			// The user is deleted under its old name and saved under the new one, so a rename
			// leaves no account under the old name.
			server.userManager.delete(server.usr.getName());
			server.usr.setName(username);
			server.userManager.save(server.usr);

			// A new password is made only when the level differs from the one in use, and keeping
			// the same level keeps the current password.
			if (!GenPassword.usingPasswdLevel.equals(passwdLevel)) {
				String passwd = GenPassword.newPassword(passwdLevel);
				server.usr.setPassword(passwd);
				settings.edit().putString("key_passwd", passwd).commit();
				GenPassword.usingPasswdLevel = passwdLevel;
			}

			int port = Integer.parseInt(settings.getString("key_port",
					String.valueOf(8000)));
			boolean sdcard_as_root = settings.getBoolean("key_sdcard_as_root", false);
			// Port and root-directory changes take effect only through a restart, so one happens
			// only when either differs from the running server.
			if (server.getServerPort() != port || sdcard_as_root != server.isSdcardAsRoot()) {
				restartServerDirectly();
			}
			break;
		}

	}

	protected void onDestroy() {
		super.onDestroy();

		// Only the connectivity receiver is removed here, and the static server keeps running.
		unregisterNetChangeReceiver();
	}

	public void onTransferEvent(TransferEvent event) {
		// Views are not touched here. The event is queued to asyncHandler, which handles it on its
		// own thread.
		Message msg = new Message();
		msg.what = EVENT_TRANSFER;
		msg.obj = event;

		asyncHandler.sendMessage(msg);
	}

	public void onChange() {
		// A network change only queues a message, and the handler decides whether the address
		// really changed.
		Message msg = new Message();
		msg.what = EVENT_NET_CHANGE;

		asyncHandler.sendMessage(msg);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BackInfo consumes the Back key unless it takes the exit path. Other keys get the default
		// handling.
		boolean status = BackInfo.onKeyDown(this, keyCode, event);
		return status ? true : super.onKeyDown(keyCode, event);
	}

}
