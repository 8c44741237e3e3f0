package org.apache.ftpserver.interfaces;

/**
 * Finds the command for a command name.
 */
public interface ICommandFactory {

    /**
     * @return null for an unknown command.
     */
    Command getCommand(String commandName);
}
