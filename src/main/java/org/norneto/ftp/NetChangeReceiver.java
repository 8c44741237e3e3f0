/*
 * Callback that ConnectionChangeReceiver invokes each time it receives a broadcast.
 */
package org.norneto.ftp;

public interface NetChangeReceiver {
	void onChange();
}
