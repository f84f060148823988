/*
 * Command-line tool that consumes messages from a queue with an auto-acknowledging receiver,
 * optionally filtered by a selector, and hands each message to one of three listeners chosen by
 * name. After starting the connection it sleeps in an endless loop, so the process stays alive
 * while messages arrive asynchronously.
 */
package com.galtaren.jmsx.test;

import com.galtaren.jmsx.test.listener.CounterJMSListener;
import com.galtaren.jmsx.test.listener.PrintJMSMessageListener;
import com.galtaren.jmsx.test.listener.PrintJMSMessageWithPropertiesListener;

import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.Session;

public class DrainQueueMessagesC {
	
		/* Arguments : 
		 * 0 : Broker Details : //defaultUser:defaultPassword@broker.example:2506
		 * 1 : Queue Name
		 * 2 : Type of Listener : Counter, onlyMessage, MessageAndProperties
		 * 3 : Selector if any
		 */
		
		public static void main(String args[])
		{
			// Reads args[1] before any count check and outside the try, so too few arguments throw
			// here.
			System.out.println("Creating listener on queue : "+args[1]+"  Broker  Details : "+args[0]);
			QueueReceiver receiver;
			try 
			{
				QueueConnectionFactory factory = new progress.message.jclient.QueueConnectionFactory(args[0]);
				QueueConnection connection = factory.createQueueConnection();
				QueueSession subSession = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
				Queue queue = subSession.createQueue(args[1]);
				
				// Three arguments give an unfiltered receiver and four use args[3] as the
				// selector; other counts print usage and return.
				if (args.length == 3) 
				{
					receiver = subSession.createReceiver(queue);
				}	
				else if (args.length == 4) 
				{
					System.out.println("Listener with selector "+args[3]);
					receiver = subSession.createReceiver(queue,args[3] );
				}
				else
				{
					System.out.println("Usage : <broker URL> <queueName> <Type of Listener> <Selector if any>");
					return;
				}
				
				
				// The listener is registered before connection.start(), so delivery begins with it
				// in place; an unknown name returns first.
				if (args[2].equals("Counter"))
					receiver.setMessageListener(new CounterJMSListener());
				
				else if (args[2].equals("onlyMessage"))
					receiver.setMessageListener(new PrintJMSMessageListener());
				
				else if (args[2].equals("MessageAndProperties"))
					receiver.setMessageListener(new PrintJMSMessageWithPropertiesListener());
				
				else 
				{
					System.out.println("Listener not specified....");
					return;
				}
				
		
				connection.start();
				System.out.println("Listener started...");
				// Endless wait: main never returns normally, and a failed sleep is printed and the
				// loop continues.
				while (true) 
				{
					try 
					{
						Thread.sleep(1000);
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
				
			} 
			
			
			catch (Exception e) {
				System.out.println("Unable to set Listener Message : ");
				e.printStackTrace();
			}
			
		}
}
