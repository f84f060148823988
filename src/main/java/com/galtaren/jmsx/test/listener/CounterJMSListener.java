/*
 * Counts delivered JMS messages and prints the running total for each one.
 */
package com.galtaren.jmsx.test.listener;

import javax.jms.Message;
import javax.jms.MessageListener;

public class CounterJMSListener implements MessageListener {
	private int count = 0;
	public void onMessage(Message msg) {
		System.out.println("#### Receieved message : " + (++count));
	}
}
