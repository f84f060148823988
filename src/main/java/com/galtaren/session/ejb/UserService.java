/*
 * Remote interface for tracking user sessions by web application: it adds and removes sessions,
 * controls single login, and looks up users, sessions and applications. The string constants are
 * reasons passed to the session removal methods.
 */
package com.galtaren.session.ejb;

import com.galtaren.jsp.JSPApplication;
import com.galtaren.session.IdcUserSession;
import com.galtaren.user.User;

import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.ejb.EJBObject;

public interface UserService extends EJBObject {

  /**
   * JNDI name for UserService.
   */
  public static final String JNDI_NAME = "UserService";


  /**
   * User logged out
   */
  public static final String LOGGED_OUT= "user_logged_out";
  /** Usersession time out*/

  public static final String TIMED_OUT = "session_timed_out";
  /** Admin logged the user out  */
  public static final String ADMIN_LOGOUT = "logged_out_by_admin";

  /**
   * Reason used when a duplicate login ends an earlier session.
   */
  public static final String SINGLE_LOGOUT = "logged_out_by_duplicate_login";

  /**
   * UserServiceC.removeUser always passes this reason.
   */
  public static final String REMOVE_USER = "user_removed";

  /**
   * Reason used for a passivated user.
   */
  public static final String PASSIVATED_USER = "user_passivated";

  /**
   * Turns single login on or off for the named web application.
   */
  public void setSingleLogin(final String webappName, final boolean singleLogin) throws RemoteException;

  public void addUserSession(final String webappName, final User user, final IdcUserSession session) throws RemoteException;

  public void removeUser(final String webappName, final User user) throws RemoteException;

  public void removeUser(final String webappName, final String userId) throws RemoteException;

  public void removeUserSession(final String webappName, final User user, final IdcUserSession session, final String reason) throws RemoteException ;

  public void removeUserSession(final String webappName, final String userId, final String httpSessionId, final String reason) throws RemoteException;

  /**
   * invalidateSession chooses whether the underlying session is also invalidated on removal.
   */
  public void removeUserSession(final String webappName, final User user, final IdcUserSession session, final String reason, final boolean invalidateSession) throws RemoteException;

  public User getUser(final IdcUserSession session) throws RemoteException;

  public JSPApplication getJSPApplication(final IdcUserSession session) throws RemoteException;

  public String getWebAppName(final IdcUserSession session) throws RemoteException;

  public ArrayList getAllWebApps() throws RemoteException;

  public ArrayList getAllUsers(final String webappName)  throws RemoteException;

  public ArrayList getAllUserSessions(final String webappName, final User user) throws RemoteException;

  /**
   * The object id is passed in string form; UserServiceC builds it with Long.toString.
   */
  public ArrayList getAllUserSessions(final String webappName, final String userObjectId) throws RemoteException;

  public IdcUserSession getUserSession(final String webapp, final String user, final String sess) throws RemoteException;

}
