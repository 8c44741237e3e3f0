/*
 * Holds the accounts the server logs in against: a named user checked by authenticate, an
 * anonymous account added or removed on demand, and a read-only setting.
 */
package org.apache.ftpserver.ftplet;

/**
 * Looks up and authenticates users.
 */
public interface UserManager extends Component {

    String getAdminName();

    boolean isAdmin(String login) throws FtpException;

    User getUserByName(String userName);

    boolean authenticate(String user, String password);

    void setReadOnly(boolean readOnly);

    /**
     * Adds the user "anonymous", at home in sdcardPath when sdcardAsRoot, else in "/".
     */
    void addAnonymous(boolean sdcardAsRoot, String sdcardPath);

    void removeAnonymous();
}
