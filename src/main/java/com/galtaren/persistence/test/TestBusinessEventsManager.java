/*
 * Cactus servlet test of a round trip through BusinessEventsManager. It loads a user, publishes it
 * on TestTopic, receives the message and decodes it back into an entity. The listener is created
 * before update so that it is already subscribed when the message is sent.
 */
package com.galtaren.persistence.test;

import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.BusinessEventsManager;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.PersistenceException;
import com.galtaren.test.functor.ListenJMSMessage;
import com.galtaren.test.functor.ReadUser;
import com.galtaren.user.User;
import com.galtaren.xml.mapping.XMLException;

import java.io.IOException;

import javax.jms.JMSException;
import javax.jms.Message;

import org.apache.cactus.ServletTestCase;

/**
 * Tests the messaging layer class.
 *
 */
public class TestBusinessEventsManager extends ServletTestCase {

	/**
	 * Constructor.
	 * 
	 */
	public TestBusinessEventsManager() {
	}
	
	public void testUpdate() throws PersistenceException, IOException, JMSException, XMLException {
	    
	    // define an entity
	    ReadUser readUser = new ReadUser();
        User integral = readUser.execute("Integral", "MAIN");
        
        // instantiate a listener for the test topic
        ListenJMSMessage listener = new ListenJMSMessage("TestTopic", null);
        
        // send a message
        BusinessEventsManager.getInstance().update("TestTopic", integral, "TestWFT", "TestWFE", null, null, 4, null, null);
        
        // now check that we received a message
        Message msg = listener.execute();
        assertNotNull(msg);
        
        // process the message
        WorkflowMessage wfmsg = BusinessEventsManager.getInstance().processMessage(msg);
        
        assertNotNull(wfmsg);
        Entity e = (Entity)wfmsg.getObject();
        assertNotNull(e);
        // The round trip passes only if the decoded entity has the same GUID as the user that was
        // published.
        assertEquals(e.getGUID(), integral.getGUID());
	}
}
