package com.galtaren.finance.creditLimit.test;

import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageStatus;

import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Exercises the bilateral take-and-undo credit workflow between taker and maker while prime
 * brokerage credit is switched on for the taker's trading party and credit on the
 * taker-to-taker-PB line is disabled.
 */
public class CreditLimitCreditPBWorkflowPTestC extends CreditLimitServicePTestC {
    public void testSimplePrimeBrokerageUndoCreditLPSideDisabled(){

        try {
            init(fiUser);

            removeExistingCreditUtilizationEvents(takerOrg);
            removeExistingCreditUtilizationEvents(makerOrg);
            removeExistingCreditUtilizationEvents(takerPbOrg);
            removeExistingCreditUtilizationEvents(makerPbOrg);

            double dailyLimit = 1000000d;
            double aggregateLimit = 1000000d;

            creditAdminSvc.setCreditEnabled(takerOrg, true);
            creditAdminSvc.setCreditEnabled(makerOrg, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, true);
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
            // Starts disabled on purpose so the take and undo run with the taker's own line to its
            // prime broker turned off; the test checks that both still succeed.
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, false);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMakerPb, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForMaker, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTaker, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTakerPb, true);
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForMakerPb, true);

            // Force removal of existing prime broker settings
            removePrimeBrokerSettings();

            Currency usd = CurrencyFactory.getCurrency("USD");

            // Each line's limit currency is forced to USD so the limits below, given as plain USD
            // numbers, match a EUR/USD trade without depending on earlier test state.
            Currency limitCcy0 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerOrg, takerPbOrg, takerTpForTakerPb);
            if(!limitCcy0.isSameAs(usd)){
                creditAdminSvc.setDefaultLimitCurrency(takerOrg, usd);
                creditAdminSvc.reinitialize(takerOrg);
            }

            Currency limitCcy1 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, takerOrg, takerPbTpForTaker);
            if(!limitCcy1.isSameAs(usd)){
                creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
                creditAdminSvc.reinitialize(takerPbOrg);
            }

            Currency limitCcy2 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, makerPbOrg, takerPbTpForMakerPb);
            if(!limitCcy2.isSameAs(usd)){
                creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
                creditAdminSvc.reinitialize(takerPbOrg);
            }

            Currency limitCcy3 = CreditUtilC.getCounterpartyCreditLimitCurrency(makerPbOrg, takerPbOrg, makerPbTpForTakerPb);
            if(!limitCcy3.isSameAs(usd)){
                creditAdminSvc.setDefaultLimitCurrency(makerPbOrg, usd);
                creditAdminSvc.reinitialize(makerPbOrg);
            }

            Currency limitCcy4 = CreditUtilC.getCounterpartyCreditLimitCurrency(makerOrg, makerPbOrg, makerTpForMakerPb);
            if(!limitCcy4.isSameAs(usd)){
                creditAdminSvc.setDefaultLimitCurrency(makerOrg, usd);
                creditAdminSvc.reinitialize(makerOrg);
            }

            setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 100000d);
            setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000d);

            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 100000d);
            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000d);
            setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 100000d);
            setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000d);

            setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 100000d);
            setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000d);
            // The maker-PB to maker line gets three times the base limit and the maker to maker-PB
            // line twice, so these lines have more headroom than the 100000 lines elsewhere and do
            // not take part in the check.
            setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit * 3);
            setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit * 3);

            setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit * 2);
            setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit * 2);

            setCalcAndLimit(takerOrg, takerTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
            setCalcAndLimit(takerOrg, takerTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, dailyLimit);

            setCalcAndLimit(makerOrg, makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 100000d);
            setCalcAndLimit(makerOrg, makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000d);

            setCalcAndLimit(takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 100000d);
            setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000d);

            setCalcAndLimit(makerPbOrg, makerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 100000d);
            setCalcAndLimit(makerPbOrg, makerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000d);


            double tradeAmt = 1000d;

            // Bilateral credit workflow
            //
            // Setting prime broker flag manually
            UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
            // The read-only mark is removed for TradingPartyC so the prime brokerage flags can be
            // changed and committed in this unit of work.
            uow.removeReadOnlyClass(TradingPartyC.class);
            TradingParty registeredTakerTpForMaker = (TradingParty)uow.registerObject(takerTpForMaker);
            // Only the taker side uses prime brokerage credit; the maker side stays bilateral, so
            // the take crosses the PB path on one side only.
            registeredTakerTpForMaker.setPrimeBrokerageCreditUsed(true);
            TradingParty registeredMakerTpForTaker = (TradingParty)uow.registerObject(makerTpForTaker);
            registeredMakerTpForTaker.setPrimeBrokerageCreditUsed(false);
            uow.commit();

            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD",
                    takerOrg, takerTpForMaker, bidRates[0], spotDate);

            // A 1000 EUR/USD trade fits well under every limit set above, so a failure here points
            // to the workflow, not to an exhausted limit.
            CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, trade);

            assertEquals("Message success status="+cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);

            CreditWorkflowMessage undoCwm = creditMgr.undoBilateralCredit(takerLe, makerLe, trade);
            log("Message status after undo credit=" + undoCwm.getStatus());
            // The undo must succeed even though one of the taker's lines was disabled when credit
            // was taken.
            assertEquals("Message status after undo credit should be success.", (undoCwm.getStatus() == MessageStatus.SUCCESS), true);

            // Disabling these three lines together makes credit between takerLe and makerLe count
            // as disabled.
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, false);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, false);
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, false);

            boolean enabled1 = CreditUtilizationManagerC.getInstance().isCreditEnabled(takerLe, makerLe);
            log("enabled1="+enabled1);
            assertEquals("enabled1 should be false. enabled1="+ enabled1, enabled1, false);

            // Turning back on only the taker-to-taker-PB line is enough for credit between takerLe
            // and makerLe to count as enabled again, even though the other two lines stay off.
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);

            boolean enabled2 = CreditUtilizationManagerC.getInstance().isCreditEnabled(takerLe, makerLe);
            log("enabled2="+enabled2);
            assertEquals("enabled2 should be true. enabled2="+ enabled2, enabled2, true);

            // Restores the remaining lines so tests that follow start with credit enabled.
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);

        }
        catch(Exception e){
            e.printStackTrace();
            fail();
        }
        finally {
            // These run even after a failure so a broken run does not leave lines disabled or
            // prime broker settings removed for other tests in the suite.
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);
            setPrimeBrokerSettings();
        }

    }

}
