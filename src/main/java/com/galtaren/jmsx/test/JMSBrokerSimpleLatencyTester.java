/*
 * Measures one-way latency between a publisher and a subscriber on the same topic in one process.
 * The connection factory class is named at run time and loaded by reflection, with the broker
 * address as its only constructor argument. The constructor builds, for each of noOfThreads slots,
 * a subscribing connection whose listener is this object and a separate publishing connection.
 * testLatency publishes nanoTime stamps through publisher[0], and onMessage prints each receive
 * gap in microseconds. Setup and send failures print a single line without the stack trace.
 */
package com.galtaren.jmsx.test;

import java.lang.reflect.Constructor;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

public class JMSBrokerSimpleLatencyTester implements MessageListener	{

	/**
	 * These initializers can read noOfThreads although it is declared lower down, because it is
	 * static and already set before any instance exists; the constructor allocates the arrays
	 * again anyway.
	 */
	private  TopicConnection[] connect = new TopicConnection[noOfThreads];
	private  TopicSession[] pubSession = new TopicSession[noOfThreads];
	private  TopicSubscriber[] subscriber = new TopicSubscriber[noOfThreads];
	private  Topic[] topic = new Topic[noOfThreads];

	private  TopicConnection[] connect1= new TopicConnection[noOfThreads];
    private  TopicSession[] pubSession1 = new TopicSession[noOfThreads];
     private TopicPublisher[] publisher = new TopicPublisher[noOfThreads];
    private  Topic[] topic1 = new Topic[noOfThreads];

	public static int noOfThreads = 1;
	private String broker = "brokerhost.example:2506";
	public  int nosendMessages = 10000;
	
	public String factoryName;
	
	/**
	 * Constructor
	 */
	public JMSBrokerSimpleLatencyTester(String name) {
			connect = new TopicConnection[noOfThreads];
			pubSession = new TopicSession[noOfThreads];
			subscriber = new TopicSubscriber[noOfThreads];
			topic = new Topic[noOfThreads];

			connect1= new TopicConnection[noOfThreads];
		    pubSession1 = new TopicSession[noOfThreads];
		    publisher = new TopicPublisher[noOfThreads];
		    topic1 = new Topic[noOfThreads];

		try {
			factoryName = name;
			// If getFactory returns null, the next line throws a NullPointerException, which the
			// catch below reports with its one-line message.
			TopicConnectionFactory factory = getFactory(factoryName, broker);
			for (int i=0; i < noOfThreads ; i++) {
				connect[i] = factory.createTopicConnection(); 
				pubSession[i] = connect[i].createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
				topic[i] = pubSession[i].createTopic("BROKERHOSTtester_isfxi.TRADING.TESTING");
				subscriber[i] = pubSession[i].createSubscriber(topic[i]);
				subscriber[i].setMessageListener(this);
				connect[i].start();
			}
			for (int i=0; i < noOfThreads ; i++) {
				connect1[i] = factory.createTopicConnection(); 
				pubSession1[i] = connect1[i].createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
				topic1[i] = pubSession1[i].createTopic("BROKERHOSTtester_isfxi.TRADING.TESTING");
				publisher[i] = pubSession1[i].createPublisher(topic1[i]);
				connect1[i].start();
			}			
        
		} catch(Exception e) {
			System.out.println("Unable to set Listener : exiting ");
		}		
	}

	public TopicConnectionFactory getFactory(String factoryName, String factoryArg) 
	{
		try {
			// The class must be on the class path, implement TopicConnectionFactory and have a
			// public constructor taking one String. Any failure, including a wrong type at the
			// cast, is printed to standard error and null is returned.
			Class cls = Class.forName(factoryName);
		    Class[] partypes = new Class[1];
            partypes[0] = String.class;
			Constructor ct = cls.getConstructor(partypes);
            Object[] arglist = new Object[1];
            arglist[0] = factoryArg;
			return (TopicConnectionFactory) ct.newInstance(arglist);
		}
		catch (Throwable e) {
            System.err.println (e);
        }
		return null;
	}
	
	public TextMessage getNewTextMessage(String messageClass) 
	{
		try {
			Class cls = Class.forName(messageClass);
			// Uses the public no-argument constructor; as in getFactory, any failure is printed
			// and yields null.
			Constructor ct = cls.getConstructor();
			return (TextMessage) ct.newInstance();
		}
		catch (Throwable e) {
            System.err.println (e);
        }
		return null;
	}
	
    public void onMessage(Message message)	  {
      	
    	try {
    		long messageReceivedTime = java.lang.System.nanoTime();
    		long timeSent = Long.parseLong(((TextMessage)message).getText());
    		// A non-text message, or text that is not a number, raises an exception caught below.
    		// Otherwise the gap is truncated to whole microseconds, so a gap of 999 ns prints 0.0.
    		System.out.println(Float.toString((messageReceivedTime - timeSent)/1000));
    	}
    	catch(Exception e) {
    		System.out.println("Failed to receive message properly : ");
    	}
	}  
    
    public void testLatency()  {
		try {
		
			// The message is created from the publishing session of slot 0 and reused, with fresh
			// text, for every send.
			TextMessage txtMessage = pubSession1[0].createTextMessage();
			txtMessage.setJMSPriority(1);
			
			for (int i =0; i < nosendMessages; i++) {
			txtMessage.setText(Long.toString(java.lang.System.nanoTime()));
			publisher[0].send(txtMessage);	
			
			// At 10 ms between sends, the default 10000 messages take at least about 100 seconds.
			Thread.sleep(10);
			}
		}
		catch (Exception e) {
			System.out.println("Unable to send message : ");
		}
	}
    
    public static void main(String[] args) {
    	// Exactly one argument is required; anything else prints the usage text and exits with
    	// status 1, and with one argument main returns without doing more.
    	if (args.length != 1) {
				System.out.println("Usage : java com.galtaren.jmsx.test.JMSBrokerSimpleLatencyTester <brokerURL> <Topic/Queue> <TopicName/QueueName> <sleepTime> <noofThreads> ");
				System.exit(1);
		}
    	
    	
    }

}
