/*
 * Abstraction over one file or directory seen by the server: permission checks, listing metadata
 * (size, owner, group, link count, time), operations that report success as a boolean, and
 * factories for streams that read or write content from a given position.
 */
package org.apache.ftpserver.ftplet;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public interface FileObject {
    boolean hasReadPermission();
    
    boolean hasWritePermission();
    
    boolean hasDeletePermission();
    
    long getSize();
    
    String getOwnerName();
    
    String getGroupName();
    
    int getLinkCount();
    
    long getLastModified(); 
    
    String getFullName();
    
    String getShortName();
    
    boolean isHidden();
    
    boolean isDirectory();
    
    boolean isFile();
    
    boolean doesExist();
    
    boolean mkdir();
    
    boolean delete();
    
    boolean move(FileObject destination);
    
    FileObject[] listFiles();
    
    InputStream createInputStream() throws IOException;
    
    RandomAccessFile createOutputStream(long position) throws IOException;
    
    /**
     * Second overload of createOutputStream, chosen by an append flag instead of a byte position;
     * both return a RandomAccessFile.
     */
    RandomAccessFile createOutputStream(boolean append) throws IOException;
    
    RandomAccessFile createReadAccessFile(long fileOffset) throws IOException;
}
