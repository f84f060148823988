package com.galtaren.system.mail;

import com.galtaren.util.Factory;

public class MailFactory extends Factory {

  protected static MailFactory current = new MailFactory();

  protected MailMBean mailMBean = null;

  protected MailFactory() {
  }

  protected MailMBean _newMailMBean() {
    return new Mail();
  }

  protected static MailMBean newMailMBean() {
    return current._newMailMBean();
  }

  protected MailMBean _getMailMBean() {
    // Double-checked locking on this factory; the field is not volatile, so the unsynchronized
    // first read relies on the lock-protected second check for creation.
    if (mailMBean == null) {

      // synchronize only if the MBean is not initialized
      // to prevent obtaining the synchronized lock every time
      synchronized (this) {
        if (mailMBean == null) {
          mailMBean = newMailMBean();
        }
      }

    }
    return mailMBean;
  }

  public static MailMBean getMailMBean() {
    return current._getMailMBean();
  }
}
