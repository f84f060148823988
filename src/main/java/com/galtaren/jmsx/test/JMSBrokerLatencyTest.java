/*
 * Measures one-way topic latency inside a single process. It builds subscriber and publisher
 * connections on the same topic and publishes messages whose text is the send time from
 * System.nanoTime(). onMessage prints the receive delay. The factory class is chosen by name and
 * created by reflection with the broker address. testLatency() uses only index 0, so it needs a
 * constructor that succeeded.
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

public class JMSBrokerLatencyTest implements MessageListener{
	
	/**
	 * Sized by noOfThreads at field initialization and sized again in the constructor, so the
	 * value at construction time governs.
	 */
	private TopicConnection []connect = new TopicConnection[noOfThreads];
	private TopicSession []pubSession = new TopicSession[noOfThreads];
	private TopicSubscriber[] subscriber = new TopicSubscriber[noOfThreads];
	private Topic[] topic = new Topic[noOfThreads];
	
	private TopicConnection []connect1 = new TopicConnection[noOfThreads];
	private TopicSession []pubSession1 = new TopicSession[noOfThreads];
	private TopicPublisher[] publisher = new TopicPublisher[noOfThreads];
	private Topic []topic1 = new Topic[noOfThreads];
	
	/**
	 * Static, so a change affects every instance built afterwards.
	 */
	public static int noOfThreads = 1;
	private String broker = "broker.example:2506";
	public int nosendMessages=10000;
	public String factoryName;
	
	/**
	 * factoryName is taken from name before the factory is looked up.
	 */
	public JMSBrokerLatencyTest  (String name) 
	{
		connect = new TopicConnection[noOfThreads];
		pubSession = new TopicSession[noOfThreads];
		subscriber = new TopicSubscriber[noOfThreads];
		topic = new Topic[noOfThreads];
		
		connect1 = new TopicConnection[noOfThreads];
		pubSession1 = new TopicSession[noOfThreads];
		publisher = new TopicPublisher[noOfThreads];
		topic1 = new Topic[noOfThreads];
		
		try 
		{
			
			factoryName = name;
			// If the factory cannot be created this is null, the next call throws
			// NullPointerException, and the catch leaves the arrays holding nulls.
			TopicConnectionFactory factory = getFactory(factoryName,broker);
			
			// Subscriber side: each subscriber uses this object as listener, and its connection is
			// started so delivery can begin.
			for (int i=0; i < noOfThreads; i++) {
				connect[i] = factory.createTopicConnection();
				pubSession[i] = connect[i].createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
				topic[i] = pubSession[i].createTopic("EXAMPLEHOST_isfxi.TRADING.TESTING");
				subscriber[i]=pubSession[i].createSubscriber(topic[i]);
				subscriber[i].setMessageListener(this);
				connect[i].start();
			}
			
			
			// Separate publisher connections on the same topic name, so published messages reach
			// the subscribers above.
			for (int i=0; i < noOfThreads; i++) {
				connect1[i] = factory.createTopicConnection();
				pubSession1[i] = connect1[i].createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
				topic1[i] = pubSession1[i].createTopic("EXAMPLEHOST_isfxi.TRADING.TESTING");
				publisher[i]=pubSession1[i].createPublisher(topic1[i]);
				connect1[i].start();
			}
			
		} 
		catch (Exception e) 
		{
			System.out.println("Unable to set Listener : exiting ");
		}
	}
	
	public TopicConnectionFactory getFactory(String factoryName,String factoryArg)
    {
		TopicConnectionFactory tcf = null;
		
        // Needs a public constructor taking one String; any Throwable, such as a missing class or
        // a failed cast, is printed and null is returned.
        try
        {
            // get the Class object for name of the factory
            Class cls = Class.forName(factoryName);
            
            // Find the constructor for the factory with a string param
            Class[] partypes = new Class[1];
            partypes[0] = String.class;
            Constructor ct = cls.getConstructor(partypes);
            
            // execute the constructor with the broker as param
            Object [] arglist = new Object[1];
            arglist[0] = factoryArg;
            Object retobj = ct.newInstance(arglist);

            // cast to expected return type
            tcf = (TopicConnectionFactory)retobj;
            
        } catch (Throwable e) {
            System.err.println (e);
            tcf = null;
        }
      return tcf;
    }
    
    public TextMessage getNewTextMessage(String messageClass)
    {
		TextMessage tm = null;
		
        // Uses the class's public no-argument constructor; any failure prints the error and
        // returns null.
        try 
        {
            // get the Class object for name of the message class
            Class cls = Class.forName(messageClass);
            
            // Find the constructor for the message
            Constructor ct = cls.getConstructor();
            
            Object retobj = ct.newInstance();

            // cast to expected return type
            tm = (TextMessage)retobj;
            
        } catch (Throwable e) {
            System.err.println (e);
            tm = null;
        }
        return tm;
    }
    
    public void onMessage( Message message) {
		try {
			long messageReceivedTime = System.nanoTime();
			// The text must be a decimal nanoTime stamp. nanoTime is only comparable within one
			// JVM, which holds here because sender and receiver share the process.
			long timeSent = Long.parseLong (((TextMessage)message).getText());
			// Integer division happens before the float conversion. Sent 5,000,000 and received
			// 5,123,456 give 123456 / 1000 = 123, printed as "123.0" microseconds.
			System.out.println(Float.toString ((messageReceivedTime-timeSent)/1000));
			
		} 
		catch (Exception e) {
			System.out.println("Failed to receive message properly : ");
		}
	}
    
    
	public void testLatency() 
    {
		try{
			// The message is created by the publishing session.
			TextMessage txtMessage = pubSession1[0].createTextMessage();
			txtMessage.setJMSPriority(1);
		
			for( int i=0; i< nosendMessages;i++)
			{
				txtMessage.setText (Long.toString(System.nanoTime()));
				publisher[0].send(txtMessage);
				// A 10 ms pause between sends means the default 10000 messages take at least 100
				// seconds.
				Thread.sleep(10);
			}
			
		}
		catch (Exception e) 
		{
			System.out.println("Unable to send message : ");
		}
		
	}
	
	public static void main(String args[])
	{

		// Exits with status 1 unless exactly one argument is given.
		if (args.length != 1)
		{
			
			System.out.println("Usage : java com.galtaren.jmsx.test.JMSBrokerLatencyPTestC <brokerURL> <Topic/Queue> <TopicName/QueueName> <sleepTime> <noofThreads> ");
			System.exit(1);
		}
		
		
	}
	
}
