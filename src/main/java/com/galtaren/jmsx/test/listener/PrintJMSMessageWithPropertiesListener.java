/*
 * Prints each received JMS message's count and destination, then its body chosen by message type,
 * then every property name with its value. All output goes to standard output.
 */
package com.galtaren.jmsx.test.listener;

import java.util.Enumeration;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

public class PrintJMSMessageWithPropertiesListener implements MessageListener {
	private int count = 0;
	public void onMessage(Message m) {
		try {
			System.out.println("#### Receieved message : " + (++count) + " " + m.getJMSDestination());
		
			// The inner try covers reading the body and properties. The outer one covers only
			// getJMSDestination, and when that fails nothing else is printed.
			try {
				if (m instanceof TextMessage) { 
					System.out.println("Message : " + ((TextMessage)m).getText());
				}
				else if (m instanceof ObjectMessage) {
					// Failures while getting the object body fall back to printing the message's
					// toString.
					try {
						Object o = ((ObjectMessage)m).getObject();
						System.out.println("ObjectMessage : " + o);
					} catch (Exception e) {
						System.out.println("ObjectMessage : Exception. " + m.toString());
						e.printStackTrace();
					}
					
				}
				else {
					System.out.println("Message : " + m.toString());
				}

				// getPropertyNames returns a raw Enumeration, so each element is cast to String.
				Enumeration enumeration = m.getPropertyNames();
				while (enumeration.hasMoreElements()) {
					String propertyName = (String)enumeration.nextElement();
					System.out.println("PropertyName : " + propertyName + " Value : " + m.getObjectProperty(propertyName));
				}
			} catch (JMSException e) {
				e.printStackTrace();
			}
		} catch (JMSException e1) {
			System.out.println("Error getting destination.");
		}
	}
}
