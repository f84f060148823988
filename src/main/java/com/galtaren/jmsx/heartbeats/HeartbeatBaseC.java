package com.galtaren.jmsx.heartbeats;

import com.galtaren.jmsx.JMSManager;
import com.galtaren.jmsx.heartbeats.exception.HeartbeatInitializationExceptionC;
import com.galtaren.jmsx.heartbeats.exception.InvalidEventListenerC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.configuration.ServerMBean;
import com.galtaren.system.runtime.RuntimeFactory;
import com.galtaren.system.runtime.ServerRuntimeMBean;

import java.util.Hashtable;

import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;

/**
 * An abstract base class used by {@link HeartbeatSubscriber} and
 * {@link HeartbeatPublisher} implementations.
 */
public abstract class HeartbeatBaseC extends Thread {

	/** This variable representing the topic connection factory. */
	protected TopicConnectionFactory topicConnectionFactory = null;

	/** This variable representing the topic connection. */
	protected TopicConnection topicConnection = null;

	/** This variable representing the topic session. */
	protected TopicSession topicSession = null;

	/** This variable representing the topic. */
	protected Topic topic = null;

	/** This variable indicates whether a jms connection factory is used. */
	protected boolean isUsingConnFactory;
		
	/** This variable representing the name of the Topic to publish messages. */
	protected String topicName = null;

	/** This variable representing the value of the heartbeat message. */
	protected String message = null;

	/** This variable representing the time period of the heartbeat */
	protected long period = -1;

	/** This variable representing a flag to turn heartbeats on or off. */
	protected boolean run = true;

	/** Heartbeat parameters keyed by virtual server name. */
	protected Hashtable serverHeartbeatParameters = new Hashtable();

	/** This Log object is used for logging/debugging information. */
	protected Log log = LogFactory.getLog("com.galtaren.jmsx.heartbeat.service");

	/** ServerMBean instance of this server. */
	ServerMBean serverMB = ConfigurationFactory.getServerMBean();

	/** instance of serverRunTime. */
	static ServerRuntimeMBean serverRunMB = RuntimeFactory.getServerRuntimeMBean();

	/** Registered heartbeat event listeners keyed by their hash code. */
	protected Hashtable listeners = new Hashtable();

	/** This variable representing a flag to indicate whether further heartbeat messages should be processed.
	 */
	protected boolean process = true;

	/** JMSManager instance. */
	protected JMSManager jmsManager;

	/** Default no argument constructor. */
	public HeartbeatBaseC() {
	}

	/** Constructor takes the jms topic name, polling period and initial message. */
	public HeartbeatBaseC(String topicName, long period, String message) throws HeartbeatInitializationExceptionC {
		this.topicName = topicName;
		this.period = period;
		this.message = message;
	}

	/**
	 * Stops this thread if it is still alive.
	 */
	protected void destroyBase() {
		// Logs liveness before and after so the effect of stopping can be seen in the debug
		// output.
		log.debug("HeartbeatBaseC:destroyBase: Thread alive??? " + isAlive());

		if (isAlive()) {
			log.warn("HeartbeatBaseC:destroyBase: Thread is getting stopped - destroy base called");
			// Thread.stop ends the thread at once instead of waiting for it to see the run flag.
			stop();
		}

		log.debug("HeartbeatBaseC:destroyBase: Thread alive??? " + isAlive());
	}
	
	/**
	 * Implemented by subclasses to register a shutdown hook.
	 */
	protected abstract void regShutdownHook();
	
	/**
	 * Implemented by subclasses to initialize heartbeat objects.
	 */
	protected abstract void init() throws HeartbeatInitializationExceptionC;

