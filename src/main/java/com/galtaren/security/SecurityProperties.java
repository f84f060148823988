package com.galtaren.security;

import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.PersistenceMBean;
import com.galtaren.user.UserFactory;
import com.galtaren.user.config.User;
import com.galtaren.user.config.UserMBean;

/**
 * The settings of the security store: its database connection, from the Persistence MBean; the
 * failed login limit, from the User MBean; the server root directory and the name of the group
 * that every user belongs to, from the system properties IDC.Server.Root.Directory (default: the
 * working directory) and IDC.Security.EveryOneGroup (default "everyone"). The server root is read
 * from a system property because the Server MBean asks for it while it is being set up.
 */
public class SecurityProperties {
    public static final String SERVER_ROOT_DIRECTORY = "IDC.Server.Root.Directory";
    public static final String EVERYONE_GROUP = "IDC.Security.EveryOneGroup";

    private SecurityProperties() {
    }

    private static PersistenceMBean persistence() {
        // Looked up on every call and never held, so each getter sees the Persistence MBean the
        // factory returns at that moment.
        return PersistenceFactory.getPersistenceMBean();
    }

    public static String getDatabaseJDBCDriverClass() {
        return persistence().getDatabaseJDBCDriverClass();
    }

    public static String getDatabaseUserName() {
        return persistence().getDatabaseUserName();
    }

    public static String getDatabaseUserPassword() {
        return persistence().getDatabaseUserPassword();
    }

    public static String getDatabaseURLHeader() {
        return persistence().getDatabaseJDBCURLHeader();
    }

    public static String getDatabaseJDBCURL() {
        return persistence().getDatabaseJDBCURL();
    }

    public static String getDatabaseServerName() {
        return persistence().getDatabaseServerName();
    }

    public static String getServerRootDirectory() {
        // Read on each call and not cached, so setting the property later changes the next result.
        return System.getProperty(SERVER_ROOT_DIRECTORY, System.getProperty("user.dir"));
    }

    public static String getIntegralEveryOneGroup() {
        return System.getProperty(EVERYONE_GROUP, "everyone");
    }

    /**
     * @return the failed logins within 24 hours after which a user is suspended; 0 for no limit
     */
    public static int getMaxAllowedFailedAttempts() {
        UserMBean userMBean = UserFactory.getUserMBean();
        // Only the concrete User class carries the limit. Any other UserMBean, or none, gives 0,
        // which means no limit.
        return userMBean instanceof User ? ((User) userMBean).getMaxUserLoginPasswordFailedAttempts() : 0;
    }
}
