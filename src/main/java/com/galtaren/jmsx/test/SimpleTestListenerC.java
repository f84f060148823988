/*
 * Subscribes to one topic on a broker given on the command line and attaches one of three
 * listeners chosen by name: a pure counter, a printer of text bodies, or a printer of text or
 * object bodies together with every message property. main builds the connection, session, topic
 * and subscriber in that order, sets the listener before starting the connection, then idles
 * forever so the provider's delivery threads keep running. Each listener keeps its own running
 * count, so numbering restarts only with a new instance.
 */
package com.galtaren.jmsx.test;

import java.util.Enumeration;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

public class SimpleTestListenerC {
	
	public static void main(String args[]){
		//broker;topic;messageType;selector(optional)
		System.out.println("Creating listener on topic : "+args[1]+"  Broker  Details : "+args[0]);
		try {
			TopicConnectionFactory topicFactory = null;
			topicFactory = new progress.message.jclient.TopicConnectionFactory( args[0] );
			TopicConnection connect = topicFactory.createTopicConnection();
			TopicSession subSession = connect.createTopicSession( false, Session.AUTO_ACKNOWLEDGE );
			
			Topic topic = subSession.createTopic( args[1]);
			TopicSubscriber subscriber;
			// Exactly three arguments means no selector; any other count takes the fourth argument
			// as a message selector, with noLocal false so messages published on this same
			// connection are still delivered.
			if(args.length == 3){
				subscriber = subSession.createSubscriber( topic );
			}else{
				subscriber = subSession.createSubscriber( topic , args[3], false);
			}
			if(args[2].equals("Counter")){
				subscriber.setMessageListener( new CounterJMSListener() );
			}else if(args[2].equals("onlyMessage")){
				subscriber.setMessageListener( new PrintJMSMessageListener() );
			}else if(args[2].equals("MessageAndProperties")){
				subscriber.setMessageListener( new PrintJMSMessageWithPropertiesListener() );
			}else{
				// With an unrecognised type name no listener is attached, yet the connection is
				// still started below.
				System.out.println("Listener not specified....");
			}
			// The listener is set before start so no message can arrive before a handler exists.
			connect.start();
			System.out.println("Listener started...");
			// The main thread only sleeps; messages are handled on the provider's threads.
			while(true)
			{
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			
		}catch ( Exception e ){
			System.out.println("Unable to set Listener Message : ");
			e.printStackTrace();
		}
	}
	
	public static class CounterJMSListener implements MessageListener{
		private int count = 0;
		public void onMessage(Message msg) {
			System.out.println("#### Receieved message : "+(++count));
		}
		
	}
	
	public static class PrintJMSMessageListener implements MessageListener{
		private int count = 0;
		public void onMessage(Message msg) {
			System.out.println("#### Receieved message : "+(++count));
			try{
				// Assumes every message is a TextMessage; other types fail the cast.
				System.out.println("Message : "+((TextMessage)msg).getText());
			}catch(JMSException e){
				e.printStackTrace();
			}
		}
		
	}
	
	public static class PrintJMSMessageWithPropertiesListener implements MessageListener{
		private int count = 0;
		public void onMessage(Message msg) {
			System.out.println("#### Receieved message : "+(++count));
			// Only text and object messages are printed; any other type is counted and otherwise
			// ignored.
			if(msg instanceof TextMessage){
				try{
					System.out.println("Message : "+((TextMessage)msg).getText());
					// Property names come back as an Enumeration of Strings, and each value is
					// fetched as an Object so every JMS property type prints through toString.
					Enumeration enu = msg.getPropertyNames();
					while(enu.hasMoreElements()){
						String propName = (String)enu.nextElement();
						System.out.println("PropertyName : "+propName+" Value : "+msg.getObjectProperty(propName));
					}
				}catch(JMSException e){
					e.printStackTrace();
				}
			}else if(msg instanceof ObjectMessage){
				try{
					System.out.println("ObjectMessage : "+((ObjectMessage)msg).getObject().toString());
					Enumeration enu = msg.getPropertyNames();
					while(enu.hasMoreElements()){
						String propName = (String)enu.nextElement();
						System.out.println("PropertyName : "+propName+" Value : "+msg.getObjectProperty(propName));
					}
				}catch(JMSException e){
					e.printStackTrace();
				}
			}
		}
		
	}
	
}
