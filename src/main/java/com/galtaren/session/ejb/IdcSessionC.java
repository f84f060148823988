/*
 * Base session bean that passes transaction calls to the IdcSessionManager singleton and reads
 * component environment entries through a per-instance cache. Those entries also name other EJBs
 * that getReferenceService fetches. It keeps a per-thread stack of principals, so code can switch
 * the session context's user with setSessionUser and later restore it with resetSessionUser. Each
 * set pushes exactly once and each reset pops once, so the two calls must be paired. For example,
 * with A in the context, setSessionUser(B) then setSessionUser(C) leaves the stack [A, B] and C in
 * the context. Two resets restore B and then A.
 */
package com.galtaren.session.ejb;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.exception.IdcObjectNotFoundException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.EntityReference;
import com.galtaren.message.MessageFactory;
import com.galtaren.persistence.Entity;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.user.User;
import com.galtaren.user.UserFactory;
import com.galtaren.util.EjbFactory;

import java.security.Principal;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;

import org.apache.commons.beanutils.PropertyUtils;

public class IdcSessionC implements SessionBean {
  /**
   * Static, so every bean instance running on one thread shares the same stack; entries may be
   * null.
   */
  private static ThreadLocal TLUserStack = new ThreadLocal();

  public static final String TOPIC = "topic";
  public static final String EVENT = "event";
  private SessionContext sessionContext;
  /**
   * A key mapped to null marks a name already known to be missing, so the JNDI lookup is not
   * repeated.
   */
  private Map ctxVariableCache = new HashMap();

  /**
   * When true, getReferenceService looks up "java:comp/env/ejb/<name>" directly; otherwise it
   * reads the JNDI name from the "ejb/<name>" environment entry.
   */
  protected boolean useEjbLinks = false;
  protected Log log = LogFactory.getLog(getClass());

  public IdcTransaction getTransaction() {
    return IdcSessionManager.getInstance().getTransaction();
  }

  /**
   * Callers must handle null, which is returned when the manager throws IdcNoSuchObjectException.
   */
  public IdcTransaction newTransaction() {
    try {
      return IdcSessionManager.getInstance().newTransaction();
    } catch (IdcNoSuchObjectException e) {
      return null;
    }
  }

  /**
   * Any failure, including a missing manager, a missing context or a failed cast, becomes
   * IdcObjectNotFoundException. If the context simply holds no user, the result is null rather
   * than an exception.
   */
  protected User getUser()
      throws IdcObjectNotFoundException {
    User user = null;
    IdcSessionManager mgr = null;
    IdcSessionContext ctxt = null;
    try {
      mgr = IdcSessionManager.getInstance();
      ctxt = mgr.getSessionContext();
      user = (User) ctxt.getUser();
      return user;
    } catch (Exception e) {
      if (log.isDebugEnabled()) {
        log.debug("IdcSessionC: error when getting the user", e);
        log.debug("IdcSessionC: current thread " + Thread.currentThread());
        log.debug("IdcSessionC: sess mgr " + mgr);
        log.debug("IdcSessionC: sess ctxt " + ctxt);
        log.debug("IdcSessionC: user is " + user);
      }
      throw new IdcObjectNotFoundException();
    }
  }

  public void setSessionContext(SessionContext sessCtxt) {
    this.sessionContext = sessCtxt;
  }

  /**
   * This is a blank method.
   */
  public void ejbCreate() {
  }

  /**
   * This is a blank method.
   */
  public void ejbActivate() {
  }

  /**
   * This is a blank method.
   */
  public void ejbRemove() {
  }

  /**
   * This is a blank method.
   */
  public void ejbPassivate() {
  }

  protected SessionContext getSessionContext() {
    return sessionContext;
  }

  /**
   * Looks up a variable in the component environment, caching the result.
   */
  protected Object getContextVariable(String name) {
    Object ctxVariable = ctxVariableCache.get(name);
    // The containsKey test tells a cached null (known missing) apart from a name never looked up.
    if (ctxVariable == null && !ctxVariableCache.containsKey(name)) {
      try {
        Context initial = new InitialContext();
        Context environment = (Context) initial.lookup("java:comp/env");
        ctxVariable = environment.lookup(name);
        ctxVariableCache.put(name, ctxVariable);
      } catch (NameNotFoundException nnfe) {
        ctxVariableCache.put(name, null);
        if (log.isDebugEnabled()) {
          log.debug("IdcSessionC: context variable name not found: " + name);
        }
      } catch (Exception e) {
        if (log.isDebugEnabled()) {
          log.debug("IdcSessionC: context variable not found: " + name);
        }
      }
    }
    return ctxVariable;
  }

