/*
 * Checked exception for FTP failures, with or without a message.
 */
package org.apache.ftpserver.ftplet;

public class FtpException extends Exception {

    public FtpException() {
    }

    public FtpException(String message) {
        super(message);
    }
}
