package com.galtaren.jmsx.heartbeats.ejb;

import com.galtaren.jmsx.heartbeats.HeartbeatBaseC;
import com.galtaren.jmsx.heartbeats.HeartbeatFactory;
import com.galtaren.jmsx.heartbeats.HeartbeatParameters;
import com.galtaren.jmsx.heartbeats.HeartbeatSubscriber;
import com.galtaren.jmsx.heartbeats.HeartbeatSubscriberListener;
import com.galtaren.jmsx.heartbeats.ThreadPoolFactoryC;
import com.galtaren.jmsx.heartbeats.exception.HeartbeatInitializationExceptionC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.configuration.ServerMBean;

import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.ejb.MessageDrivenContext;
import javax.jms.JMSException;
import javax.jms.TextMessage;
import javax.jms.TopicSubscriber;

/**
 * This is a Heartbeat monitor, it uses the underlying HeartbeatBaseC class to
 * subscribe and monitor the heartbeats published on the heartbeat topic.
 * It checks at every sleep interval whether a heartbeat was received for each
 * virtual server, and if none was received it notifies the listeners with a
 * HeartbeatFailedEvent. When heartbeats arrive again after a failure, the
 * listeners are notified with the time that has passed since the failure and
 * the number of missed heartbeats. Listeners implement the
 * HeartbeatSubscriberListener interface.
 */

