/*
 * Command-line listener that subscribes to several topics, possibly on different brokers, and
 * prints every message it receives. main reads a comma-separated -destination list. runTest
 * initializes the management bean and the standalone JMSManager, then registers a separate
 * listener for each entry. main keeps the process alive by sleeping forever.
 */
package com.galtaren.jmsx.test;

import com.galtaren.jmsx.JMSManager;
import com.galtaren.jmsx.JMSXMLMBeanC;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;

public class JMSTestListenerC implements MessageListener	{
	private static String destinationList=null;
	
	public void onMessage(Message message)	{
		System.out.println("\nReceived message = " + message);
	}
	
	public static void main(String[] args) {
		
		setArguments(args);
		if (destinationList == null) {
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
			if (args[i].equalsIgnoreCase("-destination"))
				destinationList = args[++i];
		}		
	}
	
	public static void runTest() {
		try {
			JMSXMLMBeanC._getInstance();
			// Initialization failures are only printed; the registrations below are still
			// attempted.
			JMSManager.initStandalone();
		} catch (Exception e) {e.printStackTrace();}
		
		try {
			// Each destination is given as broker:topic, separated by commas
			String[] destinationArray = destinationList.split(",");
			for (String destination : destinationArray) {
				// An entry such as brokerA:Orders gives broker brokerA and topic Orders. Parts
				// after a second colon are ignored, and an entry without a colon throws
				// ArrayIndexOutOfBoundsException, which this method does not catch.
				String[] brokerTopicDetails = destination.split(":");
				
				JMSTestListenerC listener = new JMSTestListenerC();
				JMSManager.getInstance(true).setMessageListenerForTopic(
						brokerTopicDetails[0], brokerTopicDetails[1], listener, null);
				System.out.println("Started JMSLoadListener for destination " + 
						destination);
			}
		} catch (JMSException e) {
			e.printStackTrace();
		}
	}
}
