/*
 * Adds the internal parts to the public server configuration: command factory, connection manager,
 * data connection settings, messages and socket factory, plus a dispose step.
 */
package org.apache.ftpserver.interfaces;

import org.apache.ftpserver.ftplet.FtpConfig;

public interface IFtpConfig extends FtpConfig {

    public void dispose();
    
    public ICommandFactory getCommandFactory();
    
    public IConnectionManager getConnectionManager();
    
    public IDataConnectionConfig getDataConnectionConfig();
    
    public IMessageResource getMessageResource();
    
    public ISocketFactory getSocketFactory();
}
