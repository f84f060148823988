/*
 * Command-line tool that browses a queue without consuming its messages. It connects with the
 * Sonic client factory, builds a queue browser with an optional message selector, and passes every
 * message the browser returns to one of three listeners chosen by name. The arguments are broker
 * URL, queue name, listener type and an optional selector.
 */
package com.galtaren.jmsx.test;

import com.galtaren.jmsx.test.listener.CounterJMSListener;
import com.galtaren.jmsx.test.listener.PrintJMSMessageListener;
import com.galtaren.jmsx.test.listener.PrintJMSMessageWithPropertiesListener;

import java.util.Enumeration;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;

public class BrowseQueueMessagesC {
	
		/* Arguments : 
		 * 0 : Broker Details : //defaultUser:defaultPassword@broker.example:2506
		 * 1 : Queue Name
		 * 2 : Type of Browser : Counter, onlyMessage, MessageAndProperties
		 * 3 : Selector if any
		 */
		
		public static void main(String args[])
		{
			// Runs before the argument-count check and outside the try, so fewer than two
			// arguments end main with ArrayIndexOutOfBoundsException.
			System.out.println("Creating Browser on queue : "+args[1]+"  Broker  Details : "+args[0]);
			QueueBrowser browser;
			try 
			{
				QueueConnectionFactory factory = new progress.message.jclient.QueueConnectionFactory(args[0]);
				QueueConnection connection = factory.createQueueConnection();
				QueueSession subSession = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
				Queue queue = subSession.createQueue(args[1]);
				
				// Three arguments give a plain browser and four add args[3] as the selector; any
				// other count prints usage and returns.
				if (args.length == 3) 
					browser=subSession.createBrowser(queue);
				else if (args.length == 4) 
				{
					System.out.println("Browser with selector "+args[3]);
					browser = subSession.createBrowser(queue,args[3]);
				}
				else
				{
					System.out.println("Usage : <broker URL> <queueName> <Type of Browser> <Selector if any>");
					return;
				}
				
				MessageListener listener;
				// Names are matched exactly and case-sensitively; an unknown name returns without
				// browsing.
				if (args[2].equals("Counter")) 
					listener = new CounterJMSListener();
				
				else if (args[2].equals("onlyMessage")) 
					listener = new PrintJMSMessageListener();
				
				else if (args[2].equals("MessageAndProperties")) 
					listener = new PrintJMSMessageWithPropertiesListener();
				
				else 
				{
					System.out.println("Type of Browser not specified....");
					return;
				}	
				connection.start();
				System.out.println("Browser started...");
				Enumeration enumeration = browser.getEnumeration();
				while (enumeration.hasMoreElements() )
				{
					Message msg = (Message)enumeration.nextElement();
					// The listener is called directly on this thread rather than registered, so
					// messages are handled one at a time in enumeration order.
					listener.onMessage(msg);
				}
				System.out.println("Browser finished.");
				
			} 
			
			
			catch (Exception e) {
				System.out.println("Unable to set Browser Message : ");
				e.printStackTrace();
			}
			
		}
}
