/*
 * Test helper that builds FX single-leg trades with the base test case's preparation methods and
 * stores them through a unit of work. Any exception is caught and only printed, so a failure shows
 * up as a stack trace while the method still returns a value.
 */
package com.galtaren.finance.positions.test;

import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeCloneServiceC;
import com.galtaren.session.IdcTransaction;
import com.galtaren.test.DealingPTestCaseC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

import org.eclipse.persistence.sessions.UnitOfWork;

public class DbDataProviderC extends DealingPTestCaseC {

    public DbDataProviderC(String name) {
        super(name);
    }

    /**
     * Builds an uncommitted EUR/USD sample trade and commits two further
     * trades for the given currency pair.
     */
    public Trade getSampleTrade(String cp) {

        // Value date two days after today; all three trades share it.
        IdcDate spotDate = DateTimeFactory.newDate().addDays(2);
        FXSingleLeg singleLeg = prepareSingleLegTrade(1000.00, true, false,
                "EUR/USD", makerOrg, makerTpForTaker, bidRates[0], spotDate);
        prepareSingleLegRequest(singleLeg);
        singleLeg.setMakerUser(makerUser);
        singleLeg.setEntryUser(takerUser);
        IdcTransaction tx = null;
        try {
            tx = initTransaction();
            UnitOfWork uow = tx.getUOW();
            // Instances of the read-only classes are not written back when the unit of work
            // commits, so only the newly prepared trades are persisted.
            uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());

            FXSingleLeg singleLeg1 = prepareSingleLegTrade(1000.00, true, false,
                    cp, makerOrg, makerTpForTaker, bidRates[0], spotDate);

            prepareSingleLegRequest(singleLeg1);
            TradeCloneServiceC.createCptyTrades(singleLeg1);

            FXSingleLeg singleLeg3 = prepareSingleLegTrade(1000.00, true, false,
                    cp, makerOrg, makerTpForTaker, bidRates[0], spotDate);

            prepareSingleLegRequest(singleLeg3);
            TradeCloneServiceC.createCptyTrades(singleLeg3);

            // Only the two legs for cp are prepared inside the transaction; the returned EUR/USD
            // leg is built before the transaction opens.
            tx.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return singleLeg;
    }

    /**
     * Creates and commits a single trade for the given currency pair.
     */
    public FXSingleLeg createTrade(String cp) {
        FXSingleLeg singleLeg1 = null;
        try {
            // Runs init with lpUser before the transaction opens; the spotDate used below is the
            // inherited field, not a local.
            init(lpUser);

            IdcTransaction tx = initTransaction();
            UnitOfWork uow = tx.getUOW();
            uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());

            singleLeg1 = prepareSingleLegTrade(1000.00, true, false,
                    cp, makerOrg, makerTpForTaker, bidRates[0], spotDate);

            prepareSingleLegRequest(singleLeg1);
            TradeCloneServiceC.createCptyTrades(singleLeg1);
            tx.commit();

        } catch (Exception e) {
            // If anything throws before the leg is prepared the method returns null, and a later
            // failure returns the uncommitted leg.
            e.printStackTrace();
        }

        return singleLeg1;
    }

}
