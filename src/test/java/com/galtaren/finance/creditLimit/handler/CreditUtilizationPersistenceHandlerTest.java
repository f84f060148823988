package com.galtaren.finance.creditLimit.handler;

import static org.junit.Assert.assertEquals;

import com.galtaren.finance.creditLimit.CreditLimitRuleServiceFactory;
import com.galtaren.finance.creditLimit.CreditTestData;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.message.MessageStatus;
import com.galtaren.persistence.PersistenceFactory;

import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.persistence.sessions.Record;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The shutdown task flushes the credit utilizations still waiting for their periodic persistence,
 * behind the licence check: after credit is taken for trades with the counterparties FI2 and FI3
 * of the provider FI1 (CreditTestData), their utilizations (aggregate and daily) are written with
 * the amounts used, and the task reports itself done.
 */
public class CreditUtilizationPersistenceHandlerTest {

    @BeforeClass
    public static void loadData() throws Exception {
        CreditTestData.load();
    }

    @Test
    public void shutdownWritesQueuedUtilizations() throws Exception {
        // Credit has to be taken first, so that the shutdown has utilizations waiting to be
        // written.
        assertEquals(MessageStatus.SUCCESS, CreditLimitRuleServiceFactory.getCreditLimitRuleService().takeCredit(
                CreditTestData.trade(600000, CreditTestData.fi2), CreditTestData.provider.getDefaultDealingEntity(),
                CreditTestData.fi2.getLegalEntityOrganization(), CreditTestData.fi2).getStatus());
        assertEquals(MessageStatus.SUCCESS, CreditLimitRuleServiceFactory.getCreditLimitRuleService().takeCredit(
                CreditTestData.trade(250000, CreditTestData.fi3), CreditTestData.provider.getDefaultDealingEntity(),
                CreditTestData.fi3.getLegalEntityOrganization(), CreditTestData.fi3).getStatus());

        // The shutdown task reports that it is done by returning its own name.
        assertEquals("CreditUtilizationPersistenceHandler.shutdown",
                new CreditUtilizationPersistenceHandler().shutdown("SystemShutdown", new Hashtable()));
        Vector rows = PersistenceFactory.newSession().executeSQL(
                "SELECT USEDAMOUNT FROM IDCCREDITUTIL WHERE USEDAMOUNT > 0 ORDER BY USEDAMOUNT");
        // There are four rows: an aggregate and a daily utilization for each trade. Sorted
        // ascending, they run 250000, 250000, 600000, 600000, so the first and last rows check
        // both amounts.
        assertEquals(4, rows.size());
        assertEquals(250000, ((Number) ((Record) rows.get(0)).get("USEDAMOUNT")).doubleValue(), 0.01);
        assertEquals(600000, ((Number) ((Record) rows.get(3)).get("USEDAMOUNT")).doubleValue(), 0.01);
    }
}
