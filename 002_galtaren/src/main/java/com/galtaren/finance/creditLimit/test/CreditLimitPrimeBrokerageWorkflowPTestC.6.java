package com.galtaren.finance.creditLimit.test;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageStatus;
import com.galtaren.workflow.dealing.DealingLimit;
import com.galtaren.workflow.dealing.DealingLimitCollection;
import com.galtaren.workflow.dealing.fx.FXDealingLimit;
import com.galtaren.workflow.dealing.fx.FXDealingLimitCollection;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Prime brokerage credit workflow tests. They build on the organizations, trading parties and
 * helpers of CreditLimitServicePTestC.
 */
public class CreditLimitPrimeBrokerageWorkflowPTestC extends CreditLimitServicePTestC {

    /**
     * <p>Checks prime brokerage credit limits with only the taker's PB set up,
     * while bilateral credit limit subscriptions are in place.
     * Takes and then undoes bilateral credit and checks the available limits
     * of every relationship before the trade, after it and after the undo.</p>
     *   <p>4 entities involved:
     *   takerOrg, takerPbOrg, makerPbOrg, makerOrg.</p>
     */
    public void testPrimeBrokerageCreditLPSideDisabledWithSubscriptions() {
        try {
            // ---------   Initializing variables -----------------
            init(fiUser);
            // ---------------------------------------------------
            // clear existing credit utilization events
            removeExistingCreditUtilizationEvents(takerOrg);
            removeExistingCreditUtilizationEvents(makerOrg);
            removeExistingCreditUtilizationEvents(takerPbOrg);
            removeExistingCreditUtilizationEvents(makerPbOrg);
            // ----------------------------------------------------------------
            //       Default variables
            // ----------------------------------------------------------------
            double dailyLimit = 1000000;
            double aggregateLimit = 1000000;
            double dailyLimitOffset = 1000000;
            double aggregateLimitOffset = 1000000;

            // Credit is enabled at organization level first, then for each relationship below.
            // Relationship limits are checked only when both levels are on.
            creditAdminSvc.setCreditEnabled(takerOrg, true);
            creditAdminSvc.setCreditEnabled(makerOrg, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, true);

            // ---------------------------------------------------
            //  enable credit for each relationship
            // ---------------------------------------------------
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMakerPb, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForMaker, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTaker, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTakerPb, true);
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForMakerPb, true);

            // This runs after the relationship-level enabling and before the currencies and limits
            // are set, so the limits apply to the configuration with only the taker's PB. The
            // finally block restores both PBs.
            setupTakerPBOnly();

