package org.apache.ftpserver;

import java.net.InetAddress;

import org.apache.ftpserver.filesystem.NativeFileSystemManager;
import org.apache.ftpserver.ftplet.Component;
import org.apache.ftpserver.ftplet.Configuration;
import org.apache.ftpserver.ftplet.FileSystemManager;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.TransferListener;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.interfaces.ICommandFactory;
import org.apache.ftpserver.interfaces.IConnectionManager;
import org.apache.ftpserver.interfaces.IDataConnectionConfig;
import org.apache.ftpserver.interfaces.IFtpConfig;
import org.apache.ftpserver.interfaces.IMessageResource;
import org.apache.ftpserver.interfaces.ISocketFactory;

/**
 * The server's parts, each configured from the given Configuration; the data connection from its
 * "passive" subset.
 */
public class FtpConfigImpl implements IFtpConfig {
    private final Configuration configuration;
    private final FtpLogFactory logFactory = new FtpLogFactory();
    private final UserManager userManager;
    private final FileSystemManager fileSystemManager = new NativeFileSystemManager();
    private final ISocketFactory socketFactory = new DefaultSocketFactory();
    private final IDataConnectionConfig dataConnectionConfig = new DefaultDataConnectionConfig();
    private final IConnectionManager connectionManager;
    private final IMessageResource messageResource = new DefaultMessageResource();
    private final ICommandFactory commandFactory = new DefaultCommandFactory();

    public FtpConfigImpl(Configuration configuration, UserManager userManager) throws FtpException {
        this.configuration = configuration;
        this.userManager = userManager;
        connectionManager = new DefaultConnectionManager(userManager);
        configure(userManager, configuration);
        configure(fileSystemManager, configuration);
        configure(socketFactory, configuration);
        configure(dataConnectionConfig, configuration.subset("passive"));
        configure(connectionManager, configuration);
        configure(messageResource, configuration);
    }

    private void configure(Component component, Configuration config) throws FtpException {
        component.setLogFactory(logFactory);
        component.configure(config);
    }

    /**
     * @return the listener set on the Configuration, or null.
     */
    public TransferListener getTransferListener() {
        return configuration.getTransferListener();
    }

    public UserManager getUserManager() {
        return userManager;
    }

    public FileSystemManager getFileSystemManager() {
        return fileSystemManager;
    }

    public FtpLogFactory getLogFactory() {
        return logFactory;
    }

    public int getServerPort() {
        return socketFactory.getPort();
    }

    public InetAddress getServerAddress() {
        return socketFactory.getServerAddress();
    }

    public ICommandFactory getCommandFactory() {
        return commandFactory;
    }

    public IConnectionManager getConnectionManager() {
        return connectionManager;
    }

    public IDataConnectionConfig getDataConnectionConfig() {
        return dataConnectionConfig;
    }

    public IMessageResource getMessageResource() {
        return messageResource;
    }

    public ISocketFactory getSocketFactory() {
        return socketFactory;
    }

    public void dispose() {
        connectionManager.dispose();
        dataConnectionConfig.dispose();
        socketFactory.dispose();
        messageResource.dispose();
        fileSystemManager.dispose();
        userManager.dispose();
    }
}
