/*
 * Lets the user browse the device's files in a list, starting at external storage when it is
 * mounted and at the root directory otherwise. One FileListAdapter holds the current directory and
 * its file list. Taps and the back key change the directory through that adapter, and each change
 * is followed by a path-label update and onContentChanged. Long-pressing a row builds a context
 * menu whose item ids (1 open, 2 choose app, 4 delete) are handled in onContextItemSelected. Files
 * open through an ACTION_VIEW intent typed by MimeMapping, and deletes go through a confirmation
 * dialog first.
 */
package org.norneto.ftp;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import org.norneto.ftp.mime.MimeInfo;
import org.norneto.ftp.mime.MimeMapping;
import org.norneto.ftp.util.FileUtils;

import com.mobclick.android.MobclickAgent;

public class ExplorerActivity extends ListActivity {
	/**
	 * Created in onCreate; every handler treats a list position as an index into this adapter's
	 * file list.
	 */
	FileListAdapter fileAdapter;

	private void showSortDialog() {
		// The dialog preselects the adapter's current sort index, so the order of these four
		// labels has to line up with the indices the adapter uses.
		final CharSequence[] items = { "名称", "修改时间", "大小", "类型" };
		new AlertDialog.Builder(this)
				.setSingleChoiceItems(items, fileAdapter.getSortIndex(),
						new SortChoiceListener(this))
				.setNegativeButton("取消", new DismissListener(this))
				.setCancelable(true).show();
	}

