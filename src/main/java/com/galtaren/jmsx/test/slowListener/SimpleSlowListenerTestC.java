/*
 * Subscribes a listener that sleeps 100 ms per message to a topic, then sends 100,000 messages and
 * logs how long each send takes while the consumer falls behind. Pauses of 500 ms come before and
 * after sending, then the listener is unsubscribed.
 */
package com.galtaren.jmsx.test.slowListener;

import com.galtaren.jmsx.JMSManager;
import com.galtaren.test.PTestCaseC;

import javax.jms.Message;
import javax.jms.MessageListener;

public class SimpleSlowListenerTestC extends PTestCaseC {
	public static String TOPIC_NAME = "TestTopic";
	public static String QUEUE_NAME = "TestQueue";
	
	public SimpleSlowListenerTestC(String testName) {
		super(testName);
		
	}
	
	public void testListener() {
		SlowListenerThreadC listener = new SlowListenerThreadC(100);
		try {
			JMSManager.getInstance().setMessageListenerForDestination(TOPIC_NAME, listener, null);
			Thread.sleep(500);
			for (int i=0; i<100000; i++) {
				long start = System.nanoTime();
				JMSManager.getInstance().sendMessage(TOPIC_NAME, "Test Message");
				long end = System.nanoTime();
				// Nanoseconds are divided by 1,000,000 to give milliseconds, so 2,500,000 ns logs
				// as 2.5msec.
				log.info("Time taken for sending message " + i + " : " + (double)(end-start)/(double)1000000 + "msec");

			}
				
				Thread.sleep(500);
		} catch (Exception e) {			
			fail("Failed to subscribe to " + TOPIC_NAME, e);
		}
		unsubscribe(listener);
	}

	private void unsubscribe(MessageListener listener) {
		try {
			JMSManager.getInstance().unsubscribe(listener);
		} catch (Exception e) {
			fail("Unable to unsubscribe listener.", e);
		}
	}

	/**
	 * Its onMessage logs the message, then blocks the delivering thread for waitTime milliseconds.
	 */
	private class SlowListenerThreadC implements MessageListener {
		private int waitTime = 0;
		
		public SlowListenerThreadC(int time) {
			waitTime = time;
		}
		
		public int getWaitTime() {
			return waitTime;
		}

		public void setWaitTime(int waitTime) {
			this.waitTime = waitTime;
		}

		public void onMessage(Message msg) {
			try {
				log.info(new StringBuilder(40).append("Inside onMessage ").append(
					"Thread: ").append(this).append(" Msg : ").append(msg).toString());
				Thread.sleep(waitTime);
			} 
			catch(Exception e) {
				// An interrupted sleep lands here and is logged rather than propagated.
				log.error("Exception while thread sleep...", e);
			}
		}
	}
}
