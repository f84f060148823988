package com.galtaren.userContainer;

import com.galtaren.user.User;

/**
 *  
 *  This class is part of the UserContainer framework.
 *  This interface is responsible to take any actions addUser and last user logut of specific group. 
 *  specific to the UserContainer class.
 *  
 */

public interface UserCounterContainerHandler {
	
	/**
	 * Any specific group actions need to be taken if this major event happens, implementation class needs to define actions.
	 */
	void handleAddFirstUser(String group, User user);
	
	/**
	 * Any specific group actions need to be taken if this major event happens, implementation class needs to define actions.
	 */
	void handleLastUserLogout(String group,User user);
	
	/**
	 * caller class needs to set its reference to UserCounterContainer.
	 * 
	 * @param container
	 */
	void setContainer(UserCounterContainer container);
}