	private void openFile(int position, File file) {
		// Does nothing when the name has no MIME mapping; menu item 1 is only added when a mapping
		// exists, so this path normally finds one.
		MimeInfo fi = MimeMapping.getMimeInfo(file.getName());
		if (fi != null) {
			Uri fileURI = Uri.fromFile(file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(fileURI, fi.contentType);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				final String s = "没有找到可以打开" + MimeMapping.getExt(file.getName())
						+ "文件的软件!";
				Toast.makeText(this.getApplicationContext(), s,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void showNoPermissionDialog(File file) {
		final String title = "删除" + file.getName();
		final String message = "没有" + file.getAbsolutePath() + "文件的删除权限，删除失败";

		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton("确定", new DismissListener(this))
				.setCancelable(true).show();
	}

	/**
	 * Removes the row at position only after the file or the whole directory tree is deleted, so a
	 * failed delete leaves the list unchanged and shows no message. Position must still index this
	 * same file, because the list is changed by index.
	 */
	final void deleteFile(int position, File file) {
		if (file.isFile()) {
			if (file.delete()) {
				fileAdapter.getFiles().remove(position);
				this.onContentChanged();
			}
		} else {
			if (FileUtils.deleteDirectory(file)) {
				fileAdapter.getFiles().remove(position);
				this.onContentChanged();
			}
		}
	}

	/**
	 * The confirm listener captures position and file when the dialog opens, so the list must not
	 * shift before the user confirms.
	 */
	private void confirmDelete(int position, File file) {
		final String title = "删除" + file.getName();
		final String message = "你确定要删除" + file.getAbsolutePath() + "文件吗?";

		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton("确定", new ConfirmDeleteListener(this, position, file))
				.setNegativeButton("取消", new DismissListener(this))
				.setCancelable(true).show();
	}

	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The position is taken from the row id rather than from info.position, and it is
		// bounds-checked before the file list is indexed.
		int position = (int) (info.id);
		if (position < fileAdapter.getFiles().size()) {
			File file = fileAdapter.getFiles().get(position);
			// These ids match those added in onCreateContextMenu: 1 opens with the mapped type, 2
			// picks an app, and 4 deletes. Any other id falls through to the superclass.
			switch (item.getItemId()) {
			case 1:
				openFile(position, file);
				return true;
			case 2:
				FileUtils.showOpenWith(file, this);
				return true;
			case 4:
				// Write permission is checked first, so a file that cannot be written gets an
				// explanation dialog instead of a confirmation.
				if (file.canWrite())
					confirmDelete(position, file);
				else
					showNoPermissionDialog(file);
				return true;
			}
		}
		return super.onContextItemSelected(item);
	}

	public void onCreate(Bundle savedInstanceState) {
		final long begin = System.currentTimeMillis();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.explorer_list);

		// Root is the fallback; external storage is used only when it reports MEDIA_MOUNTED.
		File startFile = new File("/");
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			startFile = Environment.getExternalStorageDirectory();
		}

		fileAdapter = new FileListAdapter(this);
		fileAdapter.openDirectory(startFile);

		setListAdapter(fileAdapter);

		TextView textView = (TextView) findViewById(R.id.path);
		textView.setText(startFile.getAbsolutePath());

		registerForContextMenu(getListView());

		Toast.makeText(this, "长按查看文件详细信息", Toast.LENGTH_SHORT).show();

		// Logs the startup time in milliseconds at error level.
		Log.e("ExplorerActivity",
				"onCreate() use :" + (System.currentTimeMillis() - begin));
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position;

		if (position < fileAdapter.getFiles().size()) {
			File file = fileAdapter.getFiles().get(position);
			// A file gets either open (id 1) or choose-app (id 2), depending on whether
			// MimeMapping knows its name, plus delete. A directory gets only delete.
			if (file.isFile()) {
				MimeInfo fileType = MimeMapping.getMimeInfo(file.getName());
				if (fileType != null)
					menu.add(0, 1, 0, fileType.action);
				else
					menu.add(0, 2, 0, getString(R.string.chooseOpenWith));
				menu.add(0, 4, 0, getString(R.string.deleteFile));
			} else {
				menu.add(0, 4, 0, getString(R.string.deleteFile));
			}
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.explorer_options, menu);

		return true;
	}

	/**
	 * Back moves up one directory while possible; at the top it is passed to BackInfo.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// backToParent reports whether a move up happened; the label is then refreshed from
			// the adapter's new current directory.
			if (fileAdapter.backToParent()) {
				TextView textView = (TextView) findViewById(R.id.path);
				textView.setText(fileAdapter.getCurrentDirectory().getAbsolutePath());

				this.onContentChanged();
			} else if (BackInfo.onKeyDown(this, keyCode, event)) {
				// pass KeyEvent to BackInfo
				return true;
			}
			// The back key is always consumed, even when BackInfo does not handle it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (position < fileAdapter.getFiles().size()) {
			File file = fileAdapter.getFiles().get(position);
			// A directory opens in place and updates the path label. A file goes through
			// MimeMapping and falls back to the open-with chooser when no type is known.
			if (file.isDirectory()) {
				TextView textView = (TextView) findViewById(R.id.path);
				textView.setText(file.getAbsolutePath());
				fileAdapter.openDirectory(file);
				this.onContentChanged();
			} else {
				MimeInfo fi = MimeMapping.getMimeInfo(file.getName());
				if (fi != null) {
					Uri fileURI = Uri.fromFile(file);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(fileURI, fi.contentType);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						final String s = "没有找到可以打开"
								+ MimeMapping.getExt(file.getName()) + "文件的软件!";
						Toast.makeText(this.getApplicationContext(), s,
								Toast.LENGTH_SHORT).show();
					}

				} else {
					FileUtils.showOpenWith(file, this);
				}
			}
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.sort:
			showSortDialog();
			break;
		default:
			// Returning false lets the system handle items this activity does not recognise.
			result = false;
			break;
		}
		return result;
	}

	public void onPause() {
		super.onPause();
		// The analytics pause and resume calls are paired with these lifecycle callbacks.
		MobclickAgent.onPause(this);
		Log.e("ExplorerActivity", "onPause()");
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Log.e("ExplorerActivity", "onResume()");
	}

	public void onStop() {
		super.onStop();
		Log.e("ExplorerActivity", "onStop()");
	}
}
