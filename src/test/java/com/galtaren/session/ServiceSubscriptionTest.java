package com.galtaren.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;

import com.galtaren.jmsx.JMSMBeanC;
import com.galtaren.jmsx.JMSManager;
import com.galtaren.jmsx.JMSShutdown;
import com.galtaren.jmsx.jndi.JmsJndiInit;
import com.galtaren.log.LogFactory;
import com.galtaren.message.Message;
import com.galtaren.message.MessageHandler;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.EntityFactory;
import com.galtaren.persistence.EntityService;
import com.galtaren.persistence.EntityServiceFactory;
import com.galtaren.persistence.Namespace;
import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.system.configuration.JNDIEntryC;

import java.io.Serializable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.After;
import org.junit.Test;

/**
 * The entity service's subscription: a listener on the entity service topic that hands the
 * business events of one entity, sent by the entity service through the embedded broker, to its
 * handler. It runs once entities (with their logs) travel in object messages and the broker's
 * connection factory trusts their classes.
 */
public class ServiceSubscriptionTest {
    static final String DESTINATION = "TOPIC.ENTITY";

    @After
    public void tearDown() {
        new JMSShutdown().shutdown(null, null);
    }

    @Test
    public void subscriptionReceivesTheBusinessEventsOfItsEntityOnly() throws Exception {
        IdcMBeanC.setShouldReadFromDB(false);
        assumeTrue("the log of an entity is not serializable", LogFactory.getLog(getClass()) instanceof Serializable);
        JMSManager.getInstance();
        ActiveMQConnectionFactory factory = (ActiveMQConnectionFactory) JmsJndiInit.getInstance().getContext("GlobalBroker").lookup("TopicConnectionFactory");
        assumeTrue("object message classes are not trusted", factory.isTrustAllPackages() || factory.getTrustedPackages().contains("com.galtaren"));
        // the shipped JMS configuration does not name the topic yet: added as at run time
        if (JMSMBeanC.getInstance().getDestination(DESTINATION) == null) {
            JNDIEntryC topic = new JNDIEntryC();
            topic.setJndiName(DESTINATION);
            topic.setJmsName(DESTINATION);
            topic.setJmsBroker(JMSMBeanC.getInstance().getBroker("GlobalBroker"));
            JMSMBeanC.getInstance().addJNDIEntry(topic);
        }
        EntityService entityService = EntityServiceFactory.getEntityService();
        Namespace subscribed = EntityFactory.newNamespace("MAIN");
        Namespace other = EntityFactory.newNamespace("OTHER");
        final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
        ServiceSubscription subscription = entityService.createServiceSubscription(subscribed, new MessageHandler() {
            public Message handle(Message msg) {
                events.add(((WorkflowMessage) msg).getEventName());
                return msg;
            }
        });

        entityService.update("NAMESPACE", "Renamed", other, null, null, null);
        entityService.update("NAMESPACE", "Updated", subscribed, null, null, null);

        assertEquals("Updated", events.poll(10, TimeUnit.SECONDS));
        subscription.stop();
    }
}
