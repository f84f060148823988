package com.galtaren.finance.dealing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galtaren.jmsx.JMSShutdown;
import com.galtaren.message.Message;
import com.galtaren.message.MessageHandler;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.EntityServiceFactory;
import com.galtaren.system.configuration.IdcMBeanC;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * A request created through the request service subscribes its creator's handler to the request:
 * the entity service's later events of that request, sent through the broker, reach the handler;
 * those of another request do not.
 */
public class RequestServiceSubscriptionTest {

    @After
    public void tearDown() {
        // Stops JMS so the next test starts without this test's listeners.
        new JMSShutdown().shutdown(null, null);
    }

    @Test
    public void creatorHearsOfItsRequestOnly() throws Exception {
        // Configuration is not read from the database; this test never loads the starter data.
        IdcMBeanC.setShouldReadFromDB(false);
        final BlockingQueue<String> heard = new LinkedBlockingQueue<String>();
        Request request = DealingFactory.newRequest();

        WorkflowMessage created = RequestServiceFactory.getRequestService().createRequest(request, new MessageHandler() {
            public Message handle(Message msg) {
                heard.add(msg.getTopic() + " " + msg.getEventName());
                return null;
            }
        });
        assertEquals("CREATE", created.getEventName());

        // Another request's event goes first, so a handler that heard every request would record
        // it ahead of the awaited one.
        EntityServiceFactory.getEntityService().update("REQUEST", "ACCEPT", DealingFactory.newRequest(), null, null, null);
        EntityServiceFactory.getEntityService().update("REQUEST", "ACCEPT", request, null, null, null);
        assertEquals("REQUEST ACCEPT", heard.poll(10, TimeUnit.SECONDS));
        // Nothing more may arrive within a second, so only the creator's own request reached the
        // handler.
        assertNull(heard.poll(1, TimeUnit.SECONDS));
    }
}
