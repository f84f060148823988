package com.galtaren.system.notification;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

/**
 * Provides a factory responsible for creating the object that processes message distribution to registered
 * subscribers.
 * 
 */
public class NotificationServerFactory {

  protected Log log = LogFactory.getLog(getClass());
  private NotificationServer server = null;
  /**
   * Created eagerly when the class loads, so all callers share one server.
   */
  private static NotificationServerFactory _notificationServerFactory = new NotificationServerFactory();

  private NotificationServerFactory() {
    // The server is fixed at construction and never replaced.
    server = new NotificationServerC();
  }

  public static NotificationServerFactory getInstance() {
    return _notificationServerFactory;
  }

  public NotificationServer getServer() {
    return server;
  }
}
