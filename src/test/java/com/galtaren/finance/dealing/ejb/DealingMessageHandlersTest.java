package com.galtaren.finance.dealing.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galtaren.finance.dealing.DealingFactory;
import com.galtaren.finance.dealing.DealingTestData;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.QuoteC;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.RequestC;
import com.galtaren.jmsx.JMSShutdown;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityServiceFactory;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.rule.RuleActionC;
import com.galtaren.rule.RuleFactory;
import com.galtaren.rule.RuleSet;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.startup.jboss.JBossMDBHandlerC;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.user.User;

import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.ObjectInstance;
import javax.management.ObjectName;

import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The trading flow's message-driven beans, behind the licence check: a business event of a request or
 * a quote in the database, that the entity service sends on the entity topic, reaches the request or
 * the quote handler by its workflow topic; the handler runs its workflow rule set on the message, as
 * the user of its deployment, read from the database.
 */
public class DealingMessageHandlersTest {

    /**
     * Static because the rule actions run on the beans' threads; a blocking queue lets the test
     * wait for them.
     */
    static final BlockingQueue<String> handled = new LinkedBlockingQueue<String>();

    /** Records the message that its rule set runs on, and the user it runs as. */
    public static class RecordingAction extends RuleActionC {
        public void execute(Object subject) {
            WorkflowMessage msg = (WorkflowMessage) subject;
            // The user comes from the session context that the handler sets up, so this records
            // whom the rule set ran as.
            handled.add(msg.getTopic() + " " + msg.getEventName() + " " + ((Entity) msg.getObject()).getObjectID() + " as "
                + ((User) IdcSessionManager.getInstance().getSessionContext().getUser()).getFullyQualifiedName());
        }
    }

    /** Beans left listening by an earlier test on a JMS manager since stopped are stopped first. */
    @Before
    public void setUp() throws Exception {
        for (Object mdb : ConfigurationFactory.getMBeanServer().queryMBeans(new ObjectName(JBossMDBHandlerC.MDB_INVOKER_OBJECTNAME), null)) {
            JBossMDBHandlerC.stopDelivery(((ObjectInstance) mdb).getObjectName());
        }
        // behind the licence check: the user of the deployment is read from the starter data
        DealingTestData.beginWithStarterData();
        Namespace main = DealingTestData.main();
        // the workflow rule sets of the deployment, as the reference data holds them
        for (String name : new String[] {"RequestWorkflowRuleSet", "QuoteWorkflowRuleSet"}) {
            RuleSet rules = RuleFactory.newRuleSet();
            rules.setShortName(name);
            rules.setNamespace(main);
            rules.setDefaultAction(new RecordingAction());
            // Cached under the short-name key in the main namespace, so the handlers find these
            // rule sets without a database row.
            ReferenceDataCacheC.getInstance().add(ReferenceDataCacheC.getInstance().getShortNameExpirableCacheKey(name, main, RuleSet.class), rules);
        }
    }

    @After
    public void tearDown() {
        new JMSShutdown().shutdown(null, null);
    }

    @Test
    public void requestAndQuoteEventsReachTheirHandlers() throws Exception {
        Request request = DealingFactory.newRequest();
        Quote quote = DealingFactory.newQuote();
        // Written before the beans start, so the rows can be read back below.
        DealingTestData.write(request, quote);
        // Beans start only after the rows are written and the rule sets are cached.
        new JBossMDBHandlerC().startup("JBossMDBHandler", new Hashtable());

        // The entity is read back in a fresh session, so the event carries the persisted row
        // rather than the object as it was made.
        EntityServiceFactory.getEntityService().update(event(read(RequestC.class, request), "REQUEST", "CREATE"), null);
        // Each poll waits up to 10 seconds for the bean to handle the message on its own thread.
        assertEquals("REQUEST CREATE " + request.getObjectID() + " as Integral@MAIN", handled.poll(10, TimeUnit.SECONDS));
        EntityServiceFactory.getEntityService().update(event(read(QuoteC.class, quote), "QUOTE", "ACCEPT"), null);
        assertEquals("QUOTE ACCEPT " + quote.getObjectID() + " as Integral@MAIN", handled.poll(10, TimeUnit.SECONDS));
        // an event of another workflow topic is for neither handler
        EntityServiceFactory.getEntityService().update(event(read(RequestC.class, request), "TRADE", "CREATE"), null);
        // Waits two seconds; no entry means neither handler took the TRADE event.
        assertNull(handled.poll(2, TimeUnit.SECONDS));
    }

    private Object read(Class entityClass, Entity written) throws Exception {
        // A new session, so the entity comes from the database and not from the writing unit of
        // work.
        return PersistenceFactory.newSession().readObject(entityClass, new ExpressionBuilder().get("objectID").equal(written.getObjectID()));
    }

    private WorkflowMessage event(Object entity, String topic, String event) {
        WorkflowMessage msg = MessageFactory.newWorkflowMessage();
        msg.setObject(entity);
        msg.setTopic(topic);
        msg.setEventName(event);
        return msg;
    }
}
