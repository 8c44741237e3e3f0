/*
 * Orders the explorer's files ascending by the chosen key; an unknown index falls back to name
 * order, ignoring case.
 */
package org.norneto.ftp.comparator;

import java.io.File;
import java.util.Comparator;

import org.norneto.ftp.mime.MimeMapping;

/**
 * The explorer's orders, by index: 0 name, 1 modified time, 2 size, 3 type (the extension).
 */
public class FileComparator implements Comparator<File> {
	public static final int BY_NAME = 0, BY_MODIFIED = 1, BY_SIZE = 2, BY_TYPE = 3;

	private final int sortIndex;

	public FileComparator() {
		this(BY_NAME);
	}

	public FileComparator(int sortIndex) {
		this.sortIndex = sortIndex;
	}

	public int compare(File f1, File f2) {
		switch (sortIndex) {
		case BY_MODIFIED:
			// Oldest first, the reverse of LastModifiedComparator.
			return Long.compare(f1.lastModified(), f2.lastModified());
		case BY_SIZE:
			return Long.compare(f1.length(), f2.length());
		case BY_TYPE:
			// String.valueOf turns a null extension into the text "null", so compareToIgnoreCase
			// never receives null.
			return String.valueOf(MimeMapping.getExt(f1.getName())).compareToIgnoreCase(
					String.valueOf(MimeMapping.getExt(f2.getName())));
		default:
			return f1.getName().compareToIgnoreCase(f2.getName());
		}
	}
}
