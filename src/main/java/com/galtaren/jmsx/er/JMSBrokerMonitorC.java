/*
 * Monitors JMS broker connectivity by pinging monitor destinations and resetting connections when
 * sends fail or pings go unanswered. startup collects the monitor destinations that are not GLOBAL
 * or GROUP scope, together with the brokers sharing each one's physical broker, and registers a
 * listener on each. When at least one destination exists, it starts two threads. The run loop
 * sends a numbered text message to every destination each interval and records the last number
 * sent per destination in pingSenderMap, while the listener records the highest number received in
 * pingReceiverMap. The checker thread compares the two maps and resets listeners and MDB
 * connections for the destination's brokers when receipts lag too far behind.
 */
package com.galtaren.jmsx.er;

import com.galtaren.jmsx.JMSMBeanC;
import com.galtaren.jmsx.JMSMDBServiceManagerC;
import com.galtaren.jmsx.JNDIEntry;
import com.galtaren.jmsx.hp.HiPerfJMSManager;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.system.runtime.RuntimeFactory;
import com.galtaren.system.runtime.ServerRuntimeMBean;
import com.galtaren.system.runtime.StartupTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

/**
 * This class implements a JMS Monitoring Service to monitor JMSBrokers. The monitoring would help to identify broken MessageListener
 * or broken JMS connection. Only the monitor destinations defined for the brokers are monitored.
 *
 */
public class JMSBrokerMonitorC implements StartupTask, Runnable {
    /** Runtime MBean */
    public final static ServerRuntimeMBean RUNTIME_M_BEAN = RuntimeFactory.getServerRuntimeMBean();

    protected Log log = LogFactory.getLog(getClass());
    /** Thread. */
    Thread myThread = null;

    /** Thread control that we've been stopped. */
    boolean stopped = false;

    /** Monitored JNDI names and the names of the brokers sharing the same physical broker. */
    Map<String, ArrayList<String>> destinationList = new ConcurrentHashMap<String, ArrayList<String>>();

    /** the number of failed pings after which the connections are reset. */
    int threshold = 3;

    /** reference to the jndi entry instance. */
    JNDIEntry di = null;

    /**
     * Local server name, set by startup and written into every ping text.
     */
    String hostname = "";

    /**
     * Last ping number whose send returned normally, per JNDI name; written by the ping loop and
     * read by the checker thread. Both maps stay null when startup finds no destinations, and they
     * are created before either thread starts.
     */
    Map<String, Long> pingSenderMap = null;
    /**
     * Highest in-sequence ping number received per JNDI name, written by the listener; the checker
     * treats a destination with no entry as having received -1.
     */
    Map<String, Long> pingReceiverMap = null;

