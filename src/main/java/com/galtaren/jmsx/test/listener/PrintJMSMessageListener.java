/*
 * Prints a running count for each received JMS message, followed by its text.
 */
package com.galtaren.jmsx.test.listener;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

public class PrintJMSMessageListener implements MessageListener {
	private int count = 0;
	public void onMessage(Message m) {
		System.out.println("#### Receieved message : " + (++count));
		try {
			// The cast assumes a TextMessage; a JMSException from getText is printed and the count
			// still advances.
			System.out.println("Message : " + ((TextMessage)m).getText());
		} catch (JMSException e) {
			e.printStackTrace();
		}
	}
}
