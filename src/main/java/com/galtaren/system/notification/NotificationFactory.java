package com.galtaren.system.notification;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.message.MessageHandler;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.workgroup.WorkGroup;

/**
 * Provides a factory class which may be used to obtain an instance of a specific notification event.
 */
public class NotificationFactory {

    /**
     * Shared instance behind all static methods; the protected creation hooks can be overridden by
     * a subclass assigned here.
     */
    protected static NotificationFactory current = new NotificationFactory();
    
    /**
     * Private, so only this class can construct the shared instance.
     */
    private NotificationFactory() {    	
    	
    }
    
	/**
	 * Static entry points delegate to the current instance so the concrete type can be changed in
	 * one place.
	 */
	public static NotificationEvent newNotificationEvent() {
		return current._newNotificationEvent();
	}

	/**
 	 * Obtains an instance of a implementation for a concrete type of NotificationEvent.  The default
 	 * implementation is NotificationEventC
	 * @return A concrete implementation of NotificationEventC
	 */
	protected NotificationEvent _newNotificationEvent() {
		return new NotificationEventC();
	}

	/**
	 * Returns a filter matching the given user.
	 */
	public static UserNotificationEventFilterC newUserNotificationEventFilter(User user) {
		return current._newUserNotificationEventFilter(user);
	}
	
	protected UserNotificationEventFilterC _newUserNotificationEventFilter(User user) {
		return new UserNotificationEventFilterC(user);
	}

	/**
	 * Matches Organization objects equal to the given organization.
	 */
	public static OrganizationNotificationEventFilterC newOrganizationNotificationEventFilter(Organization org) {
		return current._newOrganizationNotificationEventFilter(org);
	}
	
	protected OrganizationNotificationEventFilterC _newOrganizationNotificationEventFilter(Organization org) {
		return new OrganizationNotificationEventFilterC(org);
	}

	/**
	 * Matches User objects whose organization equals the given organization.
	 */
	public static OrganizationUsersNotificationEventFilterC newOrganizationUsersNotificationEventFilter(Organization org) {
		return current._newOrganizationUsersNotificationEventFilter(org);
	}
	
	protected OrganizationUsersNotificationEventFilterC _newOrganizationUsersNotificationEventFilter(Organization org) {
		return new OrganizationUsersNotificationEventFilterC(org);
	}

	/**
	 * Returns a filter for the given work group.
	 */
	public static WorkGroupNotificationEventFilterC newWorkGroupNotificationEventFilter(WorkGroup wg) {
		return current._newWorkGroupNotificationEventFilter(wg);
	}
	
	protected WorkGroupNotificationEventFilterC _newWorkGroupNotificationEventFilter(WorkGroup wg) {
		return new WorkGroupNotificationEventFilterC(wg);
	}

	/**
	 * Matches Counterparty objects equal to the given counterparty.
	 */
	public static CounterpartyNotificationEventFilterC newCounterpartyNotificationEventFilter(Counterparty cpty) {
		return current._newCounterpartyNotificationEventFilter(cpty);
	}
	
	protected CounterpartyNotificationEventFilterC _newCounterpartyNotificationEventFilter(Counterparty cpty) {
		return new CounterpartyNotificationEventFilterC(cpty);
	}
    
	public static HandlerTransportC newHandlerTransport(MessageHandler handler) {
		return current._newHandlerTransport(handler);
	}

	/**
	 * Obtains an instance of a implementation for a concrete type of Transport.  The default
	 * implementation is HandlerTransportC
	 * @return A concrete implementation of a Transport;
	 */
	protected HandlerTransportC _newHandlerTransport(MessageHandler handler) {
		return new HandlerTransportC(handler);
	}

	public static JMSTransportC newJMSTransport(String destination) {
		return current._newJMSTransport(destination);
	}

	/**
	 * Obtains an instance of a implementation for a concrete type of JMSTransportC.  The default
	 * implementation is JMSTransportC
	 * @return A concrete implementation of a JMSTransportC;
	 */
	protected JMSTransportC _newJMSTransport(String destination) {
		return new JMSTransportC(destination);
	}

	public static NotificationEventListener newNotificationEventListener() {
		return current._newNotificationEventListener();
	}

	/**
	 * Obtains an instance of a implementation for a concrete type of NotificationEventListener.  The default
	 * implementation is NotificationEventListenerC.
	 * @return A concrete implementation of a NotificationEventListener;
	 */
	protected NotificationEventListener _newNotificationEventListener() {
		return new NotificationEventListenerC();
	}

	/**
	 * The id and type come from the notification server; type 1 is used for all-event
	 * subscriptions and type 2 for status subscriptions.
	 */
	public static NotificationSubscription newNotificationSubscription(String id, int type) {
		return current._newNotificationSubscription(id, type);
	}
	
	protected NotificationSubscription _newNotificationSubscription(String id, int type) {
		return new NotificationSubscriptionC(id,type);
	}

	/**
	 * Either argument may be null; a null transport makes the listener drop deliveries.
	 */
	public static ListenerProfile newListenerProfile(Object obj, Transport transport) {
		return current._newListenerProfile(obj, transport);
	}
	
	protected ListenerProfile _newListenerProfile(Object obj, Transport transport) {
		return new ListenerProfileC(obj, transport);
	}
}
