/*
 * Runs the explorer's delete with the file and list position captured when the dialog was built;
 * it fires on whichever button it is attached to, without checking which.
 */
package org.norneto.ftp;

import android.content.DialogInterface;

import java.io.File;

public class ConfirmDeleteListener implements DialogInterface.OnClickListener {
	private final ExplorerActivity activity;
	private final int position;
	private final File file;

	public ConfirmDeleteListener(ExplorerActivity activity, int position, File file) {
		this.activity = activity;
		this.position = position;
		this.file = file;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.deleteFile(position, file);
	}
}
