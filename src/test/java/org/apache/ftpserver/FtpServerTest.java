/*
 * Runs the server end to end the way HomeActivity starts it through WrappedServer, against a
 * temporary "sdcard" folder, and drives it with commons-net's FTPClient over loopback. Each test
 * calls start with its own anonymous, read-only and home choices. Every transfer-listener event is
 * collected in events so tests can check what the server reported, and tearDown stops the server
 * so the next test can bind again.
 */
package org.apache.ftpserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.ftpserver.ftplet.DefaultConfiguration;
import org.apache.ftpserver.ftplet.TransferListener;
import org.apache.ftpserver.ftplet.TransferListener.TransferEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.norneto.ftp.HomeActivity;
import org.norneto.ftp.WrappedServer;
import org.robolectric.RobolectricTestRunner;

/**
 * The server as HomeActivity starts it, through WrappedServer, with commons-net's FTP client.
 */
@RunWith(RobolectricTestRunner.class)
public class FtpServerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final WrappedServer server = new WrappedServer();
    /**
     * Events are added from server threads while the test thread reads them, so the list must be
     * safe for concurrent use.
     */
    private final List<TransferEvent> events = new CopyOnWriteArrayList<TransferEvent>();
    private File root;
    private int port;

    @Before
    public void setUp() throws IOException {
        HomeActivity.showIp = "127.0.0.1";
        root = tmp.newFolder("sdcard");
        // Binding port 0 gets a free port from the system, and closing it at once leaves that port
        // for the server to bind.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void start(boolean anonymous, boolean readOnly, boolean sdcardAsRoot) {
        // A shared instance, so each start overwrites the port and listener left by the previous
        // test.
        DefaultConfiguration conf = DefaultConfiguration.INSTANCE;
        conf.setInt("port", port);
        conf.setTransferListener(events::add);
        // The home is the sdcard folder when sdcardAsRoot is set, else the device root "/".
        server.start(conf, "admin", "secret", anonymous, readOnly, sdcardAsRoot, root.getAbsolutePath());
        assertTrue(server.serverStarted);
    }

    private FTPClient connect() throws IOException {
        FTPClient client = new FTPClient();
        client.connect("127.0.0.1", port);
        assertEquals(220, client.getReplyCode());
        return client;
    }

    private FTPClient login() throws IOException {
        FTPClient client = connect();
        assertTrue(client.login("admin", "secret"));
        // Every test that logs in uses passive mode unless it switches afterwards, as activeMode
        // does.
        client.enterLocalPassiveMode();
        client.setFileType(FTP.BINARY_FILE_TYPE);
        return client;
    }

    private <T extends TransferEvent> T lastEvent(Class<T> type) {
        // Searches back from the newest event, so the latest event of that type wins.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (type.isInstance(events.get(i))) {
                return type.cast(events.get(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private String read(FTPClient client, String path) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(client.retrieveFile(path, out));
        return out.toString("UTF-8");
    }

    private static ByteArrayInputStream bytes(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    private String content(String name) throws IOException {
        return new String(Files.readAllBytes(new File(root, name).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void loginAsUserOrAnonymousAndOnlyThen() throws IOException {
        start(true, false, true);
        FTPClient client = connect();
        // Before login, an unknown command gets 502, PWD needs a login (530), SYST is allowed
        // (215), and PASS without USER is out of order (503).
        assertEquals(502, client.sendCommand("XYZ"));
        assertEquals(530, client.sendCommand("PWD"));
        assertEquals(215, client.sendCommand("SYST"));
        assertEquals(503, client.sendCommand("PASS", "secret"));
        assertFalse(client.login("admin", "wrong"));
        assertEquals(530, client.getReplyCode());
        assertTrue(client.login("admin", "secret"));
        assertEquals("127.0.0.1", lastEvent(TransferListener.LoginEvent.class).hostAddr);
        // The anonymous account logs in on a fresh connection with an e-mail style password.
        assertTrue(connect().login("anonymous", "someone@example.com"));
        // Exactly two events by now, one for each successful login.
        assertEquals(2, events.size());
        server.stop();

        // Restarted without anonymous: that account is refused, while the named user still logs
        // in.
        start(false, false, true);
        assertFalse(connect().login("anonymous", "someone@example.com"));
        assertTrue(connect().login("admin", "secret"));
    }

    @Test
    public void moveAboutAndListBelowTheHome() throws IOException {
        Files.write(new File(root, "a.txt").toPath(), "hello".getBytes());
        // Written one level above the home folder, to show that no path reaches it.
        Files.write(new File(tmp.getRoot(), "outside.txt").toPath(), "secret".getBytes());
        start(true, false, true);
        FTPClient client = login();
        assertEquals("/", client.printWorkingDirectory());
        assertTrue(client.makeDirectory("docs"));
        assertEquals("/docs", lastEvent(TransferListener.MkdirEvent.class).dir);
        assertFalse(client.makeDirectory("docs"));
        assertTrue(client.changeWorkingDirectory("docs"));
        assertEquals("/docs", client.printWorkingDirectory());
        assertFalse(client.changeWorkingDirectory("missing"));
        assertEquals(550, client.getReplyCode());
        assertTrue(client.changeToParentDirectory());
        // From "/", "../.." is clamped by toVirtualPath and stays at "/".
        assertTrue(client.changeWorkingDirectory("../.."));
        assertEquals("/", client.printWorkingDirectory());
        // "../outside.txt" resolves to "/outside.txt" inside the home, which does not exist, so
        // the real file above is never reached.
        assertFalse(client.retrieveFile("../outside.txt", new ByteArrayOutputStream()));

        String[] names = client.listNames();
        Arrays.sort(names);
        assertArrayEquals(new String[] { "a.txt", "docs" }, names);
        // "-la" looks like an option, yet the listing is of the current directory, sorted by name,
        // so a.txt comes first with its 5 bytes.
        FTPFile[] files = client.listFiles("-la");
        assertEquals(2, files.length);
        assertEquals("a.txt", files[0].getName());
        assertTrue(files[0].isFile());
        assertEquals(5, files[0].getSize());
        assertTrue(files[1].isDirectory());
        // A file path lists just that file, and a missing path gets 550.
        assertEquals(1, client.listFiles("/a.txt").length);
        assertEquals(550, client.sendCommand("LIST", "missing"));
    }

    @Test
    public void uploadDownloadResumeAndAppendInPassiveMode() throws IOException {
        start(true, false, true);
        FTPClient client = login();
        assertTrue(client.storeFile("a.txt", bytes("hello world")));
        int dataPort = client.getPassivePort();
        // The passive data port must come from the range 8500 to 9500.
        assertTrue(dataPort >= 8500 && dataPort <= 9500);
        TransferListener.StoreEvent stored = lastEvent(TransferListener.StoreEvent.class);
        assertEquals("/a.txt", stored.storePath);
        assertEquals(11, stored.fileSize);
        assertTrue(stored.usedTime >= 0);
        assertEquals("hello world", content("a.txt"));

        assertEquals("hello world", read(client, "a.txt"));
        // The next transfer reuses the same passive port.
        assertEquals(dataPort, client.getPassivePort());
        TransferListener.DownloadEvent downloaded = lastEvent(TransferListener.DownloadEvent.class);
        assertEquals("/a.txt", downloaded.fileName);
        assertEquals(11, downloaded.fileSize);

        // REST 6 on the 11-byte "hello world" sends the last 5 bytes, "world", and the event
        // reports 5.
        client.setRestartOffset(6);
        assertEquals("world", read(client, "a.txt"));
        assertEquals(5, lastEvent(TransferListener.DownloadEvent.class).fileSize);
        // REST 5 then STOR cuts the file to "hello" before writing "!", giving "hello!"; APPE then
        // adds "?" at the end.
        client.setRestartOffset(5);
        assertTrue(client.storeFile("a.txt", bytes("!")));
        assertEquals("hello!", content("a.txt"));
        assertTrue(client.appendFile("a.txt", bytes("?")));
        assertEquals("hello!?", content("a.txt"));
        assertFalse(client.retrieveFile("missing.txt", new ByteArrayOutputStream()));
        assertEquals(550, client.getReplyCode());
        // A restart offset that is not a number is a syntax error, 501.
        assertEquals(501, client.sendCommand("REST", "x"));
    }

    @Test
    public void activeMode() throws IOException {
        start(true, false, true);
        FTPClient client = login();
        // In active mode the server opens the data connection back to the client.
        client.enterLocalActiveMode();
        assertTrue(client.storeFile("b.txt", bytes("active")));
        assertEquals("active", read(client, "b.txt"));
        assertArrayEquals(new String[] { "b.txt" }, client.listNames());
    }

    @Test
    public void deleteRenameAndRemoveDirectory() throws IOException {
        Files.write(new File(root, "a.txt").toPath(), "a".getBytes());
        new File(root, "full").mkdir();
        Files.write(new File(root, "full/b.txt").toPath(), "b".getBytes());
        start(true, false, true);
        FTPClient client = login();

        // The rename moves the file into another directory, and the event holds both virtual
        // paths.
        assertTrue(client.rename("a.txt", "full/c.txt"));
        TransferListener.RenameEvent renamed = lastEvent(TransferListener.RenameEvent.class);
        assertEquals("/a.txt", renamed.oldFileName);
        assertEquals("/full/c.txt", renamed.newFileName);
        assertEquals("a", content("full/c.txt"));
        // a.txt is gone now, so the rename fails, and RNTO with no pending RNFR gets 503.
        assertFalse(client.rename("a.txt", "d.txt"));
        assertEquals(503, client.sendCommand("RNTO", "d.txt"));

        // A directory still holding files can't be removed; it goes once both files are deleted.
        assertFalse(client.removeDirectory("full"));
        assertTrue(client.deleteFile("full/b.txt"));
        assertEquals("/full/b.txt", lastEvent(TransferListener.DeleteEvent.class).fileName);
        // Deleting again fails because the file no longer exists; an absolute path works as well
        // as a relative one.
        assertFalse(client.deleteFile("full/b.txt"));
        assertTrue(client.deleteFile("/full/c.txt"));
        assertTrue(client.removeDirectory("full"));
        assertEquals("/full", lastEvent(TransferListener.RmdirEvent.class).dir);
        assertFalse(new File(root, "full").exists());
    }

    @Test
    public void readOnlyRefusesEveryWrite() throws IOException {
        Files.write(new File(root, "a.txt").toPath(), "a".getBytes());
        new File(root, "dir").mkdir();
        // Read-only login: every store, append, delete, mkdir, rmdir and rename below is refused.
        start(true, true, true);
        FTPClient client = login();
        assertFalse(client.storeFile("b.txt", bytes("b")));
        assertEquals(550, client.getReplyCode());
        assertFalse(client.storeFile("a.txt", bytes("b")));
        assertFalse(client.appendFile("a.txt", bytes("b")));
        assertFalse(client.deleteFile("a.txt"));
        assertFalse(client.makeDirectory("new"));
        assertFalse(client.removeDirectory("dir"));
        assertFalse(client.rename("a.txt", "c.txt"));
        assertEquals(550, client.getReplyCode());
        // The disk is untouched, with the same content and the same two entries, and reading is
        // still allowed.
        assertEquals("a", content("a.txt"));
        assertEquals(Arrays.asList("a.txt", "dir"), Arrays.asList(root.list()).stream().sorted().toList());
        assertEquals("a", read(client, "a.txt"));
    }

    @Test
    public void restartsOnTheSamePortWithTheDeviceRoot() throws IOException {
        start(true, false, true);
        assertTrue(login().isConnected());
        // Restarting right after stop must bind the same port again.
        server.stop();
        // With sdcardAsRoot false the home is "/", so virtual paths equal real absolute paths.
        start(true, false, false);
        FTPClient client = login();
        assertTrue(client.changeWorkingDirectory(root.getAbsolutePath()));
        assertEquals(root.getAbsolutePath(), client.printWorkingDirectory());
        assertTrue(client.storeFile("c.txt", bytes("c")));
        // The store event's path is therefore the real path of the new file.
        assertEquals(root.getAbsolutePath() + "/c.txt", lastEvent(TransferListener.StoreEvent.class).storePath);
    }
}
