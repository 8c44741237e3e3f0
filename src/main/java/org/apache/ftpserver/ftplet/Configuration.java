package org.apache.ftpserver.ftplet;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

/**
 * This is an interface for retrieving configuration information.
 */
public interface Configuration {
    
    /**
     * Reports whether the configuration holds no values. DefaultConfiguration returns true
     * whatever its map holds, so after setString or setInt this still answers true there. Do not
     * use it to decide whether lookups can succeed; query the parameter and use a default instead.
     */
    boolean isEmpty();
    
    /**
     * Retrieve a parameter value.
     * @param param The name of the parameter to retrieve.
     * @return The parameter value.
     */
    String getString(String param) 
    throws FtpException;

    /**
     * Retrieve a parameter value.
     * @param param The name of the parameter to retrieve.
     * @param defaultVal The default value to return if the parameter is missing/invalid.
     * @return The parameter value.  If the value was not found, the default value will be returned instead.
     */
    String getString(String param, String defaultVal);


    /**
     * Retrieves a parameter as an integer.
     * @param param The name of the parameter to retrieve.
     * @return The parameter value.
     * @exception FtpException A problem occurred retrieving the configuration
     * parameter.
     */
    int getInt(String param) throws FtpException;

    /**
     * Retrieves a parameter as an integer.
     * @param param The name of the parameter to retrieve.
     * @param defaultVal The default value to return if the parameter is missing/invalid.
     * @return The parameter value.
     */
    int getInt(String param, int defaultVal);


    /**
     * Retrieves a parameter as a long.
     * @param param The name of the parameter to retrieve.
     * @return The parameter value.
     * @exception FtpException A problem occurred retrieving the configuration
     * parameter.
     */
    long getLong(String param) throws FtpException;

    /**
     * Retrieves a parameter as a long.
     * @param param The name of the parameter to retrieve.
     * @param defaultVal The default value to return if the parameter is missing/invalid.
     * @return The parameter value.
     */
    long getLong(String param, long defaultVal);


    /**
     * Retrieves a parameter as a double.
     * @param param The name of the parameter to retrieve.
     * @return The parameter value.
     * @exception FtpException A problem occurred retrieving the configuration
     * parameter.
     */
    double getDouble(String param) throws FtpException;

    /**
     * Retrieves a parameter as a double.
     * @param param The name of the parameter to retrieve.
     * @param defaultVal The default value to return if the parameter is missing/invalid.
     * @return The parameter value.
     */
    double getDouble(String param, double defaultVal);


    /**
     * Retrieves a parameter as a boolean.
     * @param param The name of the parameter to retrieve.
     * @return The parameter value.
     * @exception FtpException A problem occurred retrieving the configuration
     * parameter.
     */
    boolean getBoolean(String param) throws FtpException;

    /**
     * Retrieves a parameter as a boolean.
     * @param param The name of the parameter to retrieve.
     * @param defaultVal The default value to return if the parameter is missing/invalid.
     * @return The parameter value.
     */
    boolean getBoolean(String param, boolean defaultVal);
    
    /**
     * Retrieve a Configuration subset tied to a specific prefix.
     * @param prefix The prefix for the requested Configuration.
     */
    Configuration subset(String prefix);
    
    /**
     * Returns the parameter names as an untyped Iterator. DefaultConfiguration always returns an
     * empty iterator, even when values have been stored. Code that enumerates keys, for example to
     * copy or store a configuration, will therefore see nothing from it. Values there are
     * reachable only by asking for a known name.
     */
    Iterator getKeys();
    
    /**
     * Store the current configuration.
     */
     void store(OutputStream out, String header) throws IOException; 
     
     /**
     * Set string value
     */
     void setString(String param, String value);
     
     /**
     * Remove key
     */
     void removeKey(String key);
     
     /**
     * Get transfer listener.
     */
     TransferListener getTransferListener();
     
     /**
     * Set transfer listener.
     */
     void setTransferListener(TransferListener listener);
}
