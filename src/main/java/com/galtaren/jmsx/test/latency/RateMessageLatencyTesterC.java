/*
 * Listens on one or more topics and reports, every statistics interval, the spread of delivery
 * latency, taken as receive wall-clock time minus the message's JMSTimestamp. main parses the
 * static options, registers a shutdown hook, creates one instance per topic name, then loops
 * forever calling computeStats. Each instance opens noOfListeners connections on its topic, all
 * delivering to onMessage, which either records the latency directly or hands it to a shared
 * thread pool. Samples from every instance go into the shared timings map keyed by a shared
 * counter, and computeStats drains both each interval.
 */
package com.galtaren.jmsx.test.latency;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

import org.apache.commons.math.stat.descriptive.DescriptiveStatistics;

public class RateMessageLatencyTesterC implements MessageListener {

	private TopicConnection[] connect;
	private TopicSession[] subSession;
	private TopicSubscriber[] subscriber;
	/**
	 * broker and noOfListeners are static and read by the constructor, so setOptions must run
	 * before any instance is created.
	 */
	private static String broker = "localhost:2506";
	private Topic[] topic;
	private static int noOfListeners = 1;

	private static String[] topicNames;

	public static List<RateMessageLatencyTesterC> listeners = new ArrayList<>();


	/**
	 * Keyed by a running sequence number from count so each delivery gets its own entry, even when
	 * recorded from several threads.
	 */
	public static ConcurrentHashMap<Integer, Long> timings = new ConcurrentHashMap<>(1000);
	public static AtomicInteger count = new AtomicInteger(0);
	/**
	 * The comma in the pattern splits date and time into two CSV columns, matching the header
	 * printed in main.
	 */
	public static DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd,HH:mm:ss");
	/**
	 * Prints at most two decimals and drops trailing zeros, e.g. 3.5 prints as 3.5 and 7.0 as 7.
	 */
	public static DecimalFormat decimalFormatter = new DecimalFormat("#############.##");

	public static int statsInterval = 10000;
	
	public static boolean isSingleThreadedReceiver = true;

	/**
	 * A SynchronousQueue holds no tasks, so each submitted task needs an idle thread or starts a
	 * new one, up to 1000; threads beyond the 100 core ones end after one idle second.
	 */
	public static ThreadPoolExecutor receiverPool = new ThreadPoolExecutor(100, 1000,
			1L, TimeUnit.SECONDS,
			new SynchronousQueue<Runnable>());
	static{
		// Once all 1000 threads are busy, CallerRunsPolicy runs the task on the delivering thread
		// instead of rejecting it.
		receiverPool.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
	}


	public RateMessageLatencyTesterC(String topicName){
		System.out.println("Creating listener on topic : "+topicName);
		try {
			TopicConnectionFactory topicFactory = new progress.message.jclient.TopicConnectionFactory( broker );

			connect = new TopicConnection[noOfListeners];
			subSession = new TopicSession[noOfListeners];
			subscriber  = new TopicSubscriber[noOfListeners];
			topic = new Topic[noOfListeners];

			// Several connections on the same topic each receive every message, so each message is
			// sampled noOfListeners times.
			for(int i = 0;i<noOfListeners;i++){
				connect[i] = topicFactory.createTopicConnection();
				subSession[i] = connect[i].createTopicSession( false, Session.AUTO_ACKNOWLEDGE );
				topic[i] = subSession[i].createTopic( topicName );
				subscriber[i] = subSession[i].createSubscriber( topic[i] );
				subscriber[i].setMessageListener( this );
				connect[i].start();
			}

			System.out.println("Listener started...");

		}catch ( Exception e ){
			System.out.println("Unable to set Listener Message : ");
			e.printStackTrace();
		}
	}

