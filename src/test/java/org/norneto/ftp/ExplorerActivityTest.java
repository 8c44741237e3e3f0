/*
 * Builds a small tree on emulated external storage, holding a.txt, b.bin and folder sub with a
 * nested folder, and drives ExplorerActivity through folder navigation, opening files by MIME
 * type, the context menu with confirmed deletes, and sorting. RecentUploadActivity's list is also
 * checked here. The helpers read activity.fileAdapter's current list, so a name's position follows
 * the open folder and the active sort order.
 */
package org.norneto.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExplorerActivityTest {
	private File sdcard;
	private ExplorerActivity activity;

	@Before
	public void setUp() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sdcard = Environment.getExternalStorageDirectory();
		// a.txt holds 10 bytes and b.bin holds 1, which is what the size sort compares.
		Files.write(new File(sdcard, "a.txt").toPath(), "0123456789".getBytes());
		Files.write(new File(sdcard, "b.bin").toPath(), "0".getBytes());
		// mkdirs creates both sub and sub/deeper, so sub is non-empty when it is deleted.
		new File(sdcard, "sub/deeper").mkdirs();
		Files.write(new File(sdcard, "sub/deeper/c.txt").toPath(), "c".getBytes());
		activity = Robolectric.buildActivity(ExplorerActivity.class).setup().get();
	}

	private List<String> names() {
		List<String> names = new ArrayList<String>();
		for (File f : activity.fileAdapter.getFiles()) {
			names.add(f.getName());
		}
		return names;
	}

	private String path() {
		return ((TextView) activity.findViewById(R.id.path)).getText().toString();
	}

	private void click(String name) {
		// The position is the name's index in the adapter's list; a name that is not shown gives
		// -1.
		int position = names().indexOf(name);
		ListView list = activity.getListView();
		list.performItemClick(activity.fileAdapter.getView(position, null, list), position, position);
	}

	private List<String> contextMenu(String name) {
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		int position = names().indexOf(name);
		// No row view is passed; only the position identifies the file.
		activity.onCreateContextMenu(menu, activity.getListView(), new AdapterContextMenuInfo(null, position, position));
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++) {
			titles.add(menu.getItem(i).getTitle().toString());
		}
		return titles;
	}

	private void delete(int position) {
		// Item id 4 is the delete action, which first shows a confirm dialog.
		activity.onContextItemSelected(new RoboMenuItem(4) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterContextMenuInfo(null, position, position);
			}
		});
	}

	private boolean back() {
		return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void opensFoldersAndGoesBackUpToTheTop() {
		assertEquals(sdcard.getAbsolutePath(), path());
		// The default order is by name, with folders mixed in alphabetically among files.
		assertEquals(List.of("a.txt", "b.bin", "sub"), names());
		click("sub");
		assertEquals(new File(sdcard, "sub").getAbsolutePath(), path());
		assertEquals(List.of("deeper"), names());
		// Inside a subfolder, back goes up one level and consumes the key.
		assertTrue(back());
		assertEquals(sdcard.getAbsolutePath(), path());

		// Above the storage root, each back still climbs one level and shows the long-press hint
		// instead of the exit prompt, until the path is /.
		BackInfo.firstBackTime = 0;
		while (!"/".equals(path())) {
			assertTrue(back());
			assertEquals("长按查看文件详细信息", ShadowToast.getTextOfLatestToast());
		}
		// At / the press counts as the first back, since the timestamp was reset, and shows the
		// exit hint.
		assertTrue(back());
		assertEquals("10秒内再按一次返回键退出", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void opensAKnownTypeWithItsMimeTypeAndOthersWithTheChooser() {
		click("a.txt");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// A known extension opens directly with its MIME type.
		assertEquals("text/plain", view.getType());
		assertEquals(new File(sdcard, "a.txt").getAbsolutePath(), view.getData().getPath());
		click("b.bin");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("打开方式", chooser.getStringExtra(Intent.EXTRA_TITLE));
		assertEquals("*/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

		// With checkActivities on, starting an activity that nothing resolves fails, so the
		// activity falls back to toasts: by extension for a known type, by file name otherwise.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click("a.txt");
		assertEquals("没有找到可以打开txt文件的软件!", ShadowToast.getTextOfLatestToast());
		click("b.bin");
		assertEquals("没有找到可以打开b.bin的软件!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theContextMenuOpensAndDeletesAfterAConfirm() {
		// Known types get a view entry, others an open-with entry, and folders only delete.
		assertEquals(List.of("查看", "删除"), contextMenu("a.txt"));
		assertEquals(List.of("打开方式", "删除"), contextMenu("b.bin"));
		assertEquals(List.of("删除"), contextMenu("sub"));

		// Position 2 is sub in name order; it and its nested contents go only after the positive
		// button.
		delete(2);
		assertTrue(new File(sdcard, "sub").exists());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(sdcard, "sub").exists());
		assertEquals(List.of("a.txt", "b.bin"), names());

		// Swaps in a File that reports no write access, so the delete ends in the
		// permission-failure dialog and the real file is kept.
		activity.fileAdapter.getFiles().set(0, new File(sdcard, "a.txt") {
			@Override
			public boolean canWrite() {
				return false;
			}
		});
		delete(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("没有" + new File(sdcard, "a.txt").getAbsolutePath() + "文件的删除权限，删除失败",
				shadowOf(dialog).getMessage().toString());
		assertTrue(new File(sdcard, "a.txt").exists());
	}

	@Test
	public void sortsByNameModifiedTimeSizeOrType() {
		// The timestamps order the entries b.bin, then sub, then a.txt.
		new File(sdcard, "a.txt").setLastModified(2000000000000L);
		new File(sdcard, "b.bin").setLastModified(1000000000000L);
		new File(sdcard, "sub").setLastModified(1500000000000L);
		shadowOf(activity).clickMenuItem(R.id.sort);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0, by name, is checked by default.
		assertEquals(0, dialog.getListView().getCheckedItemPosition());
		// Item 1 sorts by modified time, oldest first, and picking it closes the dialog.
		shadowOf(dialog).clickOnItem(1);
		assertEquals(List.of("b.bin", "sub", "a.txt"), names());
		assertFalse(dialog.isShowing());

		shadowOf(activity).clickMenuItem(R.id.sort);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Reopening checks item 1, so the chosen sort is remembered.
		assertEquals(1, dialog.getListView().getCheckedItemPosition());
		shadowOf(dialog).clickOnItem(2);
		// Size sort puts the 1-byte file before the 10-byte one; sub's place is not asserted.
		assertTrue(names().indexOf("b.bin") < names().indexOf("a.txt"));
		shadowOf(activity).clickMenuItem(R.id.sort);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals(List.of("b.bin", "sub", "a.txt"), names());
	}

	@Test
	public void recentUploadsListsTheExistingFilesAndCleans() {
		// gone.txt does not exist, so only two of the three paths are listed.
		String[] files = { new File(sdcard, "b.bin").getPath(), new File(sdcard, "gone.txt").getPath(),
				new File(sdcard, "a.txt").getPath() };
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecentUploadActivity.class);
		RecentUploadActivity recent = Robolectric.buildActivity(RecentUploadActivity.class,
				intent.putExtra("recent_files", files)).setup().get();
		ListView list = recent.getListView();
		assertEquals(2, list.getAdapter().getCount());
		// The last path in the array comes first, so the list runs in reverse of the array order.
		assertEquals(new File(files[2]), list.getAdapter().getItem(0));
		list.performItemClick(null, 0, 0);
		assertEquals("text/plain", shadowOf(recent).getNextStartedActivity().getType());
		// The clean menu item empties the list.
		shadowOf(recent).clickMenuItem(R.id.clean);
		assertEquals(0, list.getAdapter().getCount());
	}
}
