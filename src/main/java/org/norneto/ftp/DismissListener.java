/*
 * Closes the dialog from whichever button it is attached to, and does nothing else.
 */
package org.norneto.ftp;

import android.app.Activity;
import android.content.DialogInterface;

public class DismissListener implements DialogInterface.OnClickListener {

	public DismissListener(Activity activity) {
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
