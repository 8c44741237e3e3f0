/*
 * Keeps FTP user accounts in an in-memory map keyed by user name, with no persistence, logging or
 * configuration. Every stored user except the one named "anonymous" counts as an admin, and
 * addAnonymous and removeAnonymous add or drop that account through save and delete.
 */
package org.apache.ftpserver.usermanager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.ftpserver.FtpLogFactory;
import org.apache.ftpserver.ftplet.Configuration;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.ftplet.UserManager;

public class SingleUserManager implements UserManager {

	/**
	 * Keyed by User.getName(), so saving a user whose name already exists replaces the earlier
	 * entry.
	 */
	private Map<String, User> userSet = new HashMap<String, User>();

	@Override
	public void setLogFactory(FtpLogFactory logFactory) {
	}

	@Override
	public void configure(Configuration config) throws FtpException {
	}

	@Override
	public String getAdminName() {
		// HashMap order is unspecified, so with several non-anonymous users any of them may come
		// back; null when only "anonymous" or no user is stored.
		String name = null;
		Set<String> keySet = userSet.keySet();
		Iterator<String> iterator = keySet.iterator();
		while (iterator.hasNext()) {
			name = iterator.next();
			if (!"anonymous".equals(name)) {
				return name;
			}
		}
		return null;
	}

	@Override
	public boolean isAdmin(String login) throws FtpException {
		User u = userSet.get(login);
		return u != null && !"anonymous".equals(login);
	}

	public synchronized void save(User usr) {
		userSet.put(usr.getName(), usr);
	}

	public synchronized void delete(String usrName) {
		userSet.remove(usrName);
	}

	public synchronized Collection<String> getAllUserNames() {
		return userSet.keySet();
	}

	public synchronized User getUserByName(String userName) {
		return userSet.get(userName);
	}

	public synchronized boolean doesExist(String name) {
		return userSet.containsKey(name);
	}

	public synchronized boolean authenticate(String user, String password) {
		User u = userSet.get(user);

		// A stored null password never matches, and a null argument never matches a stored
		// password.
		return (u != null && u.getPassword() != null && u.getPassword().equals(
				password));

	}

	public synchronized void dispose() {
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		// Only users stored at the time of the call change; users saved later keep their own write
		// permission.
		Collection<User> users = userSet.values();
		for (User user : users) {
			user.setWritePermission(!readOnly);
		}
	}

	@Override
	public void addAnonymous(boolean sdcardAsRoot, String sdcardPath) {
		BaseUser usr = new BaseUser();
		usr.setName("anonymous");
		usr.setEnabled(true);
		usr.setPassword("ftpserver@");
		if (sdcardAsRoot) {
			usr.setHomeDirectory(sdcardPath);
		} else {
			usr.setHomeDirectory("/");
		}

		save(usr);

	}

	@Override
	public void removeAnonymous() {
		delete("anonymous");

	}

	public static void main(String[] args) {
	}
}
