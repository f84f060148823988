package com.galtaren.query.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.persistence.StarterData;
import com.galtaren.query.QueryResult;
import com.galtaren.system.server.VirtualServerTypeC;
import com.galtaren.util.EjbFactory;

import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The query session beans, looked up as their callers look them up, behind the licence check
 * over the starter data: finds by short name and class, a count and a page of a query; a query
 * without a query and an unknown name are refused.
 */
public class QueryBeansTest {

    @BeforeClass
    public static void beginAsTheStarterUser() throws Exception {
        // All three tests run over the starter data as its user.
        StarterData.beginAsTheStarterUser();
    }

    @Test
    public void queriesFindCountAndPageTheStarterRows() throws Exception {
        // The beans are looked up by JNDI name, as their callers look them up.
        QueryService queryService = (QueryService) EjbFactory.getObject(QueryService.JNDI_NAME);
        PageQueryService pageQueryService = (PageQueryService) EjbFactory.getObject(PageQueryService.JNDI_NAME);
        assertEquals("Main", queryService.find(NamespaceC.class, "MAIN").getLongName());
        // The starter data holds seven currencies.
        assertEquals(7, queryService.findAll(CurrencyC.class).size());

        // Matches every virtual server type whose short name ends in "Broker"; three do.
        ReadAllQuery brokers = new ReadAllQuery(VirtualServerTypeC.class, new ExpressionBuilder().get("shortName").like("%Broker"));
        assertEquals(3, pageQueryService.count(brokers));
        // The page holds two of the three matching rows, while the total count still reports all
        // three.
        QueryResult page = pageQueryService.find(brokers, 2, 3, true);
        assertEquals(2, page.getResultCollection().size());
        assertEquals(3, page.getTotalCount());
    }

    @Test
    public void aQueryWithoutSelectionCriteriaCountsAllItsRows() throws Exception {
        PageQueryService pageQueryService = (PageQueryService) EjbFactory.getObject(PageQueryService.JNDI_NAME);
        assertEquals(7, pageQueryService.count(new ReadAllQuery(CurrencyC.class)));
    }

    @Test
    public void aQueryWithoutAQueryOrAnUnknownNameIsRefused() throws Exception {
        PageQueryService pageQueryService = (PageQueryService) EjbFactory.getObject(PageQueryService.JNDI_NAME);
        try {
            pageQueryService.count(null);
            fail("a count without a query");
        } catch (IdcIllegalArgumentException e) {
            // The first message parameter carries the text of the refusal.
            assertEquals("QueryService.count - query argument should not be NULL", e.getMessageParameters()[0]);
        }
        try {
            pageQueryService.find(CurrencyC.class, "XXX");
            fail("an unknown currency was found");
        } catch (IdcNoSuchObjectException e) {
            // The second message parameter carries the short name that was asked for.
            assertEquals("XXX", e.getMessageParameters()[1]);
        }
    }
}
