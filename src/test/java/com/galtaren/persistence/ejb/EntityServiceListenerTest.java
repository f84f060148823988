package com.galtaren.persistence.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.jmsx.JMSManager;
import com.galtaren.jmsx.JMSShutdown;
import com.galtaren.jmsx.MDBInvokerC;
import com.galtaren.persistence.EntityServiceMessageHandlerC;
import com.galtaren.persistence.StarterData;
import com.galtaren.query.QueryFactory;
import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.xml.mapping.XMLException;
import com.galtaren.xml.mapping.XMLMappingLoaderC;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.slf4j.LoggerFactory;

/**
 * The entity service bean on the entity service queue of the trade audit messages, behind the
 * licence check: an entity message sent through the embedded broker reaches its handler, which
 * skips an action other than ADD and, for an ADD, begins a transaction as the sending user (from
 * the database), reads the entity from the message's XML through the XML mapping named
 * "EntityService" (the server's own objects, IFS.xml) and writes it. The mappings are loaded as at
 * a server's start; an element that names no class is refused.
 */
public class EntityServiceListenerTest {
    /**
     * The queue that the invoker consumes and that send() writes to.
     */
    static final String DESTINATION = "QUEUE.ISENTITYSERVICEMDB";

    private final ListAppender<ILoggingEvent> logged = new ListAppender<ILoggingEvent>();
    private final Logger handlerLog = (Logger) LoggerFactory.getLogger(EntityServiceMessageHandlerC.class);
    private MDBInvokerC invoker;

    @After
    public void tearDown() throws Exception {
        // Each step is guarded or safe to repeat, so teardown also works when the test stopped
        // before the invoker was created.
        handlerLog.detachAppender(logged);
        if (invoker != null) {
            invoker.stopDelivery();
        }
        new JMSShutdown().shutdown(null, null);
    }

    @Test
    public void beanWritesTheEntityOfEachAddMessage() throws Exception {
        StarterData.beginAsTheStarterUser();
        IdcMBeanC.setShouldReadFromDB(false);
        // The "EntityService" XML mapping has to be loaded before the first ADD message is read.
        new XMLMappingLoaderC().preload();
        logged.start();
        // Attached before delivery starts, so the handler's first log entry is not missed.
        handlerLog.addAppender(logged);
        invoker = new MDBInvokerC("EntityServiceListener", EntityServiceListenerC.class.getName(), DESTINATION, null);
        invoker.startDelivery();

        // The assertions below expect the handler's log in this send order. The DELETE is skipped,
        // so NOK is added exactly once.
        send("DELETE", currency("NOK"));
        send("ADD", currency("NOK"));
        send("ADD", currency("SEK"));
        // There is no xsi:type, so the element names no class and reading it fails with an
        // XMLException. DKK is never written.
        send("ADD", "<currency short-name=\"DKK\"/>");

        assertEquals("EntityServiceMessageHandlerC.handle.WARN :  entity action [DELETE] not supported, skipping message", next().getFormattedMessage());
        assertEquals("EntityServiceMessageHandlerC.insertEntity.INFO : Adding entity=NOK", next().getFormattedMessage());
        assertEquals("EntityServiceMessageHandlerC.insertEntity.INFO : Adding entity=SEK", next().getFormattedMessage());
        ILoggingEvent failed = next();
        assertEquals("EntityServiceMessageHandlerC.insertEntity.ERROR : error during inserting entity", failed.getFormattedMessage());
        assertEquals(XMLException.class.getName(), failed.getThrowableProxy().getClassName());
        assertEquals("Krone NOK", ((CurrencyC) QueryFactory.getQueryService().find(CurrencyC.class, "NOK")).getLongName());
        assertEquals("Krone SEK", ((CurrencyC) QueryFactory.getQueryService().find(CurrencyC.class, "SEK")).getLongName());
        // The expected nine currencies include NOK and SEK once each, and exclude DKK.
        assertEquals(9, QueryFactory.getQueryService().findAll(CurrencyC.class).size());
    }

    private static String currency(String name) {
        // The xsi:type "java:<class>" is what names the class the mapping builds.
        return "<currency xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"java:" + CurrencyC.class.getName()
                + "\" short-name=\"" + name + "\" long-name=\"Krone " + name + "\"/>";
    }

    private void send(String action, String xml) throws Exception {
        Map<String, String> properties = new HashMap<String, String>();
        properties.put(EntityServiceListenerC.ENTITY_ACTION, action);
        properties.put(EntityServiceListenerC.ENTITY_TYPE, "Currency");
        // The handler begins its transaction as this user, so it must exist in the database.
        properties.put(EntityServiceListenerC.USER_NAME, "Integral@MAIN");
        JMSManager.getInstance().sendMessage(DESTINATION, xml, properties, -1, -1, -1);
    }

    /**
     * Waits up to 100 × 100 ms = 10 s. Logback appends while holding the appender's own lock, so
     * locking on it keeps an append from racing the removal.
     */
    private ILoggingEvent next() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            synchronized (logged) {
                if (!logged.list.isEmpty()) {
                    return logged.list.remove(0);
                }
            }
            Thread.sleep(100);
        }
        // fail throws, so the return only satisfies the compiler.
        fail("no handler log within 10 s");
        return null;
    }
}
