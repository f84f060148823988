/*
 * Measures one-way publish-to-receive latency against a broker by putting the sending
 * System.nanoTime into each text message and subtracting it on arrival in the same JVM, where
 * nanoTime readings are comparable. The constructor parses options, then opens noOfThreads
 * subscribing connections and the same number of publishing connections on one topic. Callers must
 * run initMonitorList before testLatency, since onMessage writes into the array it allocates;
 * testLatency then sends from the first publisher only, waits, prints the mean and closes. main
 * repeats this for three delivery modes with a fresh instance each time.
 */
package com.galtaren.jmsx.test.latency;

import javax.jms.DeliveryMode;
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

public class LatencyTesterC implements MessageListener{


	//Subscriber
	private final TopicConnection[] connect;
	private final TopicSession[] pubSession;
	private final TopicSubscriber[] subscriber;
	private String broker = "localhost:2506";
	private final Topic[] topic;
	/**
	 * Static and read by the constructor, after it has parsed its options.
	 */
	public static  int noOfThreads  = 1;

	//Publisher
	private final TopicConnection[] connect1;
	private final TopicSession[] pubSession1;
	private final TopicPublisher[] publisher;
	private final Topic[] topic1;
	public static String TOPIC_NAME= "TestTopic";
	public int nosendMessages = 10000;
	public int delay = 100;
	public int delMode = DeliveryMode.NON_PERSISTENT;
	/**
	 * One slot per expected delivery, holding latency in microseconds, filled in arrival order
	 * through msgCount.
	 */
	private long[] list;
	private int msgCount = 0;

	/**
	 * Options are applied first because the array sizes below depend on noOfThreads.
	 */
	public LatencyTesterC(String... args){
		setOptions(args);
		connect = new TopicConnection[noOfThreads];
		pubSession = new TopicSession[noOfThreads];
		subscriber  = new TopicSubscriber[noOfThreads];
		topic = new Topic[noOfThreads];

		connect1 = new TopicConnection[noOfThreads];
		pubSession1 = new TopicSession[noOfThreads];
		publisher = new TopicPublisher[noOfThreads];
		topic1 = new Topic[noOfThreads];
		try {
			// Uses the broker field as it is at construction, after "-broker"; setBroker changes it
			// only afterwards.
			TopicConnectionFactory topicFactory = new progress.message.jclient.TopicConnectionFactory( broker );

			// Each subscriber gets its own connection and session, all on the same topic with this
			// object as listener, so every published message is delivered once per subscriber.
			for(int i = 0;i<noOfThreads;i++){
				connect[i] = topicFactory.createTopicConnection();
				pubSession[i] = connect[i].createTopicSession( false, Session.AUTO_ACKNOWLEDGE );
				topic[i] = pubSession[i].createTopic( TOPIC_NAME );
				subscriber[i] = pubSession[i].createSubscriber( topic[i] );
				subscriber[i].setMessageListener( this );
				connect[i].start();
			}

			for(int i = 0; i<noOfThreads  ;i++)
			{
				connect1[i] = topicFactory.createTopicConnection();
				pubSession1[i] = connect1[i].createTopicSession( false, Session.AUTO_ACKNOWLEDGE );
				topic1[i] = pubSession1[i].createTopic( TOPIC_NAME );
				publisher[i] = pubSession1[i].createPublisher( topic1[i] );
				connect1[i].start();	
			}		
		}catch ( Exception e ){
			System.out.println("Unable to set Listener Message : ");
			e.printStackTrace();

		}
	}

	@Override
	public void onMessage(Message message) {
		try {
			long messageReceivedTime = System.nanoTime();
			// The body is the decimal nanoTime written in testLatency; a non-text or non-numeric
			// body throws and is only logged.
			long timeSent = Long.parseLong(((TextMessage)message).getText());
			// Listeners on separate sessions can run concurrently, so the counter increment and
			// the array write are done under one lock.
			synchronized (this) {
				// Nanoseconds divided by 1000 gives microseconds; e.g. 2,500,000 ns becomes 2500.
				list[msgCount++] = (messageReceivedTime - timeSent)/1000;
			}
		}catch ( Exception e )
		{
			System.out.println("Failed to receive message properly : ");
			e.printStackTrace();
		}

	}

