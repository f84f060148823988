/*
 * Session bean that carries out notification calls by handing them to the server taken from a
 * NotificationServerFactory obtained in ejbCreate. Messages are wrapped in new NotificationEvent
 * objects and sent with a filter, either the caller's or one built from the type of the message
 * recipient. Subscriptions pair the filter's object with a transport (a MessageHandler or a JMS
 * destination name) in a listener profile, register the listener, and return the subscription that
 * unsubscribe later takes back. When timing is enabled each method starts a stopwatch, which is
 * only stopped and logged on a normal return.
 */
package com.galtaren.system.notification.ejb;

import com.galtaren.exception.IdcException;
import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.MessageHandler;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.Entity;
import com.galtaren.session.ejb.IdcSessionC;
import com.galtaren.system.notification.ListenerProfile;
import com.galtaren.system.notification.NotificationEvent;
import com.galtaren.system.notification.NotificationEventFilter;
import com.galtaren.system.notification.NotificationEventListener;
import com.galtaren.system.notification.NotificationFactory;
import com.galtaren.system.notification.NotificationServerFactory;
import com.galtaren.system.notification.NotificationSubscription;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.util.StopWatchC;
import com.galtaren.workgroup.WorkGroup;

import java.rmi.RemoteException;

import javax.ejb.SessionContext;

public class NotificationServiceC extends IdcSessionC
{
	private			SessionContext	sessionContext;
	protected		Log                       	log	= LogFactory.getLog(getClass());
	private  NotificationServerFactory factory = null;
	
	public NotificationServiceC() 
	{
	}
	
	public void ejbCreate() 
	{	
		try{
			// Every business method dereferences factory, so it must be set here or later through
			// setFactory; if getInstance throws, only the error is logged.
			this.factory = NotificationServerFactory.getInstance();			
		}catch(Exception e){
			log.error("Fatal error creating a new instance of factoryClass. session context : "+this.sessionContext,e);
		}
	}
	
	/**
	 * Activates this session object.
	 */
	public void ejbActivate() 
	{
	}
	
	
	/**
	 * Removes this session object from the container.
	 */
	public void ejbRemove() 
	{
	}
	
	
	/**
	 * Called by the container before the session object is passivated.
	 */
	public void ejbPassivate() 
	{
	}
	
	
	/**
	 * Sets the session context.
	 */
	public void setSessionContext(SessionContext sessCtxt)
	{
		sessionContext = sessCtxt;
	}
	
	public void sendMessage(NotificationEventFilter filter, NotificationEvent evnt, int mode) 
	throws IdcException, RemoteException
	{
		if(log.isDebugEnabled())
			log.debug("NotificationServiceC.sendMessage()");
		
		StopWatchC stopWatch = null;
		if(LogFactory.isTimingEnabled(this.getClass()))
			stopWatch = LogFactory.getStopWatch(this.getClass(),"NotificationServiceC.sendMessage() Event:" + evnt +
		 "Severity:"+mode);
		
		// mode appears only in the timing label; the server receives just the event and the
		// filter.
		factory.getServer().sendEvent(evnt, filter);
		
		if(stopWatch != null)
			stopWatch.stopAndLog();
	}
	
	/*
	 * To send message based on message Obj.
	 */
	public void sendMessage(NotificationEventFilter filter, WorkflowMessage message, int mode) 
	throws IdcException, RemoteException
	{
		// Reuses the event overload, so the debug logging and timing happen there.
		NotificationEvent evnt = NotificationFactory.newNotificationEvent();
		evnt.setMessage(message);
		
		sendMessage(filter,evnt,mode);
	}
	