            // ------- Init limit currency for all Accounts ------
            Currency usd = CurrencyFactory.getCurrency("USD");
            // Limit amounts below are set as plain numbers, so every account checked here must use
            // USD first. Otherwise the same numbers would mean amounts in another currency and
            // tradeAmt would not match the drop.
            Currency limitCcy0 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerOrg, takerPbOrg, takerTpForTakerPb);
            if (!limitCcy0.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(takerOrg, usd);
                // reinitialize follows the change of default currency so that the new currency
                // takes effect before limits are set.
                creditAdminSvc.reinitialize(takerOrg);
            }
            Currency limitCcy1 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, takerOrg, takerPbTpForTaker);
            if (!limitCcy1.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
                creditAdminSvc.reinitialize(takerPbOrg);
            }
            // This is the second check on takerPbOrg. If the check above already switched its
            // default currency, this one finds USD and does nothing.
            Currency limitCcy2 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, makerPbOrg, takerPbTpForMakerPb);
            if (!limitCcy2.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
                creditAdminSvc.reinitialize(takerPbOrg);
            }
            Currency limitCcy3 = CreditUtilC.getCounterpartyCreditLimitCurrency(makerPbOrg, takerPbOrg, makerPbTpForTakerPb);
            if (!limitCcy3.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(makerPbOrg, usd);
                creditAdminSvc.reinitialize(makerPbOrg);
            }
            Currency limitCcy4 = CreditUtilC.getCounterpartyCreditLimitCurrency(makerOrg, makerPbOrg, makerTpForMakerPb);
            if (!limitCcy4.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(makerOrg, usd);
                creditAdminSvc.reinitialize(makerOrg);
            }

            // Each relationship gets a pair: a daily settlement limit with the gross daily
            // calculator and a gross notional limit with the gross aggregate calculator. The test
            // reads both classifications for every relationship.
            setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
            setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit+dailyLimitOffset);
            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit+aggregateLimitOffset);
            // Each relationship gets its own limit of dailyLimit plus a multiple of the offset, so
            // a reading from the wrong relationship shows up as a whole-million difference. For
            // example, taker PB to maker PB is 1,000,000 + 2 * 1,000,000 = 3,000,000, and maker to
            // maker PB is 6,000,000.
            setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit+dailyLimitOffset*2);
            setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit+aggregateLimitOffset*2);
            setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit+dailyLimitOffset*3);
            setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit+aggregateLimitOffset*3);
            setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit+dailyLimitOffset*4);
            setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit+aggregateLimitOffset*4);
            setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit + dailyLimitOffset*5);
            setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit + aggregateLimitOffset*5);
            // Both cross lines, taker PB to maker and maker PB to taker, share the multiplier 6,
            // giving 7,000,000 each. Their values do not tell them apart, only their expected
            // deltas do.
            setCalcAndLimit(takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit+dailyLimitOffset*6);
            setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit+aggregateLimitOffset*6);
            setCalcAndLimit(makerPbOrg, makerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit+dailyLimitOffset*6);
            setCalcAndLimit(makerPbOrg, makerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit+aggregateLimitOffset*6);

            Collection<String> ccyPairs =new ArrayList<String>();
            ccyPairs.add("EUR/USD"); // 0
            ccyPairs.add("EUR/GBP"); // 1
            ccyPairs.add("USD/CHF"); // 2
            ccyPairs.add("CAD/JPY"); // 3
            // USD/CHF is added a second time, so the subscription is made with a duplicate pair.
            // The numbered comments on the entries above count the distinct pairs only.
            ccyPairs.add("USD/CHF");
            // The subscription must exist before credit is taken, so that the take and undo
            // messages carry limits for the subscribed pairs.
            CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(takerLe, makerLe, ccyPairs);
            DealingLimitCollection subscriptions = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().getCreditLimitSubscriptions(takerLe, makerLe);
            log("subscriptions="+subscriptions);

            // Without a cached subscription, the later comparisons of message limits against
            // queried limits would not exercise the subscription path.
            assertEquals("Subscriptions should not be null.", subscriptions !=null, true);

            // ----------------------------------------------------------------
            //       Test available limits before trade
            // ----------------------------------------------------------------

            double tradeAmt = 1000.0;

            // GROSS_NOTIONAL_CLASSIFICATION
            double aggregateLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore6 = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore7 = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

            double dailyLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore6 = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore7 = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);


            // ----------------------------------------------------------------
            //       Test TakeCredit and ListLimit after that
            // ----------------------------------------------------------------

            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", makerOrg, makerTpForTaker, bidRates[0], spotDate);
            // Credit is taken bilaterally between the taker and maker legal entities. The PB
            // relationships are reached only through this call.
            CreditWorkflowMessage cwm  = creditMgr.takeBilateralCredit(takerLe, makerLe, trade);
            log("cwm.status="+cwm.getStatus()+",dealingLimitCollection="+cwm.getCreditLimitCollection());
            // A status other than SUCCESS means no credit was reserved, and the delta checks below
            // would then fail for indices 0, 7 and 8.
            assertEquals("Message success status="+cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);
            // The collection and its dealing limits are both required to be non-null, because the
            // cast and lookup below dereference them.
            assertEquals("Dealing Limit Collection should not be empty.", cwm.getCreditLimitCollection()!=null && cwm.getCreditLimitCollection().getDealingLimits()!=null, true);

            // check limits

            FXDealingLimit usdChfLimit = ((FXDealingLimitCollection)cwm.getCreditLimitCollection()).getDealingLimit(CurrencyFactory.getCurrency("USD"), CurrencyFactory.getCurrency("CHF"));
            DealingLimit usdChfQueriedLimit = CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(takerLe, makerLe, spotDate, CurrencyFactory.getCurrency("USD"), CurrencyFactory.getCurrency("CHF"), false);
            log("USD/CHF limit="+usdChfLimit+"queriedUsdChfLimit="+usdChfQueriedLimit);
            assertEquals("USD/CHF limit should be not null", usdChfLimit!=null, true);
            // Bid and offer are compared separately because one side can be updated while the
            // other is left stale.
            assertEquals("USD/CHF limit should have the same available bid limit. bidLimit="+usdChfLimit.getBidLimit(), Double.valueOf(usdChfLimit.getBidLimit()), Double.valueOf(usdChfQueriedLimit.getBidLimit()));
            assertEquals("USD/CHF limit should have the same available offer limit. offerLimit="+usdChfLimit.getOfferLimit(), Double.valueOf(usdChfLimit.getOfferLimit()), Double.valueOf(usdChfQueriedLimit.getOfferLimit()));

            // ----------------------------------------------------------------
            //       Test available limits after trade
            // ----------------------------------------------------------------

            double aggregateLimitAfter0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter6 = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter7 = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

            double dailyLimitAfter0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter6 = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter7 = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

            // check limits:
            assertEquals("aggregateLimitBefore0="+aggregateLimitBefore0+",aggregateLimitAfter0="+aggregateLimitAfter0+",tradeAmt="+tradeAmt, true, Math.abs(aggregateLimitBefore0-aggregateLimitAfter0-tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            // The taker PB's line back to the taker is not charged. Index 0, the opposite
            // direction of the same pair, is the one that drops.
            assertEquals("aggregateLimitBefore1="+aggregateLimitBefore1+",aggregateLimitAfter1="+aggregateLimitAfter1+",tradeAmt="+tradeAmt, true, Math.abs(aggregateLimitBefore1-aggregateLimitAfter1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore2="+aggregateLimitBefore2+",aggregateLimitAfter2="+aggregateLimitAfter2+",tradeAmt="+tradeAmt, true, Math.abs(aggregateLimitBefore2-aggregateLimitAfter2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore3="+aggregateLimitBefore3+",aggregateLimitAfter3="+aggregateLimitAfter3+",tradeAmt="+tradeAmt, true, Math.abs(aggregateLimitBefore3-aggregateLimitAfter3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore4="+aggregateLimitBefore4+",aggregateLimitAfter4="+aggregateLimitAfter4+",tradeAmt="+tradeAmt, true, Math.abs(aggregateLimitBefore4-aggregateLimitAfter4) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore5="+aggregateLimitBefore5+",aggregateLimitAfter5="+aggregateLimitAfter5+",tradeAmt="+tradeAmt, true, Math.abs(aggregateLimitBefore5-aggregateLimitAfter5) < CREDIT_CALCULATION_MINIMUM);
            // The taker's direct line to the maker (6) is not charged in this setup, even though
            // it has credit enabled.
            assertEquals("aggregateLimitBefore6="+aggregateLimitBefore6+",aggregateLimitAfter6="+aggregateLimitAfter6+",tradeAmt="+tradeAmt, true, Math.abs(aggregateLimitBefore6-aggregateLimitAfter6) < CREDIT_CALCULATION_MINIMUM);
            // Index 7 is the maker's direct line to the taker. It is charged even though the trade
            // was booked through the taker's PB only.
            assertEquals("aggregateLimitBefore7="+aggregateLimitBefore7+",aggregateLimitAfter7="+aggregateLimitAfter7+",tradeAmt="+tradeAmt, true, Math.abs(aggregateLimitBefore7-aggregateLimitAfter7-tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            // Index 8 is the taker PB's line to the maker, which carries the PB leg. Index 9, the
            // maker PB's line to the taker, has the same limit value but must stay unchanged.
            assertEquals("aggregateLimitBefore8="+aggregateLimitBefore8+",aggregateLimitAfter8="+aggregateLimitAfter8+",tradeAmt="+tradeAmt, true, Math.abs(aggregateLimitBefore8-aggregateLimitAfter8-tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore9="+aggregateLimitBefore9+",aggregateLimitAfter9="+aggregateLimitAfter9+",tradeAmt="+tradeAmt, true, Math.abs(aggregateLimitBefore9-aggregateLimitAfter9) < CREDIT_CALCULATION_MINIMUM);

            // The daily settlement limits must move exactly as the gross notional ones do: indices
            // 0, 7 and 8 drop by tradeAmt and the rest do not change.
            assertEquals("dailyLimitBefore0="+dailyLimitBefore0+",dailyLimitAfter0="+dailyLimitAfter0+",tradeAmt="+tradeAmt, true, Math.abs(dailyLimitBefore0-dailyLimitAfter0-tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore1="+dailyLimitBefore1+",dailyLimitAfter1="+dailyLimitAfter1+",tradeAmt="+tradeAmt, true, Math.abs(dailyLimitBefore1-dailyLimitAfter1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore2="+dailyLimitBefore2+",dailyLimitAfter2="+dailyLimitAfter2+",tradeAmt="+tradeAmt, true, Math.abs(dailyLimitBefore2-dailyLimitAfter2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore3="+dailyLimitBefore3+",dailyLimitAfter3="+dailyLimitAfter3+",tradeAmt="+tradeAmt, true, Math.abs(dailyLimitBefore3-dailyLimitAfter3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore4="+dailyLimitBefore4+",dailyLimitAfter4="+dailyLimitAfter4+",tradeAmt="+tradeAmt, true, Math.abs(dailyLimitBefore4-dailyLimitAfter4) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore5="+dailyLimitBefore5+",dailyLimitAfter5="+dailyLimitAfter5+",tradeAmt="+tradeAmt, true, Math.abs(dailyLimitBefore5-dailyLimitAfter5) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore6="+dailyLimitBefore6+",dailyLimitAfter6="+dailyLimitAfter6+",tradeAmt="+tradeAmt, true, Math.abs(dailyLimitBefore6-dailyLimitAfter6) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore7="+dailyLimitBefore7+",dailyLimitAfter7="+dailyLimitAfter7+",tradeAmt="+tradeAmt, true, Math.abs(dailyLimitBefore7-dailyLimitAfter7-tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore8="+dailyLimitBefore8+",dailyLimitAfter8="+dailyLimitAfter8+",tradeAmt="+tradeAmt, true, Math.abs(dailyLimitBefore8-dailyLimitAfter8-tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore9="+dailyLimitBefore9+",dailyLimitAfter9="+dailyLimitAfter9+",tradeAmt="+tradeAmt, true, Math.abs(dailyLimitBefore9-dailyLimitAfter9) < CREDIT_CALCULATION_MINIMUM);

            // ----------------------------------------------------------------
            //       Test UndoCredit and ListLimit after that
            // ----------------------------------------------------------------

            CreditWorkflowMessage undoCwm  = creditMgr.undoBilateralCredit(takerLe, makerLe, trade);
            log("undoCwm.status="+undoCwm.getStatus()+",dealingLimitCollection="+undoCwm.getCreditLimitCollection());
            assertEquals("Message success status="+undoCwm.getStatus(), undoCwm.getStatus(), MessageStatus.SUCCESS);
            assertEquals("Dealing Limit Collection should not be empty.", undoCwm.getCreditLimitCollection()!=null && undoCwm.getCreditLimitCollection().getDealingLimits()!=null, true);

            // check limit after undo trade

            FXDealingLimit usdChfLimit1 = ((FXDealingLimitCollection)undoCwm.getCreditLimitCollection()).getDealingLimit(CurrencyFactory.getCurrency("USD"), CurrencyFactory.getCurrency("CHF"));
            DealingLimit usdChfQueriedLimit1 = CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(takerLe, makerLe, spotDate, CurrencyFactory.getCurrency("USD"), CurrencyFactory.getCurrency("CHF"), false);
            log("USD/CHF limit after undo="+usdChfLimit1+"queriedUsdChfLimitAfterUndo="+usdChfQueriedLimit1);
            assertEquals("USD/CHF limit should be not null", usdChfLimit1!=null, true);
            assertEquals("USD/CHF limit1 should have the same available bid limit. bidLimit="+usdChfLimit1.getBidLimit(), Double.valueOf(usdChfLimit1.getBidLimit()), Double.valueOf(usdChfQueriedLimit1.getBidLimit()));
            assertEquals("USD/CHF limit1 should have the same available offer limit. offerLimit="+usdChfLimit1.getOfferLimit(), Double.valueOf(usdChfLimit1.getOfferLimit()), Double.valueOf(usdChfQueriedLimit1.getOfferLimit()));

            // ----------------------------------------------------------------
            //       Test available limits after undo
            // ----------------------------------------------------------------

            double aggregateLimitAfterUndo0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo6 = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo7 = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

            double dailyLimitAfterUndo0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo6 = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo7 = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

            // Each undo value is compared with the Before value, not the After value, so a partial
            // release fails. The message prints the After value only to help diagnose a failure.
            assertEquals("aggregateLimitAfter0="+aggregateLimitAfter0+",aggregateLimitAfterUndo0="+aggregateLimitAfterUndo0+",tradeAmt="+tradeAmt, true, Math.abs(aggregateLimitBefore0 - aggregateLimitAfterUndo0) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter1="+aggregateLimitAfter1+",aggregateLimitAfterUndo1="+aggregateLimitAfterUndo1+",tradeAmt="+tradeAmt, true, Math.abs(aggregateLimitBefore1 - aggregateLimitAfterUndo1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter2="+aggregateLimitAfter2+",aggregateLimitAfterUndo2="+aggregateLimitAfterUndo2+",tradeAmt="+tradeAmt, true, Math.abs(aggregateLimitBefore2 - aggregateLimitAfterUndo2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter3="+aggregateLimitAfter3+",aggregateLimitAfterUndo3="+aggregateLimitAfterUndo3+",tradeAmt="+tradeAmt, true, Math.abs(aggregateLimitBefore3 - aggregateLimitAfterUndo3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter4="+aggregateLimitAfter4+",aggregateLimitAfterUndo4="+aggregateLimitAfterUndo4+",tradeAmt="+tradeAmt, true, Math.abs(aggregateLimitBefore4 - aggregateLimitAfterUndo4) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter5="+aggregateLimitAfter5+",aggregateLimitAfterUndo5="+aggregateLimitAfterUndo5+",tradeAmt="+tradeAmt, true, Math.abs(aggregateLimitBefore5 - aggregateLimitAfterUndo5) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter6="+aggregateLimitAfter6+",aggregateLimitAfterUndo6="+aggregateLimitAfterUndo6+",tradeAmt="+tradeAmt, true, Math.abs(aggregateLimitBefore6 - aggregateLimitAfterUndo6) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter7="+aggregateLimitAfter7+",aggregateLimitAfterUndo7="+aggregateLimitAfterUndo7+",tradeAmt="+tradeAmt, true, Math.abs(aggregateLimitBefore7 - aggregateLimitAfterUndo7) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter8="+aggregateLimitAfter8+",aggregateLimitAfterUndo8="+aggregateLimitAfterUndo8+",tradeAmt="+tradeAmt, true, Math.abs(aggregateLimitBefore8 - aggregateLimitAfterUndo8) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter9="+aggregateLimitAfter9+",aggregateLimitAfterUndo9="+aggregateLimitAfterUndo9+",tradeAmt="+tradeAmt, true, Math.abs(aggregateLimitBefore9 - aggregateLimitAfterUndo9) < CREDIT_CALCULATION_MINIMUM);

            assertEquals("dailyLimitAfter0="+dailyLimitAfter0+",dailyLimitAfterUndo0="+dailyLimitAfterUndo0+",tradeAmt="+tradeAmt, true, Math.abs(dailyLimitBefore0 - dailyLimitAfterUndo0) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter1="+dailyLimitAfter1+",dailyLimitAfterUndo1="+dailyLimitAfterUndo1+",tradeAmt="+tradeAmt, true, Math.abs(dailyLimitBefore1 - dailyLimitAfterUndo1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter2="+dailyLimitAfter2+",dailyLimitAfterUndo2="+dailyLimitAfterUndo2+",tradeAmt="+tradeAmt, true, Math.abs(dailyLimitBefore2 - dailyLimitAfterUndo2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter3="+dailyLimitAfter3+",dailyLimitAfterUndo3="+dailyLimitAfterUndo3+",tradeAmt="+tradeAmt, true, Math.abs(dailyLimitBefore3 - dailyLimitAfterUndo3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter4="+dailyLimitAfter4+",dailyLimitAfterUndo4="+dailyLimitAfterUndo4+",tradeAmt="+tradeAmt, true, Math.abs(dailyLimitBefore4 - dailyLimitAfterUndo4) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter5="+dailyLimitAfter5+",dailyLimitAfterUndo5="+dailyLimitAfterUndo5+",tradeAmt="+tradeAmt, true, Math.abs(dailyLimitBefore5 - dailyLimitAfterUndo5) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter6="+dailyLimitAfter6+",dailyLimitAfterUndo6="+dailyLimitAfterUndo6+",tradeAmt="+tradeAmt, true, Math.abs(dailyLimitBefore6 - dailyLimitAfterUndo6) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter7="+dailyLimitAfter7+",dailyLimitAfterUndo7="+dailyLimitAfterUndo7+",tradeAmt="+tradeAmt, true, Math.abs(dailyLimitBefore7 - dailyLimitAfterUndo7) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter8="+dailyLimitAfter8+",dailyLimitAfterUndo8="+dailyLimitAfterUndo8+",tradeAmt="+tradeAmt, true, Math.abs(dailyLimitBefore8 - dailyLimitAfterUndo8) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter9="+dailyLimitAfter9+",dailyLimitAfterUndo9="+dailyLimitAfterUndo9+",tradeAmt="+tradeAmt, true, Math.abs(dailyLimitBefore9 - dailyLimitAfterUndo9) < CREDIT_CALCULATION_MINIMUM);

        } catch (Exception e) {
            e.printStackTrace();
            fail();
        } finally {
            // This runs whether the test passed or failed, restoring the setup with both PBs so
            // that later tests do not inherit the taker-PB-only configuration.
            setupBothPBs();
        }
    }
}
