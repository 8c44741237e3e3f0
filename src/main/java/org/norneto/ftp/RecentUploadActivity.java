/*
 * Shows recently uploaded files whose paths arrive in the launching intent's recent_files string
 * array. Paths that no longer exist are dropped, and the rest are sorted with FileComparator and
 * handed to a FileListAdapter. Tapping a directory browses into it through the same adapter, and
 * tapping a file opens it by MIME type or through a chooser. The clean menu item empties the
 * displayed list.
 */
package org.norneto.ftp;

import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.norneto.ftp.comparator.FileComparator;
import org.norneto.ftp.mime.MimeInfo;
import org.norneto.ftp.mime.MimeMapping;
import org.norneto.ftp.util.FileUtils;

import com.mobclick.android.MobclickAgent;

public class RecentUploadActivity extends ListActivity {
	private FileListAdapter fileAdapter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.explorer_list);

		TextView textView = (TextView) findViewById(R.id.path);
		textView.setText("最近上传的文件");

		// The extra must be present; a path is kept only if its file still exists on disk.
		String[] pathes = getIntent().getStringArrayExtra("recent_files");
		List<File> files = new ArrayList<File>();
		for (String path : pathes) {
			File f = new File(path);
			if (f.exists()) {
				files.add(f);
			}
		}
		Collections.sort(files, new FileComparator());
		
		fileAdapter = new FileListAdapter(this);
		// The adapter is given this explicit list instead of reading a directory.
		fileAdapter.setFiles(files);

		setListAdapter(fileAdapter);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.recent_upload_options, menu);

		return true;
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (position < fileAdapter.getFiles().size()) {
			File file = fileAdapter.getFiles().get(position);
			if (file.isDirectory()) {
				TextView textView = (TextView) findViewById(R.id.path);
				textView.setText(file.getAbsolutePath());
				// Browsing into a folder replaces the recent list in the adapter, and the header
				// changes from the recent-files title to the folder path.
				fileAdapter.openDirectory(file);
				onContentChanged();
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
		// Clearing swaps in a new empty list and notifies the adapter. Only the displayed list is
		// emptied; no file is deleted and the intent's paths stay as they were.
		case R.id.clean:
			ArrayList<File> recentFile = new ArrayList<File>();
			fileAdapter.setFiles(recentFile);
			fileAdapter.notifyDataSetChanged();
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

	public void onPause() {
		super.onPause();

		// Paired with the analytics call in onResume for session tracking.
		MobclickAgent.onPause(this);
	}

	public void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
	}
}
