package com.galtaren.userContainer;

import com.galtaren.jmsx.JMSManagerFactory;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.user.User;

import java.util.HashMap;

import javax.jms.JMSException;

/**
 *  
 *  This class is part of the UserContainer framework and implements UserCounterContainerHandler.
 *  This handler sends out a message to all servers once all users belonging to an org are logged out.
 *  
 */

public class LoggedInUsersOrgCounterContainerHandler implements UserCounterContainerHandler {
	
	// Define JMS Topic
    private static final String _jmsDestination = "TOPIC.SESSIONCONTROL";
    
    // Get this Source vm name
	private final String SOURCEVM = ConfigurationFactory.getServerMBean().getSourceVMID();
   
    // Event Id to send
	private static final String eventId = "LORGUSRLogout";
	
	/**
	 * This log field is separate from the container's log because this handler does not extend the
	 * container.
	 */
	private Log log = LogFactory.getLog(LoggedInUsersOrgCounterContainerHandler.class);
	
	// Container this handler is subscribed to.
    private UserCounterContainer  container = null;

	/**
	 * Called when a user is added to the counter map for the first time for an org.
	 *
	 */
	@Override
	public void handleAddFirstUser(String key, User user) {
		// Currently not handling this.
	}

	/**
	 * This method implements functionality when last user of an org is removed. 
	 * This method sends out messages to all servers.
	 * 
	 */
	@Override
	public void handleLastUserLogout(String key, User user) {
		// The map is sized for exactly the three properties put below.
		HashMap<String, String> jmsProperties = new HashMap<String, String>(3);
		
		// The group key passed in by the container is the organization short name, and it is sent
		// as OrgName.
		jmsProperties.put("OrgName", key);
		jmsProperties.put("event", eventId);
		// SOURCEVM is sent so that receivers can tell which server sent the event.
		jmsProperties.put("SOURCEVM", SOURCEVM);

		// A send failure is only logged, not rethrown, so the container's decCount still finishes
		// and the other handlers still run.
		try {
			// Send message with required JMS Property
			JMSManagerFactory.getJMSManager().sendMessage(_jmsDestination, "", jmsProperties, -1, -1, -1L);
		} catch (JMSException e) {
			// No separator is appended between the text and the key, so the org name follows "Org"
			// directly.
			log.error(new StringBuilder(200).append("LoggedInUsersOrgCounterContainerHandler.handleLastUserLogout.ERROR : Exception while sending message for Last User Logout for Org").append(key)
					.append(",user=").append(user).toString(), e);
		}
	}
	
	/**
	 * This method sets the container this handler belongs to.
	 * 
	 * @param container
	 */
	@Override
	public void setContainer(UserCounterContainer container) {
		// The container reference is stored but not read by this handler.
		this.container = container;
	}
}
