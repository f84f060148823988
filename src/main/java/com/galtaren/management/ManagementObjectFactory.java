/*
 * Base factory that both receives and emits notifications. Listeners register under an
 * ObjectIdentifier in a NotificationListenerCacheMachine, and handleNotification forwards each
 * incoming notification, whose source must be a ManagementObject, to the listeners registered for
 * the anonymous identifier and for the source's own identifier. Delivery runs each accepted
 * listener on a new thread. Every registry call goes through getListenerCacheMachine, so the cache
 * machine must be running or those calls throw IllegalAccessException; setListenerCacheMachine and
 * resetListenerCacheMachine swap out the whole registry.
 */
package com.galtaren.management;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

public abstract class ManagementObjectFactory implements
		NotificationListener, NotificationEmitter {

	protected Log log = LogFactory.getLog(getClass());
	
	protected NotificationListenerCacheMachine listenerCache = new NotificationListenerCacheMachine();

	protected void ManagementObjectFactory()
	{
	}
	
	/**
	 * Always throws UnSupportedOperationException in this class.
	 */
	public static ObjectIdentifier anonymousObjectIdentifier()
	{
		throw new UnSupportedOperationException("ManagementObjectFactory : This operation is not supported.");
	}

	public NotificationListenerCacheMachine getListenerCacheMachine() {
		return  this.listenerCache;
	}
	
	public void setListenerCacheMachine(NotificationListenerCacheMachine listenerCache) {
		this.listenerCache = listenerCache;
	}
	
	public void resetListenerCacheMachine() {
		this.listenerCache  = new NotificationListenerCacheMachine();
	}
	
	/**
	 * The anonymous identifier's listeners are notified before the object's own; a cache machine
	 * that is not running is logged rather than rethrown, and a source that is not a
	 * ManagementObject throws ClassCastException.
	 */
	public void handleNotification(Notification notification, Object handback) {
		ManagementObject managementObject = (ManagementObject)notification.getSource();
    	try {
    		notifyListeners(notification, managementObject.anonymousObjectIdentifier());
    		notifyListeners(notification, managementObject.getObjectIdentifier());	
    	} catch (IllegalAccessException iae) {
    		log.error(getClass().getName() + iae.getMessage());
    	}
	}
	
	/**
	 * Notifies, each on its own thread, the listeners registered for the identifier
	 * whose filter accepts the notification.
	 * 
	 * @param notification
	 * @throws IllegalAccessException
	 */
	protected void notifyListeners(final Notification notification, final ObjectIdentifier identifier) throws IllegalAccessException {
		// valueAt returns the head of the identifier's chain, which is the most recently added
		// listener, or null when none are registered.
		NotificationListenerCacheMachine.ListenerEntry entry = getListenerCacheMachine().valueAt(identifier);

		while(entry != null) {
			NotificationFilter filter = entry.getFilter();
			
			// A null filter accepts every notification.
			if(filter == null || filter.isNotificationEnabled(notification)) {
				final NotificationListener listener = entry.getListener();
				
				// Check if caution needs to be taken, about the handback reference being overriden.
				final Object handbackObject = entry.getHandback();

				// Each listener runs on its own new thread named by this factory's toString, so
				// this method returns without waiting and a listener's exception stays on that
				// listener's thread; threads start in chain order, but the order in which they
				// finish is not fixed.
				Thread thead = new Thread(toString()) {
					public void run() {
						listener.handleNotification(notification, handbackObject);
					}
				};
				
				thead.start();
				
			}
			
			entry = entry.next;
		}
	}
	
	public void addAnonymousNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback) throws IllegalAccessException,InstanceNotFoundException {
		getListenerCacheMachine().addNotificationListener(anonymousObjectIdentifier(), listener, filter, handback);
	}
	
	public void addNotificationListener(ObjectIdentifier objectIdentifier, NotificationListener listener, NotificationFilter filter,Object handback) throws IllegalAccessException,InstanceNotFoundException {
		getListenerCacheMachine().addNotificationListener(objectIdentifier, listener, filter, handback);
	}
	
	public void removeNotificationListener(ObjectIdentifier objectIdentifier, NotificationListener listener) throws IllegalAccessException, ListenerNotFoundException {
		// Passes a null filter and handback, so this matches only an entry registered with both
		// null, since entries are compared on all four fields.
		removeNotificationListener(objectIdentifier, listener, null, null);
	}
	
	public void removeNotificationListener(ObjectIdentifier objectIdentifier, NotificationListener listener, NotificationFilter filter, Object handback) throws IllegalAccessException, ListenerNotFoundException {
		NotificationListenerCacheMachine cacheMachine = getListenerCacheMachine();
		NotificationListenerCacheMachine.ListenerEntry entry = cacheMachine.removeNotificationListener(objectIdentifier, listener, filter, handback);
		
		// The cache machine returns null when no entry matched, and that null is turned into
		// ListenerNotFoundException here.
		if(entry == null) {
			throw new ListenerNotFoundException();
		} 
	}
	
	public ManagementObjectCustomField newCustomField(ManagementObject parent, String key, String value)
	{
		// Always throws UnSupportedOperationException in this class.
		throw new UnSupportedOperationException("ManagementObjectFactory.newCustomrField : This operation is not supported." + "for " +getClass().getName());
	}

}
