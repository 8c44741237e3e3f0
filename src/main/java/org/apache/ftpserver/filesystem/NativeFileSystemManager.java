/*
 * Hands every user a fresh NativeFileSystemView over the device's files; it holds no state, so
 * configuring, disposing and taking a log factory do nothing.
 */
package org.apache.ftpserver.filesystem;

import org.apache.ftpserver.FtpLogFactory;
import org.apache.ftpserver.ftplet.Configuration;
import org.apache.ftpserver.ftplet.FileSystemManager;
import org.apache.ftpserver.ftplet.FileSystemView;
import org.apache.ftpserver.ftplet.User;

/**
 * Serves the device's own file system.
 */
public class NativeFileSystemManager implements FileSystemManager {

    public FileSystemView createFileSystemView(User user) {
        return new NativeFileSystemView(user);
    }

    public void configure(Configuration config) {
    }

    public void dispose() {
    }

    public void setLogFactory(FtpLogFactory log) {
    }
}
