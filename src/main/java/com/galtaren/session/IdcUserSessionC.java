package com.galtaren.session;

import java.util.Enumeration;

import javax.servlet.http.HttpSession;

import quickfix.Session;

/**
 * Wrapper for a web user session
 */

public class IdcUserSessionC implements IdcUserSession {

  /**
   * Every method delegates to this session, so a null from the constructor leads to
   * NullPointerException on first use.
   */
  private HttpSession httpSession = null;

  /**
   * No null check is made; the wrapper holds the given session as is.
   */
  public IdcUserSessionC(HttpSession sess) {
    httpSession = sess;
  }

  public String getId() {
    return ((HttpSession) httpSession).getId();
  }

  public Object getAttribute(String key) {
    return ((HttpSession) httpSession).getAttribute(key);
  }

  public void setAttribute(String key, Object val) {
    ((HttpSession) httpSession).setAttribute(key, val);
  }

  public void invalidate() {
    ((HttpSession) httpSession).invalidate();
  }

  public Long getCreationTime() {
    // The servlet API returns a primitive long, which is autoboxed to match the Long return type.
    return ((HttpSession) httpSession).getCreationTime();
  }

  public Long getLastAccessedTime() {
    // Autoboxed the same way as the creation time.
    return ((HttpSession) httpSession).getLastAccessedTime();
  }

  public Enumeration getAttributeNames() {
    return ((HttpSession) httpSession).getAttributeNames();
  }

  public HttpSession getHttpSession() {
    return (HttpSession) httpSession;
  }

  /**
   * Web sessions have no FIX session, so this always returns null.
   */
  public Session getQuickFixSession() {
    return null;
  }

  /**
   * 1 marks a web (HTTP) session.
   */
  public int getSessiontype() {
    return 1;
  }
}
