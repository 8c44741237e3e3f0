/*
 * Exposes three native lookups keyed by file path, each returning a string, backed by the fs
 * library that loads when the class initializes.
 */
package org.norneto.ftp.util;

public class FileSystem {
	static {
		System.loadLibrary("fs");
	}

	public static native String getStrMode(String filePath);

	public static native String getOwnUser(String filePath);

	public static native String getOwnGroup(String filePath);
}
