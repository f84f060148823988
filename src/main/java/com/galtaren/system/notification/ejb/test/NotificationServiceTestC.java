/*
 * Runs a JUnit 3 suite against a remote notification bean: main reads server type, URL and JNDI
 * name from its arguments, gets the service through EjbFactory, then runs suite(). suite() runs
 * subscribeHandler, sendMessageUser and unsubscribe in that order, and the subscription the first
 * stores in a static field is what the last passes back to the service. Each test reads the user
 * with short name ficpty11trdr1 from the persistence session and builds a user notification filter
 * from it. subscribeJMS and sendMessageOrg are not part of suite().
 */
package com.galtaren.system.notification.ejb.test;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.MessageHandler;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.system.notification.NotificationFactory;
import com.galtaren.system.notification.NotificationSubscription;
import com.galtaren.system.notification.ejb.NotificationService;
import com.galtaren.test.PTestCaseC;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.util.EjbFactory;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

public class NotificationServiceTestC extends PTestCaseC
{
	/**
	 * These statics are set only by main; when the suite runs another way they stay null and every
	 * service call throws, which the test methods catch, log and fail on.
	 */
	private static String serverType = null;
	private static String beanJndiName = null;
	private static String url = null;
	private static NotificationService notificationService;
	private static NotificationSubscription subscription = null;
	static Log log = LogFactory.getLog("com.galtaren.management.notification.ejb.test.NotificationServiceTestC");
	
	public NotificationServiceTestC(String name) {
		super(name);
	}
	
	public static void main(String[] args) {
		// Arguments are positional: server type, then URL, then JNDI name; fewer than three throws
		// ArrayIndexOutOfBoundsException before any test runs.
		serverType = args[0];
		url = args[1];
		beanJndiName = args[2];	
			
		// The lookup happens once, before the suite starts, so every test shares this one service
		// reference.
		notificationService = (NotificationService) EjbFactory.getObject(url, serverType, beanJndiName);
		
		if (log.isDebugEnabled()) {
			log.debug("server " + serverType + " Url " + url + " jndiName " + beanJndiName);
		} 
		
		TestRunner.run(suite());
	}
	
	public static Test suite() {
		TestSuite suite = new TestSuite();
		// Order matters: unsubscribe passes back the subscription that subscribeHandler stored, so
		// if unsubscribe runs first it hands the service a null.
		suite.addTest(new NotificationServiceTestC("subscribeHandler"));
		suite.addTest(new NotificationServiceTestC("sendMessageUser"));
		suite.addTest(new NotificationServiceTestC("unsubscribe"));
		return suite;		
	}
	
	public void subscribeHandler() {
		if (log.isDebugEnabled()) {
			log.debug("Before calling subscribe listener");
		} 
		
		ExpressionBuilder eb1 = new ExpressionBuilder();
		Expression expr1 = eb1.get("shortName").equal("ficpty11trdr1");
		// readObject returns one matching user or null; a null is only logged below, and the
		// filter is then built from it.
		User user = (User)getPersistenceSession().readObject(User.class,expr1);
		if(user == null)
			log.error("user ficpty11trdr1 is NULL");
				
		MessageHandler handler = new TestHandler();
		
		// Exceptions are logged and fail the test; a failed subscribe leaves subscription null.
		try {
			// TestHandler is Serializable, which RMI needs in order to pass the handler by value
			// to a remote bean.
			subscription = notificationService.subscribe(NotificationFactory.newUserNotificationEventFilter(user), handler);
		} catch (Exception e) {
			log.error("Exception while subscribing handler" + e);
			fail("Exception while subscribing handler" + e);
		}
		if (log.isDebugEnabled()) {
			log.debug("after calling subscribe listener" + subscription);
		} 
	}
	
	public void sendMessageUser() {
		if (log.isDebugEnabled()) {
			log.debug("Before calling send Message to User");
		} 
		
		ExpressionBuilder eb1 = new ExpressionBuilder();
		Expression expr1 = eb1.get("shortName").equal("ficpty11trdr1");
        User user = (User)getPersistenceSession().readObject(User.class,expr1);
		if(user == null)
			log.error("user ficpty11trdr1 is NULL");
		
		// A fresh workflow message from MessageFactory; the test checks only that sendMessage
		// returns without an exception.
		WorkflowMessage message = MessageFactory.newWorkflowMessage();
		
		try {
			notificationService.sendMessage(NotificationFactory.newUserNotificationEventFilter(user),message, 1);
		} catch (Exception e) {
			log.error("sendMessageUser:Exception while subscribing handler" + e);
			fail("sendMessageUser:Exception while subscribing handler" + e);
		}
		if (log.isDebugEnabled()) {
			log.debug("after calling send Message to User");
		} 
	}

	public void subscribeJMS() {
		if (log.isDebugEnabled()) {
			log.debug("Before calling subscribe JMS listener");
		} 
		
		ExpressionBuilder eb1 = new ExpressionBuilder();
		Expression expr1 = eb1.get("shortName").equal("ficpty11trdr1");
		User user = (User)getPersistenceSession().readObject(User.class,expr1);
		if(user == null)
			log.error("user ficpty11trdr1 is NULL");
				
		try {
			// Subscribes with a destination name instead of a handler and overwrites the same
			// static subscription that unsubscribe later uses.
			subscription = notificationService.subscribe(NotificationFactory.newUserNotificationEventFilter(user), "BXTR.RATE");
		} catch (Exception e) {
			log.error("Exception while subscribing handler" + e);
			fail("Exception while subscribing handler" + e);
		}
		if (log.isDebugEnabled()) {
			log.debug("after calling subscribe jms listener" + subscription);
		} 
	}

	public void sendMessageOrg() {
		if (log.isDebugEnabled()) {
			log.debug("Before calling send Message to Organization");
		} 
		
		ExpressionBuilder eb1 = new ExpressionBuilder();
		Expression expr1 = eb1.get("shortName").equal("ficpty11trdr1");
		User user = (User)getPersistenceSession().readObject(User.class,expr1);
		if(user == null)
			log.error("user ficpty11trdr1 is NULL");
		
		WorkflowMessage message = MessageFactory.newWorkflowMessage();
		
		// This call sits outside the try, so a missing user raises NullPointerException here
		// instead of failing through fail().
		Organization org1 = user.getOrganization();
		try {
			notificationService.sendMessage(NotificationFactory.newOrganizationNotificationEventFilter(org1),message, 1);
		} catch (Exception e) {
			log.debug("sendMessageOrg:Exception while subscribing handler" + e);
			fail("sendMessageOrg:Exception while subscribing handler" + e);
		}
		if (log.isDebugEnabled()) {
			log.debug("after calling send Message to Org" + org1.getName());
		} 
	}
	
	public void unsubscribe() {
		if (log.isDebugEnabled()) {
			log.debug("Before calling unsubscribe");
		} 
		
		ExpressionBuilder eb1 = new ExpressionBuilder();
		Expression expr1 = eb1.get("shortName").equal("ficpty11trdr1");
		User user = (User)getPersistenceSession().readObject(User.class,expr1);
		if(user == null)
			log.error("user ficpty11trdr1 is NULL");
				
		try {
			// The static subscription is null when subscribeHandler failed or did not run first in
			// the same JVM.
			notificationService.unsubscribe(subscription);
		} catch (Exception e) {
			log.error("Exception while unsubscribing handler" + e);
			fail("Exception while unsubscribing handler" + e);
		}
		if (log.isDebugEnabled()) {
			log.debug("after calling unsubscribe " + subscription);
		} 
	}
}
