package com.galtaren.jmsx.heartbeats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.galtaren.jmsx.JMSShutdown;
import com.galtaren.startup.HeartbeatStarterC;
import com.galtaren.startup.jboss.JBossMDBHandlerC;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.configuration.IdcMBeanC;

import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.ObjectInstance;
import javax.management.ObjectName;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The heartbeat: the startup tasks deploy the subscriber bean on the heartbeat topic and start
 * this server's publisher; the bean reports each heartbeat received to its listeners.
 */
public class HeartbeatSubscriberServiceTest {

    /** Beans left listening by an earlier test on a JMS manager since stopped are stopped first. */
    @Before
    public void stopDeployedBeans() throws Exception {
        for (Object mdb : ConfigurationFactory.getMBeanServer().queryMBeans(new ObjectName(JBossMDBHandlerC.MDB_INVOKER_OBJECTNAME), null)) {
            JBossMDBHandlerC.stopDelivery(((ObjectInstance) mdb).getObjectName());
        }
    }

    @After
    public void tearDown() {
        if (HeartbeatFactory.heartbeatPublisher != null) {
            HeartbeatFactory.heartbeatPublisher.stopHeartbeatProcess();
        }
        new JMSShutdown().shutdown(null, null);
    }

    @Test
    public void subscriberBeanReceivesThisServersHeartbeat() throws Exception {
        IdcMBeanC.setShouldReadFromDB(false);
        new JBossMDBHandlerC().startup("JBossMDBHandler", new Hashtable());
        HeartbeatSubscriber subscriber = HeartbeatFactory.getHeartbeatSubscriberInstance();
        assertNotNull(subscriber);

        final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
        ((HeartbeatBaseC) subscriber).registerListener(new HeartbeatSubscriberListener() {
            public void notifyHeartbeatReceived(String virtualServer) {
                received.add(virtualServer);
            }
            public void notifyHeartbeatFailedEvent(String virtualServer, int ticks) {
            }
            public void notifyHeartbeatSubscriberStopped(String virtualServer) {
            }
            public void notifyHeartbeatSubscriberStarted(String virtualServer) {
            }
            public void notifyHeartbeatSubscriberException(Exception erx, HeartbeatBaseC heartbeat) {
                received.add("error " + erx);
            }
            public void notifyHeartbeatResumed(long time, int ticks, String virtualServer) {
            }
        });
        new HeartbeatStarterC().startup("HeartbeatStarter", new Hashtable());

        assertEquals(ConfigurationFactory.getServerMBean().getVirtualServerName(), received.poll(30, TimeUnit.SECONDS));
    }
}
