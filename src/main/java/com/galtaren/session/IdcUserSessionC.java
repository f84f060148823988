/*
 * Adapts a servlet HttpSession to IdcUserSession by forwarding each call to the wrapped session,
 * so attributes and invalidation act on the container's own session. The session is fixed at
 * construction, and a null one makes every forwarding method throw.
 */
package com.galtaren.session;

import java.util.Enumeration;

import javax.servlet.http.HttpSession;

import quickfix.Session;

/**
 * Wrapper for a web user session
 */

public class IdcUserSessionC implements IdcUserSession {

  private HttpSession httpSession = null;

  public IdcUserSessionC(HttpSession sess) {
    httpSession = sess;
  }

  public String getId() {
    return httpSession.getId();
  }

  public Object getAttribute(String key) {
    return httpSession.getAttribute(key);
  }

  public void setAttribute(String key, Object val) {
    httpSession.setAttribute(key, val);
  }

  public void invalidate() {
    httpSession.invalidate();
  }

  /**
   * The servlet API returns a primitive long in milliseconds, which is autoboxed to Long here.
   */
  public Long getCreationTime() {
    return httpSession.getCreationTime();
  }

  public Long getLastAccessedTime() {
    return httpSession.getLastAccessedTime();
  }

  public Enumeration getAttributeNames() {
    return httpSession.getAttributeNames();
  }

  public HttpSession getHttpSession() {
    return httpSession;
  }

  /**
   * A wrapper around an HttpSession has no FIX session, so this always returns null.
   */
  public Session getQuickFixSession() {
    return null;
  }

  public int getSessiontype() {
    return 1;
  }
}