	/*
	 * To send message directly to any entity - user,counterparty,workgroup,organization.
	 */
	public void sendMessage(WorkflowMessage message, int mode) 
	throws IdcException, RemoteException
	{
		if(log.isDebugEnabled())
			log.debug("NotificationServiceC. generic sendMessage to  ");
		
		StopWatchC stopWatch = null;
		if(LogFactory.isTimingEnabled(this.getClass()))
			stopWatch = LogFactory.getStopWatch(this.getClass(),"NotificationServiceC.sendMessage() Message:" + message +
		 "Severity:"+mode);
		
		NotificationEvent evnt = NotificationFactory.newNotificationEvent();
		evnt.setMessage(message);
		
		NotificationEventFilter _evenFilter = null;
		//the filter is chosen by the type of the message recipient (message.to)
		
		Entity  to  = message.getTo(); 
		// A null recipient leaves the filter null, and the event is still sent with it. The type
		// checks run in this order, so an entity matching several types gets the first matching
		// filter.
		if(to != null)
		{
			if(to instanceof User)
			{
				_evenFilter = NotificationFactory.newUserNotificationEventFilter((User) to);
			}
			else if(to instanceof Organization)
			{
				_evenFilter = NotificationFactory.newOrganizationNotificationEventFilter((Organization) to);
			}
			else if(to instanceof Counterparty)
			{
				_evenFilter = NotificationFactory.newCounterpartyNotificationEventFilter((Counterparty) to);
			}
			else if(to instanceof WorkGroup)
			{
				_evenFilter = NotificationFactory.newWorkGroupNotificationEventFilter((WorkGroup) to);
			}
			else
			{
				// Thrown before sending, so nothing is delivered and the stopwatch started above
				// is never logged.
				throw new RemoteException("Unsupported entity");
			}
		}
		
		
		factory.getServer().sendEvent(evnt, _evenFilter);
		
		if(stopWatch != null)
			stopWatch.stopAndLog();
	}
	
	public NotificationSubscription subscribe(NotificationEventFilter filter, MessageHandler handler) 
	throws IdcException, RemoteException
	{
		// we create and register a NotificationEventListener here
		if(log.isDebugEnabled())
			log.debug("NotificationServiceC.subscribe() ");

		StopWatchC stopWatch = null;
		if(LogFactory.isTimingEnabled(this.getClass()))
			stopWatch = LogFactory.getStopWatch(this.getClass(),"NotificationServiceC.subscribe()  filter object :" + filter.getObject() + "Handler:"+handler);
		
		// filter must be non-null, because its object is read here and, with timing on, in the
		// label above; the handler becomes the listener's transport.
		ListenerProfile profile = NotificationFactory.newListenerProfile(filter.getObject(), NotificationFactory.newHandlerTransport(handler));	
		NotificationEventListener listener = NotificationFactory.newNotificationEventListener();	
		listener.setProfile(profile);	

		// The subscription returned by the server is the handle that unsubscribe expects.
		NotificationSubscription subscription = factory.getServer().addListener(listener);
		if(stopWatch != null)
			stopWatch.stopAndLog();
		
		return subscription;
	}
	
	public NotificationSubscription subscribe(NotificationEventFilter filter, String destination) 
	throws IdcException, RemoteException
	{
		// we create and register a NotificationEventListener here
		if(log.isDebugEnabled())
			log.debug("NotificationServiceC.subscribe(destination) ");

		StopWatchC stopWatch = null;
		if(LogFactory.isTimingEnabled(this.getClass()))
			stopWatch = LogFactory.getStopWatch(this.getClass(),"NotificationServiceC.subscribe() destination:" +destination);
		
		// Same as the handler variant, except that the transport is a JMS transport aimed at the
		// destination name.
		ListenerProfile profile = NotificationFactory.newListenerProfile(filter.getObject(), NotificationFactory.newJMSTransport(destination));	
		NotificationEventListener listener = NotificationFactory.newNotificationEventListener();	
		listener.setProfile(profile);	

		NotificationSubscription subscription = factory.getServer().addListener(listener);
		if(stopWatch != null)
			stopWatch.stopAndLog();
		
		return subscription;
	}
		
	public void unsubscribe(NotificationSubscription subscription) 
	throws IdcException, RemoteException
	{
		if(subscription == null) {
			//A null subscription is only logged, no exception is thrown.
			log.warn("NotificationServiceC.unsubscribe.WARN : unsubscribe called with null subscription." );			
			return; 
		}
		
		if(log.isDebugEnabled())
			log.debug("NotificationServiceC.unsubscribe " + subscription);
		
		StopWatchC stopWatch = null;
		if(LogFactory.isTimingEnabled(this.getClass()))
			stopWatch = LogFactory.getStopWatch(this.getClass(),"NotificationServiceC.unsubscribe() subscription:" +subscription);

		factory.getServer().removeListener(subscription);
		
		if(stopWatch != null)
			stopWatch.stopAndLog();
		
	}		
	
	/**
	 * Replaces the factory obtained in ejbCreate; calls made afterwards send through the new
	 * factory's server.
	 */
	public void setFactory(NotificationServerFactory _factory){
		this.factory = _factory;
	}
	

}
