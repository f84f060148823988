/*
 * Holds a subscriber's object, which NotificationServerC passes to event filters, together with
 * the Transport that NotificationEventListenerC uses to deliver matching messages.
 */
package com.galtaren.system.notification;

/**
 * Implements a class that exposes information about a subscription profile.
 */
public class ListenerProfileC implements ListenerProfile {
    private Transport transport = null;
    private Object obj = null;
    
    /**
     * Leaves both fields null; a listener using this profile sends nothing until a transport is
     * set.
     */
    public ListenerProfileC() {
    	
    }
    
    public ListenerProfileC(Object obj, Transport transport) {
        setObject(obj);
        setTransport(transport);
    }
    
    public Object getObject() {
        return this.obj;
    }
    
    public void setObject(Object object) {
        this.obj = object;		
    }
    
    public void setTransport(Transport transport) {
        this.transport = transport;
    }
    
    public Transport getTransport() {
        return transport;
    }
}
