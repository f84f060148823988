package com.galtaren.security.ejb;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.exception.IdcOptimisticLockException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.security.IntegralDBStore;
import com.galtaren.security.IntegralGroup;
import com.galtaren.security.IntegralUser;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.user.User;
import com.galtaren.user.UserC;
import com.galtaren.user.UserFactory;
import com.galtaren.user.UserGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.ejb.SessionBean;

import org.eclipse.persistence.exceptions.OptimisticLockException;

/**
 * The security service: users, groups and login audit of the security store (IntegralDBStore),
 * and the last logout time of a user. One instance serves the server (getInstance); the store is
 * opened when first used.
 */
public class SecurityServiceC extends com.galtaren.session.ejb.IdcSessionC implements SessionBean, SecurityService {
    private static final long serialVersionUID = 1L;
    private static final Log log = LogFactory.getLog(SecurityServiceC.class);
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final SecurityServiceC instance = new SecurityServiceC();

    private IntegralDBStore store;

    public SecurityServiceC() {
    }

    public static SecurityServiceC getInstance() {
        return instance;
    }

    /**
     * Synchronized so that concurrent first calls create and share one store.
     */
    private synchronized IntegralDBStore store() {
        if (store == null) {
            store = new IntegralDBStore();
        }
        return store;
    }

    public IntegralUser getUser(String name) {
        return store().getUser(name);
    }

    /**
     * @param externalCred true when the password was already checked by the external
     *                     authentication service; the user is then only looked up
     * @return the user, or null if unknown, suspended or the password is wrong
     */
    public IntegralUser authenticateUser(String name, String passwd, boolean externalCred) {
        // With external credentials, passwd is ignored and no password check happens here.
        return externalCred ? store().getUser(name) : store().authenticateUser(name, passwd);
    }

    public IntegralGroup getGroup(String name) {
        return store().getGroup(name);
    }

    public IntegralGroup getGroup(String name, boolean withMembers) {
        return store().getGroup(name, withMembers);
    }

    public Hashtable getGroupMembers(String name) {
        return store().getGroupMembers(name);
    }

    public Enumeration getUsers() {
        return store().getUsers();
    }

    public Enumeration getGroups() {
        return store().getGroups();
    }

    /**
     * @return the groups (IntegralGroup, without members) of the user with the object id
     */
    public Collection getGroups(long userId) {
        Collection<IntegralGroup> groups = new ArrayList<IntegralGroup>();
        // Unknown object ids and users without groups both give an empty collection, never null.
        User user = (User) ReferenceDataCacheC.getInstance().getEntityByObjectId(userId, UserC.class);
        if (user != null && user.getUserGroups() != null) {
            for (Object group : user.getUserGroups()) {
                // Only the short name is carried, and the member table is null.
                groups.add(new IntegralGroup(((UserGroup) group).getShortName(), null));
            }
        }
        return groups;
    }

    public void auditLoginFailed(String name) {
        IntegralUser user = store().getUser(name);
        if (user != null) {
            // Unknown names write no audit row. The row uses the store's user name and id, not the
            // name as given.
            store().updateLoginAudit(user.getUserName(), user.getUserId(), "FAILED");
        }
    }

    public void auditLoginSuccess(String name) {
        IntegralUser user = store().getUser(name);
        if (user != null) {
            store().updateLoginAudit(user.getUserName(), user.getUserId(), "SUCCESS");
        }
    }

    public void auditLoginFailed(User user, boolean externalCred) {
        // The external flag only changes the status text, for example FAILED becomes
        // EXTERNAL_FAILED.
        store().updateLoginAudit(user.getFullName(), user.getObjectID(), externalCred ? "EXTERNAL_FAILED" : "FAILED");
    }

    public void auditLoginSuccess(User user, boolean externalCred) {
        store().updateLoginAudit(user.getFullName(), user.getObjectID(), externalCred ? "EXTERNAL_SUCCESS" : "SUCCESS");
    }

    public void suspendUser(String name) {
        IntegralUser user = store().getUser(name);
        if (user != null) {
            store().suspendUser(user.getUserName(), user.getUserId());
        }
    }

    public boolean isExternalAuthEnabled(String name) {
        User user = UserFactory.getUser(name);
        // Only UserC carries the external flag, so other user types and a null lookup give false.
        return user instanceof UserC && ((UserC) user).isExternalAuth();
    }

    /**
     * Sets the user's last logout time to now and commits it.
     *
     * @param useCache true to update the user as cached; false to read it from the database first
     *                 (a retry after another server changed it)
     * @throws IdcOptimisticLockException if another transaction changed the user meanwhile
     */
    public void handleLogout(User user, boolean useCache) {
        // The user's session context is bound before the transaction opens, so the transaction
        // runs for that user.
        IdcSessionManager.getInstance().setSessionContext(IdcSessionManager.getInstance().getSessionContext(user));
        IdcTransaction tx = null;
        try {
            tx = IdcSessionManager.getInstance().newTransaction();
            // Changes go on the registered copy; the user passed in is not modified directly.
            User registered = (User) tx.getUOW().registerObject(user);
            if (!useCache) {
                // The refresh replaces the cached state with database state before the date is
                // set, so the commit is made against current data.
                tx.getUOW().refreshObject(registered);
            }
            ((UserC) registered).setLastLogoutDate(new Date());
            tx.commit();
            // Cleared after a successful commit, so finally releases only a transaction that did
            // not commit.
            tx = null;
        } catch (OptimisticLockException e) {
            // The wrapped exception reaches the caller, which may retry with useCache false.
            throw new IdcOptimisticLockException(e);
        } catch (IdcNoSuchObjectException e) {
            // This is logged and not rethrown, so the caller sees a normal return.
            log.error("SecurityServiceC.handleLogout: no transaction for " + user.getFullName(), e);
        } finally {
            if (tx != null) {
                tx.release();
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("SecurityServiceC.handleLogout: last logout time set for " + user.getFullName());
        }
    }
}
