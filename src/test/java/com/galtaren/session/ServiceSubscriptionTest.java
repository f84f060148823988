package com.galtaren.session;

import static org.junit.Assert.assertEquals;

import com.galtaren.jmsx.JMSManager;
import com.galtaren.jmsx.JMSShutdown;
import com.galtaren.message.Message;
import com.galtaren.message.MessageHandler;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityFactory;
import com.galtaren.persistence.EntityService;
import com.galtaren.persistence.EntityServiceFactory;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.persistence.StarterData;
import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.user.User;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * The entity service's subscription, behind the licence check as the starter user: a listener on
 * the entity service topic that hands the business events of one written entity, sent by the
 * entity service through the embedded broker, to its handler. The entities (with their logs)
 * travel in object messages, whose classes the broker's connection factory trusts.
 */
public class ServiceSubscriptionTest {
    static final String DESTINATION = "TOPIC.ENTITY";

    @After
    public void tearDown() {
        // Runs after each test, even a failed one, where the subscription.stop at the end of the
        // test is never reached.
        new JMSShutdown().shutdown(null, null);
    }

    @Test
    public void subscriptionReceivesTheBusinessEventsOfItsEntityOnly() throws Exception {
        StarterData.beginAsTheStarterUser();
        IdcMBeanC.setShouldReadFromDB(false);
        // Called only for its side effect: the manager exists before the service subscribes or
        // sends.
        JMSManager.getInstance();
        EntityService entityService = EntityServiceFactory.getEntityService();
        for (String name : new String[] {"SUBSCRIBED", "OTHER"}) {
            entityService.insertObject(EntityFactory.newNamespace(name));
        }
        // Read back so that the subscription and the updates use the entities as stored, not the
        // objects handed to insertObject.
        Namespace subscribed = (Namespace) entityService.readObject(NamespaceC.class, "SUBSCRIBED");
        Namespace other = (Namespace) entityService.readObject(NamespaceC.class, "OTHER");
        // A blocking queue because the handler runs on the listener's thread, not the test's.
        final BlockingQueue<WorkflowMessage> events = new LinkedBlockingQueue<WorkflowMessage>();
        ServiceSubscription subscription = entityService.createServiceSubscription(subscribed, new MessageHandler() {
            public Message handle(Message msg) {
                events.add((WorkflowMessage) msg);
                return msg;
            }
        });

        User user = (User) IdcSessionManager.getInstance().getSessionContext().getUser();
        // The other entity is updated first. If the subscription let its event through, "Renamed"
        // would be first in the queue and fail the event name check.
        entityService.update("NAMESPACE", "Renamed", other, null, user, null);
        entityService.update("NAMESPACE", "Updated", subscribed, null, user, null);

        // Waits up to 10 seconds. A null here means no event arrived and fails with a
        // NullPointerException on the next line.
        WorkflowMessage received = events.poll(10, TimeUnit.SECONDS);
        assertEquals("Updated", received.getEventName());
        assertEquals(subscribed.getObjectID(), ((Entity) received.getObject()).getObjectID());
        // The sender is the user of the thread's session context, the starter user.
        assertEquals("Integral", received.getSender().getShortName());
        subscription.stop();
    }
}
