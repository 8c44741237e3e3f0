package org.apache.ftpserver.interfaces;

import java.net.InetAddress;

import org.apache.ftpserver.ftplet.Component;

/**
 * Data connection configuration: the available data ports and the
 * addresses to use in passive and active mode.
 */
public interface IDataConnectionConfig extends Component {

    /**
     * <p>
     * Get an available Passive TCP/IP data port.
     * </p>
     *
     * @return int an available port number
     */
    int getPassivePort();

    /**
     * <p>
     * This is a <b>Passive</b> connection only.
     * </p>
     * <p>
     * This releases a port that is no longer being used so other connections
     * can use it.
     * </p>
     *
     * @param port the port that is no longer being used.
     * @see #getPassivePort()
     */
    void releasePassivePort(int port);

    /**
     * <p>
     * This returns the address that this server is listening on
     * when in <b>Passive</b> mode.
     * </p>
     *
     * @return the InetAddress that this server listens on.
     */
    InetAddress getPassiveAddress();

    /**
     * 对应passive + external mode
     */
    InetAddress getPassiveExternalAddress();

    /**
     * <p>
     * This checks if the data connection should validate the IP address of the
     * client that is trying to connect.
     * </p>
     */
    boolean isActiveIpCheck();

    /**
     * @return The port that must be used when in <b>Active</b> mode.
     */
    int getActiveLocalPort();

    /**
     * <p>
     * This returns the IP address to use when in <b>Active</b> mode.
     * </p>
     *
     * @return The InetAddress to use when in <b>Active</b> mode.
     */
    InetAddress getActiveLocalAddress();

    /**
     * <p>
     * Get the name of <code>LIST</code> file encoding
     * </p>
     */
    String getListEncoding();

    boolean isEnableBonjour();

    /**
     * Reports whether active mode may be used. getActiveLocalPort and getActiveLocalAddress apply
     * only in that mode.
     */
    boolean isActiveEnabled();

    /**
     * Returned as an int, so the largest expressible value is Integer.MAX_VALUE. Implementations
     * must not return a larger limit.
     */
    int getMaxIdleTimeMillis();
}
