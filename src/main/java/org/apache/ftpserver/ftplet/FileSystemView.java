/*
 * Commands resolve every client path through these methods, so changing the current directory
 * changes what later relative names refer to.
 */
package org.apache.ftpserver.ftplet;

/**
 * One user's file system: virtual paths ("/a/b") below the home directory, and the current
 * directory that relative paths start from.
 */
public interface FileSystemView {

    FileObject getCurrentDirectory();

    /**
     * @return false when the directory does not exist; the current directory stays.
     */
    boolean changeDirectory(String dir);

    FileObject getFileObject(String file);
}
