/*
 * Shows the app's preference screen from R.xml.setting, using the older PreferenceActivity API;
 * its deprecation warning is suppressed.
 */
package org.norneto.ftp;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SettingActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting);
	}
}
