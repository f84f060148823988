package com.galtaren.client.ejb;

import static org.junit.Assert.assertEquals;

import com.galtaren.jmsx.IJMSManager;
import com.galtaren.jmsx.JMSManagerFactory;
import com.galtaren.jmsx.JMSShutdown;
import com.galtaren.startup.jboss.JBossMDBHandlerC;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.configuration.IdcMBeanC;

import java.util.Collections;
import java.util.Hashtable;

import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The client service's message-driven bean, deployed by the startup task on the ClientService
 * queue of the embedded broker, takes the requests sent there off the queue.
 */
public class ClientServiceHandlerTest {

    /** Beans left listening by an earlier test on a JMS manager since stopped are stopped first. */
    @Before
    public void stopDeployedBeans() throws Exception {
        // Every invoker registered under the MDB object name pattern is stopped, whichever test
        // deployed it.
        for (Object mdb : ConfigurationFactory.getMBeanServer().queryMBeans(new ObjectName(JBossMDBHandlerC.MDB_INVOKER_OBJECTNAME), null)) {
            JBossMDBHandlerC.stopDelivery(((ObjectInstance) mdb).getObjectName());
        }
    }

    @After
    public void tearDown() {
        new JMSShutdown().shutdown(null, null);
    }

    /**
     * Counts the messages on the queue by browsing, which leaves them there.
     */
    private static int waiting(QueueSession session, Queue queue) throws Exception {
        return Collections.list(session.createBrowser(queue).getEnumeration()).size();
    }

    @Test
    public void beanConsumesTheRequestsOnItsQueue() throws Exception {
        IdcMBeanC.setShouldReadFromDB(false);
        IJMSManager jms = JMSManagerFactory.getNonTransactionalJMSManager();
        Queue queue = (Queue) jms.getDestination("ClientService");
        TextMessage request = jms.createTextMessage("ClientService");
        request.setText("<workflowMessage event=\"login\"/>");
        request.setJMSReplyTo(jms.getDestination("TestTopic"));
        jms.sendMessage("ClientService", request);

        // A separate connection to the embedded broker, used only to browse the queue.
        QueueConnection connection = new ActiveMQConnectionFactory("vm://localhost").createQueueConnection();
        try {
            connection.start();
            QueueSession session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            // Waits up to about 5 seconds for the request to show, so that it is seen on the queue
            // before any bean is deployed.
            for (int i = 0; i < 50 && waiting(session, queue) == 0; i++) {
                Thread.sleep(100);
            }
            // Exactly one request is waiting, so the empty queue later can only come from the bean
            // taking it.
            assertEquals(1, waiting(session, queue));

            // The startup task deploys the beans, which start taking messages off their queues.
            new JBossMDBHandlerC().startup("JBossMDBHandler", new Hashtable());
            // Waits up to about 10 seconds for the bean to empty the queue.
            for (int i = 0; i < 100 && waiting(session, queue) > 0; i++) {
                Thread.sleep(100);
            }
            assertEquals(0, waiting(session, queue));
        } finally {
            // Closed in finally so a failed assertion does not leave the browsing connection open.
            connection.close();
        }
    }
}
