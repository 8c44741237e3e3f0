package org.apache.ftpserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.ftpserver.ftplet.FileObject;
import org.apache.ftpserver.ftplet.FileSystemView;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.TransferListener;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.interfaces.Command;
import org.apache.ftpserver.interfaces.IConnection;
import org.apache.ftpserver.interfaces.IDataConnectionConfig;

/**
 * One client: reads its commands, runs them and keeps the session (user, directory, data
 * connection).
 */
public class FtpConnection implements IConnection {
    /** The commands served before login; any other answers 530. */
    private static final Set<String> BEFORE_LOGIN = new HashSet<String>(
            Arrays.asList("USER", "PASS", "SYST", "QUIT", "NOOP"));

    private final FtpConfigImpl config;
    private final Socket socket;
    private Writer writer;
    private FtpRequest request;
    private volatile boolean closed;

    /** The name that USER gave, for PASS. */
    String loginName;
    /** RNFR's file, for RNTO. */
    FileObject renameFrom;
    /** REST's offset, for the next RETR or STOR. */
    long restartOffset;
    private User user;
    private FileSystemView fileSystemView;
    private ServerSocket passiveSocket;
    private int passivePort;
    private InetSocketAddress activeAddress;

    public FtpConnection(FtpConfigImpl config, Socket socket) {
        this.config = config;
        this.socket = socket;
    }

    public void run() {
        try {
            socket.setSoTimeout(config.getDataConnectionConfig().getMaxIdleTimeMillis());
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    socket.getInputStream(), "UTF-8"));
            writer = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
            reply(220, null);
            String line;
            while (!closed && (line = reader.readLine()) != null) {
                request = new FtpRequest(line);
                Command command = config.getCommandFactory().getCommand(request.getCommand());
                if (command == null) {
                    reply(502, null);
                } else if (user == null && !BEFORE_LOGIN.contains(request.getCommand())) {
                    reply(530, null);
                } else {
                    command.execute(this, request);
                }
            }
        } catch (IOException e) {
            if (!closed) {
                config.getLogFactory().error("Connection failed", e);
            }
        } finally {
            config.getConnectionManager().closeConnection(this);
        }
    }

    public FtpRequest getRequest() {
        return request;
    }

    public FtpConfigImpl getConfig() {
        return config;
    }

    public FileSystemView getFileSystemView() {
        return fileSystemView;
    }

    /**
     * Starts the user's session and fires its LoginEvent.
     */
    void login(User user) {
        this.user = user;
        fileSystemView = config.getFileSystemManager().createFileSystemView(user);
        TransferListener.LoginEvent event = new TransferListener.LoginEvent();
        event.hostAddr = socket.getInetAddress().getHostAddress();
        fire(event);
    }

    void fire(TransferListener.TransferEvent event) {
        TransferListener listener = config.getTransferListener();
        if (listener != null) {
            listener.onTransferEvent(event);
        }
    }

    /**
     * Writes the reply text for the code and subject, with args in place of its %s.
     */
    public void reply(int code, String subject, Object... args) throws IOException {
        String text = config.getMessageResource().getMessage(code, subject, null);
        writer.write(code + " " + String.format(text, args) + "\r\n");
        writer.flush();
    }

    /**
     * PASV: listens on a free port of the passive range and tells the client where.
     */
    void passive() throws IOException {
        closeDataConnection();
        IDataConnectionConfig dataConfig = config.getDataConnectionConfig();
        int port = dataConfig.getPassivePort();
        if (port < 0) {
            reply(425, null);
            return;
        }
        ServerSocket listening = new ServerSocket();
        try {
            listening.setReuseAddress(true);
            listening.bind(new InetSocketAddress(dataConfig.getPassiveAddress(), port), 1);
        } catch (IOException e) {
            listening.close();
            dataConfig.releasePassivePort(port);
            reply(425, null);
            return;
        }
        passiveSocket = listening;
        passivePort = port;
        StringBuilder hostPort = new StringBuilder();
        for (byte b : dataConfig.getPassiveExternalAddress().getAddress()) {
            hostPort.append(b & 0xff).append(',');
        }
        hostPort.append(port >> 8).append(',').append(port & 0xff);
        reply(227, null, hostPort);
    }

    /**
     * PORT: the next transfer connects to the client's address.
     */
    void active(InetSocketAddress address) {
        closeDataConnection();
        activeAddress = address;
    }

    /**
     * Replies 150 and opens the data connection; on failure replies 425 and returns null.
     */
    Socket openDataConnection() throws IOException {
        IDataConnectionConfig dataConfig = config.getDataConnectionConfig();
        Socket data = null;
        try {
            if (passiveSocket != null) {
                reply(150, null);
                passiveSocket.setSoTimeout(dataConfig.getMaxIdleTimeMillis());
                data = passiveSocket.accept();
            } else if (activeAddress != null) {
                reply(150, null);
                data = new Socket(activeAddress.getAddress(), activeAddress.getPort(),
                        dataConfig.getActiveLocalAddress(), dataConfig.getActiveLocalPort());
            }
        } catch (IOException e) {
            config.getLogFactory().error("Data connection failed", e);
        }
        if (data == null) {
            closeDataConnection();
            reply(425, null);
        }
        return data;
    }

    /**
     * Closes the data connection after a transfer, releases its port and replies 226, or 426
     * when the transfer failed.
     */
    void closeDataConnection(Socket data, boolean transferred) throws IOException {
        data.close();
        closeDataConnection();
        reply(transferred ? 226 : 426, null);
    }

    private void closeDataConnection() {
        if (passiveSocket != null) {
            try {
                passiveSocket.close();
            } catch (IOException e) {
                config.getLogFactory().error("Close failed", e);
            }
            config.getDataConnectionConfig().releasePassivePort(passivePort);
            passiveSocket = null;
        }
        activeAddress = null;
    }

    /**
     * Copies in to out; returns the bytes copied.
     */
    static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long count = 0;
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
            count += read;
        }
        out.flush();
        return count;
    }

    public void close() {
        closed = true;
        closeDataConnection();
        try {
            socket.close();
        } catch (IOException e) {
            config.getLogFactory().error("Close failed", e);
        }
    }
}
