/*
 * JMX notification listener that does nothing but log, at info level, each notification it
 * receives together with the handback object it was registered with.
 */
package com.galtaren.persistence;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.io.Serializable;

import javax.management.Notification;
import javax.management.NotificationListener;

/**
 * Demonstration Persistence Notification Listener that logs receipt of notifications.
 */
public class PersistenceListener implements NotificationListener, Serializable
{
  protected Log log = LogFactory.getLog( getClass() );

  public PersistenceListener(){}
  
  public void handleNotification(Notification notification, Object handback)
  {
    log.info( "PersistenceListener: received notification " + notification + " on mbean " + handback );
  }
}