    /** Registers the monitor listeners and starts the ping and checker threads. */
    @Override
    public String startup(String aName, Hashtable args) {
        JMSMBeanC jmsMbean = JMSMBeanC.getInstance();
        // A null argument table, as main passes, is replaced so the threshold lookup reads an
        // empty table.
        if (args == null) {
            args = new Hashtable();
        }
        hostname = IdcMBeanC.getLocalServerName();

        String t = (String) args.get("threshold");
        Collection<JNDIEntry> monitorList = HiPerfJMSManager.getInstance().getMonitorDestinations();
        // threshold is optional; a value that is not an integer makes parseInt throw out of
        // startup, and 0 falls back to 3.
        if (t != null) {
            threshold = Integer.parseInt(t);
        }
        if (threshold == 0) {
            threshold = 3;
        }

        vsName = ConfigurationFactory.getServerMBean().getVirtualServerName();
        /* Skip the Global and Group Scope based JNDIEntries. Global and Group Scope Based JNDIEntries
           currently doesn't have binding to JMSBroker Reference. */
        log.setLevel(20000);
        for (JNDIEntry di: monitorList) {
        	// Skipped entries are neither listened to nor pinged.
        	if ("GLOBAL".equals(di.getScope()) || "GROUP".equals(di.getScope())) {
        		log.error("JMSBrokerMonitor: Skipping jndiEntry :  = " + di.getJndiName() + " jmsname : " + di.getJmsName() + " . This JNDIEntry has Global / Group scope.");
        		continue;
        	}
        	// Keys the JNDI name to every broker sharing this entry's physical broker, so a later
        	// reset covers all of them and not only the entry's own broker.
        	ArrayList<String> list = jmsMbean.getSimilarBrokerList(di.getJmsBroker().getShortName());
			for (String str: list) {
				if (log.isInfoEnabled()) {
					log.info("JMSBrokerMonitor: For jndiEntry :  = " + di.getJndiName() + " jmsname : " + di.getJmsName() + " Broker : " + di.getJmsBroker().getShortName() + " Similar Brokers List : " + str);
				}
			}
        	destinationList.put(di.getJndiName(), list);
            // A failed registration is only logged: the destination stays in destinationList and
            // is still pinged, so its received count stays behind its sent count.
            try {
                HiPerfJMSManager.getInstance().setMessageListenerForDestination(di.getJndiName(), new JMSBrokerMonitorListenerC(), null);
            } catch (JMSException e) {
                log.error("JMSBrokerMonitor: Error in registering MessageListener for " + di.getJndiName());
            }
            if (log.isInfoEnabled()) {
            	log.info("JMSBrokerMonitorC: monitoring destination: " + di.getJndiName() + " on broker=" + di.getJmsBroker().getShortName() + " error threshold=" + threshold);
            }
        }
        log.setLevel(30000);
        
        // Without destinations no thread starts and both ping maps stay null.
        if (destinationList.size() == 0) {
            log.warn("JMSBrokerMonitorC: aborting JMS Broker monitoring since no monitor topics/queues are defined. Check for <Monitor>*</Monitor> in JMSMBean.xml.");
        } else {
        	// The maps are created before the threads start because both threads dereference them
        	// on their first pass.
        	pingSenderMap = new ConcurrentHashMap<String, Long>();
        	pingReceiverMap = new ConcurrentHashMap<String, Long>();
            myThread = new Thread(this);
            myThread.start();
            
			JMSBrokerMessageCheckerC pinger = new JMSBrokerMessageCheckerC();
			Thread th = new Thread (pinger);
			th.start();
        }

        return null;
    }

    /**
     * Main run method.
     */
    public void run() {
        // pingCount is stamped in the PING property and is shared by every destination in one
        // cycle, so cycle 0 sends 0 to all; count only numbers the text.
        long count = 0;
        int i = 0;
        long pingCount = 0;
        // One error slot per destination, indexed by position in the key iteration, which relies
        // on the key set keeping the size it had when the array was made.
        int[] errorCount = new int[destinationList.size()];

        // The interval is configured in seconds; for example, 30 gives 30000 ms between cycles.
        final long sleepInterval = RuntimeFactory.getServerRuntimeMBean().getJMSBrokerMonitorPingInterval() * 1000L;

        HiPerfJMSManager jmsMgr = HiPerfJMSManager.getInstance();
        

        while (!stopped) {
            // cycle through all the topics and make sure we can get a connection.
            StringBuilder buff = new StringBuilder(64);
            buff.append("ping from JMSBrokerMonitorC on ").append(hostname).append(" at ").append(System.currentTimeMillis()).append(" count=").append(count++);

            for (String destination : destinationList.keySet()) {
                errorCount[i] = pingMonitor(destination, buff, jmsMgr,errorCount[i], destinationList.get(destination), pingCount);

                i++;
            }
            pingCount++;
            // sleep some time
            i = 0;
            // An interrupt only cuts the sleep short; the loop keeps running while stopped is
            // false.
            try {
                Thread.sleep(sleepInterval);
            } catch (InterruptedException ie) {

            }
        }
    }

