/*
 * Called once per login to give that user a file system view.
 */
package org.apache.ftpserver.ftplet;

/**
 * Creates each logged-in user's view of the file system.
 */
public interface FileSystemManager extends Component {

    FileSystemView createFileSystemView(User user);
}
