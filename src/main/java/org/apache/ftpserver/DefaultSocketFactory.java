package org.apache.ftpserver;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;

import org.apache.ftpserver.ftplet.Configuration;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.interfaces.ISocketFactory;

/**
 * The listening socket: "port" (21 when unset) on "address" (all addresses when unset).
 */
public class DefaultSocketFactory implements ISocketFactory {
    private InetAddress serverAddress;
    private int port;

    public void configure(Configuration config) throws FtpException {
        port = config.getInt("port", 21);
        String address = config.getString("address", null);
        try {
            serverAddress = address == null ? null : InetAddress.getByName(address);
        } catch (UnknownHostException e) {
            throw new FtpException("Unknown server address " + address);
        }
    }

    public InetAddress getServerAddress() {
        return serverAddress;
    }

    public int getPort() {
        return port;
    }

    public ServerSocket createServerSocket() throws Exception {
        ServerSocket socket = new ServerSocket();
        // lets a restarted server bind the port again at once
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(serverAddress, port));
        return socket;
    }

    public void dispose() {
    }

    public void setLogFactory(FtpLogFactory log) {
    }
}
