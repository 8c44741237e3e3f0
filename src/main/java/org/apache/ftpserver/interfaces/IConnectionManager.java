package org.apache.ftpserver.interfaces;

import java.util.List;

import org.apache.ftpserver.ftplet.Component;

/**
 * <p>
 * This manages all FTP connections.
 * </p>
 */
public interface IConnectionManager extends Component {

    /**
     * <p>
     * This returns the maximum number of Connections.
     * </p>
     *
     * @return int the maximum number of Connections
     */
    int getMaxConnections();

    /**
     * <p>
     * This will close the given Connection.
     * </p>
     */
    void closeConnection(IConnection connection);

    /**
     * <p>
     * This will close all Connections.
     * </p>
     */
    void closeAllConnections();

    /**
     * <p>
     * This is used to register a new Connection with this ConnectionManager.
     * </p>
     */
    void newConnection(IConnection connection);

    /**
     * <p>
     * This is called to notify this ConnectionManager that the given
     * {@link IConnection} has been updated.
     * </p>
     */
    void updateConnection(IConnection connection);

    /**
     * <p>
     * Set the {@link ConnectionManagerObserver} that will be notified whenever a
     * Connection is opened, updated or closed.
     * </p>
     */
    void setObserver(final ConnectionManagerObserver observer);

    /**
     * Returns an untyped List. Callers must cast each element themselves.
     */
    List getAllConnections();

    /**
     * Cap on anonymous logins, separate from the overall login cap below.
     */
    int getMaxAnonymousLogins();

    /**
     * Overall login cap. It is distinct from getMaxConnections, which limits connections whether
     * or not they have logged in.
     */
    int getMaxLogins();

    boolean isAnonymousLoginEnabled();

}
