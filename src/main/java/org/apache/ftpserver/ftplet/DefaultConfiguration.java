/*
 * In-memory Configuration backed by a HashMap, reached through the shared INSTANCE. Each typed
 * getter casts the stored value to its wrapper type and throws FtpException when the key is
 * absent; each overload taking a default calls the throwing getter and substitutes the default.
 * isEmpty returns true regardless of contents, getKeys yields nothing and store writes nothing, so
 * only per-key lookups see stored values. subset creates a separate instance for "passive",
 * preloaded with a port range and an address.
 */
package org.apache.ftpserver.ftplet;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.norneto.ftp.HomeActivity;

public class DefaultConfiguration implements  Configuration {

    /**
     * The constructor is private, so code outside this class uses this instance; subset is the one
     * place that creates others.
     */
    public static final DefaultConfiguration INSTANCE = new DefaultConfiguration();
    
    /**
     * Raw map from parameter name to a String, Integer, Long, Boolean or Double. Getters cast, so
     * a value stored under another type makes the getter throw ClassCastException, not
     * FtpException.
     */
    private Map map = new HashMap();
    
    private TransferListener listener;
    
    private DefaultConfiguration() {
    }

    public boolean isEmpty() {
        return true;
    }

    public String getString(String param) throws FtpException {
        // A missing key gives null rather than an exception, so the default-taking overload tests
        // for null instead of catching.
        return (String) map.get(param);
    }

    public String getString(String param, String defaultVal) {
        String value = null;
        try {
            value = getString(param);
        }
        catch(FtpException ex) {
        }
        // Example: with "x" absent, getString("x", "y") gets null from the lookup and returns "y".
        if(value == null) {
            value = defaultVal;
        }
        return value;
    }

    public int getInt(String param) throws FtpException {
        Integer i = (Integer) map.get(param);
        if(i == null) {
            throw new FtpException();
        }
        return i.intValue();
    }

    /**
     * Only FtpException is caught, so a ClassCastException from a wrongly typed value still
     * reaches the caller.
     */
    public int getInt(String param, int defaultVal) {
        int i;
        try {
            i = getInt(param);
        }
        catch(FtpException ex) {
            i = defaultVal;
        }
        return i;
    }

    public long getLong(String param) throws FtpException {
        Long l = (Long) map.get(param);
        if(l == null) {
            throw new FtpException();
        }
        return l.longValue();
    }

    public long getLong(String param, long defaultVal) {
        long l;
        try {
            l = getLong(param);
        }
        catch(FtpException ex) {
            l = defaultVal;
        }
        return l;
    }

    public boolean getBoolean(String param) throws FtpException {
        Boolean l = (Boolean) map.get(param);
        if(l == null) {
            throw new FtpException();
        }
        return l.booleanValue();
    }

    public boolean getBoolean(String param, boolean defaultVal) {
        boolean b;
        try {
            b = getBoolean(param);
        }
        catch(FtpException ex) {
            b = defaultVal;
        }
        return b;
    }

    public double getDouble(String param) throws FtpException {
        Double d = (Double) map.get(param);
        if(d == null) {
            throw new FtpException();
        }
        return d.doubleValue();
    }

    public double getDouble(String param, double defaultVal) {
        double d;
        try {
            d = getDouble(param);
        }
        catch(FtpException ex) {
            d = defaultVal;
        }
        return d;
    }

    /**
     * The "passive" subset gets its own configuration with the passive
     * port range and address; any other prefix returns this configuration.
     */
    public Configuration subset(String param) {
        Configuration configuration;
        // Comparing the literal against param means a null prefix falls to the else branch instead
        // of throwing.
        if("passive".equals(param)) {
            configuration = new DefaultConfiguration();
            // The range is kept as one String, so whoever reads "ports" must split "8500-9500"
            // itself.
            configuration.setString("ports", "8500-9500");
            // HomeActivity.showIp is read on every call, so each passive subset holds whatever
            // value it has at that moment.
            configuration.setString("address", HomeActivity.showIp);
        }
        else {
            // Any other prefix returns this same object unfiltered, so writes through that subset
            // change this configuration too.
            configuration = this;
        }
        return configuration;
    }
    
    public Iterator getKeys() {
        return new ArrayList(1).iterator();
    }
    
     public void store(OutputStream out, String header) 
     throws IOException {
     }
     
    public void setString(String param, String value) {
        map.put(param, value);
    }
    
     public void setInt(String param, int value) 
    {
        // The int is autoboxed to Integer, the type getInt casts to, so setInt then getInt
        // round-trips; a number stored with setString would not.
        map.put(param, value);
    } 
    
    public void removeKey(String key) {
        map.remove(key);
    }

    public TransferListener getTransferListener() {
        return listener;
    }
    
    public void setTransferListener(TransferListener listener) {
        this.listener = listener;
    }

}
