/*
 * Client connection that runs as a Runnable, can be closed and exposes its current request.
 */
package org.apache.ftpserver.interfaces;

import org.apache.ftpserver.ftplet.FtpRequest;

public interface IConnection extends Runnable {
    
    public void close();
    
    public FtpRequest getRequest();
}
