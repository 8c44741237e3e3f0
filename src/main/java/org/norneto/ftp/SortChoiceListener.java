/*
 * The chosen item index is used directly as the sort index, so the dialog's items must follow
 * FileComparator's order, 0 to 3.
 */
package org.norneto.ftp;

import android.content.DialogInterface;

public class SortChoiceListener implements DialogInterface.OnClickListener {
	private final ExplorerActivity activity;

	public SortChoiceListener(ExplorerActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.fileAdapter.setSortIndex(which);
		activity.onContentChanged();
		dialog.dismiss();
	}
}