	public void testLatency(){
		try {
			// One message object is reused for every send; only its text changes.
			progress.message.jimpl.TextMessage txtMessage = new progress.message.jimpl.TextMessage();
			txtMessage.setJMSPriority(1);
			txtMessage.setJMSDeliveryMode(delMode);
			for (int i = 0; i<nosendMessages; i++)
			{
				// The timestamp is taken just before the send, so the measured latency includes
				// the publish call itself.
				txtMessage.setText(Long.toString( System.nanoTime()));
				publisher[0].send(txtMessage);
				// delay is in milliseconds; with the defaults, 10000 messages at 100 ms apart take
				// about 1000 seconds.
				Thread.sleep(delay);
			}
			Thread.sleep(1000);//Lets wait so that all the messages are received
			System.out.println("Avg Time = "+avg( list));
			unsubscribe();
		}catch ( Exception e )
		{
			System.out.println("Unable to send Message : ");
			e.printStackTrace();
		}
	}

	public void unsubscribe() {
		try {
			for(int i = 0;i<noOfThreads; i++){
				subscriber[i].close();
				publisher[i].close();
				pubSession[i].close();
				connect[i].close();
			}

		}catch ( Exception e ){
			System.out.println("Unable to close connection : ");
			e.printStackTrace();
		}
	}

	public void setBroker(String _broker){
		this.broker = _broker;
	}

	public void setDeliveryMode(int _delMode){
		this.delMode = _delMode;
	}

	public void initMonitorList(){
		// Sized for each message to reach each subscriber: with -msgs 10000 and -threads 2 this
		// holds 20000 values.
		this.list = new long[nosendMessages * subscriber.length];
	}

	public static void main(String[] args){
		LatencyTesterC latencyTest = new LatencyTesterC(args);
		latencyTest.initMonitorList();
		System.out.println("latencyTest for DeliveryMode = NON-PERSISTENT");
		latencyTest.testLatency();

		// A new instance reconnects; noOfThreads is static and keeps the parsed value, and
		// setOptions parses the same arguments again.
		latencyTest = new LatencyTesterC(args);
		latencyTest.initMonitorList();
		latencyTest.setDeliveryMode(DeliveryMode.PERSISTENT);
		System.out.println("latencyTest for DeliveryMode = PERSISTENT");
		latencyTest.testLatency();

		latencyTest = new LatencyTesterC(args);
		latencyTest.initMonitorList();
		latencyTest.setDeliveryMode(104);// discardable delivery mode
		System.out.println("latencyTest for DeliveryMode = DISCARDABLE");
		latencyTest.testLatency();
		System.exit(0);
	}

	private  float avg(long[] list) {
		float sum = 0;
		for(int i = 0; i<list.length ; i++){
			sum +=list[i];
		}
		// The mean runs over the whole array, so any slot that was never written counts as zero.
		return (sum/list.length);
	}

	public void setOptions(String[] args){
		// Each recognised flag takes the next argument as its value and skips past it; unknown
		// arguments are ignored, and a flag in last position has no value to read and throws.
		for(int i=0;i<args.length;i++){
			if (args[i].equalsIgnoreCase("-threads")) { 
				i++;
				LatencyTesterC.noOfThreads = Integer.parseInt(args[i]); 
			}else if(args[i].equalsIgnoreCase("-broker")){
				i++;
				this.broker = args[i]; 
			}else if(args[i].equalsIgnoreCase("-msgs")){
				i++;
				this.nosendMessages = Integer.parseInt(args[i]); 
			}else if(args[i].equalsIgnoreCase("-delay")){
				i++;
				this.delay = Integer.parseInt(args[i]); 
			}
		}
	}



}
