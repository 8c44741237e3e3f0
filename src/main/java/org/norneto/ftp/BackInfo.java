/*
 * Handles Back as press twice to exit. The first press shows a toast and opens a ten-second
 * window, and a second press inside that window finishes the activity and ends the process.
 */
package org.norneto.ftp;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.Toast;

public class BackInfo {
	
	public static final long period = 10000;
	public static long firstBackTime = 0;
	
	public static boolean onKeyDown(Activity act, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(System.currentTimeMillis() - firstBackTime >= period){
				firstBackTime = System.currentTimeMillis();
				String info = act.getString(R.string.BackInfo_exitMessage, period/1000);
				Toast.makeText(act, info, Toast.LENGTH_SHORT).show();
				return true;
			}else{
				act.finish();
				System.exit(0);
			}
		}
		return false;
	}
}
