package com.galtaren.finance.creditLimit.test;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.creditLimit.CreditLimitSubscriptionManagerC;
import com.galtaren.finance.creditLimit.CreditRelationship;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.CreditUtilizationC;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculator;
import com.galtaren.finance.creditLimit.CreditUtilizationEvent;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.creditLimit.CurrencyPositionCollection;
import com.galtaren.finance.creditLimit.handler.CreditUtilizationCacheSynchronizationHandlerC;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.cache.TradeCacheC;
import com.galtaren.message.MessageStatus;
import com.galtaren.session.IdcTransaction;
import com.galtaren.time.IdcDate;
import com.galtaren.util.IdcUtilC;
import com.galtaren.util.Tuple;
import com.galtaren.workflow.dealing.DealingLimit;
import com.galtaren.workflow.dealing.DealingLimitCollection;
import com.galtaren.workflow.dealing.fx.FXDealingLimit;
import com.galtaren.workflow.dealing.fx.FXDealingLimitCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import org.eclipse.persistence.sessions.UnitOfWork;

public class CreditLimitPrimeBrokerageWorkflowPTestC extends CreditLimitServicePTestC {

	static String name = "Credit Limit Prime Brokerage Workflow  Test";

	public CreditLimitPrimeBrokerageWorkflowPTestC(String name) {
		super(name);
	}


