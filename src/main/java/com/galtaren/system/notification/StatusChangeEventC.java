package com.galtaren.system.notification;

/**
 * Represents an event that is intended for use by status change listeners.  This type of event may 
 * therefore be subscribed to via NotificationServer.addStatusEventListener
 */
public class StatusChangeEventC extends NotificationEventC {
}
