package com.galtaren.finance.dealing.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galtaren.finance.dealing.DealingFactory;
import com.galtaren.jmsx.JMSShutdown;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.EntityFactory;
import com.galtaren.persistence.EntityServiceFactory;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.rule.RuleActionC;
import com.galtaren.rule.RuleFactory;
import com.galtaren.rule.RuleSet;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.startup.jboss.JBossMDBHandlerC;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.user.UserFactory;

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
 * The trading flow's message-driven beans: a business event that the entity service sends on the
 * entity topic reaches the request or the quote handler by its workflow topic; the handler runs
 * its workflow rule set on the message, as the user of its deployment.
 */
public class DealingMessageHandlersTest {

    static final BlockingQueue<String> handled = new LinkedBlockingQueue<String>();

    /** Records the message that its rule set runs on, and the user it runs as. */
    public static class RecordingAction extends RuleActionC {
        public void execute(Object subject) {
            WorkflowMessage msg = (WorkflowMessage) subject;
            handled.add(msg.getTopic() + " " + msg.getEventName() + " as "
                + ((User) IdcSessionManager.getInstance().getSessionContext().getUser()).getFullyQualifiedName());
        }
    }

    /** Beans left listening by an earlier test on a JMS manager since stopped are stopped first. */
    @Before
    public void setUp() throws Exception {
        for (Object mdb : ConfigurationFactory.getMBeanServer().queryMBeans(new ObjectName(JBossMDBHandlerC.MDB_INVOKER_OBJECTNAME), null)) {
            JBossMDBHandlerC.stopDelivery(((ObjectInstance) mdb).getObjectName());
        }
        IdcMBeanC.setShouldReadFromDB(false);
        // the user and the workflow rule sets of the deployment, as the reference data holds them
        Namespace main = EntityFactory.newNamespace("MAIN");
        main.setNamespace(main);
        Organization org = UserFactory.newOrganization();
        org.setShortName("MAIN");
        org.setNamespace(main);
        User user = UserFactory.newUser("Integral");
        user.setNamespace(main);
        user.setOrganization(org);
        UserFactory.loadUser(user);
        for (String name : new String[] {"RequestWorkflowRuleSet", "QuoteWorkflowRuleSet"}) {
            RuleSet rules = RuleFactory.newRuleSet();
            rules.setShortName(name);
            rules.setNamespace(main);
            rules.setDefaultAction(new RecordingAction());
            ReferenceDataCacheC.getInstance().add(ReferenceDataCacheC.getInstance().getShortNameExpirableCacheKey(name, main, RuleSet.class), rules);
        }
    }

    @After
    public void tearDown() {
        new JMSShutdown().shutdown(null, null);
    }

    @Test
    public void requestAndQuoteEventsReachTheirHandlers() throws Exception {
        new JBossMDBHandlerC().startup("JBossMDBHandler", new Hashtable());

        EntityServiceFactory.getEntityService().update(event(DealingFactory.newRequest(), "REQUEST", "CREATE"), null);
        assertEquals("REQUEST CREATE as Integral@MAIN", handled.poll(10, TimeUnit.SECONDS));
        EntityServiceFactory.getEntityService().update(event(DealingFactory.newQuote(), "QUOTE", "ACCEPT"), null);
        assertEquals("QUOTE ACCEPT as Integral@MAIN", handled.poll(10, TimeUnit.SECONDS));
        // an event of another workflow topic is for neither handler
        EntityServiceFactory.getEntityService().update(event(DealingFactory.newRequest(), "TRADE", "CREATE"), null);
        assertNull(handled.poll(2, TimeUnit.SECONDS));
    }

    private WorkflowMessage event(Object entity, String topic, String event) {
        WorkflowMessage msg = MessageFactory.newWorkflowMessage();
        msg.setObject(entity);
        msg.setTopic(topic);
        msg.setEventName(event);
        return msg;
    }
}
