package com.galtaren.system.notification;

import com.galtaren.message.MessageFactory;
import com.galtaren.message.ObjectReference;

/**
 * Implements an abstract class that may be inherited in order to provide the minimal capability for filtering notifications.
 */
public abstract class NotificationEventFilterC implements NotificationEventFilter{

    private ObjectReference objectRef = null;
    
    /**
     * Returns null until setObject has been called.
     */
    public Object getObject() {
        return (objectRef !=null) ? objectRef.getObject() : null;		
    }
    
    public void setObject(Object obj){
        // Each call replaces the reference with a new one, not reusing the earlier reference.
        objectRef = MessageFactory.newEntityReference();
        objectRef.setObject(obj);
    }
}
