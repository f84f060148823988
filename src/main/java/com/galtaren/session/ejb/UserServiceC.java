/*
 * Session bean that reads JMS and inactivity settings from its component environment when created
 * and passes the destination to UserServiceManager.init. Every UserService operation is then
 * passed straight to the UserServiceManager singleton, which holds the session state shared by all
 * bean instances.
 */
package com.galtaren.session.ejb;

import com.galtaren.jsp.JSPApplication;
import com.galtaren.session.IdcUserSession;
import com.galtaren.user.User;

import java.util.ArrayList;

import javax.jms.DeliveryMode;

public class UserServiceC extends IdcSessionC {


  /**
   * The initial values are overwritten in ejbCreate; the delivery mode then becomes NON_PERSISTENT
   * unless the environment says "PERSISTENT".
   */
  int _deliveryMode = DeliveryMode.PERSISTENT;
  int _priority = 4;
  long _timeToLive = 0;
  long _userInactiveDuration = 5000;
  String _jmsDestination = "TOPIC.SESSIONCONTROL";


  public UserServiceC() {
  }

  /**
   * The environment reads need the bean's context, so they run here rather than in the
   * constructor. init runs each time an instance is created.
   */
  public void ejbCreate() {
    super.ejbCreate();
    _deliveryMode = getJMSDeliveryMode();
    _priority = getJMSPriority();
    _timeToLive = getJMSTimeToLive();
    _userInactiveDuration = getInactiveDuration();
    _jmsDestination = getJMSDestination();
    UserServiceManager.getInstance().init(_jmsDestination);
  }

  /**
   * API call to indicate whether to allow only user single login or not
   * @param singleLogin
   */
  public void setSingleLogin(final String webappName, final boolean singleLogin) {
    UserServiceManager.getInstance().setSingleLogin(webappName, singleLogin);
  }
  /**
   * Adds a user session.
   * @param user
   */
  public void addUserSession(final String webappName, final User user, final IdcUserSession session) {
    UserServiceManager.getInstance().addUserSession(webappName, user, session);
  }

  /**
   * Removes a user.
   *
   * @param user
   */
  public void removeUser(final String webappName, final User user) {
    // Both overloads pass UserService.REMOVE_USER, so callers cannot give another reason.
    UserServiceManager.getInstance().removeUser(webappName, user, UserService.REMOVE_USER);
  }

  public void removeUser(final String webappName, final String userId) {
    UserServiceManager.getInstance().removeUser(webappName, userId, UserService.REMOVE_USER);
  }
  /**
   * Removes a user session.
   *
   * @param session
   */
  public void removeUserSession(final String webappName, final User user, final IdcUserSession session, final String reason) {
    UserServiceManager.getInstance().removeUserSession(webappName, user, session, reason);
  }

  public void removeUserSession(final String webappName, final String userID, final String httpSessionID, final String reason) {
    UserServiceManager.getInstance().removeUserSession(webappName, userID, httpSessionID, reason);
  }

  public void removeUserSession(final String webappName, final User user, final IdcUserSession session, final String reason, final boolean invalidateSession) {
    UserServiceManager.getInstance().removeUserSession(webappName, user, session, reason, invalidateSession);
  }

  public User getUser(final IdcUserSession session) {
    return UserServiceManager.getInstance().getUser(session);
  }

  public JSPApplication getJSPApplication(final IdcUserSession session) {
    return UserServiceManager.getInstance().getJSPApplication(session);
  }

  public String getWebAppName(final IdcUserSession session) {
    return UserServiceManager.getInstance().getWebAppName(session);
  }

  public ArrayList getAllWebApps() {
    return UserServiceManager.getInstance().getAllWebApps();
  }
  public ArrayList getAllUsers(final String webappName) {
    return UserServiceManager.getInstance().getAllUsers(webappName);
  }

  public ArrayList getAllUserSessions(final String webappName, final User user) {
    // The object id becomes its decimal string, for example 42 becomes "42", to match the String
    // overload.
    return getAllUserSessions(webappName, Long.toString(user.getObjectId()));
  }

  public ArrayList getAllUserSessions(final String webappName, final String userObjectId) {
    return UserServiceManager.getInstance().getAllUserSessions(webappName, userObjectId);
  }

  public IdcUserSession getUserSession(final String webapp, final String user, final String sess) {
    return UserServiceManager.getInstance().getUserSession(webapp, user, sess);
  }

  /**
   * The entry must be an Integer. A String such as "7", or a missing entry, falls back to 4.
   */
  protected int getJMSPriority() {
    Object val = getContextVariable("jmsPriority");
    if (val instanceof Integer) {
      return ( (Integer) val).intValue();
    }
    else {
      return 4;
    }
  }

  /**
   * The entry must be a Long. An Integer entry or a missing one falls back to 0.
   */
  protected long getJMSTimeToLive() {
    Object val = getContextVariable("jmsTimeToLive");
    if (val instanceof Long) {
      return ( (Long) val).longValue();
    }
    else {
      return 0L;
    }
  }

  /**
   * The entry must be a Long; otherwise it falls back to 5000.
   */
  protected long getInactiveDuration() {
    Object val = getContextVariable("userInactiveDuration");
    if (val instanceof Long) {
      return ( (Long) val).longValue();
    }
    else {
      return 5000L;
    }
  }


  /**
   * Only the exact string "PERSISTENT" gives a persistent mode. "persistent", any other value or
   * no entry gives NON_PERSISTENT.
   */
  protected int getJMSDeliveryMode() {
    Object val = getContextVariable("jmsDeliveryMode");
    if (val instanceof String) {
      if ("PERSISTENT".equals(val)) {
        return DeliveryMode.PERSISTENT;
      }
      else {
        return DeliveryMode.NON_PERSISTENT;
      }
    }
    else {
      return DeliveryMode.NON_PERSISTENT;
    }
  }


  /**
   * A non-null entry is cast directly to String; only a missing or null entry falls back to the
   * default topic.
   */
  protected String getJMSDestination() {
    Object val = getContextVariable("jmsDestination");
    if (val == null) {
      return "TOPIC.SESSIONCONTROL";
    }
    else {
      return (String) val;
    }
  }

}
