/*
 * Sends server messages to the Android log under one shared tag: progress as info, failures as
 * errors with the stack trace attached.
 */
package org.apache.ftpserver;

import android.util.Log;

/**
 * Handed to every server component; writes to android.util.Log.
 */
public class FtpLogFactory {
    private static final String TAG = "ftpserver";

    public void info(String message) {
        Log.i(TAG, message);
    }

    public void error(String message, Throwable t) {
        Log.e(TAG, message, t);
    }
}
