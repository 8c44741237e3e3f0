/*
 * Stand-in for the MobclickAgent analytics and feedback service, which can't be had here: each
 * call is only logged, nothing is sent and no feedback screen opens.
 */
package com.mobclick.android;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onEvent(Context context, String event) {
		Log.i(TAG, "onEvent " + event);
	}

	public static void openFeedbackActivity(Context context) {
		Log.i(TAG, "openFeedbackActivity");
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume");
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause");
	}
}
