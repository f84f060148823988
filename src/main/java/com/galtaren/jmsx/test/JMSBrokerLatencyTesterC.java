/*
 * Measures one-way broker latency inside a single process. The constructor opens, for each slot of
 * the static noOfThreads count, a subscribing connection and a separate publishing connection on
 * the same topic. testLatency then publishes messages whose text is the send time from
 * System.nanoTime. onMessage runs on this same object, so both readings come from one JVM; it
 * subtracts the sent time from its own reading and prints the gap in microseconds. The constructor
 * must have succeeded before testLatency runs, because testLatency uses publisher[0].
 */
package com.galtaren.jmsx.test;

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

public class JMSBrokerLatencyTesterC implements MessageListener	{
	public  static String TOPIC_NAME ="TestTopic";
	
	public static int noOfThreads = 1;
	
	/**
	 * The arrays are sized from noOfThreads when the object is built, so changing noOfThreads
	 * afterwards does not resize the arrays of existing objects.
	 */
	private  TopicConnection[] connect = new TopicConnection[noOfThreads];
	private  TopicSession[] pubSession = new TopicSession[noOfThreads];
	private  TopicSubscriber[] subscriber = new TopicSubscriber[noOfThreads];
	private String broker = "localhost:2506";
	private  Topic[] topic = new Topic[noOfThreads];

	private  TopicConnection[] connect1= new TopicConnection[noOfThreads];
    private  TopicSession[] pubSession1 = new TopicSession[noOfThreads];
     private TopicPublisher[] publisher = new TopicPublisher[noOfThreads];
    private  Topic[] topic1 = new Topic[noOfThreads];
	 public  int nosendMessages = 10000;
	
	/**
	 * Constructor
	 */
	public JMSBrokerLatencyTesterC() {
		try {
			TopicConnectionFactory factory = new progress.message.jclient.TopicConnectionFactory(broker);
			for (int i=0; i < noOfThreads ; i++) {
				connect[i] = factory.createTopicConnection(); 
				pubSession[i] = connect[i].createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
				topic[i] = pubSession[i].createTopic("BROKERHOSTtester_isfxi.TRADING.TESTING");
				subscriber[i] = pubSession[i].createSubscriber(topic[i]);
				// Every subscriber reports to this one object, so with noOfThreads above one,
				// onMessage may be entered from several sessions at once.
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
			System.out.println("Unable to set Listener : ");
			e.printStackTrace();
		}
		
	}
	
    public void onMessage(Message message)	  {
      	
    	try {
    		long messageReceivedTime = java.lang.System.nanoTime();
    		long timeSent = Long.parseLong(((TextMessage)message).getText());
    		// The difference is divided as a long, so fractions are dropped before the Float
    		// conversion: sent 5,000,000 and received 5,123,456 gives 123,456 ns, printed as
    		// 123.0.
    		System.out.println(Float.toString((messageReceivedTime - timeSent)/1000));
    	}
    	catch(Exception e) {
    		System.out.println("Failed to receive message properly : ");
    		e.printStackTrace();
    	}
	}  
    
	public void testLatency()  {
		try {
		progress.message.jimpl.TextMessage txtMessage = new progress.message.jimpl.TextMessage();
			txtMessage.setJMSPriority(1);
			for (int i =0; i < nosendMessages; i++) {
			// One message object is reused, and its text is rewritten just before each send, so
			// the measured gap includes the time spent inside send.
			txtMessage.setText(Long.toString(java.lang.System.nanoTime()));
			publisher[0].send(txtMessage);	
			
				// With the default 10000 messages and a 100 ms pause, a run lasts at least about
				// 1000 seconds.
				Thread.sleep(100);

			}
		}
		catch (Exception e) {
			System.out.println("Unable to send message : ");
			e.printStackTrace();
		}
	}

}
