package org.apache.ftpserver.ftplet;

import org.apache.ftpserver.FtpLogFactory;

/**
 * Lifecycle shared by server parts: configure loads resources before use, and dispose releases
 * them afterwards.
 */
public interface Component {
    /**
     * Configure (load the necessary resources) using
     * the supplied configuration.
     */
    void configure(Configuration config) throws FtpException;
    
    /**
     * Dispose or release the component.
     */
    void dispose();
    
    /**
     * Set the ftp server log factory used by the component
     * to log events.
     * @param log the log factory
     */
    void setLogFactory(FtpLogFactory log); 
}
