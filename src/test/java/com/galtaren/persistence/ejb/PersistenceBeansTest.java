package com.galtaren.persistence.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galtaren.persistence.EntityFactory;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.persistence.StarterData;
import com.galtaren.persistence.TransactionIdServiceFactory;
import com.galtaren.query.QueryFactory;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.util.EjbFactory;

import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadObjectQuery;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The persistence session beans, looked up as their callers look them up (EjbFactory, the
 * application server's JNDI), behind the licence check over the starter data, as the starter
 * user: the entity service bean writes, reads and deletes entities; the transaction id services
 * hand out ids from a block of their database sequence (IDCTRANSACTIONID_<name>_SEQ,
 * IDCFXIORDERID_<name>_SEQ) and refuse a name without one.
 */
public class PersistenceBeansTest {

    @BeforeClass
    public static void beginAsTheStarterUser() throws Exception {
        StarterData.beginAsTheStarterUser();
    }

    @Test
    public void entityServiceBeanCreatesUpdatesAndDeletesEntities() throws Exception {
        EntityService entityService = (EntityService) EjbFactory.getObject(EntityService.JNDI_NAME);
        for (String name : new String[] {"NS1", "NS2"}) {
            // The entity is created through the bean from a factory class name and method name, as
            // a remote caller would, and only then filled in.
            Namespace created = (Namespace) entityService.createObject(EntityFactory.class.getName(), "newNamespace");
            created.setShortName(name);
            created.setLongName("New " + name);
            entityService.insertObject(created);
        }
        Namespace first = (Namespace) entityService.readObject(NamespaceC.class, "NS1");
        // Read past the cache, so this proves the insert reached the database; the object id is
        // assigned when it is written.
        Namespace read = readByGuid(first.getGUID());
        assertEquals("New NS1", read.getLongName());
        assertTrue(read.getObjectID() > 0);

        Namespace second = (Namespace) entityService.readObject(NamespaceC.class, "NS2");
        // The change is made on the transaction's registered copy, updated through the bean, and
        // then committed.
        IdcTransaction transaction = IdcSessionManager.getInstance().newTransaction();
        Namespace changed = (Namespace) transaction.getRegisteredObject(second);
        changed.setLongName("Changed NS2");
        entityService.updateObject(changed);
        transaction.commit();
        entityService.deleteObject(NamespaceC.class, "NS1");

        // The object read earlier still carries its GUID, but the database no longer has a row for
        // it.
        assertNull(readByGuid(first.getGUID()));
        assertEquals("Changed NS2", readByGuid(second.getGUID()).getLongName());
    }

    /** Reads the entity of the GUID from the database (the short name lookup answers from its cache). */
    private static Namespace readByGuid(String guid) throws Exception {
        ReadObjectQuery query = new ReadObjectQuery(NamespaceC.class, new ExpressionBuilder().get("guid").equal(guid));
        query.dontCheckCache();
        return (Namespace) QueryFactory.getQueryService().find(query);
    }

    @Test
    public void transactionIdsAreHandedOutFromABlockOfTheirDatabaseSequence() throws Exception {
        TransactionIdService bean = (TransactionIdService) EjbFactory.getObject(TransactionIdService.JNDI_NAME);
        com.galtaren.persistence.TransactionIdService service = TransactionIdServiceFactory.getTransactionIdService();
        // the sequences start at 1000 and step by a block of 1000 ids
        assertEquals("1000", bean.getID("IS"));
        // These values hold only for the first ids taken from these sequences in this JVM.
        assertEquals("1001", bean.getID("IS"));
        // The local service takes its own block, the sequence's next: 2000, not 1002.
        assertEquals("2000", service.getID("IS"));
        // Order ids use a separate sequence, so they start again at 1000.
        assertEquals("1000", service.getOrderID("IS"));
        assertEquals("1001", service.getOrderID("IS"));
    }

    @Test
    public void anIdOfANameWithoutItsSequenceIsRefused() throws Exception {
        TransactionIdService bean = (TransactionIdService) EjbFactory.getObject(TransactionIdService.JNDI_NAME);
        try {
            bean.getID("TRADE");
            fail("an id without its sequence");
        } catch (IllegalArgumentException e) {
            // The sequence name is built as IDCTRANSACTIONID_ + name + _SEQ; no such sequence
            // exists for TRADE.
            assertEquals("Unknown database sequence IDCTRANSACTIONID_TRADE_SEQ requested.", e.getMessage());
        }
        try {
            TransactionIdServiceFactory.getTransactionIdService().getOrderID("FXI");
            fail("an id without its sequence");
        } catch (IllegalArgumentException e) {
            // Order ids use the prefix IDCFXIORDERID_.
            assertEquals("Unknown database sequence IDCFXIORDERID_FXI_SEQ requested.", e.getMessage());
        }
    }
}
