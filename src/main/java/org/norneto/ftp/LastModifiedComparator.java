/*
 * The arguments are swapped in Long.compare, which reverses the usual ascending time order.
 */
package org.norneto.ftp;

import java.io.File;
import java.util.Comparator;

/**
 * Newest first.
 */
public class LastModifiedComparator implements Comparator<File> {

	public int compare(File f1, File f2) {
		return Long.compare(f2.lastModified(), f1.lastModified());
	}
}
