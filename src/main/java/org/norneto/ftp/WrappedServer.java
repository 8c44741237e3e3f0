/*
 * Builds one named BaseUser with a SingleUserManager, optionally adds the anonymous account, and
 * starts an FtpServer over that configuration. serverStarted reports whether the last start
 * succeeded. stop may be called whether or not a server was started.
 */
package org.norneto.ftp;

import android.util.Log;

import org.apache.ftpserver.FtpConfigImpl;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.ftplet.DefaultConfiguration;
import org.apache.ftpserver.usermanager.BaseUser;
import org.apache.ftpserver.usermanager.SingleUserManager;

/**
 * The FTP server that HomeActivity starts, with its one user.
 */
public class WrappedServer {
	private final static String LOG_TAG = "WrappedServer";

	public boolean serverStarted = false;
	public BaseUser usr;
	public SingleUserManager userManager;

	private FtpServer server;
	private boolean sdcardAsRoot;
	private String sdcardPath;

	/**
	 * Serves the user from sdcardPath when sdcardAsRoot, else from "/", on the configuration's
	 * port.
	 */
	public synchronized void start(DefaultConfiguration conf, String username, String passwd,
			boolean anonymous, boolean readOnly, boolean sdcardAsRoot, String sdcardPath) {
		this.sdcardAsRoot = sdcardAsRoot;
		this.sdcardPath = sdcardPath;
		usr = new BaseUser();
		usr.setName(username);
		usr.setPassword(passwd);
		usr.setEnabled(true);
		// The same choice goes to addAnonymous, so both accounts share one home.
		usr.setHomeDirectory(sdcardAsRoot ? sdcardPath : "/");
		userManager = new SingleUserManager();
		userManager.save(usr);
		if (anonymous) {
			userManager.addAnonymous(sdcardAsRoot, sdcardPath);
		}
		userManager.setReadOnly(readOnly);
		try {
			server = new FtpServer(new FtpConfigImpl(conf, userManager));
			server.start();
			// Reached only when start returns; on failure the error is logged and the flag stays
			// unset, while server still holds the object so stop disposes it.
			serverStarted = true;
		} catch (Exception e) {
			Log.e(LOG_TAG, "start failed", e);
		}
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
		serverStarted = false;
	}

	public int getServerPort() {
		// Reads the running server, so start must have run and stop not yet.
		return server.getServerPort();
	}

	public boolean isSdcardAsRoot() {
		return sdcardAsRoot;
	}

	public String getSdcardPath() {
		return sdcardPath;
	}
}
