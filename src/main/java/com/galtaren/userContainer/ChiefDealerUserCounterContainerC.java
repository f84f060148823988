package com.galtaren.userContainer;

import com.galtaren.user.User;

/**
 * This special container is designed to count only Chief Dealers.
 * It overrides incCount and decCount functions to add user to container only if logged in user has CD Permission.
 * 
 *  All functions of base parent handlers would be invoked based on this.
 *  
 *
 */

public class ChiefDealerUserCounterContainerC extends UserCounterContainerC implements UserCounterContainer {
	
	 /**
     * <pre>
     *
     * This method checks if user has CD permission (ChiefDealerDealBlotterView or ChiefDealerMessagePanelView).
     * If permission present then we will call parent decCount. If not just skip the functionality
     * 
     * </pre>
     *
     * @param  user
     * @param  webAppName
     */
	 @Override
	 public void decCount(User user, String webAppName) {
	        // A null user is rejected here, before hasPermission is called on it; the base class
	        // would also reject it, but only after this check.
	        if (user == null) {
	        	log.error("ChiefDealerUserCounterContainerC.decCount.ERROR : User passed is null. Skipping decrement count.");
	        	return;
	        }
	 
	        // If user has CD permission, then decrement counter
	        if (user.hasPermission("ChiefDealerDealBlotterView") || user.hasPermission("ChiefDealerMessagePanelView")){
	        	// The base decCount still rejects a null webAppName, so only the user is checked
	        	// here.
	        	super.decCount(user, webAppName);
	        }
	        else {
	        	// Non-chief-dealer users are common, so the debug message is built only when debug
	        	// logging is enabled.
	        	if (log.isDebugEnabled()) {
	        		log.debug("ChiefDealerUserCounterContainerC.decCount.debug : User : " + user + " doesn't have CD permision. Skipping decrement count.");
	        	}
	        }
	 }
	 
		/**
		 * <pre>
		 * 
		 * This method checks if user has CD permission (ChiefDealerDealBlotterView or ChiefDealerMessagePanelView).
		 * If permission present then we will call parent incCount. If not just skip the functionality
		 * 
		 * </pre>
		 * 
		 * @param user
		 * @param webAppName
		 */
	 @Override
	    public void incCount(User user, String webAppName) {
	        // A null user is rejected here so that hasPermission is never called on null.
	        if (user == null) {
	        	log.error("ChiefDealerUserCounterContainerC.incCount.ERROR : User passed is null. Skipping increment count.");
	            return;
	        }
	 
	        // If user has CD permission, then increment counter
	        if (user.hasPermission("ChiefDealerDealBlotterView") || user.hasPermission("ChiefDealerMessagePanelView")){
	        	// The base class keys the count by the organization short name and by fullName
	        	// plus webAppName.
	        	super.incCount(user, webAppName);
	        }
	        else {
	        	if (log.isDebugEnabled()) {
	        		log.debug("ChiefDealerUserCounterContainerC.incCount.debug : User : " + user + " doesn't have CD permision. Skipping increment count.");
	        	}
	        }
	    }
}
