/*
 * Backs the FTP commands with a real file: fullName is the virtual path shown to the client, and
 * file is the device file it maps to. Queries pass through to java.io.File, listFiles builds
 * children that share the same user, and the stream methods return RandomAccessFile objects the
 * caller must close.
 */
package org.apache.ftpserver.filesystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

import org.apache.ftpserver.ftplet.FileObject;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.util.StringUtils;

/**
 * A java.io.File under its virtual path; writing needs the user's write permission too.
 */
public class NativeFileObject implements FileObject {
    private final String fullName;
    private final File file;
    private final User user;

    public NativeFileObject(String fullName, File file, User user) {
        this.fullName = fullName;
        this.file = file;
        this.user = user;
    }

    public boolean hasReadPermission() {
        return file.canRead();
    }

    /**
     * An existing file must be writable, a new one needs a writable parent.
     */
    public boolean hasWritePermission() {
        // The user's flag is checked first, so a read-only user is refused even where the device
        // would allow writing.
        if (!user.getWritePermission()) {
            return false;
        }
        if (file.exists()) {
            return file.canWrite();
        }
        // A missing file can be created only if its real parent directory is writable; a file with
        // no parent gives false.
        File parent = file.getParentFile();
        return parent != null && parent.canWrite();
    }

    /**
     * The home directory itself can't be deleted.
     */
    public boolean hasDeletePermission() {
        return !"/".equals(fullName) && hasWritePermission();
    }

    public long getSize() {
        return file.length();
    }

    public String getOwnerName() {
        return "user";
    }

    public String getGroupName() {
        return "group";
    }

    public int getLinkCount() {
        return file.isDirectory() ? 3 : 1;
    }

    public long getLastModified() {
        return file.lastModified();
    }

    public String getFullName() {
        return fullName;
    }

    public String getShortName() {
        // StringUtils would turn "/" into an empty name, since nothing follows its last slash.
        return "/".equals(fullName) ? "/" : StringUtils.getShortName(fullName);
    }

    public boolean isHidden() {
        return file.isHidden();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public boolean isFile() {
        return file.isFile();
    }

    public boolean doesExist() {
        return file.exists();
    }

    public boolean mkdir() {
        return file.mkdir();
    }

    public boolean delete() {
        return file.delete();
    }

    public boolean move(FileObject destination) {
        // destination must be a NativeFileObject; renameTo reports a failed move as false.
        return file.renameTo(((NativeFileObject) destination).file);
    }

    /**
     * The directory's entries by name; empty for a file.
     */
    public FileObject[] listFiles() {
        String[] names = file.list();
        // list gives null for a non-directory or an unreadable one, which becomes an empty array.
        if (names == null) {
            return new FileObject[0];
        }
        // Case-sensitive natural order, so "B" sorts before "a".
        Arrays.sort(names);
        // Avoids a double slash under the root: "a" under "/" becomes "/a", and under "/docs" it
        // becomes "/docs/a".
        String parent = "/".equals(fullName) ? "" : fullName;
        FileObject[] files = new FileObject[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = new NativeFileObject(parent + "/" + names[i], new File(file, names[i]), user);
        }
        return files;
    }

    public InputStream createInputStream() throws IOException {
        return new FileInputStream(file);
    }

    /**
     * Writes from position on; the file is cut there first.
     */
    public RandomAccessFile createOutputStream(long position) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        // The file is cut or extended to position; with an 11-byte file and position 5, the first
        // 5 bytes stay and writing continues after them.
        raf.setLength(position);
        raf.seek(position);
        return raf;
    }

    public RandomAccessFile createOutputStream(boolean append) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        if (append) {
            // Append writes after the current end; otherwise the old content is cut to zero
            // length.
            raf.seek(raf.length());
        } else {
            raf.setLength(0);
        }
        return raf;
    }

    public RandomAccessFile createReadAccessFile(long fileOffset) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        // Seeking past the end is allowed; reads there return end of file.
        raf.seek(fileOffset);
        return raf;
    }
}
