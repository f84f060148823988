package com.galtaren.jmsx.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.galtaren.jmsx.JMSShutdown;
import com.galtaren.jmsx.proxy.ejb.JMSProxyService;
import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.util.EjbFactory;

import javax.jms.JMSException;

import org.junit.After;
import org.junit.Test;

/**
 * The JMS proxy service, the session bean looked up through EjbFactory: each client session gets
 * one handler per subscription, listening on the subscription's destination.
 */
public class JMSProxyServiceTest {

    @After
    public void tearDown() {
        new JMSShutdown().shutdown(null, null);
    }

    @Test
    public void oneHandlerPerSessionAndSubscription() throws Exception {
        IdcMBeanC.setShouldReadFromDB(false);
        JMSProxyService service = (JMSProxyService) EjbFactory.getObject("JMSProxyService");
        MessageHandler handler = service.getMessageHandler("S1", "rates", "TestTopic", null, null, null, null, "<rate>");
        assertEquals("TestTopic", handler.getSubscriptionInfo().getDestination());
        assertSame(handler, service.getMessageHandler("S1", "rates", "TestTopic", null, null, null, null, "<rate>"));
        assertNotSame(handler, service.getMessageHandler("S2", "rates", "TestTopic", null, null, null, null, "<rate>"));
        try {
            service.getMessageHandler("S1", "orders", "No.Such.Destination", null, null, null, null, null);
            fail("subscribed to an unknown destination");
        } catch (JMSException expected) {
        }
    }
}
