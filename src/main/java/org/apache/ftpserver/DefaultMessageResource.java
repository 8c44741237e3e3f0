package org.apache.ftpserver;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.ftpserver.ftplet.Configuration;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.interfaces.IMessageResource;

/**
 * Reply texts from messages.properties, by "code.subject", else by "code".
 */
public class DefaultMessageResource implements IMessageResource {
    private final Properties messages = new Properties();

    public void configure(Configuration config) throws FtpException {
        InputStream in = getClass().getResourceAsStream("messages.properties");
        if (in == null) {
            throw new FtpException("messages.properties not found");
        }
        try {
            messages.load(in);
            in.close();
        } catch (IOException e) {
            throw new FtpException("Cannot read messages.properties: " + e.getMessage());
        }
    }

    public String[] getAvailableLanguages() {
        return new String[] { "en" };
    }

    public Properties getMessages(String language) {
        return messages;
    }

    public String getMessage(int code, String subject, String language) {
        String message = null;
        if (subject != null) {
            message = messages.getProperty(code + "." + subject);
        }
        if (message == null) {
            message = messages.getProperty(String.valueOf(code), "");
        }
        return message;
    }

    /**
     * Replaces the texts for this run; nothing is written back.
     */
    public void save(Properties newMessages, String language) {
        messages.putAll(newMessages);
    }

    public void dispose() {
    }

    public void setLogFactory(FtpLogFactory log) {
    }
}
