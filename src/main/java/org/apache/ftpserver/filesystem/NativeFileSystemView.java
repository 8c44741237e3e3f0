/*
 * Turns client paths into normalized virtual paths and maps them under the user's home directory
 * on the device. currentDirectory always holds such a normalized absolute path. Every lookup and
 * directory change goes through toVirtualPath, so the result never names anything above root.
 */
package org.apache.ftpserver.filesystem;

import java.io.File;
import java.util.LinkedList;

import org.apache.ftpserver.ftplet.FileObject;
import org.apache.ftpserver.ftplet.FileSystemView;
import org.apache.ftpserver.ftplet.User;

/**
 * The user's home directory is "/"; no path climbs above it.
 */
public class NativeFileSystemView implements FileSystemView {
    private final User user;
    private final File root;
    private String currentDirectory = "/";

    public NativeFileSystemView(User user) {
        this.user = user;
        root = new File(user.getHomeDirectory());
    }

    public FileObject getCurrentDirectory() {
        return getFileObject(currentDirectory);
    }

    public boolean changeDirectory(String dir) {
        String path = toVirtualPath(dir);
        // The current directory moves only when the mapped real path is an existing directory.
        if (!new File(root, path).isDirectory()) {
            return false;
        }
        currentDirectory = path;
        return true;
    }

    public FileObject getFileObject(String file) {
        String path = toVirtualPath(file);
        return new NativeFileObject(path, new File(root, path), user);
    }

    /**
     * The absolute virtual path of name, which is absolute or relative to the current directory.
     */
    private String toVirtualPath(String name) {
        LinkedList<String> segments = new LinkedList<String>();
        // name must not be null. With current directory "/docs", "../a/./b" becomes
        // "/docs/../a/./b" and then "/a/b"; at the top ".." is dropped, so "/../x" becomes "/x".
        String path = name.startsWith("/") ? name : currentDirectory + "/" + name;
        for (String segment : path.split("/")) {
            if (segment.equals("..")) {
                if (!segments.isEmpty()) {
                    segments.removeLast();
                }
            } else if (segment.length() > 0 && !segment.equals(".")) {
                segments.add(segment);
            }
        }
        return "/" + String.join("/", segments);
    }
}
