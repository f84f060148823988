package com.galtaren.finance.dealing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.galtaren.message.ErrorMessage;
import com.galtaren.message.MessageEvent;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.MessageStatus;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.message.query.NamedCriteria;
import com.galtaren.message.query.QueryCriteria;
import com.galtaren.message.query.QueryMessage;
import com.galtaren.message.query.QueryMessageFactory;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;

import org.junit.Test;

/**
 * The dealing services as their factories hand them out: the query entry of the dealing service,
 * the request service building the workflow messages of a request, and the quote service handing
 * its order operations to the order service.
 */
public class DealingServicesTest {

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

    /** The order service commits the folder's quotes in the database: refused here, it hands the message back. */
    @Test
    public void quoteOperationGoesToTheOrderService() throws Exception {
        WorkflowMessage msg = MessageFactory.newWorkflowMessage();
        msg.setTopic("QUOTE");
        msg.setEvent(MessageEvent.ACTIVATE);
        msg.setObject(DealingFactory.newQuoteFolder());

        assertSame(msg, QuoteServiceFactory.getQuoteService().activateQuote(msg));
    }
}
