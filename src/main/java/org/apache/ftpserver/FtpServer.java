package org.apache.ftpserver;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Accepts connections on the configured port and serves each on a thread of its own.
 */
public class FtpServer implements Runnable {
    private final FtpConfigImpl config;
    private ServerSocket serverSocket;

    public FtpServer(FtpConfigImpl config) {
        this.config = config;
    }

    /**
     * Binds the port, then accepts on a new thread.
     */
    public synchronized void start() throws Exception {
        serverSocket = config.getSocketFactory().createServerSocket();
        new Thread(this, "FtpServer:" + config.getServerPort()).start();
        config.getLogFactory().info("Server started on port " + config.getServerPort());
    }

    public void run() {
        ServerSocket listening = serverSocket;
        while (!listening.isClosed()) {
            try {
                Socket socket = listening.accept();
                FtpConnection connection = new FtpConnection(config, socket);
                config.getConnectionManager().newConnection(connection);
                new Thread(connection, "FtpConnection:" + socket.getRemoteSocketAddress()).start();
            } catch (IOException e) {
                if (!listening.isClosed()) {
                    config.getLogFactory().error("Accept failed", e);
                }
            }
        }
    }

    /**
     * Closes the port and every connection, and disposes the parts.
     */
    public synchronized void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                config.getLogFactory().error("Close failed", e);
            }
        }
        config.dispose();
    }

    public int getServerPort() {
        return config.getServerPort();
    }
}
