/*
 * Periodically sends a text message to every destination registered under the monitor type, and
 * resets broker connections after repeated send failures. startup reads an optional threshold
 * argument and collects the JNDI names of the monitored entries. Only if it finds at least one
 * does it start a thread running run. Every 30 seconds run builds one ping text and passes it to
 * pingMonitor for each destination, tracking consecutive failures per destination by list
 * position. pingMonitor retries a failed send every second until the count reaches threshold, then
 * asks HiPerfJMSManager to reset that broker's connections.
 */
package com.galtaren.jmsx.er;

import com.galtaren.jmsx.JMSMBeanC;
import com.galtaren.jmsx.JNDIEntry;
import com.galtaren.jmsx.hp.HiPerfJMSManager;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.system.runtime.StartupTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;

import javax.jms.JMSException;

/**
 * This class is used to monitor IBM Webpshere MQSeries Broker. It will periodically
 * "ping" all the Queues/Topics defined in the JNDI list using monitorType="WebsphereMonitor".
 * In case of failure to write to the Queue/Topic, it will reset all the connections to the broker
 * on which the Queue/Topic resides.
 */
public class MQSeriesMonitor implements StartupTask, Runnable {
    protected Log log = LogFactory.getLog(this.getClass());

    /**
     * Holds the polling thread; it stays null when startup finds no destinations.
     */
    Thread myThread = null;

    /**
     * run checks this flag once per round, before any destination is pinged.
     */
    boolean stopped = false;

    /**
     * Filled by startup before the thread starts; the position of a name here is its index into
     * run's errorCount array.
     */
    ArrayList<String> destinationList = new ArrayList<String>();

    /**
     * Number of consecutive failed sends to one destination that triggers a connection reset.
     */
    int threshold = 3;

    final String monitorType = "WebsphereMonitor"; 
    String hostname = ""; 

    JMSMBeanC mBean = JMSMBeanC.getInstance(); 

    /**
     * StartupTask implementation.
     */
    public String startup(@SuppressWarnings("unused") String aName, Hashtable args){
        // Lets main pass null and still reach the default threshold.
        if ( args == null ) args = new Hashtable();  
        hostname = IdcMBeanC.getLocalServerName();
        String t = (String)args.get("threshold");
        
        Collection<JNDIEntry> monitorList = mBean.getMonitorEntries(monitorType);
        
        // A non-numeric value makes parseInt throw NumberFormatException, which leaves startup
        // before any thread is created.
        if (t != null) threshold = Integer.parseInt(t);

        if (threshold == 0) threshold = 3; 

        for(JNDIEntry destination : monitorList) {
            this.destinationList.add(destination.getJndiName());
            if(log.isInfoEnabled()) {
                log.info("MQSeriesMonitor: monitoring destination: " + destination + " on broker="+destination.getJndiName()+ " error threshold="+threshold);
            }
        }

        if(destinationList.size() == 0) {
            this.log.warn("MQSeriesMonitor: aborting IBM Websphere MQ monitoring since no monitor Destination is defined. Check Queue/Topics in Configuration App for more details.");
        } else {
            this.myThread = new Thread(this);
            this.myThread.start();
        }
        return null;
    }

    public void run() {
        long count = 0;
        int i = 0;
        // Sized once from destinationList, so run relies on startup having filled the list before
        // the thread started.
        int[] errorCount = new int[destinationList.size()];
        final long sleepInterval = 30 * 1000; // 30 sec

        HiPerfJMSManager jmsMgr = HiPerfJMSManager.getInstance();

        while(true) {
            if(stopped) return;

            StringBuilder buff = new StringBuilder(64);
            // count grows by one each round, so each round's ping text differs from the last.
            buff.append("ping from MQSeriesMonitor on ").append(this.hostname).append(" at ").append(System.currentTimeMillis()).append(" count=").append(count++); 

            for(String destination : this.destinationList) {
                    errorCount[i] = pingMonitor(destination, buff, jmsMgr, errorCount[i]);
                    i++;
            }
            // Rewinds the index so the next round matches counters to destinations from position
            // zero again.
            i = 0;
            // An interrupt only ends the sleep early; the loop keeps running.
            try {
                Thread.sleep(sleepInterval);
            } catch(InterruptedException e) { 
            }
        }
    }

    /**
     * Returns the new failure count. With threshold 3 and a count of 0 coming in: a failed send
     * makes it 1, sleeps a second and recurses; two more failures bring it to 3, which triggers
     * the reset and returns 0. A success at any depth also returns 0.
     */
    private int pingMonitor(String destination, StringBuilder buff, HiPerfJMSManager jmsMgr, int errorCount) {
        try {
            // Send time is measured only when info logging is on; both branches send the same
            // message with the same arguments.
            if(log.isInfoEnabled()) {
                long start = System.currentTimeMillis();
                jmsMgr.sendMessage(destination, buff.toString(), null, -1, -1, -1L);
                long end = System.currentTimeMillis();
                log.info("MQSeriesMonitor: ping destination " + destination + " on broker " + jmsMgr.getDestinationInfo(destination).getJmsBroker().getShortName() + ": " + (end - start) + "msec");				
            } else {
                jmsMgr.sendMessage(destination, buff.toString(), null, -1, -1, -1L);
            }
            errorCount = 0;
        } catch(JMSException jmsException) {
            errorCount++;
            log.warn("MQSeriesMonitor: ping failed to destination " + destination + " on broker " + jmsMgr.getDestinationInfo(destination).getJmsBroker().getShortName() + " error count = " + errorCount);

            if (errorCount >= threshold) {
                errorCount = 0;
                try {
                    log.warn("MQSeriesMonitor: start resetting connection for destination " + destination + " on broker " + jmsMgr.getDestinationInfo(destination).getJmsBroker().getShortName());
                    // The reset is keyed by the broker's short name, so it affects every
                    // destination on that broker, not just this one.
                    jmsMgr.resetConnections(jmsMgr.getDestinationInfo(destination).getJmsBroker().getShortName(), "Error while trying to send test message to destination: " + destination + " threshold reached=" + threshold);	
                    log.warn("MQSeriesMonitor: completed resetting connection for destination " + destination + " on broker " + jmsMgr.getDestinationInfo(destination).getJmsBroker().getShortName());
                } catch(Exception e) {
                    log.error("MQSeriesMonitor: error while resetting connection for destination " + destination + " on broker " + jmsMgr.getDestinationInfo(destination).getJmsBroker().getShortName(), e);
                }					
            } else {
                try {
                    Thread.sleep(1000);
                } catch(InterruptedException e2) { 
                }
                errorCount = pingMonitor(destination, buff, jmsMgr, errorCount);
            }
        }
        return errorCount;
    }

    public static void main(String[] args) {
        MQSeriesMonitor monitor = new MQSeriesMonitor();
        monitor.startup("monitor", null);
    }
}
