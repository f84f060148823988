package com.galtaren.persistence.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.galtaren.persistence.EntityFactory;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.TransactionIdServiceFactory;
import com.galtaren.util.EjbFactory;

import org.junit.Test;

/**
 * The persistence session beans, looked up as their callers look them up (EjbFactory, the
 * application server's JNDI), and the plain transaction id service of their factory.
 */
public class PersistenceBeansTest {

    @Test
    public void entityServiceBeanCreatesThroughTheFactoryMethod() throws Exception {
        EntityService entityService = (EntityService) EjbFactory.getObject(EntityService.JNDI_NAME);
        Namespace created = (Namespace) entityService.createObject(EntityFactory.class.getName(), "newNamespace");
        assertEquals(0, created.getObjectID());
    }

    @Test
    public void transactionIdsStopAtTheRefusedDatabaseSequence() throws Exception {
        TransactionIdService bean = (TransactionIdService) EjbFactory.getObject(TransactionIdService.JNDI_NAME);
        try {
            bean.getID("TRADE");
            fail("an id without the database");
        } catch (IllegalArgumentException e) {
            assertEquals("Unknown database sequence IDCTRANSACTIONID_TRADE_SEQ requested.", e.getMessage());
        }
        try {
            TransactionIdServiceFactory.getTransactionIdService().getOrderID("FXI");
            fail("an id without the database");
        } catch (IllegalArgumentException e) {
            assertEquals("Unknown database sequence IDCFXIORDERID_FXI_SEQ requested.", e.getMessage());
        }
    }
}
