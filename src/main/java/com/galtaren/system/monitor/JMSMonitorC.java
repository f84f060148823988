/*
 * JMS health monitor. The constructor builds the list of broker short names once from the
 * configured brokers. performCheck publishes a heartbeat to a per-broker test topic for each one
 * when the runtime MBean enables the check, and otherwise returns true, so failure shows only as
 * an exception from sending. On an unhealthy state setHealthy records the JMS state and switches
 * off logins, trades and rates, logging and emailing only when one of them was still on.
 */
package com.galtaren.system.monitor;

import com.galtaren.jmsx.IJMSManager;
import com.galtaren.jmsx.JMSBroker;
import com.galtaren.jmsx.JMSMBeanC;
import com.galtaren.jmsx.JMSManagerFactory;
import com.galtaren.jmsx.xml.JMSXMLBrokerC;
import com.galtaren.management.virtualServerMsg.VirtualServerMsgManagerC;
import com.galtaren.system.configuration.JMSBrokerC;
import com.galtaren.system.runtime.RuntimeFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JMSMonitorC
        extends SystemMonitorC
        implements SystemMonitor, Runnable
{
    /**
     * Filled only in the constructor; if it is empty, performCheck sends nothing and returns true.
     */
    private List<String> brokerList = new ArrayList<String>(10);
    public JMSMonitorC() {
        setName("JMSMonitor");
        setDescription("Monitors JMS connections");
        setInterval(monitorMbean.getJMSMonitorInterval());
        setFailureInterval(monitorMbean.getJMSHealthCheckRetryInterval());
        setRetryCount(monitorMbean.getJMSHealthCheckRetryCount());
        setFatalOnError(true);

        try
        {
            // Brokers of any other type are skipped.
            for (final JMSBroker broker : JMSMBeanC.getInstance().getBrokerList()) {
                if (broker instanceof JMSBrokerC) {
                    // SonicBroker only.
                    if ("SonicBroker".equals(((JMSBrokerC) broker).getVirtualServerType().getShortName())) {
                        brokerList.add(broker.getShortName());
                    }
                } else if (broker instanceof JMSXMLBrokerC) {
                    // XML-configured brokers are included when a brokerURL is set.
                    final String brokerURL = ((JMSXMLBrokerC) broker).getBeanProperty("brokerURL");
                    if ((brokerURL != null) && (brokerURL.length() > 0)) {
                        brokerList.add(broker.getShortName());
                    }
                }
            }

        } catch (Exception e) {
            // A failure here keeps the brokers already added and does not stop construction.
            log.error("Error is getting list of SonicMQ Broker from DB.", e);
        }
    }

    protected boolean performCheck()
            throws Exception
    {

        // The manager is fetched even when the check is disabled.
        IJMSManager jmsManager = JMSManagerFactory.getNonTransactionalJMSManager();

        if(runtimeMBean.isJMSMonitorCheckEnabled()){
            for (String broker : brokerList) {
                // For a broker named B1 the topic is TEST.HEARTBEAT.B1.MONITOR; the trailing null
                // and -1 arguments are passed to sendMessageToTopic as they stand.
                jmsManager.sendMessageToTopic(broker,
                                              "TEST.HEARTBEAT." + broker + ".MONITOR",
                                              "Integral5 Heartbeat",
                                              null,
                                              -1,
                                              -1,
                                              -1L);
            }
        }
        return true;
    }
    protected void setHealthy(boolean aFlag)
    {
        super.setHealthy(aFlag);
        // The JMS state is set through RuntimeFactory's server runtime MBean rather than the
        // runtimeMBean field, for both true and false.
        RuntimeFactory.getServerRuntimeMBean().setJMSState(aFlag);
        if(!aFlag){
            HashMap hm = new HashMap(2);
            String error = "Send JMS Message to Sonic Server Failed";
            hm.put("JMSError",error);
            // Set only when a feature is actually switched off, so the alert goes out on the
            // change and not while everything stays disabled.
            boolean isStateChanged = false;
            if(runtimeMBean.isLoginsEnabled()){
                runtimeMBean.setLoginsEnabled(false,false,hm);
                isStateChanged = true;
            }
            if(runtimeMBean.isTradesEnabled()){
                runtimeMBean.setTradesEnabled(false,false,hm);
                isStateChanged = true;
            }
            if(runtimeMBean.isRatesEnabled()){
                runtimeMBean.setRatesEnabled(false,false,hm);
                isStateChanged = true;
            }
            if(isStateChanged){
                log.error("JMSMonitorC.setHealthy(false) :Critical: Unable send JMS Message to Sonic Server : " +
                        " . These kinds of errors are critical. Rates, Trades and new Logins are disabled on this server. Please make sure that Database is in good shape. " +
                        "Also make sure that network between SonicMQ server and this server is working fine. Please reenable Rates, Trades and Logins once u resolve the issue.");
                VirtualServerMsgManagerC.getInstance().sendEmailOnFailure("JMSMonitor","Critical: JMS Monitor Failed. " +error);
            }
        }
    }
}
