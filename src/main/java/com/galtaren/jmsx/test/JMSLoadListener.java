/*
 * Command-line listener that prints each message received on one destination. main reads the
 * -destination option, runTest registers a new instance with the JMSManager singleton for that
 * destination, and main then sleeps in an endless loop so the process keeps receiving. Text and
 * object messages also have their payload printed.
 */
package com.galtaren.jmsx.test;

import com.galtaren.jmsx.JMSManager;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

public class JMSLoadListener implements MessageListener	{
	private static String destination=null;
	
	public void onMessage(Message message)	{
	    try	{
	        System.out.println("\nReceived message = " + message);
	        // Other message types are only printed whole above. A JMSException while reading a
	        // payload is printed, and onMessage returns normally.
	        if (message instanceof TextMessage)
	        	process((TextMessage)message);
	        else if (message instanceof ObjectMessage)
	        	process((ObjectMessage)message);
	    }
	    catch (JMSException e) {
	        e.printStackTrace();
	    }
	}
	
	public void process(TextMessage message) throws JMSException {
		String text = message.getText();
		System.out.println("text = \n" + text);
	}
	
	public void process(ObjectMessage message) throws JMSException {
		Object obj = message.getObject();
		System.out.println("obj = " + obj);
	}
	
	public static void main(String[] args) {
		
		setArguments(args);
		if (destination == null) {
			System.out.println("Destination must be specified");
			return;
		}
		
		runTest();
		
		// Sleep loop to keep application alive
		while (true) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	// Set runtime options.
	protected static void setArguments(String[] args) {
		for (int i=0; i<args.length; i++) {
			// The value is the next argument and the index skips past it; a later -destination
			// replaces an earlier one.
			if (args[i].equalsIgnoreCase("-destination"))
				destination = args[++i];
		}		
	}
	
	public static void runTest() {
		JMSLoadListener listener = new JMSLoadListener();
		
		try {
			JMSManager.getInstance().setMessageListenerForDestination(
					destination, listener, null);
			System.out.println("Started JMSLoadListener for destination " + 
					destination);
		} catch (JMSException e) {
			e.printStackTrace();
		}
	}
}
