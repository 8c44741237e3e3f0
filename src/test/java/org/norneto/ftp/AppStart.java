/*
 * Advances the emulated main thread 100 ms per pass and sleeps 100 ms, so each pass takes at least
 * about 200 ms of wall time. On each pass it reprints the address field only when its text
 * changed, prints the login once serverStarted is true, and diffs the log WebView's last loaded
 * HTML against how many entries it has already printed. The server sits in a static field of
 * HomeActivity and is stopped when the time is up.
 */
package org.norneto.ftp;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's start, not a test: Robolectric stands in for the phone, as the launcher creates
 * HomeActivity with external storage mounted; prints the address shown, once the server has
 * started the user name and password that the settings hold, and each new log entry until the
 * process is stopped, or for -Dapp.seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void run() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// With app.seconds absent or 0, the end is Long.MAX_VALUE and the loop runs until the
		// process stops.
		long seconds = Long.getLong("app.seconds", 0);
		long end = seconds > 0 ? System.currentTimeMillis() + seconds * 1000 : Long.MAX_VALUE;
		String shownAddress = "";
		int shownEntries = 0;
		boolean shownLogin = false;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			String address = ((EditText) home.findViewById(R.id.editText_addr)).getText().toString();
			if (!address.equals(shownAddress)) {
				shownAddress = address;
				System.out.println(address);
			}
			if (!shownLogin && HomeActivity.server.serverStarted) {
				shownLogin = true;
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(home);
				System.out.println(home.getString(R.string.pref_username) + ": "
						+ settings.getString("key_username", "admin"));
				System.out.println(home.getString(R.string.pref_passwd) + ": "
						+ settings.getString("key_passwd", ""));
			}
			String log = shadowOf((WebView) home.findViewById(R.id.webviewLog))
					.getLastLoadDataWithBaseURL().data;
			// Everything before <body> is dropped, and splitting on <hr> gives the entries newest
			// first plus a trailing piece.
			String[] entries = log.substring(log.indexOf("<body>")).split("<hr>");
			// newest first; the last piece is the page's end
			for (int i = entries.length - 2 - shownEntries; i >= 0; i--) {
				// Tags become spaces and runs of whitespace collapse to one, which leaves one
				// readable line per entry.
				System.out.println(entries[i].replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
			}
			shownEntries = entries.length - 1;
			Thread.sleep(100);
		}
		HomeActivity.server.stop();
	}
}
