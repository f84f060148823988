package com.galtaren.userContainer;

import com.galtaren.user.User;

import java.util.Map;

/**
 *
 * This interface defines methods which any container must define.
 *
 *
 */
public interface  UserCounterContainer {

    /**
     * function is used to decrement user count.
     *
     * @param  user
     * @param  webappName
     */
    public void decCount(User user, String webappName);

    /**
     * function is used to increment user count.
     *
     * @param  user
     * @param  webappName
     */
    public void incCount(User user, String webappName);
    
    /**
     * function is used to get user count.
     * 
     */
    public int getCount(String key);
    
    /**
     * 
     * This method will return the internal _map held by the counter
     */
    public Map<String, Map<String, User>> getInternalMap();

    /**
     * This method is used to subscribe handler against events. Handler will be notified once required events occur
     * 
     * @param name
     * @param handler
     */
    public void subscribeHandler(String name, UserCounterContainerHandler handler);
    
    /**
     * This method is used to remove handler against events. 
     * 
     * @param name
     */
    public void unsubscribeHandler(String name);
}