	/**
	 * Takes bilateral credit for one trade, then moves its value date out two days and registers a
	 * 900 cover trade. It checks that each leg's aggregate and daily limits move by the expected
	 * amount.
	 */
	public void testPBCoverAmountUpdateForTransparentPBValueDateChange() {
		try {
			// Checks the credit on the prime brokerage legs when a transparent PB trade's value date
			// changes and a cover trade with a different amount is registered.
			boolean createExternalTx = true;

			// Any utilization events left over from earlier runs are removed first. Otherwise the
			// before and after differences would include trades that belong to other tests.
			init(fiUser);
			removeExistingCreditUtilizationEvents(takerOrg);
			removeExistingCreditUtilizationEvents(makerOrg);
			removeExistingCreditUtilizationEvents(takerPbOrg);
			removeExistingCreditUtilizationEvents(makerPbOrg);


			// Credit is enabled here for the taker, maker and taker PB organizations only.
			creditAdminSvc.setCreditEnabled(takerOrg, true);
			creditAdminSvc.setCreditEnabled(makerOrg, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, true);

			creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
			creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);		
			creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);
			creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);

			// Each relationship gets both a gross aggregate and a gross daily limit of 2E07, which
			// is 20,000,000. That leaves the 1000 and 900 trades far below the limit, so no check
			// can fail for lack of credit.
			setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 2E07);
			setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 2E07);

			setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 2E07);
			setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 2E07);

			setCalcAndLimit(makerOrg, makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 2E07);
			setCalcAndLimit(makerOrg, makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 2E07);


			setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 2E07);
			setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 2E07);
			setCalcAndLimit(takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 2E07);
			setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 2E07);


			// Sets up prime brokerage on the taker side only, so the trade is split into
			// taker-to-PB and PB-to-maker legs.
			setupTakerPBOnly();

			// These snapshots are taken after setup and before any trade. Every later assertion
			// measures its change against them.
			double aggregateLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore4 = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore5 = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

			double dailyLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore4 = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore5 = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

			double tradeAmt = 1000.00;		
			// The first trade is 1000 EUR/USD on spotDate, so both the aggregate limits and the
			// spot-date daily limits are affected.
			Trade takerMakerTrade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate);
			CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, takerMakerTrade);
			assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);

			double aggregateLimitAfter0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter4 = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter5 = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

			double dailyLimitAfter0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter4 = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter5 = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

			// Limit values are doubles, so the checks compare differences against
			// CREDIT_CALCULATION_MINIMUM rather than testing exact equality. Legs 0, 2 and 4
			// should drop by exactly tradeAmt. Legs 1, 3 and 5 should stay unchanged.
			assertEquals("aggregateLimitBefore0=" + aggregateLimitBefore0 + ",aggregateLimitAfter0=" + aggregateLimitAfter0 + ",tradeAmt=" + tradeAmt,
					true,
					Math.abs((aggregateLimitBefore0 - aggregateLimitAfter0) - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			// The taker PB to taker leg is expected to stay unchanged after the initial take.
			assertEquals("aggregateLimitBefore1=" + aggregateLimitBefore1 + ",aggregateLimitAfter1=" + aggregateLimitAfter1 + ",tradeAmt=" + tradeAmt	,
					true,
					Math.abs((aggregateLimitBefore1 - aggregateLimitAfter1)) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore2=" + aggregateLimitBefore2 + ",aggregateLimitAfter2=" + aggregateLimitAfter2 + ",tradeAmt=" + tradeAmt	,
					true,
					Math.abs((aggregateLimitBefore2 - aggregateLimitAfter2) - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore3=" + aggregateLimitBefore3 + ",aggregateLimitAfter3=" + aggregateLimitAfter3 + ",tradeAmt=" + tradeAmt	,
					true,
					Math.abs((aggregateLimitBefore3 - aggregateLimitAfter3)) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore4=" + aggregateLimitBefore4 + ",aggregateLimitAfter4=" + aggregateLimitAfter4 + ",tradeAmt=" + tradeAmt	,
					true,
					Math.abs((aggregateLimitBefore4 - aggregateLimitAfter4) - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore5=" + aggregateLimitBefore5 + ",aggregateLimitAfter5=" + aggregateLimitAfter5 + ",tradeAmt=" + tradeAmt	,
					true,
					Math.abs((aggregateLimitBefore5 - aggregateLimitAfter5)) < CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitBefore0=" + dailyLimitBefore0 + ",dailyLimitAfter0=" + dailyLimitAfter0 + ",tradeAmt=" + tradeAmt	,
					true,
					Math.abs((dailyLimitBefore0 - dailyLimitAfter0)- tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore1=" + dailyLimitBefore1 + ",dailyLimitAfter1=" + dailyLimitAfter1 + ",tradeAmt=" + tradeAmt	,
					true,
					Math.abs((dailyLimitBefore1 - dailyLimitAfter1)) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore2=" + dailyLimitBefore2 + ",dailyLimitAfter2=" + dailyLimitAfter2 + ",tradeAmt=" + tradeAmt	,
					true,
					Math.abs((dailyLimitBefore2 - dailyLimitAfter2) - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore3=" + dailyLimitBefore3 + ",dailyLimitAfter3=" + dailyLimitAfter3 + ",tradeAmt=" + tradeAmt	,
					true,
					Math.abs((dailyLimitBefore3 - dailyLimitAfter3)) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore4=" + dailyLimitBefore4 + ",dailyLimitAfter4=" + dailyLimitAfter4 + ",tradeAmt=" + tradeAmt	,
					true,
					Math.abs((dailyLimitBefore4 - dailyLimitAfter4) - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore5=" + dailyLimitBefore5 + ",dailyLimitAfter5=" + dailyLimitAfter5 + ",tradeAmt=" + tradeAmt	,
					true,
					Math.abs((dailyLimitBefore5 - dailyLimitAfter5)) < CREDIT_CALCULATION_MINIMUM);


			//Test that on value date change, the prime brokerage legs and cover trade amount are updated correctly
			IdcTransaction tx = null;
			// The value date change and the utilization update run in one external transaction. It
			// is committed before any limits are read again, so the reads see the updated
			// utilization.
			if (createExternalTx) {
				tx = initTransaction(true);
			}

			//Value Date of takerMaker trade has been pushed out 2 days.
			takerMakerTrade.setCounterpartyB(takerPbLe);
			updateTradeValueDate(takerMakerTrade, 2);

			double pbTradeAmt = 900.00;

			// The cover is created against the maker PB organization on spotDate with amount 900.
			// The difference from 1000 shows which legs follow the cover amount.
			Trade pbMakerTrade = prepareSingleLegTrade(pbTradeAmt, true, false, "EUR/USD", makerPbOrg, makerTpForTakerPb, bidRates[0], spotDate);
			// The cover trade's id is the original transaction id with the char 'C' appended. Java
			// string concatenation adds it as a character, for example "FXI123" becomes "FXI123C".
			pbMakerTrade.setTransactionID(takerMakerTrade.getTransactionID() + 'C');
			// This links the original trade to its cover, so the update can find the cover amount
			// through the id.
			takerMakerTrade.setCoverTradeTxIds(pbMakerTrade.getTransactionID());
			// Both trades go into the trade cache before the update call, because the update looks
			// the cover up by id. If the cover is not cached, it cannot be resolved.
			TradeCacheC.getInstance().add(pbMakerTrade);
			TradeCacheC.getInstance().add(takerMakerTrade);

			// The argument order here is maker first, then taker, which is the reverse of the
			// initial takeBilateralCredit call.
			CreditWorkflowMessage updateCwm = creditMgr.updateBilateralCreditUtilizationAmount(makerLe, takerLe, takerMakerTrade);
			assertEquals("Message success status=" + updateCwm.getStatus(), updateCwm.getStatus(), MessageStatus.SUCCESS);

			if (createExternalTx) {
				commitTransaction(tx);
			}

			double aggregateLimitAfterUpdate0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUpdate1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUpdate2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUpdate3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUpdate4 = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUpdate5 = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

			double dailyLimitAfterUpdate0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			getAvailableCreditLimit(takerTpForTakerPb, spotDate.addDays(2), DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUpdate1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUpdate2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUpdate3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUpdate4 = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUpdate5 = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);


			assertEquals("aggregateLimitBefore0=" + aggregateLimitBefore0 + ",aggregateLimitAfterUpdate0=" + aggregateLimitAfterUpdate0 + ",tradeAmt=" + tradeAmt,
					true,
					Math.abs((aggregateLimitBefore0 - aggregateLimitAfterUpdate0) - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore1=" + aggregateLimitBefore1 + ",aggregateLimitAfterUpdate1=" + aggregateLimitAfterUpdate1 + ",tradeAmt=" + tradeAmt,
					true,
					Math.abs((aggregateLimitBefore1 - aggregateLimitAfterUpdate1)) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore2=" + aggregateLimitBefore2 + ",aggregateLimitAfterUpdate2=" + aggregateLimitAfterUpdate2 + ",tradeAmt=" + tradeAmt,
					true,
					Math.abs((aggregateLimitBefore2 - aggregateLimitAfterUpdate2) - pbTradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore3=" + aggregateLimitBefore3 + ",aggregateLimitAfterUpdate3=" + aggregateLimitAfterUpdate3 + ",tradeAmt=" + tradeAmt,
					true,
					Math.abs((aggregateLimitBefore3 - aggregateLimitAfterUpdate3)) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore4=" + aggregateLimitBefore4 + ",aggregateLimitAfterUpdate4=" + aggregateLimitAfterUpdate4 + ",tradeAmt=" + tradeAmt,
					true,
					Math.abs((aggregateLimitBefore4 - aggregateLimitAfterUpdate4) - pbTradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore5=" + aggregateLimitBefore5 + ",aggregateLimitAfterUpdate5=" + aggregateLimitAfterUpdate5 + ",tradeAmt=" + tradeAmt,
					true,
					Math.abs((aggregateLimitBefore5 - aggregateLimitAfterUpdate5)) < CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitBefore0=" + dailyLimitBefore0 + ",dailyLimitAfterUpdate0=" + dailyLimitAfterUpdate0 + ",tradeAmt=" + tradeAmt,
					true,
					Math.abs((dailyLimitBefore0 - dailyLimitAfterUpdate0) ) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore1=" + dailyLimitBefore1 + ",dailyLimitAfterUpdate1=" + dailyLimitAfterUpdate1 + ",tradeAmt=" + tradeAmt,
					true,
					Math.abs((dailyLimitBefore1 - dailyLimitAfterUpdate1)) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore2=" + dailyLimitBefore2 + ",dailyLimitAfterUpdate2=" + dailyLimitAfterUpdate2 + ",tradeAmt=" + tradeAmt,
					true,
					Math.abs((dailyLimitBefore2 - dailyLimitAfterUpdate2) - pbTradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore3=" + dailyLimitBefore3 + ",dailyLimitAfterUpdate3=" + dailyLimitAfterUpdate3 + ",tradeAmt=" + tradeAmt,
					true,
					Math.abs((dailyLimitBefore3 - dailyLimitAfterUpdate3) ) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore4=" + dailyLimitBefore4 + ",dailyLimitAfterUpdate4=" + dailyLimitAfterUpdate4 + ",tradeAmt=" + tradeAmt,
					true,
					Math.abs((dailyLimitBefore4 - dailyLimitAfterUpdate4) - pbTradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore5=" + dailyLimitBefore5 + ",dailyLimitAfterUpdate5=" + dailyLimitAfterUpdate5 + ",tradeAmt=" + tradeAmt,
					true,
					Math.abs((dailyLimitBefore5 - dailyLimitAfterUpdate5) ) < CREDIT_CALCULATION_MINIMUM);
		}catch(Exception e) {
			e.printStackTrace();
			fail();
		}
	}

    /**
     * The test takes bilateral credit between the taker and maker through both prime brokers,
     * undoes it, and then checks how isCreditEnabled reacts to settings at the organization and
     * relationship levels.
     */
    public void testSimplePrimeBrokerageCredit() {

        try {
            init(fiUser);
            // Utilization events left over from earlier runs are cleared for all four
            // organizations. Without this, the "before" limits would already be reduced and the
            // trade would be measured against stale usage.
            removeExistingCreditUtilizationEvents(takerOrg);
            removeExistingCreditUtilizationEvents(makerOrg);
            removeExistingCreditUtilizationEvents(takerPbOrg);
            removeExistingCreditUtilizationEvents(makerPbOrg);

            // The daily and aggregate limits are both 1,000,000, far above the trade amount. The
            // trade therefore succeeds on every hop and is measured as a plain drawdown, with no
            // breach.
            double dailyLimit = 1000000d;
            double aggregateLimit = 1000000d;

            // What we want is credit should be enabled every counterparty relationship

            // enable credit for all orgs
            creditAdminSvc.setCreditEnabled(takerOrg, true);
            // Credit is switched on both at the organization level and for each trading party
            // relationship below. A bilateral take needs both levels enabled along the whole
            // chain.
            creditAdminSvc.setCreditEnabled(makerOrg, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, true);

            // enable credit for org and all TPs for entire chain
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

            // set limits for each counterparty
            setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
            setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
            setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
            setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
            setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
            setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
            setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
            setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
            setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
            setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);

            // This runs after credit is enabled and limits are set. The checks that follow read
            // available limits across both prime broker hops.
            setupBothPBs();

            // use USD as the limit currency
            Currency usd = CurrencyFactory.getCurrency("USD");


            // Set limit currency and reinitialize, if necessary.
            Currency limitCcy0 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerOrg, takerPbOrg, takerTpForTakerPb);
            // The expected drawdowns assume the limit is kept in USD. Each relationship whose
            // limit currency differs has its organization's default switched to USD and
            // reinitialized, so the new currency takes effect before any limit is read.
            if (!limitCcy0.isSameAs(usd)){
                creditAdminSvc.setDefaultLimitCurrency(takerOrg, usd);
                creditAdminSvc.reinitialize(takerOrg);
            }
            Currency limitCcy1 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, takerOrg, takerPbTpForTaker);
            if (!limitCcy1.isSameAs(usd)){
                creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
                creditAdminSvc.reinitialize(takerPbOrg);
            }

            // This checks the same organization as the previous block, but through its
            // relationship with the maker PB. A second reinitialize happens only if this
            // relationship still reports a currency other than USD.
            Currency limitCcy2 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, makerPbOrg, takerPbTpForMakerPb);
            if (!limitCcy2.isSameAs(usd)){
                creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
                creditAdminSvc.reinitialize(takerPbOrg);
            }
            Currency limitCcy3 = CreditUtilC.getCounterpartyCreditLimitCurrency(makerPbOrg, takerPbOrg, makerPbTpForTakerPb);
            if (!limitCcy3.isSameAs(usd)){
                creditAdminSvc.setDefaultLimitCurrency(makerPbOrg, usd);
                creditAdminSvc.reinitialize(makerPbOrg);
            }

            Currency limitCcy4 = CreditUtilC.getCounterpartyCreditLimitCurrency(makerOrg, makerPbOrg, makerTpForMakerPb);
            if (!limitCcy4.isSameAs(usd)){
                creditAdminSvc.setDefaultLimitCurrency(makerOrg, usd);
                creditAdminSvc.reinitialize(makerOrg);
            }


            // The trade amount is in the EUR/USD base currency. Because the limit currency is USD,
            // it is expected to reduce each available limit by exactly this value.
            double tradeAmt = 1000;

            // check available limits before the trade
            double aggregateLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate,GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate,GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate,GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate,GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate,GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate,GROSS_NOTIONAL_CLASSIFICATION);
            double dailyLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate,DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate,DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate,DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate,DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate,DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate,DAILY_SETTLEMENT_CLASSIFICATION);


            // The trade is a single-leg EUR/USD spot trade booked from the maker's side against
            // the taker, at the first bid rate.
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", makerOrg, makerTpForTaker, bidRates[0], spotDate);
            // Taking credit bilaterally between the taker and maker legal entities is expected to
            // draw on every intermediate PB relationship, not only on the direct pair.
            CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, trade);
            // If the take fails, none of the limit deltas below would hold, so the status is
            // asserted first.
            assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);

            // These are the same twelve readings taken after the take, in the same order as the
            // snapshots from before the trade.
            double aggregateLimitAfter0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate,GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate,GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate,GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate,GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate,GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate,GROSS_NOTIONAL_CLASSIFICATION);
            double dailyLimitAfter0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate,DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate,DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate,DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate,DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate,DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate,DAILY_SETTLEMENT_CLASSIFICATION);

            // Each aggregate check passes when the trade drew exactly tradeAmt from the gross
            // notional limit on that hop. For example, 1,000,000 before and 999,000 after gives
            // 1,000,000 - 999,000 - 1000 = 0, which is below CREDIT_CALCULATION_MINIMUM. The check
            // is a tolerance rather than plain equality because the amounts are doubles. It only
            // holds because every limit currency was forced to USD above, so a EUR/USD trade of
            // 1000 is drawn as 1000 in the limit currency.
            assertEquals("aggregateLimitBefore0=" + aggregateLimitBefore0 + ",aggregateLimitAfter0=" + aggregateLimitAfter0 + ",tradeAmt=" + tradeAmt,true, Math.abs(aggregateLimitBefore0 - aggregateLimitAfter0 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore1=" + aggregateLimitBefore1 + ",aggregateLimitAfter1=" + aggregateLimitAfter1 + ",tradeAmt=" + tradeAmt,true, Math.abs(aggregateLimitBefore1 - aggregateLimitAfter1 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore2=" + aggregateLimitBefore2 + ",aggregateLimitAfter2=" + aggregateLimitAfter2 + ",tradeAmt=" + tradeAmt,true, Math.abs(aggregateLimitBefore2 - aggregateLimitAfter2 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore3=" + aggregateLimitBefore3 + ",aggregateLimitAfter3=" + aggregateLimitAfter3 + ",tradeAmt=" + tradeAmt,true, Math.abs(aggregateLimitBefore3 - aggregateLimitAfter3 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore4=" + aggregateLimitBefore4 + ",aggregateLimitAfter4=" + aggregateLimitAfter4 + ",tradeAmt=" + tradeAmt,true, Math.abs(aggregateLimitBefore4 - aggregateLimitAfter4 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore5=" + aggregateLimitBefore5 + ",aggregateLimitAfter5=" + aggregateLimitAfter5 + ",tradeAmt=" + tradeAmt,true, Math.abs(aggregateLimitBefore5 - aggregateLimitAfter5 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);


            // The daily settlement checks use the same rule as the aggregate ones. The trade is
            // priced for spotDate and the limits are read for spotDate, so the full tradeAmt is
            // expected to come off that day's available daily limit on all six hops.
            assertEquals("dailyLimitBefore0=" +  dailyLimitBefore0 + ",dailyLimitAfter0=" +  dailyLimitAfter0 + ",tradeAmt=" + tradeAmt,true,Math.abs(dailyLimitBefore0 - dailyLimitAfter0 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore1=" +  dailyLimitBefore1 + ",dailyLimitAfter1=" +  dailyLimitAfter1 + ",tradeAmt=" + tradeAmt,true,Math.abs(dailyLimitBefore1 - dailyLimitAfter1 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore2=" +  dailyLimitBefore2 + ",dailyLimitAfter2=" +  dailyLimitAfter2 + ",tradeAmt=" + tradeAmt,true,Math.abs(dailyLimitBefore2 - dailyLimitAfter2 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore3=" +  dailyLimitBefore3 + ",dailyLimitAfter3=" +  dailyLimitAfter3 + ",tradeAmt=" + tradeAmt,true,Math.abs(dailyLimitBefore3 - dailyLimitAfter3 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore4=" +  dailyLimitBefore4 + ",dailyLimitAfter4=" +  dailyLimitAfter4 + ",tradeAmt=" + tradeAmt,true,Math.abs(dailyLimitBefore4 - dailyLimitAfter4 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore5=" +  dailyLimitBefore5 + ",dailyLimitAfter5=" +  dailyLimitAfter5 + ",tradeAmt=" + tradeAmt,true,Math.abs(dailyLimitBefore5 - dailyLimitAfter5 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);

            // Undoing the credit for the same trade should release the utilization recorded by the
            // take. The status is only logged; the restoration itself is asserted through the
            // limit values below.
            CreditWorkflowMessage undoCwm = creditMgr.undoBilateralCredit(takerLe, makerLe, trade);
            log("Message status after undo credit=" + undoCwm.getStatus());

            // check available limits after undo
            double aggregateLimitAfterUndo0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate,GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate,GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate,GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate,GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate,GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate,GROSS_NOTIONAL_CLASSIFICATION);
            double dailyLimitAfterUndo0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate,DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate,DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate,DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate,DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate,DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate,DAILY_SETTLEMENT_CLASSIFICATION);

            // available credit limit before the trade and after undo should now match
            assertEquals("aggregateLimitAfter0=" + aggregateLimitAfter0 + ",aggregateLimitAfterUndo0=" +  aggregateLimitAfterUndo0 + ",tradeAmt=" + tradeAmt,true,Math.abs(aggregateLimitBefore0 - aggregateLimitAfterUndo0) < CREDIT_CALCULATION_MINIMUM);
            // After the undo, each available limit is compared with its value before the trade,
            // not with its value after it. Restoring to within CREDIT_CALCULATION_MINIMUM shows
            // that the undo released exactly what the take consumed on every hop.
            assertEquals("aggregateLimitAfter1=" + aggregateLimitAfter1 + ",aggregateLimitAfterUndo1=" +  aggregateLimitAfterUndo1 + ",tradeAmt=" + tradeAmt,true,Math.abs(aggregateLimitBefore1 - aggregateLimitAfterUndo1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter2=" + aggregateLimitAfter2 + ",aggregateLimitAfterUndo2=" +  aggregateLimitAfterUndo2 + ",tradeAmt=" + tradeAmt,true,Math.abs(aggregateLimitBefore2 - aggregateLimitAfterUndo2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter3=" + aggregateLimitAfter3 + ",aggregateLimitAfterUndo3=" +  aggregateLimitAfterUndo3 + ",tradeAmt=" + tradeAmt,true,Math.abs(aggregateLimitBefore3 - aggregateLimitAfterUndo3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter4=" + aggregateLimitAfter4 + ",aggregateLimitAfterUndo4=" +  aggregateLimitAfterUndo4 + ",tradeAmt=" + tradeAmt,true,Math.abs(aggregateLimitBefore4 - aggregateLimitAfterUndo4) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter5=" + aggregateLimitAfter5 + ",aggregateLimitAfterUndo5=" +  aggregateLimitAfterUndo5 + ",tradeAmt=" + tradeAmt,true,Math.abs(aggregateLimitBefore5 - aggregateLimitAfterUndo5) < CREDIT_CALCULATION_MINIMUM);


            // The daily limits after the undo must likewise return to their values from before the
            // trade.
            assertEquals("dailyLimitAfter0=" +  dailyLimitAfter0 + ",dailyLimitAfterUndo0=" +  dailyLimitAfterUndo0 + ",tradeAmt=" + tradeAmt,true,Math.abs(dailyLimitBefore0 - dailyLimitAfterUndo0) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter1=" +  dailyLimitAfter1 + ",dailyLimitAfterUndo1=" +  dailyLimitAfterUndo1 + ",tradeAmt=" + tradeAmt,true,Math.abs(dailyLimitBefore1 - dailyLimitAfterUndo1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter2=" +  dailyLimitAfter2 + ",dailyLimitAfterUndo2=" +  dailyLimitAfterUndo2 + ",tradeAmt=" + tradeAmt,true,Math.abs(dailyLimitBefore2 - dailyLimitAfterUndo2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter3=" +  dailyLimitAfter3 + ",dailyLimitAfterUndo3=" +  dailyLimitAfterUndo3 + ",tradeAmt=" + tradeAmt,true,Math.abs(dailyLimitBefore3 - dailyLimitAfterUndo3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter4=" +  dailyLimitAfter4 + ",dailyLimitAfterUndo4=" +  dailyLimitAfterUndo4 + ",tradeAmt=" + tradeAmt,true,Math.abs(dailyLimitBefore4 - dailyLimitAfterUndo4) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter5=" +  dailyLimitAfter5 + ",dailyLimitAfterUndo5=" +  dailyLimitAfterUndo5 + ",tradeAmt=" + tradeAmt,true,Math.abs(dailyLimitBefore5 - dailyLimitAfterUndo5) < CREDIT_CALCULATION_MINIMUM);

            // Now disable credit checking and ensure that credit is disabled

            // disable credit for all orgs
            creditAdminSvc.setCreditEnabled(takerOrg, false);
            creditAdminSvc.setCreditEnabled(makerOrg, false);
            creditAdminSvc.setCreditEnabled(takerPbOrg, false);
            creditAdminSvc.setCreditEnabled(makerPbOrg, false);

            // disable credit for org and all TPs for all chain
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, false);
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, false);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, false);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMakerPb, false);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, false);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForMaker, false);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTaker, false);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTakerPb, false);
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, false);
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForMakerPb, false);

            // Every organization and every relationship in the chain is disabled at this point.
            // The bilateral check between the taker and maker legal entities must therefore report
            // credit as off.
            boolean enabled1 = CreditUtilizationManagerC.getInstance().isCreditEnabled(takerLe, makerLe);
            log("enabled1=" + enabled1);
            assertEquals("enabled1 should be false. enabled1=" + enabled1, enabled1, false);

            // Credit is switched back on only at the maker PB organization and its relationship
            // toward the taker PB, while everything else stays disabled. The next assertion
            // expects isCreditEnabled for the taker and maker entities to report true from that
            // single hop being enabled.
            creditAdminSvc.setCreditEnabled(makerPbOrg, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTakerPb, true);


            boolean enabled2 = CreditUtilizationManagerC.getInstance().isCreditEnabled(takerLe, makerLe);
            log("enabled2=" + enabled2);
            assertEquals("enabled2 should be true. enabled2=" + enabled2, enabled2, true);
        }
        catch (Exception e) {
            // Any exception in the flow fails the test, after printing the stack trace for
            // diagnosis.
            e.printStackTrace();
            fail();
        }
        finally {
            // re-enable credit for all orgs
            creditAdminSvc.setCreditEnabled(takerOrg, true);
            // Credit is re-enabled at every level whether the test passes or fails. This keeps the
            // shared organizations enabled for other tests that rely on them.
            creditAdminSvc.setCreditEnabled(makerOrg, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, true);

            // re-enable credit for org and all TPs for all chain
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
        }
    }

    // Enables prime brokerage credit on both sides, sets limits, takes and undoes a bilateral
    // credit, and checks the resulting available limits.
    public void testPrimeBrokerageCreditBothSidesEnabledWithSubscriptions() {
        try {
            init(fiUser);

            // Clears earlier utilization on all four orgs so the before/after differences below
            // reflect only this test's trade, not leftovers from other tests sharing these
            // fixtures.
            removeExistingCreditUtilizationEvents(takerOrg);
            removeExistingCreditUtilizationEvents(makerOrg);
            removeExistingCreditUtilizationEvents(takerPbOrg);
            removeExistingCreditUtilizationEvents(makerPbOrg);

            // Each relationship gets its own limit, offset by whole multiples of 1,000,000. With
            // these values the daily and aggregate limits are 1M (taker to takerPb), 2M (takerPb
            // to taker), 3M (takerPb to makerPb), 4M (makerPb to takerPb), 5M (makerPb to maker)
            // and 6M (maker to makerPb). Distinct values make a wrong-relationship lookup visible
            // in the logged numbers.
            double dailyLimit = 1000000.00;
            double aggregateLimit = 1000000.00;
            double dailyLimitOffset = 1000000.00;
            double aggregateLimitOffset = 1000000.00;
            // Each relationship gets both a daily-settlement limit and a gross-notional aggregate
            // limit, so one trade is checked against two independent classifications.
            setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
            setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit+dailyLimitOffset);
            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit+aggregateLimitOffset);
            setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit+2*dailyLimitOffset);
            setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit+2*aggregateLimitOffset);
            setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit+3*dailyLimitOffset);
            setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit+3*aggregateLimitOffset);
            setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit+4*dailyLimitOffset);
            setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit+4*aggregateLimitOffset);
            setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit+5*dailyLimitOffset);
            setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit+5*aggregateLimitOffset);


            // Credit is switched on at the organization level first. The counterparty-level
            // switches below are set for every pairing the bilateral and prime brokerage paths can
            // touch, including the direct taker/maker pairings.
            creditAdminSvc.setCreditEnabled(takerOrg, true);
            creditAdminSvc.setCreditEnabled(makerOrg, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, true);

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
            // Runs only after credit is enabled everywhere, so the prime brokerage wiring sees
            // enabled relationships.
            setupBothPBs();

            Currency usd = CurrencyFactory.getCurrency("USD");

            // The later assertions expect each available limit to drop by exactly tradeAmt, which
            // assumes every limit here is kept in USD. When an org's default limit currency is
            // something else, it is switched to USD and the org is reinitialized so the change
            // takes effect before any utilization is read.
            Currency limitCcy0 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerOrg, takerPbOrg, takerTpForTakerPb);
            if (!limitCcy0.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(takerOrg, usd);
                creditAdminSvc.reinitialize(takerOrg);
            }
            Currency limitCcy1 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, takerOrg, takerPbTpForTaker);
            if (!limitCcy1.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
                creditAdminSvc.reinitialize(takerPbOrg);
            }
            // The same org can be checked twice through different counterparties. Each check only
            // reinitializes when that relationship's currency is not already USD.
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

            //Setup Limit Currency pair cache
            Collection<String> ccyPairs = new ArrayList<String>();
            ccyPairs.add("EUR/USD");
            ccyPairs.add("EUR/GBP");
            ccyPairs.add("USD/CHF");
            ccyPairs.add("CAD/JPY");
            ccyPairs.add("USD/CHF");
            CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(takerLe, makerLe, ccyPairs);
            DealingLimitCollection subscriptions = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().getCreditLimitSubscriptions(takerLe, makerLe);
            log("subscriptions=" + subscriptions);
            // assertEquals on a boolean expression against true. A failure reports only the
            // message text.
            assertEquals("Subscriptions should not be null.", subscriptions != null, true);




            // Snapshot every relationship's available limit before the trade. The trade is checked
            // by differences from these values rather than by absolute amounts.
            double tradeAmt = 1000;
            double aggregateLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double dailyLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

            // A single-leg EUR/USD trade of 1000 at the first bid rate on the spot date, booked
            // with the maker org against the taker-facing trading party.
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", makerOrg, makerTpForTaker, bidRates[0], spotDate);
            // The bilateral take is expected to flow through both prime brokers, so all six
            // relationships listed above should be utilized by one call.
            CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, trade);
            log("cwm.status=" + cwm.getStatus() + ",dealingLimitCollection=" + cwm.getCreditLimitCollection());
            assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);
            assertEquals("Dealing Limit Collection should not be empty.", ((cwm.getCreditLimitCollection() != null) && (cwm.getCreditLimitCollection().getDealingLimits() != null)), true);

            //Test limit query
            FXDealingLimit usdChfLimit = ((FXDealingLimitCollection)cwm.getCreditLimitCollection()).getDealingLimit(CurrencyFactory.getCurrency("USD"), CurrencyFactory.getCurrency("CHF"));
            // The last argument is false for this query, and the returned limit is compared with
            // the one carried in the message.
            DealingLimit usdChfQueriedLimit = CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(takerLe, makerLe, spotDate, CurrencyFactory.getCurrency("USD"), CurrencyFactory.getCurrency("CHF"), false);
            log("USD/CHF limit=" + usdChfLimit + "queriedUsdChfLimit=" + usdChfQueriedLimit);
            assertEquals("USD/CHF limit should be not null", usdChfLimit != null, true);
            assertEquals("USD/CHF limit should have the same available bid limit. bidLimit=" +  usdChfLimit.getBidLimit(), Double.valueOf(usdChfLimit.getBidLimit()), Double.valueOf(usdChfQueriedLimit.getBidLimit()));
            assertEquals("USD/CHF limit should have the same available offer limit. offerLimit=" + usdChfLimit.getOfferLimit(), Double.valueOf(usdChfLimit.getOfferLimit()), Double.valueOf(usdChfQueriedLimit.getOfferLimit()));


            double aggregateLimitAfter0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double dailyLimitAfter0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

            // Each available limit must fall by exactly the trade amount, within
            // CREDIT_CALCULATION_MINIMUM. For example, with no prior utilization the
            // taker-to-takerPb aggregate goes from 1,000,000 to 999,000. A relationship that was
            // skipped or utilized twice shows a difference of 0 or 2000 and fails.
            assertEquals("aggregateLimitBefore0=" + aggregateLimitBefore0 + ",aggregateLimitAfter0=" + aggregateLimitAfter0 + ",tradeAmt=" + tradeAmt, true, Math.abs( aggregateLimitBefore0 - aggregateLimitAfter0 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore1=" + aggregateLimitBefore1 + ",aggregateLimitAfter1=" + aggregateLimitAfter1 + ",tradeAmt=" + tradeAmt, true, Math.abs( aggregateLimitBefore1 - aggregateLimitAfter1 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore2=" + aggregateLimitBefore2 + ",aggregateLimitAfter2=" + aggregateLimitAfter2 + ",tradeAmt=" + tradeAmt, true, Math.abs( aggregateLimitBefore2 - aggregateLimitAfter2 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore3=" + aggregateLimitBefore3 + ",aggregateLimitAfter3=" + aggregateLimitAfter3 + ",tradeAmt=" + tradeAmt, true, Math.abs( aggregateLimitBefore3 - aggregateLimitAfter3 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore4=" + aggregateLimitBefore4 + ",aggregateLimitAfter4=" + aggregateLimitAfter4 + ",tradeAmt=" + tradeAmt, true, Math.abs( aggregateLimitBefore4 - aggregateLimitAfter4 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore5=" + aggregateLimitBefore5 + ",aggregateLimitAfter5=" + aggregateLimitAfter5 + ",tradeAmt=" + tradeAmt, true, Math.abs( aggregateLimitBefore5 - aggregateLimitAfter5 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);

            // Daily-settlement limits follow the same rule, because the trade settles on spotDate,
            // the date being queried.
            assertEquals("dailyLimitBefore0=" + dailyLimitBefore0 + ",dailyLimitAfter0=" + dailyLimitAfter0 + ",tradeAmt=" + tradeAmt, true, Math.abs( dailyLimitBefore0 - dailyLimitAfter0 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore1=" + dailyLimitBefore1 + ",dailyLimitAfter1=" + dailyLimitAfter1 + ",tradeAmt=" + tradeAmt, true, Math.abs( dailyLimitBefore1 - dailyLimitAfter1 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore2=" + dailyLimitBefore2 + ",dailyLimitAfter2=" + dailyLimitAfter2 + ",tradeAmt=" + tradeAmt, true, Math.abs( dailyLimitBefore2 - dailyLimitAfter2 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore3=" + dailyLimitBefore3 + ",dailyLimitAfter3=" + dailyLimitAfter3 + ",tradeAmt=" + tradeAmt, true, Math.abs( dailyLimitBefore3 - dailyLimitAfter3 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore4=" + dailyLimitBefore4 + ",dailyLimitAfter4=" + dailyLimitAfter4 + ",tradeAmt=" + tradeAmt, true, Math.abs( dailyLimitBefore4 - dailyLimitAfter4 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore5=" + dailyLimitBefore5 + ",dailyLimitAfter5=" + dailyLimitAfter5 + ",tradeAmt=" + tradeAmt, true, Math.abs( dailyLimitBefore5 - dailyLimitAfter5 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);


            // Undo uses the same trade object, so it reverses exactly the utilization created
            // above.
            CreditWorkflowMessage undoCwm = creditMgr.undoBilateralCredit(takerLe, makerLe, trade);
            log("undoCwm.status=" + undoCwm.getStatus() + ",dealingLimitCollection=" + undoCwm.getCreditLimitCollection());
            assertEquals("Message success status=" + undoCwm.getStatus(), undoCwm.getStatus(), MessageStatus.SUCCESS);
            assertEquals("Dealing Limit Collection should not be empty.", ((undoCwm.getCreditLimitCollection() != null) && (undoCwm.getCreditLimitCollection().getDealingLimits() != null)), true);


            double aggregateLimitAfterUndo0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double dailyLimitAfterUndo0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

            // Compares against the pre-trade snapshot, not the post-trade value. A full undo must
            // return each limit to its original amount, for example 999,000 back to 1,000,000.
            assertEquals("aggregateLimitAfter0=" + aggregateLimitAfter0 + ",aggregateLimitAfterUndo0=" + aggregateLimitAfterUndo0 + ",tradeAmt=" + tradeAmt, true, Math.abs( aggregateLimitBefore0 - aggregateLimitAfterUndo0) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter1=" + aggregateLimitAfter1 + ",aggregateLimitAfterUndo1=" + aggregateLimitAfterUndo1 + ",tradeAmt=" + tradeAmt, true, Math.abs( aggregateLimitBefore1 - aggregateLimitAfterUndo1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter2=" + aggregateLimitAfter2 + ",aggregateLimitAfterUndo2=" + aggregateLimitAfterUndo2 + ",tradeAmt=" + tradeAmt, true, Math.abs( aggregateLimitBefore2 - aggregateLimitAfterUndo2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter3=" + aggregateLimitAfter3 + ",aggregateLimitAfterUndo3=" + aggregateLimitAfterUndo3 + ",tradeAmt=" + tradeAmt, true, Math.abs( aggregateLimitBefore3 - aggregateLimitAfterUndo3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter4=" + aggregateLimitAfter4 + ",aggregateLimitAfterUndo4=" + aggregateLimitAfterUndo4 + ",tradeAmt=" + tradeAmt, true, Math.abs( aggregateLimitBefore4 - aggregateLimitAfterUndo4) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter5=" + aggregateLimitAfter5 + ",aggregateLimitAfterUndo5=" + aggregateLimitAfterUndo5 + ",tradeAmt=" + tradeAmt, true, Math.abs( aggregateLimitBefore5 - aggregateLimitAfterUndo5) < CREDIT_CALCULATION_MINIMUM);

            // Daily limits must likewise be fully restored on the spot date.
            assertEquals("dailyLimitAfter0=" + dailyLimitAfter0 + ",dailyLimitAfterUndo0=" + dailyLimitAfterUndo0 + ",tradeAmt=" + tradeAmt, true, Math.abs( dailyLimitBefore0 - dailyLimitAfterUndo0) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter1=" + dailyLimitAfter1 + ",dailyLimitAfterUndo1=" + dailyLimitAfterUndo1 + ",tradeAmt=" + tradeAmt, true, Math.abs( dailyLimitBefore1 - dailyLimitAfterUndo1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter2=" + dailyLimitAfter2 + ",dailyLimitAfterUndo2=" + dailyLimitAfterUndo2 + ",tradeAmt=" + tradeAmt, true, Math.abs( dailyLimitBefore2 - dailyLimitAfterUndo2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter3=" + dailyLimitAfter3 + ",dailyLimitAfterUndo3=" + dailyLimitAfterUndo3 + ",tradeAmt=" + tradeAmt, true, Math.abs( dailyLimitBefore3 - dailyLimitAfterUndo3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter4=" + dailyLimitAfter4 + ",dailyLimitAfterUndo4=" + dailyLimitAfterUndo4 + ",tradeAmt=" + tradeAmt, true, Math.abs( dailyLimitBefore4 - dailyLimitAfterUndo4) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter5=" + dailyLimitAfter5 + ",dailyLimitAfterUndo5=" + dailyLimitAfterUndo5 + ",tradeAmt=" + tradeAmt, true, Math.abs( dailyLimitBefore5 - dailyLimitAfterUndo5) < CREDIT_CALCULATION_MINIMUM);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    /**
     * Main test case to check the prime brokerage credit functionality when both taker and maker LE has credit control enabled.
     */
    public void testPrimeBrokerageCreditBothSidesEnabledWithNettingAndSubscriptions()
    {
    	try {

			init(fiUser);

			// clear existing credit utilization events for all participants
    		removeExistingCreditUtilizationEvents(takerOrg);
    		removeExistingCreditUtilizationEvents(makerOrg);
    		removeExistingCreditUtilizationEvents(takerPbOrg);
    		removeExistingCreditUtilizationEvents(makerPbOrg);

    		// set limits
    		double dailyLimit = 1000000.0;
    		double aggregateLimit = 1000000.0;
    		double dailyLimitOffset = 1000000.0;
    		double aggregateLimitOffset = 1000000.0;

    		// enable credit for all participants
    		creditAdminSvc.setCreditEnabled(takerOrg, true);
    		creditAdminSvc.setCreditEnabled(makerOrg, true);
    		creditAdminSvc.setCreditEnabled(takerPbOrg, true);
    		creditAdminSvc.setCreditEnabled(makerPbOrg, true);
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

    		// set up Prime Brokerage structures
    		setupBothPBs();

    		// set limit currencies to USD if not USD already
    		Currency usd = CurrencyFactory.getCurrency("USD");

    		// Check each credit line's limit currency before setting limits, so the limit amounts
    		// below and the trade amount are read as USD amounts.
    		Currency limitCcy0 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerOrg, takerPbOrg, takerTpForTakerPb);
    		if(!limitCcy0.isSameAs(usd)){
    			creditAdminSvc.setDefaultLimitCurrency(takerOrg, usd);
    			// refresh credit manager state
	    		creditAdminSvc.reinitialize(takerOrg);
    		}

    		Currency limitCcy1 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, takerOrg, takerPbTpForTaker);
    		if(!limitCcy1.isSameAs(usd)){
    			creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
    			// refresh credit manager state
	    		creditAdminSvc.reinitialize(takerPbOrg);
    		}

    		// When the taker PB's limit currency is not USD, this branch sets takerPbOrg's default
    		// currency to USD a second time and reinitializes it again.
    		Currency limitCcy2 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, makerPbOrg, takerPbTpForMakerPb);
    		if(!limitCcy2.isSameAs(usd)){
    			creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
    			// refresh credit manager state
	    		creditAdminSvc.reinitialize(takerPbOrg);
    		}

    		Currency limitCcy3 = CreditUtilC.getCounterpartyCreditLimitCurrency(makerPbOrg, takerPbOrg, makerPbTpForTakerPb);
    		if(!limitCcy3.isSameAs(usd)){
    			creditAdminSvc.setDefaultLimitCurrency(makerPbOrg, usd);
    			// refresh credit manager state
	    		creditAdminSvc.reinitialize(makerPbOrg);
    		}

    		Currency limitCcy4 = CreditUtilC.getCounterpartyCreditLimitCurrency(makerOrg, makerPbOrg, makerTpForMakerPb);
    		if(!limitCcy4.isSameAs(usd)){
    			creditAdminSvc.setDefaultLimitCurrency(makerOrg, usd);
    			// refresh credit manager state
	    		creditAdminSvc.reinitialize(makerOrg);
    		}

    		// set limits of different types

    		setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, dailyLimit);
    		// Each credit line gets both a daily settlement limit and a gross notional aggregate
    		// limit, so one trade must reduce two separate utilizations on every line.
    		setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);

    		// Each credit line in the chain gets its own limit, one offset higher than the line
    		// before: 1,000,000 on the taker line, then 2,000,000, 3,000,000, 4,000,000, 5,000,000
    		// and 6,000,000 on the maker line. Distinct values make it obvious in the failure
    		// messages which line did not change.
    		setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, dailyLimit+dailyLimitOffset);
    		setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, aggregateLimit+aggregateLimitOffset);

    		setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, dailyLimit+(dailyLimitOffset*2));
    		setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, aggregateLimit+(aggregateLimitOffset*2));

    		setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, dailyLimit+(dailyLimitOffset*3));
    		setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, aggregateLimit+(aggregateLimitOffset*3));

    		setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, dailyLimit+(dailyLimitOffset*4));
    		setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, aggregateLimit+(aggregateLimitOffset*4));

    		setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, dailyLimit+(dailyLimitOffset*5));
    		setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, aggregateLimit+(aggregateLimitOffset*5));

    		// Subscribe to credit limit updates
    		Collection<String> ccyPairs = new ArrayList<String>();
    		ccyPairs.add("EUR/USD");
    		ccyPairs.add("EUR/GBP");
    		ccyPairs.add("USD/CHF");
    		ccyPairs.add("CAD/JPY");
    		// USD/CHF is added twice on purpose. The subscription must accept a duplicate currency
    		// pair, and the USD/CHF limit checked below has to appear in the response either way.
    		ccyPairs.add("USD/CHF");
    		// The subscription is for the taker/maker pair and covers pairs other than the one
    		// traded. This lets the response collection carry USD/CHF limits even though the trade
    		// is in EUR/USD.
    		CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(takerLe, makerLe, ccyPairs);

    		DealingLimitCollection subscriptions = CreditUtilizationManagerC.getInstance().
    				getCreditUtilizationCache().getCreditLimitSubscriptions(takerLe, makerLe);

    		log("subscriptions="+subscriptions);

    		assertEquals("Subscriptions should not be null.", subscriptions != null, true);


    		double tradeAmt = 1000;
			// Available credit is taken on all six credit lines before any trade. Every later
			// check is made relative to these values and not to the configured limits, so leftover
			// utilization that survived the cleanup does not break the test.
			double aggregateLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

			double dailyLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

    		// first trade
    		Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD",
    				makerOrg, makerTpForTaker, bidRates[0], spotDate);

    		// Bilateral credit is taken between the taker and maker legal entities only. The
    		// asserts below expect it to reach every line in the prime brokerage chain: taker to
    		// takerPB, takerPB to makerPB, makerPB to maker, and both reverse lines.
    		CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, trade);

    		log("cwm.status="+cwm.getStatus()+",dealingLimitCollection="+cwm.getCreditLimitCollection());

        	assertEquals("Message success status="+cwm.getStatus(), cwm.getStatus() , MessageStatus.SUCCESS);

        	// check if correct dealing limit collection is sent as response
        	assertEquals("Dealing Limit Collection should not be empty.", cwm.getCreditLimitCollection() != null && cwm.getCreditLimitCollection().getDealingLimits() != null, true);

        	// The USD/CHF limit in the response must equal a fresh query of the available limit,
        	// bid and offer alike. That shows the subscription response reflects state after the
        	// trade. The query is made in the maker-to-taker direction.
        	FXDealingLimit usdChfLimit = ((FXDealingLimitCollection)cwm.getCreditLimitCollection()).getDealingLimit(CurrencyFactory.getCurrency("USD"),
        			CurrencyFactory.getCurrency("CHF"));

        	DealingLimit usdChfQueriedLimit = CreditUtilizationManagerC.getInstance().
        			getAvailableBaseCurrencyBilateralCreditLimit(makerLe, takerLe, spotDate, CurrencyFactory.getCurrency("USD"),
        					CurrencyFactory.getCurrency("CHF"), true);

        	log("USD/CHF limit="+usdChfLimit+"queriedUsdChfLimit="+usdChfQueriedLimit);

        	assertEquals("USD/CHF limit should be not null", usdChfLimit != null, true);

        	assertEquals("USD/CHF limit should have the same available bid limit. bidLimit="+usdChfLimit.getBidLimit(), Double.valueOf(usdChfLimit.getBidLimit()), Double.valueOf(usdChfQueriedLimit.getBidLimit()));

        	assertEquals("USD/CHF limit should have the same available offer limit. offerLimit="+usdChfLimit.getOfferLimit(), Double.valueOf(usdChfLimit.getOfferLimit()), Double.valueOf(usdChfQueriedLimit.getOfferLimit()));

			double aggregateLimitAfter0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

			double dailyLimitAfter0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);


			// check available limits decremented
			assertEquals("aggregateLimitBefore0="+aggregateLimitBefore0+",aggregateLimitAfter0="+aggregateLimitAfter0+",tradeAmt="+tradeAmt, true,
					(Math.abs(aggregateLimitBefore0-aggregateLimitAfter0-tradeAmt) < CREDIT_CALCULATION_MINIMUM));
			assertEquals("aggregateLimitBefore1="+aggregateLimitBefore1+",aggregateLimitAfter1="+aggregateLimitAfter1+",tradeAmt="+tradeAmt, true,
					(Math.abs(aggregateLimitBefore1-aggregateLimitAfter1-tradeAmt) < CREDIT_CALCULATION_MINIMUM));
			assertEquals("aggregateLimitBefore2="+aggregateLimitBefore2+",aggregateLimitAfter2="+aggregateLimitAfter2+",tradeAmt="+tradeAmt, true,
					(Math.abs(aggregateLimitBefore2-aggregateLimitAfter2-tradeAmt) < CREDIT_CALCULATION_MINIMUM));
			assertEquals("aggregateLimitBefore3="+aggregateLimitBefore3+",aggregateLimitAfter3="+aggregateLimitAfter3+",tradeAmt="+tradeAmt, true,
					(Math.abs(aggregateLimitBefore3-aggregateLimitAfter3-tradeAmt) < CREDIT_CALCULATION_MINIMUM));
			assertEquals("aggregateLimitBefore4="+aggregateLimitBefore4+",aggregateLimitAfter4="+aggregateLimitAfter4+",tradeAmt="+tradeAmt, true,
					(Math.abs(aggregateLimitBefore4-aggregateLimitAfter4-tradeAmt) < CREDIT_CALCULATION_MINIMUM));
			assertEquals("aggregateLimitBefore5="+aggregateLimitBefore5+",aggregateLimitAfter5="+aggregateLimitAfter5+",tradeAmt="+tradeAmt, true,
					(Math.abs(aggregateLimitBefore5-aggregateLimitAfter5-tradeAmt) < CREDIT_CALCULATION_MINIMUM));

			assertEquals("dailyLimitBefore0="+dailyLimitBefore0+",dailyLimitAfter0="+dailyLimitAfter0+",tradeAmt="+tradeAmt, true,
					(Math.abs(dailyLimitBefore0-dailyLimitAfter0-tradeAmt) < CREDIT_CALCULATION_MINIMUM));
			assertEquals("dailyLimitBefore1="+dailyLimitBefore1+",dailyLimitAfter1="+dailyLimitAfter1+",tradeAmt="+tradeAmt, true,
					(Math.abs(dailyLimitBefore1-dailyLimitAfter1-tradeAmt) < CREDIT_CALCULATION_MINIMUM));
			assertEquals("dailyLimitBefore2="+dailyLimitBefore2+",dailyLimitAfter2="+dailyLimitAfter2+",tradeAmt="+tradeAmt, true,
					(Math.abs(dailyLimitBefore2-dailyLimitAfter2-tradeAmt) < CREDIT_CALCULATION_MINIMUM));
			assertEquals("dailyLimitBefore3="+dailyLimitBefore3+",dailyLimitAfter3="+dailyLimitAfter3+",tradeAmt="+tradeAmt, true,
					(Math.abs(dailyLimitBefore3-dailyLimitAfter3-tradeAmt) < CREDIT_CALCULATION_MINIMUM));
			assertEquals("dailyLimitBefore4="+dailyLimitBefore4+",dailyLimitAfter4="+dailyLimitAfter4+",tradeAmt="+tradeAmt, true,
					(Math.abs(dailyLimitBefore4-dailyLimitAfter4-tradeAmt) < CREDIT_CALCULATION_MINIMUM));
			assertEquals("dailyLimitBefore5="+dailyLimitBefore5+",dailyLimitAfter5="+dailyLimitAfter5+",tradeAmt="+tradeAmt, true,
					(Math.abs(dailyLimitBefore5-dailyLimitAfter5-tradeAmt) < CREDIT_CALCULATION_MINIMUM));

			// trade in the opposite direction
    		Trade trade1 = prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD",
    				makerOrg, makerTpForTaker, bidRates[0], spotDate);

    		CreditWorkflowMessage cwm1 = creditMgr.takeBilateralCredit(takerLe, makerLe, trade1);

    		log("cwm1.status="+cwm1.getStatus()+",dealingLimitCollection="+cwm1.getCreditLimitCollection());

        	assertEquals("Message success status="+cwm1.getStatus(), cwm1.getStatus() , MessageStatus.SUCCESS);

        	// check if correct dealing limit collection is sent as response
        	assertEquals("Dealing Limit Collection should not be empty.", cwm1.getCreditLimitCollection() != null &&
        			cwm1.getCreditLimitCollection().getDealingLimits() != null, true);

			double aggregateLimitAfterOppositeTrade0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterOppositeTrade1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterOppositeTrade2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterOppositeTrade3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterOppositeTrade4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterOppositeTrade5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

			double dailyLimitAfterOppositeTrade0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterOppositeTrade1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterOppositeTrade2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterOppositeTrade3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterOppositeTrade4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterOppositeTrade5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

			// check available limits are back to the values before the first trade
			assertEquals("aggregateLimitAfter0="+aggregateLimitAfter0+",aggregateLimitAfterOppositeTrade0="+aggregateLimitAfterOppositeTrade0+",tradeAmt="+tradeAmt, true,
					(Math.abs(aggregateLimitBefore0-aggregateLimitAfterOppositeTrade0) < CREDIT_CALCULATION_MINIMUM));
			assertEquals("aggregateLimitAfter1="+aggregateLimitAfter1+",aggregateLimitAfterOppositeTrade1="+aggregateLimitAfterOppositeTrade1+",tradeAmt="+tradeAmt, true,
					(Math.abs(aggregateLimitBefore1-aggregateLimitAfterOppositeTrade1) < CREDIT_CALCULATION_MINIMUM));
			assertEquals("aggregateLimitAfter2="+aggregateLimitAfter2+",aggregateLimitAfterOppositeTrade2="+aggregateLimitAfterOppositeTrade2+",tradeAmt="+tradeAmt, true,
					(Math.abs(aggregateLimitBefore2-aggregateLimitAfterOppositeTrade2) < CREDIT_CALCULATION_MINIMUM));
			assertEquals("aggregateLimitAfter3="+aggregateLimitAfter3+",aggregateLimitAfterOppositeTrade3="+aggregateLimitAfterOppositeTrade3+",tradeAmt="+tradeAmt, true,
					(Math.abs(aggregateLimitBefore3-aggregateLimitAfterOppositeTrade3) < CREDIT_CALCULATION_MINIMUM));
			assertEquals("aggregateLimitAfter4="+aggregateLimitAfter4+",aggregateLimitAfterOppositeTrade4="+aggregateLimitAfterOppositeTrade4+",tradeAmt="+tradeAmt, true,
					(Math.abs(aggregateLimitBefore4-aggregateLimitAfterOppositeTrade4) < CREDIT_CALCULATION_MINIMUM));
			assertEquals("aggregateLimitAfter5="+aggregateLimitAfter5+",aggregateLimitAfterOppositeTrade5="+aggregateLimitAfterOppositeTrade5+",tradeAmt="+tradeAmt, true,
					(Math.abs(aggregateLimitBefore5-aggregateLimitAfterOppositeTrade5) < CREDIT_CALCULATION_MINIMUM));

			// The daily settlement limit must also net back to its starting value. This requires
			// both trades to fall on the same settlement date, spotDate.
			assertEquals("dailyLimitAfter0="+dailyLimitAfter0+",dailyLimitAfterOppositeTrade0="+dailyLimitAfterOppositeTrade0+",tradeAmt="+tradeAmt, true,
					(Math.abs(dailyLimitBefore0-dailyLimitAfterOppositeTrade0) < CREDIT_CALCULATION_MINIMUM));
			assertEquals("dailyLimitAfter1="+dailyLimitAfter1+",dailyLimitAfterOppositeTrade1="+dailyLimitAfterOppositeTrade1+",tradeAmt="+tradeAmt, true,
					(Math.abs(dailyLimitBefore1-dailyLimitAfterOppositeTrade1) < CREDIT_CALCULATION_MINIMUM));
			assertEquals("dailyLimitAfter2="+dailyLimitAfter2+",dailyLimitAfterOppositeTrade2="+dailyLimitAfterOppositeTrade2+",tradeAmt="+tradeAmt, true,
					(Math.abs(dailyLimitBefore2-dailyLimitAfterOppositeTrade2) < CREDIT_CALCULATION_MINIMUM));
			assertEquals("dailyLimitAfter3="+dailyLimitAfter3+",dailyLimitAfterOppositeTrade3="+dailyLimitAfterOppositeTrade3+",tradeAmt="+tradeAmt, true,
					(Math.abs(dailyLimitBefore3-dailyLimitAfterOppositeTrade3) < CREDIT_CALCULATION_MINIMUM));
			assertEquals("dailyLimitAfter4="+dailyLimitAfter4+",dailyLimitAfterOppositeTrade4="+dailyLimitAfterOppositeTrade4+",tradeAmt="+tradeAmt, true,
					(Math.abs(dailyLimitBefore4-dailyLimitAfterOppositeTrade4) < CREDIT_CALCULATION_MINIMUM));
			assertEquals("dailyLimitAfter5="+dailyLimitAfter5+",dailyLimitAfterOppositeTrade5="+dailyLimitAfterOppositeTrade5+",tradeAmt="+tradeAmt, true,
					(Math.abs(dailyLimitBefore5-dailyLimitAfterOppositeTrade5) < CREDIT_CALCULATION_MINIMUM));

		}
		catch(Exception e)
		{
			// Any exception, including one from the setup calls, is turned into a plain test
			// failure. The stack trace printed here is the only record of the cause.
			e.printStackTrace();
			fail();
		}
    }

	////////// test credit limit subscription ////////////////
	// ---- Prime Brokerage ON! ---- Gross limit calculators for both PBs, both sides enabled ------ subscribe USD/CHF limit ----- EUR/USD taker hit takerOrg/makerTP ========
	public void testPrimeBrokerageCreditBothSidesEnabledFailureWithNettingAndSubscriptions() {
		try {
			init(fiUser);

			// Clear earlier utilization events for all four organizations so that each available
			// limit starts at the full line set below, not at what earlier tests left behind.
			removeExistingCreditUtilizationEvents(takerOrg);
			removeExistingCreditUtilizationEvents(makerOrg);
			removeExistingCreditUtilizationEvents(takerPbOrg);
			removeExistingCreditUtilizationEvents(makerPbOrg);

			final double dailyLimit = 6000000;
			final double aggregateLimit = 6000000;
			final double dailyLimitOffset = 1000000;
			final double aggregateLimitOffset = 1000000;

			// Enable credit for all organizations and their trading party roles.
			creditAdminSvc.setCreditEnabled(takerOrg, true);
			creditAdminSvc.setCreditEnabled(makerOrg, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, true);
			creditAdminSvc.setCreditEnabled(makerPbOrg, true);

			// Credit must be enabled on each org-to-counterparty relationship, as well as on the
			// organizations above, for every leg in the chain to be checked.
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

			// Set up the prime brokerage network.
			setupBothPBs();

			Currency usd = CurrencyFactory.getCurrency("USD");

			// Make sure each organization uses USD as its limit currency, since the test limits are in USD.
			Currency limitCcy0 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerOrg, takerPbOrg, takerTpForTakerPb);
			// The limits are plain USD amounts, so each org's limit currency must be USD.
			// Otherwise the configured values would be read in another currency. reinitialize
			// follows each change so the new default currency is applied.
			if (!limitCcy0.isSameAs(usd)) {
				creditAdminSvc.setDefaultLimitCurrency(takerOrg, usd);
				creditAdminSvc.reinitialize(takerOrg);
			}

			Currency limitCcy1 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, takerOrg, takerPbTpForTaker);
			if (!limitCcy1.isSameAs(usd)) {
				creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
				creditAdminSvc.reinitialize(takerPbOrg);
			}

			// takerPbOrg is checked a second time against its maker-PB relationship. After the
			// change above this check normally passes, and nothing is done again.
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

			// Set the daily settlement and gross notional limits; each further counterparty gets one more offset less.
			setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
			setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);

			// The lines along the chain are 6M, 5M, 4M, 3M, 2M and 1M, in order from the taker's
			// line to the maker's line. Each value is dailyLimit or aggregateLimit minus n times
			// the offset.
			setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit - dailyLimitOffset);
			setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit - aggregateLimitOffset);

			setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit - dailyLimitOffset*2);
			setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit - aggregateLimitOffset*2);

			setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit - dailyLimitOffset*3);
			setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit - aggregateLimitOffset*3);

			setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit - dailyLimitOffset*4);
			setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit - aggregateLimitOffset*4);

			// This is the smallest line in the chain: 6,000,000 - 5 * 1,000,000 = 1,000,000, which
			// is below the 2,000,000 trade amount used later.
			setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit - dailyLimitOffset*5);
			setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit - aggregateLimitOffset*5);

			// subscribe bilateral credit lines
			Collection<String> ccyPairs = new ArrayList<String>();
			ccyPairs.add("EUR/USD");
			ccyPairs.add("EUR/GBP");
			ccyPairs.add("USD/CHF");
			ccyPairs.add("CAD/JPY");
			// USD/CHF appears twice, so the subscription call also gets a duplicate currency pair.
			// The list is passed as it is.
			ccyPairs.add("USD/CHF");
			// Subscribe before taking credit, so the workflow message can return limits for all
			// the subscribed pairs.
			CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(takerLe, makerLe, ccyPairs);
			DealingLimitCollection subscriptions = CreditUtilizationManagerC
					.getInstance().getCreditUtilizationCache().getCreditLimitSubscriptions(takerLe, makerLe);
			log("subscriptions=" + subscriptions);
			assertEquals("Subscriptions should not be null.", (subscriptions != null), true);

			double tradeAmt = 2000000.0;

			/* Before limit */
			double aggregateLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double dailyLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

			// A 2,000,000 EUR/USD trade is larger than the 1,000,000 maker-to-maker-PB line, so
			// takeBilateralCredit is expected to fail at that step of the chain.
			Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", makerOrg, makerTpForTaker, bidRates[0], spotDate);

			// take bilateral credit
			CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, trade);
			log("cwm.status=" + cwm.getStatus() + ",dealingLimitCollection=" + cwm.getCreditLimitCollection());
			// The take is expected to fail because of the 1,000,000 maker line.
			assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.FAILURE);
			assertEquals("Dealing Limit Collection should not be empty.", (cwm.getCreditLimitCollection() != null) && (cwm.getCreditLimitCollection().getDealingLimits() != null), true);
			// Even when the take fails, the returned collection must still hold the subscribed
			// USD/CHF limit, not only the EUR/USD pair that was traded.
			FXDealingLimit usdChfLimit = ((FXDealingLimitCollection) cwm.getCreditLimitCollection()).getDealingLimit(CurrencyFactory.getCurrency("USD"), CurrencyFactory.getCurrency("CHF"));
			DealingLimit usdChfQueriedLimit = CreditUtilizationManagerC.getInstance()
					.getAvailableBaseCurrencyBilateralCreditLimit(takerLe, makerLe, spotDate, CurrencyFactory.getCurrency("USD"), CurrencyFactory.getCurrency("CHF"), false);
			log("USD/CHF limit=" + usdChfLimit + "queriedUsdChfLimit=" + usdChfQueriedLimit);
			assertEquals("USD/CHF limit should be not null", (usdChfLimit != null), true);
			// The limit carried on the failed message must match a fresh query for the same pair
			// and date, on the bid side and on the offer side.
			assertEquals("USD/CHF limit should have the same available bid limit. bidLimit=" + usdChfLimit.getBidLimit(), Double.valueOf(usdChfLimit.getBidLimit()),
					Double.valueOf(usdChfQueriedLimit.getBidLimit()));
			assertEquals("USD/CHF limit should have the same available offer limit. offerLimit=" + usdChfLimit.getOfferLimit(), Double.valueOf(usdChfLimit.getOfferLimit()),
					Double.valueOf(usdChfQueriedLimit.getOfferLimit()));

			/* After limit */
			double aggregateLimitAfter0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double dailyLimitAfter0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

			// A failed take must not use any credit. Every line, aggregate and daily, must stay at
			// its earlier value within CREDIT_CALCULATION_MINIMUM.
			assertEquals("aggregateLimitBefore0=" + aggregateLimitBefore0 + ",aggregateLimitAfter0=" + aggregateLimitAfter0 + ",tradeAmt=" + tradeAmt, true,
					Math.abs(aggregateLimitBefore0 - aggregateLimitAfter0) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore1=" + aggregateLimitBefore1 + ",aggregateLimitAfter1=" + aggregateLimitAfter1 + ",tradeAmt=" + tradeAmt, true,
					Math.abs(aggregateLimitBefore1 - aggregateLimitAfter1) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore2=" + aggregateLimitBefore2 + ",aggregateLimitAfter2=" + aggregateLimitAfter2 + ",tradeAmt=" + tradeAmt, true,
					Math.abs(aggregateLimitBefore2 - aggregateLimitAfter2) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore3=" + aggregateLimitBefore3 + ",aggregateLimitAfter3=" + aggregateLimitAfter3 + ",tradeAmt=" + tradeAmt, true,
					Math.abs(aggregateLimitBefore3 - aggregateLimitAfter3) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore4=" + aggregateLimitBefore4 + ",aggregateLimitAfter4=" + aggregateLimitAfter4 + ",tradeAmt=" + tradeAmt, true,
					Math.abs(aggregateLimitBefore4 - aggregateLimitAfter4) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore5=" + aggregateLimitBefore5 + ",aggregateLimitAfter5=" + aggregateLimitAfter5 + ",tradeAmt=" + tradeAmt, true,
					Math.abs(aggregateLimitBefore5 - aggregateLimitAfter5) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore0=" + dailyLimitBefore0 + ",dailyLimitAfter0=" + dailyLimitAfter0 + ",tradeAmt=" + tradeAmt, true,
					Math.abs(dailyLimitBefore0 - dailyLimitAfter0) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore1=" + dailyLimitBefore1 + ",dailyLimitAfter1=" + dailyLimitAfter1 + ",tradeAmt=" + tradeAmt, true,
					Math.abs(dailyLimitBefore1 - dailyLimitAfter1) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore2=" + dailyLimitBefore2 + ",dailyLimitAfter2=" + dailyLimitAfter2 + ",tradeAmt=" + tradeAmt, true,
					Math.abs(dailyLimitBefore2 - dailyLimitAfter2) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore3=" + dailyLimitBefore3 + ",dailyLimitAfter3=" + dailyLimitAfter3 + ",tradeAmt=" + tradeAmt, true,
					Math.abs(dailyLimitBefore3 - dailyLimitAfter3) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore4=" + dailyLimitBefore4 + ",dailyLimitAfter4=" + dailyLimitAfter4 + ",tradeAmt=" + tradeAmt, true,
					Math.abs(dailyLimitBefore4 - dailyLimitAfter4) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore5=" + dailyLimitBefore5 + ",dailyLimitAfter5=" + dailyLimitAfter5 + ",tradeAmt=" + tradeAmt, true,
					Math.abs(dailyLimitBefore5 - dailyLimitAfter5) < CREDIT_CALCULATION_MINIMUM);

		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
	}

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
	// FI side disabled - Bilateral prime brokerage credit with subscriptions
	public void testPrimeBrokerageCreditFISideDisabledWithSubscriptions()
	{
		try{


			// Utilization events from earlier runs are cleared for all four orgs so that every
			// before/after difference below comes only from this test's trade.
			init(fiUser);
			removeExistingCreditUtilizationEvents(takerOrg);
			removeExistingCreditUtilizationEvents(makerOrg);
			removeExistingCreditUtilizationEvents(takerPbOrg);
			removeExistingCreditUtilizationEvents(makerPbOrg);

			// Each line below gets its own limit by adding a different multiple of the offset, so
			// a failing assertion shows from the printed value which line was hit: 1M, 2M, 3M, up
			// to 7M.
			double dailyLimit = 1000000d, aggregateLimit = 1000000d;
			double dailyLimitOffset = 1000000d, aggregateLimitOffset = 1000000d;

			// Credit is switched on both per org and per counterparty; a line that stays disabled
			// would not be utilized and would wrongly pass the "unchanged" checks.
			creditAdminSvc.setCreditEnabled(takerOrg, true);
			creditAdminSvc.setCreditEnabled(makerOrg, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, true);
			creditAdminSvc.setCreditEnabled(makerPbOrg, true);
			// Every relationship read back below is enabled here, including both prime broker
			// legs, so "unchanged" results come from the workflow, not from disabled credit.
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

			// Switches to the maker-only prime broker arrangement this test is about; the finally
			// block puts both prime brokers back so later tests in the suite see the usual setup.
			setupMakerPBOnly();

			Currency usd = CurrencyFactory.getCurrency("USD");

			// The assertions compare available limits against tradeAmt directly, which relies on
			// every limit being in USD. Each line whose limit currency differs gets USD as its org
			// default, and the org is reinitialized so the change takes effect.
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

			// The takerPb org was already switched to USD above if needed, so this branch only
			// runs if that line still reports another currency.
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

			//taker setup
			setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
			// Taker to its prime broker: 1M daily and 1M aggregate. Both classifications are set
			// on every line so the daily and aggregate checks each have a known starting point.
			setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);

			//taker pb setup
			setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR,
					dailyLimit + dailyLimitOffset);
			// Taker prime broker lines: 2M toward the taker and 3M toward the maker prime broker.
			setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR,
					aggregateLimit + aggregateLimitOffset);
			setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR,
					dailyLimit + dailyLimitOffset * 2);
			setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR,
					aggregateLimit + aggregateLimitOffset * 2);

			//maker pb setup
			setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR,
					dailyLimit + dailyLimitOffset * 3);
			setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR,
					aggregateLimit + aggregateLimitOffset * 3);
			setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR,
					dailyLimit + dailyLimitOffset * 4);
			setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR,
					aggregateLimit + aggregateLimitOffset * 4);

			//maker setup
			setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR,
					dailyLimit + dailyLimitOffset * 5);
			setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR,
					aggregateLimit + aggregateLimitOffset * 5);

			// The prime broker lines toward the opposite end customer share the 6x offset, giving
			// 7M on both sides.
			setCalcAndLimit(takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR,
					dailyLimit + dailyLimitOffset * 6);
			setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR,
					aggregateLimit + aggregateLimitOffset * 6);
			setCalcAndLimit(makerPbOrg, makerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR,
					dailyLimit + dailyLimitOffset * 6);
			setCalcAndLimit(makerPbOrg, makerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR,
					aggregateLimit + aggregateLimitOffset * 6);

			// Direct taker/maker lines keep the base 1M for both daily and aggregate, so they
			// differ from every prime broker line.
			setCalcAndLimit(makerOrg, makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR,
					aggregateLimit);
			setCalcAndLimit(takerOrg, takerTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR,
					aggregateLimit);

			setCalcAndLimit(makerOrg, makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR,
					aggregateLimit);
			setCalcAndLimit(takerOrg, takerTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR,
					aggregateLimit);
			
			Collection<String> ccyPairs = new ArrayList<String>();
			ccyPairs.add("EUR/USD");
			ccyPairs.add("EUR/GBP");
			ccyPairs.add("USD/CHF");
			ccyPairs.add("CAD/JPY");
			
			//same pair as above, added again as a duplicate
			ccyPairs.add("USD/CHF");

			// USD/CHF is listed twice on purpose; subscribing must accept a duplicate pair, and
			// the only check made is that subscriptions come back non-null.
			CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(takerLe, makerLe, ccyPairs);

			DealingLimitCollection subscriptions = CreditUtilizationManagerC.getInstance()
				.getCreditUtilizationCache().getCreditLimitSubscriptions(takerLe, makerLe);

			log("subscriptions=" + subscriptions);

			// Comparing the condition to true only checks that the value is present; the contents
			// are logged, not asserted.
			assertEquals("Subscriptions should not be null.", subscriptions != null, true);

			double tradeAmt = 1000d;

			// The before values are taken for the spot date, the same date the trade settles on,
			// so that the daily settlement lines can see the trade.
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

			// A 1000 EUR/USD single-leg trade with the maker, at the first bid rate, settling on
			// spot date.
			Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", makerOrg, makerTpForTaker, bidRates[0],
					spotDate);
			CreditWorkflowMessage cwm =	creditMgr.takeBilateralCredit(takerLe, makerLe, trade);

			log("cwm.status=" + cwm.getStatus() + ",dealingLimitCollection=" + cwm.getCreditLimitCollection());
			// A take that does not return SUCCESS stops the test here, before any limit is
			// compared.
			assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);
			assertEquals("Dealing Limit Collection should not be empty.",
					cwm.getCreditLimitCollection() != null && cwm.getCreditLimitCollection().getDealingLimits() != null, true);

			// USD/CHF is a subscribed pair but not the traded one. The limit carried in the
			// workflow message must match a fresh query for the same pair, so the message reflects
			// current availability and not a cached copy.
			FXDealingLimit usdChfLimit = ((FXDealingLimitCollection)cwm.getCreditLimitCollection()).getDealingLimit(CurrencyFactory.getCurrency("USD"), CurrencyFactory.getCurrency("CHF"));

			DealingLimit usdChfQueriedLimit = CreditUtilizationManagerC.getInstance()
				.getAvailableBaseCurrencyBilateralCreditLimit(takerLe, makerLe,
				spotDate, CurrencyFactory.getCurrency("USD"), CurrencyFactory.getCurrency("CHF"), false);

			log("USD/CHF limit=" + usdChfLimit + "queriedUsdChfLimit=" + usdChfQueriedLimit);

			assertEquals("USD/CHF limit should be not null", usdChfLimit != null, true);
			// Exact equality on doubles: both values are expected to come from the same
			// calculation, so no tolerance is applied.
			assertEquals("USD/CHF limit should have the same available bid limit. bidLimit=" + usdChfLimit.getBidLimit(),
					Double.valueOf(usdChfLimit.getBidLimit()), Double.valueOf(usdChfQueriedLimit.getBidLimit()));
			assertEquals("USD/CHF limit should have the same available offer limit. offerLimit=" + usdChfLimit.getOfferLimit(),
					Double.valueOf(usdChfLimit.getOfferLimit()), Double.valueOf(usdChfQueriedLimit.getOfferLimit()));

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

			// Lines 0 to 4, 7 and 8 must not move after the trade: neither the taker's own prime
			// broker lines nor the maker's direct line to the taker take any utilization in this
			// setup.
			assertEquals("aggregateLimitBefore0="+aggregateLimitBefore0+",aggregateLimitAfter0="+aggregateLimitAfter0+",tradeAmt="+tradeAmt,
				true,Math.abs(aggregateLimitBefore0-aggregateLimitAfter0)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("aggregateLimitBefore1="+aggregateLimitBefore1+",aggregateLimitAfter1="+aggregateLimitAfter1+",tradeAmt="+tradeAmt,
				true,Math.abs(aggregateLimitBefore1-aggregateLimitAfter1)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("aggregateLimitBefore2="+aggregateLimitBefore2+",aggregateLimitAfter2="+aggregateLimitAfter2+",tradeAmt="+tradeAmt,
				true,Math.abs(aggregateLimitBefore2-aggregateLimitAfter2)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("aggregateLimitBefore3="+aggregateLimitBefore3+",aggregateLimitAfter3="+aggregateLimitAfter3+",tradeAmt="+tradeAmt,
				true,Math.abs(aggregateLimitBefore3-aggregateLimitAfter3)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("aggregateLimitBefore4="+aggregateLimitBefore4+",aggregateLimitAfter4="+aggregateLimitAfter4+",tradeAmt="+tradeAmt,
				true,Math.abs(aggregateLimitBefore4-aggregateLimitAfter4)<CREDIT_CALCULATION_MINIMUM);

			// Only lines 5, 6 and 9 must drop by exactly tradeAmt: maker toward its prime broker,
			// taker toward maker, and the maker prime broker toward the taker.
			// CREDIT_CALCULATION_MINIMUM absorbs floating point error. For example, 6,000,000
			// before gives 5,999,000 after.
			assertEquals("aggregateLimitBefore5="+aggregateLimitBefore5+",aggregateLimitAfter5="+aggregateLimitAfter5+",tradeAmt="+tradeAmt,
				true,Math.abs(aggregateLimitBefore5-aggregateLimitAfter5-tradeAmt)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("aggregateLimitBefore6="+aggregateLimitBefore6+",aggregateLimitAfter6="+aggregateLimitAfter6+",tradeAmt="+tradeAmt,
				true,Math.abs(aggregateLimitBefore6-aggregateLimitAfter6-tradeAmt)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("aggregateLimitBefore7="+aggregateLimitBefore7+",aggregateLimitAfter7="+aggregateLimitAfter7+",tradeAmt="+tradeAmt,
				true,Math.abs(aggregateLimitBefore7-aggregateLimitAfter7)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("aggregateLimitBefore8="+aggregateLimitBefore8+",aggregateLimitAfter8="+aggregateLimitAfter8+",tradeAmt="+tradeAmt,
				true,Math.abs(aggregateLimitBefore8-aggregateLimitAfter8)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("aggregateLimitBefore9="+aggregateLimitBefore9+",aggregateLimitAfter9="+aggregateLimitAfter9+",tradeAmt="+tradeAmt,
				true,Math.abs(aggregateLimitBefore9-aggregateLimitAfter9-tradeAmt)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitBefore0="+dailyLimitBefore0+",dailyLimitAfter0="+dailyLimitAfter0+",tradeAmt="+tradeAmt,
				true,Math.abs(dailyLimitBefore0-dailyLimitAfter0)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitBefore1="+dailyLimitBefore1+",dailyLimitAfter1="+dailyLimitAfter1+",tradeAmt="+tradeAmt,
				true,Math.abs(dailyLimitBefore1-dailyLimitAfter1)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitBefore2="+dailyLimitBefore2+",dailyLimitAfter2="+dailyLimitAfter2+",tradeAmt="+tradeAmt,
				true,Math.abs(dailyLimitBefore2-dailyLimitAfter2)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitBefore3="+dailyLimitBefore3+",dailyLimitAfter3="+dailyLimitAfter3+",tradeAmt="+tradeAmt,
				true,Math.abs(dailyLimitBefore3-dailyLimitAfter3)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitBefore4="+dailyLimitBefore4+",dailyLimitAfter4="+dailyLimitAfter4+",tradeAmt="+tradeAmt,
				true,Math.abs(dailyLimitBefore4-dailyLimitAfter4)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitBefore5="+dailyLimitBefore5+",dailyLimitAfter5="+dailyLimitAfter5+",tradeAmt="+tradeAmt,
				true,Math.abs(dailyLimitBefore5-dailyLimitAfter5-tradeAmt)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitBefore6="+dailyLimitBefore6+",dailyLimitAfter6="+dailyLimitAfter6+",tradeAmt="+tradeAmt,
				true,Math.abs(dailyLimitBefore6-dailyLimitAfter6-tradeAmt)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitBefore7="+dailyLimitBefore7+",dailyLimitAfter7="+dailyLimitAfter7+",tradeAmt="+tradeAmt,
				true,Math.abs(dailyLimitBefore7-dailyLimitAfter7)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitBefore8="+dailyLimitBefore8+",dailyLimitAfter8="+dailyLimitAfter8+",tradeAmt="+tradeAmt,
				true,Math.abs(dailyLimitBefore8-dailyLimitAfter8)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitBefore9="+dailyLimitBefore9+",dailyLimitAfter9="+dailyLimitAfter9+",tradeAmt="+tradeAmt,
				true,Math.abs(dailyLimitBefore9-dailyLimitAfter9-tradeAmt)<CREDIT_CALCULATION_MINIMUM);

			// The undo must give back exactly what the take used on the same trade object. The
			// USD/CHF message limit is checked against a fresh query again.
			CreditWorkflowMessage undoCwm =	creditMgr.undoBilateralCredit(takerLe, makerLe, trade);

			log("undoCwm.status=" + undoCwm.getStatus() + ",dealingLimitCollection=" + undoCwm.getCreditLimitCollection());
			assertEquals("Message success status=" + undoCwm.getStatus(), undoCwm.getStatus(), MessageStatus.SUCCESS);
			assertEquals("Dealing Limit Collection should not be empty.",
					undoCwm.getCreditLimitCollection() != null && undoCwm.getCreditLimitCollection().getDealingLimits() != null, true);

			FXDealingLimit usdChfLimit1 = ((FXDealingLimitCollection)undoCwm.getCreditLimitCollection()).getDealingLimit(CurrencyFactory.getCurrency("USD"),
					CurrencyFactory.getCurrency("CHF"));

			DealingLimit usdChfQueriedLimit1 = CreditUtilizationManagerC.getInstance()
				.getAvailableBaseCurrencyBilateralCreditLimit(takerLe, makerLe,
				spotDate, CurrencyFactory.getCurrency("USD"), CurrencyFactory.getCurrency("CHF"), false);

			log("USD/CHF limit after undo=" + usdChfLimit1 + "queriedUsdChfLimitAfterUndo=" + usdChfQueriedLimit1);

			assertEquals("USD/CHF limit should be not null", usdChfLimit1 != null, true);
			assertEquals("USD/CHF limit1 should have the same available bid limit. bidLimit=" + usdChfLimit1.getBidLimit(),
					Double.valueOf(usdChfLimit1.getBidLimit()), Double.valueOf(usdChfQueriedLimit1.getBidLimit()));
			assertEquals("USD/CHF limit1 should have the same available offer limit. offerLimit=" + usdChfLimit1.getOfferLimit(),
					Double.valueOf(usdChfLimit1.getOfferLimit()), Double.valueOf(usdChfQueriedLimit1.getOfferLimit()));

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

			// Each check compares the state after undo with the state before the trade, not after
			// it, so every line must return to its original value. The messages print the
			// after-trade value for diagnosis.
			assertEquals("aggregateLimitAfter0="+aggregateLimitAfter0+",aggregateLimitAfterUndo0="+aggregateLimitAfterUndo0+",tradeAmt="+tradeAmt,
				true,Math.abs(aggregateLimitBefore0-aggregateLimitAfterUndo0)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("aggregateLimitAfter1="+aggregateLimitAfter1+",aggregateLimitAfterUndo1="+aggregateLimitAfterUndo1+",tradeAmt="+tradeAmt,
				true,Math.abs(aggregateLimitBefore1-aggregateLimitAfterUndo1)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("aggregateLimitAfter2="+aggregateLimitAfter2+",aggregateLimitAfterUndo2="+aggregateLimitAfterUndo2+",tradeAmt="+tradeAmt,
				true,Math.abs(aggregateLimitBefore2-aggregateLimitAfterUndo2)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("aggregateLimitAfter3="+aggregateLimitAfter3+",aggregateLimitAfterUndo3="+aggregateLimitAfterUndo3+",tradeAmt="+tradeAmt,
				true,Math.abs(aggregateLimitBefore3-aggregateLimitAfterUndo3)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("aggregateLimitAfter4="+aggregateLimitAfter4+",aggregateLimitAfterUndo4="+aggregateLimitAfterUndo4+",tradeAmt="+tradeAmt,
				true,Math.abs(aggregateLimitBefore4-aggregateLimitAfterUndo4)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("aggregateLimitAfter5="+aggregateLimitAfter5+",aggregateLimitAfterUndo5="+aggregateLimitAfterUndo5+",tradeAmt="+tradeAmt,
				true,Math.abs(aggregateLimitBefore5-aggregateLimitAfterUndo5)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("aggregateLimitAfter6="+aggregateLimitAfter6+",aggregateLimitAfterUndo6="+aggregateLimitAfterUndo6+",tradeAmt="+tradeAmt,
				true,Math.abs(aggregateLimitBefore6-aggregateLimitAfterUndo6)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("aggregateLimitAfter7="+aggregateLimitAfter7+",aggregateLimitAfterUndo7="+aggregateLimitAfterUndo7+",tradeAmt="+tradeAmt,
				true,Math.abs(aggregateLimitBefore7-aggregateLimitAfterUndo7)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("aggregateLimitAfter8="+aggregateLimitAfter8+",aggregateLimitAfterUndo8="+aggregateLimitAfterUndo8+",tradeAmt="+tradeAmt,
				true,Math.abs(aggregateLimitBefore8-aggregateLimitAfterUndo8)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("aggregateLimitAfter9="+aggregateLimitAfter9+",aggregateLimitAfterUndo9="+aggregateLimitAfterUndo9+",tradeAmt="+tradeAmt,
				true,Math.abs(aggregateLimitBefore9-aggregateLimitAfterUndo9)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitAfter0="+dailyLimitAfter0+",dailyLimitAfterUndo0="+dailyLimitAfterUndo0+",tradeAmt="+tradeAmt,
				true,Math.abs(dailyLimitBefore0-dailyLimitAfterUndo0)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitAfter1="+dailyLimitAfter1+",dailyLimitAfterUndo1="+dailyLimitAfterUndo1+",tradeAmt="+tradeAmt,
				true,Math.abs(dailyLimitBefore1-dailyLimitAfterUndo1)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitAfter2="+dailyLimitAfter2+",dailyLimitAfterUndo2="+dailyLimitAfterUndo2+",tradeAmt="+tradeAmt,
				true,Math.abs(dailyLimitBefore2-dailyLimitAfterUndo2)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitAfter3="+dailyLimitAfter3+",dailyLimitAfterUndo3="+dailyLimitAfterUndo3+",tradeAmt="+tradeAmt,
				true,Math.abs(dailyLimitBefore3-dailyLimitAfterUndo3)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitAfter4="+dailyLimitAfter4+",dailyLimitAfterUndo4="+dailyLimitAfterUndo4+",tradeAmt="+tradeAmt,
				true,Math.abs(dailyLimitBefore4-dailyLimitAfterUndo4)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitAfter5="+dailyLimitAfter5+",dailyLimitAfterUndo5="+dailyLimitAfterUndo5+",tradeAmt="+tradeAmt,
				true,Math.abs(dailyLimitBefore5-dailyLimitAfterUndo5)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitAfter6="+dailyLimitAfter6+",dailyLimitAfterUndo6="+dailyLimitAfterUndo6+",tradeAmt="+tradeAmt,
				true,Math.abs(dailyLimitBefore6-dailyLimitAfterUndo6)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitAfter7="+dailyLimitAfter7+",dailyLimitAfterUndo7="+dailyLimitAfterUndo7+",tradeAmt="+tradeAmt,
				true,Math.abs(dailyLimitBefore7-dailyLimitAfterUndo7)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitAfter8="+dailyLimitAfter8+",dailyLimitAfterUndo8="+dailyLimitAfterUndo8+",tradeAmt="+tradeAmt,
				true,Math.abs(dailyLimitBefore8-dailyLimitAfterUndo8)<CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitAfter9="+dailyLimitAfter9+",dailyLimitAfterUndo9="+dailyLimitAfterUndo9+",tradeAmt="+tradeAmt,
				true,Math.abs(dailyLimitBefore9-dailyLimitAfterUndo9)<CREDIT_CALCULATION_MINIMUM);


		}catch(Exception e){
			// Any exception, including one thrown during setup, fails the test after its stack
			// trace is printed.
			e.printStackTrace();
			fail();
			
		}finally{
			// Runs even on failure, so the maker-only prime broker setup never leaks into other
			// tests.
			setupBothPBs();
			
		}
	}
	
	/**
	 * Maker and potentially taker PBs disabled.
	 */
    public void testPrimeBrokerageCreditBothDisabled()
    {
        try
        {
            init(fiUser);

            // Clearing earlier utilization events for all four orgs makes the starting
            // availability depend only on the limits set in this test. Leftover events from other
            // tests would shift every before/after figure.
            removeExistingCreditUtilizationEvents(takerOrg);
            removeExistingCreditUtilizationEvents(makerOrg);
            removeExistingCreditUtilizationEvents(takerPbOrg);
            removeExistingCreditUtilizationEvents(makerPbOrg);
            
            double dailyLimit = 1000000d;
            double aggregateLimit = 1000000d;

            // Credit is enabled at the org level first. Then it is enabled on each counterparty
            // relationship, in both directions, across all four orgs. The PB legs must also be
            // enabled, or their unchanged availability would prove nothing about the PB disabling.
            creditAdminSvc.setCreditEnabled(takerOrg, true);
            creditAdminSvc.setCreditEnabled(makerOrg, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, true);
            
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMakerPb, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);
            
            // The maker PB is enabled toward the maker, the taker and the taker PB. Together with
            // the taker PB lines above, this covers every path a PB-routed trade could use.
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForMaker, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTaker, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTakerPb, true);
            
            // The maker enables its direct line to the taker and its line to the maker PB. Only
            // the direct line receives a nonzero limit below.
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForMakerPb, true);
            
            Currency usd = CurrencyFactory.getCurrency("USD");
            Currency limitCcy0 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerOrg, takerPbOrg, takerTpForTakerPb);
            // Each legal limit currency is forced to USD when it is not already USD. The
            // assertions compare availability deltas directly against tradeAmt with no conversion.
            // reinitialize follows each change and runs before the limits below are set.
            if( !limitCcy0.isSameAs(usd))
            {
                creditAdminSvc.setDefaultLimitCurrency(takerOrg, usd);
                creditAdminSvc.reinitialize(takerOrg);
            }
            Currency limitCcy1 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, takerOrg, takerPbTpForTaker);
            if( !limitCcy1.isSameAs(usd))
            {
                creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
                creditAdminSvc.reinitialize(takerPbOrg);
            }
            // The taker PB org is checked a second time for its relationship with the maker PB.
            // The call is harmless when the currency already became USD through the previous
            // block.
            Currency limitCcy2 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, makerPbOrg, takerPbTpForMakerPb);
            if( !limitCcy2.isSameAs(usd))
            {
                creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
                creditAdminSvc.reinitialize(takerPbOrg);
            }
            Currency limitCcy3 = CreditUtilC.getCounterpartyCreditLimitCurrency(makerPbOrg, takerPbOrg, makerPbTpForTakerPb);
            if( !limitCcy3.isSameAs(usd))
            {
                creditAdminSvc.setDefaultLimitCurrency(makerPbOrg, usd);
                creditAdminSvc.reinitialize(makerPbOrg);
            }
            Currency limitCcy4 = CreditUtilC.getCounterpartyCreditLimitCurrency(makerOrg, makerPbOrg, makerTpForMakerPb);
            if( !limitCcy4.isSameAs(usd))
            {
                creditAdminSvc.setDefaultLimitCurrency(makerOrg, usd);
                creditAdminSvc.reinitialize(makerOrg);
            }
            

            // Every PB leg gets a zero daily and a zero aggregate limit. Any utilization on one of
            // these legs would change the availability asserted below, so each of them must stay
            // exactly where it was when the trade is booked.
            setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 0d);
            setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 0d);

            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 0d);
            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 0d);

            setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 0d);
            setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 0d);

            setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 0d);
            setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 0d);

            setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 0d);
            setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 0d);

            setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 0d);
            setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 0d);

            
            // Only the direct taker-to-maker and maker-to-taker lines have room, at 1,000,000
            // each. dailyLimit feeds both calculators here, and aggregateLimit feeds both below.
            // The two values are equal, so swapping them changes nothing. If they are ever made to
            // differ, recheck which limit each line is meant to carry.
            setCalcAndLimit(takerOrg, takerTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
            setCalcAndLimit(takerOrg, takerTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, dailyLimit);

            setCalcAndLimit(makerOrg, makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, aggregateLimit);
            setCalcAndLimit(makerOrg, makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);


            // The trade is small against the 1,000,000 direct limits, so the take must succeed.
            // The direct lines end with 999,000 available.
            double tradeAmt = 1000d;
            
            
            // Indexes 0 to 5 are the PB legs, and all of them are expected to stay unchanged.
            // Index 6 is taker-for-maker and index 7 is maker-for-taker, and only these two are
            // expected to drop by tradeAmt. The same index order is used for the daily readings
            // and for every later snapshot.
            double aggregateLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore6 = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore7 = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            
            double dailyLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore6 = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore7 = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            
            

            // This call comes after every "before" reading and before the trade. The test checks
            // that, with the PBs disabled, credit is taken only on the direct taker/maker
            // relationships. The finally block re-enables the PBs so later tests see the normal
            // setup.
            disableBothPBs();


            // The trade is booked against the maker and its counterparty for the taker, on the
            // spot date. That is the same date at which all availability is read.
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", makerOrg, makerTpForTaker, bidRates[0], spotDate);
            
            
            // This is a bilateral take between the two legal entities only. A non-SUCCESS status
            // fails the test before any availability is compared.
            CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, trade);
            assertEquals("Message success status="+cwm.getStatus(),
                    cwm.getStatus(), MessageStatus.SUCCESS);
            
            
            double aggregateLimitAfter0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter6 = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter7 = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            
            double dailyLimitAfter0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter6 = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter7 = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            
            
            // Every comparison uses CREDIT_CALCULATION_MINIMUM as the tolerance, because the
            // amounts are doubles. A PB leg passes only if its availability did not move at all.
            assertEquals( "aggregateLimitBefore0="+aggregateLimitBefore0+",aggregateLimitAfter0="+aggregateLimitAfter0+",tradeAmt="+tradeAmt, 
                    true, Math.abs(aggregateLimitBefore0 - aggregateLimitAfter0) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "aggregateLimitBefore1="+aggregateLimitBefore1+",aggregateLimitAfter1="+aggregateLimitAfter1+",tradeAmt="+tradeAmt, 
                    true, Math.abs(aggregateLimitBefore1 - aggregateLimitAfter1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "aggregateLimitBefore2="+aggregateLimitBefore2+",aggregateLimitAfter2="+aggregateLimitAfter2+",tradeAmt="+tradeAmt, 
                    true, Math.abs(aggregateLimitBefore2 - aggregateLimitAfter2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "aggregateLimitBefore3="+aggregateLimitBefore3+",aggregateLimitAfter3="+aggregateLimitAfter3+",tradeAmt="+tradeAmt, 
                    true, Math.abs(aggregateLimitBefore3 - aggregateLimitAfter3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "aggregateLimitBefore4="+aggregateLimitBefore4+",aggregateLimitAfter4="+aggregateLimitAfter4+",tradeAmt="+tradeAmt, 
                    true, Math.abs(aggregateLimitBefore4 - aggregateLimitAfter4) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "aggregateLimitBefore5="+aggregateLimitBefore5+",aggregateLimitAfter5="+aggregateLimitAfter5+",tradeAmt="+tradeAmt, 
                    true, Math.abs(aggregateLimitBefore5 - aggregateLimitAfter5) < CREDIT_CALCULATION_MINIMUM);
            // The direct legs must drop by exactly tradeAmt. For example, before = 1,000,000 and
            // after = 999,000 gives |1,000,000 - 999,000 - 1,000| = 0, which is below the
            // tolerance. A leg that was charged twice, or not charged at all, leaves a difference
            // of 1,000 and fails.
            assertEquals( "aggregateLimitBefore6="+aggregateLimitBefore6+",aggregateLimitAfter6="+aggregateLimitAfter6+",tradeAmt="+tradeAmt, 
                    true, Math.abs(aggregateLimitBefore6 - aggregateLimitAfter6 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "aggregateLimitBefore7="+aggregateLimitBefore7+",aggregateLimitAfter7="+aggregateLimitAfter7+",tradeAmt="+tradeAmt, 
                    true, Math.abs(aggregateLimitBefore7 - aggregateLimitAfter7 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            
            
            // The daily settlement checks follow the same pattern as the aggregate ones. Legs 0 to
            // 5 stay flat, and legs 6 and 7 drop by tradeAmt on the spot date.
            assertEquals( "dailyLimitBefore0="+dailyLimitBefore0+",dailyLimitAfter0="+dailyLimitAfter0+",tradeAmt="+tradeAmt, 
                    true, Math.abs(dailyLimitBefore0 - dailyLimitAfter0) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "dailyLimitBefore1="+dailyLimitBefore1+",dailyLimitAfter1="+dailyLimitAfter1+",tradeAmt="+tradeAmt, 
                    true, Math.abs(dailyLimitBefore1 - dailyLimitAfter1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "dailyLimitBefore2="+dailyLimitBefore2+",dailyLimitAfter2="+dailyLimitAfter2+",tradeAmt="+tradeAmt, 
                    true, Math.abs(dailyLimitBefore2 - dailyLimitAfter2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "dailyLimitBefore3="+dailyLimitBefore3+",dailyLimitAfter3="+dailyLimitAfter3+",tradeAmt="+tradeAmt, 
                    true, Math.abs(dailyLimitBefore3 - dailyLimitAfter3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "dailyLimitBefore4="+dailyLimitBefore4+",dailyLimitAfter4="+dailyLimitAfter4+",tradeAmt="+tradeAmt, 
                    true, Math.abs(dailyLimitBefore4 - dailyLimitAfter4) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "dailyLimitBefore5="+dailyLimitBefore5+",dailyLimitAfter5="+dailyLimitAfter5+",tradeAmt="+tradeAmt, 
                    true, Math.abs(dailyLimitBefore5 - dailyLimitAfter5) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "dailyLimitBefore6="+dailyLimitBefore6+",dailyLimitAfter6="+dailyLimitAfter6+",tradeAmt="+tradeAmt, 
                    true, Math.abs(dailyLimitBefore6 - dailyLimitAfter6 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "dailyLimitBefore7="+dailyLimitBefore7+",dailyLimitAfter7="+dailyLimitAfter7+",tradeAmt="+tradeAmt, 
                    true, Math.abs(dailyLimitBefore7 - dailyLimitAfter7 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            
            
            // The undo status is only logged, never asserted. Whether the undo worked is judged
            // solely by the availability readings that follow.
            CreditWorkflowMessage undoCwm = creditMgr.undoBilateralCredit( takerLe, makerLe, trade);
            log("Message status after undo credit="+undoCwm.getStatus());
            
            double aggregateLimitAfterUndo0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo6 = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo7 = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            
            double dailyLimitAfterUndo0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo6 = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo7 = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            
            
            // After the undo, each leg is compared with its pre-trade "before" value, not its
            // post-trade value. The direct legs must get tradeAmt back, and the PB legs must still
            // be untouched. The messages print the post-trade and after-undo figures to help
            // diagnose failures.
            assertEquals( "aggregateLimitAfter0="+aggregateLimitAfter0+",aggregateLimitAfterUndo0="+aggregateLimitAfterUndo0+",tradeAmt="+tradeAmt, 
                    true, Math.abs(aggregateLimitBefore0 - aggregateLimitAfterUndo0) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "aggregateLimitAfter1="+aggregateLimitAfter1+",aggregateLimitAfterUndo1="+aggregateLimitAfterUndo1+",tradeAmt="+tradeAmt, 
                    true, Math.abs(aggregateLimitBefore1 - aggregateLimitAfterUndo1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "aggregateLimitAfter2="+aggregateLimitAfter2+",aggregateLimitAfterUndo2="+aggregateLimitAfterUndo2+",tradeAmt="+tradeAmt, 
                    true, Math.abs(aggregateLimitBefore2 - aggregateLimitAfterUndo2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "aggregateLimitAfter3="+aggregateLimitAfter3+",aggregateLimitAfterUndo3="+aggregateLimitAfterUndo3+",tradeAmt="+tradeAmt, 
                    true, Math.abs(aggregateLimitBefore3 - aggregateLimitAfterUndo3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "aggregateLimitAfter4="+aggregateLimitAfter4+",aggregateLimitAfterUndo4="+aggregateLimitAfterUndo4+",tradeAmt="+tradeAmt, 
                    true, Math.abs(aggregateLimitBefore4 - aggregateLimitAfterUndo4) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "aggregateLimitAfter5="+aggregateLimitAfter5+",aggregateLimitAfterUndo5="+aggregateLimitAfterUndo5+",tradeAmt="+tradeAmt, 
                    true, Math.abs(aggregateLimitBefore5 - aggregateLimitAfterUndo5) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "aggregateLimitAfter6="+aggregateLimitAfter6+",aggregateLimitAfterUndo6="+aggregateLimitAfterUndo6+",tradeAmt="+tradeAmt, 
                    true, Math.abs(aggregateLimitBefore6 - aggregateLimitAfterUndo6) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "aggregateLimitAfter7="+aggregateLimitAfter7+",aggregateLimitAfterUndo7="+aggregateLimitAfterUndo7+",tradeAmt="+tradeAmt, 
                    true, Math.abs(aggregateLimitBefore7 - aggregateLimitAfterUndo7) < CREDIT_CALCULATION_MINIMUM);
            
            
            // The daily limits get the same restoration check against the pre-trade values, for
            // all eight legs.
            assertEquals( "dailyLimitAfter0="+dailyLimitAfter0+",dailyLimitAfterUndo0="+dailyLimitAfterUndo0+",tradeAmt="+tradeAmt, 
                    true, Math.abs(dailyLimitBefore0 - dailyLimitAfterUndo0) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "dailyLimitAfter1="+dailyLimitAfter1+",dailyLimitAfterUndo1="+dailyLimitAfterUndo1+",tradeAmt="+tradeAmt, 
                    true, Math.abs(dailyLimitBefore1 - dailyLimitAfterUndo1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "dailyLimitAfter2="+dailyLimitAfter2+",dailyLimitAfterUndo2="+dailyLimitAfterUndo2+",tradeAmt="+tradeAmt, 
                    true, Math.abs(dailyLimitBefore2 - dailyLimitAfterUndo2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "dailyLimitAfter3="+dailyLimitAfter3+",dailyLimitAfterUndo3="+dailyLimitAfterUndo3+",tradeAmt="+tradeAmt, 
                    true, Math.abs(dailyLimitBefore3 - dailyLimitAfterUndo3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "dailyLimitAfter4="+dailyLimitAfter4+",dailyLimitAfterUndo4="+dailyLimitAfterUndo4+",tradeAmt="+tradeAmt, 
                    true, Math.abs(dailyLimitBefore4 - dailyLimitAfterUndo4) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "dailyLimitAfter5="+dailyLimitAfter5+",dailyLimitAfterUndo5="+dailyLimitAfterUndo5+",tradeAmt="+tradeAmt, 
                    true, Math.abs(dailyLimitBefore5 - dailyLimitAfterUndo5) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "dailyLimitAfter6="+dailyLimitAfter6+",dailyLimitAfterUndo6="+dailyLimitAfterUndo6+",tradeAmt="+tradeAmt, 
                    true, Math.abs(dailyLimitBefore6 - dailyLimitAfterUndo6) < CREDIT_CALCULATION_MINIMUM);
            assertEquals( "dailyLimitAfter7="+dailyLimitAfter7+",dailyLimitAfterUndo7="+dailyLimitAfterUndo7+",tradeAmt="+tradeAmt, 
                    true, Math.abs(dailyLimitBefore7 - dailyLimitAfterUndo7) < CREDIT_CALCULATION_MINIMUM);

        }
        catch (Exception e)
        {
            // Any exception during setup, the take, or the undo is printed and turned into a test
            // failure. The finally block still restores the PBs in that case.
            e.printStackTrace();
            fail();
        }
        finally
        {
            // This restoration runs on success, on assertion failure and on exception alike.
            // Removing it would leave both PBs disabled for every test that runs afterwards.
            setupBothPBs();
        }
    }

/**
	 * Tests prime brokerage credit with the credit of the LP side disabled.
	 */
	public void testSimplePrimeBrokerageCreditLPSideDisabled() {
		try {
			init(fiUser);
			// Existing utilization events are cleared for all four organisations, so available
			// limits start from the configured values and are not reduced by earlier runs.
			removeExistingCreditUtilizationEvents(takerOrg);
			removeExistingCreditUtilizationEvents(makerOrg);
			removeExistingCreditUtilizationEvents(takerPbOrg);
			removeExistingCreditUtilizationEvents(makerPbOrg);
			double dailyLimit = 1000000.D;
			double aggregateLimit = 1000000.D;
			//setup flags.
			creditAdminSvc.setCreditEnabled(takerOrg, true);
			creditAdminSvc.setCreditEnabled(makerOrg, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, true);
			creditAdminSvc.setCreditEnabled(makerPbOrg, true);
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
			//Need to setup limit currencies, in order to ensure they are all USD
			Currency usd = CurrencyFactory.getCurrency("USD");
			Currency limitCcy0 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerOrg, takerPbOrg, takerTpForTakerPb);
			// Each limit currency is forced to USD, so that the USD limits set below and the
			// amounts compared later are all in one currency. Only the owning organisation is
			// changed and reinitialized, and only when it differs.
			if (!limitCcy0.isSameAs(usd)) {
				creditAdminSvc.setDefaultLimitCurrency(takerOrg, usd);
				creditAdminSvc.reinitialize(takerOrg);
			}
			Currency limitCcy1 =
					CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, takerOrg, takerPbTpForTaker);
			if (!limitCcy1.isSameAs(usd)) {
				creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
				creditAdminSvc.reinitialize(takerPbOrg);
			}
			// takerPbOrg may already have been switched by the previous check. In that case this
			// comparison finds USD and skips the second reinitialize.
			Currency limitCcy2 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, makerPbOrg, takerPbTpForMakerPb);
			if (!limitCcy2.isSameAs(usd)) {
				creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
				creditAdminSvc.reinitialize(takerPbOrg);
			}
			Currency limitCcy3 =
					CreditUtilC.getCounterpartyCreditLimitCurrency(makerPbOrg, takerPbOrg, makerPbTpForTakerPb);
			if (!limitCcy3.isSameAs(usd)) {
				creditAdminSvc.setDefaultLimitCurrency(makerPbOrg, usd);
				creditAdminSvc.reinitialize(makerPbOrg);
			}
			Currency limitCcy4 =
					CreditUtilC.getCounterpartyCreditLimitCurrency(makerOrg, makerPbOrg, makerTpForMakerPb);
			if (!limitCcy4.isSameAs(usd)) {
				creditAdminSvc.setDefaultLimitCurrency(makerOrg, usd);
				creditAdminSvc.reinitialize(makerOrg);
			}
			// Most relationships get 100000. The maker-side chain is given larger limits:
			// makerPbTpForMaker 3000000, makerTpForMakerPb 2000000 and takerTpForMaker 1000000.
			// This keeps the trade amount well within every limit.
			setCalcAndLimit(takerOrg,
					takerTpForTakerPb,
					DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR,
					100000.D);
			setCalcAndLimit(takerOrg,
					takerTpForTakerPb,
					GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR,
					100000.D);
			setCalcAndLimit(takerPbOrg,
					takerPbTpForTaker,
					DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR,
					100000.D);
			setCalcAndLimit(takerPbOrg,
					takerPbTpForTaker,
					GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR,
					100000.D);
			setCalcAndLimit(takerPbOrg,
					takerPbTpForMakerPb,
					DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR,
					100000.D);
			setCalcAndLimit(takerPbOrg,
					takerPbTpForMakerPb,
					GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR,
					100000.D);
			setCalcAndLimit(makerPbOrg,
					makerPbTpForTakerPb,
					DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR,
					100000.D);
			setCalcAndLimit(makerPbOrg,
					makerPbTpForTakerPb,
					GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR,
					100000.D);
			setCalcAndLimit(makerPbOrg,
					makerPbTpForMaker,
					DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR,
					dailyLimit * 3);
			setCalcAndLimit(makerPbOrg,
					makerPbTpForMaker,
					GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR,
					aggregateLimit * 3);
			setCalcAndLimit(makerOrg,
					makerTpForMakerPb,
					DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR,
					dailyLimit * 2);
			setCalcAndLimit(makerOrg,
					makerTpForMakerPb,
					GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR,
					aggregateLimit * 2);
			setCalcAndLimit(takerOrg,
					takerTpForMaker,
					DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR,
					dailyLimit);
			// The aggregate limit for takerTpForMaker uses dailyLimit. Since both values are
			// 1000000, the result is the same as using aggregateLimit.
			setCalcAndLimit(takerOrg,
					takerTpForMaker,
					GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR,
					dailyLimit);
			setCalcAndLimit(makerOrg,
					makerTpForTaker,
					DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR,
					100000.D);
			setCalcAndLimit(makerOrg,
					makerTpForTaker,
					GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR,
					100000.D);
			setCalcAndLimit(takerPbOrg,
					takerPbTpForMaker,
					DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR,
					100000.D);
			setCalcAndLimit(takerPbOrg,
					takerPbTpForMaker,
					GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR,
					100000.D);
			setCalcAndLimit(makerPbOrg,
					makerPbTpForTaker,
					DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR,
					100000.D);
			setCalcAndLimit(makerPbOrg,
					makerPbTpForTaker,
					GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR,
					100000.D);
			// The trade amount stays far below the smallest limit of 100000, so the take is
			// expected to succeed and the decrease to equal the amount exactly.
			double tradeAmt = 1000.d;
			// These snapshots are taken after all limits are set and before setupTakerPBOnly and
			// the trade. All later checks are measured relative to them.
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
			double dailyLimitBefore0 =
					getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore2 =
					getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore3 =
					getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore4 =
					getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore6 = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore7 = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

			//set up the flags.
			setupTakerPBOnly();
			//The bilateral limit between takerLe and makerLe in USD/CHF shall be the minimum of each
			//counterparty limit.
			Currency chf = CurrencyFactory.getCurrency("CHF");
			DealingLimit dealingLimit =
					CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(takerLe, makerLe, spotDate, usd, chf, false);
			DealingLimit takerCreditForTakerPb =
					CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyCreditLimit(takerLe, takerTpForTakerPb, takerPbOrg, spotDate, usd, chf, false);
			DealingLimit takerPbCreditForMaker =
					CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyCreditLimit(takerPbLe, takerPbTpForMaker, makerOrg, spotDate, usd, chf, false);
			DealingLimit makerCreditForTaker =
					CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyCreditLimit(makerLe, makerTpForTaker, takerOrg, spotDate, usd, chf, false);
			log("dealingLimit=" + dealingLimit +
					",takerCreditForTakerPb=" + takerCreditForTakerPb +
					",takerPbCreditForMaker=" + takerPbCreditForMaker +
					",makerCreditForTaker" + makerCreditForTaker);
			// This is the smaller of the taker-to-prime-broker and prime-broker-to-maker bid
			// limits. It is combined with the maker's limit next, so the result is the minimum of
			// all three.
			double minBidLimit1
					= takerCreditForTakerPb.getBidLimit() > takerPbCreditForMaker.getBidLimit() ?
					takerPbCreditForMaker.getBidLimit() : takerCreditForTakerPb.getBidLimit();
			double minBidLimit = minBidLimit1 > makerCreditForTaker.getBidLimit() ?
					makerCreditForTaker.getBidLimit() : minBidLimit1;
			double minOfferLimit1
					= takerCreditForTakerPb.getOfferLimit() > takerPbCreditForMaker.getOfferLimit() ?
					takerPbCreditForMaker.getOfferLimit() : takerCreditForTakerPb.getOfferLimit();
			double minOfferLimit =
					minOfferLimit1 > makerCreditForTaker.getOfferLimit() ? makerCreditForTaker.getOfferLimit() : minOfferLimit1;
			// The bilateral dealing limit for USD/CHF must equal the minimum of the three
			// one-sided limits, separately for bid and offer. Both sides compare exact doubles,
			// without the tolerance used below.
			assertEquals(
					"bid limit should be equal to min of three limits.",
					Double.valueOf(dealingLimit.getBidLimit()),
					Double.valueOf(minBidLimit));
			assertEquals(
					"offer limit should be equal to min of three limits.",
					Double.valueOf(dealingLimit.getOfferLimit()),
					Double.valueOf(minOfferLimit));
			//now, an actual trade in EUR/USD.
			Trade trade =
					prepareSingleLegTrade(
							tradeAmt,
							true,
							false,
							"EUR/USD",
							takerOrg,
							takerTpForMaker,
							bidRates[0],
							spotDate);
			// Credit is taken bilaterally between the two legal entities. The status must be
			// SUCCESS for the limit deltas below to be meaningful.
			CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, trade);
			assertEquals(
					"Message success status=" + cwm.getStatus(),
					cwm.getStatus(),
					MessageStatus.SUCCESS);
			double aggregateLimitAfter0
					= getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter1
					= getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter2
					= getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter3
					= getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter4
					= getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter5
					= getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter6
					= getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter7
					= getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter8
					= getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter9
					= getAvailableCreditLimit(makerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double dailyLimitAfter0
					= getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter1
					= getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter2
					= getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter3
					= getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter4
					= getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter5
					= getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter6
					= getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter7
					= getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter8
					= getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter9
					= getAvailableCreditLimit(makerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			// After the trade only three relationships are expected to lose exactly tradeAmt:
			// takerTpForTakerPb (index 0), makerTpForTaker (index 7) and takerPbTpForMaker (index
			// 8). Every other pair must stay unchanged, for both the aggregate and the daily
			// classification. Example: if aggregateLimitBefore0 is 100000, aggregateLimitAfter0
			// must be 99000 within CREDIT_CALCULATION_MINIMUM.
			assertEquals("aggregateLimitBefore0=" + aggregateLimitBefore0 +
					",aggregateLimitAfter0=" + aggregateLimitAfter0 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(aggregateLimitBefore0 - aggregateLimitAfter0 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			// The taker prime broker's limit against the taker is expected to stay untouched by
			// this bilateral take. Only its limit against the maker (index 8) moves.
			assertEquals("aggregateLimitBefore1=" + aggregateLimitBefore1 +
					",aggregateLimitAfter1=" + aggregateLimitAfter1 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(aggregateLimitBefore1 - aggregateLimitAfter1) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore2=" + aggregateLimitBefore2 +
					",aggregateLimitAfter2=" + aggregateLimitAfter2 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(aggregateLimitBefore2 - aggregateLimitAfter2) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore3=" + aggregateLimitBefore3 +
					",aggregateLimitAfter3=" + aggregateLimitAfter3 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(aggregateLimitBefore3 - aggregateLimitAfter3) < CREDIT_CALCULATION_MINIMUM);
			// The maker prime broker relationships (indexes 3, 4 and 9) and the maker's limit to
			// its prime broker (index 5) are asserted unchanged. Changing which relationships take
			// credit would break these assertions.
			assertEquals("aggregateLimitBefore4=" + aggregateLimitBefore4 +
					",aggregateLimitAfter4=" + aggregateLimitAfter4 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(aggregateLimitBefore4 - aggregateLimitAfter4) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore5=" + aggregateLimitBefore5 +
					",aggregateLimitAfter5=" + aggregateLimitAfter5 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(aggregateLimitBefore5 - aggregateLimitAfter5) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore6=" + aggregateLimitBefore6 +
					",aggregateLimitAfter6=" + aggregateLimitAfter6 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(aggregateLimitBefore6 - aggregateLimitAfter6) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore7=" + aggregateLimitBefore7 +
					",aggregateLimitAfter7=" + aggregateLimitAfter7 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(aggregateLimitBefore7 - aggregateLimitAfter7 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore8=" + aggregateLimitBefore8 +
					",aggregateLimitAfter8=" + aggregateLimitAfter8 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(aggregateLimitBefore8 - aggregateLimitAfter8 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore9=" + aggregateLimitBefore9 +
					",aggregateLimitAfter9=" + aggregateLimitAfter9 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(aggregateLimitBefore9 - aggregateLimitAfter9) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore0=" + dailyLimitBefore0 +
					",dailyLimitAfter0=" + dailyLimitAfter0 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(dailyLimitBefore0 - dailyLimitAfter0 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore1=" + dailyLimitBefore1 +
					",dailyLimitAfter1=" + dailyLimitAfter1 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(dailyLimitBefore1 - dailyLimitAfter1) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore2=" + dailyLimitBefore2 +
					",dailyLimitAfter2=" + dailyLimitAfter2 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(dailyLimitBefore2 - dailyLimitAfter2) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore3=" + dailyLimitBefore3 +
					",dailyLimitAfter3=" + dailyLimitAfter3 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(dailyLimitBefore3 - dailyLimitAfter3) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore4=" + dailyLimitBefore4 +
					",dailyLimitAfter4=" + dailyLimitAfter4 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(dailyLimitBefore4 - dailyLimitAfter4) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore5=" + dailyLimitBefore5 +
					",dailyLimitAfter5=" + dailyLimitAfter5 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(dailyLimitBefore5 - dailyLimitAfter5) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore6=" + dailyLimitBefore6 +
					",dailyLimitAfter6=" + dailyLimitAfter6 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(dailyLimitBefore6 - dailyLimitAfter6) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore7=" + dailyLimitBefore7 +
					",dailyLimitAfter7=" + dailyLimitAfter7 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(dailyLimitBefore7 - dailyLimitAfter7 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore8=" + dailyLimitBefore8 +
					",dailyLimitAfter8=" + dailyLimitAfter8 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(dailyLimitBefore8 - dailyLimitAfter8 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore9=" + dailyLimitBefore9 +
					",dailyLimitAfter9=" + dailyLimitAfter9 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(dailyLimitBefore9 - dailyLimitAfter9) < CREDIT_CALCULATION_MINIMUM);
			//Undo the trade, which shall recover the limits at the same time.
			CreditWorkflowMessage undoCwm = creditMgr.undoBilateralCredit(takerLe, makerLe, trade);
			log("Message status after undo credit=" + undoCwm.getStatus());
			assertEquals(
					"Message status after undo credit should be success.",
					undoCwm.getStatus() == MessageStatus.SUCCESS,
					true);
			double aggregateLimitAfterUndo0
					= getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUndo1
					= getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUndo2
					= getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUndo3
					= getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUndo4
					= getAvailableCreditLimit(makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUndo5
					= getAvailableCreditLimit(makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUndo6
					= getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUndo7
					= getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUndo8
					= getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUndo9
					= getAvailableCreditLimit(makerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double dailyLimitAfterUndo0
					= getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUndo1
					= getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUndo2
					= getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUndo3
					= getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUndo4
					= getAvailableCreditLimit(makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUndo5
					= getAvailableCreditLimit(makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUndo6
					= getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUndo7
					= getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUndo8
					= getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUndo9
					= getAvailableCreditLimit(makerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			// The undo checks compare against the Before values, not the After values named in the
			// message. This requires every pair, including the three that moved, to be fully
			// restored.
			assertEquals("aggregateLimitAfter0=" + aggregateLimitAfter0 +
					",aggregateLimitAfterUndo0=" + aggregateLimitAfterUndo0 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(aggregateLimitBefore0 - aggregateLimitAfterUndo0) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitAfter1=" + aggregateLimitAfter1 +
					",aggregateLimitAfterUndo1=" + aggregateLimitAfterUndo1 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(aggregateLimitBefore1 - aggregateLimitAfterUndo1) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitAfter2=" + aggregateLimitAfter2 +
					",aggregateLimitAfterUndo2=" + aggregateLimitAfterUndo2 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(aggregateLimitBefore2 - aggregateLimitAfterUndo2) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitAfter3=" + aggregateLimitAfter3 +
					",aggregateLimitAfterUndo3=" + aggregateLimitAfterUndo3 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(aggregateLimitBefore3 - aggregateLimitAfterUndo3) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitAfter4=" + aggregateLimitAfter4 +
					",aggregateLimitAfterUndo4=" + aggregateLimitAfterUndo4 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(aggregateLimitBefore4 - aggregateLimitAfterUndo4) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitAfter5=" + aggregateLimitAfter5 +
					",aggregateLimitAfterUndo5=" + aggregateLimitAfterUndo5 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(aggregateLimitBefore5 - aggregateLimitAfterUndo5) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitAfter6=" + aggregateLimitAfter6 +
					",aggregateLimitAfterUndo6=" + aggregateLimitAfterUndo6 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(aggregateLimitBefore6 - aggregateLimitAfterUndo6) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitAfter7=" + aggregateLimitAfter7 +
					",aggregateLimitAfterUndo7=" + aggregateLimitAfterUndo7 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(aggregateLimitBefore7 - aggregateLimitAfterUndo7) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitAfter8=" + aggregateLimitAfter8 +
					",aggregateLimitAfterUndo8=" + aggregateLimitAfterUndo8 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(aggregateLimitBefore8 - aggregateLimitAfterUndo8) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitAfter9=" + aggregateLimitAfter9 +
					",aggregateLimitAfterUndo9=" + aggregateLimitAfterUndo9 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(aggregateLimitBefore9 - aggregateLimitAfterUndo9) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter0=" + dailyLimitAfter0 +
					",dailyLimitAfterUndo0=" + dailyLimitAfterUndo0 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(dailyLimitBefore0 - dailyLimitAfterUndo0) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter1=" + dailyLimitAfter1 +
					",dailyLimitAfterUndo1=" + dailyLimitAfterUndo1 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(dailyLimitBefore1 - dailyLimitAfterUndo1) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter2=" + dailyLimitAfter2 +
					",dailyLimitAfterUndo2=" + dailyLimitAfterUndo2 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(dailyLimitBefore2 - dailyLimitAfterUndo2) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter3=" + dailyLimitAfter3 +
					",dailyLimitAfterUndo3=" + dailyLimitAfterUndo3 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(dailyLimitBefore3 - dailyLimitAfterUndo3) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter4=" + dailyLimitAfter4 +
					",dailyLimitAfterUndo4=" + dailyLimitAfterUndo4 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(dailyLimitBefore4 - dailyLimitAfterUndo4) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter5=" + dailyLimitAfter5 +
					",dailyLimitAfterUndo5=" + dailyLimitAfterUndo5 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(dailyLimitBefore5 - dailyLimitAfterUndo5) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter6=" + dailyLimitAfter6 +
					",dailyLimitAfterUndo6=" + dailyLimitAfterUndo6 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(dailyLimitBefore6 - dailyLimitAfterUndo6) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter7=" + dailyLimitAfter7 +
					",dailyLimitAfterUndo7=" + dailyLimitAfterUndo7 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(dailyLimitBefore7 - dailyLimitAfterUndo7) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter8=" + dailyLimitAfter8 +
					",dailyLimitAfterUndo8=" + dailyLimitAfterUndo8 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(dailyLimitBefore8 - dailyLimitAfterUndo8) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter9=" + dailyLimitAfter9 +
					",dailyLimitAfterUndo9=" + dailyLimitAfterUndo9 +
					",tradeAmt=" + tradeAmt,
					true,
					Math.abs(dailyLimitBefore9 - dailyLimitAfterUndo9) < CREDIT_CALCULATION_MINIMUM);
			//Disable the LP side flags.
			creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, false);
			creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, false);
			creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, false);
			boolean enabled1 = CreditUtilizationManagerC.getInstance().isCreditEnabled(takerLe, makerLe);
			log("enabled1=" + enabled1);
			assertEquals("enabled1 should be false. enabled1=" + enabled1, enabled1, false);
			//TP and TPPB Enabled.
			creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);
			boolean enabled2 = CreditUtilizationManagerC.getInstance().isCreditEnabled(takerLe, makerLe);
			log("enabled2=" + enabled2);
			assertEquals("enabled2 should be true. enabled2=" + enabled2, enabled2, true);
			//set the LE TP TPPB relationship back to where it was
			creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
			creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		} finally {
			// The three flags are re-enabled here as well. If an assertion fails between disabling
			// and restoring, they would otherwise stay off for later tests that share these
			// organisations.
			creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
			creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);
		}
	}
/**
 * Tests taking and then undoing credit on a prime brokerage trade while the taker to taker PB credit line
 * is disabled, then checks the bilateral credit enablement as individual credit lines are disabled and re-enabled.
 */
public void testSimplePrimeBrokerageUndoCreditLPSideDisabled()
{        
    try{
        
        init(fiUser);
        // Clear earlier utilization on all four organisations so the take and undo below start
        // from zero usage and cannot hit a limit left over from another test.
        removeExistingCreditUtilizationEvents(takerOrg);
        removeExistingCreditUtilizationEvents(makerOrg);
        removeExistingCreditUtilizationEvents(takerPbOrg);
        removeExistingCreditUtilizationEvents(makerPbOrg);
        
        double dailyLimit = 1000000.0;
        double aggregateLimit = 1000000.0;
        
        creditAdminSvc.setCreditEnabled(takerOrg, true);
        creditAdminSvc.setCreditEnabled(makerOrg, true);
        creditAdminSvc.setCreditEnabled(takerPbOrg, true);
        creditAdminSvc.setCreditEnabled(makerPbOrg, true);
        creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
        // The taker to taker PB line starts disabled, so the take and undo below run with that
        // link of the chain turned off.
        creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, false);
        creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
        creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMakerPb, true);
        creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);
        creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForMaker, true);
        creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTaker, true);
        creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTakerPb, true);
        creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);
        creditAdminSvc.setCreditEnabled(makerOrg, makerTpForMakerPb, true);
        
        // make sure the limit currencies along the prime brokerage chain are USD
        Currency usd = CurrencyFactory.getCurrency("USD");
        // Limits below are plain amounts, so every line on the chain must be in USD for them to
        // mean the same. After each default currency change, reinitialize so the new currency is
        // used before limits are set.
        Currency limitCcy0 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerOrg, takerPbOrg, takerTpForTakerPb);
        if(!limitCcy0.isSameAs(usd))
        {
            creditAdminSvc.setDefaultLimitCurrency(takerOrg, usd);
            creditAdminSvc.reinitialize(takerOrg);
        }
        Currency limitCcy1 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, takerOrg, takerPbTpForTaker);
        if(!limitCcy1.isSameAs(usd))
        {
            creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
            creditAdminSvc.reinitialize(takerPbOrg);
        }
        Currency limitCcy2 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, makerPbOrg, takerPbTpForMakerPb);
        if(!limitCcy2.isSameAs(usd))
        {
            creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
            creditAdminSvc.reinitialize(takerPbOrg);
        }
        Currency limitCcy3 = CreditUtilC.getCounterpartyCreditLimitCurrency(makerPbOrg, takerPbOrg, makerPbTpForTakerPb);
        if(!limitCcy3.isSameAs(usd))
        {
            creditAdminSvc.setDefaultLimitCurrency(makerPbOrg, usd);
            creditAdminSvc.reinitialize(makerPbOrg);
        }
        Currency limitCcy4 = CreditUtilC.getCounterpartyCreditLimitCurrency(makerOrg, makerPbOrg, makerTpForMakerPb);
        if(!limitCcy4.isSameAs(usd))
        {
            creditAdminSvc.setDefaultLimitCurrency(makerOrg, usd);
            creditAdminSvc.reinitialize(makerOrg);
        }
        
        // taker to taker PB
        setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 100000);
        setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000);
        
        setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 100000);
        setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000);
        setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 100000);
        setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000);
        
        setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 100000);
        setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000);
        
        // maker PB to maker: set loose maker PB limit
        setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit*3);
        setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit*3);
        
        // maker to maker PB: set loose limit
        setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit*2);
        setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit*2);
        
        // taker to maker
        setCalcAndLimit(takerOrg, takerTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
        setCalcAndLimit(takerOrg, takerTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, dailyLimit);
        // maker to taker
        setCalcAndLimit(makerOrg, makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 100000);
        setCalcAndLimit(makerOrg, makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000);
        
        // taker PB to maker
        setCalcAndLimit(takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 100000);
        setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000);

        // maker PB to taker
        setCalcAndLimit(makerPbOrg, makerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 100000);
        setCalcAndLimit(makerPbOrg, makerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000);

        // 1000 is far below every 100000 limit, so the outcome depends only on which lines are
        // enabled, not on available amounts.
        double tradeAmt = 1000.00;
        
        //
        // taker pb legs only.
        //
        setupTakerPBOnly();
        
        Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", makerOrg, makerTpForTaker, bidRates[0], spotDate);
        
        CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, trade);
        // The take must succeed even though the taker to taker PB line is disabled.
        assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);
        
        CreditWorkflowMessage undoCwm = creditMgr.undoBilateralCredit(takerLe, makerLe, trade);
        log("Message status after undo credit=" + undoCwm.getStatus());
        // The undo must also succeed, which releases the utilization taken above.
        assertEquals("Message status after undo credit should be success.", undoCwm.getStatus() == MessageStatus.SUCCESS, true);
        
        // disable line from taker to taker pb
        creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, false);
        // disable line from taker pb to maker
        creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, false);
        // disable line from maker to taker
        creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, false);
        
        // With the taker to taker PB, taker PB to maker and maker to taker lines all disabled,
        // bilateral credit is expected to report as not enabled.
        boolean enabled1 = CreditUtilizationManagerC.getInstance().isCreditEnabled(takerLe, makerLe);
        log("enabled1=" + enabled1);
        assertEquals("enabled1 should be true. enabled1=" + enabled1, enabled1, false);
        
        // re-enable taker to taker pb, keep the other two lines disabled
        creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);
        
        // Only the taker to taker PB line is turned back on. The other two stay off, yet bilateral
        // credit is expected to be enabled. This ties the result to the taker to taker PB line on
        // this route.
        boolean enabled2 = CreditUtilizationManagerC.getInstance().isCreditEnabled(takerLe, makerLe);
        log("enabled2=" + enabled2);
        assertEquals("enabled2 should be true. enabled2=" + enabled2, enabled2, true);
        
        // restore the taker pb to maker and maker to taker lines
        creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
        creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);
    }
    catch(Exception e)
    {
        // Any exception fails the test. The finally block still runs and restores the lines.
        e.printStackTrace();
        fail();
    }
    finally
    {
        // Always leave these three lines enabled, because the shared fixtures are reused by other
        // tests that expect them on.
        creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);
        
        creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
        
        creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);
    }
}
    /**
     * Sets up prime brokerage credit limits, takes and undoes a bilateral credit
     * and checks the available limits after each step. Then disables credit on
     * some relationships and checks the bilateral credit enabled status.
     */
    public void testSimplePrimeBrokerageCreditFISideDisabled() 
    {
        try {
            // set user to FI user for tests
            this.init(fiUser);

            // clear existing utilization events
            this.removeExistingCreditUtilizationEvents(takerOrg);
            this.removeExistingCreditUtilizationEvents(makerOrg);
            this.removeExistingCreditUtilizationEvents(takerPbOrg);
            this.removeExistingCreditUtilizationEvents(makerPbOrg);

            double dailyLimit = 1000000.0;
            double aggregateLimit = 1000000.0;
            
            // enable credit for common entity
            creditAdminSvc.setCreditEnabled(takerOrg, true);
            creditAdminSvc.setCreditEnabled(makerOrg, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, true);

            // enable credit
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

            Currency usd = CurrencyFactory.getCurrency("USD");
            Currency limitCcy0 = 
                CreditUtilC.getCounterpartyCreditLimitCurrency(takerOrg, takerPbOrg, takerTpForTakerPb);
            // Limits are forced to USD so that the drop in availability can be compared directly
            // with tradeAmt, with no conversion. Each org is reinitialized after a currency change
            // so the new default is used for the reads below.
            if(!limitCcy0.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(takerOrg, usd);
                creditAdminSvc.reinitialize(takerOrg);                
            }
            Currency limitCcy1 = 
                CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, takerOrg, takerPbTpForTaker);
            if(!limitCcy1.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
                creditAdminSvc.reinitialize(takerPbOrg);                
            }
            // takerPbOrg is checked a second time for its relationship with makerPbOrg. If the
            // first block already switched it to USD, this block does nothing.
            Currency limitCcy2 = 
                CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, makerPbOrg, takerPbTpForMakerPb);
            if(!limitCcy2.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
                creditAdminSvc.reinitialize(takerPbOrg);                
            }
            Currency limitCcy3 = 
                CreditUtilC.getCounterpartyCreditLimitCurrency(makerPbOrg, takerPbOrg, makerPbTpForTakerPb);
            if(!limitCcy3.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(makerPbOrg, usd);
                creditAdminSvc.reinitialize(makerPbOrg);                
            }
            Currency limitCcy4 = 
                CreditUtilC.getCounterpartyCreditLimitCurrency(makerOrg, makerPbOrg, makerTpForMakerPb);
            if(!limitCcy4.isSameAs(usd)) {
                creditAdminSvc.setDefaultLimitCurrency(makerOrg, usd);
                creditAdminSvc.reinitialize(makerOrg);                
            }

            // Each relationship gets a daily settlement limit and a gross notional aggregate
            // limit. Most are 100,000, well above the 1000.0 trade, so no leg runs out of credit.
            setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, 
                    GROSS_DAILY_LIMIT_CALCULATOR, 100000.0);
            setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, 
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000.0);
            
            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR, 100000.0);
            setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, 
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000.0);
            
            setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, 
                    GROSS_DAILY_LIMIT_CALCULATOR, 100000.0);
            setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, 
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000.0);

            setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR, 100000.0);
            setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, 
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000.0);

            // makerPbTpForMaker is given 3,000,000 (dailyLimit*3.0) on both classifications,
            // larger than any other leg.
            setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, 
                    GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit*3.0);
            setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, 
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit*3.0);

            // makerTpForMakerPb is given 2,000,000 (dailyLimit*2.0) on both classifications.
            setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit*2.0);
            setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, 
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit*2.0);
    
            // takerTpForMaker uses dailyLimit, 1,000,000, for both the daily and the aggregate
            // limit.
            setCalcAndLimit(takerOrg, takerTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, 
                    GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
            setCalcAndLimit(takerOrg, takerTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, 
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, dailyLimit);

            setCalcAndLimit(makerOrg, makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR, 100000.0);
            setCalcAndLimit(makerOrg, makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, 
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000.0);

            setCalcAndLimit(takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR, 100000.0);
            setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, 
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000.0);

            setCalcAndLimit(makerPbOrg, makerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR, 100000.0);
            setCalcAndLimit(makerPbOrg, makerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, 
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000.0);
            
            // This amount is what the three consumed relationships are expected to lose, and later
            // regain on undo.
            double tradeAmt = 1000.0;

            // Availability is snapshotted on all ten relationships for spotDate before the take.
            // The numeric suffix is the same across the Before, After and AfterUndo groups.
            double aggregateLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore6 = getAvailableCreditLimit(takerTpForMaker, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore7 = getAvailableCreditLimit(makerTpForTaker, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);

            double dailyLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore6 = getAvailableCreditLimit(takerTpForMaker, spotDate,
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore7 = getAvailableCreditLimit(makerTpForTaker, spotDate,
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate,
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate,
                    DAILY_SETTLEMENT_CLASSIFICATION);

            // This call must come before the dealing limit queries and the take, because the
            // expectations below depend on the configuration it sets up.
            this.setupMakerPBOnly();

            Currency chf = CurrencyFactory.getCurrency("CHF");

            // The bilateral dealing limit is read for USD/CHF and cross checked against the three
            // single-leg limits that follow.
            DealingLimit dealingLimit = CreditUtilizationManagerC.getInstance()
                    .getAvailableBaseCurrencyBilateralCreditLimit(takerLe, makerLe,
                            spotDate, usd, chf, false);

            DealingLimit makerCreditForMakerPb = CreditUtilizationManagerC.getInstance()
                    .getAvailableBaseCurrencyCreditLimit(makerLe, makerTpForMakerPb, makerPbOrg, spotDate,
                            usd, chf, false);

            DealingLimit makerPbCreditForTaker = CreditUtilizationManagerC.getInstance()
                    .getAvailableBaseCurrencyCreditLimit(makerPbLe, makerPbTpForTaker, takerOrg, spotDate,
                            usd, chf, false);

            DealingLimit takerCreditForMaker = CreditUtilizationManagerC.getInstance()
                    .getAvailableBaseCurrencyCreditLimit(takerLe, takerTpForMaker, makerOrg, spotDate, usd,
                            chf, false);

            log("dealingLimit=" + dealingLimit + ",makerCreditForMakerPb="
                    + makerCreditForMakerPb + ",makerPbCreditForTaker="
                    + makerPbCreditForTaker + ",takerCreditForMaker"
                    + takerCreditForMaker);

            // the bilateral limit should be the least of the three legs' limits
            double minBidLimit1 = makerCreditForMakerPb.getBidLimit() > makerPbCreditForTaker.getBidLimit() ?
                makerPbCreditForTaker.getBidLimit() : makerCreditForMakerPb.getBidLimit();
            
            double minBidLimit = minBidLimit1 > takerCreditForMaker.getBidLimit() ?
                takerCreditForMaker.getBidLimit() : 
                minBidLimit1;
            
            double minOfferLimit1 = makerCreditForMakerPb.getOfferLimit() > makerPbCreditForTaker.getOfferLimit() ?
                    makerPbCreditForTaker.getOfferLimit() : makerCreditForMakerPb.getOfferLimit();
            
            double minOfferLimit = minOfferLimit1 > takerCreditForMaker.getOfferLimit() ?
                    takerCreditForMaker.getOfferLimit() : 
                    minOfferLimit1;
                        
            // This uses exact Double equality rather than a tolerance, so the bilateral limit must
            // be derived from these same leg values with no extra rounding.
            assertEquals("bid limit should be equal to min of three limits.",
                    Double.valueOf(dealingLimit.getBidLimit()),
                    Double.valueOf(minBidLimit));
            assertEquals("offer limit should be equal to min of three limits.", 
                    Double.valueOf(dealingLimit.getOfferLimit()), 
                    Double.valueOf(minOfferLimit));
            
            // The trade is a single leg EUR/USD trade booked against makerOrg and makerTpForTaker
            // at the first bid rate, with spotDate as the value date. Its date matches the date
            // used for every availability read.
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", makerOrg, 
                    makerTpForTaker, bidRates[0], spotDate);
            
            // The bilateral take must succeed before any limit is read; the checks below assume
            // the 1000.0 trade has been booked exactly once.
            CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, trade );
            assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(),
                    MessageStatus.SUCCESS);

            double aggregateLimitAfter0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter6 = getAvailableCreditLimit(takerTpForMaker, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter7 = getAvailableCreditLimit(makerTpForTaker, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);

            double dailyLimitAfter0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter6 = getAvailableCreditLimit(takerTpForMaker, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter7 = getAvailableCreditLimit(makerTpForTaker, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);

            // After the take, only three relationships are expected to drop by tradeAmt:
            // makerTpForMakerPb (5), takerTpForMaker (6) and makerPbTpForTaker (9). All the others
            // must stay unchanged. Every check is a difference within CREDIT_CALCULATION_MINIMUM
            // rather than an exact match, so floating point noise in the calculators does not fail
            // the test.
            assertEquals("aggregateLimitBefore0=" + aggregateLimitBefore0 + 
                ",aggregateLimitAfter0=" + aggregateLimitAfter0 + ",tradeAmt=" + tradeAmt, true,
                Math.abs(aggregateLimitBefore0 - aggregateLimitAfter0) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore1=" + aggregateLimitBefore1 +
                ",aggregateLimitAfter1=" + aggregateLimitAfter1 + ",tradeAmt=" + tradeAmt, true,
                Math.abs(aggregateLimitBefore1 - aggregateLimitAfter1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore2=" + aggregateLimitBefore2 + 
                ",aggregateLimitAfter2=" + aggregateLimitAfter2 + ",tradeAmt=" + tradeAmt, true,
                Math.abs(aggregateLimitBefore2 - aggregateLimitAfter2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore3=" + aggregateLimitBefore3 + 
                ",aggregateLimitAfter3=" + aggregateLimitAfter3 + ",tradeAmt=" + tradeAmt, true,
                Math.abs(aggregateLimitBefore3 - aggregateLimitAfter3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore4=" + aggregateLimitBefore4 + 
                ",aggregateLimitAfter4=" + aggregateLimitAfter4 + ",tradeAmt=" + tradeAmt, true,
                Math.abs(aggregateLimitBefore4 - aggregateLimitAfter4) < CREDIT_CALCULATION_MINIMUM);
            // Index 5 is makerTpForMakerPb. With a 2,000,000 limit, a before value of 2,000,000
            // should read 1,999,000 after the take.
            assertEquals("aggregateLimitBefore5=" + aggregateLimitBefore5 + 
                ",aggregateLimitAfter5=" + aggregateLimitAfter5 + ",tradeAmt=" + tradeAmt, true,
                Math.abs(aggregateLimitBefore5 - aggregateLimitAfter5 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            // Index 6 is takerTpForMaker. With a 1,000,000 limit, 1,000,000 before should be
            // 999,000 after.
            assertEquals("aggregateLimitBefore6=" + aggregateLimitBefore6 + 
                ",aggregateLimitAfter6=" + aggregateLimitAfter6 + ",tradeAmt=" + tradeAmt, true,
                Math.abs(aggregateLimitBefore6 - aggregateLimitAfter6 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore7=" + aggregateLimitBefore7 + 
                ",aggregateLimitAfter7=" + aggregateLimitAfter7 + ",tradeAmt=" + tradeAmt, true,
                Math.abs(aggregateLimitBefore7 - aggregateLimitAfter7) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitBefore8=" + aggregateLimitBefore8 + 
                ",aggregateLimitAfter8=" + aggregateLimitAfter8 + ",tradeAmt=" + tradeAmt, true,
                Math.abs(aggregateLimitBefore8 - aggregateLimitAfter8) < CREDIT_CALCULATION_MINIMUM);
            // Index 9 is makerPbTpForTaker. With a 100,000 limit, 100,000 before should be 99,000
            // after.
            assertEquals("aggregateLimitBefore9=" + aggregateLimitBefore9 + 
                ",aggregateLimitAfter9=" + aggregateLimitAfter9 + ",tradeAmt=" + tradeAmt, true,
                Math.abs(aggregateLimitBefore9 - aggregateLimitAfter9 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);

            assertEquals("dailyLimitBefore0=" + dailyLimitBefore0 + 
                ",dailyLimitAfter0=" + dailyLimitAfter0 + ",tradeAmt=" + tradeAmt, true,
                Math.abs(dailyLimitBefore0 - dailyLimitAfter0) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore1=" + dailyLimitBefore1 + 
                ",dailyLimitAfter1=" + dailyLimitAfter1 + ",tradeAmt=" + tradeAmt, true,
                Math.abs(dailyLimitBefore1 - dailyLimitAfter1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore2=" + dailyLimitBefore2 + 
                ",dailyLimitAfter2=" + dailyLimitAfter2 + ",tradeAmt=" + tradeAmt, true,
                Math.abs(dailyLimitBefore2 - dailyLimitAfter2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore3=" + dailyLimitBefore3 + 
                ",dailyLimitAfter3=" + dailyLimitAfter3 + ",tradeAmt=" + tradeAmt, true,
                Math.abs(dailyLimitBefore3 - dailyLimitAfter3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore4=" + dailyLimitBefore4 + 
                ",dailyLimitAfter4=" + dailyLimitAfter4 + ",tradeAmt=" + tradeAmt, true,
                Math.abs(dailyLimitBefore4 - dailyLimitAfter4) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore5=" + dailyLimitBefore5 + 
                ",dailyLimitAfter5=" + dailyLimitAfter5 + ",tradeAmt=" + tradeAmt, true,
                Math.abs(dailyLimitBefore5 - dailyLimitAfter5 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore6=" + dailyLimitBefore6 + 
                ",dailyLimitAfter6=" + dailyLimitAfter6 + ",tradeAmt=" + tradeAmt, true,
                Math.abs(dailyLimitBefore6 - dailyLimitAfter6 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore7=" + dailyLimitBefore7 + 
                ",dailyLimitAfter7=" + dailyLimitAfter7 + ",tradeAmt=" + tradeAmt, true,
                Math.abs(dailyLimitBefore7 - dailyLimitAfter7) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore8=" + dailyLimitBefore8 + 
                ",dailyLimitAfter8=" + dailyLimitAfter8 + ",tradeAmt=" + tradeAmt, true,
                Math.abs(dailyLimitBefore8 - dailyLimitAfter8) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitBefore9=" + dailyLimitBefore9 + 
                ",dailyLimitAfter9=" + dailyLimitAfter9 + ",tradeAmt=" + tradeAmt, true,
                Math.abs(dailyLimitBefore9 - dailyLimitAfter9 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
          
            // The undo status is only logged, not asserted. The limit checks that follow are what
            // prove the undo took effect.
            CreditWorkflowMessage undoCwm = creditMgr.undoBilateralCredit(takerLe, makerLe, trade);
            log("Message status after undo credit=" + undoCwm.getStatus());

            double aggregateLimitAfterUndo0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo6 = getAvailableCreditLimit(takerTpForMaker, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo7 = getAvailableCreditLimit(makerTpForTaker, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate, 
                    GROSS_NOTIONAL_CLASSIFICATION);

            double dailyLimitAfterUndo0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo2 = getAvailableCreditLimit(takerPbTpForMakerPb, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo3 = getAvailableCreditLimit(makerPbTpForTakerPb, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo4 = getAvailableCreditLimit(makerPbTpForMaker, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo5 = getAvailableCreditLimit(makerTpForMakerPb, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo6 = getAvailableCreditLimit(takerTpForMaker, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo7 = getAvailableCreditLimit(makerTpForTaker, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo8 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo9 = getAvailableCreditLimit(makerPbTpForTaker, spotDate, 
                    DAILY_SETTLEMENT_CLASSIFICATION);

            // These checks compare against the values read before the take, not after it. A take
            // followed by an undo must leave every relationship back at its starting availability,
            // within CREDIT_CALCULATION_MINIMUM.
            assertEquals("aggregateLimitAfter0=" + aggregateLimitAfter0 + 
                    ",aggregateLimitAfterUndo0=" + aggregateLimitAfterUndo0 +  
                    ",tradeAmt=" + tradeAmt, true,
                    Math.abs(aggregateLimitBefore0 - aggregateLimitAfterUndo0) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter1=" + aggregateLimitAfter1 +
                    ",aggregateLimitAfterUndo1=" + aggregateLimitAfterUndo1 +  
                    ",tradeAmt=" + tradeAmt, true,
                    Math.abs(aggregateLimitBefore1 - aggregateLimitAfterUndo1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter2=" + aggregateLimitAfter2 + 
                    ",aggregateLimitAfterUndo2=" + aggregateLimitAfterUndo2 +  
                    ",tradeAmt=" + tradeAmt, true,
                    Math.abs(aggregateLimitBefore2 - aggregateLimitAfterUndo2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter3=" + aggregateLimitAfter3 + 
                    ",aggregateLimitAfterUndo3=" + aggregateLimitAfterUndo3 +  
                    ",tradeAmt=" + tradeAmt, true,
                    Math.abs(aggregateLimitBefore3 - aggregateLimitAfterUndo3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter4=" + aggregateLimitAfter4 + 
                    ",aggregateLimitAfterUndo4=" + aggregateLimitAfterUndo4 +  
                    ",tradeAmt=" + tradeAmt, true,
                    Math.abs(aggregateLimitBefore4 - aggregateLimitAfterUndo4) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter5=" + aggregateLimitAfter5 + 
                    ",aggregateLimitAfterUndo5=" + aggregateLimitAfterUndo5 +  
                    ",tradeAmt=" + tradeAmt, true,
                    Math.abs(aggregateLimitBefore5 - aggregateLimitAfterUndo5) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter6=" + aggregateLimitAfter6 + 
                    ",aggregateLimitAfterUndo6=" + aggregateLimitAfterUndo6 +  
                    ",tradeAmt=" + tradeAmt, true,
                    Math.abs(aggregateLimitBefore6 - aggregateLimitAfterUndo6) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter7=" + aggregateLimitAfter7 + 
                    ",aggregateLimitAfterUndo7=" + aggregateLimitAfterUndo7 +  
                    ",tradeAmt=" + tradeAmt, true,
                    Math.abs(aggregateLimitBefore7 - aggregateLimitAfterUndo7) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter8=" + aggregateLimitAfter8 + 
                    ",aggregateLimitAfterUndo8=" + aggregateLimitAfterUndo8 +  
                    ",tradeAmt=" + tradeAmt, true,
                    Math.abs(aggregateLimitBefore8 - aggregateLimitAfterUndo8) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLimitAfter9=" + aggregateLimitAfter9 + 
                    ",aggregateLimitAfterUndo9=" + aggregateLimitAfterUndo9 +  
                    ",tradeAmt=" + tradeAmt, true,
                    Math.abs(aggregateLimitBefore9 - aggregateLimitAfterUndo9) < CREDIT_CALCULATION_MINIMUM);

            assertEquals("dailyLimitAfter0=" + dailyLimitAfter0 + 
                    ",dailyLimitAfterUndo0=" + dailyLimitAfterUndo0 +  
                    ",tradeAmt=" + tradeAmt, true,
                    Math.abs(dailyLimitBefore0 - dailyLimitAfterUndo0) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter1=" + dailyLimitAfter1 + 
                    ",dailyLimitAfterUndo1=" + dailyLimitAfterUndo1 +  
                    ",tradeAmt=" + tradeAmt, true,
                    Math.abs(dailyLimitBefore1 - dailyLimitAfterUndo1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter2=" + dailyLimitAfter2 + 
                    ",dailyLimitAfterUndo2=" + dailyLimitAfterUndo2 +  
                    ",tradeAmt=" + tradeAmt, true,
                    Math.abs(dailyLimitBefore2 - dailyLimitAfterUndo2) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter3=" + dailyLimitAfter3 + 
                    ",dailyLimitAfterUndo3=" + dailyLimitAfterUndo3 +  
                    ",tradeAmt=" + tradeAmt, true,
                    Math.abs(dailyLimitBefore3 - dailyLimitAfterUndo3) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter4=" + dailyLimitAfter4 + 
                    ",dailyLimitAfterUndo4=" + dailyLimitAfterUndo4 +  
                    ",tradeAmt=" + tradeAmt, true,
                    Math.abs(dailyLimitBefore4 - dailyLimitAfterUndo4) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter5=" + dailyLimitAfter5 + 
                    ",dailyLimitAfterUndo5=" + dailyLimitAfterUndo5 +  
                    ",tradeAmt=" + tradeAmt, true,
                    Math.abs(dailyLimitBefore5 - dailyLimitAfterUndo5) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter6=" + dailyLimitAfter6 + 
                    ",dailyLimitAfterUndo6=" + dailyLimitAfterUndo6 +  
                    ",tradeAmt=" + tradeAmt, true,
                    Math.abs(dailyLimitBefore6 - dailyLimitAfterUndo6) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter7=" + dailyLimitAfter7 + 
                    ",dailyLimitAfterUndo7=" + dailyLimitAfterUndo7 +  
                    ",tradeAmt=" + tradeAmt, true,
                    Math.abs(dailyLimitBefore7 - dailyLimitAfterUndo7) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter8=" + dailyLimitAfter8 + 
                    ",dailyLimitAfterUndo8=" + dailyLimitAfterUndo8 +  
                    ",tradeAmt=" + tradeAmt, true,
                    Math.abs(dailyLimitBefore8 - dailyLimitAfterUndo8) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLimitAfter9=" + dailyLimitAfter9 + 
                    ",dailyLimitAfterUndo9=" + dailyLimitAfterUndo9 +  
                    ",tradeAmt=" + tradeAmt, true,
                    Math.abs(dailyLimitBefore9 - dailyLimitAfterUndo9) < CREDIT_CALCULATION_MINIMUM);

            // disable credit on one relationship of each leg
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForMakerPb, false);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTaker, false);
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, false);

            boolean enabled1 = CreditUtilizationManagerC.getInstance().isCreditEnabled(takerLe, makerLe);
            log("enabled1=" + enabled1);
            assertEquals("enabled1 should be true. enabled1=" + enabled1, enabled1, false);

            // Only makerTpForMakerPb is re-enabled here, while makerPbTpForTaker and
            // takerTpForMaker stay disabled. The test expects bilateral credit to be enabled again
            // in this state, so it pins down which relationship governs the enabled check.
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForMakerPb, true);
            boolean enabled2 = CreditUtilizationManagerC.getInstance().isCreditEnabled(takerLe, makerLe);
            log("enabled2=" + enabled2);
            assertEquals("enabled2 should be true. enabled2=" + enabled2, enabled2, true);

            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTaker, true);
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
        } catch(Exception e) {
            // Any checked or runtime exception from the credit services fails the test. Assertion
            // failures are not caught here and propagate as they are.
            e.printStackTrace();
            fail();
        } finally {
            // restore credit enabled status
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForMakerPb, true);
            creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTaker, true);
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
        }
    }
    	
    /**
     * Runs the shared transparent-PB utilization scenario with the flag set to true; any exception
     * fails the test after being logged.
     */
    public void testPBCoverCreditUtilizationAmountUpdateForTransparentPBExternalTx() {
    	try {
    		testPBCoverCreditUtilizationAmountUpdateForTransparentPB(true);
    	} catch (Exception e) {
    		log.error("testPBCoverCreditUtilizationAmountUpdateForTransparentPBExternalTx", e);
    		fail();
    	}
    }
    
    public void testPBCoverCreditUtilizationAmountUpdateForTransparentPBNoExternalTx() {
    	try {
    		testPBCoverCreditUtilizationAmountUpdateForTransparentPB(false);
    	} catch (Exception e) {
    		log.error("testPBCoverCreditUtilizationAmountUpdateForTransparentPBNoExternalTx", e);
    		fail();
    	}
    }

	public void testCreditRelationsForTransparentPB() {
		try {
			init(fiUser);
			
			// remove all existing utilizations
			removeExistingCreditUtilizationEvents(takerOrg);
			removeExistingCreditUtilizationEvents(makerOrg);
			removeExistingCreditUtilizationEvents(takerPbOrg);
			removeExistingCreditUtilizationEvents(makerPbOrg);
			
			creditAdminSvc.setCreditEnabled(takerOrg, true);
			creditAdminSvc.setCreditEnabled(makerOrg, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, true);
			
			creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
			creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);
			
			creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);
			
			// test case both PBs enabled
			setupBothPBs();
			// With both PBs set up, the chain runs taker to takerPb, maker to makerPb, then the
			// two PBs to each other, giving six relationships in that fixed order.
			ArrayList<CreditRelationship> creditRelations = (ArrayList<CreditRelationship>)CreditLimitSubscriptionManagerC.getInstance().getCreditRelationsBetween2Les(takerLe, makerLe);
			assertEquals(creditRelations.size(), 6);
			
			assertEquals(creditRelations.get(0).getCreditProviderLe(), takerLe);
			assertEquals(creditRelations.get(0).getCreditCounterparty(), takerTpForTakerPb);
			
			assertEquals(creditRelations.get(1).getCreditProviderLe(), takerPbLe);
			assertEquals(creditRelations.get(1).getCreditCounterparty(), takerPbTpForTaker);
			
			assertEquals(creditRelations.get(2).getCreditProviderLe(), makerLe);
			assertEquals(creditRelations.get(2).getCreditCounterparty(), makerTpForMakerPb);
			
			assertEquals(creditRelations.get(3).getCreditProviderLe(), makerPbLe);
			assertEquals(creditRelations.get(3).getCreditCounterparty(), makerPbTpForMaker);
			
			assertEquals(creditRelations.get(4).getCreditProviderLe(), takerPbLe);
			assertEquals(creditRelations.get(4).getCreditCounterparty(), takerPbTpForMakerPb);
			
			assertEquals(creditRelations.get(5).getCreditProviderLe(), makerPbLe);
			assertEquals(creditRelations.get(5).getCreditCounterparty(), makerPbTpForTakerPb);
			
			// disable maker side PB
			setupTakerPBOnly();
			
			creditRelations = (ArrayList<CreditRelationship>)CreditLimitSubscriptionManagerC.getInstance().getCreditRelationsBetween2Les(takerLe, makerLe);
			assertEquals(creditRelations.size(), 3);
			
			assertEquals(creditRelations.get(0).getCreditProviderLe(), takerLe);
			assertEquals(creditRelations.get(0).getCreditCounterparty(), takerTpForTakerPb);
			
			assertEquals(creditRelations.get(1).getCreditProviderLe(), takerPbLe);
			assertEquals(creditRelations.get(1).getCreditCounterparty(), takerPbTpForMaker);
			
			assertEquals(creditRelations.get(2).getCreditProviderLe(), makerLe);
			assertEquals(creditRelations.get(2).getCreditCounterparty(), makerTpForTaker);
			
			// disable taker side PB
			setupMakerPBOnly();
			
			creditRelations = (ArrayList<CreditRelationship>)CreditLimitSubscriptionManagerC.getInstance().getCreditRelationsBetween2Les(takerLe, makerLe);
			assertEquals(creditRelations.size(), 3);
			assertEquals(creditRelations.get(0).getCreditProviderLe(), makerLe);
			assertEquals(creditRelations.get(0).getCreditCounterparty(), makerTpForMakerPb);
			assertEquals(creditRelations.get(1).getCreditProviderLe(), makerPbLe);
			assertEquals(creditRelations.get(1).getCreditCounterparty(), makerPbTpForTaker);
			assertEquals(creditRelations.get(2).getCreditProviderLe(), takerLe);
			assertEquals(creditRelations.get(2).getCreditCounterparty(), takerTpForMaker);
			
			// Without PBs the two entities face each other directly, leaving one relationship per
			// side.
			disableBothPBs();
			
			creditRelations = (ArrayList<CreditRelationship>)CreditLimitSubscriptionManagerC.getInstance().getCreditRelationsBetween2Les(takerLe, makerLe);
			assertEquals(creditRelations.size(), 2);
			assertEquals(creditRelations.get(0).getCreditProviderLe(), takerLe);
			assertEquals(creditRelations.get(0).getCreditCounterparty(), takerTpForMaker);
			assertEquals(creditRelations.get(1).getCreditProviderLe(), makerLe);
			assertEquals(creditRelations.get(1).getCreditCounterparty(), makerTpForTaker);
			
		} catch (Exception e) {
			fail("testCreditRelationsForTransparentPB", e);
		} finally {
			// Restores both PBs even on failure so later tests that assume the full PB chain start
			// from that state.
			setupBothPBs();
		}
	}

	/**
	 * Takes bilateral credit for a taker/maker trade, then attaches a cover trade through the taker's
	 * prime broker and updates the credit utilization amount. Afterwards the prime broker's and the
	 * maker's utilization reflect the cover trade amount.
	 *
	 * @param createExternalTx whether the update runs inside an external transaction
	 */
	public void testPBCoverCreditUtilizationAmountUpdateForTransparentPB(boolean createExternalTx) {
		try {
			init(fiUser);
			// Earlier utilization events are cleared for all four organizations, so each
			// before/after difference below reflects only the trades made in this test.
			removeExistingCreditUtilizationEvents(takerOrg);
			removeExistingCreditUtilizationEvents(makerOrg);
			removeExistingCreditUtilizationEvents(takerPbOrg);
			removeExistingCreditUtilizationEvents(makerPbOrg);

			// enable credit for organizations and trading parties
			creditAdminSvc.setCreditEnabled(takerOrg, true);
			creditAdminSvc.setCreditEnabled(makerOrg, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, true);
			creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
			creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);
			creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);
			// One limit of 2E07 (20,000,000) is used for every aggregate and daily limit. It is
			// far above the 1000 and 900 amounts, so neither the take nor the update can be
			// refused for lack of credit.
			double takerTpForTakerMakerPbLimit = 2E07;
			setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR, takerTpForTakerMakerPbLimit); 
			setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR, takerTpForTakerMakerPbLimit);		
			setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR, takerTpForTakerMakerPbLimit); 
			setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR, takerTpForTakerMakerPbLimit);		
			setCalcAndLimit(makerOrg, makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR, takerTpForTakerMakerPbLimit); 
			setCalcAndLimit(makerOrg, makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR, takerTpForTakerMakerPbLimit);
			setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR, takerTpForTakerMakerPbLimit);		
			setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR, takerTpForTakerMakerPbLimit);
			setCalcAndLimit(takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR, takerTpForTakerMakerPbLimit);		
			setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR, takerTpForTakerMakerPbLimit);
			// This leaves only the taker side with a prime broker. The finally block puts back the
			// setup with both prime brokers, so later tests start from the usual state even when
			// this one fails.
			setupTakerPBOnly();

			// available credit limits before
			double aggregateLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate,
					GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate,
					GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate,
					GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate,
					GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore4 = getAvailableCreditLimit(makerTpForTaker, spotDate,
					GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore5 = getAvailableCreditLimit(takerTpForMaker, spotDate,
					GROSS_NOTIONAL_CLASSIFICATION);
			double dailyLimitBefore0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate,
					DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate,
					DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate,
					DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate,
					DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore4 = getAvailableCreditLimit(makerTpForTaker, spotDate,
					DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore5 = getAvailableCreditLimit(takerTpForMaker, spotDate,
					DAILY_SETTLEMENT_CLASSIFICATION);

			// Worked numbers: after the take, parties 0, 2 and 4 each show 1000 less available.
			// After the update, party 0 still shows 1000 less, while parties 2 and 4 show 900
			// less, which means 100 has been given back to each.
			double tradeAmt = 1000;
			Trade takerMakerTrade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg,
					lpTpForFi, bidRates[0], spotDate);
			
			// take bilateral credit for the trade
			CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, takerMakerTrade);
			// If the take fails, no utilization is recorded, and every later difference would be
			// zero or wrong.
			assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);

			// available credit limits after
			double aggregateLimitAfter0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate,
					GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate,
					GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate,
					GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate,
					GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter4 = getAvailableCreditLimit(makerTpForTaker, spotDate,
					GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter5 = getAvailableCreditLimit(takerTpForMaker, spotDate,
					GROSS_NOTIONAL_CLASSIFICATION);
			double dailyLimitAfter0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, 
					DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, 
					DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, 
					DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate, 
					DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter4 = getAvailableCreditLimit(makerTpForTaker, spotDate, 
					DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter5 = getAvailableCreditLimit(takerTpForMaker, spotDate, 
					DAILY_SETTLEMENT_CLASSIFICATION);

			// the trade amount is used on trading parties 0, 2 and 4; the others are unchanged
			assertEquals("aggregateLimitBefore0=" + aggregateLimitBefore0 + ",aggregateLimitAfter0="
					+ aggregateLimitAfter0 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore0-aggregateLimitAfter0-tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore1=" + aggregateLimitBefore1 + ",aggregateLimitAfter1="
					+ aggregateLimitAfter1 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore1-aggregateLimitAfter1) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore2=" + aggregateLimitBefore2 + ",aggregateLimitAfter2="
					+ aggregateLimitAfter2 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore2-aggregateLimitAfter2-tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore3=" + aggregateLimitBefore3 + ",aggregateLimitAfter3="
					+ aggregateLimitAfter3 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore3-aggregateLimitAfter3) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore4=" + aggregateLimitBefore4 + ",aggregateLimitAfter4="
					+ aggregateLimitAfter4 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore4-aggregateLimitAfter4-tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore5=" + aggregateLimitBefore5 + ",aggregateLimitAfter5="
					+ aggregateLimitAfter5 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore5-aggregateLimitAfter5) < CREDIT_CALCULATION_MINIMUM);

			assertEquals("dailyLimitBefore0=" + dailyLimitBefore0 + ",dailyLimitAfter0=" + dailyLimitAfter0
					+ ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore0-dailyLimitAfter0-tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore1=" + dailyLimitBefore1 + ",dailyLimitAfter1=" + dailyLimitAfter1
					+ ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore1-dailyLimitAfter1) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore2=" + dailyLimitBefore2 + ",dailyLimitAfter2=" + dailyLimitAfter2
					+ ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore2-dailyLimitAfter2-tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore3=" + dailyLimitBefore3 + ",dailyLimitAfter3=" + dailyLimitAfter3
					+ ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore3-dailyLimitAfter3) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore4=" + dailyLimitBefore4 + ",dailyLimitAfter4=" + dailyLimitAfter4
					+ ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore4-dailyLimitAfter4-tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore5=" + dailyLimitBefore5 + ",dailyLimitAfter5=" + dailyLimitAfter5
					+ ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore5-dailyLimitAfter5) < CREDIT_CALCULATION_MINIMUM);

			IdcTransaction tx = null;
			// The external transaction is opened only when asked for, and it is committed only in
			// the matching branch after the update. With false, the update runs without one, so
			// both paths are covered by the same assertions.
			if (createExternalTx) {
				tx = initTransaction(true);
			}
			// attach a cover trade through the taker's prime broker
			takerMakerTrade.setCounterpartyB(takerPbLe);
			double pbTradeAmt = 900;
			Trade pbMakerTrade = prepareSingleLegTrade(pbTradeAmt, true, false, "EUR/USD", 
					makerOrg, makerTpForTakerPb, bidRates[0], spotDate);
			// Adding the char 'C' to the String id gives the cover trade id. For example, a taker
			// trade id "T1" gives "T1C". That id is then recorded on the taker trade as its cover
			// trade id.
			pbMakerTrade.setTransactionID(takerMakerTrade.getTransactionID()+'C');
			takerMakerTrade.setCoverTradeTxIds(pbMakerTrade.getTransactionID());
			// Both trades are put in the trade cache before the update call. This way the cover
			// trade id recorded on the taker trade refers to a cached trade when the update runs.
			TradeCacheC.getInstance().add(pbMakerTrade);
			TradeCacheC.getInstance().add(takerMakerTrade);

			// The legal entities are passed maker first and taker second here, which is the
			// reverse of the order used in takeBilateralCredit above.
			CreditWorkflowMessage updateCwm = creditMgr.updateBilateralCreditUtilizationAmount(makerLe, takerLe, takerMakerTrade);
			// The success status is checked before the commit. A failed update therefore ends the
			// test through the catch block, and the transaction is never committed.
			assertEquals("Message success status=" + updateCwm.getStatus(), updateCwm.getStatus(), MessageStatus.SUCCESS);
			if (createExternalTx) {
				commitTransaction(tx);
			}

			// available credit limits after the update
			double aggregateLimitAfterUpdate0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUpdate1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUpdate2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUpdate3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUpdate4 = getAvailableCreditLimit(makerTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUpdate5 = getAvailableCreditLimit(takerTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double dailyLimitAfterUpdate0 = getAvailableCreditLimit(takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUpdate1 = getAvailableCreditLimit(takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUpdate2 = getAvailableCreditLimit(takerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUpdate3 = getAvailableCreditLimit(makerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUpdate4 = getAvailableCreditLimit(makerTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUpdate5 = getAvailableCreditLimit(takerTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

			// trading party 0 keeps the trade amount, parties 2 and 4 now use the cover trade amount
			assertEquals("aggregateLimitBefore0=" + aggregateLimitBefore0 + ",aggregateLimitAfterUpdate0="
					+ aggregateLimitAfterUpdate0 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore0-aggregateLimitAfterUpdate0-tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore1=" + aggregateLimitBefore1 + ",aggregateLimitAfterUpdate1="
					+ aggregateLimitAfterUpdate1 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore1-aggregateLimitAfterUpdate1) < CREDIT_CALCULATION_MINIMUM);
			// The maker-facing party of the prime broker now reflects the 900 cover trade amount
			// in place of the 1000.
			assertEquals("aggregateLimitBefore2=" + aggregateLimitBefore2 + ",aggregateLimitAfterUpdate2="
					+ aggregateLimitAfterUpdate2 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore2-aggregateLimitAfterUpdate2-pbTradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore3=" + aggregateLimitBefore3 + ",aggregateLimitAfterUpdate3="
					+ aggregateLimitAfterUpdate3 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore3-aggregateLimitAfterUpdate3) < CREDIT_CALCULATION_MINIMUM);
			// The maker's party for the taker also moves to 900.
			assertEquals("aggregateLimitBefore4=" + aggregateLimitBefore4 + ",aggregateLimitAfterUpdate4="
					+ aggregateLimitAfterUpdate4 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore4-aggregateLimitAfterUpdate4-pbTradeAmt) < CREDIT_CALCULATION_MINIMUM);
			// Parties 1, 3 and 5 stay at their starting values after both the take and the update.
			assertEquals("aggregateLimitBefore5=" + aggregateLimitBefore5 + ",aggregateLimitAfterUpdate5="
					+ aggregateLimitAfterUpdate5 + ",tradeAmt=" + tradeAmt, true, Math.abs(aggregateLimitBefore5-aggregateLimitAfterUpdate5) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore0=" + dailyLimitBefore0 + ",dailyLimitAfterUpdate0="
					+ dailyLimitAfterUpdate0 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore0-dailyLimitAfterUpdate0-tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore1=" + dailyLimitBefore1 + ",dailyLimitAfterUpdate1="
					+ dailyLimitAfterUpdate1 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore1-dailyLimitAfterUpdate1) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore2=" + dailyLimitBefore2 + ",dailyLimitAfterUpdate2="
					+ dailyLimitAfterUpdate2 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore2-dailyLimitAfterUpdate2-pbTradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore3=" + dailyLimitBefore3 + ",dailyLimitAfterUpdate3="
					+ dailyLimitAfterUpdate3 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore3-dailyLimitAfterUpdate3) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore4=" + dailyLimitBefore4 + ",dailyLimitAfterUpdate4="
					+ dailyLimitAfterUpdate4 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore4-dailyLimitAfterUpdate4-pbTradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore5=" + dailyLimitBefore5 + ",dailyLimitAfterUpdate5="
					+ dailyLimitAfterUpdate5 + ",tradeAmt=" + tradeAmt, true, Math.abs(dailyLimitBefore5-dailyLimitAfterUpdate5) < CREDIT_CALCULATION_MINIMUM);
			
		} catch (Exception e) {
			e.printStackTrace();
			fail();
			return;
		} finally {
			setupBothPBs();
		}
	}
	/**
	 * Covers all four combinations of the prime brokerage flag on the taker's and maker's trading
	 * parties. For each, it checks which legal entities come back as taker PB and maker PB when
	 * the last argument is false and when it is true.
	 */
	public void testTakerMakerCreditOrg() {
		try
		{
			Currency ccy1 = CurrencyFactory.getCurrency("EUR");
			Currency ccy2 = CurrencyFactory.getCurrency("USD");
		    creditAdminSvc.setCreditEnabled(takerOrg, true);
		    creditAdminSvc.setCreditEnabled(makerOrg, true);
		    
		    creditAdminSvc.setCreditEnabled(takerPbOrg, true);
			creditAdminSvc.setCreditEnabled(takerOrg,takerTpForMaker, true);
			creditAdminSvc.setCreditEnabled(takerOrg,takerTpForTakerPb, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg,takerPbTpForTaker, true);
			creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);
			
			takerTpForMaker.setPrimeBrokerageCreditUsed(false);
			makerTpForTaker.setPrimeBrokerageCreditUsed(false);
			
		    // With neither side using prime brokerage and the last argument false, the taker PB
		    // slot holds the maker entity and the maker PB slot holds the taker entity. Passing
		    // true swaps them.
		    DealingLimit dl = CreditLimitSubscriptionManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(takerLe, makerLe, spotDate, ccy1, ccy2, false);
		    assertNotNull(dl);
		    assertEquals(dl.getTakerPBLegalEntity(), makerLe);
		    assertEquals(dl.getMakerPBLegalEntity(), takerLe);
		    
		    dl = CreditLimitSubscriptionManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(takerLe, makerLe, spotDate, ccy1, ccy2, true);
		    assertNotNull(dl);
		    
		    assertEquals(dl.getTakerPBLegalEntity(), takerLe);
		    assertEquals(dl.getMakerPBLegalEntity(), makerLe);
		    
		    
		    takerTpForMaker.setPrimeBrokerageCreditUsed(true);
		    makerTpForTaker.setPrimeBrokerageCreditUsed(false);
		    
		    // The taker using prime brokerage puts the taker PB entity in place of the taker
		    // entity, in whichever slot the taker appears for that argument value.
		    dl = CreditLimitSubscriptionManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(takerLe, makerLe, spotDate, ccy1, ccy2, false);
		    assertNotNull(dl);
		    
		    assertEquals(dl.getTakerPBLegalEntity(), makerLe);
		    assertEquals(dl.getMakerPBLegalEntity(), takerPbLe);
		    
		    dl = CreditLimitSubscriptionManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(takerLe, makerLe, spotDate, ccy1, ccy2, true);
		    assertNotNull(dl);
		    
		    assertEquals(dl.getTakerPBLegalEntity(), takerPbLe);
		    assertEquals(dl.getMakerPBLegalEntity(), makerLe);
		    
		    takerTpForMaker.setPrimeBrokerageCreditUsed(false);
		    makerTpForTaker.setPrimeBrokerageCreditUsed(true);
		    
		    dl = CreditLimitSubscriptionManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(takerLe, makerLe, spotDate, ccy1, ccy2, false);
		    assertNotNull(dl);
		    assertEquals(dl.getTakerPBLegalEntity(), makerPbLe);
		    assertEquals(dl.getMakerPBLegalEntity(), takerLe);
		    
		    dl = CreditLimitSubscriptionManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(takerLe, makerLe, spotDate, ccy1, ccy2, true);
		    assertNotNull(dl);
		    assertEquals(dl.getTakerPBLegalEntity(), takerLe);
		    assertEquals(dl.getMakerPBLegalEntity(), makerPbLe);
		    
		    takerTpForMaker.setPrimeBrokerageCreditUsed(true);
		    makerTpForTaker.setPrimeBrokerageCreditUsed(true);
		    
		    // With both flags on and the last argument true, the maker PB entity is returned as
		    // taker PB and the taker PB entity as maker PB.
		    dl = CreditLimitSubscriptionManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(takerLe, makerLe, spotDate, ccy1, ccy2, false);
		    assertNotNull(dl);
		    assertEquals(dl.getTakerPBLegalEntity(), takerPbLe);
		    assertEquals(dl.getMakerPBLegalEntity(), makerPbLe);
		    
		    dl = CreditLimitSubscriptionManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(takerLe, makerLe, spotDate, ccy1, ccy2, true);
		    assertNotNull(dl);
		    assertEquals(dl.getTakerPBLegalEntity(), makerPbLe);
		    assertEquals(dl.getMakerPBLegalEntity(), takerPbLe);
			
		}
		catch(Exception e)
		{
			fail("testTakerMakerCreditOrg",e);
		}
		finally
		{
			// Reloads the organizations and trading parties changed in this test so the flag and
			// credit settings do not carry into later tests.
			IdcUtilC.refreshObject(takerOrg);
			IdcUtilC.refreshObject(makerOrg);
			IdcUtilC.refreshObject(takerTpForMaker);
			IdcUtilC.refreshObject(makerTpForTaker);
		}
	}

	/**
	 * Runs one take/undo round for every pairing of aggregate and daily netting calculator,
	 * checking that applying the reply's event snapshot rebuilds the same currency positions the
	 * credit manager produced directly.
	 */
	@SuppressWarnings("unchecked")
	public void testCreditUtilizationUpdatesOnBilateralTakeUndoFIPB1PB2LP() {
		try 
		{
			init(takerUser);

			// Utilization updates must be on, or the reply messages may not carry the "es"
			// snapshot that the replay steps read. The finally block turns them off again so other
			// tests are not affected.
			creditMgr.setSendCreditUtilizationUpdates(true);

			Collection<CreditUtilizationCalculator> aggCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
			Collection<CreditUtilizationCalculator> dailyCalcs = CreditUtilC.getSupportedDailyNettingMethodologies();
			
			for (CreditUtilizationCalculator aggCalc : aggCalcs)
			{
				for (CreditUtilizationCalculator dailyCalc : dailyCalcs)
				{
					// 1. Setup
					removeExistingCreditUtilizationEvents(takerOrg);
					removeExistingCreditUtilizationEvents(makerOrg);
					removeExistingCreditUtilizationEvents(takerPbOrg);
					removeExistingCreditUtilizationEvents(makerPbOrg);
					
					creditAdminSvc.setCreditEnabled(takerOrg, true);
				    creditAdminSvc.setCreditEnabled(makerOrg, true);
					creditAdminSvc.setCreditEnabled(takerPbOrg, true);
					creditAdminSvc.setCreditEnabled(takerOrg,takerTpForMaker, true);
					creditAdminSvc.setCreditEnabled(takerOrg,takerTpForTakerPb, true);
					creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
					creditAdminSvc.setCreditEnabled(takerPbOrg,takerPbTpForTaker, true);
					creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);
	
					// 2. Set financial institution limits
					double limit=100000.00;
					setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,limit);
					setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc,limit);
					
					setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,limit);
					setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc,limit);
	
					setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,limit);
					setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc,limit);
					setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION,	dailyCalc, limit);
					setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb,GROSS_NOTIONAL_CLASSIFICATION, aggCalc, limit);
					
					setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION,	dailyCalc, limit);
					setCalcAndLimit(makerPbOrg, makerPbTpForMaker,GROSS_NOTIONAL_CLASSIFICATION, aggCalc, limit);
	
					setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION,	dailyCalc, limit);
					setCalcAndLimit(makerOrg, makerTpForMakerPb,GROSS_NOTIONAL_CLASSIFICATION, aggCalc, limit);
	
					setCalcAndLimit(takerOrg, takerTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,limit);
					setCalcAndLimit(takerOrg, takerTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc,limit);
					
					setCalcAndLimit(makerOrg, makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,limit);
					setCalcAndLimit(makerOrg, makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc,limit);				
					
					setCalcAndLimit(takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,limit);
					setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc,limit);				
					
					setCalcAndLimit(makerPbOrg, makerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,limit);
					setCalcAndLimit(makerPbOrg, makerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc,limit);				

					// 3. Take 1st trade
					double tradeAmt = 1000;
					Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", makerOrg, makerTpForTaker, bidRates[0], spotDate);
					// A nanoTime suffix keeps the transaction ID unique across loop rounds, since
					// snapshots are applied against this ID.
					trade1.setTransactionID("FXI" + System.nanoTime());
					CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, trade1);
					Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEvents();
					
					// save the positions
					Map<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>> cuCcyPosMap = new HashMap<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>>();
					for (CreditUtilizationEvent cue : cues)
					{
						CreditUtilization cu = cue.getCreditUtilization();
						
						CurrencyPositionCollection cps = cu.getCurrencyPositions();
						// Keeps the live collection (first) and a detached copy taken straight
						// after the take (second). The checks below treat second as the expected
						// post-take state.
						Tuple<CurrencyPositionCollection, CurrencyPositionCollection> cpcTuple = new Tuple<CurrencyPositionCollection, CurrencyPositionCollection>( cps, cps.copy(false));
						cuCcyPosMap.put(cu.getObjectID(), cpcTuple);
					}
					
					// Waits so the reply message with its event snapshot is ready before it is
					// read.
					sleepFor(1000);
					
					CreditWorkflowMessage replyMsg = (CreditWorkflowMessage) cwm.getReplyMessage();
					String  eventSnapshot = (String) replyMsg.getParameterValue("es");
					String event = replyMsg.getEventName();
					IdcDate tradeDate = replyMsg.getTradeDate();
					
					// set back prior CU status
					for (CreditUtilizationEvent cue : cues)
					{
						// Rolls each utilization back to the pre-take copy so that applying the
						// snapshot has to rebuild the post-take positions itself; without this the
						// later match would compare the live collection with an untouched copy.
						CreditUtilization cu = cue.getCreditUtilization();
						((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
					}
					
					// apply the event snapshot to local cache
					CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, eventSnapshot, trade1.getTransactionID(), tradeDate);
					
					// compare the saved positions
					for (Long cuId : cuCcyPosMap.keySet())
					{
						Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
						log.warn("tpl.first="+tpl.first+",tpl.second="+tpl.second+",dailyCalc="+dailyCalc+",aggCalc="+aggCalc);
						// After the snapshot is applied, the live collection held in first must
						// match the copy saved straight after the take.
						assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
						
					}
							
					// 5. Undo 1st trade
					CreditWorkflowMessage cwm1 = creditMgr.undoBilateralCredit(takerLe, makerLe, trade1);
					
					sleepFor(1000);
					
					CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage) cwm1.getReplyMessage();
					String  eventSnapshot1 = (String) replyMsg1.getParameterValue("es");
					String event1 = replyMsg1.getEventName();
					IdcDate tradeDate1 = replyMsg1.getTradeDate();

					// set back prior CU status
					for (CreditUtilizationEvent cue : cues)
					{
						// Puts back the collection the take produced and that the first check
						// confirmed. The undo snapshot is applied on top of it, and the next check
						// compares it with the pre-take copy.
						CreditUtilization cu = cue.getCreditUtilization();
						((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).first);
					}

		
					// replay the events
					CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event1, eventSnapshot1, trade1.getTransactionID(), tradeDate1);
					
					for (Long cuId : cuCcyPosMap.keySet())
					{
						Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
						log.warn("tpl.first="+tpl.first+",tpl.second="+tpl.second+",dailyCalc="+dailyCalc+",aggCalc="+aggCalc);
						// After the undo is replayed, the first collection must match the pre-take
						// copy again, so take followed by undo has to leave no net position.
						assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
					}
					
					// 6. Clean all the CU's
					CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
					log.warn("Finished daily calc="+dailyCalc+",aggCalc="+aggCalc);
					sleepFor(2000);
				}
			}
		} catch (Exception e) {
			fail("testCreditUtilizationUpdatesOnBilateralTakeUndoFIPB1PB2LP",e);
		}
		finally
		{
			creditMgr.setSendCreditUtilizationUpdates(false); 
		}		
	}

    /**
     * Takes bilateral credit on a trade and then updates its amount, checking for every combination of
     * aggregate and daily netting methodology that the currency positions rebuilt from the reply message
     * event snapshots match the ones computed locally.
     */
    public void testCreditUtilizationUpdatesOnBilateralTakeUpdateAmountFIPB1PB2LP() {
        try {
            init(takerUser);
            // Utilization updates must be turned on for the reply message to carry the "es" event
            // snapshot; the finally block turns them off again so later tests are unaffected.
            creditMgr.setSendCreditUtilizationUpdates(true);

            Collection<CreditUtilizationCalculator> aggCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
            Collection<CreditUtilizationCalculator> dailyCalcs = CreditUtilC.getSupportedDailyNettingMethodologies();
            // Every aggregate methodology is paired with every daily one, so the body runs once
            // per combination, and each run must start from cleared utilizations and fresh limits.
            for (CreditUtilizationCalculator aggCalc : aggCalcs) {
                for (CreditUtilizationCalculator dailyCalc : dailyCalcs) {

                    // After each run remove any credit utilizations created
                    removeExistingCreditUtilizationEvents(takerOrg);
                    removeExistingCreditUtilizationEvents(makerOrg);
                    removeExistingCreditUtilizationEvents(takerPbOrg);
                    removeExistingCreditUtilizationEvents(makerPbOrg);

                    // Enable credit new checks
                    creditAdminSvc.setCreditEnabled(takerOrg, true);
                    creditAdminSvc.setCreditEnabled(makerOrg, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, true);
                    creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
                    creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);
                    creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);

                    // Create all CU for each scenario Set the CU limit to 100K
                    // for all the LE involved
                    setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000);
                    setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000);

                    setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000);
                    setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000);

                    setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000);

                    setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000);

                    setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000);
                    setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000);

                    setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000);
                    setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000);

                    setCalcAndLimit(takerOrg, takerTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000);
                    setCalcAndLimit(takerOrg, takerTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000);

                    setCalcAndLimit(makerOrg, makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000);
                    setCalcAndLimit(makerOrg, makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000);

                    setCalcAndLimit(takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000);

                    setCalcAndLimit(makerPbOrg, makerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000);

                    double tradeAmt = 1000;
                    Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", makerOrg, makerTpForTaker, bidRates[0], spotDate);
                    // A nanosecond-based transaction ID keeps each run's trade distinct, since the
                    // snapshot replay is keyed by this ID.
                    trade1.setTransactionID("FXI" + System.nanoTime());

                    CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, trade1);
                    Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEvents();

                    Map<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>> cuCcyPosMap = new HashMap<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>>();
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        CurrencyPositionCollection cps = cu.getCurrencyPositions();
                        // Keep the live collection as first and an independent copy as second; the
                        // copy is what the snapshot replay must rebuild, so both start equal and
                        // must still be equal after the events are applied.
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> cpcTuple = new Tuple<CurrencyPositionCollection, CurrencyPositionCollection>(cps, cps.copy(false));
                        // Keyed by object ID, so two events on the same credit utilization share
                        // one tuple and the later put replaces the earlier one with an equal pair.
                        cuCcyPosMap.put(cu.getObjectID(), cpcTuple);
                    }

                    // The reply message and its "es" snapshot parameter are read only after this
                    // pause, so the test depends on the reply being ready within one second.
                    sleepFor(1000);
                    // Get the reply message now
                    CreditWorkflowMessage replyMsg = (CreditWorkflowMessage) cwm.getReplyMessage();
                    String eventSnapshot = (String) replyMsg.getParameterValue("es");
                    String event = replyMsg.getEventName();
                    IdcDate tradeDate = replyMsg.getTradeDate();
                    // Apply the updates from the service to the cache here
                    // So set the CU and CP from what has been saved
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
                    }

                    // The handler is called directly with the reply's event name, snapshot string
                    // and trade date, standing in for a receiving node that learns of utilization
                    // changes only through the message.
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(
                            event,
                            eventSnapshot,
                            trade1.getTransactionID(),
                            tradeDate);

                    // Assert the two sets of currency positions match
                    for (Long cuId : cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second + ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        // A mismatch here means the snapshot in the reply cannot reproduce the
                        // locally netted positions for this pair of aggregate and daily
                        // methodologies, which the log line above names.
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    // Now update the amount
                    FXPaymentParameters fxPmt = ((FXSingleLeg) trade1).getFXLeg().getFXPayment();
                    fxPmt.setCurrency1Amount(fxPmt.getCurrency1Amount() / 2);
                    fxPmt.setCurrency2Amount(fxPmt.getCurrency2Amount() / 2);

                    CreditWorkflowMessage cwm1 = creditMgr.updateBilateralCreditUtilizationAmount(takerLe, makerLe, trade1);

                    sleepFor(1000);
                    // Get the reply message now
                    CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage) cwm1.getReplyMessage();
                    String eventSnapshot1 = (String) replyMsg1.getParameterValue("es");
                    String event1 = replyMsg1.getEventName();
                    IdcDate tradeDate1 = replyMsg1.getTradeDate();
                    // Apply the updates from the service to the cache here
                    // So set the CU and CP from what has been saved
                    for (CreditUtilizationEvent cue : cues) {
                        // The same event collection from the first take is reused, so only
                        // utilizations touched by that take are checked after the amount update.
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).first);
                    }

                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(
                            event1,
                            eventSnapshot1,
                            trade1.getTransactionID(),
                            tradeDate1);

                    // Assert the two sets of currency positions match
                    for (Long cuId : cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second + ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    // Clearing the cache stops utilizations from this combination from leaking
                    // into the next run, which will use different calculators.
                    CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
                    log.warn("Finished daily calc=" + dailyCalc + ",aggCalc=" + aggCalc);
                    // The longer pause gives pending asynchronous credit work time to finish
                    // before the next combination clears events and resets limits.
                    sleepFor(2000);
                }
            }
        } catch (Exception e) {
            // Any exception, including one from a failed reply cast or a missing map entry, fails
            // the test under this test's name instead of propagating.
            fail("testCreditUtilizationUpdatesOnBilateralTakeUpdateAmountFIPB1PB2LP", e);
        } finally {
            creditMgr.setSendCreditUtilizationUpdates(false);
        }
    }


    /**
     * Takes bilateral credit on a trade, undoes it and takes it again against a new maker legal entity,
     * checking for every combination of aggregate and daily netting methodology that the currency positions
     * rebuilt from the reply message event snapshots match the ones computed locally.
     */
    public void testCreditUtilizationUpdatesOnBilateralTakeAmendCptyFIPB1PB2LP() {
        try {
            // This test runs as the FI user, unlike the amount update test, which runs as the
            // taker user.
            init(fiUser);

            creditMgr.setSendCreditUtilizationUpdates(true);

            Collection<CreditUtilizationCalculator> aggCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
            Collection<CreditUtilizationCalculator> dailyCalcs = CreditUtilC.getSupportedDailyNettingMethodologies();
            for (CreditUtilizationCalculator aggCalc : aggCalcs) {
                for (CreditUtilizationCalculator dailyCalc : dailyCalcs) {
                    // After each run remove any credit utilizations created
                    removeExistingCreditUtilizationEvents(takerOrg);
                    removeExistingCreditUtilizationEvents(makerOrg);
                    removeExistingCreditUtilizationEvents(takerPbOrg);
                    removeExistingCreditUtilizationEvents(makerPbOrg);

                    // Enable credit new checks
                    creditAdminSvc.setCreditEnabled(takerOrg, true);
                    creditAdminSvc.setCreditEnabled(makerOrg, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, true);
                    creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
                    creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);
                    creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);

                    // Create all CU for each scenario Set the CU limit to 100K
                    // for all the LE involved
                    setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000);
                    setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000);

                    setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000);
                    setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000);

                    setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000);

                    setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000);

                    setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000);
                    setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000);

                    setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000);
                    setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000);

                    setCalcAndLimit(takerOrg, takerTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000);
                    setCalcAndLimit(takerOrg, takerTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000);

                    setCalcAndLimit(makerOrg, makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000);
                    setCalcAndLimit(makerOrg, makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000);

                    setCalcAndLimit(takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000);

                    setCalcAndLimit(makerPbOrg, makerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000);

                    double tradeAmt = 1000;
                    Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", makerOrg, makerTpForTaker, bidRates[0], spotDate);
                    trade1.setTransactionID("FXI" + System.nanoTime());

                    // Note the inversion ..taker/maker
                    CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(makerLe, takerLe, trade1);
                    // Only the events meant for notification are tracked here, so the map covers
                    // just the utilizations whose updates are sent out.
                    Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEventsForNotification();

                    Map<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>> cuCcyPosMap = new HashMap<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>>();
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        CurrencyPositionCollection cps = cu.getCurrencyPositions();
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> cpcTuple = new Tuple<CurrencyPositionCollection, CurrencyPositionCollection>(cps, cps.copy(false));
                        cuCcyPosMap.put(cu.getObjectID(), cpcTuple);
                    }

                    sleepFor(1000);
                    // Get the reply message now
                    CreditWorkflowMessage replyMsg = (CreditWorkflowMessage) cwm.getReplyMessage();
                    String eventSnapshot = (String) replyMsg.getParameterValue("es");
                    String event = replyMsg.getEventName();
                    IdcDate tradeDate = replyMsg.getTradeDate();
                    // Apply the updates from the service to the cache here
                    // So set the CU and CP from what has been saved
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
                    }

                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(
                            event,
                            eventSnapshot,
                            trade1.getTransactionID(),
                            tradeDate);

                    // Assert the two sets of currency positions match
                    for (Long cuId : cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second + ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    // Now undo the credit
                    CreditWorkflowMessage cwm1 = creditMgr.undoBilateralCredit(takerLe, makerLe, trade1);

                    sleepFor(1000);
                    // Get the reply message now
                    CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage) cwm1.getReplyMessage();
                    String eventSnapshot1 = (String) replyMsg1.getParameterValue("es");
                    String event1 = replyMsg1.getEventName();
                    IdcDate tradeDate1 = replyMsg1.getTradeDate();
                    // Apply the updates from the service to the cache here
                    // So set the CU and CP from what has been saved
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).first);
                    }

                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(
                            event1,
                            eventSnapshot1,
                            trade1.getTransactionID(),
                            tradeDate1);

                    // Assert the two sets of currency positions match
                    for (Long cuId : cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second + ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    // Now update the makerLe to LP within the CM
                    LegalEntity newMakerLe = lpLe;
                    // Counterparty A is changed on the trade before the retake so the credit taken
                    // matches the new legal entity passed to the credit manager.
                    trade1.setCounterpartyA(newMakerLe);
                    // The retake reuses the same transaction ID, so the replay must treat it as a
                    // new take after the undo and not as a duplicate.
                    CreditWorkflowMessage cwm2 = creditMgr.takeBilateralCredit(takerLe, newMakerLe, trade1);

                    sleepFor(1000);
                    // Get the reply message now
                    CreditWorkflowMessage replyMsg2 = (CreditWorkflowMessage) cwm2.getReplyMessage();
                    String eventSnapshot2 = (String) replyMsg2.getParameterValue("es");
                    String event2 = replyMsg2.getEventName();
                    IdcDate tradeDate2 = replyMsg2.getTradeDate();

                    // Apply the updates from the service to the cache here
                    // So set the CU and CP from what has been saved
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
                    }

                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(
                            event2,
                            eventSnapshot2,
                            trade1.getTransactionID(),
                            tradeDate2);

                    // Assert the two sets of currency positions match
                    for (Long cuId : cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second + ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
                    log.warn("Finished daily calc=" + dailyCalc + ",aggCalc=" + aggCalc);
                    sleepFor(2000);
                }
            }
        } catch (Exception e) {
            fail("testCreditUtilizationUpdatesOnBilateralTakeAmendCptyFIPB1PB2LP", e);
        } finally {
            creditMgr.setSendCreditUtilizationUpdates(false);
        }
    }

	/**
	 * This method tests updation of credit utilization on multi-fill bilateral take fully filled
	 * for the case: FI-PB1-PB2-LP. Here PB1 and PB2 are Prime Brokers/members and LP is the ultimate
	 * liquidity provider in the middle-tier. 
	 */
	public void testCreditUtilizationUpdatesOnBilateralTakeMultiFillFullFillFIPB1PB2LP() {
		try{
			init(takerUser);

			// Updates are turned on so the reply messages carry an event snapshot under "es". The
			// finally block turns them off again, even when an assertion fails.
			creditMgr.setSendCreditUtilizationUpdates(true);

			final Collection<CreditUtilizationCalculator>  aggCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
			final Collection<CreditUtilizationCalculator>  dailyCalcs = CreditUtilC.getSupportedDailyNettingMethodologies();
			// Every aggregate netting methodology is paired with every daily one, so the body runs
			// once for each pair.
			for(final CreditUtilizationCalculator aggCalc : aggCalcs){
				for(final CreditUtilizationCalculator dailyCalc : dailyCalcs){
					// Delete existing Credit Utils
					removeExistingCreditUtilizationEvents(takerOrg);
					// Utilization events from the earlier pair are removed so each pair starts
					// from empty positions.
					removeExistingCreditUtilizationEvents(makerOrg);
					removeExistingCreditUtilizationEvents(takerPbOrg);
					removeExistingCreditUtilizationEvents(makerPbOrg);

					// Enable Credit Checks for all traders
					creditAdminSvc.setCreditEnabled(takerOrg,true);
					creditAdminSvc.setCreditEnabled(makerOrg,true);
					creditAdminSvc.setCreditEnabled(takerPbOrg,true);

					creditAdminSvc.setCreditEnabled(takerOrg,takerTpForMaker,true);
					creditAdminSvc.setCreditEnabled(takerOrg,takerTpForTakerPb,true);
					creditAdminSvc.setCreditEnabled(takerPbOrg,takerPbTpForMaker,true);
					creditAdminSvc.setCreditEnabled(takerPbOrg,takerPbTpForTaker,true);
					creditAdminSvc.setCreditEnabled(makerOrg,makerTpForTaker,true);

					//Set Position Calculator and Credit Limits
					setCalcAndLimit(takerOrg,takerTpForTakerPb,DAILY_SETTLEMENT_CLASSIFICATION,dailyCalc,100000);
					// All limits are 100000, far above the 1000 trade, so no take or fill in this
					// test should be refused for lack of credit.
					setCalcAndLimit(takerOrg,takerTpForTakerPb,GROSS_NOTIONAL_CLASSIFICATION,aggCalc,100000);
					
					setCalcAndLimit(takerPbOrg,takerPbTpForTaker,DAILY_SETTLEMENT_CLASSIFICATION,dailyCalc,100000);
					setCalcAndLimit(takerPbOrg,takerPbTpForTaker,GROSS_NOTIONAL_CLASSIFICATION,aggCalc,100000);
					
					setCalcAndLimit(takerPbOrg,takerPbTpForMakerPb,DAILY_SETTLEMENT_CLASSIFICATION,dailyCalc,100000);
					setCalcAndLimit(takerPbOrg,takerPbTpForMakerPb,GROSS_NOTIONAL_CLASSIFICATION,aggCalc,100000);
				
					setCalcAndLimit(makerPbOrg,makerPbTpForTakerPb,DAILY_SETTLEMENT_CLASSIFICATION,dailyCalc,100000);
					setCalcAndLimit(makerPbOrg,makerPbTpForTakerPb,GROSS_NOTIONAL_CLASSIFICATION,aggCalc,100000);
					
					setCalcAndLimit(makerPbOrg,makerPbTpForMaker,DAILY_SETTLEMENT_CLASSIFICATION,dailyCalc,100000);
					setCalcAndLimit(makerPbOrg,makerPbTpForMaker,GROSS_NOTIONAL_CLASSIFICATION,aggCalc,100000);
				
					setCalcAndLimit(makerOrg,makerTpForMakerPb,DAILY_SETTLEMENT_CLASSIFICATION,dailyCalc,100000);
					setCalcAndLimit(makerOrg,makerTpForMakerPb,GROSS_NOTIONAL_CLASSIFICATION,aggCalc,100000);

					setCalcAndLimit(takerOrg,takerTpForMaker,DAILY_SETTLEMENT_CLASSIFICATION,dailyCalc,100000);
					setCalcAndLimit(takerOrg,takerTpForMaker,GROSS_NOTIONAL_CLASSIFICATION,aggCalc,100000);

					setCalcAndLimit(makerOrg,makerTpForTaker,DAILY_SETTLEMENT_CLASSIFICATION,dailyCalc,100000);
					setCalcAndLimit(makerOrg,makerTpForTaker,GROSS_NOTIONAL_CLASSIFICATION,aggCalc,100000);

					setCalcAndLimit(takerPbOrg,takerPbTpForMaker,DAILY_SETTLEMENT_CLASSIFICATION,dailyCalc,100000);
					setCalcAndLimit(takerPbOrg,takerPbTpForMaker,GROSS_NOTIONAL_CLASSIFICATION,aggCalc,100000);
					setCalcAndLimit(makerPbOrg,makerPbTpForTaker,DAILY_SETTLEMENT_CLASSIFICATION,dailyCalc,100000);
					setCalcAndLimit(makerPbOrg,makerPbTpForTaker,GROSS_NOTIONAL_CLASSIFICATION,aggCalc,100000);

					// Bilateral Aggregate Take
					final double tradeAmt = 1000;
					final Trade trade1 = prepareSingleLegTrade(tradeAmt,true,false,"EUR/GBP",makerOrg,makerTpForTaker,bidRates[0] ,spotDate);
					// The transaction ID includes System.nanoTime(), so each pair's trade gets its
					// own ID. The same ID is passed to both replays below.
					trade1.setTransactionID("FXI"+System.nanoTime());
					final CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe,makerLe,trade1);
					final Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEvents();
					// The map is keyed by credit utilization object ID. first is the collection
					// the take left on the utilization, and second is a copy taken right after the
					// take. If two events carry the same utilization, they share one entry.
					final Map<Long,Tuple<CurrencyPositionCollection,CurrencyPositionCollection>> cuCcyPosMap = new  HashMap<Long,Tuple<CurrencyPositionCollection,CurrencyPositionCollection>>();
					for(final CreditUtilizationEvent cue : cues){
						final CreditUtilization cu = cue.getCreditUtilization();
						final CurrencyPositionCollection cps = cu.getCurrencyPositions();
						// The copy must be made now, before the replay, so that it holds the
						// positions as they stood after the take.
						final Tuple<CurrencyPositionCollection,CurrencyPositionCollection> cpcTuple = new Tuple<CurrencyPositionCollection,CurrencyPositionCollection>(cps,cps.copy(false));
						cuCcyPosMap.put(cu.getObjectID(),cpcTuple);
					}

					// This pause waits for the take to settle before the reply message is read.
					sleepFor(1000); 
					// Apply CU Events
					final CreditWorkflowMessage replyMsg = (CreditWorkflowMessage)cwm.getReplyMessage();
					final String eventSnapshot = (String)replyMsg.getParameterValue("es");
					final String event = replyMsg.getEventName();
					final IdcDate tradeDate = replyMsg.getTradeDate();
					for(final CreditUtilizationEvent cue : cues){
						// The copy is attached to each utilization before the replay. The replay
						// then works against a separate collection, and the assertion below
						// compares the two collections.
						final CreditUtilization cu = cue.getCreditUtilization();
						((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second); 
					}
					// Simulate parsing of events sent to client
					CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, eventSnapshot, trade1.getTransactionID(), tradeDate);
					// Match Currency Positions
					for(final Long cuId : cuCcyPosMap.keySet()){
						final Tuple<CurrencyPositionCollection,CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
						log.warn("tpl.first="+tpl.first+",tpl.second="+tpl.second+",dailyCalc="+dailyCalc+",aggCalc="+aggCalc);
						// Fails when replaying the snapshot does not give the same positions as
						// the credit manager for this calculator pair. The log line above names
						// the pair.
						assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
					}

					// The fills add up to 500 + 500 = 1000, which equals tradeAmt, so the order is
					// fully filled.
					final double fillAmt1 = 500;
					final double fillAmt2 = 500;

					// Fills are booked against the LP organization, not the maker that the order
					// was taken against.
					final Trade fillTrade1 = prepareSingleLegTrade(fillAmt1,true,false,"EUR/GBP",lpOrg,lpTpForFi,bidRates[0],spotDate);
					final Trade fillTrade2 = prepareSingleLegTrade(fillAmt2,true,false,"EUR/GBP",lpOrg,lpTpForFi,bidRates[0],spotDate);

					final Collection<Trade> fillTradeColl = new ArrayList<Trade>();
					fillTradeColl.add(fillTrade1);
					fillTradeColl.add(fillTrade2);

					// Multi-Fill Take
					final CreditWorkflowMessage cwm1 = creditMgr.updateBilateralMultiFillCredit(takerLe,makerLe,trade1,fillTradeColl);
					sleepFor(1000); 
					// Apply CU Events
					final CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage)cwm1.getReplyMessage();
					final String eventSnapshot1 = (String)replyMsg1.getParameterValue("es");
					final String event1 = replyMsg1.getEventName();
					final IdcDate tradeDate1 = replyMsg1.getTradeDate();
					// This loop walks the events of the first take, not the multi-fill reply. Only
					// utilizations touched by the take are swapped and checked.
					for(final CreditUtilizationEvent cue : cues){
						// Here the original collection is attached again, the reverse of the first
						// replay.
						final CreditUtilization cu = cue.getCreditUtilization();
						((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).first); // First is the original currency position collection
					}
					// Simulate parsing of events sent to client
					CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event1, eventSnapshot1, trade1.getTransactionID(), tradeDate1);

					// Match Currency Positions
					for(final Long cuId : cuCcyPosMap.keySet()){
						final Tuple<CurrencyPositionCollection,CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
						log.warn("tpl.first="+tpl.first+",tpl.second="+tpl.second+",dailyCalc="+dailyCalc+",aggCalc="+aggCalc);
						assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
					}

					// The cache is cleared so utilizations from this pair cannot carry over into
					// the next pair. The pause after the log line gives the clear time to finish.
					CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
					log.warn("Finished daily calc="+dailyCalc+",aggCalc="+aggCalc);
					sleepFor(2000); 
				}
			}

		}catch(final Exception e){
			// Any exception, including one from the services, fails the test under its own name
			// instead of being rethrown.
			fail("testCreditUtilizationUpdatesOnBilateralTakeMultiFillFullFillFIPB1PB2LP",e);
		}finally{
			creditMgr.setSendCreditUtilizationUpdates(false);
		}
	}

	/**
	 * This method tests updation of credit utilization on multi-fill bilateral take partially filled
	 * for the case: FI-PB1-PB2-LP. Here PB1 and PB2 are Prime Brokers/members and LP is the ultimate
	 * liquidity provider in the middle-tier. 
	 */
	public void testCreditUtilizationUpdatesOnBilateralTakeMultiFillPartialFillFIPB1PB2LP() {
		// This is the same flow as the full-fill test, except that the fills cover only part of
		// the order.
		try{
			init(takerUser);

			// Updates are turned on so the reply messages carry an event snapshot under "es". The
			// finally block turns them off again.
			creditMgr.setSendCreditUtilizationUpdates(true);

			final Collection<CreditUtilizationCalculator>  aggCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
			final Collection<CreditUtilizationCalculator>  dailyCalcs = CreditUtilC.getSupportedDailyNettingMethodologies();

			for(final CreditUtilizationCalculator aggCalc : aggCalcs){
				for(final CreditUtilizationCalculator dailyCalc : dailyCalcs){
					// Delete existing Credit Utils
					removeExistingCreditUtilizationEvents(takerOrg);
					// Utilization events from the earlier pair are removed so each pair starts
					// from empty positions.
					removeExistingCreditUtilizationEvents(makerOrg);
					removeExistingCreditUtilizationEvents(takerPbOrg);
					removeExistingCreditUtilizationEvents(makerPbOrg);

					// Enable Credit Checks for all traders
					creditAdminSvc.setCreditEnabled(takerOrg,true);
					creditAdminSvc.setCreditEnabled(makerOrg,true);
					creditAdminSvc.setCreditEnabled(takerPbOrg,true);

					creditAdminSvc.setCreditEnabled(takerOrg,takerTpForMaker,true);
					creditAdminSvc.setCreditEnabled(takerOrg,takerTpForTakerPb,true);
					creditAdminSvc.setCreditEnabled(takerPbOrg,takerPbTpForMaker,true);
					creditAdminSvc.setCreditEnabled(takerPbOrg,takerPbTpForTaker,true);
					creditAdminSvc.setCreditEnabled(makerOrg,makerTpForTaker,true);

					//Set Position Calculator and Credit Limits
					setCalcAndLimit(takerOrg,takerTpForTakerPb,DAILY_SETTLEMENT_CLASSIFICATION,dailyCalc,100000);
					setCalcAndLimit(takerOrg,takerTpForTakerPb,GROSS_NOTIONAL_CLASSIFICATION,aggCalc,100000);
					
					setCalcAndLimit(takerPbOrg,takerPbTpForTaker,DAILY_SETTLEMENT_CLASSIFICATION,dailyCalc,100000);
					setCalcAndLimit(takerPbOrg,takerPbTpForTaker,GROSS_NOTIONAL_CLASSIFICATION,aggCalc,100000);
					
					setCalcAndLimit(takerPbOrg,takerPbTpForMakerPb,DAILY_SETTLEMENT_CLASSIFICATION,dailyCalc,100000);
					setCalcAndLimit(takerPbOrg,takerPbTpForMakerPb,GROSS_NOTIONAL_CLASSIFICATION,aggCalc,100000);
				
					setCalcAndLimit(makerPbOrg,makerPbTpForTakerPb,DAILY_SETTLEMENT_CLASSIFICATION,dailyCalc,100000);
					setCalcAndLimit(makerPbOrg,makerPbTpForTakerPb,GROSS_NOTIONAL_CLASSIFICATION,aggCalc,100000);
					
					setCalcAndLimit(makerPbOrg,makerPbTpForMaker,DAILY_SETTLEMENT_CLASSIFICATION,dailyCalc,100000);
					setCalcAndLimit(makerPbOrg,makerPbTpForMaker,GROSS_NOTIONAL_CLASSIFICATION,aggCalc,100000);
				
					setCalcAndLimit(makerOrg,makerTpForMakerPb,DAILY_SETTLEMENT_CLASSIFICATION,dailyCalc,100000);
					setCalcAndLimit(makerOrg,makerTpForMakerPb,GROSS_NOTIONAL_CLASSIFICATION,aggCalc,100000);

					setCalcAndLimit(takerOrg,takerTpForMaker,DAILY_SETTLEMENT_CLASSIFICATION,dailyCalc,100000);
					setCalcAndLimit(takerOrg,takerTpForMaker,GROSS_NOTIONAL_CLASSIFICATION,aggCalc,100000);

					setCalcAndLimit(makerOrg,makerTpForTaker,DAILY_SETTLEMENT_CLASSIFICATION,dailyCalc,100000);
					setCalcAndLimit(makerOrg,makerTpForTaker,GROSS_NOTIONAL_CLASSIFICATION,aggCalc,100000);

					setCalcAndLimit(takerPbOrg,takerPbTpForMaker,DAILY_SETTLEMENT_CLASSIFICATION,dailyCalc,100000);
					setCalcAndLimit(takerPbOrg,takerPbTpForMaker,GROSS_NOTIONAL_CLASSIFICATION,aggCalc,100000);
					setCalcAndLimit(makerPbOrg,makerPbTpForTaker,DAILY_SETTLEMENT_CLASSIFICATION,dailyCalc,100000);
					setCalcAndLimit(makerPbOrg,makerPbTpForTaker,GROSS_NOTIONAL_CLASSIFICATION,aggCalc,100000);

					// Bilateral Aggregate Take
					final double tradeAmt = 1000;
					final Trade trade1 = prepareSingleLegTrade(tradeAmt,true,false,"EUR/GBP",makerOrg,makerTpForTaker,bidRates[0] ,spotDate);
					trade1.setTransactionID("FXI"+System.nanoTime());
					// The take happens before any fills, and the fills below reference this trade.
					final CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe,makerLe,trade1);
					final Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEvents();
					final Map<Long,Tuple<CurrencyPositionCollection,CurrencyPositionCollection>> cuCcyPosMap = new  HashMap<Long,Tuple<CurrencyPositionCollection,CurrencyPositionCollection>>();
					for(final CreditUtilizationEvent cue : cues){
						final CreditUtilization cu = cue.getCreditUtilization();
						final CurrencyPositionCollection cps = cu.getCurrencyPositions();
						// The copy holds the positions as they stood after the take, before the
						// replay changes anything.
						final Tuple<CurrencyPositionCollection,CurrencyPositionCollection> cpcTuple = new Tuple<CurrencyPositionCollection,CurrencyPositionCollection>(cps,cps.copy(false));
						cuCcyPosMap.put(cu.getObjectID(),cpcTuple);
					}

					sleepFor(1000); 
					// Apply CU Events
					final CreditWorkflowMessage replyMsg = (CreditWorkflowMessage)cwm.getReplyMessage();
					final String eventSnapshot = (String)replyMsg.getParameterValue("es");
					final String event = replyMsg.getEventName();
					final IdcDate tradeDate = replyMsg.getTradeDate();
					for(final CreditUtilizationEvent cue : cues){
						final CreditUtilization cu = cue.getCreditUtilization();
						((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second); 
					}
					// Simulate parsing of events sent to client
					CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, eventSnapshot, trade1.getTransactionID(), tradeDate);
					// Match Currency Positions
					for(final Long cuId : cuCcyPosMap.keySet()){
						final Tuple<CurrencyPositionCollection,CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
						log.warn("tpl.first="+tpl.first+",tpl.second="+tpl.second+",dailyCalc="+dailyCalc+",aggCalc="+aggCalc);
						assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
					}

					// The fills add up to 100 + 500 = 600 against an order of 1000, which leaves
					// 400 unfilled.
					final double fillAmt1 = 100;
					final double fillAmt2 = 500;

					final Trade fillTrade1 = prepareSingleLegTrade(fillAmt1,true,false,"EUR/GBP",lpOrg,lpTpForFi,bidRates[0],spotDate);
					final Trade fillTrade2 = prepareSingleLegTrade(fillAmt2,true,false,"EUR/GBP",lpOrg,lpTpForFi,bidRates[0],spotDate);

					final Collection<Trade> fillTradeColl = new ArrayList<Trade>();
					fillTradeColl.add(fillTrade1);
					fillTradeColl.add(fillTrade2);

					// Multi-Fill Take
					final CreditWorkflowMessage cwm1 = creditMgr.updateBilateralMultiFillCredit(takerLe,makerLe,trade1,fillTradeColl);
					sleepFor(1000); 
					// Apply CU Events
					final CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage)cwm1.getReplyMessage();
					final String eventSnapshot1 = (String)replyMsg1.getParameterValue("es");
					final String event1 = replyMsg1.getEventName();
					final IdcDate tradeDate1 = replyMsg1.getTradeDate();
					// Only utilizations from the first take's events are swapped back and
					// compared.
					for(final CreditUtilizationEvent cue : cues){
						final CreditUtilization cu = cue.getCreditUtilization();
						((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).first); // First is the original currency position collection
					}
					// Simulate parsing of events sent to client
					CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event1, eventSnapshot1, trade1.getTransactionID(), tradeDate1);

					// Match Currency Positions
					for(final Long cuId : cuCcyPosMap.keySet()){
						final Tuple<CurrencyPositionCollection,CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
						log.warn("tpl.first="+tpl.first+",tpl.second="+tpl.second+",dailyCalc="+dailyCalc+",aggCalc="+aggCalc);
						assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
					}

					// The cache is cleared so the next calculator pair starts without utilizations
					// from this one.
					CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
					log.warn("Finished daily calc="+dailyCalc+",aggCalc="+aggCalc);
					sleepFor(2000); 
				}
			}

		}catch(final Exception e){
			// Any exception fails the test under its own name.
			fail("testCreditUtilizationUpdatesOnBilateralTakeMultiFillPartialFillFIPB1PB2LP",e);
		}finally{
			creditMgr.setSendCreditUtilizationUpdates(false);
		}
	}

    public void testCreditUtilizationUpdatesOnBilateralTakeUndoFIPB1LP() {
        try {
            init(takerUser);
            creditMgr.setSendCreditUtilizationUpdates(true);
            setupTakerPBOnly();
            Collection<CreditUtilizationCalculator> aggCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
            Collection<CreditUtilizationCalculator> dailyCalcs = CreditUtilC.getSupportedDailyNettingMethodologies();
            // Runs the whole take, replay and compare cycle once for every pairing of supported
            // aggregate and daily netting calculators, so any calculator whose replayed positions
            // diverge is caught and named in the log.
            for (CreditUtilizationCalculator aggCalc : aggCalcs) {
                for (CreditUtilizationCalculator dailyCalc : dailyCalcs) {
                    // Earlier events for all four organisations are removed first, so positions
                    // left over from a previous calculator pair do not add to this pass.
                    removeExistingCreditUtilizationEvents(takerOrg);
                    removeExistingCreditUtilizationEvents(makerOrg);
                    removeExistingCreditUtilizationEvents(takerPbOrg);
                    removeExistingCreditUtilizationEvents(makerPbOrg);
                    creditAdminSvc.setCreditEnabled(takerOrg, true);
                    creditAdminSvc.setCreditEnabled(makerOrg, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, true);
                    creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
                    creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);
                    creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);

                    // Each relationship used by the trade gets a daily settlement limit and a
                    // gross notional limit of 100000, with the calculators under test; the 1000
                    // trade stays well inside both, so credit is always taken.
                    setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);

                    setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);

                    setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);

                    setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);

                    setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);

                    setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);

                    setCalcAndLimit(takerOrg, takerTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerOrg, takerTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);

                    setCalcAndLimit(makerOrg, makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerOrg, makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);

                    setCalcAndLimit(takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);

                    setCalcAndLimit(makerPbOrg, makerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);

                    double tradeAmt = 1000d;
                    Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", makerOrg, makerTpForTaker, bidRates[0], spotDate);
                    // The nanosecond suffix gives every pass its own transaction id; the replay is
                    // keyed by this id, so reusing one across passes could mix events from
                    // different trades.
                    trade1.setTransactionID("FXI" + System.nanoTime());
                    CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, trade1);
                    Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEvents();
                    // Maps each utilization id to its live positions (first) and a copy taken
                    // right after the take (second), so the live state and a replayed state can be
                    // compared after each step.
                    Map<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>> cuCcyPosMap = new HashMap<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>>();
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        CurrencyPositionCollection cps = cu.getCurrencyPositions();
                        // The copy is made at this point, after the take has been applied, so
                        // second starts equal to first.
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> cpcTuple = new Tuple<CurrencyPositionCollection, CurrencyPositionCollection>(cps, cps.copy(false));
                        cuCcyPosMap.put(cu.getObjectID(), cpcTuple);
                    }
                    sleepFor(1000);
                    // The reply message is read only after the sleep, so the one-second pause is
                    // what gives the take time to produce it; a shorter wait can leave the reply
                    // missing and fail the test with an exception.
                    CreditWorkflowMessage replyMsg = (CreditWorkflowMessage) cwm.getReplyMessage();
                    String eventSnapshot = (String) replyMsg.getParameterValue("es");
                    String event = replyMsg.getEventName();
                    IdcDate tradeDate = replyMsg.getTradeDate();
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
                    }
                    // Replays the take's event snapshot the way a receiving cache would; if the
                    // rebuilt copy differs from the live positions for any utilization, the assert
                    // below fails for that calculator pair.
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, eventSnapshot, trade1.getTransactionID(), tradeDate);
                    // Every utilization touched by the take is checked, keyed by object id; a
                    // utilization that appears in two events is stored once, the later put
                    // replacing the earlier tuple.
                    for (Long cuId : cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second + ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }
                    // perform undo of the trade
                    CreditWorkflowMessage cwm1 = creditMgr.undoBilateralCredit(takerLe, makerLe, trade1);
                    sleepFor(1000);
                    CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage) cwm1.getReplyMessage();
                    String eventSnapshot1 = (String) replyMsg1.getParameterValue("es");
                    String event1 = replyMsg1.getEventName();
                    IdcDate tradeDate1 = replyMsg1.getTradeDate();
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).first);
                    }
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event1, eventSnapshot1, trade1.getTransactionID(), tradeDate1);
                    for (Long cuId : cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second + ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }
                    // The utilization cache is emptied so the next calculator pair loads fresh
                    // utilizations and does not reuse the position collections swapped in above.
                    CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
                    log.warn("Finished daily calc=" + dailyCalc + ",aggCalc=" + aggCalc);
                    // Pause before the next pass, presumably so outstanding update messages from
                    // this pass have arrived before the next setup begins.
                    sleepFor(2000);
                }
            }
        } catch (Exception e) {
            // Any exception from the take, the undo or the replay fails the test and names it.
            fail("testCreditUtilizationUpdatesOnBilateralTakeUndoFIPB1LP", e);
        } finally {
            // Always turns update sending back off and restores both prime brokers, since
            // setupTakerPBOnly changed a setup that later tests in this class rely on.
            creditMgr.setSendCreditUtilizationUpdates(false);
            setupBothPBs();
        }
    }

    /**
     * Same cycle as the undo test, but the second step halves the trade amounts and updates the
     * credit amount instead of undoing the trade.
     */
    public void testCreditUtilizationUpdatesOnBilateralTakeUpdateAmountFIPB1LP() {
        try {
            init(takerUser);
            creditMgr.setSendCreditUtilizationUpdates(true);
            setupTakerPBOnly();
            Collection<CreditUtilizationCalculator> aggCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
            Collection<CreditUtilizationCalculator> dailyCalcs = CreditUtilC.getSupportedDailyNettingMethodologies();
            for (CreditUtilizationCalculator aggCalc : aggCalcs) {
                for (CreditUtilizationCalculator dailyCalc : dailyCalcs) {
                    removeExistingCreditUtilizationEvents(takerOrg);
                    removeExistingCreditUtilizationEvents(makerOrg);
                    removeExistingCreditUtilizationEvents(takerPbOrg);
                    removeExistingCreditUtilizationEvents(makerPbOrg);
                    creditAdminSvc.setCreditEnabled(takerOrg, true);
                    creditAdminSvc.setCreditEnabled(makerOrg, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, true);
                    creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
                    creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);
                    creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);
                    setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(takerOrg, takerTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerOrg, takerTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(makerOrg, makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerOrg, makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    double tradeAmt = 1000d;
                    // Unlike the undo test, this trade is prepared against the taker organisation
                    // and its counterparty for the maker.
                    Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", takerOrg, takerTpForMaker, bidRates[0], spotDate);
                    trade1.setTransactionID("FXI" + System.nanoTime());
                    CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, trade1);
                    Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEvents();
                    Map<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>> cuCcyPosMap = new HashMap<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>>();
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        CurrencyPositionCollection cps = cu.getCurrencyPositions();
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> cpcTuple = new Tuple<CurrencyPositionCollection, CurrencyPositionCollection>(cps, cps.copy(false));
                        cuCcyPosMap.put(cu.getObjectID(), cpcTuple);
                    }
                    sleepFor(1000);
                    CreditWorkflowMessage replyMsg = (CreditWorkflowMessage) cwm.getReplyMessage();
                    String eventSnapshot = (String) replyMsg.getParameterValue("es");
                    String event = replyMsg.getEventName();
                    IdcDate tradeDate = replyMsg.getTradeDate();
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
                    }
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, eventSnapshot, trade1.getTransactionID(), tradeDate);
                    for (Long cuId : cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second + ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }
                    // perform update amount of the trade
                    FXPaymentParameters fxPmt = ((FXSingleLeg) trade1).getFXLeg().getFXPayment();
                    // Halving both currency amounts keeps the rate unchanged; for example 1000
                    // becomes 500, and the update releases the difference from each utilization.
                    fxPmt.setCurrency1Amount(fxPmt.getCurrency1Amount() / 2);
                    fxPmt.setCurrency2Amount(fxPmt.getCurrency2Amount() / 2);
                    // The amount update is sent for the halved trade; its reply is read after the
                    // sleep, as with the take.
                    CreditWorkflowMessage cwm1 = creditMgr.updateBilateralCreditUtilizationAmount(takerLe, makerLe, trade1);
                    sleepFor(1000);
                    CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage) cwm1.getReplyMessage();
                    String eventSnapshot1 = (String) replyMsg1.getParameterValue("es");
                    String event1 = replyMsg1.getEventName();
                    IdcDate tradeDate1 = replyMsg1.getTradeDate();
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).first);
                    }
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event1, eventSnapshot1, trade1.getTransactionID(), tradeDate1);
                    for (Long cuId : cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second + ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }
                    CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
                    log.warn("Finished daily calc=" + dailyCalc + ",aggCalc=" + aggCalc);
                    sleepFor(2000);
                }
            }
        } catch (Exception e) {
            fail("testCreditUtilizationUpdatesOnBilateralTakeUpdateAmountFIPB1LP", e);
        } finally {
            creditMgr.setSendCreditUtilizationUpdates(false);
            setupBothPBs();
        }
    }

    public void testCreditUtilizationUpdatesOnBilateralTakeAmendCptyFIPB1LP() {
        try {
            init(fiUser);
            // Utilization updates must be enabled so the reply message carries the event snapshot;
            // the finally block turns them off again.
            creditMgr.setSendCreditUtilizationUpdates(true);
            setupTakerPBOnly();
            Collection<CreditUtilizationCalculator> aggCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
            Collection<CreditUtilizationCalculator> dailyCalcs = CreditUtilC.getSupportedDailyNettingMethodologies();
            // Every supported aggregate methodology is crossed with every supported daily
            // methodology, so each pair goes through the whole take, replay and compare sequence.
            for (final CreditUtilizationCalculator aggCalc : aggCalcs) {
                for (final CreditUtilizationCalculator dailyCalc : dailyCalcs) {
                    // Events are cleared on all four organizations each iteration so utilizations
                    // start empty for every calculator combination.
                    removeExistingCreditUtilizationEvents(takerOrg);
                    removeExistingCreditUtilizationEvents(makerOrg);
                    removeExistingCreditUtilizationEvents(takerPbOrg);
                    removeExistingCreditUtilizationEvents(makerPbOrg);
                    creditAdminSvc.setCreditEnabled(takerOrg, true);
                    creditAdminSvc.setCreditEnabled(makerOrg, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, true);
                    creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
                    creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);
                    creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);
                    // Every relationship gets the same 100000 limit for both classifications; the
                    // 1000 trade stays well inside it, so every take succeeds and produces events.
                    setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);

                    setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);

                    setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);

                    setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(takerOrg, takerTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerOrg, takerTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(makerOrg, makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerOrg, makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);

                    setCalcAndLimit(takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    double tradeAmt = 1000d;
                    Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", makerOrg, makerTpForTaker,
                            bidRates[0], spotDate);
                    // A nanosecond-based transaction ID keeps each iteration's trade distinct,
                    // because replay is keyed by transaction ID.
                    trade1.setTransactionID("FXI" + System.nanoTime());
                    CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(makerLe, takerLe, trade1);
                    @SuppressWarnings("unchecked")
                    Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEventsForNotification();
                    final Map<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>> cuCcyPosMap =
                            new HashMap<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>>();
                    for (final CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        CurrencyPositionCollection cps = cu.getCurrencyPositions();
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> cpcTuple =
                                new Tuple<CurrencyPositionCollection, CurrencyPositionCollection>(cps, cps.copy(false));
                        cuCcyPosMap.put(cu.getObjectID(), cpcTuple);
                    }
                    // The reply message is read only after this pause, so the test relies on it
                    // being populated within one second; shortening the pause can make the reply
                    // or its "es" parameter missing.
                    sleepFor(1000L);
                    CreditWorkflowMessage replyMsg = (CreditWorkflowMessage) cwm.getReplyMessage();
                    // The "es" parameter carries the event snapshot that the synchronization
                    // handler replays, keyed by the trade's transaction ID and trade date.
                    String eventSnapshot = (String) replyMsg.getParameterValue("es");
                    String event = replyMsg.getEventName();
                    IdcDate tradeDate = replyMsg.getTradeDate();
                    for (final CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
                    }
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, eventSnapshot, trade1
                            .getTransactionID(), tradeDate);
                    for (final Long cuId : cuCcyPosMap.keySet()) {
                        final Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second + ",dailyCalc=" + dailyCalc
                                + ",aggCalc=" + aggCalc);
                        // Each utilization touched by the take must end with identical currency
                        // positions whether updated by the workflow or rebuilt from the snapshot.
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    CreditWorkflowMessage cwm1 = creditMgr.undoBilateralCredit(takerLe, makerLe, trade1);
                    sleepFor(1000L);
                    CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage) cwm1.getReplyMessage();
                    String eventSnapshot1 = (String) replyMsg1.getParameterValue("es");
                    String event1 = replyMsg1.getEventName();
                    IdcDate tradeDate1 = replyMsg1.getTradeDate();
                    for (final CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).first);
                    }
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event1, eventSnapshot1, trade1
                            .getTransactionID(), tradeDate1);

                    for (final Long cuId : cuCcyPosMap.keySet()) {
                        final Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second + ",dailyCalc=" + dailyCalc
                                + ",aggCalc=" + aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    // The same trade is re-taken against a different maker legal entity, modelling
                    // a counterparty amendment after the undo.
                    final LegalEntity newMakerLe = lpLe;
                    // The counterparty is changed on the trade before the take so the new credit
                    // lines are resolved from the amended trade.
                    trade1.setCounterpartyA(newMakerLe);
                    CreditWorkflowMessage cwm2 = creditMgr.takeBilateralCredit(takerLe, newMakerLe, trade1);
                    sleepFor(1000L);
                    CreditWorkflowMessage replyMsg2 = (CreditWorkflowMessage) cwm2.getReplyMessage();
                    String eventSnapshot2 = (String) replyMsg2.getParameterValue("es");
                    String event2 = replyMsg2.getEventName();
                    IdcDate tradeDate2 = replyMsg2.getTradeDate();
                    // Only utilizations from the initial take's events are restored and compared;
                    // lines first touched by the new maker are not in the map and are not checked.
                    for (final CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
                    }
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event2, eventSnapshot2, trade1
                            .getTransactionID(), tradeDate2);

                    for (final Long cuId : cuCcyPosMap.keySet()) {
                        final Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second + ",dailyCalc=" + dailyCalc
                                + ",aggCalc=" + aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    // Clearing the cache between combinations keeps utilizations built under one
                    // calculator pair from being reused by the next.
                    CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
                    log.warn("Finished daily calc=" + dailyCalc + ",aggCalc=" + aggCalc);
                    // The longer pause lets pending asynchronous updates from this combination
                    // settle before the next combination clears events.
                    sleepFor(2000L);
                }
            }
        } catch (Exception ex) {
            fail("testCreditUtilizationUpdatesOnBilateralTakeAmendCptyFIPB1LP", ex);
        } finally {
            creditMgr.setSendCreditUtilizationUpdates(false);
            // The test runs with only the taker prime broker set up, so the default
            // two-prime-broker setup is restored for the tests that follow.
            setupBothPBs();
        }
    }

    public void testCreditUtilizationUpdatesOnBilateralTakeMultiFillFullFillFIPB1LP() {
        try {
            // This test initializes as the taker user, unlike the amend test, which uses the FI
            // user.
            init(takerUser);
            creditMgr.setSendCreditUtilizationUpdates(true);
            setupTakerPBOnly();
            Collection<CreditUtilizationCalculator> aggCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
            Collection<CreditUtilizationCalculator> dailyCalcs = CreditUtilC.getSupportedDailyNettingMethodologies();
            for (final CreditUtilizationCalculator aggCalc : aggCalcs) {
                for (final CreditUtilizationCalculator dailyCalc : dailyCalcs) {
                    removeExistingCreditUtilizationEvents(takerOrg);
                    removeExistingCreditUtilizationEvents(makerOrg);
                    removeExistingCreditUtilizationEvents(takerPbOrg);
                    removeExistingCreditUtilizationEvents(makerPbOrg);
                    creditAdminSvc.setCreditEnabled(takerOrg, true);
                    creditAdminSvc.setCreditEnabled(makerOrg, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, true);
                    creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
                    creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);
                    creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);
                    setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);

                    setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);

                    setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);

                    setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(takerOrg, takerTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerOrg, takerTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(makerOrg, makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerOrg, makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);

                    setCalcAndLimit(takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    final double tradeAmt = 1000d;
                    Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", makerOrg, makerTpForTaker,
                            bidRates[0], spotDate);
                    trade1.setTransactionID("FXI" + System.nanoTime());
                    CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, trade1);
                    @SuppressWarnings("unchecked")
                    Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEvents();
                    final Map<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>> cuCcyPosMap =
                            new HashMap<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>>();
                    for (final CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        CurrencyPositionCollection cps = cu.getCurrencyPositions();
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> cpcTuple =
                                new Tuple<CurrencyPositionCollection, CurrencyPositionCollection>(cps, cps.copy(false));
                        cuCcyPosMap.put(cu.getObjectID(), cpcTuple);
                    }
                    sleepFor(1000L);
                    CreditWorkflowMessage replyMsg = (CreditWorkflowMessage) cwm.getReplyMessage();
                    String eventSnapshot = (String) replyMsg.getParameterValue("es");
                    String event = replyMsg.getEventName();
                    IdcDate tradeDate = replyMsg.getTradeDate();
                    for (final CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
                    }
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, eventSnapshot, trade1
                            .getTransactionID(), tradeDate);
                    for (final Long cuId : cuCcyPosMap.keySet()) {
                        final Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second + ",dailyCalc=" + dailyCalc
                                + ",aggCalc=" + aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    // The two fills of 500 add up to the 1000 original amount, so this exercises a
                    // fully filled multi-fill update.
                    double fillAmt1 = 500d;
                    double fillAmt2 = 500d;
                    // The fills are priced at the same rate and built against the lp organization,
                    // while credit is still updated for the original taker and maker entities.
                    Trade fillTrade1 = prepareSingleLegTrade(fillAmt1, true, false, "EUR/GBP", lpOrg, lpTpForFi,
                            bidRates[0], spotDate);
                    Trade fillTrade2 = prepareSingleLegTrade(fillAmt2, true, false, "EUR/GBP", lpOrg, lpTpForFi,
                            bidRates[0], spotDate);
                    Collection<Trade> fillTradeColl = new ArrayList<Trade>();
                    fillTradeColl.add(fillTrade1);
                    fillTradeColl.add(fillTrade2);

                    // Unlike the amend test, no undo runs before the multi-fill update; it
                    // replaces the original trade's utilization with the fills.
                    CreditWorkflowMessage cwm1 =
                            creditMgr.updateBilateralMultiFillCredit(takerLe, makerLe, trade1, fillTradeColl);
                    sleepFor(1000L);
                    CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage) cwm1.getReplyMessage();
                    String eventSnapshot1 = (String) replyMsg1.getParameterValue("es");
                    String event1 = replyMsg1.getEventName();
                    IdcDate tradeDate1 = replyMsg1.getTradeDate();
                    for (final CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).first);
                    }
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event1, eventSnapshot1, trade1
                            .getTransactionID(), tradeDate1);

                    for (final Long cuId : cuCcyPosMap.keySet()) {
                        final Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second + ",dailyCalc=" + dailyCalc
                                + ",aggCalc=" + aggCalc);
                        // Positions must match after the fills as well, not just after the first
                        // take.
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }
                    CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
                    log.warn("Finished daily calc=" + dailyCalc + ",aggCalc=" + aggCalc);
                    sleepFor(2000L);
                }
            }
        } catch (Exception ex) {
            fail("testCreditUtilizationUpdatesOnBilateralTakeMultiFillFullFillFIPB1LP", ex);
        } finally {
            creditMgr.setSendCreditUtilizationUpdates(false);
            // Cleanup runs even when an assertion fails, so later tests never inherit the
            // taker-only setup or enabled updates.
            setupBothPBs();
        }
    }

    /**
     * Walks every pairing of supported aggregate and daily netting calculators, with only the
     * taker side using a prime broker. For each pairing it takes credit for one trade and then
     * updates it with two partial fills. After each step it checks that replaying the reply's
     * event snapshot yields the same currency positions.
     */
    public void testCreditUtilizationUpdatesOnBilateralTakeMultiFillPartialFillFIPB1LP() {
        try {
            init(takerUser);

            // Utilization updates are switched on here because the reply messages read later must
            // carry the event name and the "es" snapshot.
            creditMgr.setSendCreditUtilizationUpdates(true);

            // Only the taker goes through a prime broker in this test. The finally block restores
            // the setup with both prime brokers.
            setupTakerPBOnly();

            Collection<CreditUtilizationCalculator> aggCalcs = CreditUtilC
                    .getSupportedAggregateNettingMethodologies();
            Collection<CreditUtilizationCalculator> dailyCalcs = CreditUtilC.getSupportedDailyNettingMethodologies();
            for (CreditUtilizationCalculator aggCalc : aggCalcs) {
                for (CreditUtilizationCalculator dailyCalc : dailyCalcs) {
                    // Earlier events are cleared for all four organisations at the start of each
                    // pairing, so utilizations from a previous calculator pairing do not carry
                    // into this one.
                    removeExistingCreditUtilizationEvents(takerOrg);
                    removeExistingCreditUtilizationEvents(makerOrg);
                    removeExistingCreditUtilizationEvents(takerPbOrg);
                    removeExistingCreditUtilizationEvents(makerPbOrg);

                    creditAdminSvc.setCreditEnabled(takerOrg, true);
                    creditAdminSvc.setCreditEnabled(makerOrg, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, true);

                    // taker-maker relationship
                    creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);

                    // taker-takerPB relationship
                    creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);

                    // takerPB-maker relationship
                    creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);

                    // takerPB-fi relationship
                    creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);

                    // maker-fi relationship
                    creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);

                    // Every relationship gets the same limits: 100000 for daily settlement with
                    // the current daily calculator, and 100000 for gross notional with the current
                    // aggregate calculator. Trades of 1000 or less therefore stay well inside
                    // every limit.
                    setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
                            dailyCalc, 100000d);
                    setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION,
                            aggCalc, 100000d);

                    setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION,
                            dailyCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION,
                            aggCalc, 100000d);

                    setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb,
                            DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb,
                            GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);

                    setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb,
                            DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb,
                            GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);

                    setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION,
                            dailyCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION,
                            aggCalc, 100000d);

                    setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
                            dailyCalc, 100000d);
                    setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION,
                            aggCalc, 100000d);

                    setCalcAndLimit(takerOrg, takerTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION,
                            dailyCalc, 100000d);
                    setCalcAndLimit(takerOrg, takerTpForMaker, GROSS_NOTIONAL_CLASSIFICATION,
                            aggCalc, 100000d);

                    setCalcAndLimit(makerOrg, makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION,
                            dailyCalc, 100000d);
                    setCalcAndLimit(makerOrg, makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION,
                            aggCalc, 100000d);

                    setCalcAndLimit(takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION,
                            dailyCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION,
                            aggCalc, 100000d);

                    setCalcAndLimit(makerPbOrg, makerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION,
                            dailyCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION,
                            aggCalc, 100000d);

                    double tradeAmt = 1000.d;

                    Trade tr = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", makerOrg,
                            makerTpForTaker, bidRates[0], spotDate);

                    // Suffixing the ID with System.nanoTime() gives each iteration a distinct
                    // transaction ID. That ID is handed to applyUtilizationEvents, so each replay
                    // is tied to this iteration's trade.
                    tr.setTransactionID("FXI" + System.nanoTime());

                    // The events returned here identify every utilization touched by the take, and
                    // their positions are captured right away, before any replay runs.
                    CreditWorkflowMessage msg = creditMgr.takeBilateralCredit(takerLe, makerLe, tr);
                    Collection<CreditUtilizationEvent> cues = msg.getCreditUtilizationEvents();

                    // Keep each utilization's ccy positions together with a copy of them
                    Map<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>> cuCcyPosMap = new HashMap<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>>();
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();

                        CurrencyPositionCollection cps = cu.getCurrencyPositions();
                        // The tuple holds the live collection itself as first and an independent
                        // copy taken right after the take as second. Both are later attached to
                        // the utilization in turn.
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> cpcTuple = new Tuple<CurrencyPositionCollection, CurrencyPositionCollection>(
                                cps, cps.copy(false));
                        // Entries are keyed by utilization object ID, so several events on the
                        // same utilization share one entry. A later event for the same ID replaces
                        // the earlier tuple with a fresh copy.
                        cuCcyPosMap.put(cu.getObjectID(), cpcTuple);

                    }

                    // The reply message, its event name and its snapshot are read only after this
                    // pause.
                    sleepFor(1000);
                    CreditWorkflowMessage replyMsg = (CreditWorkflowMessage) msg.getReplyMessage();
                    String eventSnapshot = (String) replyMsg.getParameterValue("es");
                    String event = replyMsg.getEventName();
                    IdcDate tradeDate = replyMsg.getTradeDate();

                    // Point each utilization at the copied positions before applying the events
                    for (CreditUtilizationEvent cue : cues) {
                        // The cast is needed because setCurrencyPositions is called on
                        // CreditUtilizationC, not on the CreditUtilization interface. Every
                        // utilization in the events must be re-pointed, otherwise the replay would
                        // land on the live positions and the assertion below would compare a
                        // collection with an untouched copy.
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(cu
                                .getObjectID()).second);
                    }

                    // The listener that normally applies these events is bypassed: the
                    // synchronization handler is called directly with the reply's event name and
                    // "es" snapshot, and its result lands in whichever position collection each
                    // utilization currently points at. Here that is the copy, so the take is
                    // replayed onto positions it has not touched yet.
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event,
                            eventSnapshot, tr.getTransactionID(), tradeDate);

                    // Check Ccy pos for all existing CreditUtilizations
                    for (Long cuId : cuCcyPosMap.keySet()) {

                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap
                                .get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second
                                + ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        // The live positions (first) were moved by takeBilateralCredit itself,
                        // while the copy (second) was moved only by replaying the snapshot. A
                        // match shows that the snapshot alone reproduces the take for this pair of
                        // calculators.
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    // The two fills come to 100 + 500 = 600 of the 1000 taken, so the trade is
                    // only partly filled and 400 stays unfilled.
                    double fillAmt1 = 100.d;
                    double fillAmt2 = 500.d;

                    // The fills are priced at the same EUR/GBP bid rate and spot date as the
                    // parent trade but are booked with the LP organisation. They are then passed
                    // together with the parent trade.
                    Trade subTrade1 = prepareSingleLegTrade(fillAmt1, true, false, "EUR/GBP",
                            lpOrg, lpTpForFi, bidRates[0], spotDate);

                    Trade subTrade2 = prepareSingleLegTrade(fillAmt2, true, false, "EUR/GBP",
                            lpOrg, lpTpForFi, bidRates[0], spotDate);

                    Collection<Trade> subTrades = new ArrayList<Trade>();
                    subTrades.add(subTrade1);
                    subTrades.add(subTrade2);

                    // Update credit with the partial fills
                    CreditWorkflowMessage msg1 = creditMgr.updateBilateralMultiFillCredit(takerLe,
                            makerLe, tr, subTrades);
                    sleepFor(1000);

                    CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage) msg1
                            .getReplyMessage();
                    String eventSnapshot1 = (String) replyMsg1.getParameterValue("es");
                    String event1 = replyMsg1.getEventName();
                    IdcDate tradeDate1 = replyMsg1.getTradeDate();

                    // Point each utilization at the original positions before applying the events
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(
                                cu.getObjectID()).first);
                    }

                    // The multi-fill events are applied onto the collections stored as first,
                    // which the next loop then compares with the collections stored as second.
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event1,
                            eventSnapshot1, tr.getTransactionID(), tradeDate1);

                    // Check Ccy pos for all existing CreditUtilizations
                    for (Long cuId : cuCcyPosMap.keySet()) {

                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap
                                .get(cuId);

                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second
                                + ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);

                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    // Emptying the utilization cache at the end of each pairing means the next
                    // pairing builds its utilizations afresh under its new calculators.
                    CreditUtilizationManagerC.getInstance().getCreditUtilizationCache()
                            .removeAllCreditUtilizations();
                    log.warn("Finished daily calc=" + dailyCalc + ",aggCalc=" + aggCalc);
                    // This longer pause ends each pairing before the next one clears events and
                    // resets limits.
                    sleepFor(2000);
                }

            }
        }
        catch (Exception e) {
            // Any exception in any pairing fails the test under its own name, and the remaining
            // pairings are not run.
            fail("testCreditUtilizationUpdatesOnBilateralTakeMultiFillPartialFillFIPB1LP", e);
        }
        finally {
            // These steps run even after a failure, so later tests start with utilization updates
            // switched off and with both prime brokers set up.
            creditMgr.setSendCreditUtilizationUpdates(false);
            setupBothPBs();
        }
    }

    /**
     * Same replay check as the multi-fill test, but with only the maker side using a prime broker.
     * The second step undoes the whole trade instead of filling it partially.
     */
    public void testCreditUtilizationUpdatesOnBilateralTakeUndoFIPB2LP() {
        try {
            init(takerUser);

            creditMgr.setSendCreditUtilizationUpdates(true);

            // Only the maker goes through a prime broker in this test. The finally block restores
            // the setup with both prime brokers.
            setupMakerPBOnly();

            Collection<CreditUtilizationCalculator> aggCalcs = CreditUtilC
                    .getSupportedAggregateNettingMethodologies();
            Collection<CreditUtilizationCalculator> dailyCalcs = CreditUtilC.getSupportedDailyNettingMethodologies();
            for (CreditUtilizationCalculator aggCalc : aggCalcs) {
                for (CreditUtilizationCalculator dailyCalc : dailyCalcs) {
                    removeExistingCreditUtilizationEvents(takerOrg);
                    removeExistingCreditUtilizationEvents(makerOrg);
                    removeExistingCreditUtilizationEvents(takerPbOrg);
                    removeExistingCreditUtilizationEvents(makerPbOrg);

                    creditAdminSvc.setCreditEnabled(takerOrg, true);
                    creditAdminSvc.setCreditEnabled(makerOrg, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, true);

                    // taker-maker relationship
                    creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);

                    // taker-takerPB relationship
                    creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);

                    // takerPB-maker relationship
                    creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);

                    // takerPB-fi relationship
                    creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);

                    // maker-fi relationship
                    creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);

                    setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
                            dailyCalc, 100000d);
                    setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION,
                            aggCalc, 100000d);

                    setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION,
                            dailyCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION,
                            aggCalc, 100000d);

                    setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb,
                            DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb,
                            GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);

                    setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb,
                            DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb,
                            GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);

                    setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION,
                            dailyCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION,
                            aggCalc, 100000d);

                    setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
                            dailyCalc, 100000d);
                    setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION,
                            aggCalc, 100000d);

                    setCalcAndLimit(takerOrg, takerTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION,
                            dailyCalc, 100000d);
                    setCalcAndLimit(takerOrg, takerTpForMaker, GROSS_NOTIONAL_CLASSIFICATION,
                            aggCalc, 100000d);

                    setCalcAndLimit(makerOrg, makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION,
                            dailyCalc, 100000d);
                    setCalcAndLimit(makerOrg, makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION,
                            aggCalc, 100000d);

                    setCalcAndLimit(takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION,
                            dailyCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION,
                            aggCalc, 100000d);

                    setCalcAndLimit(makerPbOrg, makerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION,
                            dailyCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION,
                            aggCalc, 100000d);


                    double tradeAmt = 1000.d;

                    Trade tr = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", makerOrg,
                            makerTpForTaker, bidRates[0], spotDate);

                    tr.setTransactionID("FXI" + System.nanoTime());

                    CreditWorkflowMessage msg = creditMgr.takeBilateralCredit(takerLe, makerLe, tr);
                    Collection<CreditUtilizationEvent> cues = msg.getCreditUtilizationEvents();

                    // Keep each utilization's ccy positions together with a copy of them
                    Map<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>> cuCcyPosMap = new HashMap<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>>();
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();

                        CurrencyPositionCollection cps = cu.getCurrencyPositions();
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> cpcTuple = new Tuple<CurrencyPositionCollection, CurrencyPositionCollection>(
                                cps, cps.copy(false));
                        cuCcyPosMap.put(cu.getObjectID(), cpcTuple);

                    }

                    sleepFor(1000);
                    CreditWorkflowMessage replyMsg = (CreditWorkflowMessage) msg.getReplyMessage();
                    String eventSnapshot = (String) replyMsg.getParameterValue("es");
                    String event = replyMsg.getEventName();
                    IdcDate tradeDate = replyMsg.getTradeDate();

                    // Point each utilization at the copied positions before applying the events
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(
                                cu.getObjectID()).second);
                    }

                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event,
                            eventSnapshot, tr.getTransactionID(), tradeDate);

                    // Check Ccy pos for all existing CreditUtilizations
                    for (Long cuId : cuCcyPosMap.keySet()) {

                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap
                                .get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second
                                + ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }
                    // Undo this trade
                    CreditWorkflowMessage msg1 = creditMgr.undoBilateralCredit(takerLe, makerLe, tr);
                    // The undo reply is read only after this pause, as with the take reply. Its
                    // event is then replayed against the collections stored as first.
                    sleepFor(1000);
                    CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage) msg1
                            .getReplyMessage();
                    String eventSnapshot1 = (String) replyMsg1.getParameterValue("es");
                    String event1 = replyMsg1.getEventName();
                    IdcDate tradeDate1 = replyMsg1.getTradeDate();

                    // Point each utilization at the original positions before applying the events
                    for (CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC) cu).setCurrencyPositions(cuCcyPosMap.get(
                                cu.getObjectID()).first);
                    }

                    // The undo events are applied onto the collections stored as first, which are
                    // then compared with the collections stored as second.
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event1,
                            eventSnapshot1, tr.getTransactionID(), tradeDate1);

                    // Check Ccy pos for all existing CreditUtilizations
                    for (Long cuId : cuCcyPosMap.keySet()) {

                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap
                                .get(cuId);

                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second
                                + ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);

                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    CreditUtilizationManagerC.getInstance().getCreditUtilizationCache()
                            .removeAllCreditUtilizations();
                    log.warn("Finished daily calc=" + dailyCalc + ",aggCalc=" + aggCalc);
                    sleepFor(2000);
                }

            }
        }
        catch (Exception e) {
            fail("testCreditUtilizationUpdatesOnBilateralTakeUndoFIPB2LP", e);
        }
        finally {
            // These steps run even after a failure, so later tests start with updates switched off
            // and with both prime brokers set up.
            creditMgr.setSendCreditUtilizationUpdates(false);
            setupBothPBs();
        }
    }

    /**
     * Runs every aggregate and daily netting methodology pair through a take followed by an amount
     * update, with only the maker side routed via its prime broker, and checks that replaying each
     * reply's event snapshot into the cache gives the same currency positions as the direct
     * update.
     */
    public void testCreditUtilizationUpdatesOnBilateralTakeUpdateAmountFIPB2LP() {
        try {
            init(takerUser);
            // turn on credit utilization update messages
            creditMgr.setSendCreditUtilizationUpdates(true);
            // set up PBs
            setupMakerPBOnly();
                        
            Collection<CreditUtilizationCalculator> aggCalcs = 
                CreditUtilC.getSupportedAggregateNettingMethodologies();
            Collection<CreditUtilizationCalculator> dailyCalcs = 
                CreditUtilC.getSupportedDailyNettingMethodologies();
            
            // Each pair starts from a clean state: existing utilization events are removed and
            // every organization and relationship is re-enabled with a 100000 limit, so results
            // from one pair cannot affect the next.
            for(CreditUtilizationCalculator aggCalc : aggCalcs)
                for(CreditUtilizationCalculator dailyCalc : dailyCalcs) {
                    
                    // remove all credit utilizations
                    removeExistingCreditUtilizationEvents(takerOrg);
                    removeExistingCreditUtilizationEvents(makerOrg);
                    removeExistingCreditUtilizationEvents(takerPbOrg);
                    removeExistingCreditUtilizationEvents(makerPbOrg);
                    
                    // enable all the organizations  
                    creditAdminSvc.setCreditEnabled(takerOrg, true);
                    creditAdminSvc.setCreditEnabled(makerOrg, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, true);
                    // enable all credit relationships
                    creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
                    creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);
                    creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);
                    // set the calculators on both counterparty relationship
                    setCalcAndLimit(takerOrg, takerTpForTakerPb, 
                        DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerOrg, takerTpForTakerPb, 
                        GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForTaker,
                        DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForTaker,
                        GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    
                    setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, 
                        DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, 
                        GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, 
                        DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, 
                        GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    
                    setCalcAndLimit(makerPbOrg, makerPbTpForMaker, 
                        DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForMaker, 
                        GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(makerOrg, makerTpForMakerPb, 
                        DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerOrg, makerTpForMakerPb, 
                        GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    
                    setCalcAndLimit(takerOrg, takerTpForMaker, 
                        DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerOrg, takerTpForMaker, 
                        GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(makerOrg, makerTpForTaker,
                        DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerOrg, makerTpForTaker,
                        GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    
                    setCalcAndLimit(takerPbOrg, takerPbTpForMaker, 
                        DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMaker, 
                        GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTaker, 
                        DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTaker, 
                        GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    
                    double tradeAmt = 1000d;
                    Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", 
                        takerOrg, takerTpForMaker, bidRates[0], spotDate);
                    // A nanosecond-based id keeps each iteration's trade distinct, so snapshots
                    // are applied against the right transaction.
                    trade1.setTransactionID("FXI" + System.nanoTime());
                    
                    // debit the day1 trade
                    CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, trade1);
                    // Only the utilizations affected by this take are tracked; later steps compare
                    // only these ids.
                    Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEvents();
                    // keep each utilization's ccy positions together with a copy of them
                    Map<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>> cuCcyPosMap =
                        new HashMap<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>>();
                    for(CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        CurrencyPositionCollection cps = cu.getCurrencyPositions();
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> cpcTuple =
                            new Tuple<CurrencyPositionCollection, CurrencyPositionCollection>(
                                cps, cps.copy(false));
                        cuCcyPosMap.put(cu.getObjectID(), cpcTuple);
                    }
                    sleepFor(1000L);
                    // The sleep gives the reply message time to be populated before it is read;
                    // shortening it can leave the reply or its "es" snapshot unset.
                    CreditWorkflowMessage replyMsg = (CreditWorkflowMessage)cwm.getReplyMessage();
                    String eventSnapshot = (String) replyMsg.getParameterValue("es");
                    String event = replyMsg.getEventName();
                    IdcDate tradeDate = replyMsg.getTradeDate();
                    // need to reset this as these will be pointing to updated DB poses and comparision will fail
                    for(CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
                    }
                    // set them in the cache
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, 
                        eventSnapshot, trade1.getTransactionID(), tradeDate);
                    
                    // Every utilization touched by the take must end up with identical positions
                    // whether updated directly or rebuilt from the snapshot; a mismatch means the
                    // snapshot lost or misstated a currency position.
                    for(Long cuId: cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = 
                            cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second +
                            ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }
                    
                    // now update the credit utilization of the trade
                    FXPaymentParameters fxPmt = ((FXSingleLeg)trade1).getFXLeg().getFXPayment();
                    // Halving both currency amounts, e.g. 1000 EUR becomes 500, makes the update a
                    // reduction, so the snapshot must carry a decrease for each utilization.
                    fxPmt.setCurrency1Amount(fxPmt.getCurrency1Amount()/2d);
                    fxPmt.setCurrency2Amount(fxPmt.getCurrency2Amount()/2d);
                    
                    // call the update
                    CreditWorkflowMessage cwm1 = creditMgr.updateBilateralCreditUtilizationAmount(
                        takerLe, makerLe, trade1); 
                    sleepFor(1000L);
                    
                    CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage)cwm1.getReplyMessage();
                    String eventSnapshot1 = (String) replyMsg1.getParameterValue("es");
                    String event1 = replyMsg1.getEventName();
                    IdcDate tradeDate1 = replyMsg1.getTradeDate();
                    // need to reset this as these will be pointing to updated DB poses and comparision will fail
                    for(CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).first);
                    }
                    // set them in the cache
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event1, 
                        eventSnapshot1, trade1.getTransactionID(), tradeDate1);
                    
                    // now let us check the ccyPositions are right
                    for(Long cuId: cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = 
                            cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second +
                            ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }
                    
                    // reset the cache
                    CreditUtilizationManagerC.getInstance().
                       getCreditUtilizationCache().removeAllCreditUtilizations();
                    
                    log.warn("Finished daily calc=" + dailyCalc + ",aggCalc=" + aggCalc);
                    sleepFor(2000L);
                }
            
        } catch(Exception e) {
            fail("testCreditUtilizationUpdatesOnBilateralTakeUpdateAmountFIPB2LP", e);
        } finally {
            // turn off credit utilization update messages
            creditMgr.setSendCreditUtilizationUpdates(false);
            // Restores the two-PB setup that other tests in the suite expect, even when this test
            // fails part way.
            setupBothPBs();
        }
    }

    /**
     * Like the amount update test, but the trade is taken, undone, then taken again against a
     * different maker legal entity, as an amend of counterparty; after each step the snapshot
     * replay must match the direct result.
     */
    public void testCreditUtilizationUpdatesOnBilateralTakeAmendCptyFIPB2LP() {
        try {
            init(fiUser);
            // turn on credit utilization update messages
            creditMgr.setSendCreditUtilizationUpdates(true);
            // set up PBs
            setupMakerPBOnly();
                        
            Collection<CreditUtilizationCalculator> aggCalcs = 
                CreditUtilC.getSupportedAggregateNettingMethodologies();
            Collection<CreditUtilizationCalculator> dailyCalcs = 
                CreditUtilC.getSupportedDailyNettingMethodologies();
            
            for(CreditUtilizationCalculator aggCalc : aggCalcs)
                for(CreditUtilizationCalculator dailyCalc : dailyCalcs) {
                    
                    // remove all credit utilizations
                    removeExistingCreditUtilizationEvents(takerOrg);
                    removeExistingCreditUtilizationEvents(makerOrg);
                    removeExistingCreditUtilizationEvents(takerPbOrg);
                    removeExistingCreditUtilizationEvents(makerPbOrg);
                    
                    // enable all the organizations  
                    creditAdminSvc.setCreditEnabled(takerOrg, true);
                    creditAdminSvc.setCreditEnabled(makerOrg, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, true);
                    // enable all credit relationships
                    creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
                    creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);
                    creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);
                    // set the calculators on both counterparty relationship
                    setCalcAndLimit(takerOrg, takerTpForTakerPb, 
                        DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerOrg, takerTpForTakerPb, 
                        GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForTaker,
                        DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForTaker,
                        GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    
                    setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, 
                        DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, 
                        GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, 
                        DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, 
                        GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    
                    setCalcAndLimit(makerPbOrg, makerPbTpForMaker, 
                        DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForMaker, 
                        GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(makerOrg, makerTpForMakerPb, 
                        DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerOrg, makerTpForMakerPb, 
                        GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    
                    setCalcAndLimit(takerOrg, takerTpForMaker, 
                        DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerOrg, takerTpForMaker, 
                        GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(makerOrg, makerTpForTaker,
                        DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerOrg, makerTpForTaker,
                        GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    
                    setCalcAndLimit(takerPbOrg, takerPbTpForMaker, 
                        DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMaker, 
                        GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTaker, 
                        DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 100000d);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTaker, 
                        GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000d);
                    
                    double tradeAmt = 1000d;
                    Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", makerOrg,
                        makerTpForTaker, bidRates[0], spotDate);
                    trade1.setTransactionID("FXI" + System.nanoTime());
                    
                    // debit the day1 trade
                    CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(makerLe, takerLe, trade1);
                    // Uses the notification events rather than all events, so only the
                    // utilizations that produce update messages are tracked and compared.
                    Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEventsForNotification();
                    
                    // keep each utilization's ccy positions together with a copy of them
                    Map<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>> cuCcyPosMap =
                        new HashMap<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>>();
                    for(CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        CurrencyPositionCollection cps = cu.getCurrencyPositions();
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> cpcTuple =
                            new Tuple<CurrencyPositionCollection, CurrencyPositionCollection>(
                                cps, cps.copy(false));
                        cuCcyPosMap.put(cu.getObjectID(), cpcTuple);
                    }
                    sleepFor(1000L);
                    CreditWorkflowMessage replyMsg = (CreditWorkflowMessage)cwm.getReplyMessage();
                    String eventSnapshot = (String) replyMsg.getParameterValue("es");
                    String event = replyMsg.getEventName();
                    IdcDate tradeDate = replyMsg.getTradeDate();
                    // need to reset this as these will be pointing to updated DB poses and comparision will fail
                    for(CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
                    }
                    // set them in the cache
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, 
                        eventSnapshot, trade1.getTransactionID(), tradeDate);
                    
                    for(Long cuId: cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = 
                            cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second +
                            ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }
                    
                    // now delete the credit utilization of the trade
                    CreditWorkflowMessage cwm1 = creditMgr.undoBilateralCredit(takerLe, makerLe, trade1); 
                    sleepFor(1000L);
                    
                    CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage)cwm1.getReplyMessage();
                    String eventSnapshot1 = (String) replyMsg1.getParameterValue("es");
                    String event1 = replyMsg1.getEventName();
                    IdcDate tradeDate1 = replyMsg1.getTradeDate();
                    // need to reset this as these will be pointing to updated DB poses and comparision will fail
                    for(CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).first);
                    }
                    // set them in the cache
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event1, 
                        eventSnapshot1, trade1.getTransactionID(), tradeDate1);
                    
                    // now let us check the ccyPositions are right
                    for(Long cuId: cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = 
                            cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second +
                            ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }
                    
                    // Now amend the trade with a new counterparty
                    LegalEntity newMakerLe = lpLe;
                    // The counterparty on the trade is changed before the new take so credit is
                    // drawn against the new maker entity rather than the original one.
                    trade1.setCounterpartyA(newMakerLe);
                    
                    CreditWorkflowMessage cwm2 = creditMgr.takeBilateralCredit(takerLe, newMakerLe, trade1);
                    sleepFor(1000L);

                    CreditWorkflowMessage replyMsg2 = (CreditWorkflowMessage)cwm2.getReplyMessage();
                    String eventSnapshot2 = (String) replyMsg2.getParameterValue("es");
                    String event2 = replyMsg2.getEventName();
                    IdcDate tradeDate2 = replyMsg2.getTradeDate();
                    // need to reset this as these will be pointing to updated DB poses and comparision will fail
                    for(CreditUtilizationEvent cue : cues) {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
                    }
                    // set them in the cache
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event2, 
                        eventSnapshot2, trade1.getTransactionID(), tradeDate2);
                    
                    // now let us check the ccyPositions are right
                    for(Long cuId: cuCcyPosMap.keySet()) {
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = 
                            cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first + ",tpl.second=" + tpl.second +
                            ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }
                    
                    // reset the cache
                    CreditUtilizationManagerC.getInstance().
                       getCreditUtilizationCache().removeAllCreditUtilizations();
                    
                    log.warn("Finished daily calc=" + dailyCalc + ",aggCalc=" + aggCalc);
                    // The longer pause lets pending update messages from this pair settle before
                    // the next pair's cleanup begins.
                    sleepFor(2000L);
                }
            
        } catch(Exception e) {
            fail("testCreditUtilizationUpdatesOnBilateralTakeAmendCptyFIPB2LP", e);
        } finally {
            // turn off credit utilization update messages
            creditMgr.setSendCreditUtilizationUpdates(false);
            setupBothPBs();
        }
    }

    public void testCreditUtilizationUpdatesOnBilateralTakeMultiFillFullFillFIPB2LP() {
        try {
            init(takerUser);

            // Set credit manager to send out credit util updates
            creditMgr.setSendCreditUtilizationUpdates(true);
            
            // Prime brokerage is on the maker side only, and the finally block puts both back. The
            // test methods therefore leave shared trading-party state as they found it, even when
            // an iteration fails.
            setupMakerPBOnly();

            Collection<CreditUtilizationCalculator> aggCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
            Collection<CreditUtilizationCalculator> dailyCalcs = CreditUtilC.getSupportedDailyNettingMethodologies();

            // Every supported aggregate calculator is run against every supported daily
            // calculator. Each combination repeats the full take-then-fill cycle, so the run time
            // grows with the product of the two collection sizes.
            for (CreditUtilizationCalculator aggCalc : aggCalcs) {
                for (CreditUtilizationCalculator dailyCalc : dailyCalcs) {

                    // Remove all existing credit utilization events
                    removeExistingCreditUtilizationEvents(takerOrg);
                    removeExistingCreditUtilizationEvents(makerOrg);
                    removeExistingCreditUtilizationEvents(takerPbOrg);
                    removeExistingCreditUtilizationEvents(makerPbOrg);

                    // Enable what needs to be enabled

                    // Organization-level
                    creditAdminSvc.setCreditEnabled(takerOrg, true);
                    creditAdminSvc.setCreditEnabled(makerOrg, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, true);

                    // LE-level
                    creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
                    creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);

                    creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);

                    creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);

                    // General setup
                    setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,
                                    100000.0);
                    setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc,
                                    100000.0);

                    setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,
                                    100000.0);
                    setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000.0);

                    setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,
                                    100000.0);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc,
                                    100000.0);

                    setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,
                                    100000.0);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc,
                                    100000.0);

                    setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,
                                    100000.0);
                    setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc,
                                    100000.0);

                    setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,
                                    100000.0);
                    setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc,
                                    100000.0);

                    setCalcAndLimit(takerOrg, takerTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,
                                    100000.0);
                    setCalcAndLimit(takerOrg, takerTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000.0);

                    setCalcAndLimit(makerOrg, makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,
                                    100000.0);
                    setCalcAndLimit(makerOrg, makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000.0);

                    setCalcAndLimit(takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,
                                    100000.0);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc,
                                    100000.0);

                    setCalcAndLimit(makerPbOrg, makerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,
                                    100000.0);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc,
                                    100000.0);

                    double tradeAmt = 1000.0;
                    // Both limits are 100000.0, so this 1000.0 trade stays well inside every limit
                    // and the take is expected to succeed. If credit were rejected, there would be
                    // no utilization events for the checks to compare.
                    Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", makerOrg, makerTpForTaker,
                                                         bidRates[0], spotDate);
                    // The nanoTime suffix gives each iteration its own transaction ID. The handler
                    // is passed this ID with each replayed event, and the fill step reuses it to
                    // refer to the same trade.
                    trade1.setTransactionID("FXI" + System.nanoTime());
                    // Taker takes request with price on trade1
                    CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, trade1);
                					
					Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEvents();
					
					// Create a map of CU Ids with old and new collections
					Map<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>> cuCcyPosMap =new HashMap<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>>();
					
					for(CreditUtilizationEvent cue : cues){
						CreditUtilization cu = cue.getCreditUtilization();
						// Keep the current currency positions together with a copy of them
						CurrencyPositionCollection cps = cu.getCurrencyPositions();
						// first holds the live positions that the take has just updated, and
						// second holds a detached copy of them. Both are keyed by utilization
						// object ID so that later loops can find the pair again from each event's
						// utilization.
						Tuple<CurrencyPositionCollection, CurrencyPositionCollection> cpcTuple = new Tuple<CurrencyPositionCollection, CurrencyPositionCollection>(cps, cps.copy(false));						
						cuCcyPosMap.put(cu.getObjectID(), cpcTuple);												
					}
										
					//Let the reply message come back to the taker.
					sleepFor(1000);									
			        CreditWorkflowMessage replyMsg =(CreditWorkflowMessage) cwm.getReplyMessage();
					String eventSnapshot =(String)replyMsg.getParameterValue("es");
					String event = replyMsg.getEventName();
					IdcDate tradeDate = replyMsg.getTradeDate();
					
					// Set old current values here first so that its insync
					for(CreditUtilizationEvent cue : cues){
						// Put the copy, not the live collection, on each utilization before the
						// handler replays the event. The handler then rebuilds its positions from
						// the event snapshot, and the assertion below checks that the replayed
						// copy ends up equal to the positions the take actually produced. If the
						// live collection stayed in place, the handler would mutate the very
						// object it is compared against.
						CreditUtilization cu = cue.getCreditUtilization();						
						((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
					}
					
					// Now apply the new credit utilization events to the utilization cache, simulating the message handler.
		        	CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, eventSnapshot, trade1.getTransactionID(), tradeDate);					
		        	
		        	for(Long cuId : cuCcyPosMap.keySet()){
						Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
	        			log.warn("tpl.first="+tpl.first+",tpl.second="+tpl.second+",dailyCalc="+dailyCalc+",aggCalc="+aggCalc);
	        			// A mismatch means the snapshot carried in the reply message ("es") does
	        			// not rebuild the same currency positions as the direct credit take did,
	        			// for this pair of netting calculators.
	        			assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
	        		}	                   
        		

                    // The two fills of 500.0 add up to the full 1000.0 traded amount, which is the
                    // full-fill case.
                    double fillAmt1 = 500.0;
                    double fillAmt2 = 500.0;

                    // LP fill for $fillAmt1
                    Trade fillTrade1 = prepareSingleLegTrade(fillAmt1, true, false, "EUR/GBP", lpOrg, lpTpForFi,
                                                             bidRates[0], spotDate);

                    // LP fill for $fillAmt2
                    Trade fillTrade2 = prepareSingleLegTrade(fillAmt2, true, false, "EUR/GBP", lpOrg, lpTpForFi,
                                                             bidRates[0], spotDate);

                    Collection<Trade> fillTradeColl = new ArrayList<Trade>();
                    fillTradeColl.add(fillTrade1);
                    fillTradeColl.add(fillTrade2);

                    // The fill trades are booked from the LP organization, while credit is updated
                    // for the original taker/maker pair against trade1.
                    CreditWorkflowMessage cwm1 = creditMgr.updateBilateralMultiFillCredit(takerLe, makerLe, trade1,
                                                                                          fillTradeColl);
                    
                    // Wait for the multi-fill reply in the same way, before reading its event
                    // snapshot.
                    sleepFor(1000);                    
	                CreditWorkflowMessage replyMsg1 =(CreditWorkflowMessage) cwm1.getReplyMessage();	               
	                String eventSnapshot1 =(String)replyMsg1.getParameterValue("es");
					String event1 = replyMsg1.getEventName();
					IdcDate tradeDate1 = replyMsg1.getTradeDate();		
					// Set old current values here first so that its insync
					for(CreditUtilizationEvent cue : cues){
						CreditUtilization cu = cue.getCreditUtilization();						
						((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).first);
					}
					
					// Now apply the new credit utilization events to the utilization cache, simulating the message handler.
		        	CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event1, eventSnapshot1, trade1.getTransactionID(), tradeDate1);
		        	
		        	for(Long cuId : cuCcyPosMap.keySet()){
						Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
	        			log.warn("tpl.first="+tpl.first+",tpl.second="+tpl.second+",dailyCalc="+dailyCalc+",aggCalc="+aggCalc);
	        			// Only utilizations touched by the original take are checked here. A
	        			// utilization that shows up only in the fill reply is not in the map, so
	        			// it is not compared.
	        			assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
	        		}   
					
					// Remove all credit utilizations from the cache
					CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
					
					log.warn("Finished daily calc="+dailyCalc+",aggCalc="+aggCalc);
					// The wait comes before the next iteration removes events and resets limits.
					// That way the updates still pending from this combination are not processed
					// against the next combination's setup.
					sleepFor(2000);  // Let the event listener process the events before the next iteration.
                }
            }
        }
        catch (Exception e) {
            // Any exception, including a null reply after the sleep, is turned into a test failure
            // named after this method.
            fail("testCreditUtilizationUpdatesOnBilateralTakeMultiFillFullFillFIPB2LP", e);
        }
        finally {
            // Reset credit manager to stop sending out credit util updates
            creditMgr.setSendCreditUtilizationUpdates(false);
            // Restore prime brokerage on both trading parties
            setupBothPBs();
        }

    }

    /**
     * This is the same flow as the full-fill test, except that the fills cover only part of the
     * trade.
     */
    public void testCreditUtilizationUpdatesOnBilateralTakeMultiFillPartialFillFIPB2LP() {
        try {
            init(takerUser);

            // Set credit manager to send out credit util updates
            creditMgr.setSendCreditUtilizationUpdates(true);
            
            setupMakerPBOnly();

            Collection<CreditUtilizationCalculator> aggCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
            Collection<CreditUtilizationCalculator> dailyCalcs = CreditUtilC.getSupportedDailyNettingMethodologies();

            for (CreditUtilizationCalculator aggCalc : aggCalcs) {
                for (CreditUtilizationCalculator dailyCalc : dailyCalcs) {

                    // Remove all existing credit utilization events
                    removeExistingCreditUtilizationEvents(takerOrg);
                    removeExistingCreditUtilizationEvents(makerOrg);
                    removeExistingCreditUtilizationEvents(takerPbOrg);
                    removeExistingCreditUtilizationEvents(makerPbOrg);

                    // Enable what needs to be enabled

                    // Organization-level
                    creditAdminSvc.setCreditEnabled(takerOrg, true);
                    creditAdminSvc.setCreditEnabled(makerOrg, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, true);

                    // LE-level
                    creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
                    creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);

                    creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
                    creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);

                    creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);

                    // General setup
                    setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,
                                    100000.0);
                    setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc,
                                    100000.0);

                    setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,
                                    100000.0);
                    setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000.0);

                    setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,
                                    100000.0);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc,
                                    100000.0);

                    setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,
                                    100000.0);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc,
                                    100000.0);

                    setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,
                                    100000.0);
                    setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc,
                                    100000.0);

                    setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,
                                    100000.0);
                    setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, aggCalc,
                                    100000.0);

                    setCalcAndLimit(takerOrg, takerTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,
                                    100000.0);
                    setCalcAndLimit(takerOrg, takerTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000.0);

                    setCalcAndLimit(makerOrg, makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,
                                    100000.0);
                    setCalcAndLimit(makerOrg, makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 100000.0);

                    setCalcAndLimit(takerPbOrg, takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,
                                    100000.0);
                    setCalcAndLimit(takerPbOrg, takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc,
                                    100000.0);

                    setCalcAndLimit(makerPbOrg, makerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc,
                                    100000.0);
                    setCalcAndLimit(makerPbOrg, makerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, aggCalc,
                                    100000.0);

                    double tradeAmt = 1000.0;
                    Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", makerOrg, makerTpForTaker,
                                                         bidRates[0], spotDate);
                    trade1.setTransactionID("FXI" + System.nanoTime());
                    // Taker takes request with price on trade1
                    CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, trade1);
                    
					
			        
					Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEvents();
					
					// Create a map of CU Ids with old and new collections
					Map<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>> cuCcyPosMap =new HashMap<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>>();
					
					for(CreditUtilizationEvent cue : cues){
						CreditUtilization cu = cue.getCreditUtilization();
						// Keep the current currency positions together with a copy of them
						CurrencyPositionCollection cps = cu.getCurrencyPositions();
						Tuple<CurrencyPositionCollection, CurrencyPositionCollection> cpcTuple = new Tuple<CurrencyPositionCollection, CurrencyPositionCollection>(cps, cps.copy(false));						
						cuCcyPosMap.put(cu.getObjectID(), cpcTuple);												
					}
										
					//Let the reply message come back to the taker.
					sleepFor(1000);									
			        CreditWorkflowMessage replyMsg =(CreditWorkflowMessage) cwm.getReplyMessage();
					String eventSnapshot =(String)replyMsg.getParameterValue("es");
					String event = replyMsg.getEventName();
					IdcDate tradeDate = replyMsg.getTradeDate();
					
					// Set old current values here first so that its insync
					for(CreditUtilizationEvent cue : cues){
						CreditUtilization cu = cue.getCreditUtilization();						
						((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
					}
					
					// Now apply the new credit utilization events to the utilization cache, simulating the message handler.
		        	CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, eventSnapshot, trade1.getTransactionID(), tradeDate);					
		        	
		        	for(Long cuId : cuCcyPosMap.keySet()){
						Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
	        			log.warn("tpl.first="+tpl.first+",tpl.second="+tpl.second+",dailyCalc="+dailyCalc+",aggCalc="+aggCalc);
	        			assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
	        		}	                   
        		

                    // 100.0 plus 500.0 is 600.0, which fills 600 of the 1000.0 trade and leaves
                    // 400 unfilled. That is the partial-fill case.
                    double fillAmt1 = 100.0;
                    double fillAmt2 = 500.0;

                    // LP fill for $fillAmt1
                    Trade fillTrade1 = prepareSingleLegTrade(fillAmt1, true, false, "EUR/GBP", lpOrg, lpTpForFi,
                                                             bidRates[0], spotDate);

                    // LP fill for $fillAmt2
                    Trade fillTrade2 = prepareSingleLegTrade(fillAmt2, true, false, "EUR/GBP", lpOrg, lpTpForFi,
                                                             bidRates[0], spotDate);

                    Collection<Trade> fillTradeColl = new ArrayList<Trade>();
                    fillTradeColl.add(fillTrade1);
                    fillTradeColl.add(fillTrade2);

                    CreditWorkflowMessage cwm1 = creditMgr.updateBilateralMultiFillCredit(takerLe, makerLe, trade1,
                                                                                          fillTradeColl);
                    
                    sleepFor(1000);                    
	                CreditWorkflowMessage replyMsg1 =(CreditWorkflowMessage) cwm1.getReplyMessage();	               
	                String eventSnapshot1 =(String)replyMsg1.getParameterValue("es");
					String event1 = replyMsg1.getEventName();
					IdcDate tradeDate1 = replyMsg1.getTradeDate();		
					// Set old current values here first so that its insync
					for(CreditUtilizationEvent cue : cues){
						CreditUtilization cu = cue.getCreditUtilization();						
						((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).first);
					}
					
					// Now apply the new credit utilization events to the utilization cache, simulating the message handler.
		        	CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event1, eventSnapshot1, trade1.getTransactionID(), tradeDate1);
		        	
		        	for(Long cuId : cuCcyPosMap.keySet()){
						Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
	        			log.warn("tpl.first="+tpl.first+",tpl.second="+tpl.second+",dailyCalc="+dailyCalc+",aggCalc="+aggCalc);
	        			assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
	        		}   
					
					// Remove all credit utilizations from the cache
					CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
					
					log.warn("Finished daily calc="+dailyCalc+",aggCalc="+aggCalc);
					sleepFor(2000);  // Let the event listener process the events before the next iteration.
                } 
            }
        }
        catch (Exception e) {
            fail("testCreditUtilizationUpdatesOnBilateralTakeMultiFillPartialFillFIPB2LP", e);
        }
        finally {
            // Reset credit manager to stop sending out credit util updates
            creditMgr.setSendCreditUtilizationUpdates(false);
            // Restore prime brokerage on both trading parties
            setupBothPBs();
        }

    }

    /**
     * This turns on prime-brokerage credit for both the taker-for-maker and maker-for-taker
     * trading parties. It does nothing if both already resolve to a prime-broker trading party.
     */
    protected void setupBothPBs() {
        if(CreditUtilC.getCreditPrimeBrokerTradingparty(takerTpForMaker) != null && CreditUtilC.getCreditPrimeBrokerTradingparty(makerTpForTaker) != null){
            return;
        }
                
        UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
        // Trading parties are registered as read-only on the session. Removing that flag for this
        // unit of work is what lets the changes to the registered clones be committed.
        uow.removeReadOnlyClass(TradingPartyC.class);
        TradingParty registeredTakerTpForMaker = (TradingParty) uow.registerObject(takerTpForMaker);
        // Only the registered clone may be changed. The commit then merges the change back into
        // the shared cached objects that the test fields refer to.
        registeredTakerTpForMaker.setPrimeBrokerageCreditUsed(true);
        TradingParty registeredMakerTpForTaker = (TradingParty) uow.registerObject(makerTpForTaker);
        registeredMakerTpForTaker.setPrimeBrokerageCreditUsed(true);
        uow.commit();
    }

  protected void setupTakerPBOnly() {

    // Skips the write when prime brokerage credit already resolves only on the taker side, so
    // repeated setup calls do not open and commit a unit of work.
    if ((CreditUtilC.getCreditPrimeBrokerTradingparty(takerTpForMaker) != null)
        && (CreditUtilC.getCreditPrimeBrokerTradingparty(makerTpForTaker) == null)) {
      return;
    }

    UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
    // TradingPartyC is read-only in this session; without removing it, changes to the registered
    // clones would not be committed.
    uow.removeReadOnlyClass(TradingPartyC.class);

    // Changes must go to the unit-of-work clone returned by registerObject; setting the flag on
    // takerTpForMaker itself would not be written by commit.
    TradingParty takerTpForMakerCopy = (TradingParty) uow
        .registerObject(takerTpForMaker);
    takerTpForMakerCopy.setPrimeBrokerageCreditUsed(true);

    TradingParty makerTpForTakerCopy = (TradingParty) uow
        .registerObject(makerTpForTaker);
    makerTpForTakerCopy.setPrimeBrokerageCreditUsed(false);

    // Both flags are committed together, so the taker-only state is never stored half-applied.
    uow.commit();
  }

  protected void setupMakerPBOnly() {

    // Mirror of the taker-only check: returns when prime brokerage credit resolves only on the
    // maker side.
    if ((CreditUtilC.getCreditPrimeBrokerTradingparty(takerTpForMaker) == null)
        && (CreditUtilC.getCreditPrimeBrokerTradingparty(makerTpForTaker) != null)) {
      return;
    }

    UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
    uow.removeReadOnlyClass(TradingPartyC.class);

    TradingParty takerTpForMakerCopy = (TradingParty) uow
        .registerObject(takerTpForMaker);
    takerTpForMakerCopy.setPrimeBrokerageCreditUsed(false);

    TradingParty makerTpForTakerCopy = (TradingParty) uow
        .registerObject(makerTpForTaker);
    makerTpForTakerCopy.setPrimeBrokerageCreditUsed(true);

    uow.commit();
  }

  protected void disableBothPBs() {

    // Returns when neither party resolves a prime brokerage trading party, since both flags would
    // already be off.
    if ((CreditUtilC.getCreditPrimeBrokerTradingparty(takerTpForMaker) == null)
        && (CreditUtilC.getCreditPrimeBrokerTradingparty(makerTpForTaker) == null)) {
      return;
    }

    UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
    uow.removeReadOnlyClass(TradingPartyC.class);

    TradingParty takerTpForMakerCopy = (TradingParty) uow
        .registerObject(takerTpForMaker);
    takerTpForMakerCopy.setPrimeBrokerageCreditUsed(false);

    TradingParty makerTpForTakerCopy = (TradingParty) uow
        .registerObject(makerTpForTaker);
    makerTpForTakerCopy.setPrimeBrokerageCreditUsed(false);

    uow.commit();
  }


}
