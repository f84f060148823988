package com.galtaren.session;

import com.galtaren.exception.IdcException;
import com.galtaren.jmsx.JMSManager;
import com.galtaren.jmsx.JNDIEntry;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.MessageHandler;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.BusinessEventsManager;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Vector;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;

/**
 * ServiceSubscriptionC implements ServiceSubscription. The class encapsulates
 * the MessageController delivery mechanism for messages. A Business Automation Server
 * client can receive messages on a JMS queue/topic using a ServiceSubscription Object.
 * The messages are delivered using only Asynch ("onMessage") delivery
 * model to the MessageHandler Objects designated by the client. A Subscription
 * Object can be controlled by the user using the ServiceControl interface. The
 * same object is used by the user to control the Subscription.
 */
public class ServiceSubscriptionC implements ServiceSubscription, Serializable, MessageListener
{ 
	protected Log _log = LogFactory.getLog(this.getClass());

	/**
	 * Status flag for MDB
	 */
	public static final int STARTED				= 0;

	/**
	 * Status flag for MDB
	 */
	public static final int STOPPED				= 1;

	/**
	 * Status flag for MDB
	 */
	public static final int HOLD				= 2;

	/**
	 * Current status of this ServiceSubscription Object
	 */
	private int _status							= STARTED;

	/**
	 * Holding vector for Messages in the "HOLD" status
	 */
	private Vector _heldMessages				= new Vector();
	
	/**
	 * Message Selector string
	 */
	protected String selector;

	protected String destination;

	/**
	 * Reference to the MessageHandler to process messages for
	 */
	protected transient MessageHandler _delegate;

	/**
	 * JNDI entry stores information about the JMS destination
	 */
	protected JNDIEntry _destInfo;
	
	/**
	 * Constructor for the ServiceSubscriptionC. Looks up the destination
	 * information and, if a MessageHandler is given, stores it and registers
	 * this subscription as the listener for the destination.

	 * @param dest The name of the JMS destination
	 * @param selector The selector string for filtering messages
	 * @param handler The MessageHandler to receive messages for.
	 */
	public ServiceSubscriptionC(String dest, String selector, MessageHandler handler)
	{
		// The destination info is looked up before any listener is registered, so the getters
		// below work even when no handler is given.
		_destInfo = JMSManager.getInstance().getDestinationInfo(dest);
		this.selector = selector;
		this.destination = dest;
		// Without a handler the subscription is never registered as a listener, so onMessage is
		// not reached through this constructor.
		if(handler!=null) {
			_delegate = handler;
			try {
				JMSManager.getInstance().setMessageListenerForDestination(dest, this, selector);
			} catch (JMSException e) {
				// A failed registration is logged and reported to the caller.
				_log.error("Exception: ", e);
				throw new IllegalStateException("Could not register listener for destination " + dest, e);
			}
		}
	}

	public String getDestination() {
		return destination;
	}

	public int getId() {
		// The id is the identity-based hash code, so it is not unique across instances and differs
		// between runs.
		return hashCode();
	}
	/**
	 * Returns the Topic Name for this subscription
	 * @return String The name of the topic
	 */
	public String getTopicName()
	{
		return _destInfo.getJmsName();
	}

	/**
	 * Returns the Queue Name for this subscription
	 * @return String The name of the queue
	 */
	public String getQueueName()
	{
		return _destInfo.getJmsName();
	}

	/**
	 * Returns the name of the jms broker.
	 * @return String The short name of the broker
	 */
	public String getBrokerName()
	{
		return _destInfo.getJmsBroker().getShortName();
	}

	/**
	 * Returns the message selector for this ServiceSubscription
	 * @return String The selector string
	 */
	public String getMessageSelector()
	{
		return selector;
	}
	
	/**
	 * Stops the subscription to the MessageDeliverer object. Implements the 
	 * ServiceControl interface for user control. 
	 */
	public synchronized void stop()
	{
		// Unsubscribing first, then clearing the delegate, keeps a delivery from landing on a null
		// handler; onMessage shares this lock and drops messages once the status is STOPPED.
		JMSManager.getInstance().unsubscribe(this);
		_delegate = null;
		_status = STOPPED;
	}

	/**
	 * Sets the behavior of this Subscription to "HOLD", i.e., the messages
	 * will not be delivered. Typically the user would wish to send another
	 * management or configuration message before actual business messages flow
	 * again. The hold state is toggled by "resume".
	 * Implements the ServiceControl interface.
	 */
	public synchronized void hold()
	{
		// Messages arriving from now on are queued in _heldMessages instead of going to the
		// delegate; nothing already delivered is affected.
		_status = HOLD;
	}

	/**
	 * Resumes the normal operation for this ServiceSubscription Object.
	 * Typically, in asynch mode, this would also flush out all the held
	 * messages to the delegate MessageHandler. Its upto the Handler
	 * to discard any extraneous messages coming in. Implements the ServiceControl interface.
	 */
	public synchronized void resume()
	{
		// The status is set before the flush, so messages arriving meanwhile wait on this lock and
		// are then delivered directly, after the held ones, which keeps their order.
		_status = STARTED;
		if (_heldMessages.size() > 0)
		{
			Iterator it = _heldMessages.iterator();
			while (it.hasNext())
			{
				Message message = (Message)it.next();
				try
				{
					WorkflowMessage msg = BusinessEventsManager.getInstance().processMessage(message);
					// After stop() the delegate is null; the resulting exception is caught per
					// message, so a resume after stop discards every held message.
					_delegate.handle(msg);
				}
				catch (Exception e)
				{
					_log.error("Exception: ", e);
				}
				// Each message is removed even when it failed, so a bad message is dropped rather
				// than retried on the next resume.
				it.remove();
			}
		}
	}

	/**
	 * Callback method used by the JMS broker to deliver a
	 * message to the listener. 
	 * @param message The incoming message
	 */
	public synchronized void onMessage(Message message)
	{
		// Synchronized with hold, resume and stop, so status changes and the held-message queue
		// are never seen half-updated.
		switch(_status)
		{ 
			case STARTED:
				try {
					WorkflowMessage msg = BusinessEventsManager.getInstance().processMessage(message);
					// Only IdcException and RemoteException are caught here; any other runtime
					// failure propagates back to the JMS provider.
					_delegate.handle(msg);
					
				} catch (IdcException e) {
					_log.error("Exception: ", e);
				} catch (RemoteException e) {
					_log.error("Exception: ", e);
				}
				break;
			case STOPPED:
				if(_log.isDebugEnabled())
					_log.debug("ServiceSubscriptionC.onMessage: Status=STOPPED. Dropping message: " + message.toString());
				break;
			case HOLD:
				// Held messages are kept without limit until resume, so a long hold grows this
				// vector.
				_heldMessages.add(message);
				break;
			// No other status value is ever assigned, so this branch does nothing.
			default:
		}
	}
	
	public void setMessageSelector(String selector)
	{
		this.selector = selector;
	}
	
	public boolean isQueue()
	{
		return _destInfo.isQueueEntry();
	}

	public boolean isTopic()
	{
		// Anything that is not a queue entry is treated as a topic.
		return !_destInfo.isQueueEntry();
	}
}
