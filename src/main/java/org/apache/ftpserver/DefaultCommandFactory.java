package org.apache.ftpserver;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.Channels;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.ftpserver.ftplet.FileObject;
import org.apache.ftpserver.ftplet.FileSystemView;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.TransferListener;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.interfaces.Command;
import org.apache.ftpserver.interfaces.ICommandFactory;

/**
 * The FTP commands this server serves.
 */
public class DefaultCommandFactory implements ICommandFactory {
    private static final long HALF_YEAR = 183L * 24 * 3600 * 1000;

    private final Map<String, Command> commands = new HashMap<String, Command>();

    public DefaultCommandFactory() {
        commands.put("USER", withArgument((c, r) -> {
            c.loginName = r.getArgument();
            c.reply(331, null);
        }));
        commands.put("PASS", DefaultCommandFactory::pass);
        commands.put("SYST", (c, r) -> c.reply(215, null));
        commands.put("NOOP", (c, r) -> c.reply(200, null));
        commands.put("TYPE", withArgument((c, r) -> c.reply(200, null)));
        commands.put("QUIT", (c, r) -> {
            c.reply(221, null);
            c.close();
        });
        commands.put("PWD", (c, r) -> c.reply(257, null, fs(c).getCurrentDirectory().getFullName()));
        commands.put("CWD", withArgument((c, r) -> changeDirectory(c, r.getArgument())));
        commands.put("CDUP", (c, r) -> changeDirectory(c, ".."));
        commands.put("PASV", (c, r) -> c.passive());
        commands.put("PORT", withArgument(DefaultCommandFactory::port));
        commands.put("REST", withArgument((c, r) -> {
            try {
                long offset = Long.parseLong(r.getArgument());
                if (offset < 0) {
                    throw new NumberFormatException();
                }
                c.restartOffset = offset;
                c.reply(350, "REST", offset);
            } catch (NumberFormatException e) {
                c.reply(501, null);
            }
        }));
        commands.put("LIST", (c, r) -> list(c, r, false));
        commands.put("NLST", (c, r) -> list(c, r, true));
        commands.put("RETR", withArgument(DefaultCommandFactory::retrieve));
        commands.put("STOR", withArgument((c, r) -> store(c, r, false)));
        commands.put("APPE", withArgument((c, r) -> store(c, r, true)));
        commands.put("DELE", withArgument((c, r) -> {
            FileObject file = fs(c).getFileObject(r.getArgument());
            if (file.isFile() && file.hasDeletePermission() && file.delete()) {
                TransferListener.DeleteEvent event = new TransferListener.DeleteEvent();
                event.fileName = file.getFullName();
                c.fire(event);
                c.reply(250, null);
            } else {
                c.reply(550, null);
            }
        }));
        commands.put("MKD", withArgument((c, r) -> {
            FileObject dir = fs(c).getFileObject(r.getArgument());
            if (!dir.doesExist() && dir.hasWritePermission() && dir.mkdir()) {
                TransferListener.MkdirEvent event = new TransferListener.MkdirEvent();
                event.dir = dir.getFullName();
                c.fire(event);
                c.reply(257, "MKD", dir.getFullName());
            } else {
                c.reply(550, null);
            }
        }));
        commands.put("RMD", withArgument((c, r) -> {
            FileObject dir = fs(c).getFileObject(r.getArgument());
            if (dir.isDirectory() && dir.hasDeletePermission() && dir.delete()) {
                TransferListener.RmdirEvent event = new TransferListener.RmdirEvent();
                event.dir = dir.getFullName();
                c.fire(event);
                c.reply(250, null);
            } else {
                c.reply(550, null);
            }
        }));
        commands.put("RNFR", withArgument((c, r) -> {
            FileObject file = fs(c).getFileObject(r.getArgument());
            c.renameFrom = file.doesExist() ? file : null;
            c.reply(file.doesExist() ? 350 : 550, null);
        }));
        commands.put("RNTO", withArgument(DefaultCommandFactory::renameTo));
    }

    public Command getCommand(String commandName) {
        return commands.get(commandName);
    }

    /**
     * The command, answered 501 when it comes without an argument.
     */
    private static Command withArgument(Command command) {
        return (c, r) -> {
            if (r.hasArgument()) {
                command.execute(c, r);
            } else {
                c.reply(501, null);
            }
        };
    }

    private static FileSystemView fs(FtpConnection c) {
        return c.getFileSystemView();
    }

    /**
     * The user that USER named, with its password; "anonymous" with any password while
     * anonymous login is enabled.
     */
    private static void pass(FtpConnection c, FtpRequest r) throws IOException {
        String name = c.loginName;
        if (name == null) {
            c.reply(503, null);
            return;
        }
        UserManager userManager = c.getConfig().getUserManager();
        boolean accepted = "anonymous".equals(name)
                ? c.getConfig().getConnectionManager().isAnonymousLoginEnabled()
                : userManager.authenticate(name, r.getArgument());
        User user = accepted ? userManager.getUserByName(name) : null;
        if (user == null || !user.getEnabled()) {
            c.reply(530, "PASS");
            return;
        }
        c.login(user);
        c.reply(230, null);
    }

    private static void changeDirectory(FtpConnection c, String dir) throws IOException {
        if (fs(c).changeDirectory(dir)) {
            c.reply(250, null);
        } else {
            c.reply(550, null);
        }
    }

