/*
 * The file system view reads the home directory from it, and file objects read the write
 * permission.
 */
package org.apache.ftpserver.ftplet;

/**
 * A user account: name, password, home directory and write permission.
 */
public interface User {

    String getName();

    String getPassword();

    boolean getEnabled();

    String getHomeDirectory();

    boolean getWritePermission();

    void setWritePermission(boolean writePermission);
}