	/**
	 * Used to register a custom {@link HeartbeatEventListener HeartbeatEventListener}.
	 * Subscribers accept only {@link HeartbeatSubscriberListener} and publishers
	 * only {@link HeartbeatPublisherListener} instances.
	 *
	 * @param listener the custom heartbeat event listener
	 * @throws InvalidEventListenerC if listener object is invalid.
	 */
	public void registerListener(HeartbeatEventListener listener) throws InvalidEventListenerC
	{
		// Subscribers accept only subscriber listeners and publishers only publisher listeners;
		// any other subclass accepts any listener.
		if(this instanceof HeartbeatSubscriber)
		{
			if(!(listener instanceof HeartbeatSubscriberListener))
			{	
				throw new InvalidEventListenerC ("Invalid Listener Type For " + this.getClass().getName() + ":" + listener.getClass().getName());
			}
		}
		else if(this instanceof HeartbeatPublisher)
		{
			if(!(listener instanceof HeartbeatPublisherListener))
			{	
				throw new InvalidEventListenerC ("Invalid Listener Type For " + this.getClass().getName() + ":" + listener.getClass().getName());
			}
		}						
		// The hash code is the key, so two listeners with equal hash codes replace each other.
		listeners.put(listener.hashCode(), listener);
	}
	
	/**
	 * Interrupts the publisher or subscriber thread.
	 */
	protected void interruptProcess()
	{
	   	this.interrupt();
	}

	/**
	 * Used to unregister a custom {@link HeartbeatEventListener HeartbeatEventListener}.
	 * The custom event listener must have been registered with the 
	 * <code>registerListener(HeartbeatEventListener listener)</code> method.
	 *
	 * @param listener the custom heartbeat event listener
	 */
	public void unregisterListener(HeartbeatEventListener listener) {
		// Removal uses the boxed hash code, matching the autoboxed key used by registerListener.
		listeners.remove(new Integer(listener.hashCode()));
	}

	/**
	 * This method is used to start the polling thread.
	 **/
	public void startHeartbeatProcess() {
		run = true;
		// Thread.start may be called only once per thread, so a second call on the same instance
		// throws IllegalThreadStateException.
		this.start();
	}

	/**
	 * This method is used to stop the polling thread.
	 **/
	public void stopHeartbeatProcess() {
		log.debug("inside HeartbeatBaseC:stopHeartbeatProcess");
		// Clearing both flags and then interrupting wakes a thread that is sleeping or blocked so
		// it can see the flags.
		run = false;
		process = false;
		interruptProcess();
	}

	/**
	 * This method is used to pause message processing.
	 *
	 * @param working indicates whether heartbeat process is ready to process messages.
	 **/
	public void setMessagesPaused(boolean working) {
		// Only the process flag changes; the thread keeps running, unlike stopHeartbeatProcess.
		process = working;
	}

	/**
	 * This method is used to check whether heartbeat process
	 * is currently processing messages. 
	 *
	 * @return true if heartbeat process is currently processing messages, false otherwise.
	 **/
	public boolean isProcessingMessages() {
		return process;
	}
	
	/** 
	 * This method is used to get the tick value corresponding to a Virtual Name.
	 * @param virtualServerName The virutal name for which the tickvalue needs to be returned.
	 * @return boolean The value of Tick.
	 **/
	public synchronized boolean isTick(String virtualServerName)
	{
		 // A server with no entry yet makes get return null, which throws NullPointerException
		 // here; setTick creates the entry.
		 return ((HeartbeatParameters)serverHeartbeatParameters.get(virtualServerName)).tick;
	}
	
	/**
	 * Update the tick attribute for serverHeartbeatParameters hastable.
	 * @param virtualServerName The tick value needs to be updated for virtualServerName.
	 */
	public synchronized void setTick(String virtualServerName,boolean b)
	{
		HeartbeatParameters hbp = (HeartbeatParameters)serverHeartbeatParameters.get(virtualServerName);
		if(hbp != null ) 
		{
			hbp.tick = b;
		}
		else
		{
			// The first tick for a server creates its parameters, leaving the other fields at
			// their defaults.
			HeartbeatParameters hbp1 = new HeartbeatParameters();
			hbp1.tick = b;
			hbp1.virtualServer = virtualServerName;
			serverHeartbeatParameters.put(virtualServerName,hbp1);
		}
	}

	/**
	 * This method returns the time period of the heartbeat in milliseconds.
	 * @return the time period in milliseconds.
	 */
	public long getPeriod() {
		return period;
	}
	
	/**
	 * Returns the message attribute for this HeartbeatBase.
	 * 
	 * @return the message.
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Set the message attribute for this HeartbeatBase.
	 * 
	 * @param message the message to be set.
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Set the polling period attribute for this HeartbeatBase.
	 *
	 * @param period in milliseconds.
	 */
	public void setPeriod(long period) {
		this.period = period;
	}
}
