/*
 * Lists every .apk file found on external storage and lets the user install, update, uninstall or
 * delete it. The adapter loads a cached file list (or scans the card), turns it into cheap
 * unparsed ApkInfo entries, and starts AsyncUpdate to rescan and parse everything in the
 * background, while rows still unparsed are parsed lazily in getView. Parsing sets each entry's
 * status by comparing the archive's versionCode with the installed package's. Install and
 * uninstall start system activities whose request codes encode the list position, and
 * onActivityResult re-parses that entry when they return. Parsed entries are shared through
 * filledMap so rescans reuse them.
 */
package org.norneto.ftp;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ftpserver.util.StringUtils;

public class ApkListActivity extends ListActivity {

	public static final String tag = "ApkListActivity";
	private ApkListAdapter adapter;
	private static final String dataFileName = "apk_list.dat";
	private static final int CONTEXT_MENU_INSTALL = 1, CONTEXT_MENU_UPDATE = 2,
			CONTEXT_MENU_UNINSTALL = 3, CONTEXT_MENU_DELETE = 4;
	/**
	 * Request codes carry the row position: position 5 installs as 1000005 and uninstalls as
	 * 2000005, and onActivityResult subtracts the base to get 5 back. Positions must stay below
	 * 1000000 for this decoding to hold.
	 */
	private static final int REQ_INSTALL = 1000000, REQ_UNINSTALL = 2000000, REQ_END = 3000000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		long begin = System.currentTimeMillis();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apk_list);
		EditText editText = (EditText) findViewById(R.id.search_content);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				adapter.search(v.getText().toString());
				return true;
			}
		});

		// The cache file sits in the app's private files directory; the adapter constructor reads
		// it and may start the background scan.
		File dataFile = getFileStreamPath(dataFileName);
		adapter = new ApkListAdapter(ApkListActivity.this, dataFile);

		setListAdapter(adapter);
		registerForContextMenu(getListView());
		Log.e(tag, "onCreate() use :" + (System.currentTimeMillis() - begin));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Positions beyond the full list are ignored; the status decides whether a tap installs
		// (new or newer archive) or uninstalls.
		if (position < adapter.fullApkInfos.size()) {
			ApkInfo apkInfo = (ApkInfo) adapter.getItem(position);
			if (apkInfo.status == ApkInfo.STATUS_NOT_INSTALLED
					|| apkInfo.status == ApkInfo.STATUS_UPDATE) {
				install(position, apkInfo);
			} else if (apkInfo.status == ApkInfo.STATUS_INSTALLED) {
				uninstall(position, apkInfo);
			}
		}
	}
	

	private void uninstall(int position, ApkInfo apkInfo) {
		// A "package:" URI naming the package asks the system uninstaller to remove it.
		Uri uri = Uri.fromParts("package", apkInfo.packageName, null);
		Intent intent = new Intent(Intent.ACTION_DELETE, uri);
		startActivityForResult(intent, REQ_UNINSTALL + position);
	}

	private void install(int position, ApkInfo apkInfo) {
		Uri uri = Uri.fromFile(new File(apkInfo.apkPath));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Viewing the file with the package-archive MIME type opens the system installer.
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivityForResult(intent, REQ_INSTALL + position);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is ignored: whether the user confirmed or cancelled, the entry is
		// re-parsed so its status reflects what is now installed. Codes outside both ranges go to
		// the superclass.
		if(requestCode >= REQ_UNINSTALL && requestCode < REQ_END){
			int position = requestCode - REQ_UNINSTALL;
			ApkInfo apkInfo = (ApkInfo) adapter.getItem(position);
			adapter.refillApkInfo(apkInfo);
			onContentChanged();
		}else if(requestCode >= REQ_INSTALL && requestCode < REQ_UNINSTALL){
			int position = requestCode - REQ_INSTALL;
			ApkInfo apkInfo = (ApkInfo) adapter.getItem(position);
			adapter.refillApkInfo(apkInfo);
			onContentChanged();
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position;
		// Actions follow the status: new archives offer install, installed ones uninstall, newer
		// archives both update and uninstall; the delete item is added for every row, even past
		// the list end.
		if (position < adapter.fullApkInfos.size()) {
			ApkInfo apkInfo = (ApkInfo) adapter.getItem(position);
			if (apkInfo.label != null) {
				menu.setHeaderTitle(apkInfo.label);
			} else {
				menu.setHeaderTitle("");
			}
			if (apkInfo.status == ApkInfo.STATUS_NOT_INSTALLED) {
				menu.add(0, CONTEXT_MENU_INSTALL, 0,
						getString(R.string.ApkListActivity_install));
			} else if (apkInfo.status == ApkInfo.STATUS_INSTALLED) {
				menu.add(0, CONTEXT_MENU_UNINSTALL, 0,
						getString(R.string.ApkListActivity_uninstall));
			} else if (apkInfo.status == ApkInfo.STATUS_UPDATE) {
				menu.add(0, CONTEXT_MENU_UPDATE, 0,
						getString(R.string.ApkListActivity_update));
				menu.add(0, CONTEXT_MENU_UNINSTALL, 0,
						getString(R.string.ApkListActivity_uninstall));
			}
		}

		menu.add(0, CONTEXT_MENU_DELETE, 0,
				getString(R.string.ApkListActivity_delete_apk_file));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// info.id equals the position because getItemId returns the position itself.
		int position = (int) info.id;
		boolean handled = true;
		if (position < adapter.fullApkInfos.size()) {
			ApkInfo apkInfo = (ApkInfo) adapter.getItem(position);
			switch (item.getItemId()) {
			case CONTEXT_MENU_INSTALL:
				install(position, apkInfo);
				break;
			case CONTEXT_MENU_UPDATE:
				install(position, apkInfo);
				break;
			case CONTEXT_MENU_UNINSTALL:
				uninstall(position, apkInfo);
				break;

			case CONTEXT_MENU_DELETE:
				confirmDelete(position, apkInfo);
				break;
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	private void confirmDelete(final int position,
			final ApkInfo apkInfo) {
		// Title and message name the label and the file path; only the positive button deletes,
		// while cancel and dismiss do nothing.
		String title = "删除" + apkInfo.label;
		String message = "你确定要删除" + apkInfo.apkPath + "文件吗?";
		new AlertDialog.Builder(ApkListActivity.this).setTitle(title)
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						onDelete(position, apkInfo);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).setCancelable(true).show();
	}

	private void onDelete(int position, ApkInfo apkInfo) {
		File f = new File(apkInfo.apkPath);
		// The entry leaves both lists only when the file was really removed, so the full and
		// search views agree; its filledMap entry is kept.
		if (f.delete()) {
			adapter.fullApkInfos.remove(apkInfo);
			adapter.searchedApkInfos.remove(apkInfo);
			onContentChanged();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu_apklist, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.menu_flush:
			// Refresh skips the cache and rescans the card synchronously on the UI thread, without
			// starting the background task.
			adapter.init(false, false);
			onContentChanged();
			break;
		case R.id.munu_feedback:
			MobclickAgent.openFeedbackActivity(this);
			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BackInfo sees the key first; only keys it doesn't handle reach the default handling.
		boolean handled = BackInfo.onKeyDown(this, keyCode, event);
		if (handled) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Holds the full list and the last search result and serves whichever showSearchResult
	 * selects. Entries start unparsed and are completed by fillApkInfo, either in getView or in
	 * AsyncUpdate.
	 */
	static class ApkListAdapter extends BaseAdapter {
		/**
		 * Replaced as a whole by init and by AsyncUpdate.onPostExecute, so it is not final.
		 */
		public List<ApkInfo> fullApkInfos = new ArrayList<ApkInfo>(0);
		public final List<ApkInfo> searchedApkInfos = new ArrayList<ApkInfo>(0);
		private boolean showSearchResult = false;
		/**
		 * Maps absolute APK path to parsed entry; synchronized because AsyncUpdate fills it on a
		 * background thread while getView fills it on the UI thread. getApkInfo reuses these
		 * entries so a rescan doesn't parse again.
		 */
		public final Map<String, ApkInfo> filledMap = Collections.synchronizedMap(new HashMap<String, ApkInfo>());

		ListActivity context;
		private LayoutInflater mInflater;
		private PackageManager pm;

		private File dataFile;

		public ApkListAdapter(ListActivity context, File dataFile) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
			pm = context.getPackageManager();
			this.dataFile = dataFile;

			// Reads the cached list first and starts the background update.
			init(true, true);
		}

		public void search(String keyword) {
			showSearchResult = false;
			searchedApkInfos.clear();
			// Matching is a case-insensitive substring test on the label, so "cam" finds "Camera",
			// and an empty keyword matches every parsed entry. Entries not yet parsed have no
			// applicationInfo and are skipped. After the first search the adapter stays in search
			// mode.
			for (ApkInfo apkInfo : fullApkInfos) {
				if (apkInfo.applicationInfo != null) {
					CharSequence label = apkInfo.applicationInfo.loadLabel(pm);
					if (label != null
							&& label.toString().toLowerCase()
									.indexOf(keyword.toLowerCase()) >= 0) {
						searchedApkInfos.add(apkInfo);
					}
				}
			}
			showSearchResult = true;
			context.onContentChanged();
		}

		public void init(boolean fileCache, boolean startAsyncThread) {
			List<File> apkFiles = new ArrayList<File>();
			// fileCacheSucc tells AsyncUpdate whether the list came from the cache; only then is
			// the card rescanned in the background, since a fresh scan is already current.
			boolean fileCacheSucc = true;
			if (fileCache) {
				ApkListCache sList = ApkListCache.read(dataFile);
				if (!sList.empty) {
					apkFiles = sList.apkFiles;
				}
			}
			// A missing or empty cached list falls back to a full scan of external storage.
			if (apkFiles == null || apkFiles.size() == 0) {
				apkFiles = findApksFromSD(apkFiles);
				fileCacheSucc = false;
			}
			fullApkInfos = getSimpleInfo(apkFiles);

			if (startAsyncThread) {
				// Any failure to start the task is swallowed, leaving the list as built above.
				try {
					AsyncInputParameters uInfo = new AsyncInputParameters();
					uInfo.activity = context;
					uInfo.adapter = this;
					uInfo.fileCacheSucc = fileCacheSucc;
					new AsyncUpdate().execute(uInfo);
				} catch (Throwable th) {
				}
			}
		}

		private List<ApkInfo> getSimpleInfo(List<File> apkFiles) {
			List<ApkInfo> ret = null;
			if (apkFiles != null) {
				ret = new ArrayList<ApkInfo>(apkFiles.size());
				// Sorts the caller's list in place with LastModifiedComparator before building
				// entries; a null list gives null.
				Collections.sort(apkFiles, new LastModifiedComparator());
				for (int i = 0; i < apkFiles.size(); i++) {
					File f = apkFiles.get(i);
					ApkInfo apkInfo = getApkInfo(f);
					ret.add(apkInfo);
				}
				return ret;
			}

			return ret;
		}

		private List<File> findApksFromSD(List<File> apkFiles) {
			// Nothing is scanned unless external storage is mounted; the given list is filled in
			// place and returned, and a non-empty result is written to the cache asynchronously.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				if (apkFiles == null) {
					apkFiles = new ArrayList<File>();
				}
				File sdcardRoot = Environment.getExternalStorageDirectory();
				findApks(sdcardRoot, apkFiles);
				if (apkFiles.size() > 0) {
					ApkListCache sList = new ApkListCache();
					sList.apkFiles = apkFiles;
					ApkListCache.asyncSave(sList, dataFile);
				}
			}
			return apkFiles;
		}

		private static void findApks(File root, List<File> apks) {
			// Depth-first walk; directories that can't be listed yield null and are skipped. The
			// suffix test ignores case, so "Game.APK" is found.
			if (root.isDirectory()) {
				File[] dirs = root.listFiles();
				if (dirs != null && dirs.length > 0) {
					for (File d : dirs) {
						findApks(d, apks);
					}
				}
			} else {
				if (root.getName().toLowerCase().endsWith(".apk")) {
					apks.add(root);
				}
			}
		}

		public int getCount() {
			return showSearchResult ? searchedApkInfos.size() : fullApkInfos
					.size();
		}

		public Object getItem(int position) {
			return showSearchResult ? searchedApkInfos.get(position) : fullApkInfos.get(position);
		}

		public long getItemId(int position) {
			// Returning the position makes AdapterContextMenuInfo.id equal to the row position,
			// which onContextItemSelected relies on.
			return position;
		}

		// create a new ListItem based on the current settings

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Recycled rows keep their child views in a ViewHolder so findViewById runs only once
			// per row view.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.apk_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.label = (TextView) convertView.findViewById(R.id.label);
				holder.versionNameAndSize = (TextView) convertView
						.findViewById(R.id.versionNameAndSize);
				holder.apkPath = (TextView) convertView
						.findViewById(R.id.tv_apkPath);
				holder.ivOptionsButton = (ImageView) convertView.findViewById(R.id.iv_options_button);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			
			ApkInfo apkInfo;
			if (showSearchResult) {
				apkInfo = searchedApkInfos.get(position);
			} else {
				apkInfo = fullApkInfos.get(position);
			}
			// Parses the archive on first display, at most once per entry.
			fillApkInfo(apkInfo);

			if (apkInfo.filled) {
				holder.icon.setImageDrawable(apkInfo.applicationInfo
						.loadIcon(pm));
				holder.label.setText(apkInfo.label);
				holder.versionNameAndSize.setText(apkInfo.versionName + "\t"
						+ apkInfo.size);
				
				holder.ivOptionsButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						context.openContextMenu(v);
					}
				});
			} else {
				// Unparsed rows must clear every field and the listener, since a recycled view
				// still shows the previous row's data.
				holder.icon.setImageDrawable(null);
				holder.label.setText("");
				holder.versionNameAndSize.setText("");
				holder.ivOptionsButton.setOnClickListener(null);
			}
			holder.apkPath.setText(StringUtils.getShortName(apkInfo.apkPath, 30));
			return convertView;
		}

		private ApkInfo getApkInfo(File apkPath) {
			// Returns the already parsed entry for this path when one exists; otherwise a new
			// unparsed entry with only the formatted size and absolute path.
			ApkInfo info = filledMap.get(apkPath.getAbsolutePath());
			if (info == null) {
				info = new ApkInfo();
				String[] sizeInfos = StringUtils.filesize(apkPath.length());
				info.size = sizeInfos[0] + sizeInfos[1];
				info.apkPath = apkPath.getAbsolutePath();
			}
			return info;
		}
		
		/**
		 * 尝试重新获取apk文件信息.
		 */
		public boolean refillApkInfo(ApkInfo apkInfo){
			// Clearing both flags forces fillApkInfo to parse again and recompute status; the
			// object in filledMap is the same one, so it is updated in place.
			apkInfo.filled = false;
			apkInfo.tried = false;
			return fillApkInfo(apkInfo);
		}

		public boolean fillApkInfo(ApkInfo apkInfo) {
			boolean filled;
			// tried limits parsing to once per entry: an archive that fails to parse stays
			// unfilled until refillApkInfo resets the flags.
			if (apkInfo.tried) {
				filled = apkInfo.filled;
			} else {
				apkInfo.tried = true;
				if (apkInfo.filled) {
					filled = true;
				} else {
					PackageInfo packageInfo = pm.getPackageArchiveInfo(
							apkInfo.apkPath, 0);
					filled = false;
					if (packageInfo != null) {
						apkInfo.packageName = packageInfo.packageName;
						apkInfo.versionCode = packageInfo.versionCode;
						apkInfo.versionName = packageInfo.versionName;
						// Null version names become empty so getView doesn't show "null".
						if (apkInfo.versionName == null)
							apkInfo.versionName = "";
						apkInfo.applicationInfo = packageInfo.applicationInfo;
						apkInfo.label = packageInfo.applicationInfo
								.loadLabel(pm);
						filled = true;
						apkInfo.filled = true;
						PackageInfo pInfo = null;
						try {
							pInfo = pm.getPackageInfo(apkInfo.packageName, 0);
						} catch (PackageManager.NameNotFoundException e) {
						}
						if (pInfo != null) {
							// Archive versionCode 12 over installed 10 gives STATUS_UPDATE; equal
							// or lower gives STATUS_INSTALLED; a package not installed throws
							// NameNotFoundException and gives STATUS_NOT_INSTALLED.
							if (apkInfo.versionCode > pInfo.versionCode) {
								apkInfo.status = ApkInfo.STATUS_UPDATE;
							} else {
								apkInfo.status = ApkInfo.STATUS_INSTALLED;
							}
						} else {
							apkInfo.status = ApkInfo.STATUS_NOT_INSTALLED;
						}
						// Only successfully parsed entries are stored, keyed by absolute path for
						// getApkInfo.
						filledMap.put(apkInfo.apkPath, apkInfo);
					}
				}
			}
			return filled;
		}

		static class ViewHolder {
			ImageView icon;
			TextView label;
			TextView versionNameAndSize;
			TextView apkPath;
			ImageView ivOptionsButton;
		}

	}

	/**
	 * 启动一个异步任务重新扫描并填充apk信息
	 */
	private static class AsyncUpdate extends
			AsyncTask<AsyncInputParameters, Void, AsyncRet> {
		/**
		 * Runs off the UI thread: rescans the card into a new list, builds entries (reusing parsed
		 * ones from filledMap) and parses each, so the UI thread only swaps the list. Returns null
		 * when init already scanned, so nothing is replaced.
		 */
		@Override
		protected AsyncRet doInBackground(AsyncInputParameters... params) {
			AsyncInputParameters uInfo = params[0];

			if (uInfo.fileCacheSucc) {
				List<File> apkFiles = new ArrayList<File>();
				// The return value is ignored because findApksFromSD fills apkFiles in place.
				uInfo.adapter.findApksFromSD(apkFiles);
				List<ApkInfo> apks = uInfo.adapter.getSimpleInfo(apkFiles);
				for (ApkInfo apkInfo : apks) {
					uInfo.adapter.fillApkInfo(apkInfo);
				}
				AsyncRet ret = new AsyncRet();
				ret.activity = uInfo.activity;
				ret.apks = apks;
				ret.adapter = uInfo.adapter;
				return ret;
			}

			return null;
		}

		@Override
		protected void onPostExecute(AsyncRet ret) {
			// On the UI thread, replaces the full list and refreshes; searchedApkInfos is left as
			// it was.
			if (ret != null && ret.activity != null) {
				ret.adapter.fullApkInfos = ret.apks;
				ret.activity.onContentChanged();
			}
		}
	}

	/**
	 * Passed from init to doInBackground.
	 */
	private static class AsyncInputParameters {
		ListActivity activity;
		boolean fileCacheSucc;
		ApkListAdapter adapter;
	}

	/**
	 * Carries the parsed list back to onPostExecute.
	 */
	private static class AsyncRet {
		ListActivity activity;
		List<ApkInfo> apks;
		ApkListAdapter adapter;
	}

}
