package com.galtaren.broker.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.galtaren.broker.model.ModelFactory;
import com.galtaren.broker.model.Tier;
import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.user.UserFactory;

import org.junit.After;
import org.junit.Test;

/**
 * Every administrative change (tiers, spreads, rate filters, products, execution rules, streams)
 * runs in a transaction of the transaction service. Without the mapping tool's licence key the
 * database session is refused, so the transaction never becomes active and the change is not
 * made.
 */
public class AdminTransactionTest {

    @After
    public void clearThread() {
        IdcSessionManager.getInstance().setTransaction(null);
        IdcSessionManager.getInstance().setSessionContext(null);
    }

    @Test
    public void changeStopsAtRefusedDatabaseSession() throws Exception {
        IdcSessionManager.getInstance().setSessionContext(
                IdcSessionManager.getInstance().getSessionContext(UserFactory.newUser("admin")));
        TransactionService transactions = AdminFactory.getInstance().getTransactionService();

        IdcTransaction tx = transactions.start();
        assertFalse(tx.isActive());
        try {
            tx.getUOW();
            fail("a unit of work without a database session");
        } catch (IdcNoSuchObjectException e) {
            assertNull(transactions.get());
        }

        Tier tier = ModelFactory.getInstance().newTier();
        AdminFactory.getInstance().getTierService().setSpreadMinimum(tier, 2.5);
        assertEquals(0.0, tier.getSpreadMinimum(), 0.0);
    }
}
