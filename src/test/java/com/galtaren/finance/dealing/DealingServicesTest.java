package com.galtaren.finance.dealing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.message.ErrorMessage;
import com.galtaren.message.MessageEvent;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.MessageStatus;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.message.query.NamedCriteria;
import com.galtaren.message.query.QueryCriteria;
import com.galtaren.message.query.QueryMessage;
import com.galtaren.message.query.QueryMessageFactory;
import com.galtaren.query.QueryCriteriaC;
import com.galtaren.rule.RuleActionC;
import com.galtaren.rule.RuleFactory;
import com.galtaren.rule.RuleSet;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The dealing services as their factories hand them out, behind the licence check: the query entry
 * of the dealing service, the request service building the workflow messages of a request, and the
 * quote service handing its order operations to the order service, over quotes in the database.
 */
public class DealingServicesTest {

    @BeforeClass
    public static void begin() throws Exception {
        DealingTestData.beginWithStarterData();
    }

    @Test
    public void queryWithoutNameOrWithUnknownNameFails() {
        QueryMessage msg = QueryMessageFactory.newQueryMessage();
        DealingServiceFactory.getDealingService().executeQuery(msg);
        assertEquals(MessageStatus.FAILURE, msg.getStatus());
        assertEquals("QUERY_NAME_NOT_SPECIFIED", ((ErrorMessage) msg.getErrors().iterator().next()).getCode());

        QueryCriteria criteria = QueryMessageFactory.newQueryCriteria();
        NamedCriteria named = QueryMessageFactory.newNamedCriteria();
        named.setQueryName("NoSuchDealingQuery");
        criteria.setNamedCriteria(named);
        msg = QueryMessageFactory.newQueryMessage();
        msg.setQueryCriteria(criteria);
        DealingServiceFactory.getDealingService().executeQuery(msg);
        assertEquals(MessageStatus.FAILURE, msg.getStatus());
        assertEquals("QUERY_NOT_SUPPORTED", ((ErrorMessage) msg.getErrors().iterator().next()).getCode());
    }

    @Test
    public void priceRequestCarriesTheRequestAndTheTargetOrganization() {
        Request request = DealingFactory.newRequest();
        Organization toOrg = new OrganizationC();
        toOrg.setShortName("FI1");

        WorkflowMessage msg = RequestServiceFactory.getRequestService().priceRequest(request, toOrg);

        assertEquals("REQUEST", msg.getTopic());
        assertEquals(MessageEvent.PRICE, msg.getEvent());
        assertSame(request, msg.getObject());
        assertSame(toOrg, msg.getEntity("toOrg"));
    }

    @Test
    public void requestWhoseRulesFailComesBackFailed() {
        RuleSet rules = RuleFactory.newRuleSet();
        rules.setDefaultAction(new RuleActionC() {
            public void execute(Object subject) {
                throw new IllegalStateException("request not withdrawable");
            }
        });
        RequestServiceC requests = (RequestServiceC) RequestServiceFactory.getRequestService();
        requests.setRuleSet(rules);
        WorkflowMessage msg;
        try {
            msg = requests.withdrawRequest(DealingFactory.newRequest());
        } finally {
            requests.setRuleSet(null);
        }
        assertEquals(MessageStatus.FAILURE, msg.getStatus());
        assertEquals(1, msg.getErrors().size());
    }

    /**
     * The order service reads the folder's quotes from the database, runs its rule set on each one
     * as a quote message of the operation, and commits: two quotes written, two messages.
     */
    @Test
    public void quoteOperationGoesToTheOrderService() throws Exception {
        Quote first = DealingFactory.newQuote();
        Quote second = DealingFactory.newQuote();
        DealingTestData.write(first, second);
        final List<String> ran = new ArrayList<String>();
        RuleSet rules = RuleFactory.newRuleSet();
        rules.setDefaultAction(new RuleActionC() {
            public void execute(Object subject) {
                WorkflowMessage quoteMsg = (WorkflowMessage) subject;
                ran.add(quoteMsg.getTopic() + " " + quoteMsg.getEventName() + " " + ((Quote) quoteMsg.getObject()).getObjectID());
            }
        });
        ((OrderServiceC) OrderServiceFactory.getOrderService()).setRuleSet(rules);
        WorkflowMessage msg = MessageFactory.newWorkflowMessage();
        msg.setTopic("QUOTE");
        msg.setEvent(MessageEvent.ACTIVATE);
        QuoteFolder folder = DealingFactory.newQuoteFolder();
        folder.setQuoteIds(Arrays.asList(first.getObjectID(), second.getObjectID()));
        msg.setObject(folder);

        try {
            assertSame(msg, QuoteServiceFactory.getQuoteService().activateQuote(msg));
        } finally {
            ((OrderServiceC) OrderServiceFactory.getOrderService()).setRuleSet(null);
        }
        // the folder's quotes come in the order of their ids
        long low = Math.min(first.getObjectID(), second.getObjectID());
        long high = Math.max(first.getObjectID(), second.getObjectID());
        assertEquals(Arrays.asList("QUOTE ACTIVATE " + low, "QUOTE ACTIVATE " + high), ran);
        assertTrue(msg.getErrors() == null || msg.getErrors().isEmpty());
    }

    /**
     * A folder of exactly one batch of quotes (batch size 2, two quotes): the batch is committed
     * once and the operation returns its message.
     */
    @Test
    public void folderOfExactlyOneBatchIsActivated() throws Exception {
        Quote first = DealingFactory.newQuote();
        Quote second = DealingFactory.newQuote();
        DealingTestData.write(first, second);
        WorkflowMessage msg = MessageFactory.newWorkflowMessage();
        msg.setTopic("QUOTE");
        msg.setEvent(MessageEvent.ACTIVATE);
        QuoteFolder folder = DealingFactory.newQuoteFolder();
        folder.setQuoteIds(Arrays.asList(first.getObjectID(), second.getObjectID()));
        msg.setObject(folder);

        OrderServiceC orders = (OrderServiceC) OrderServiceFactory.getOrderService();
        orders.setBatchSize(2);
        try {
            assertSame(msg, QuoteServiceFactory.getQuoteService().activateQuote(msg));
        } finally {
            orders.setBatchSize(10);
        }
    }

    /** A folder whose quotes the database can't read fails, in this folder and with its sub folders. */
    @Test
    public void folderWhoseQuotesCannotBeReadFails() {
        QuoteFolder folder = DealingFactory.newQuoteFolder();
        QueryCriteriaC noSuchField = new QueryCriteriaC(new ExpressionBuilder().get("noSuchField").equal("x"));
        try {
            folder.getQuotes(noSuchField, null);
            fail();
        } catch (IdcRuntimeException expected) {
        }
        try {
            folder.getAllQuotes(noSuchField, null);
            fail();
        } catch (IdcRuntimeException expected) {
        }
    }
}