  /**
   * Looks up a context variable; a value starting with '@' names a property of the target.
   */
  protected Object getContextVariable(String name, Object target) {
    Object result = null;
    try {
      result = getContextVariable(name);
      // Non-String values, null included, are returned unchanged. An empty string makes charAt
      // throw, and the outer catch then returns null.
      if (!(result instanceof String)) {
        return result;
      }
      String r = (String) result;
      if (r.charAt(0) != '@') {
        return result;
      }
      // For example, the entry "@currency" becomes PropertyUtils.getProperty(target, "currency");
      // nested expressions such as "a.b" also work.
      r = r.substring(1);
      try {
        result = PropertyUtils.getProperty(target, r);
        return result;
      } catch (Exception ee) {
        if (log.isDebugEnabled()) {
          log.debug("IdcSessionC: cannot find property (" + r + ')');
        }
        return null;
      }
    } catch (Exception e) {
      log.error("IdcSessionC: context variable not found: " + name);
      return null;
    }
  }

  /**
   * Gets the reference service, such as a service located via an EJB
   * The default should be, get the existing, in-JVM EJB interface
   * control by sub class
   *
   * @return the service, or null if not found
   */
  public Object getReferenceService(String name) {
    Object result = null;
    // A null name returns null without any lookup. Only EJBException is caught and logged, which
    // also leaves the result null.
    if (name != null) {
      try {
        if (useEjbLinks) {
          result = EjbFactory.getObject("java:comp/env/ejb/" + name);
        } else {
          String jndiName = (String) getContextVariable("ejb/" + name);
          if (jndiName != null) {
            result = EjbFactory.getObject(jndiName);
          }
        }
      } catch (EJBException e) {
        log.warn("IdcSessionC: cannot find local ejb service " + name);
      }
    }
    return result;
  }

  /**
   * Get an Entity with entity class and name path.
   */
  protected Entity getEntity(Class entityClass, String shortNamePath) {
    // The entity is resolved from the class's fully qualified name plus the short-name path.
    EntityReference ref = MessageFactory.newEntityReference();
    ref.setClassName(entityClass.getName());
    ref.setShortNamePath(shortNamePath);
    return ref.getEntity();
  }

  /**
   * push the user session for the current thread
   */
  public Principal pushSessionUser() {
    Stack list;
    IdcSessionContext sessionContext = IdcSessionManager.getInstance().getSessionContext();
    Principal user = null;
    // With no session context nothing is pushed and null is returned.
    if (sessionContext != null) {
      user = sessionContext.getUser();
      list = (Stack) TLUserStack.get();
      if (list == null) {
        list = new Stack();
        TLUserStack.set(list);
      }
      if (user != null && log.isDebugEnabled()) {
        log.debug("IdcSessionC: pushed user session for user " + user.getName());
      }
      // Later pops undo pushes in reverse order; a null entry records that no user was set.
      list.push(user);
    }
    return user;
  }

  /**
   * pops the user session context based on the thread's user stack
   */
  public Principal popSessionUser() {
    Stack list;
    IdcSessionContext sessionContext = IdcSessionManager.getInstance().getSessionContext();
    User user = null;
    if (sessionContext != null) {
      list = (Stack) TLUserStack.get();
      // An absent stack is created here too, so an empty stack leaves the context unchanged and
      // the method returns null.
      if (list == null) {
        list = new Stack();
        TLUserStack.set(list);
      }
      if (list.size() > 0) {
        user = (User) list.pop();
        if (user != null && log.isDebugEnabled()) {
          log.debug("IdcSessionC: poped user session for user " + user.getObjectId() + " : " + user.getShortName());
        }
        // A null entry is restored as well, which clears the user that a push recorded as absent.
        sessionContext.setUser(user);
      }
    }
    return user;
  }

  public void setSessionUser(String userFullName) {
    // The push inside setSessionUser(User) still happens when the factory returns null, so a
    // matching reset is needed either way.
    User user = UserFactory.getUser(userFullName);
    setSessionUser(user);
  }

  public void setSessionUser(User user) {
    // The current user is pushed before any check, even when the new user is null, so every call
    // must be balanced by one resetSessionUser.
    pushSessionUser();
    IdcSessionContext ctx = IdcSessionManager.getInstance().getSessionContext();
    if (ctx != null && user != null) {
      if (log.isDebugEnabled()) {
        log.debug("IdcSessionC: setting user session context to: " + user.getFullName());
      }
      ctx.setUser(user);
    } else {
      if (log.isDebugEnabled()) {
        if (user != null) {
          log.debug("IdcSessionC: setting user session context for user " + user.getFullName());
        } else {
          log.debug("IdcSessionC: setting user session context for user null");
        }
      }
    }
  }

  /**
   * pops the user session context based on the thread's user stack
   */
  public void resetSessionUser() {
    IdcSessionContext ctx = IdcSessionManager.getInstance().getSessionContext();
    // popSessionUser has already written the popped user into the context; the code below only
    // repeats that for a non-null user and logs.
    User user = (User) popSessionUser();
    if (log.isDebugEnabled()) {
      log.debug("IdcSessionC.resetSessionUser: ctx=" + ctx + " user=" + user);
    }
    if (ctx != null && user != null) {
      if (log.isDebugEnabled()) {
        log.debug("IdcSessionC: resetting user session context to: " + user.getFullName());
      }
      ctx.setUser(user);
    } else {
      if (user != null) {
        log.debug("IdcSessionC: resetting user session context for user " + user.getFullName());
      } else {
        log.debug("IdcSessionC: resetting user session context for user null");
      }
    }
  }
}
