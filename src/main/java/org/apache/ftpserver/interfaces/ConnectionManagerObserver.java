package org.apache.ftpserver.interfaces;

/**
 * <p>
 * Follows the opening, updating and closing of connections.
 * </p>
 */
public interface ConnectionManagerObserver {

    void openedConnection(IConnection connection);

    /**
     * Called when the manager is told, through updateConnection, that a connection changed.
     */
    void updatedConnection(IConnection connection);

    void closedConnection(IConnection connection);

}
