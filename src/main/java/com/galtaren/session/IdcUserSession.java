package com.galtaren.session;

import java.util.Enumeration;

import javax.servlet.http.HttpSession;

import quickfix.Session;

/**
 * Common view of a user session, whatever its transport. Web and FIX sessions both implement it,
 * and getSessiontype tells them apart.
 */
public interface IdcUserSession {

  /**
   * Get session Id
   *
   * @return session Id
   */
  public String getId();

  /**
   * Get a value associated with a given session attribute
   * @param key the attribute name
   * @return
   */
  public Object getAttribute(String key);

  /**
   * Set a value as a given session attribute name
   *
   * @param key
   * @param val
   */
  public void setAttribute(String key, Object val);

  /**
   * Get this session's creation time
   *
   * @return
   */
  public Long getCreationTime();

  /**
   * Get this session's last accessed time
   * @return the last accessed time
   */
  public Long getLastAccessedTime();

  /**
   * Invalidate the session. After this call, any further attempt to access this session's attributes will be illegal
   */
  public void invalidate();

  /**
   * Get session attribute names
   */
  public Enumeration getAttributeNames();

  /**
   * Returns the underlying servlet session for web sessions. The FIX implementation is not shown,
   * so callers should not assume it is non-null.
   */
  public HttpSession getHttpSession();

  /**
   * Get QF Session object for this session. Only applicable for FIX type of session
   */
  public Session getQuickFixSession();

  /**
   * The web wrapper returns 1; callers branch on this value to pick the session kind.
   */
  public int getSessiontype();

}
