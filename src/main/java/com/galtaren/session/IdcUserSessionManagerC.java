/*
 * Eagerly created singleton that wraps either an HttpSession or a FIX Session in the matching
 * IdcUserSession type. Each call builds a fresh wrapper and nothing is cached, so two calls for
 * one session return distinct objects.
 */
package com.galtaren.session;

import com.galtaren.session.fix.FIXUserSessionC;

import javax.servlet.http.HttpSession;

import quickfix.Session;

public class IdcUserSessionManagerC {

  private static IdcUserSessionManagerC instance = new IdcUserSessionManagerC();

  private IdcUserSessionManagerC() {
  }

  public static IdcUserSessionManagerC getInstance() {
    return instance;
  }

  public IdcUserSession getUserSession(HttpSession merlinSession) {
    return new IdcUserSessionC(merlinSession);
  }

  public IdcUserSession getUserSession(Session fixSession) {
    return new FIXUserSessionC(fixSession);
  }
}
