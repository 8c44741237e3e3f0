/*
 * Supplies a ListView with files as two-line rows: the name on top and, for plain files, the size
 * and modification time below. openDirectory loads and sorts a directory, and backToParent climbs
 * one level through it. setSortIndex sorts the current list in place and refreshes the view, while
 * setFiles shows another list without sorting it.
 */
package org.norneto.ftp;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.ftpserver.util.StringUtils;
import org.norneto.ftp.comparator.FileComparator;

/**
 * The files of one directory, or a given list, in the chosen order.
 */
public class FileListAdapter extends BaseAdapter {
	private final Activity activity;
	private List<File> files = new ArrayList<File>();
	private File currentDirectory;
	private int sortIndex = FileComparator.BY_NAME;

	public FileListAdapter(Activity activity) {
		this.activity = activity;
	}

	public void openDirectory(File dir) {
		currentDirectory = dir;
		// listFiles is null for a non-directory or an unreadable one, and the list is then left
		// empty.
		File[] list = dir.listFiles();
		files = new ArrayList<File>();
		if (list != null) {
			files.addAll(Arrays.asList(list));
		}
		// Reapplies the current order, which also notifies the view.
		setSortIndex(sortIndex);
	}

	/**
	 * Opens the parent directory; false when there is none.
	 */
	public boolean backToParent() {
		// Gives null before any directory is opened and at the top of the file system.
		File parent = currentDirectory == null ? null : currentDirectory.getParentFile();
		if (parent == null) {
			return false;
		}
		openDirectory(parent);
		return true;
	}

	public File getCurrentDirectory() {
		return currentDirectory;
	}

	public List<File> getFiles() {
		return files;
	}

	public void setFiles(List<File> files) {
		// The caller's list is kept, not copied, so a later setSortIndex reorders it in place.
		this.files = files;
		notifyDataSetChanged();
	}

	public int getSortIndex() {
		return sortIndex;
	}

	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
		Collections.sort(files, new FileComparator(sortIndex));
		notifyDataSetChanged();
	}

	public int getCount() {
		return files.size();
	}

	public Object getItem(int position) {
		return files.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					android.R.layout.simple_list_item_2, parent, false);
		}
		File file = files.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(file.getName());
		String info = "";
		// Directories get an empty second line, which also clears text left over in a recycled
		// row; 1536 bytes shows as "1.5KB", then a tab and the date.
		if (file.isFile()) {
			String[] size = StringUtils.filesize(file.length());
			info = size[0] + size[1] + "\t"
					+ DateFormat.getDateTimeInstance().format(new Date(file.lastModified()));
		}
		((TextView) convertView.findViewById(android.R.id.text2)).setText(info);
		return convertView;
	}
}
