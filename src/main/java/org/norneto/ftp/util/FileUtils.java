/*
 * File helpers for the explorer: recursive deletion, and handing a file to another app.
 */
package org.norneto.ftp.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

import org.norneto.ftp.R;

public class FileUtils {

	/**
	 * Deletes the directory with all it holds; true when it is gone.
	 */
	public static boolean deleteDirectory(File dir) {
		// listFiles is null when dir is a plain file, so a file passed here is simply deleted.
		File[] children = dir.listFiles();
		if (children != null) {
			// Failed deletes inside are not reported; they leave dir non-empty, so the final
			// delete returns false.
			for (File child : children) {
				if (child.isDirectory()) {
					deleteDirectory(child);
				} else {
					child.delete();
				}
			}
		}
		return dir.delete();
	}

	/**
	 * Lets the user choose an app for a file of any type.
	 */
	public static void showOpenWith(File file, Activity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The wildcard type lets the chooser offer any viewer; if none can start, a short toast
		// naming the file appears.
		intent.setDataAndType(Uri.fromFile(file), "*/*");
		try {
			activity.startActivity(Intent.createChooser(intent,
					activity.getString(R.string.chooseOpenWith)));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity.getApplicationContext(),
					"没有找到可以打开" + file.getName() + "的软件!", Toast.LENGTH_SHORT).show();
		}
	}
}
