package com.galtaren.session;

import static org.junit.Assert.assertEquals;

import com.galtaren.jmsx.JMSManager;
import com.galtaren.jmsx.JMSShutdown;
import com.galtaren.message.Message;
import com.galtaren.message.MessageHandler;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.EntityFactory;
import com.galtaren.persistence.EntityService;
import com.galtaren.persistence.EntityServiceFactory;
import com.galtaren.persistence.Namespace;
import com.galtaren.system.configuration.IdcMBeanC;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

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
        JMSManager.getInstance();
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
