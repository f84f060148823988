package com.galtaren.session.ejb.test;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceException;
import com.galtaren.session.IdcUserSessionManagerC;
import com.galtaren.session.ejb.UserService;
import com.galtaren.test.functor.ListenJMSMessage;
import com.galtaren.test.functor.ReadUser;
import com.galtaren.test.functor.SetupServerSession;
import com.galtaren.user.User;
import com.galtaren.util.EjbFactory;

import java.rmi.RemoteException;

import javax.jms.JMSException;
import javax.jms.Message;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.cactus.ServletTestCase;

/**
 *
 * Junit test cases which test the UserService interface.
 *
 */
public class TestUserService extends ServletTestCase {

    protected Log log = LogFactory.getLog(getClass());

    /**
     * Constructor
     * @param name String Name of the test.
     */
    public TestUserService(String name) {
        super(name);
    }

    /**
     * Used to set up a test suite.
     * @return A suite of test methods which will be invoked.
     */
    public static Test suite() {
        return new TestSuite(TestUserService.class);
    }

    /**
     * Test addUserSession method of the interface.
     * @throws PersistenceException
     * @throws RemoteException
     * @throws JMSException 
     */
    public void testAddUser() throws PersistenceException, RemoteException, JMSException {
        // Get the logged in user, for setting up a temporary user session.
        User integral = new ReadUser().execute("Integral", "MAIN");
        // Must run before getUserSession(request.getSession()) below, which reads the user session
        // set up for this request.
        new SetupServerSession().execute(request);    // simulate a user login

        // set up the session manager
        UserService userService = (UserService) EjbFactory.getObject("UserService");

        // JMS message selector, so the listener only receives login events for this user's object
        // id.
        String selector = "userId='" + integral.getObjectId() + "' AND " + "event='login'";
        if (log.isDebugEnabled())
            log.debug("TestUserService.testAddUser: Setting up selector- " + selector);

        // The listener is created before addUserSession so a message published during that call is
        // not missed.
        ListenJMSMessage listener = new ListenJMSMessage("TOPIC.SESSIONCONTROL", selector);

        userService.addUserSession(
              "TestWebapp",
              integral,
              IdcUserSessionManagerC.getInstance().getUserSession(request.getSession()));

        // Waits up to 5000 ms; a null result means no matching message arrived and fails the
        // assertion below.
        Message message = listener.execute(5000L);

        // Unsubscribed before asserting so the topic subscription is released even when the test
        // is about to fail.
        listener.unsubscribe();

        // Assert to check if user session was added.
        assertNotNull(
            "No message received for user: " + integral.getObjectId() + " in 5000ms.",
            message);
    
    }
}
