/*
 * Component giving the listening address and port and creating the server socket; creation may
 * throw any Exception.
 */
package org.apache.ftpserver.interfaces;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.apache.ftpserver.ftplet.Component;

/**
 * Socket factory.
 */
public interface ISocketFactory extends Component {
    
     InetAddress getServerAddress();
    
     int getPort();
    
     ServerSocket createServerSocket() throws Exception; 
}
