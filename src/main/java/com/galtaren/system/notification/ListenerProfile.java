package com.galtaren.system.notification;

/**
 * Represents the type of interface that a classes must implement in order expose information about a subscription profile.
 */
public interface ListenerProfile {
    /**
     * The entity a filter tests against to decide whether this subscriber receives an event.
     */
    public Object getObject();
    
    public void setObject(Object object);
    
    public void setTransport(Transport transport);
    
    /**
     * The channel used to deliver a matching message; may be null.
     */
    public Transport getTransport();
}
