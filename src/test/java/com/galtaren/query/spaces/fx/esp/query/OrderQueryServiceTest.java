package com.galtaren.query.spaces.fx.esp.query;

import com.galtaren.finance.dealing.Order;
import com.galtaren.finance.dealing.fx.FXSingleLegOrderC;
import com.galtaren.is.spaces.fx.persistence.PersistenceServiceFactory;
import com.galtaren.query.spaces.SpacesQueryService.QueryResult;
import com.galtaren.spaces.DefaultSpaceEvent;
import com.galtaren.spaces.Metaspace;
import com.galtaren.spaces.Metaspaces;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The order lookups of the CDQ metaspace's ORDER space, over orders written there.
 */
public class OrderQueryServiceTest {

    @Test
    public void lookupByClientReferenceIdFindsThatOrderOnly() {
        Metaspace ms = Metaspaces.getInstance().getMetaspace("OQS", PersistenceServiceFactory.getCDQMetaspaceName());
        for (String reference : new String[] {"REF1", "REF2"}) {
            FXSingleLegOrderC order = new FXSingleLegOrderC();
            order.set_id("OQS-" + reference);
            order.setNamespaceName("OQS");
            order.setClientReferenceId(reference);
            DefaultSpaceEvent event = new DefaultSpaceEvent();
            event.setEntity(order);
            event.setSpaceName("ORDER");
            event.setObjectVersion(1);
            ms.save(event, reference);
        }
        QueryResult<Order> found = OrderQueryService.queryForOrderByClientReferenceId("OQS", "REF2");
        assertEquals(QueryResult.Status.SUCCESS, found.getStatus());
        assertEquals("OQS-REF2", found.getResult().get_id());
        assertNull(OrderQueryService.queryForOrderByClientReferenceId("OQS", "REF3").getResult());
    }
}