	@Override
	public void onMessage(Message message) {
		try {
			// JMSTimestamp is in milliseconds since the epoch, so the receive time uses the same
			// clock base; skew between the sending and receiving clocks shifts every sample.
			long messageReceivedTime = System.currentTimeMillis();
			if(isSingleThreadedReceiver){
				timings.put(count.incrementAndGet() , messageReceivedTime - message.getJMSTimestamp());
			}else{
				MessageReceiver receiver = new MessageReceiver();
				receiver.message = message;
				// The receive time is captured here, before the handoff, so pool scheduling delay
				// is not counted as latency.
				receiver.receivedTimeMilis = messageReceivedTime;
				receiverPool.execute(receiver);
			}
		}catch ( Exception e ){
			System.out.println("Failed to receive message properly : ");
			e.printStackTrace();
		}
	}

	public void unsubscribe() {

		try {
			for(int i=0;i<noOfListeners; i++){
				subscriber[i].close();
				subSession[i].close();
				connect[i].close();
			}

		}catch ( Exception e ){
			System.out.println("Unable to close connection : ");
			e.printStackTrace();
		}

	}


	
	public static String formattedVal(double number){
		return decimalFormatter.format(number);
	}
	
	public static void main(String[] args){
		setOptions(args);
		RateMessageLatencyTesterC.ShutdownHook shutdownHook = new RateMessageLatencyTesterC.ShutdownHook();
		Runtime.getRuntime().addShutdownHook(shutdownHook);
		// -listeners must have been given, since topicNames is set only by that option.
		for(String topicName : topicNames){
			listeners.add(new RateMessageLatencyTesterC(topicName));
		}
		System.out.println("Date,Time,Avg,Min,Max,95 Percentile,99 Percentile");
		while(true){
			try {
				Thread.sleep(statsInterval);
				computeStats();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public static void computeStats() {
		// The size is read before draining and printed as the last column, the number of samples
		// in the interval.
		int timingCount = timings.size();
		DescriptiveStatistics stats = new DescriptiveStatistics();
		for(Long timing : timings.values()){
			stats.addValue(timing);
		}
		// Clearing the map and resetting the counter starts the next interval's keys again from 1.
		timings.clear();
		count.set(0);
		System.out.println(formatter.format(new Date())+','+formattedVal(stats.getMean())+','
				+formattedVal(stats.getMin())+','+formattedVal(stats.getMax())
				+','+formattedVal(stats.getPercentile(95))+','
				+formattedVal(stats.getPercentile(99))+','
				+timingCount);
	}

	public static void setOptions(String[] args){
		for(int i=0;i<args.length;i++){
			if(args[i].equalsIgnoreCase("-broker")){
				i++;
				RateMessageLatencyTesterC.broker = args[i]; 
			}else if(args[i].equalsIgnoreCase("-listeners")){
				i++;
				RateMessageLatencyTesterC.topicNames = args[i].split(","); 
			}else if(args[i].equalsIgnoreCase("-noOfListeners")){
				i++;
				RateMessageLatencyTesterC.noOfListeners = Integer.parseInt(args[i]); 
			}else if(args[i].equalsIgnoreCase("-statsInterval")){
				i++;//In Seconds
				// Seconds become milliseconds for Thread.sleep, e.g. 5 becomes 5000.
				RateMessageLatencyTesterC.statsInterval = Integer.parseInt(args[i])*1000; 
			}else if(args[i].equalsIgnoreCase("-mutltiThreaded")){
				// This flag takes no value, so the loop index is not advanced.
				RateMessageLatencyTesterC.isSingleThreadedReceiver = false; 
			}
		}
	}

	private static class ShutdownHook extends Thread{

		/**
		 * main never returns, so this hook, run on JVM shutdown, is what closes each instance's
		 * subscribers, sessions and connections.
		 */
		public void run(){
			
			for(RateMessageLatencyTesterC listener : RateMessageLatencyTesterC.listeners){
				listener.unsubscribe();
			}
			System.out.println("Shutting down");
		}
	}
	
	/**
	 * Non-static so it can be created from onMessage; each instance carries one message and its
	 * receive time to a pool thread.
	 */
	private class MessageReceiver implements Runnable{

		public long receivedTimeMilis;
		public Message message;

		@Override
		public void run() {
			try {
				timings.put(RateMessageLatencyTesterC.count.incrementAndGet() , receivedTimeMilis - message.getJMSTimestamp());
			} catch (JMSException e) {
				e.printStackTrace();
			}
		}

	}



}