    /**
     * Sends one ping and returns the destination's error count. On failure it increments the
     * count; below threshold it waits one second and retries by calling itself, and on reaching
     * threshold it resets every broker in brokerList and clears the count. With threshold 3 and a
     * destination that keeps failing, the count goes 1, 2, 3, so the reset comes after two
     * one-second retries within one cycle. Every path either sets the count to 0 or returns a
     * recursive result, so the returned value is 0.
     */
    private int pingMonitor(String destination, StringBuilder buff, HiPerfJMSManager jmsMgr, int errorCount, ArrayList<String> brokerList, long pingCnt) {
        try {
            TextMessage jmsMsg = jmsMgr.createTextMessage(destination);
            // PING carries the cycle number that the listener and checker compare; dest lets the
            // listener attribute the message to its destination.
            jmsMsg.setLongProperty("PING", pingCnt);
            jmsMsg.setText(buff.toString());
            jmsMsg.setStringProperty("dest", destination);
            if (log.isInfoEnabled()) {
            	long start = System.currentTimeMillis();
            	jmsMgr.sendMessage(destination, jmsMsg);
            	long end = System.currentTimeMillis();
            	log.info("JMSBrokerMonitorC: Sending Monitoring Message to destination " + destination + " on broker " + jmsMgr.getDestinationInfo(destination).getJmsBroker().getShortName() + " Count : " + pingCnt + " Time taken : " + (end - start) + "msec");
            } else {
            	jmsMgr.sendMessage(destination, jmsMsg);
            }
            // Recorded only after sendMessage returns, so a failed send keeps the previous number
            // and does not widen the gap the checker measures.
            pingSenderMap.put(destination, pingCnt);
            errorCount = 0;
        } catch (JMSException jmsException) {
            errorCount++;
            log.warn("JMSBrokerMonitorC: ping failed to destination " + destination + " on broker " + jmsMgr.getDestinationInfo(destination).getJmsBroker().getShortName() + " error count = " + errorCount);
            if (log.isInfoEnabled()) {
                log.info("JMSBrokerMonitorC: ping failed to destination " + destination + " on broker " + jmsMgr.getDestinationInfo(destination).getJmsBroker().getShortName() + " error count = " + errorCount, jmsException);
            }
            if (errorCount >= threshold) {
                errorCount = 0;
                for (String broker : brokerList) {
	                try {
	                	log.warn("JMSBrokerMonitorC: start resetting connection for destination " + destination + " on broker " + broker);
	                    jmsMgr.resetConnections(broker, "Error while trying to send test message to destination: " + destination + " threshold reached=" + threshold);
	                    log.warn("JMSBrokerMonitorC: completed resetting connection for destination " + destination + " on broker " + broker);
	                } catch (Exception e) {
	                    log.error("JMSBrokerMonitorC: error while resetting connection for destination " + destination + " on broker " + broker, e);
	                }
	                // MDB connections for the broker are reset even when the connection reset
	                // above threw.
	                JMSMDBServiceManagerC.getInstance().resetAllMDBConnections(broker);
                }
            } else {
            	try {
					// Spaces the retries one second apart; an interrupt just ends the pause early.
					Thread.sleep(1000L);
				} catch (InterruptedException e) {}
                errorCount = pingMonitor(destination, buff, jmsMgr, errorCount, brokerList, pingCnt);
            }
        }
        return errorCount;
    }

    /**
     * Only used for testing/debugging.
     */
    public static void main(String[] args) {
        JMSBrokerMonitorC monitor = new JMSBrokerMonitorC();
        monitor.startup("monitor", null);
    }
    
    private static String vsName = null;

    /**
     * JMS Monitor Listener
     */
    public class JMSBrokerMonitorListenerC implements MessageListener {

        public void onMessage(Message message) {

            TextMessage tm = (TextMessage) message;

            try {
                long num = (tm.getLongProperty("PING"));
                String dest = tm.getStringProperty("dest");

                // Messages without a dest property are only logged.
                if (dest != null) {
                	Long prevCount = pingReceiverMap.get(dest);
                	// A number not above the stored one, from duplicate or reordered delivery, is
                	// logged and not stored, so the stored value only grows; for example, stored 7
                	// and arriving 5 leaves 7.
                	if (prevCount != null && num <= prevCount) {
                		log.warn(new StringBuilder(100).append("JMSBrokerMonitorC: Received out of sequence message. Previous Count : ").append(prevCount).append(", Current message details Text : ").append(tm.getText()).append(",PING NUM : ").append(num).append(",dest : ").append(dest).toString());
                	} else {
                		pingReceiverMap.put(dest, num);
                	}
                }
                if (log.isInfoEnabled()) {
                	log.info("JMSBrokerMonitorC: Received Message Text : " + tm.getText() + ",PING NUM : " + num + ",dest : " + dest);
                }
            } catch (Exception e) {
                log.error("JMSBrokerMonitorC: error when receiving jms ping: ", e);
            }
        }

    }

    /**
     * Checks that the sent monitor messages are received and resets the listeners of the brokers otherwise.
     */
    public class JMSBrokerMessageCheckerC implements Runnable {

