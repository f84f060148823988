package com.galtaren.finance.dealing.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.galtaren.exception.IdcOptimisticLockException;
import com.galtaren.finance.dealing.DealingFactory;
import com.galtaren.finance.dealing.DealingTestData;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.QuoteFolder;
import com.galtaren.finance.dealing.Request;
import com.galtaren.message.ErrorMessage;
import com.galtaren.message.MessageEvent;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.MessageStatus;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.message.query.QueryMessage;
import com.galtaren.message.query.QueryMessageFactory;
import com.galtaren.persistence.Namespace;
import com.galtaren.query.QueryFactory;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.rule.RuleActionC;
import com.galtaren.rule.RuleFactory;
import com.galtaren.rule.RuleSet;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.user.User;
import com.galtaren.user.UserC;
import com.galtaren.util.EjbFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import weblogic.jndi.EjbContainer;

/**
 * The dealing session beans as their callers reach them, by JNDI name through EjbFactory, behind the
 * licence check (the session's user read from the database): the
 * dealing service's remote answered by the plain dealing service, the request service bean
 * handing on to the request service, and the quote service bean running the rule set that its
 * deployment names for the operation.
 */
public class DealingRemotesTest {

    static final List<Object> ran = new ArrayList<Object>();

    /** Records the message that its rule set runs on. */
    public static class RecordingAction extends RuleActionC {
        public void execute(Object subject) {
            ran.add(subject);
        }
    }

    @Test
    public void dealingServiceRemoteAnswersQueries() throws Exception {
        QueryMessage msg = QueryMessageFactory.newQueryMessage();
        ((DealingService) EjbFactory.getObject("DealingService")).executeQuery(msg);
        assertEquals(MessageStatus.FAILURE, msg.getStatus());
        assertEquals("QUERY_NAME_NOT_SPECIFIED", ((ErrorMessage) msg.getErrors().iterator().next()).getCode());
    }

    @Test
    public void requestServiceBeanWithdrawsARequest() throws Exception {
        Request request = DealingFactory.newRequest();
        WorkflowMessage msg = ((RequestService) EjbFactory.getObject("RequestService")).withdrawRequest(request);
        assertEquals("REQUEST", msg.getTopic());
        assertEquals(MessageEvent.WITHDRAW, msg.getEvent());
        assertSame(request, msg.getObject());
    }

    @Test
    public void quoteServiceBeanRunsTheDeclineRuleSetOfItsDeployment() throws Exception {
        // behind the licence check: the session's user read from the starter data, and the rule
        // sets of the deployment, as the reference data holds them
        DealingTestData.beginWithStarterData();
        Namespace main = DealingTestData.main();
        IdcSessionManager.getInstance().setSessionContext(IdcSessionManager.getInstance().getSessionContext((User) QueryFactory.getQueryService().find(UserC.class, "Integral")));
        for (String name : new String[] {"DeclineQuoteRuleSet", "QuoteStateRuleSet", "QuoteExpiryRuleSet", "QuoteAuditRuleSet",
            "QuoteCreditRuleSet", "QuoteValidationRuleSet"}) {
            RuleSet rules = RuleFactory.newRuleSet();
            rules.setShortName(name);
            rules.setNamespace(main);
            if (name.equals("DeclineQuoteRuleSet")) {
                rules.setDefaultAction(new RecordingAction());
            }
            ReferenceDataCacheC.getInstance().add(ReferenceDataCacheC.getInstance().getShortNameExpirableCacheKey(name, main, RuleSet.class), rules);
        }

        Quote quote = DealingFactory.newQuote();
        WorkflowMessage msg;
        try {
            msg = ((QuoteService) EjbFactory.getObject("QuoteService")).declineQuote(quote, "too wide");
        } finally {
            IdcSessionManager.getInstance().setSessionContext(null);
        }

        assertEquals(1, ran.size());
        assertSame(msg, ran.get(0));
        assertEquals("QUOTE", msg.getTopic());
        assertEquals(MessageEvent.DECLINE, msg.getEvent());
        assertSame(quote, msg.getObject());
        assertEquals("too wide", msg.getNote());
    }

    @Test
    public void orderServiceBeanRunsTheFolderAgainAfterALockFailure() throws Exception {
        DealingTestData.beginWithStarterData();
        Quote quote = DealingFactory.newQuote();
        DealingTestData.write(quote);
        final List<Object> runs = new ArrayList<Object>();
        WorkflowMessage msg = MessageFactory.newWorkflowMessage();
        msg.setTopic("QUOTE");
        msg.setEvent(MessageEvent.ACTIVATE);
        QuoteFolder folder = DealingFactory.newQuoteFolder();
        folder.setQuoteIds(Arrays.asList(quote.getObjectID()));
        msg.setObject(folder);
        // the bean's environment (BatchSize 10, MaximumRetry 3), as its deployment gives it
        EjbContainer.enter("OrderService");
        try {
            OrderServiceC orders = new OrderServiceC() {
                // the first run of the quote meets another writer's change
                public WorkflowMessage process(WorkflowMessage quoteMsg) {
                    runs.add(((Quote) quoteMsg.getObject()).getObjectID());
                    if (runs.size() == 1) {
                        throw new IdcOptimisticLockException();
                    }
                    return quoteMsg;
                }
            };
            assertSame(msg, orders.processWorkflowMessages(msg, orders.getWorkflowMessage(msg)));
        } finally {
            EjbContainer.exit();
        }
        assertEquals(Arrays.<Object>asList(quote.getObjectID(), quote.getObjectID()), runs);
    }
}
