/*
 * Drives ApkListActivity under Robolectric against emulated external storage that holds two copies
 * of the built APK and one non-APK file. The new.apk copy sits at the top level and the
 * apps/old.apk copy is older, which fixes the row order. Each test calls launch() first, which
 * stores the activity in a field that adapter(), row(), text() and contextMenu() all read, so
 * those helpers only work after a launch. The tests cover newest-first order and the on-disk list
 * cache, click actions by install status, search filtering, context-menu entries with a confirmed
 * delete, and the back key.
 */
package org.norneto.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.apache.ftpserver.util.StringUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApkListActivityTest {
	private File sdcard;
	/**
	 * The top-level APK, newest by timestamp in most tests, so it is row 0 unless a newer file is
	 * added.
	 */
	private File newer;
	private ApkListActivity activity;

	@Before
	public void setUp() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sdcard = Environment.getExternalStorageDirectory();
		newer = copyApk("new.apk");
		new File(sdcard, "apps").mkdir();
		// Set 100 s older than new.apk, so newest-first order puts it in row 1.
		copyApk("apps/old.apk").setLastModified(newer.lastModified() - 100000);
		// A non-APK file; the expected count of 2 shows it is left out of the list.
		Files.write(new File(sdcard, "readme.txt").toPath(), "x".getBytes());
	}

	private File copyApk(String name) throws IOException {
		File apk = new File(sdcard, name);
		// Copies the app's own packaged build output, so the APK's package is org.norneto.ftp, the
		// package under test. REPLACE_EXISTING keeps a second copy to the same name from failing.
		Files.copy(new File("target/app.ap_").toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return apk;
	}

	private ApkListActivity.ApkListAdapter launch() {
		// setup() takes the activity through create, start and resume; each call replaces the
		// field, so the helpers always see the latest launch.
		activity = Robolectric.buildActivity(ApkListActivity.class).setup().get();
		return adapter();
	}

	private ApkListActivity.ApkListAdapter adapter() {
		return (ApkListActivity.ApkListAdapter) activity.getListAdapter();
	}

	private View row(int position) {
		// A null convertView makes the adapter build a fresh row on every call.
		return adapter().getView(position, null, activity.getListView());
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private List<String> contextMenu(int position) {
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		// Position and id are both set to the row's position, as a long press on that row would
		// give.
		activity.onCreateContextMenu(menu, activity.getListView(), new AdapterContextMenuInfo(row(position), position, position));
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++) {
			titles.add(menu.getItem(i).getTitle().toString());
		}
		return titles;
	}

	/**
	 * Polls up to 250 times, 20 ms apart (about 5 s), idling the main looper after each sleep so
	 * results posted from background work get delivered; the final assert fails the test on
	 * timeout.
	 */
	private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void listsTheApksNewestFirstAndCachesTheList() throws Exception {
		launch();
		assertEquals(2, adapter().getCount());
		View first = row(0);
		// The path column shows the absolute path shortened to 30 characters by the same helper.
		assertEquals(StringUtils.getShortName(newer.getAbsolutePath(), 30), text(first, R.id.tv_apkPath));
		assertEquals("FTP服务器", text(first, R.id.label));
		String[] size = StringUtils.filesize(newer.length());
		// The version name, a tab, then filesize's number and unit joined with no space between
		// them.
		assertEquals("1.0\t" + size[0] + size[1], text(first, R.id.versionNameAndSize));
		assertTrue(text(row(1), R.id.tv_apkPath).endsWith("old.apk"));
		File cache = activity.getFileStreamPath("apk_list.dat");
		// The cache file is written in the background, so the test waits until it lists both APKs.
		await(() -> ApkListCache.read(cache).apkFiles.size() == 2);

		copyApk("third.apk");
		List<Runnable> rescan = new ArrayList<Runnable>();
		// Rescan tasks are captured instead of executed, so the second launch can only show the
		// two cached entries even though third.apk now exists.
		ShadowPausedAsyncTask.overrideExecutor(rescan::add);
		launch();
		assertEquals(2, adapter().getCount());
		// Running the captured work and idling the looper delivers the rescan result, which adds
		// third.apk.
		rescan.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, adapter().getCount());
		new File(sdcard, "third.apk").delete();
		// The flush menu item drops the deleted file without the captured tasks being run again.
		shadowOf(activity).clickMenuItem(R.id.menu_flush);
		assertEquals(2, adapter().getCount());
	}

	@Test
	public void aClickInstallsOrUninstallsByStatusAndComingBackRereadsTheRow() {
		launch();
		// The APK's package is already installed, so the first click asks to uninstall it by
		// package URI.
		activity.getListView().performItemClick(row(0), 0, 0);
		Intent uninstall = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:org.norneto.ftp", uninstall.getDataString());

		shadowOf(activity.getPackageManager()).removePackage("org.norneto.ftp");
		// Returning from the uninstall screen makes the activity reread row 0's status, so the
		// next click installs the APK by file path and APK MIME type.
		shadowOf(activity).receiveResult(uninstall, Activity.RESULT_OK, null);
		activity.getListView().performItemClick(row(0), 0, 0);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(newer.getAbsolutePath(), install.getData().getPath());
	}

	@Test
	public void searchFiltersByLabelAndActsOnTheRowShown() throws IOException {
		// A file that is not a valid APK, made newer than new.apk so it takes row 0.
		File broken = new File(sdcard, "broken.apk");
		Files.write(broken.toPath(), "x".getBytes());
		broken.setLastModified(newer.lastModified() + 100000);
		launch();
		View parsed = row(1);
		row(2);
		// Rows 1 and 2 are drawn first, then row 0 reuses row 1's view; the empty label shows that
		// a recycled view does not keep the old label.
		assertEquals("", text(adapter().getView(0, parsed, activity.getListView()), R.id.label));
		EditText search = (EditText) activity.findViewById(R.id.search_content);
		// The search "ftp" matches the label "FTP服务器", so matching ignores case; the unparsed file
		// has no label and drops out.
		search.setText("ftp");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(2, adapter().getCount());
		// After filtering, row 0 is the installed APK, not the broken file, so the click acts on
		// the row that is shown.
		activity.getListView().performItemClick(row(0), 0, 0);
		assertEquals(Intent.ACTION_DELETE, shadowOf(activity).getNextStartedActivity().getAction());
		search.setText("none");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(0, adapter().getCount());
	}

	@Test
	public void theContextMenuOffersWhatTheStatusAllowsAndDeleteAsksFirst() {
		launch();
		// The same version is installed, so only uninstall and delete-file are offered.
		assertEquals(List.of("卸载", "删除APK文件"), contextMenu(0));
		PackageInfo older = new PackageInfo();
		older.packageName = "org.norneto.ftp";
		older.versionCode = 0;
		// Installs the package with versionCode 0, below the APK's version; refillApkInfo rereads
		// the status, which adds the update entry.
		shadowOf(activity.getPackageManager()).installPackage(older);
		adapter().refillApkInfo((ApkInfo) adapter().getItem(0));
		assertEquals(List.of("更新", "卸载", "删除APK文件"), contextMenu(0));
		shadowOf(activity.getPackageManager()).removePackage("org.norneto.ftp");
		adapter().refillApkInfo((ApkInfo) adapter().getItem(0));
		assertEquals(List.of("安装", "删除APK文件"), contextMenu(0));

		// Item id 4 is the delete action; the overridden menu info points it at row 0.
		activity.onContextItemSelected(new RoboMenuItem(4) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterContextMenuInfo(row(0), 0, 0);
			}
		});
		// The file stays until the confirm dialog's positive button is pressed, then it is removed
		// and the list shrinks to one row.
		assertTrue(newer.exists());
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(newer.exists());
		assertEquals(1, adapter().getCount());
	}

	@Test
	public void theFirstBackShowsTheExitMessage() {
		launch();
		// Resetting the shared timestamp makes this press count as the first, which shows the exit
		// hint toast.
		BackInfo.firstBackTime = 0;
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("10秒内再按一次返回键退出", ShadowToast.getTextOfLatestToast());
	}
}
