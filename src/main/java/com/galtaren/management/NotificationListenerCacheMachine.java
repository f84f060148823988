/*
 * Keeps, for each ObjectIdentifier, a singly linked chain of ListenerEntry records in a HashMap,
 * with new entries pushed at the head. Every operation first checks through status(), inherited
 * from BasicMachine, that the machine is running, and throws IllegalAccessException otherwise.
 * Removal unlinks the first entry whose key, listener, filter and handback are all equal to the
 * ones given.
 */
package com.galtaren.management;

import java.util.HashMap;
import java.util.Map;

public class NotificationListenerCacheMachine extends BasicMachine {

    /**
     * Maps each identifier to the head of its chain; a key is dropped once its chain becomes
     * empty.
     */
    private Map listenerCache = new HashMap();

    /**
     * Called first by every operation below, so nothing reads or changes the map while the machine
     * is not running.
     */
    protected void _verifyAccess() throws IllegalAccessException {
        // status 2 means the machine is running
        if (this.status() != 2) {
        	throw new IllegalAccessException("Machine currently not started.");
        }
    }

    /**
     * <pre>
     * @param key
     * @param listener
     * @throws  IllegalAccessException When the cache machine has not been started yet.</pre>
     */
    public void addNotificationListener(ObjectIdentifier key, NotificationListener listener,
    		NotificationFilter filter, Object handback) throws IllegalAccessException {
    	// Duplicates are not checked, so registering the same listener twice adds two entries and
    	// it is notified twice; adding L1 and then L2 for key K leaves K mapped to L2, whose next
    	// is L1.
    	_verifyAccess();
    		ListenerEntry entry = new ListenerEntry(key, listener, filter, handback);
    		
    		ListenerEntry oldEntry = (ListenerEntry) listenerCache.get(key);
    		if(oldEntry != null) {
    			entry.next = oldEntry;
    		} 
    		
    		listenerCache.put(key, entry);
    }

    /**
     * <pre>
     * @param name
     * @param listener
     * @throws  IllegalAccessException When the cache machine has not been started yet.
     * 			ListenerNotFoundException
     */
    public ListenerEntry removeNotificationListener(ObjectIdentifier name, NotificationListener listener, NotificationFilter filter, Object handback)
    	throws IllegalAccessException, ListenerNotFoundException {
    	_verifyAccess();
    		
        	// A probe built only for comparison through ListenerEntry.equals.
        	ListenerEntry toRemove = new ListenerEntry(name, listener, filter, handback);
        	
        	ListenerEntry value = (ListenerEntry) listenerCache.get(name);
        	ListenerEntry previous = null;

        	while(value != null && value.equals(toRemove) == false) {
        		previous = value;
        		value = value.next;
        	}

        	// unlink the matching entry from the chain
        	if(value != null) {
        		// For a key K holding L3, L2, L1: removing L2 stops with previous at L3 and links
        		// L3 to L1; removing L3 makes L2 the head; removing the only entry drops K.
        		if(previous == null) {
        			if(value.next == null) {
        				listenerCache.remove(name);
        			} else {
        				listenerCache.put(name, value.next);
        			}
        		} else {
        			previous.next = value.next;
        		}
        	}
        	
        	// Returns the unlinked entry, or null when nothing matched; ListenerNotFoundException
        	// is declared but never thrown here, and the factory raises it on null.
        	return value;
    }

    /**
     * @throws  IllegalAccessException When the cache machine has not been started yet.
     */
    protected ListenerEntry valueAt(ObjectIdentifier key) throws IllegalAccessException {
    	_verifyAccess();
    		// Only the head is returned; callers walk the rest through next.
    		ListenerEntry value = (ListenerEntry)listenerCache.get(key);
    		return value;
    }

    public void clear() throws IllegalAccessException {
    	_verifyAccess();
    		listenerCache.clear();
    }
    
    /**
     * Chain node: next is set by addNotificationListener and relinked by removal, and matching
     * uses equals on all four fields rather than identity.
     */
    protected static class ListenerEntry {
    	ObjectIdentifier key;
    	NotificationListener listener;
    	NotificationFilter filter;
    	Object handback;
    	ListenerEntry next;
    	
    	ListenerEntry(ObjectIdentifier key, NotificationListener listener, NotificationFilter filter,  Object handback) {
    		this.key = key;
    		this.listener = listener;
    		this.filter = filter;
    		this.handback = handback;
        }
    	
    	public ObjectIdentifier getKey() {
			return key;
		}

		public NotificationListener getListener() {
			return listener;
		}

		public void setListener(NotificationListener listener) {
			this.listener = listener;
		}

		public NotificationFilter getFilter() {
			return filter;
		}

		public void setFilter(NotificationFilter filter) {
			this.filter = filter;
		}

		public Object getHandback() {
			return handback;
		}

		public void setHandback(Object handback) {
			this.handback = handback;
		}
		
    	/**
    	 * Two entries match only when each pair of key, listener, filter and handback is either
    	 * equal or both null.
    	 */
    	public boolean equals(Object o) {
    		if(!(o instanceof ListenerEntry)) {
    			return false;
    		}

    		ListenerEntry e = (ListenerEntry)o; 
    		return (((key == null) ? e.getKey() == null : this.key.equals(e.getKey()))
    				&&
    				((listener == null) ? e.getListener() == null : this.listener.equals(e.getListener()))
    				&&
    				((filter == null) ? e.getFilter() == null : this.filter.equals(e.getFilter()))
    				&&
    				((handback == null) ? e.getHandback() == null : this.handback.equals(e.getHandback())));
    		
    	}
    }

}
