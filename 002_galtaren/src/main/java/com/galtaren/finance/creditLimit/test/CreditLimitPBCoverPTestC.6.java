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
import com.galtaren.workflow.dealing.DealingLimit;
import com.galtaren.workflow.dealing.DealingLimitCollection;
import com.galtaren.workflow.dealing.fx.FXDealingLimit;
import com.galtaren.workflow.dealing.fx.FXDealingLimitCollection;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Exercises prime-brokerage credit for a taker trading with an LP when the taker's trading party
 * uses PB credit but the LP side does not, with bilateral limit subscriptions active. Only the
 * taker-to-taker-PB, taker-PB-to-taker, taker-PB-to-maker and maker-to-taker-PB lines are expected
 * to consume credit. Every other line, including taker-PB-to-LP, must stay unchanged. All of them
 * must return to their starting values after the undo.
 */
public class CreditLimitPBCoverPTestC extends CreditLimitServicePTestC {

    public void testPrimeBrokerageCreditLPSideDisabledWithSubscriptions() {
        try {
            // The masked organization has to be initialised before init(fiUser), since the user
            // setup and the org fields used below depend on it.
            initMaskedOrg();
            init(fiUser);

            // Remove existing credit records
            removeExistingCreditUtilizationEvents(takerOrg);
            // Leftover utilization from earlier runs would change the available amounts. The
            // before/after differences are the only thing asserted, so each org involved has its
            // events cleared first.
            removeExistingCreditUtilizationEvents(makerOrg);
            removeExistingCreditUtilizationEvents(takerPbOrg);
            removeExistingCreditUtilizationEvents(makerPbOrg);

            /* Set credit limits */
            final double dailyLimit = 1000000.00;
            // The limits and their offsets are all the same base amount. Each relationship gets
            // base + offset * k, so most relationships end up with a different limit. For example,
            // k = 2 gives 3,000,000 and k = 5 gives 6,000,000, so a value read from the wrong
            // relationship would usually not match.
            final double aggregateLimit = 1000000.00;
            final double dailyLimitOffset = 1000000.00;
            final double aggregateLimitOffset = 1000000.00;

            // Create credit relationships
            creditAdminSvc.establishCreditRelationship(takerPbOrg, takerPbTpForLp);
            creditAdminSvc.establishCreditRelationship(lpOrg, lpTpForTakerPb);

            // Turn on credit for the organizations
            creditAdminSvc.setCreditEnabled(takerOrg, true);
            creditAdminSvc.setCreditEnabled(makerOrg, true);

            // Credit has to be enabled at organization level as well as per trading party.
            // Otherwise the per-counterparty flags below would have no effect on utilization.
            creditAdminSvc.setCreditEnabled(takerPbOrg, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, true);

            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);

            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMakerPb, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForLp, true);

            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForMaker, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTaker, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTakerPb, true);

            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForMakerPb, true);

            // Set limit amounts
            setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
            setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);

            // The taker-PB-to-taker limits are 2,000,000 (base + one offset). They are kept above
            // the taker-to-taker-PB limits of 1,000,000.
            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit + dailyLimitOffset);
            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit + aggregateLimitOffset);

            setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit + (dailyLimitOffset * 2));
            setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit + (aggregateLimitOffset * 2));

            // The taker-PB-to-LP limits stay at the base amount. The test expects this line to be
            // untouched by the trade even though it is enabled and has a limit.
            setCalcAndLimit(takerPbOrg, takerPbTpForLp, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
            setCalcAndLimit(takerPbOrg, takerPbTpForLp, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);

            setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit + (dailyLimitOffset * 3));
            setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit + (aggregateLimitOffset * 3));

            setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit + (dailyLimitOffset * 4));
            setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit + (aggregateLimitOffset * 4));

            setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit + (dailyLimitOffset * 5));
            setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit + (aggregateLimitOffset * 5));

            // Taker-PB-to-maker and maker-PB-to-taker both use k = 6, giving 7,000,000. These two
            // are the only relationships sharing a limit amount.
            setCalcAndLimit(takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit + (dailyLimitOffset * 6));
            setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit + (aggregateLimitOffset * 6));

            setCalcAndLimit(makerPbOrg, makerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit + (dailyLimitOffset * 6));
            setCalcAndLimit(makerPbOrg, makerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit + (aggregateLimitOffset * 6));

            // Taker-to-maker-PB uses the plain base amount of 1,000,000, the same as
            // taker-to-taker-PB.
            setCalcAndLimit(takerOrg, takerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
            setCalcAndLimit(takerOrg, takerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);

            // Set prime brokerage credit status
            UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
            // TradingPartyC is otherwise treated as read-only by the session. Without removing it,
            // changes to the registered copies would not be written on commit.
            uow.removeReadOnlyClass(TradingPartyC.class);
            // Changes must be made on the registered clones returned by registerObject, not on the
            // originals, for the unit of work to persist them.
            TradingParty registeredTakerTpForLp = (TradingParty) uow.registerObject(takerTpForLp);
            // The taker's party toward the LP routes through prime-brokerage credit. The LP's
            // party toward the taker does not. This one-sided PB setup is the scenario being
            // tested.
            registeredTakerTpForLp.setPrimeBrokerageCreditUsed(true);
            TradingParty registeredLpTpForTaker = (TradingParty) uow.registerObject(lpTpForTaker);
            registeredLpTpForTaker.setPrimeBrokerageCreditUsed(false);
            uow.commit();

            // ensure the credit limit currency is USD for every credit relationship
            final Currency usd = CurrencyFactory.getCurrency("USD");
            // The assertions compare the drop in available limit directly with tradeAmt, with no
            // conversion. They therefore rely on each credit line being kept in USD.
            Currency takerTpForTakerPbLimitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(takerOrg, takerPbOrg, takerTpForTakerPb);
            if(!takerTpForTakerPbLimitCcy.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(takerOrg, usd);
                // After the default limit currency changes, the org's credit data is reinitialised
                // so later limit reads use the new currency.
                creditAdminSvc.reinitialize(takerOrg);
            }
            Currency takerPbTpForTakerLimitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, takerOrg, takerPbTpForTaker);
            if(!takerPbTpForTakerLimitCcy.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
                creditAdminSvc.reinitialize(takerPbOrg);
            }
            Currency takerPbTpForMakerPbLimitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, makerPbOrg, takerPbTpForMakerPb);
            // The taker-PB org is checked twice, once per relationship. If the first check already
            // reset it, this branch is skipped.
            if(!takerPbTpForMakerPbLimitCcy.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
                creditAdminSvc.reinitialize(takerPbOrg);
            }
            Currency makerPbTpForTakerPbLimitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(makerPbOrg, takerPbOrg, makerPbTpForTakerPb);
            if(!makerPbTpForTakerPbLimitCcy.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(makerPbOrg, usd);
                creditAdminSvc.reinitialize(makerPbOrg);
            }
            Currency makerTpForMakerPbLimitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(makerOrg, makerPbOrg, makerTpForMakerPb);
            if(!makerTpForMakerPbLimitCcy.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(makerOrg, usd);
                creditAdminSvc.reinitialize(makerOrg);
            }

            // These pairs form the subscription set for bilateral limit updates. USD/CHF is among
            // them and is the pair inspected after the trade, while the trade itself is EUR/USD.
            Collection<String> ccyPairsToSubscribe = new ArrayList<String>();
            ccyPairsToSubscribe.add("EUR/USD");
            ccyPairsToSubscribe.add("EUR/GBP");
            ccyPairsToSubscribe.add("USD/CHF");
            ccyPairsToSubscribe.add("CAD/JPY");
            ccyPairsToSubscribe.add("USD/CHF");

            // Subscribe to bilateral credit limit updates
            CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(fiLe, lpLe, ccyPairsToSubscribe);

            // The subscriptions are read back from the utilization cache to confirm that the
            // subscribe call registered this pair of legal entities.
            final DealingLimitCollection subscriptions = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().getCreditLimitSubscriptions(fiLe, lpLe);
            log("subscriptions="+subscriptions);

            assertEquals("Subscriptions should not be null.", subscriptions != null, true);

            // This is the trade notional. Each credit line that takes credit must drop by exactly
            // this amount, for example from 1,000,000 to 999,000.
            double tradeAmt = 1000;
            // These are snapshots of every line before the trade. The numeric suffixes (00, 11
            // through 1c) line up with the 0 through 12 indices in the assertion messages below.
            double aggLimit00BeforeTrade = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit11BeforeTrade = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit12BeforeTrade = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit13BeforeTrade = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit14BeforeTrade = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit15BeforeTrade = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit16BeforeTrade = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit17BeforeTrade = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit18BeforeTrade = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit19BeforeTrade = getAvailableCreditLimit(makerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit1aBeforeTrade = getAvailableCreditLimit(makerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit1bBeforeTrade = getAvailableCreditLimit(takerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit1cBeforeTrade = getAvailableCreditLimit(takerPbTpForLp, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

            double dailyLimit00BeforeTrade = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit11BeforeTrade = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit12BeforeTrade = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit13BeforeTrade = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit14BeforeTrade = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit15BeforeTrade = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit16BeforeTrade = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit17BeforeTrade = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit18BeforeTrade = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit19BeforeTrade = getAvailableCreditLimit(makerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit1aBeforeTrade = getAvailableCreditLimit(makerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit1bBeforeTrade = getAvailableCreditLimit(takerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit1cBeforeTrade = getAvailableCreditLimit(takerPbTpForLp, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

            // Create credit event, take credit, and update
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate);

            final CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(fiLe, lpLe, trade);
            log("cwm.status="+cwm.getStatus()+",dealingLimitCollection="+cwm.getCreditLimitCollection());

            // The take must succeed before any availability numbers are meaningful.
            assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);
            assertEquals("Dealing Limit Collection should not be empty.", cwm.getCreditLimitCollection() != null && cwm.getCreditLimitCollection().getDealingLimits() != null, true);

            // This is the USD/CHF limit pushed back in the workflow message. It must equal a fresh
            // query of the available base-currency limit, so the published subscription value and
            // the live value agree after the take.
            final FXDealingLimit usdChfLimit = ((FXDealingLimitCollection) cwm.getCreditLimitCollection()).getDealingLimit(CurrencyFactory.getCurrency("USD"),
                            CurrencyFactory.getCurrency("CHF"));
            final DealingLimit usdChfQueriedLimit = CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(fiLe, lpLe, spotDate, CurrencyFactory.getCurrency("USD"), CurrencyFactory.getCurrency("CHF"), false);

            log("USD/CHF limit="+usdChfLimit+"queriedUsdChfLimit="+usdChfQueriedLimit);
            assertEquals("USD/CHF limit should be not null", usdChfLimit != null, true);
            assertEquals("USD/CHF limit should have the same available bid limit. bidLimit="+usdChfLimit.getBidLimit(), Double.valueOf(usdChfLimit.getBidLimit()), Double.valueOf(usdChfQueriedLimit.getBidLimit()));
            assertEquals("USD/CHF limit should have the same available offer limit. offerLimit="+usdChfLimit.getOfferLimit(), Double.valueOf(usdChfLimit.getOfferLimit()), Double.valueOf(usdChfQueriedLimit.getOfferLimit()));

            // Assert the Credit Limit
            double aggLimit00AfterTrade = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit11AfterTrade = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit12AfterTrade = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit13AfterTrade = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit14AfterTrade = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit15AfterTrade = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit16AfterTrade = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit17AfterTrade = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit18AfterTrade = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit19AfterTrade = getAvailableCreditLimit(makerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit1aAfterTrade = getAvailableCreditLimit(makerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit1bAfterTrade = getAvailableCreditLimit(takerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit1cAfterTrade = getAvailableCreditLimit(takerPbTpForLp, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

            double dailyLimit00AfterTrade = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit11AfterTrade = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit12AfterTrade = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit13AfterTrade = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit14AfterTrade = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit15AfterTrade = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit16AfterTrade = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit17AfterTrade = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit18AfterTrade = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit19AfterTrade = getAvailableCreditLimit(makerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit1aAfterTrade = getAvailableCreditLimit(makerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit1bAfterTrade = getAvailableCreditLimit(takerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit1cAfterTrade = getAvailableCreditLimit(takerPbTpForLp, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

            // Index 0 (taker to taker PB) must drop by tradeAmt. The check is |before - after -
            // tradeAmt| < CREDIT_CALCULATION_MINIMUM, which allows for floating-point rounding.
            assertEquals("aggregateLimitBefore0=" +  aggLimit00BeforeTrade + ",aggregateLimitAfter0=" + aggLimit00AfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit00BeforeTrade - aggLimit00AfterTrade - tradeAmt) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("aggregateLimitBefore1=" + aggLimit11BeforeTrade + ",aggregateLimitAfter1=" + aggLimit11AfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit11BeforeTrade - aggLimit11AfterTrade - tradeAmt) < CREDIT_CALCULATION_MINIMUM));
            // Index 2 (taker PB to maker PB) must be unchanged. The difference alone must be
            // within the tolerance.
            assertEquals("aggregateLimitBefore2="+ aggLimit12BeforeTrade +",aggregateLimitAfter2="+ aggLimit12AfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit12BeforeTrade - aggLimit12AfterTrade) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("aggregateLimitBefore3=" + aggLimit13BeforeTrade + ",aggregateLimitAfter3=" + aggLimit13AfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit13BeforeTrade - aggLimit13AfterTrade) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("aggregateLimitBefore4=" + aggLimit14BeforeTrade + ",aggregateLimitAfter4=" + aggLimit14AfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit14BeforeTrade - aggLimit14AfterTrade) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("aggregateLimitBefore5=" + aggLimit15BeforeTrade + ",aggregateLimitAfter5=" + aggLimit15AfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit15BeforeTrade - aggLimit15AfterTrade) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("aggregateLimitBefore6=" + aggLimit16BeforeTrade + ",aggregateLimitAfter6=" + aggLimit16AfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit16BeforeTrade - aggLimit16AfterTrade) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("aggregateLimitBefore7=" + aggLimit17BeforeTrade + ",aggregateLimitAfter7=" + aggLimit17AfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit17BeforeTrade - aggLimit17AfterTrade) < CREDIT_CALCULATION_MINIMUM));
            // Index 8 (taker PB to maker) takes credit, the same as indices 0, 1 and 10.
            assertEquals("aggregateLimitBefore8=" + aggLimit18BeforeTrade + ",aggregateLimitAfter8=" + aggLimit18AfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit18BeforeTrade - aggLimit18AfterTrade - tradeAmt) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("aggregateLimitBefore9=" + aggLimit19BeforeTrade + ",aggregateLimitAfter9=" + aggLimit19AfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit19BeforeTrade - aggLimit19AfterTrade) < CREDIT_CALCULATION_MINIMUM));
            // Index 10 (maker to taker PB) also takes credit for the full trade amount.
            assertEquals("aggregateLimitBefore10=" + aggLimit1aBeforeTrade + ",aggregateLimitAfter10=" + aggLimit1aAfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit1aBeforeTrade - aggLimit1aAfterTrade - tradeAmt) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("aggregateLimitBefore11=" + aggLimit1bBeforeTrade + ",aggregateLimitAfter11=" + aggLimit1bAfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit1bBeforeTrade - aggLimit1bAfterTrade) < CREDIT_CALCULATION_MINIMUM));

            // Index 12 (taker PB to LP) must stay unchanged, because the LP side does not use PB
            // credit.
            assertEquals("aggregateLimitBefore12=" + aggLimit1cBeforeTrade + ",aggregateLimitAfter12=" + aggLimit1cAfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit1cBeforeTrade - aggLimit1cAfterTrade) < CREDIT_CALCULATION_MINIMUM));

            // The daily settlement checks follow the same pattern as the aggregate ones. Indices
            // 0, 1, 8 and 10 drop by tradeAmt, and every other index stays the same.
            assertEquals("dailyLimitBefore0=" + dailyLimit00BeforeTrade + ",dailyLimitAfter0=" + dailyLimit00AfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit00BeforeTrade - dailyLimit00AfterTrade - tradeAmt) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitBefore1=" + dailyLimit11BeforeTrade + ",dailyLimitAfter1=" + dailyLimit11AfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit11BeforeTrade - dailyLimit11AfterTrade - tradeAmt) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitBefore2="+ dailyLimit12BeforeTrade +",dailyLimitAfter2="+ dailyLimit12AfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit12BeforeTrade - dailyLimit12AfterTrade) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitBefore3="+ dailyLimit13BeforeTrade +",dailyLimitAfter3="+ dailyLimit13AfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit13BeforeTrade - dailyLimit13AfterTrade) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitBefore4="+ dailyLimit14BeforeTrade +",dailyLimitAfter4="+ dailyLimit14AfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit14BeforeTrade - dailyLimit14AfterTrade) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitBefore5="+ dailyLimit15BeforeTrade +",dailyLimitAfter5="+ dailyLimit15AfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit15BeforeTrade - dailyLimit15AfterTrade) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitBefore6="+ dailyLimit16BeforeTrade +",dailyLimitAfter6="+ dailyLimit16AfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit16BeforeTrade - dailyLimit16AfterTrade) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitBefore7="+ dailyLimit17BeforeTrade +",dailyLimitAfter7="+ dailyLimit17AfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit17BeforeTrade - dailyLimit17AfterTrade) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitBefore8="+ dailyLimit18BeforeTrade +",dailyLimitAfter8="+ dailyLimit18AfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit18BeforeTrade - dailyLimit18AfterTrade - tradeAmt )< CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitBefore9="+ dailyLimit19BeforeTrade +",dailyLimitAfter9="+ dailyLimit19AfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit19BeforeTrade - dailyLimit19AfterTrade) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitBefore10="+ dailyLimit1aBeforeTrade +",dailyLimitAfter10="+ dailyLimit1aAfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit1aBeforeTrade - dailyLimit1aAfterTrade - tradeAmt) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitBefore11="+ dailyLimit1bBeforeTrade +",dailyLimitAfter11="+ dailyLimit1bAfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit1bBeforeTrade - dailyLimit1bAfterTrade) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitBefore12="+ dailyLimit1cBeforeTrade +",dailyLimitAfter12="+ dailyLimit1cAfterTrade
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit1cBeforeTrade - dailyLimit1cAfterTrade) < CREDIT_CALCULATION_MINIMUM));

            // Undo the credit taken above
            final CreditWorkflowMessage undoCwm = creditMgr.undoBilateralCredit(fiLe, lpLe, trade);
            log("undoCwm.status="+undoCwm.getStatus()+",dealingLimitCollection="+undoCwm.getCreditLimitCollection());

            log("Message status after undo credit=" + undoCwm.getStatus());

            // The undo status is only logged, not asserted. What is checked is that the limit
            // collection is present and consistent.
            assertEquals("Dealing Limit Collection should not be empty.", undoCwm.getCreditLimitCollection() != null && undoCwm.getCreditLimitCollection().getDealingLimits() != null, true);

            // After the undo, the USD/CHF limit from the message must again match a fresh query.
            final FXDealingLimit usdChfLimit1 = ((FXDealingLimitCollection) undoCwm.getCreditLimitCollection()).getDealingLimit(CurrencyFactory.getCurrency("USD"),
                            CurrencyFactory.getCurrency("CHF"));
            final DealingLimit usdChfQueriedLimit1 = CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(fiLe, lpLe, spotDate, CurrencyFactory.getCurrency("USD"), CurrencyFactory.getCurrency("CHF"), false);

            log("USD/CHF limit after undo="+usdChfLimit1+"queriedUsdChfLimitAfterUndo="+usdChfQueriedLimit1);

            assertEquals("USD/CHF limit should be not null", usdChfLimit1 != null, true);
            assertEquals("USD/CHF limit1 should have the same available bid limit. bidLimit="+usdChfLimit1.getBidLimit(), Double.valueOf(usdChfLimit1.getBidLimit()), Double.valueOf(usdChfQueriedLimit1.getBidLimit()));
            assertEquals("USD/CHF limit1 should have the same available offer limit. offerLimit="+usdChfLimit1.getOfferLimit(), Double.valueOf(usdChfLimit1.getOfferLimit()), Double.valueOf(usdChfQueriedLimit1.getOfferLimit()));

            double aggLimit00AfterUndo = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit11AfterUndo = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit12AfterUndo = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit13AfterUndo = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit14AfterUndo = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit15AfterUndo = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit16AfterUndo = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit17AfterUndo = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit18AfterUndo = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit19AfterUndo = getAvailableCreditLimit(makerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit1aAfterUndo = getAvailableCreditLimit(makerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit1bAfterUndo = getAvailableCreditLimit(takerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggLimit1cAfterUndo = getAvailableCreditLimit(takerPbTpForLp, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

            double dailyLimit00AfterUndo = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit11AfterUndo = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit12AfterUndo = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit13AfterUndo = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit14AfterUndo = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit15AfterUndo = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit16AfterUndo = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit17AfterUndo = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit18AfterUndo = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit19AfterUndo = getAvailableCreditLimit(makerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit1aAfterUndo = getAvailableCreditLimit(makerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit1bAfterUndo = getAvailableCreditLimit(takerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimit1cAfterUndo = getAvailableCreditLimit(takerPbTpForLp, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

            // After the undo, each line is compared with its before-trade value, not with its
            // after-trade value. Any amount left unreleased, or any amount released twice, fails
            // the check.
            assertEquals("aggregateLimitAfter0=" + aggLimit00AfterTrade + ",aggregateLimitAfterUndo0=" + aggLimit00AfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit00BeforeTrade - aggLimit00AfterUndo) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("aggregateLimitAfter1=" + aggLimit11AfterTrade + ",aggregateLimitAfterUndo1=" + aggLimit11AfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit11BeforeTrade - aggLimit11AfterUndo) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("aggregateLimitAfter2="+ aggLimit12AfterTrade +",aggregateLimitAfterUndo2="+ aggLimit12AfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit12BeforeTrade - aggLimit12AfterUndo) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("aggregateLimitAfter3=" + aggLimit13AfterTrade + ",aggregateLimitAfterUndo3=" + aggLimit13AfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit13BeforeTrade - aggLimit13AfterUndo) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("aggregateLimitAfter4=" + aggLimit14AfterTrade + ",aggregateLimitAfterUndo4=" + aggLimit14AfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit14BeforeTrade - aggLimit14AfterUndo) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("aggregateLimitAfter5=" + aggLimit15AfterTrade + ",aggregateLimitAfterUndo5=" + aggLimit15AfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit15BeforeTrade - aggLimit15AfterUndo) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("aggregateLimitAfter6=" + aggLimit16AfterTrade + ",aggregateLimitAfterUndo6=" + aggLimit16AfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit16BeforeTrade - aggLimit16AfterUndo) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("aggregateLimitAfter7=" + aggLimit17AfterTrade + ",aggregateLimitAfterUndo7=" + aggLimit17AfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit17BeforeTrade - aggLimit17AfterUndo) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("aggregateLimitAfter8=" + aggLimit18AfterTrade + ",aggregateLimitAfterUndo8=" + aggLimit18AfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit18BeforeTrade - aggLimit18AfterUndo) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("aggregateLimitAfter9=" + aggLimit19AfterTrade + ",aggregateLimitAfterUndo9=" + aggLimit19AfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit19BeforeTrade - aggLimit19AfterUndo) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("aggregateLimitAfter10=" + aggLimit1aAfterTrade + ",aggregateLimitAfterUndo10=" + aggLimit1aAfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit1aBeforeTrade - aggLimit1aAfterUndo) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("aggregateLimitAfter11=" + aggLimit1bAfterTrade + ",aggregateLimitAfterUndo11=" + aggLimit1bAfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit1bBeforeTrade - aggLimit1bAfterUndo) < CREDIT_CALCULATION_MINIMUM));

            assertEquals("aggregateLimitAfter12=" + aggLimit1cAfterTrade + ",aggregateLimitAfterUndo12=" + aggLimit1cAfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(aggLimit1cBeforeTrade - aggLimit1cAfterUndo) < CREDIT_CALCULATION_MINIMUM));

            assertEquals("dailyLimitAfter0=" + dailyLimit00AfterTrade + ",dailyLimitAfterUndo0=" + dailyLimit00AfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit00BeforeTrade - dailyLimit00AfterUndo) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitAfter1=" + dailyLimit11AfterTrade + ",dailyLimitAfterUndo1=" + dailyLimit11AfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit11BeforeTrade - dailyLimit11AfterUndo) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitAfter2="+ dailyLimit12AfterTrade +",dailyLimitAfterUndo2="+ dailyLimit12AfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit12BeforeTrade - dailyLimit12AfterUndo) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitAfter3="+ dailyLimit13AfterTrade +",dailyLimitAfterUndo3="+ dailyLimit13AfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit13BeforeTrade - dailyLimit13AfterUndo) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitAfter4="+ dailyLimit14AfterTrade +",dailyLimitAfterUndo4="+ dailyLimit14AfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit14BeforeTrade - dailyLimit14AfterUndo) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitAfter5="+ dailyLimit15AfterTrade +",dailyLimitAfterUndo5="+ dailyLimit15AfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit15BeforeTrade - dailyLimit15AfterUndo) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitAfter6="+ dailyLimit16AfterTrade +",dailyLimitAfterUndo6="+ dailyLimit16AfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit16BeforeTrade - dailyLimit16AfterUndo) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitAfter7="+ dailyLimit17AfterTrade +",dailyLimitAfterUndo7="+ dailyLimit17AfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit17BeforeTrade - dailyLimit17AfterUndo) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitAfter8="+ dailyLimit18AfterTrade +",dailyLimitAfterUndo8="+ dailyLimit18AfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit18BeforeTrade - dailyLimit18AfterUndo) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitAfter9="+ dailyLimit19AfterTrade +",dailyLimitAfterUndo9="+ dailyLimit19AfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit19BeforeTrade - dailyLimit19AfterUndo) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitAfter10="+ dailyLimit1aAfterTrade +",dailyLimitAfterUndo10="+ dailyLimit1aAfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit1aBeforeTrade - dailyLimit1aAfterUndo) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitAfter11="+ dailyLimit1bAfterTrade +",dailyLimitAfterUndo11="+ dailyLimit1bAfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit1bBeforeTrade - dailyLimit1bAfterUndo) < CREDIT_CALCULATION_MINIMUM));
            assertEquals("dailyLimitAfter12="+ dailyLimit1cAfterTrade +",dailyLimitAfterUndo12="+ dailyLimit1cAfterUndo
                    + ",tradeAmt=" + tradeAmt, true, (Math.abs(dailyLimit1cBeforeTrade - dailyLimit1cAfterUndo) < CREDIT_CALCULATION_MINIMUM));

        } catch(Exception e) {
            e.printStackTrace();
            fail();
        } finally {
            // Remove credit relationships
            creditAdminSvc.removeCreditRelationship(takerPbOrg, takerPbTpForLp);
            creditAdminSvc.removeCreditRelationship(lpOrg, lpTpForTakerPb);
        }
    }
}
