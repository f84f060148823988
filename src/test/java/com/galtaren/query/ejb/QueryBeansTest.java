package com.galtaren.query.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.util.EjbFactory;

import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.junit.Test;

/**
 * The query session beans, looked up as their callers look them up: a query without a query is
 * rejected, and the queries find nothing while the database session is refused.
 */
public class QueryBeansTest {

    @Test
    public void queriesFindNothingWhileTheDatabaseIsRefused() throws Exception {
        QueryService queryService = (QueryService) EjbFactory.getObject(QueryService.JNDI_NAME);
        PageQueryService pageQueryService = (PageQueryService) EjbFactory.getObject(PageQueryService.JNDI_NAME);
        try {
            pageQueryService.count(null);
            fail("a count without a query");
        } catch (IdcIllegalArgumentException e) {
            assertEquals("QueryService.count - query argument should not be NULL", e.getMessageParameters()[0]);
        }
        assertEquals(0, pageQueryService.count(new ReadAllQuery(NamespaceC.class, new ExpressionBuilder().get("shortName").equal("MAIN"))));
        assertNull(queryService.findAll(NamespaceC.class));
    }
}