    /**
     * PORT h1,h2,h3,h4,p1,p2
     */
    private static void port(FtpConnection c, FtpRequest r) throws IOException {
        if (!c.getConfig().getDataConnectionConfig().isActiveEnabled()) {
            c.reply(502, null);
            return;
        }
        String[] parts = r.getArgument().split(",");
        try {
            byte[] host = new byte[4];
            for (int i = 0; i < 4; i++) {
                host[i] = (byte) Integer.parseInt(parts[i].trim());
            }
            int port = Integer.parseInt(parts[4].trim()) * 256 + Integer.parseInt(parts[5].trim());
            c.active(new InetSocketAddress(InetAddress.getByAddress(host), port));
            c.reply(200, null);
        } catch (RuntimeException e) {
            c.reply(501, null);
        }
    }

    /**
     * LIST in "ls -l" form, or NLST's names only; options such as "-la" are passed over.
     */
    private static void list(FtpConnection c, FtpRequest r, boolean namesOnly) throws IOException {
        String path = r.getArgument();
        if (path != null && path.startsWith("-")) {
            int space = path.indexOf(' ');
            path = space < 0 ? null : path.substring(space + 1).trim();
        }
        FileObject file = path == null ? fs(c).getCurrentDirectory() : fs(c).getFileObject(path);
        if (!file.doesExist()) {
            c.reply(550, null);
            return;
        }
        FileObject[] files = file.isDirectory() ? file.listFiles() : new FileObject[] { file };
        StringBuilder text = new StringBuilder();
        for (FileObject f : files) {
            text.append(namesOnly ? f.getShortName() : listLine(f)).append("\r\n");
        }
        Socket data = c.openDataConnection();
        if (data == null) {
            return;
        }
        boolean sent = true;
        try {
            Writer out = new OutputStreamWriter(data.getOutputStream(),
                    c.getConfig().getDataConnectionConfig().getListEncoding());
            out.write(text.toString());
            out.flush();
        } catch (IOException e) {
            sent = false;
        }
        c.closeDataConnection(data, sent);
    }

    private static String listLine(FileObject f) {
        String permission = (f.isDirectory() ? "d" : "-") + (f.hasReadPermission() ? "r" : "-")
                + (f.hasWritePermission() ? "w" : "-") + (f.isDirectory() ? "x" : "-") + "------";
        long modified = f.getLastModified();
        String pattern = Math.abs(System.currentTimeMillis() - modified) < HALF_YEAR
                ? "MMM dd HH:mm" : "MMM dd  yyyy";
        String date = new SimpleDateFormat(pattern, Locale.US).format(new Date(modified));
        return String.format(Locale.US, "%s %3d %-8s %-8s %12d %s %s", permission,
                f.getLinkCount(), f.getOwnerName(), f.getGroupName(), f.getSize(), date,
                f.getShortName());
    }

    /**
     * RETR, from REST's offset; fires a DownloadEvent.
     */
    private static void retrieve(FtpConnection c, FtpRequest r) throws IOException {
        FileObject file = fs(c).getFileObject(r.getArgument());
        long offset = c.restartOffset;
        c.restartOffset = 0;
        if (!file.isFile() || !file.hasReadPermission()) {
            c.reply(550, null);
            return;
        }
        Socket data = c.openDataConnection();
        if (data == null) {
            return;
        }
        long start = System.currentTimeMillis();
        long count = -1;
        try (RandomAccessFile in = file.createReadAccessFile(offset)) {
            count = FtpConnection.copy(Channels.newInputStream(in.getChannel()),
                    data.getOutputStream());
        } catch (IOException e) {
            c.getConfig().getLogFactory().error("RETR failed", e);
        }
        if (count >= 0) {
            TransferListener.DownloadEvent event = new TransferListener.DownloadEvent();
            event.fileName = file.getFullName();
            event.fileSize = count;
            event.usedTime = System.currentTimeMillis() - start;
            c.fire(event);
        }
        c.closeDataConnection(data, count >= 0);
    }

    /**
     * STOR, from REST's offset (the file is cut there), or APPE; fires a StoreEvent.
     */
    private static void store(FtpConnection c, FtpRequest r, boolean append) throws IOException {
        FileObject file = fs(c).getFileObject(r.getArgument());
        long offset = c.restartOffset;
        c.restartOffset = 0;
        if (file.isDirectory() || !file.hasWritePermission()) {
            c.reply(550, null);
            return;
        }
        Socket data = c.openDataConnection();
        if (data == null) {
            return;
        }
        long start = System.currentTimeMillis();
        long count = -1;
        try (RandomAccessFile out = append ? file.createOutputStream(true)
                : file.createOutputStream(offset)) {
            count = FtpConnection.copy(data.getInputStream(),
                    Channels.newOutputStream(out.getChannel()));
        } catch (IOException e) {
            c.getConfig().getLogFactory().error("STOR failed", e);
        }
        if (count >= 0) {
            TransferListener.StoreEvent event = new TransferListener.StoreEvent();
            event.storePath = file.getFullName();
            event.fileSize = count;
            event.usedTime = System.currentTimeMillis() - start;
            c.fire(event);
        }
        c.closeDataConnection(data, count >= 0);
    }

    /**
     * RNTO, after RNFR; fires a RenameEvent.
     */
    private static void renameTo(FtpConnection c, FtpRequest r) throws IOException {
        FileObject from = c.renameFrom;
        c.renameFrom = null;
        if (from == null) {
            c.reply(503, null);
            return;
        }
        FileObject to = fs(c).getFileObject(r.getArgument());
        if (from.hasDeletePermission() && to.hasWritePermission() && from.move(to)) {
            TransferListener.RenameEvent event = new TransferListener.RenameEvent();
            event.oldFileName = from.getFullName();
            event.newFileName = to.getFullName();
            c.fire(event);
            c.reply(250, null);
        } else {
            c.reply(550, null);
        }
    }
}
