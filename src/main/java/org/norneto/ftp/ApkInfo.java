/*
 * Holds what the APK list shows for one archive file, plus filled and tried flags that record
 * whether and whether already the archive was parsed.
 */
package org.norneto.ftp;

import android.content.pm.ApplicationInfo;

public class ApkInfo {
	public static final int STATUS_NOT_INSTALLED = 0;
	public static final int STATUS_UPDATE = 1;
	public static final int STATUS_INSTALLED = 2;
	public CharSequence label;
	public String packageName;
	public String versionName;
	public int versionCode;
	public ApplicationInfo applicationInfo;
	public String size;
	public String apkPath;
	public int status = STATUS_NOT_INSTALLED;
	public boolean filled =false;
	public boolean tried = false;
}
