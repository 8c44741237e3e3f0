/*
 * Read-only view of the server's user and file-system managers, log factory, and listening address
 * and port.
 */
package org.apache.ftpserver.ftplet;

import java.net.InetAddress;

import org.apache.ftpserver.FtpLogFactory;

public interface FtpConfig {

    public UserManager getUserManager();
    
    public FileSystemManager getFileSystemManager();
    
    public FtpLogFactory getLogFactory();
    
    public int getServerPort();
    
    public InetAddress getServerAddress();
}
