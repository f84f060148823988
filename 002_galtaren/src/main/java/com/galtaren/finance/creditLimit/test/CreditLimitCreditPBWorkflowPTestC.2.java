package com.galtaren.finance.creditLimit.test;

import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.session.IdcTransaction;
import com.galtaren.user.OrganizationC;

/*
 * Sets up and tears down the prime broker links between the trading parties
 * used in the credit limit workflow tests.
 */
public class CreditLimitCreditPBWorkflowPTestC extends CreditLimitServicePTestC {

    /**
     * Each field keeps the prime broker party read when the instance is created, so the links can
     * be restored after removePrimeBrokerSettings clears them.
     */
    TradingParty takerTpForMakerPB = takerTpForMaker.getPrimeBrokerTradingParty();
    TradingParty makerTpForTakerPB = makerTpForTaker.getPrimeBrokerTradingParty();

    TradingParty takerTpForLpPB = takerTpForLp.getPrimeBrokerTradingParty();
    TradingParty lpTpForTakerPB = lpTpForTaker.getPrimeBrokerTradingParty();

    TradingParty makerTpForLpPB = makerTpForLp.getPrimeBrokerTradingParty();
    TradingParty lpTpForMakerPB = lpTpForMaker.getPrimeBrokerTradingParty();

    private void setPrimeBrokerSettings() {
        try {
            IdcTransaction tx = initTransaction();

            // The shared unit of work treats these classes as read-only by default; without
            // removing them, the prime broker changes below would not be written on commit.
            tx.getUOW().removeReadOnlyClass(LegalEntityC.class);
            tx.getUOW().removeReadOnlyClass(OrganizationC.class);
            tx.getUOW().removeReadOnlyClass(TradingPartyC.class);

            // Changes are made on the registered working copy, not the shared cached object, so
            // they only take effect through the commit below.
            TradingParty registerdTakerTpForMaker = (TradingParty)takerTpForMaker.getRegisteredObject();
            // The prime broker party is registered in the same transaction as well, so the link
            // points at an object tracked by this unit of work.
            registerdTakerTpForMaker.setPrimeBrokerTradingParty((TradingParty)takerTpForMakerPB.getRegisteredObject());

            TradingParty registeredMakerTpForTaker = (TradingParty)makerTpForTaker.getRegisteredObject();
            registeredMakerTpForTaker.setPrimeBrokerTradingParty((TradingParty)makerTpForTakerPB.getRegisteredObject());

            TradingParty registerdTakerTpForLp = (TradingParty)takerTpForLp.getRegisteredObject();
            registerdTakerTpForLp.setPrimeBrokerTradingParty((TradingParty)takerTpForLpPB.getRegisteredObject());

            TradingParty registeredLpTpForTaker = (TradingParty)lpTpForTaker.getRegisteredObject();
            registeredLpTpForTaker.setPrimeBrokerTradingParty((TradingParty)lpTpForTakerPB.getRegisteredObject());

            TradingParty registeredMakerTpForLp = (TradingParty)makerTpForLp.getRegisteredObject();
            registeredMakerTpForLp.setPrimeBrokerTradingParty((TradingParty)makerTpForLpPB.getRegisteredObject());

            TradingParty registeredLpTpForMaker = (TradingParty)lpTpForMaker.getRegisteredObject();
            registeredLpTpForMaker.setPrimeBrokerTradingParty((TradingParty)lpTpForMakerPB.getRegisteredObject());

            commitTransaction(tx);
        }
        catch (Exception e) {
            // Failures are logged and swallowed, so a test keeps running with whatever prime
            // broker links were there before.
            log.error(
                "CreditLimitCreditPBWorkflowPTestC.setPrimeBrokerSettings.ERROR", e);
        }

    }

    /**
     * Clears all six links in one transaction; it is the inverse of setPrimeBrokerSettings and
     * needs the same read-only removals to persist.
     */
    private void removePrimeBrokerSettings() {
        try {
            IdcTransaction tx = initTransaction();

            tx.getUOW().removeReadOnlyClass(LegalEntityC.class);
            tx.getUOW().removeReadOnlyClass(OrganizationC.class);
            tx.getUOW().removeReadOnlyClass(TradingPartyC.class);

            // Setting null removes the prime broker link, making the party deal without a broker.
            TradingParty registerdTakerTpForMaker = (TradingParty)takerTpForMaker.getRegisteredObject();
            registerdTakerTpForMaker.setPrimeBrokerTradingParty(null);

            TradingParty registeredMakerTpForTaker = (TradingParty)makerTpForTaker.getRegisteredObject();
            registeredMakerTpForTaker.setPrimeBrokerTradingParty(null);

            TradingParty registerdTakerTpForLp = (TradingParty)takerTpForLp.getRegisteredObject();
            registerdTakerTpForLp.setPrimeBrokerTradingParty(null);

            TradingParty registeredLpTpForTaker = (TradingParty)lpTpForTaker.getRegisteredObject();
            registeredLpTpForTaker.setPrimeBrokerTradingParty(null);

            TradingParty registeredMakerTpForLp = (TradingParty)makerTpForLp.getRegisteredObject();
            registeredMakerTpForLp.setPrimeBrokerTradingParty(null);

            TradingParty registeredLpTpForMaker = (TradingParty)lpTpForMaker.getRegisteredObject();
            registeredLpTpForMaker.setPrimeBrokerTradingParty(null);

            commitTransaction(tx);
        }
        catch (Exception e) {
            log.error(
                "CreditLimitCreditPBWorkflowPTestC.removePrimeBrokerSettings.ERROR", e);
        }

    }

}
