/*
 * Each implementation handles one command name, reading the parsed request and replying through
 * the connection it is given.
 */
package org.apache.ftpserver.interfaces;

import java.io.IOException;

import org.apache.ftpserver.FtpConnection;
import org.apache.ftpserver.ftplet.FtpRequest;

/**
 * One FTP command: it does the work and writes the reply.
 */
public interface Command {

    void execute(FtpConnection connection, FtpRequest request) throws IOException;
}
