/*
 * Runs the FTP listener. start opens the server socket through the configuration's socket factory
 * and starts a thread on run, which accepts until that socket is closed. Each accepted socket
 * becomes an FtpConnection, registered with the connection manager before it runs on its own
 * thread. stop closes the socket to end that loop, waits for the thread, and then disposes the
 * configuration.
 */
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
    private Thread acceptor;

    public FtpServer(FtpConfigImpl config) {
        this.config = config;
    }

    /**
     * Binds the port, then accepts on a new thread.
     */
    public synchronized void start() throws Exception {
        serverSocket = config.getSocketFactory().createServerSocket();
        acceptor = new Thread(this, "FtpServer:" + config.getServerPort());
        acceptor.start();
        config.getLogFactory().info("Server started on port " + config.getServerPort());
    }

    public void run() {
        // A local copy, so the loop always watches the socket it began with.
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
                // the port is free only once the accepting thread has left accept()
                acceptor.join();
            } catch (IOException e) {
                config.getLogFactory().error("Close failed", e);
            } catch (InterruptedException e) {
                // Keeps the interrupt visible to the caller; dispose below still runs.
                Thread.currentThread().interrupt();
            }
        }
        config.dispose();
    }

    public int getServerPort() {
        return config.getServerPort();
    }
}
