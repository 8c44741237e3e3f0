/*
 * Plain mutable account bean that SingleUserManager stores; WrappedServer fills in every field
 * except write permission.
 */
package org.apache.ftpserver.usermanager;

import org.apache.ftpserver.ftplet.User;

public class BaseUser implements User {
    private String name;
    private String password;
    private boolean enabled;
    /**
     * Defaults to the device root "/" when never set.
     */
    private String homeDirectory = "/";
    /**
     * Defaults to false, and NativeFileObject refuses every write while it is false.
     */
    private boolean writePermission;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getHomeDirectory() {
        return homeDirectory;
    }

    public void setHomeDirectory(String homeDirectory) {
        this.homeDirectory = homeDirectory;
    }

    public boolean getWritePermission() {
        return writePermission;
    }

    public void setWritePermission(boolean writePermission) {
        this.writePermission = writePermission;
    }
}
