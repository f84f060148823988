/*
 * JUnit test that publishes messages onto a JMS topic for the workflow message handler bean to
 * consume. Each send method opens a connection with startJMS, builds an ObjectMessage whose
 * payload is a string or a WorkflowMessage, publishes it and closes everything with stopJMS. Any
 * exception prints its stack trace and fails the test. The topic comes from a JNDI lookup while
 * the connection factory is built directly, so both servers must be reachable.
 */
package com.galtaren.workflow.ejb.test;

import com.galtaren.message.MessageFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.rule.RuleSet;
import com.galtaren.test.PTestCaseC;
import com.galtaren.user.User;

import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

/**
 * A simple test case to test the
 * {@link com.galtaren.workflow.ejb.WorkflowMessageHandlerC} ejb.
 *
 */
public class WorkflowHandlerTestC extends PTestCaseC {

	/**
	 * Initial-context factory class name that getInitialContext puts into the JNDI environment.
	 */
	public static final String JNDI_FACTORY = "weblogic.jndi.WLInitialContextFactory";
	public static final String JMS_FACTORY = "IFSTopicServer";
	/**
	 * JNDI name that startJMS looks up to find the destination topic.
	 */
	public static final String TOPIC = "IFSWorkflow";

	/**
	 * These are fields so that stopJMS can close what startJMS opened; each send method reopens
	 * them, so they hold the state of one send at a time.
	 */
	protected TopicConnectionFactory tconFactory;
	protected TopicConnection tcon;
	protected TopicSession tsession;
	protected TopicPublisher tpublisher;
	protected Topic topic;
	protected TextMessage msg;

	/**
	 * Creates a new instance of WorkflowHandlerTestC.
	 * @param aName 
	 */
	public WorkflowHandlerTestC(String aName) {
		super(aName);
	}

	/**
	 * Runs this test case.
	 * @param args the command line arguments
	 */
	public static void main(String[] args) {
		TestRunner.run(suite());
	}

	/**
	 * Entry point to this test case.
	 * @return Test the test.
	 */
	public static Test suite() {
		TestSuite suite = new TestSuite();
		// Only this method runs from suite and main; the other send methods are never added here.
		suite.addTest(new WorkflowHandlerTestC("sendSimpleWorkflowMessage"));
		return suite;
	}

	/**
	 * Sends a simple string message.
	 */
	public void sendStringMessage() {
		try {
			this.startJMS();

			// The timestamp makes each payload distinguishable on the receiving side.
			String wfMsg = "Test Content - " + System.currentTimeMillis();
    	    ObjectMessage msg = tsession.createObjectMessage();
			msg.setObject(wfMsg);
        	tpublisher.publish(msg);

			this.stopJMS();
			log("successfully sent simple string message");

		} catch (Exception e) {
			e.printStackTrace();
			fail("error sending simple string message: " + e);
		}
	}

	/**
	 * Sends a simple Workflow message without a user.
	 */
	public void sendSimpleWorkflowMessageNoUser() {
		// Leaves the to-channel and the rule set unset, unlike sendSimpleWorkflowMessage.
		try {
			this.startJMS();

    	    WorkflowMessage wfMsg = MessageFactory.newWorkflowMessage();
			// The message id comes from the clock in milliseconds.
			wfMsg.setId(System.currentTimeMillis());
			wfMsg.setNote("simple test message");

    	    ObjectMessage msg = tsession.createObjectMessage();
			msg.setObject(wfMsg);
        	tpublisher.publish(msg);

			this.stopJMS();
			log("successfully sent simple workflow message without user");

		} catch (Exception e) {
			e.printStackTrace();
			fail("error sending simple workflow message: " + e);
		}
	}

	/**
	 * Sends a simple Workflow message.
	 */
	public void sendSimpleWorkflowMessage() {
		try {
			this.startJMS();

			// look up the user to associate to this workflow message
			ExpressionBuilder eb1 = new ExpressionBuilder();
			Expression expr1 = eb1.get("shortName").equal("ficpty11trdr1");

			// A missing user is only logged, so the message may still be published with a null
			// to-channel.
			User user = (User)getPersistenceSession().readObject(User.class, expr1);
			if (user == null) {
				log("user ficpty11trdr1 is NULL");
			}

			// look up the ruleset to associate to this workflow message
			ExpressionBuilder eb2 = new ExpressionBuilder();
			Expression expr2 = eb2.get("shortName").equal("DealingHoursValidation");

			// As with the user, a missing rule set is only logged and a null is attached to the
			// message.
			RuleSet rs = (RuleSet)getPersistenceSession().readObject(RuleSet.class, expr2);
			if (rs == null) {
				log("ruleset DealingHoursValidation is NULL");
			}

    	    WorkflowMessage wfMsg = MessageFactory.newWorkflowMessage();
			wfMsg.setId(System.currentTimeMillis());
			wfMsg.setNote("simple test message");

			// The looked-up user serves as the message's destination channel.
			wfMsg.setToChannel(user);
			wfMsg.setRuleSet(rs);
			log(" to channel is " + wfMsg.getToChannel());

    	    ObjectMessage msg = tsession.createObjectMessage();
			msg.setObject(wfMsg);
        	tpublisher.publish(msg);

			this.stopJMS();
			log("successfully sent simple workflow message");

		} catch (Exception e) {
			e.printStackTrace();
			fail("error sending simple workflow message: " + e);
		}
	}

	/**
	 * Each object is built from the one before it: connection from factory, session from
	 * connection, publisher from session on the looked-up topic; the connection is started last.
	 */
	private void startJMS() throws NamingException, JMSException {
    	InitialContext ctx = getInitialContext("t3://localhost:80");
		tconFactory = new progress.message.jclient.TopicConnectionFactory("tcp://jms-broker.example:2506");
    	tcon = tconFactory.createTopicConnection();
    	// false gives a non-transacted session, so each publish goes out without a commit, and
    	// messages are acknowledged automatically.
    	tsession = tcon.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
        topic = (Topic) ctx.lookup(TOPIC);
    	tpublisher = tsession.createPublisher(topic);
    	tcon.start();
	}

	/**
	 * Closes in the reverse order of creation: publisher, then session, then connection.
	 */
	private void stopJMS() throws NamingException, JMSException {
		tpublisher.close();
		tsession.close();
		tcon.close();
	}

	/**
	 * Builds a JNDI context from the given provider URL and the fixed factory class; the extra
	 * vendor property asks the provider to create intermediate contexts.
	 */
	protected static InitialContext getInitialContext(String url)
		throws NamingException {
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, JNDI_FACTORY);
		env.put(Context.PROVIDER_URL, url);
		env.put("weblogic.jndi.createIntermediateContexts", "true");
		return new InitialContext(env);
	}

}
