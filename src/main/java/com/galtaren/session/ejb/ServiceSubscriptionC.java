/*
 * Subscribes to a JMS destination through JMSManager and turns each incoming message into a
 * WorkflowMessage via BusinessEventsManager for a MessageHandler. It has three states. STARTED
 * handles messages at once, HOLD buffers them, and STOPPED unsubscribes and drops them. resume
 * replays the buffer in arrival order before any new message. hold, resume, stop and onMessage all
 * lock on the instance, so state changes and deliveries never interleave.
 */
package com.galtaren.session.ejb;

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

public class ServiceSubscriptionC implements ServiceSubscription, Serializable,
    MessageListener {
  protected Log log = LogFactory.getLog(getClass());
  public final static int STARTED = 0;
  public final static int STOPPED = 1;
  public final static int HOLD = 2;

  private int _status = STARTED;
  private Vector _heldMessages = new Vector();

  protected String selector;
  protected String destination;
  /**
   * Transient, so a deserialized copy has no handler.
   */
  protected transient MessageHandler _delegate;
  protected JNDIEntry _destInfo;

  /**
   * The listener is registered only when a handler is given. A JMSException is logged, and the
   * object is still built but receives nothing.
   */
  public ServiceSubscriptionC(String dest, String select, MessageHandler theworker) {
    _destInfo = JMSManager.getInstance().getDestinationInfo(dest);
    selector = select;
    destination = dest;
    if (theworker != null) {
      _delegate = theworker;
      try {
        JMSManager.getInstance().setMessageListenerForDestination(dest, this, select);
      } catch (JMSException e) {
        log.error("ServiceSubscription: Exception: ", e);
      }
    }
  }

  public String getDestination() {
    return this.destination;
  }

  /**
   * The id is the identity hash code, which is not guaranteed unique.
   */
  public int getId() {
    return this.hashCode();
  }

  /**
   * Topic and queue names both come from the same JMS name, whatever the destination kind.
   */
  public String getTopicName() {
    return _destInfo.getJmsName();
  }

  public String getQueueName() {
    return _destInfo.getJmsName();
  }

  public String getBrokerName() {
    return _destInfo.getJmsBroker().getShortName();
  }

  public String getMessageSelector() {
    return this.selector;
  }

  public synchronized void stop() {
    JMSManager.getInstance().unsubscribe(this);
    _delegate = null;
    _status = STOPPED;
  }

  public synchronized void hold() {
    _status = HOLD;
  }

  public boolean isQueue() {
    return _destInfo.isQueueEntry();
  }

  public boolean isTopic() {
    return !_destInfo.isQueueEntry();
  }

  public synchronized void resume() {
    // The status is set before the replay; onMessage shares this lock, so a new message is handled
    // only after the held ones have been replayed.
    _status = STARTED;
    // Each held message is removed after its attempt whether or not handling succeeded, so a
    // failed message is not retried.
    if (_heldMessages.size() > 0) {
      Iterator it = _heldMessages.iterator();
      while (it.hasNext()) {
        Message message = (Message) it.next();
        try {
          WorkflowMessage msg = BusinessEventsManager.getInstance().processMessage(message);
          _delegate.handle(msg);
        } catch (Exception e) {
          log.error("ServiceSubscription: Exception: ", e);
        }
        it.remove();
      }
    }
  }

  /**
   * Synchronized: this reads _status under the lock used by hold, resume and stop.
   */
  public synchronized void onMessage(Message tmessage) {
    // Only IdcException and RemoteException are caught in the STARTED case; other exceptions reach
    // the JMS caller.
    switch (_status) {
      case STARTED:
        try {
          WorkflowMessage msg = BusinessEventsManager.getInstance().processMessage(tmessage);
          _delegate.handle(msg);
        } catch (IdcException e) {
          log.error("ServiceSubscription: Exception: ", e);
        } catch (RemoteException e) {
          log.error("ServiceSubscription: Exception: ", e);
        }
        break;
      case STOPPED:
        if (log.isDebugEnabled()) {
          log.debug("ServiceSubscriptionC: onMessage: Status=STOPPED. Dropping message: " +
                    tmessage.toString());
        }
        break;
      case HOLD:
        // The method lock keeps this add apart from the replay loop in resume.
        _heldMessages.add(tmessage);
    }
  }

  /**
   * Only the field changes here; nothing re-registers the listener with JMSManager.
   */
  public void setMessageSelector(String select) {
    selector = select;
  }
}
