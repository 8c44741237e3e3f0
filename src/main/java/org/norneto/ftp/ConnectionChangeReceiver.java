/*
 * Forwards every broadcast it receives to the NetChangeReceiver given at construction and ignores
 * the intent's content; registration decides which broadcasts arrive.
 */
package org.norneto.ftp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	private final NetChangeReceiver receiver;

	public ConnectionChangeReceiver(NetChangeReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		receiver.onChange();
	}
}
