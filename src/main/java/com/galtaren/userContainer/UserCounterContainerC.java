package com.galtaren.userContainer;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.user.User;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 *
 * Base class for count related operations.
 * When user of a group is first added to the map, it invokes handleAddFirstUser of all subscribed handlers.
 * In case last user of any group is removed. It invokes handleLastUserLogout of all subscribed handlers.
 * 
 */

public class UserCounterContainerC implements UserCounterContainer {

    // Used while combining user name and webapp name to create unique key
    private static final String    WEBAPP_SEPERATOR = "_||_";

    /**
     * map of individual users that belong to a group.
     */
    private Map<String, Map<String, User>> _map = new ConcurrentHashMap(10);

    /**
     * Log output
     */
    protected Log                  log = LogFactory.getLog(getClass());
    
    /**
     * Handlers are kept by name, so subscribing twice with the same name replaces the earlier
     * handler.
     */
    private Map<String, UserCounterContainerHandler> handlers = new ConcurrentHashMap<String, UserCounterContainerHandler>();

    /**
     * <pre>
     *
     * This method provides functionality to decrement usercount. Ideally as the name suggests, it would
     * remove the specific user (user fullName - webApp name combination) from counter. Once all users for
     * a group (like organization etc) is removed, it will remove the group key from map.
     * 
     * In case last user of any group is removed. It invokes handleLastUserLogout of all subscribed handlers.
     * 
     * </pre>
     *
     * @param  user
     * @param  webappName
     */
    @Override
    public void decCount(User user, String webappName) {
        
        // Null user and null webappName are rejected before the key is built, since both are
        // dereferenced or concatenated below.
        if (user == null) {
        	log.error("UserCounterContainerC.decCount.ERROR : User passed is null. Skipping decrement count.");
            return;
        }

        if (webappName == null) {
        	log.error("UserCounterContainerC.decCount.ERROR : WebApp passed is null. Skipping decrement count.");
            return;
        }

        // Users are grouped by organization short name. For example, two users of org "ABC" share
        // one inner map.
        String key = user.getOrganization().getShortName();
        Map<String, User> counterMap = _map.get(key);

        // A decrement for an org that has no entry is logged and ignored, so it never creates an
        // entry.
        if (counterMap == null) {
        	log.warn("UserCounterContainerC.decCount.WARN : Trying to decrease count, but count key : " + user.getOrganization().getShortName() + " doesn't exists.");
            return;
        }

        // Current list size
        int origSize = counterMap.size();

        // Remove user from counter
        User movedUser = counterMap.remove(new StringBuilder(50).append(user.getFullName()).append(
                                                                                                    WEBAPP_SEPERATOR).append(
                                                                                                                             webappName).toString());

        // Removing an absent user only logs a warning; the size check below then sees no change,
        // so no handler fires.
        if (movedUser == null) {
        	log.warn("UserCounterContainerC.decCount.WARN : User - " + user.getFullName() + " doesn't exists in counter map. Hence not decrementing count.");
        }
        
        // Current list size
        int newSize = counterMap.size();

        // this means last instance of user has moved. So invoke any handlers for it
        if (newSize == 0 && newSize < origSize) {
            // Removing the entry is done under the lock that incCount uses, and only if the inner
            // map is still empty and still registered for the key.
            synchronized (this) {
                if (!counterMap.isEmpty() || !_map.remove(key, counterMap)) {
                    return;
                }
            }
            
            // Notify all handlers
            for (String handlerName : handlers.keySet()){
            	// The handler map is concurrent, so a handler unsubscribed during the loop may
            	// come back as null here.
            	UserCounterContainerHandler handler = handlers.get(handlerName);
            	log.warn("UserCounterContainerC.decCount.INFO : Calling handleLastUserLogout - Handler : " + handlerName + ", Key : " + key);
            	// Handlers run on the caller's thread, after the org entry has already been
            	// removed.
            	handler.handleLastUserLogout(key, user);
            }
        }
    }

    /**
     * <pre>
     *
     * This method provides functionality to increment usercount. In case user is first user of any of the 
     * any group (like organization etc) it will invoke all subscribed handlers's handleAddFirstUser.
     * 
     * </pre>
     *
     * @param  user
     * @param  webappName
     */
    @Override
    public void incCount(User user, String webappName) {
        if (user == null) {
        	log.error("UserCounterContainerC.incCount.ERROR : User passed is null. Skipping increment count.");
            return;
        }

        // This message says decCount and decrement even though it is logged from incCount.
        if (webappName == null) {
        	log.error("UserCounterContainerC.decCount.ERROR : WebApp passed is null. Skipping decrement count for User " + user.getFullName());
            return;
        }

        String key = user.getOrganization().getShortName();
        Map<String, User> counterMap = _map.get(key);

        // Create if entry doesn't exits.
        if (counterMap == null) {
        	// A double-checked create under the instance lock ensures that only one thread creates
        	// the inner map and fires handleAddFirstUser for an org.
        	boolean addFirstUser = false;
        	synchronized (this) {
        		counterMap = _map.get(key);
        		if (counterMap == null) {
        			counterMap = new ConcurrentHashMap();
                	_map.put(key, counterMap);
                	addFirstUser = true;
                }
        	}
        	
        	// If this if first user being added for this org. Invoke any handlers subscribed.
        	if (addFirstUser) {
        		for (String handlerName : handlers.keySet()){
        			UserCounterContainerHandler handler = handlers.get(handlerName);
        			log.warn("UserCounterContainerC.incCount.INFO : Calling handleAddFirstUser - Handler : " + handlerName + ", Key : " + key);
        			handler.handleAddFirstUser(key, user);
        		}
        	}
        }
        
        // Put user in containre map
        synchronized (this) {
            if (_map.get(key) == counterMap) {
                counterMap.put(user.getFullName() + WEBAPP_SEPERATOR + webappName, user);
                return;
            }
        }

        // The org entry was removed by a concurrent logout, so start again to recreate it.
        incCount(user, webappName);
    }
    
    /**
     * This method returns total user count present in counter map.
     */
    @Override
    public int getCount(String key){
    	// The count is the number of distinct fullName and webapp pairs. For example, one user in
    	// two webapps counts as 2.
    	Map<String, User> counterMap = _map.get(key);

        if (counterMap == null) {
            return 0;
        }
        return counterMap.size();
    }

    /**
     * This method returns internal map maintained by counter.
     * 
     */
	@Override
	public final Map<String, Map<String, User>> getInternalMap() {
		// The live map is returned, not a copy, so changes made by callers affect the counts.
		return _map;
	}

	/**
	 * This method adds new UserCounterContainerHandler which gets invoked in case of important events like
	 * handleAddFirstUser, handleLastUserLogout etc.
	 * 
	 * @param name - Unique Name of Handler
	 * @param handler - Actual Handler
	 */
	@Override
	public void subscribeHandler(String name, UserCounterContainerHandler handler) {
		log.warn("UserCounterContainer.subscribeHandler.INFO - Adding Handler name : " + name + ", handler : " + handler);
		// The container is set on the handler before it becomes visible in the map.
		handler.setContainer(this);
		handlers.put(name, handler);
	}

	/**
	 * This method removed Handlers previously subscribed
	 * 
	 * @param name
	 */
	@Override
	public void unsubscribeHandler(String name) {
		log.warn("UserCounterContainer.unsubscribeHandler.INFO - Removing Handler name : " + name);
		handlers.remove(name);
	}
}
