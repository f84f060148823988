package com.galtaren.session.handler;

import com.galtaren.jmsx.JMSManager;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.system.configuration.ConfigurationFactory;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;

/**
 * Parent class for all ServiceControlHandlers.
 * Implements onMessage and sets up a subscription
 * to the SessionControl Destination (Topic/Queue) for
 * receiving SESSIONCONTROL messages.
 * 
 */
public abstract class SessionControlHandler implements MessageListener
{
	protected Log log = LogFactory.getLog(this.getClass());
	/**
	 * Read once when the handler is created; the VM id scopes non-global subscriptions to this
	 * server.
	 */
	private String SOURCEVM = ConfigurationFactory.getServerMBean().getSourceVMID();
	/**
	 * Controller Destination (Topic/Queue)
	 */
	private String _jmsDestination = "TOPIC.SESSIONCONTROL";

	/**
	 * Status Constant - "Initialized"
	 */
	public final static int INITIALIZED			= 0;

	/**
	 * Status Constant - "Subscribed"
	 */
	public final static int SUBSCRIBED			= 10;

	/**
	 * Status Constant - "Unsubscribed"
	 */
	public final static int UNSUBSCRIBED		= 20;

	/**
	 * Status Constant - "Suspended"
	 */
	public final static int SUSPENDED			= 30;

	/**
	 * Status for this SessionControlHandler
	 */
	protected int _status						= UNSUBSCRIBED;

	/**
	 * Identifier for this handler
	 */
	protected String _handlerId					= null;

	/**
	 * Convenience implementation of subscribe() for clients
	 * @param messageSelector A message selector string
	 * @param isGlobal flag if control messages should be received by all.
	 */
	public void subscribe(String messageSelector, boolean isGlobal) throws Exception{
		// Uses the fixed session-control topic as the destination.
		subscribe(_jmsDestination, messageSelector, isGlobal);
	}
	
	/**
	 * Subscribes to receive messages on a JMS destination specified by
	 * the destination name passed in
	 * @param destination The JMS destination on which to receive messages
	 * @param messageSelector A message selector string
	 * @param isGlobal flag if control messages should be received by all.
	 */
	public synchronized void subscribe(
		String destination,
		String messageSelector, 
		boolean isGlobal) throws JMSException
	{
		// SUSPENDED still counts as subscribed because the JMS listener stays registered; only
		// restart() resumes delivery.
		if (_status == SUBSCRIBED || _status == SUSPENDED)
		{
			log.warn("SessionControlHandler.subscribe: This SessionControlHandler has already been started - "+this.toString());
			return;
		}

		if (log.isDebugEnabled())
			log.debug("SessionControlHandler.subscribe: " + _handlerId + "->" + destination + ", " + messageSelector);
		
		
		// A non-global subscription appends a SOURCEVM condition, so only messages tagged with
		// this VM's id arrive, e.g. "TYPE='X'" becomes "TYPE='X' AND SOURCEVM = 'vm1'".
		if(!isGlobal){
			if(messageSelector!=null){
				messageSelector = new StringBuilder(messageSelector).append(" AND SOURCEVM = '").append(SOURCEVM).append('\'').toString();
			}else{
				messageSelector = new StringBuilder().append("SOURCEVM = '").append(SOURCEVM).append('\'').toString();				
			}
		}

		JMSManager.getInstance().setMessageListenerForDestination(destination, this, messageSelector);

		// Set only after the listener registers; if registration throws, the status stays as it
		// was.
		_status = SUBSCRIBED;
	}

	/**
	 * Returns the current status for this SessionControlHandler
	 * @return int status code
	 */
	public int getStatus()
	{
		return _status;
	}

	/**
	 * Unsubscribes this handler from the messagelistener list
	 * @exception JMSException
	 */
	public synchronized void unsubscribe() throws JMSException
	{
		try
		{
			if (log.isDebugEnabled())
				log.debug("SessionControlHandler.unsubscribe: " + _handlerId + "->" + this.toString());
			JMSManager.getInstance().unsubscribe(this);
		}
		finally
		{
			// The status becomes UNSUBSCRIBED even when unsubscribing throws, so a later
			// subscribe() is not refused.
			_status = UNSUBSCRIBED;
		}
	}

	/**
	 * Suspends this handler from receiving any more messages
	 * @exception JMSException
	 */
	public synchronized void suspend() throws JMSException
	{
		if (log.isDebugEnabled())
			log.debug("SessionControlHandler.suspend: SUSPENDED " + _handlerId + "->" + this.toString());
		// The listener stays registered; onMessage drops incoming messages while suspended.
		_status = SUSPENDED;
	}

	/**
	 * Restarts this handler for receiving messages
	 * @exception JMSException
	 */
	public synchronized void restart() throws JMSException
	{
		if (log.isDebugEnabled())
			log.debug("SessionControlHandler.restart: " + _handlerId + "->" + this.toString());
		// This only changes the flag and does not re-register, so after unsubscribe() use
		// subscribe() instead.
		_status = SUBSCRIBED;
	}

	/**
	 * Method for setting the HandlerId for this object.
	 * @param id
	 */
	public void setHandlerId(String id)
	{
		_handlerId = id;
	}

	/**
	 * Returns the handlerId for this handler
	 * @return String id
	 */
	public String getHandlerId()
	{
		return _handlerId;
	}

	/**
	 * The Callback method to handle a new JMS Message arriving at the
	 * controller event queue/topic
	 * @param message The message delivered
	 */
	public void onMessage(Message message) {
		// All exceptions, including those thrown by handle, are logged and swallowed so they never
		// reach the JMS provider.
		try {
			// Read without the lock, so a message delivered during a status change may see the old
			// value.
			if (_status == SUSPENDED) {
				if (log.isDebugEnabled())
					log.debug("SessionControlHandler.onMessage: SessionControlHandler is suspended. Dropping Message- " + message.toString());
				return;
			}
			handle(message);
		}
		catch (Exception e) {
			log.error("Exception: ", e);
		}
	}

	/**
	 * Method that subclasses must implement for processing messages.
	 * @param message The message to be handled
	 * @exception JMSException
	 */
	protected abstract void handle(Message message) throws JMSException;

	/**
	 * Returns a text string representing a status code
	 * @param status The status code (int)
	 * @return String The string representing status code
	 */
	public static String getStatusString(int status)
	{
		switch (status)
		{
			case INITIALIZED:
				return "Initialized";
			case SUBSCRIBED:
				return "Subscribed";
			case UNSUBSCRIBED:
				return "Unsubscribed";
			case SUSPENDED:
				return "Suspended";
			// Covers codes not defined above.
			default:
				return "Undefined";
		}
	}
}
