package com.galtaren.security.ejb;

import com.galtaren.security.IntegralGroup;
import com.galtaren.security.IntegralUser;
import com.galtaren.user.User;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * SecurityService is a remote interface for the SecurityService Session bean.
 */
public interface SecurityService {

    /**
     * JNDI name for SecurityService.
     */
    public static final String JNDI_NAME = "SecurityService";

    /**
     * Method to get an authenticated user for the given username.
     * @param name the username
     * @exception RemoteException
     */
    public IntegralUser getUser(String name) throws RemoteException;

    /**
     * Method to verify user's credential
     *
     * @param name  username of the user
     * @param passwd password of the user
     * @param externalCred if true, password is a user supplied credential, to be passed to external
     * @exception RemoteException
     */
    public IntegralUser authenticateUser(String name, String passwd, boolean externalCred) throws RemoteException;

    /**
     *  Retrieves Group object corresponding to the given group name
     * @param name the name of the group
     * @return corresponding group object
     * @throws RemoteException
     */
    public IntegralGroup getGroup(String name) throws RemoteException;

    /**
     * Retrieves Group object corresponding to the given group name
     *
     * @param name the name of the group under the authenticated user&rsquo;s namespace
     * @param flag if true, include users in the Group else only its property values
     *
     * @return the Group object
     * @throws RemoteException
     */
    public IntegralGroup getGroup(String name, boolean flag) throws RemoteException;

    /**
     * Retrieves the member list from the group object corresponding to the given group name
     *
     * @param name the group name
     * @return the members of the group
     *
     * @throws RemoteException
     */
    public Hashtable getGroupMembers(String name) throws RemoteException;

    /**
     *  Retrieves all the users
     *
     * @return return users
     * @throws RemoteException
     */
    public Enumeration getUsers() throws RemoteException;

    /**
     * Get all Group objects
     *
     * @return the groups
     * @throws RemoteException
     */
    public Enumeration getGroups() throws RemoteException;

    /**
     * Get all the groups the given user is a member of.
     *
     * @param userId oid of the user
     * @return list of groups
     * @throws RemoteException
     */
    public Collection getGroups(long userId) throws RemoteException;

    /**
     * Audit a failed login.
     *
     * @param name     the username
     */
    public void auditLoginFailed(String name) throws RemoteException;

    /**
     * Audit a successful login.
     *
     * @param name   the username
     */
    public void auditLoginSuccess(String name) throws RemoteException;

    /**
     * Suspend.
     *
     * @param name   username
     */
    public void suspendUser(String name) throws RemoteException;

    /**
     * Reports whether external authentication applies to the named user. Unlike the two audit
     * overloads below that take a User, every method down to here declares RemoteException, so
     * callers of these name-based methods must handle remote failures.
     */
    public boolean isExternalAuthEnabled(String name) throws RemoteException;

    /**
     * Audit a failed login.
     *
     * @param user the user
     * @param externalCred whether an external credential was used
     */
    public void auditLoginFailed(User user, boolean externalCred);

    /**
     * Audit a successful login.
     *
     * @param user the user
     * @param externalCred whether an external credential was used
     */
    public void auditLoginSuccess(User user, boolean externalCred);
}