public class HeartbeatSubscriberServiceC extends HeartbeatBaseC implements
        HeartbeatSubscriber, javax.jms.ExceptionListener,
        javax.jms.MessageListener, javax.ejb.MessageDrivenBean {
    /**
     * topicSubscriber The object that is used to store the Topic Subscribed for
     * the Service
     */
    protected TopicSubscriber topicSubscriber = null;

    /**
     * serverMB Contains the TopicJNDI Name and the interval(in milliseconds for
     * sending heartbeats) obtained from the ServerMBean Object.
     */
    protected ServerMBean serverMB = ConfigurationFactory.getServerMBean();

    /** topicJNDI The JNDI name for the subscriber topic */
    protected String topicJNDI = serverMB.getHeartbeatPublishTopicJNDI();

    /**
     * sleepInterval define the time duration for which the heartbeat
     * subscribers will sleep between heartbeats
     */
    protected int sleepInterval = serverMB.getHeartbeatPublishInterval();

    /** log The logger of the heartbeat service */
    protected Log log = LogFactory
            .getLog("com.galtaren.jmsx.heartbeat.service");

    private MessageDrivenContext m_context;

    /**
     * Intialize the the subscriber variable in the Base class
     * 
     * @throws HeartbeatInitializationExceptionC
     *             The topic subscriber could not be created.
     */
    protected void init() throws HeartbeatInitializationExceptionC {
        try {
            topicSubscriber = topicSession.createSubscriber(topic);
            /*
             * Make the object to listen for Exceptions thrown by the
             * subscriber.
             */
            topicConnection.setExceptionListener(this);
        } catch (Exception erx) {
            throw new HeartbeatInitializationExceptionC(
                    "TopicSubscriber Exception:" + erx.getMessage());
        }
    }
    
    /**
     * Connected means the virtual server is not marked failed. A server with no entry in the
     * parameter map throws a NullPointerException.
     */
    public boolean isConnected(String virtualServer) {
		HeartbeatParameters hbp1 = (HeartbeatParameters) serverHeartbeatParameters.get(virtualServer);
		return !hbp1.state;
	}

    /**
     * Parses the message that was published by the publisher. Text messages
     * containing the topic JNDI name are tokenized by commas, the second token
     * is the virtual server name for which the heartbeat is recorded.
     * 
     * @param message
     *            The message that was recieved by the subscriber from the
     *            publisher.
     */
    public void onMessage(javax.jms.Message message) {
    	log.debug("HeartbeatSubscriberServiceC:onMessage: message isss "+message);
        try {            
            // Only text messages that contain the topic JNDI name count as heartbeats. Anything
            // else is dropped silently.
            if ((message instanceof TextMessage) && ((TextMessage) message).getText().indexOf(topicJNDI) !=-1) {
                StringTokenizer st = new StringTokenizer(((TextMessage) message).getText(), ","); 
                // Skips the first comma-separated token, e.g. "x,vs1" gives "vs1". A message with
                // only one token throws, and the catch below reports it to the listeners.
                st.nextToken();
                String virtualServerName = st.nextToken();
                super.setTick(virtualServerName, true);
				HeartbeatParameters hbp1 = (HeartbeatParameters) serverHeartbeatParameters.get(virtualServerName);
				// On the first heartbeat after a failure, resumeTime becomes the milliseconds
				// since the last recorded failure. fTickCount is reset only after the resumed
				// event is fired, so listeners still see the count of missed ticks.
				if ( hbp1.state) {
					hbp1.state = false;
					// failTime is refreshed on every missed tick, so this measures from the last
					// miss, not the first.
					hbp1.resumeTime = System.currentTimeMillis() - hbp1.failTime;
					fireHeartbeatResumed(virtualServerName);
					hbp1.fTickCount = 0;
				}					
                fireHeartbeatReceived(virtualServerName);
			}
        } catch (Exception erx) {
            fireHeartbeatSubscriberException(erx);
        }
    }

    /**
     * This method is called when the Heartbeat connection is resumed only after
     * connection failure. All the listeners are acceted upon by the subscriber,
     * this will enable the subscribers to recontinue on data processing.
     */

    public void fireHeartbeatResumed(String virtualServer) {
		HeartbeatParameters hbp1 = (HeartbeatParameters) serverHeartbeatParameters.get(virtualServer);
        fireHeartbeatResumed(hbp1.resumeTime, hbp1.fTickCount,virtualServer);
    }

    /**
     * This method is called when the Heartbeat connection is resumed only after
     * connection failure. All the listeners are acceted upon by the subscriber,
     * this will enable the subscribers to recontinue on data processing.
     * 
     * @param resTime
     *            The time for which the heartbeat priducer failed.
     * @param failTickCount
     *            The clock count for which the heartbeat was idle.
     */
    public void fireHeartbeatResumed(final long resTime,
            final int failTickCount, final String virtualServerName) {
        // Listeners are called on a pool thread. The exception notice is sent on the calling
        // thread only if the pool refuses the task.
        Runnable runnable = new Runnable() {
            public void run() {
                for (java.util.Enumeration keys = listeners.keys(); keys
                        .hasMoreElements();) {
                    Integer i = (Integer) keys.nextElement();
                    HeartbeatSubscriberListener listener = (HeartbeatSubscriberListener) listeners
                            .get(i);
                    listener.notifyHeartbeatResumed(resTime, failTickCount,virtualServerName);
                }
            }
        };
        try {
            ThreadPoolFactoryC.getThreadExecutor().execute(runnable);
        } catch (Exception cex) {
            fireHeartbeatSubscriberException(new Exception(
                    "Closed Event Thread Pool Exception On fireHeartbeatResumed()"));
        }
    }

    /**
     * This method fires the subscriber started event (id 0) asynchronously.
     * All listeners recieve a notifyHeartbeatSubscriberStarted() notification.
     */
    public void fireHeartbeatSubscriberStarted() {
        fireEvent(0, true,null);
    }

    /**
     * This method fires the subscriber stopped event (id 1) synchronously on
     * the calling thread. All listeners recieve a
     * notifyHeartbeatSubscriberStopped() notification.
     */
    public void fireHeartbeatSubscriberStopped() {
        fireEvent(1, false,null);
    }

    /**
     * This method dispatches the heartbeat Failed event In addition to this it
     * also dispatched the appropriate fail tick count.
     * 
     * @param virtualServer
     *            The virtual server for which the heartbeat was missed.
     */
    public void fireHeartbeatFailed(final String virtualServer) {
        Runnable runnable = new Runnable() {
            public void run() {
                for (java.util.Enumeration keys = listeners.keys(); keys
                        .hasMoreElements();) {
                    Integer i = (Integer) keys.nextElement();
                    HeartbeatSubscriberListener listener = (HeartbeatSubscriberListener) listeners
                            .get(i);
                    // fTickCount is read when the pool thread runs, not when the failure is fired,
                    // so it may already have changed or been reset.
                    HeartbeatParameters hbp1 = (HeartbeatParameters) serverHeartbeatParameters.get(virtualServer);
                    listener.notifyHeartbeatFailedEvent(virtualServer, hbp1.fTickCount);
                }
            }
        };
        try {
			ThreadPoolFactoryC.getThreadExecutor().execute(runnable);
		} catch (Exception cex) {
			fireHeartbeatSubscriberException(new Exception(
					"Closed Event Thread Pool Exception On fireHeartbeatSubscriberStopped()"));
		}
    }

    /**
     * This method fires the heartbeat received event (id 2) asynchronously to
     * all the registered listeners.
     * 
     * @param virtualServer
     *            The virtual server from which the heartbeat was received.
     */
    public void fireHeartbeatReceived(String virtualServer) {
        fireEvent(2, true,virtualServer);
    }

    /**
     * The Heartbeat Exception Event. This event is to to notify the exceprions
     * that could be thrown by the HeartbeatConsumer
     * 
     * @param erx
     *            The Exception that was caught.
     */
    public void fireHeartbeatSubscriberException(Exception erx) {
        // Calls every listener synchronously on the calling thread.
        for (java.util.Enumeration keys = listeners.keys(); keys
                .hasMoreElements();) {
            Integer i = (Integer) keys.nextElement();
            HeartbeatSubscriberListener listener = (HeartbeatSubscriberListener) listeners
                    .get(i);
            listener.notifyHeartbeatSubscriberException(erx, this);
        }
    }

    /**
     * This method starts the HeartbeatMonitor, when it is run it will continue
     * monitoring the heartbeat messages comming from the subscriber. When a
     * certain heartbeat message has failed, this monitor will notify the user
     * about the same and the user can stop processing and wait for a reconnect.
     * When a reconnect is established then the monitor will notify the user and
     * continue with the processing...
     */
    public void run() {
        try {
            fireHeartbeatSubscriberStarted();
            // Each pass sleeps one publish interval, then checks each server's tick flag. A server
            // with no tick since the last pass is marked failed and its miss count is incremented.
            // Otherwise the tick is cleared so the next interval has to set it again.
            while (run) {
                Thread.sleep(sleepInterval);
                // While process is false, no tick is checked or cleared, so no failures are
                // counted.
                if (run && process) {
					Set serverList = serverHeartbeatParameters.keySet();
					Iterator iter1 = serverList.iterator();
					while (iter1.hasNext()) {
						String virtualServerName = (String) iter1.next();
						HeartbeatParameters hbp1 = (HeartbeatParameters) serverHeartbeatParameters.get(virtualServerName);						
						if ( !isTick(virtualServerName)) {
							hbp1.failTime = System.currentTimeMillis();
							hbp1.state = true;
							hbp1.fTickCount++;
							fireHeartbeatFailed(virtualServerName);
						} else {
							setTick(virtualServerName, false);
							hbp1.state = false;
						}					
					}
				}
			}
            fireHeartbeatSubscriberStopped();
            shutdown();
        } catch (Exception erx) {
            // If the loop ended because run was cleared, for example during a sleep, the exception
            // is treated as a normal stop.
            if (run) {
                fireHeartbeatSubscriberException(erx);
            } else {
                fireHeartbeatSubscriberStopped();
            }
            shutdown();
        }
    }

    /**
     * Describes the consumer with its topic, running state and processing
     * state.
     */
    public String toString() {
        return "Consumer:" + topic + ':' + (run ? "Running" : "Stopped") + ':'
                + (process ? "Processing" : "Stalled");
    }

    /**
     * Called when the monitor loop ends; currently does nothing.
     */
    private void shutdown() {
        // Intentionally empty; it is called on both the normal and the exceptional exit paths.
        return;
    }

    /**
     * Builds a daemon thread that closes the subscriber, session and
     * connection; the thread is not registered with the runtime.
     */
    protected void regShutdownHook() {
        try {
            // The thread is only built and marked daemon. It is never started or registered, so
            // none of this closing runs.
            Thread th = new Thread() {
                public void run() {
                    log
                            .debug("HeartbeatSubscriberServiceC:regShutdownHook: Shutdown Hook Activated On Instance Of Heartbeat Consumer.");
                    run = false;
                    try {
                        topicSubscriber.close();
                        topicSession.close();

                        // The connection is stopped and closed only if it came from a connection
                        // factory.
                        if (isUsingConnFactory)
                            topicConnection.stop();

                        if (isUsingConnFactory)
                            topicConnection.close();

                    }

                    catch (Exception e) {
                        log
                                .error(
                                        "HeartBeat Subscriber ServiceC - register shutdown hook - failed ",
                                        e);

                    }
                }
            };
            th.setDaemon(true);
        } catch (NoSuchMethodError erx) {
            log
                    .debug("HeartbeatSubscriberServiceC:regShutdownHook: Unable To Register Shutdown Hook For HeartbeatSubscriber");
        }
    }

    /**
     * The event is fired to notify on a JMSException that has occured with the
     * subscriber. implemented form the JMS Exception Listener interface.This
     * event is fired and dispatched by the underlying JMS service, and is
     * passed on to the HeartbeatSubscriber listeners.
     * 
     * @param exception
     *            the JMSException that occured on the connection.
     */
    public void onException(JMSException exception) {
        fireHeartbeatSubscriberException(exception);
    }

    /**
     * Fires the appropriate event to the HeartbeatSubscriberListener. It depends
     * on the eventID passed tothis method. If the eventID is invalid then it
     * dispatches a heartbeat subscriber exception.
     * 
     * @param eventID
     *            The eventID which hold that id of the event to be dispatched.
     * @param asynch
     *            Is the event to be called asynchronously
     * 
     */
    protected void fireEvent(final int eventID, boolean asynch,final String virtualServerName) {
        // Listeners are iterated by key and fetched from the table each time. The events are 0 =
        // started, 1 = stopped, 2 = received.
        Runnable runnable = new Runnable() {
            public void run() {
                for (java.util.Enumeration keys = listeners.keys(); keys
                        .hasMoreElements();) {
                    Integer i = (Integer) keys.nextElement();
                    HeartbeatSubscriberListener listener = (HeartbeatSubscriberListener) listeners
                            .get(i);
                    switch (eventID) {
                    case 0: // subscriber started
                        listener.notifyHeartbeatSubscriberStarted(virtualServerName);
                        break;
                    case 1: // subscriber stopped
                        listener.notifyHeartbeatSubscriberStopped(virtualServerName);
                        break;
                    case 2: // heartbeat received
                        listener.notifyHeartbeatReceived(virtualServerName);
                        break;
                    default: // invalid eventID, notify the listeners
                        // In the asynchronous path this exception notice runs on the pool thread.
                        fireHeartbeatSubscriberException(new Exception(
                                "Invalid eventID Passed to fireEvent:"
                                        + eventID));
                    }// end of switch
                }
            }// end of run()

        };
        // Check if the event is to be fired synchronously or asynchronously
        if (asynch) {
            try {
                ThreadPoolFactoryC.getThreadExecutor().execute(runnable);
            } catch (Exception cex) {
                fireHeartbeatSubscriberException(new Exception(
                        "Heartbeat Subscriber Event Exception(" + eventID
                                + "):" + cex));
            }// end of catch
        } // end of if to check for asynch
        else {
            // Synchronous path: listeners run on the caller's thread, so a listener exception
            // reaches the caller.
            runnable.run();
        }// end of else
    }

    /**
     * Registers this bean as the subscriber with the factory before start() begins monitoring.
     */
    public void ejbCreate() {
    	log.debug("HeartbeatSubscriberServiceC:ejbCreate: ejb create called in HeartbeatsubscriberServiceC");
        HeartbeatFactory.setHeartbeatSubscriber(this);
        this.start();
    }

    public void setMessageDrivenContext(MessageDrivenContext ctx) {
        m_context = ctx;
    }

    public void ejbRemove() {
    }
}
