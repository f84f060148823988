package com.galtaren.finance.creditLimit.handler;

import static org.junit.Assert.assertEquals;

import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitFactory;
import com.galtaren.finance.creditLimit.CreditLimitRule;
import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;

import java.util.Collections;
import java.util.Hashtable;

import org.junit.Test;

/**
 * The shutdown task flushes the credit utilizations still waiting for their periodic persistence;
 * a utilization that can't be written (the database session is refused here) is logged, and the
 * task still reports itself done.
 */
public class CreditUtilizationPersistenceHandlerTest {

    @Test
    public void shutdownFlushesPendingUtilizations() {
        CounterpartyCreditLimitRule cclr = CreditLimitFactory.newCounterpartyCreditLimitRule();
        CreditLimitRule clr = CreditLimitFactory.newSingleCreditLimitRule();
        cclr.addChildRule(clr);
        CreditUtilization cu = CreditLimitFactory.newCreditUtilization();
        cu.setCreditLimitRule(clr);
        CreditUtilizationManagerC.getInstance().getCreditUtilizationPersistenceTask()
                .addCreditUtilizations(cclr, Collections.singletonList(cu));

        assertEquals("CreditUtilizationPersistenceHandler.shutdown",
                new CreditUtilizationPersistenceHandler().shutdown("SystemShutdown", new Hashtable()));
    }
}
