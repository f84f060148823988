/*
 * Base listener that NotificationServerC calls for each matching event. It forwards the event's
 * message through the transport taken from its ListenerProfile, so delivery depends on the profile
 * set beforehand through setProfile.
 */
package com.galtaren.system.notification;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.util.IdcUtilC;

/**
 * Implements a base class that is responsible for exposing its listener profile and as well as executing notifications.
 */
public class NotificationEventListenerC implements NotificationEventListener {

    private ListenerProfile profile = null;
    
    private Transport transport = null;
    
    protected Log log = LogFactory.getLog(getClass());
    
    public void handleNotification(NotificationEvent event) {
        if(log.isDebugEnabled()) {
            log.debug("NotificationEventListenerC.handleNotification.DEBUG : Event : " + event);
        }
        try {
            // The transport is read from the profile on every call, so replacing it on the profile
            // takes effect at the next notification.
            transport = profile.getTransport();
            // Messages that IdcUtilC reports as warm-up objects are not sent, and a profile
            // without a transport sends nothing.
            if(transport != null && !IdcUtilC.isWarmUpObject(event.getMessage())) {
                transport.sendMessage(event.getMessage());
            }
        } catch(Exception e) {
            log.error("NotificationEventListenerC.handleNotification.ERROR : Error handling notification. Event : " + event,e);
        }
    }
    
    public ListenerProfile getProfile() {
        return profile;		
    }
    
    public void setProfile(ListenerProfile profile) {
        this.profile = profile;
    }
}