        /**
         * Loops forever, once per interval, over every destination. If retrying is enabled, it
         * first retries listeners whose earlier reset failed, and a destination retried this round
         * skips the lag check. Otherwise, when sent minus received exceeds the messages threshold
         * and reset on error is enabled, it resets listeners and MDB connections for every broker
         * in the destination's list. Example: sent 10, received 6 and threshold 3 give 4 > 3, so a
         * reset happens.
         */
        public void run() {
        	long slpTime;
            try {
            	//Per destination, the listeners whose reset failed and which are to be set again.
            	Map<String, Map> reconnErrorLsnrsMap = new ConcurrentHashMap<String, Map>(5);
            	Map reconnErrorLsnrs;
            	String destination = null;
				boolean hasErrorListeners;
        		while (true) {
            		// The inner catch swallows every per-destination failure, including the
            		// NullPointerException raised at line 264 while no ping has been sent
            		// for that destination yet.
            		for (Iterator<String> itr = destinationList.keySet().iterator(); itr.hasNext() && (destination = itr.next()) != null;) {
            			try {
							hasErrorListeners = false;
							if (RUNTIME_M_BEAN.isJMSBrokerMonitorRetryFailedListenersReset() && !reconnErrorLsnrsMap.isEmpty()) {
								reconnErrorLsnrs = reconnErrorLsnrsMap.get(destination);
								if (reconnErrorLsnrs != null && !reconnErrorLsnrs.isEmpty()) {
									// setListeners returns the listeners still to be set; storing
									// that result means an empty map stops further retries for
									// this destination.
									reconnErrorLsnrs = HiPerfJMSManager.getInstance().setListeners(reconnErrorLsnrs);
									reconnErrorLsnrsMap.put(destination, reconnErrorLsnrs);
									hasErrorListeners = true;
								}
							}
							
            				Long received = pingReceiverMap.get(destination);
            				// An absent received entry counts as -1, so after the first ping
            				// (number 0) the gap is 1 even if nothing arrived.
            				if (pingSenderMap.get(destination) - (received == null ? -1L : received) > RuntimeFactory.getServerRuntimeMBean().getJMSBrokerMonitorMessagesThreshold()
            						&& RUNTIME_M_BEAN.isJMSBrokerMonitorResetListenersOnError() && !hasErrorListeners) {
            					log.error("#################################JMSBrokerMonitor: Monitor messages not received by receiver. MSG Sent : " + pingSenderMap.get(destination) + " Message Received : "
            							+ pingReceiverMap.get(destination) + "destination : " + destination + " Calling JMSManager reset.");
            					// Gathers, across all brokers in the list, the listener maps
            					// returned by resetListenersForBroker.
            					reconnErrorLsnrs = new ConcurrentHashMap(5);
            					for (String broker : destinationList.get(destination)) {
            						try {
			        					log.warn("#################################JMSBrokerMonitorC: start resetting connection for destination " + destination + " on broker " + broker);
			        					reconnErrorLsnrs.putAll(HiPerfJMSManager.getInstance().resetListenersForBroker(broker));
			        					log.warn("#################################JMSBrokerMonitorC: completed resetting connection for destination " + destination + " on broker " + broker);
		        					} catch (Exception e) {
		        						log.error("#################################JMSBrokerMonitorC: error while resetting connection for destination " + destination + " on broker " + broker, e);
		        					}
	        						JMSMDBServiceManagerC.getInstance().resetAllMDBConnections(broker);
            					}
            					
            					// An empty result is not stored, so only destinations with
            					// listeners to retry enter the map.
            					if (RUNTIME_M_BEAN.isJMSBrokerMonitorRetryFailedListenersReset() && reconnErrorLsnrs.size() > 0) {
            						reconnErrorLsnrsMap.put(destination, reconnErrorLsnrs);
            					}
            				}
            			} catch (Exception e) {
            			}
                	}
					try {
			            /** Sleep for 30 secs by default */
				        try {
				        	slpTime = RuntimeFactory.getServerRuntimeMBean().getJMSBrokerMonitorPingInterval() * 1000L;
				        } catch (Exception e) {
				        	slpTime = 30000;
				        }
				        // An unreadable interval, or one below 5 seconds, falls back to 30
				        // seconds; for example, 3 s gives 3000 ms, which is below 5000, so 30000
				        // is used, while 10 s gives 10000.
				        if(slpTime < 5000) slpTime = 30000;
						Thread.sleep(slpTime);
					} catch (Exception e) {
						log.error("JMSBrokerMonitorC: exception...", e);
					}
        		}
            } catch (Exception e) {
                // Reached only if something outside the per-destination and sleep handlers throws,
                // which ends the checker thread.
                log.error("JMSBrokerMonitorC: error when sending jms ping: ", e);
            }
        }

    }

}
