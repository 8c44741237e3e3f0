/*
 * Parses one command line, splitting it at the first space after the whole line is trimmed.
 */
package org.apache.ftpserver.ftplet;

/**
 * One command line from the client: the command, upper case, and its argument.
 */
public class FtpRequest {
    private final String command;
    private final String argument;

    public FtpRequest(String line) {
        // For example, "  retr  my file.txt " gives "RETR" and "my file.txt", keeping the inner
        // space; "CWD   " trims to "CWD" and gets a null argument.
        line = line.trim();
        int space = line.indexOf(' ');
        if (space < 0) {
            command = line.toUpperCase();
            argument = null;
        } else {
            command = line.substring(0, space).toUpperCase();
            String arg = line.substring(space + 1).trim();
            argument = arg.length() == 0 ? null : arg;
        }
    }

    public String getCommand() {
        return command;
    }

    /**
     * @return null when the command has no argument.
     */
    public String getArgument() {
        return argument;
    }

    public boolean hasArgument() {
        return argument != null;
    }
}
