package com.galtaren.management;

import java.util.EventListener;

/**
 * Publisher side: listeners register per object identifier, with a filter and a handback.
 */
public interface NotificationEmitter extends EventListener{

	public abstract NotificationListenerCacheMachine getListenerCacheMachine();
	
	/**
	 * 
	 *<pre> @param objectIdentifier The ObjectIdentifier of the publisher.
	 * @param listener The NotificationListener, eg. an observer.
	 * @param filter The NotificationFilter (eg. if filtering is necessary)
	 * @param handbackObject The object handed back to the listener with each notification
	 * @throws  IllegalAccessException When the cache machine has not been started yet.
	 * 			InstanceNotFoundException</pre>
	 *
	 */
	public abstract void addNotificationListener(ObjectIdentifier objectIdentifier, NotificationListener listener, NotificationFilter filter, Object handbackObject)  throws IllegalAccessException,InstanceNotFoundException;

	
	/**
	 * <pre>@param objectIdentifier
	 * @param listener
	 * @throws  IllegalAccessException When the cache machine has not been started yet.
	 * 			ListenerNotFoundException </pre>	
	 */
	public abstract void removeNotificationListener(ObjectIdentifier objectIdentifier, NotificationListener listener) throws IllegalAccessException, ListenerNotFoundException;
	
	/**
	 * <pre>
	 * @param objectIdentifier
	 * @param listener
	 * @param filter
	 * @param handback
	 * @throws  IllegalAccessException When the cache machine has not been started yet.
	 * 			ListenerNotFoundException</pre>
	 */
	public abstract void removeNotificationListener(ObjectIdentifier objectIdentifier, NotificationListener listener, NotificationFilter filter, Object handback) throws IllegalAccessException, ListenerNotFoundException;

	}
