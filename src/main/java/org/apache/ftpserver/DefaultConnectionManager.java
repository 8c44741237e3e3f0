package org.apache.ftpserver;

import java.util.ArrayList;
import java.util.List;

import org.apache.ftpserver.ftplet.Configuration;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.interfaces.ConnectionManagerObserver;
import org.apache.ftpserver.interfaces.IConnection;
import org.apache.ftpserver.interfaces.IConnectionManager;

/**
 * Keeps the open connections and tells the observer, if one is set.
 */
public class DefaultConnectionManager implements IConnectionManager {
    private final List<IConnection> connections = new ArrayList<IConnection>();
    private final UserManager userManager;
    private ConnectionManagerObserver observer;
    private FtpLogFactory log;

    public DefaultConnectionManager(UserManager userManager) {
        this.userManager = userManager;
    }

    public void configure(Configuration config) {
    }

    public void setLogFactory(FtpLogFactory log) {
        this.log = log;
    }

    /**
     * The limits are not enforced.
     */
    public int getMaxConnections() {
        return Integer.MAX_VALUE;
    }

    public int getMaxAnonymousLogins() {
        return Integer.MAX_VALUE;
    }

    public int getMaxLogins() {
        return Integer.MAX_VALUE;
    }

    /**
     * True while the user manager holds the user "anonymous".
     */
    public boolean isAnonymousLoginEnabled() {
        return userManager.getUserByName("anonymous") != null;
    }

    public void newConnection(IConnection connection) {
        synchronized (connections) {
            connections.add(connection);
        }
        log.info("Connection opened, " + connections.size() + " open");
        if (observer != null) {
            observer.openedConnection(connection);
        }
    }

    public void updateConnection(IConnection connection) {
        if (observer != null) {
            observer.updatedConnection(connection);
        }
    }

    public void closeConnection(IConnection connection) {
        boolean removed;
        synchronized (connections) {
            removed = connections.remove(connection);
        }
        connection.close();
        if (removed && observer != null) {
            observer.closedConnection(connection);
        }
    }

    public void closeAllConnections() {
        for (Object connection : getAllConnections()) {
            closeConnection((IConnection) connection);
        }
    }

    public void setObserver(ConnectionManagerObserver observer) {
        this.observer = observer;
    }

    public List getAllConnections() {
        synchronized (connections) {
            return new ArrayList<IConnection>(connections);
        }
    }

    public void dispose() {
        closeAllConnections();
    }
}
