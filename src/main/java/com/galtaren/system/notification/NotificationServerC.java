/*
 * Keeps listeners in two lists, one for all events and one for status-change events, plus a map
 * from each issued subscription to its listener so it can be removed later. sendEvent drops events
 * while the server runtime reports warm-up. Otherwise, processEvent offers a StatusChangeEventC
 * first to the status listeners and then, like any other event, to the all-event listeners. For
 * each listener, checkProfile asks the filter whether the listener's profile object matches; a
 * null filter delivers to everyone.
 */
package com.galtaren.system.notification;

import com.galtaren.concurrent.CopyOnWriteArrayList;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.system.runtime.RuntimeFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements a concrete class that is responsible for receiving notification requests and processing them based on user criteria
 *
 */
public class NotificationServerC implements NotificationServer{
    /**
     * Listeners from addStatusEventListener; they get only StatusChangeEventC events, unless they
     * are also registered through addListener.
     */
    private CopyOnWriteArrayList statusChangeListeners = new CopyOnWriteArrayList();
    /**
     * Listeners from addListener; they get every event that is sent, including status changes.
     */
    private CopyOnWriteArrayList allEventListeners = new CopyOnWriteArrayList();
    /**
     * Lets removeListener find which listener a subscription belongs to.
     */
    private Map<NotificationSubscription, NotificationEventListener> subscriptionMap = new ConcurrentHashMap<>() ;
    
    protected Log log = LogFactory.getLog(getClass());
    
    /**
     * Type codes handed to the subscription: ALL marks addListener registrations and STATUS marks
     * addStatusEventListener ones.
     */
    private static final int ALL = 1;
    private static final int STATUS = 2;
    
    private long subscriptionId = 0;
    
    public void sendEvent(NotificationEvent event, NotificationEventFilter filter) {
        if(log.isDebugEnabled()) {
            log.debug("NS.sendEvent : Event :  " + event + " Filter : " + filter);
        }
        try {
            if(log.isDebugEnabled()) {
                log.debug(new StringBuilder(200)
                        .append("NS.sendEvent ")
                        .append(event)
                        .append(" Filter:")
                        .append(filter)
                        .toString());
            }
            // During warm-up, events are logged at info level and dropped, not queued, so nothing
            // sent then reaches any listener.
            if(!RuntimeFactory.getServerRuntimeMBean().isServerWarmingUp()) {
                processEvent(event,filter);
            } else {
                log.info(new StringBuilder(200)
                        .append("NS.sendEvent : Skipping notification event during server warmup. event=")
                        .append(event)
                        .append(",filter=")
                        .append(filter)
                        .toString());
            }
        } catch(Exception e) {
            // An exception escaping processEvent, such as one thrown by a listener, stops delivery
            // to the remaining listeners and is only logged here.
            log.warn("NS.sendEvent : error while sending the event=" + event + ",filter=" + filter, e);
        }
    }
    
    public NotificationSubscription addListener(NotificationEventListener listener) {
        if(log.isDebugEnabled()) {
            log.debug("NS.addListener : Listener : " + listener + " subscription map size : " + subscriptionMap.size());
        }
        NotificationSubscription subscription = getNewSubscription(ALL);
        // Both entries are needed: the list drives delivery, while the map lets removeListener
        // find the listener later.
        subscriptionMap.put(subscription,listener);
        allEventListeners.add(listener);
        return subscription;
    }
    
    public NotificationSubscription addStatusEventListener(NotificationEventListener listener) {
        if(log.isDebugEnabled()) {
            log.debug("NS.addStatusEventListener : Listener : " + listener);
        }
        NotificationSubscription subscription = getNewSubscription(STATUS);
        subscriptionMap.put(subscription,listener);
        statusChangeListeners.add(listener);
        return subscription;
    }
    
    /**
     * Removes the listener registered for the specified subscription from the server
     * @param subscription
     */
    public void removeListener(NotificationSubscription subscription) {
        if(log.isDebugEnabled()) {
            log.debug("NS.removeListener : removing subscription : " + subscription);
        }
        // The listener is looked up before the map entry is removed, because after removal the
        // subscription no longer leads to it.
        NotificationEventListener listener = subscriptionMap.get(subscription);
        // Both lists are searched regardless of the subscription's type, so this works for
        // subscriptions from either add method.
        removeListener(listener);
        subscriptionMap.remove(subscription);
    }
    
    /**
     * Processes the event according to it's type using the specified filter.
     * @param event
     */
    protected void processEvent(NotificationEvent event, NotificationEventFilter filter) {
        //process status events first
        if(event instanceof StatusChangeEventC) {
            // Status listeners are served first; the event then falls through to the all-event
            // listeners as well, so a status change reaches both groups.
            processStatusChangeEvent((StatusChangeEventC)event,filter);
        } 
        processAllEvent(event,filter);
    }
    
    /**
     * Processes the specified status change event.
     * @param event
     */
    protected void processStatusChangeEvent(StatusChangeEventC event, NotificationEventFilter filter) {
        for(int i = 0; i < statusChangeListeners.size(); i++) {
            NotificationEventListener listener = (NotificationEventListener) statusChangeListeners.get(i);
            ListenerProfile profile = listener.getProfile();
            if(log.isDebugEnabled()) {
            	log.debug("NS.processStatusChangeEvent : Event" + event + " Profile:" + profile + " Entity" +  profile.getObject());
            }
            if(checkProfile(profile,filter)) {
                listener.handleNotification(event);
            }
        }
    }
    
    /**
     * Processes all listeners for the specified ALL event.
     * @param event
     */
    protected void processAllEvent(NotificationEvent event, NotificationEventFilter filter) {
        for(int i = 0; i < allEventListeners.size(); i++) {
            NotificationEventListener listener = (NotificationEventListener) allEventListeners.get(i);
            ListenerProfile profile = listener.getProfile();
            if(log.isDebugEnabled()) {
            	log.debug("NS.processAllEvent : Event : " + event + " Profile" + profile + " Entity" + profile.getObject());
            }
            if(checkProfile(profile,filter)) {
            	listener.handleNotification(event);
            }
        }
    }
    
    protected boolean checkProfile(ListenerProfile profile, NotificationEventFilter filter) {
        // A null filter matches every listener, which turns the event into a broadcast.
        if(filter == null) {
            return true;
        }
        
        // With a filter, a listener without a profile never matches; otherwise the filter decides
        // by comparing its own stored object with the profile's object.
        if(profile != null && filter.isNotificationEnabled(profile.getObject())) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Drops the listener from both lists, since the caller does not check which list it was added
     * to.
     */
    private void removeListener(NotificationEventListener listener) {
        if(log.isDebugEnabled()) {
            log.debug("NS.removeListener : Listener : " + listener);			
        }
        allEventListeners.remove(listener);
        statusChangeListeners.remove(listener);
    }
    
    private NotificationSubscription getNewSubscription(int subscriptionType) {
        return NotificationFactory.
        newNotificationSubscription(Long.toString(getNewId()),subscriptionType);		
    }
    
    /**
     * Synchronized so that concurrent subscribers never get the same id. The post-increment
     * returns the current value, so ids run 0, 1, 2 and so on.
     */
    private synchronized long getNewId() {
        return subscriptionId++;		
    }
}
