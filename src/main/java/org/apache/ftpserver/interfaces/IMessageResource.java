package org.apache.ftpserver.interfaces;

import java.util.Properties;

import org.apache.ftpserver.ftplet.Component;
import org.apache.ftpserver.ftplet.FtpException;

/**
 * Retrieve messages from message resource.
 */
public interface IMessageResource extends Component {
    
    /**
     * Return available language array.
     */
    String[] getAvailableLanguages();

    /**
     * Get message properties.
     * @param language The language to return
     * @return the message properties for the given language
     */
    Properties getMessages(String language);

    /**
     * Get the message
     * @param code     the reply code
     * @param subject  the subject of the message
     * @param language the language of the message
     * @return the message
     */
    String getMessage(int code, String subject, String language);
    
    /**
     * Save the properties.
     */
    void save(Properties messages, String language)
    throws FtpException;
}
