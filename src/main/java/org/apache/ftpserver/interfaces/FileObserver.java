/*
 * Callback for file deletions, uploads, downloads and directory removal or creation, each tied to
 * the connection that caused it; uploads and downloads also carry a byte count.
 */
package org.apache.ftpserver.interfaces;

import org.apache.ftpserver.ftplet.FileObject;

public interface FileObserver {
    void notifyDelete(IConnection connection, FileObject file);
    
    void notifyUpload(IConnection connection, FileObject file, long fileSize);
    
    void notifyDownload(IConnection connection, FileObject file, long fileSize);
    
    void notifyRmdir(IConnection connection, FileObject file);
    
    void notifyMkdir(IConnection connection, FileObject file);
}
