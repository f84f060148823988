/*
 * Remote business interface of the notification session bean, through which clients send events or
 * workflow messages (optionally filtered) and subscribe listeners reached by a message handler or
 * a JMS destination name. Every method may fail with IdcException or RemoteException. JNDI_NAME
 * equals the name the factory passes to EjbFactory for local lookup.
 */
package com.galtaren.system.notification.ejb;

import com.galtaren.exception.IdcException;
import com.galtaren.message.MessageHandler;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.system.notification.NotificationEvent;
import com.galtaren.system.notification.NotificationEventFilter;
import com.galtaren.system.notification.NotificationSubscription;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface NotificationService extends EJBObject
{
	public static final String	JNDI_NAME = "NotificationService";
	
	public void sendMessage(NotificationEventFilter filter, NotificationEvent event, int severity)
	throws IdcException, RemoteException;

	public void sendMessage(NotificationEventFilter filter, WorkflowMessage message, int severity)
	throws IdcException, RemoteException;

	public void sendMessage(WorkflowMessage message, int severity)
	throws IdcException, RemoteException;

	public NotificationSubscription subscribe(NotificationEventFilter filter, MessageHandler messageHandler)
	throws IdcException, RemoteException;

	public NotificationSubscription subscribe(NotificationEventFilter filter, String jmsDestination)
	throws IdcException, RemoteException;
	
	public void unsubscribe(NotificationSubscription subscription)
	throws IdcException, RemoteException;
}
