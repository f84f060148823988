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
 * Exercises bilateral credit over a prime-brokered chain: taker, taker PB, maker PB and maker.
 * Credit is taken and undone on a single-leg trade, and six credit links are checked before, after
 * and after undo.
 */
public class CreditLimitCreditPBWorkflowPTestC extends CreditLimitServicePTestC
{
	/**
	 * for prime broker use single leg trades.   
	 */
	public void testPrimeBrokerageCreditBothSidesEnabledWithSubscriptions()
	{
		// Enable credit on all trading parties
		
		try
		{
			init(fiUser);
			// Existing utilization events are cleared on all four orgs first. Otherwise leftovers
			// from earlier runs would skew the available amounts, though the checks compare deltas
			// rather than absolute values.
			removeExistingCreditUtilizationEvents(takerOrg);
			removeExistingCreditUtilizationEvents(makerOrg);
			removeExistingCreditUtilizationEvents(takerPbOrg);
			removeExistingCreditUtilizationEvents(makerPbOrg);
			
			////////////////////////////////////////////////////////
			// Set all limits
			double dailyLimit = 1000000;
			// The offsets give each link its own limit. Taker to taker PB gets 1,000,000, then
			// 2,000,000, 3,000,000, 4,000,000, 5,000,000, and maker to maker PB gets 6,000,000.
			// Logged values can then be told apart by link.
			double dailyLimitOffset = 1000000;
			double aggregateLimit = 1000000;
			double aggregateLimitOffset = 1000000;
			
			// Each link gets both a daily settlement limit and a gross notional aggregate limit.
			// All twelve are read back by the same classification further down.
			setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
			setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
			
			// The taker PB holds two links, one toward the taker and one toward the maker PB. The
			// maker PB likewise holds one toward the taker PB and one toward the maker.
			setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit + dailyLimitOffset);
			setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit + aggregateLimitOffset);
			
			setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit + 2 * dailyLimitOffset);
			setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit + 2 * aggregateLimitOffset);
			
			setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit + 3 * dailyLimitOffset);
			setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit + 3 * aggregateLimitOffset);
			
			setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit + 4 * dailyLimitOffset);
			setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit + 4 * aggregateLimitOffset);
			
			setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit + 5 * dailyLimitOffset);
			setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit + 5 * aggregateLimitOffset);
			
			// Enable all makers and takers
			creditAdminSvc.setCreditEnabled(takerOrg, true);
			creditAdminSvc.setCreditEnabled(makerOrg, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, true);
			creditAdminSvc.setCreditEnabled(makerPbOrg, true);
			
			// Enable all the Trading Parties
			creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
			// Credit is enabled both at org level above and per trading party here. Both must be
			// on for each of the six links to be checked.
			creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMakerPb, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);
			creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForMaker, true);
			creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTaker, true);
			creditAdminSvc.setCreditEnabled(makerPbOrg, makerPbTpForTakerPb, true);
			creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);
			creditAdminSvc.setCreditEnabled(makerOrg, makerTpForMakerPb, true);
			
			// Set trading parties to use prime brokerage
			UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
			// TradingPartyC is read-only in this session. Unless it is removed from the read-only
			// set, changes to the registered clones are not written at commit.
			uow.removeReadOnlyClass(TradingPartyC.class);
			TradingParty uwTakerTpForMaker = (TradingParty)uow.registerObject(takerTpForMaker);
			// Only the two direct taker/maker parties are flagged for prime brokerage. This routes
			// the bilateral check through the PB links whose limits were set above.
			uwTakerTpForMaker.setPrimeBrokerageCreditUsed(true);
			TradingParty uwMakerTpForTaker = (TradingParty)uow.registerObject(makerTpForTaker);
			uwMakerTpForTaker.setPrimeBrokerageCreditUsed(true);
			// The flags must be committed before credit is taken, so the credit workflow sees
			// them.
			uow.commit();
			
			
			// remove prime broker settings
			removePrimeBrokerSettings();
			
			
			
			{ // Ensure default Credit currency is USD for all trading parties
				// The deltas below are compared directly with tradeAmt. That only works if every
				// link measures limits in USD.
				Currency usd = CurrencyFactory.getCurrency("USD");
				Currency ccy = CreditUtilC.getCounterpartyCreditLimitCurrency(
						takerOrg, takerPbOrg, takerTpForTakerPb);
				if (! ccy.isSameAs(usd))
				{
					creditAdminSvc.setDefaultLimitCurrency(takerOrg, usd);
					// reinitialize follows each default currency change so later limit lookups use
					// USD. The takerPbOrg check runs twice because that org owns two links.
					creditAdminSvc.reinitialize(takerOrg);
				}
				ccy = CreditUtilC.getCounterpartyCreditLimitCurrency(
						takerPbOrg, takerOrg, takerPbTpForTaker);
				if (! ccy.isSameAs(usd))
				{
					creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
					creditAdminSvc.reinitialize(takerPbOrg);
				}
				ccy = CreditUtilC.getCounterpartyCreditLimitCurrency(
						takerPbOrg, makerPbOrg, takerPbTpForMakerPb);
				if (! ccy.isSameAs(usd))
				{
					creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
					creditAdminSvc.reinitialize(takerPbOrg);
				}
				ccy = CreditUtilC.getCounterpartyCreditLimitCurrency(
						makerPbOrg, takerPbOrg, makerPbTpForTakerPb);
				if (! ccy.isSameAs(usd))
				{
					creditAdminSvc.setDefaultLimitCurrency(makerPbOrg, usd);
					creditAdminSvc.reinitialize(makerPbOrg);
				}
				ccy = CreditUtilC.getCounterpartyCreditLimitCurrency(
						makerOrg, makerPbOrg, makerTpForMakerPb);
				if (! ccy.isSameAs(usd))
				{
					creditAdminSvc.setDefaultLimitCurrency(makerOrg, usd);
					creditAdminSvc.reinitialize(makerOrg);
				}
			}
			
			////////////////////////////////////////////////////////
			// Make subscription
			Collection<String> ccyPairs = new ArrayList<String>();
			// USD/CHF is added twice, so the subscription must cope with a repeated pair.
			ccyPairs.add("EUR/USD");
			ccyPairs.add("EUR/GBP");
			ccyPairs.add("USD/CHF");
			ccyPairs.add("CAD/JPY");
			ccyPairs.add("USD/CHF");
			CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(
					takerLe, makerLe, ccyPairs);
			
			// The subscription is read back from the utilization cache. A null result means the
			// subscribe call registered nothing for this taker/maker pair.
			DealingLimitCollection subscriptions = CreditUtilizationManagerC.getInstance()
					.getCreditUtilizationCache().getCreditLimitSubscriptions(takerLe, makerLe);
			log("subscriptions=" + subscriptions);
			assertEquals("Subscriptions should not be null.", (subscriptions != null), true);
			
			////////////////////////////////////////////////////////
			// single leg EUR/USD trade amount
			double tradeAmt = 1000.0;
			
			////////////////////////////////////////////////////////
			// query individual limits before taking credit
			double aggregateLimitBefore0 = getAvailableCreditLimit(
					takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			// Available amounts are captured per link before taking credit. Each one is later
			// checked against its after-take and after-undo value.
			double aggregateLimitBefore1 = getAvailableCreditLimit(
					takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore2 = getAvailableCreditLimit(
					takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore3 = getAvailableCreditLimit(
					makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore4 = getAvailableCreditLimit(
					makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore5 = getAvailableCreditLimit(
					makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			
			double dailyLimitBefore0 = getAvailableCreditLimit(
					takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore1 = getAvailableCreditLimit(
					takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore2 = getAvailableCreditLimit(
					takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore3 = getAvailableCreditLimit(
					makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore4 = getAvailableCreditLimit(
					makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore5 = getAvailableCreditLimit(
					makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			////////////////////////////////////////////////////////
			// prepare the trade and take credit
			Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", 
					takerOrg, takerTpForMaker, bidRates[0], spotDate);

			// This single EUR/USD trade of 1000 from the taker should utilize every link in the
			// chain. Its success status and a non-null dealing limit collection are both required.
			CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(takerLe, makerLe, trade);
			
			log("cwm.status=" + cwm.getStatus() + ",dealingLimitCollection=" + cwm.getCreditLimitCollection());
			assertEquals("Message success status=" + cwm.getStatus(), 
						cwm.getStatus(), MessageStatus.SUCCESS);
			assertEquals("Dealing Limit Collection should not be empty.",
					(cwm.getCreditLimitCollection() != null && cwm.getCreditLimitCollection().getDealingLimits() != null), true);
			
			////////////////////////////////////////////////////////
			// USD/CHF limit should be same as the queried bilateral limit
			FXDealingLimit usdChfLimit = 
					((FXDealingLimitCollection)cwm.getCreditLimitCollection()).getDealingLimit(
							CurrencyFactory.getCurrency("USD"), CurrencyFactory.getCurrency("CHF"));
			// The USD/CHF entry returned with the take must equal a fresh bilateral query for the
			// same pair and date. This shows the returned limits reflect the post-trade state, not
			// a stale cache.
			DealingLimit usdChfQueriedLimit 
					= CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(
							takerLe, makerLe, spotDate, CurrencyFactory.getCurrency("USD"), 
							CurrencyFactory.getCurrency("CHF"), false);
			
			log("USD/CHF limit=" + usdChfLimit + "queriedUsdChfLimit=" + usdChfQueriedLimit);
			
			assertEquals("USD/CHF limit should be not null",
					(usdChfLimit != null), true);
			// Bid and offer are compared separately. A match on one side does not imply a match on
			// the other.
			assertEquals("USD/CHF limit should have the same available bid limit. bidLimit=" + usdChfLimit.getBidLimit(),
					Double.valueOf(usdChfLimit.getBidLimit()), Double.valueOf(usdChfQueriedLimit.getBidLimit()));
			assertEquals("USD/CHF limit should have the same available offer limit. offerLimit=" + usdChfLimit.getOfferLimit(),
					Double.valueOf(usdChfLimit.getOfferLimit()), Double.valueOf(usdChfQueriedLimit.getOfferLimit()));

			
			////////////////////////////////////////////////////////
			// query individual limits after taking credit
			double aggregateLimitAfter0 = getAvailableCreditLimit(
					takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter1 = getAvailableCreditLimit(
					takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter2 = getAvailableCreditLimit(
					takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter3 = getAvailableCreditLimit(
					makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter4 = getAvailableCreditLimit(
					makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter5 = getAvailableCreditLimit(
					makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			
			double dailyLimitAfter0 = getAvailableCreditLimit(
					takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter1 = getAvailableCreditLimit(
					takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter2 = getAvailableCreditLimit(
					takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter3 = getAvailableCreditLimit(
					makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter4 = getAvailableCreditLimit(
					makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter5 = getAvailableCreditLimit(
					makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			
			////////////////////////////////////////////////////////
			// check these six limits reduced properly
			assertEquals("aggregateLimitBefore0=" 
					+ aggregateLimitBefore0
					+ ",aggregateLimitAfter0=" + aggregateLimitAfter0
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(aggregateLimitBefore0 - aggregateLimitAfter0 - tradeAmt) 
						< CREDIT_CALCULATION_MINIMUM);
			// Each link must drop by exactly tradeAmt, within CREDIT_CALCULATION_MINIMUM, for
			// example from 2,000,000 to 1,999,000. A drop of zero or twice the amount shows a link
			// was skipped or counted twice.
			assertEquals("aggregateLimitBefore1=" 
					+ aggregateLimitBefore1
					+ ",aggregateLimitAfter1=" + aggregateLimitAfter1
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(aggregateLimitBefore1 - aggregateLimitAfter1 - tradeAmt) 
						< CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore2=" 
					+ aggregateLimitBefore2
					+ ",aggregateLimitAfter2=" + aggregateLimitAfter2
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(aggregateLimitBefore2 - aggregateLimitAfter2 - tradeAmt) 
						< CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore3=" 
					+ aggregateLimitBefore3
					+ ",aggregateLimitAfter3=" + aggregateLimitAfter3
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(aggregateLimitBefore3 - aggregateLimitAfter3 - tradeAmt) 
						< CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore4=" 
					+ aggregateLimitBefore4
					+ ",aggregateLimitAfter4=" + aggregateLimitAfter4
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(aggregateLimitBefore4 - aggregateLimitAfter4 - tradeAmt) 
						< CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore5=" 
					+ aggregateLimitBefore5
					+ ",aggregateLimitAfter5=" + aggregateLimitAfter5
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(aggregateLimitBefore5 - aggregateLimitAfter5 - tradeAmt) 
						< CREDIT_CALCULATION_MINIMUM);
			// Daily settlement limits for spotDate must drop by the same 1000 as the aggregate
			// limits.
			assertEquals("dailyLimitBefore0=" 
					+ dailyLimitBefore0
					+ ",dailyLimitAfter0=" + dailyLimitAfter0
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(dailyLimitBefore0 - dailyLimitAfter0 - tradeAmt) 
						< CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore1=" 
					+ dailyLimitBefore1
					+ ",dailyLimitAfter1=" + dailyLimitAfter1
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(dailyLimitBefore1 - dailyLimitAfter1 - tradeAmt) 
						< CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore2=" 
					+ dailyLimitBefore2
					+ ",dailyLimitAfter2=" + dailyLimitAfter2
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(dailyLimitBefore2 - dailyLimitAfter2 - tradeAmt) 
						< CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore3=" 
					+ dailyLimitBefore3
					+ ",dailyLimitAfter3=" + dailyLimitAfter3
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(dailyLimitBefore3 - dailyLimitAfter3 - tradeAmt) 
						< CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore4=" 
					+ dailyLimitBefore4
					+ ",dailyLimitAfter4=" + dailyLimitAfter4
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(dailyLimitBefore4 - dailyLimitAfter4 - tradeAmt) 
						< CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore5=" 
					+ dailyLimitBefore5
					+ ",dailyLimitAfter5=" + dailyLimitAfter5
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(dailyLimitBefore5 - dailyLimitAfter5 - tradeAmt) 
						< CREDIT_CALCULATION_MINIMUM);
			
			////////////////////////////////////////////////////////
			// undo this trade and ensure the credit limits are restored
			CreditWorkflowMessage undoCwm = creditMgr.undoBilateralCredit(takerLe, makerLe, trade);
			
			// Undo runs on the same trade object used for the take. It must also report success
			// and return a dealing limit collection.
			log("undoCwm.status=" + undoCwm.getStatus() 
					+ ",dealingLimitCollection=" + undoCwm.getCreditLimitCollection());
			assertEquals("Message success status=" + undoCwm.getStatus(), 
					undoCwm.getStatus(), MessageStatus.SUCCESS);
			assertEquals("Dealing Limit Collection should not be empty.",
					(undoCwm.getCreditLimitCollection() != null && undoCwm.getCreditLimitCollection().getDealingLimits() != null), true);
			
			////////////////////////////////////////////////////////
			// query individual limits after undoing credit
			double aggregateLimitAfterUndo0 = getAvailableCreditLimit(
					takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUndo1 = getAvailableCreditLimit(
					takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUndo2 = getAvailableCreditLimit(
					takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUndo3 = getAvailableCreditLimit(
					makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUndo4 = getAvailableCreditLimit(
					makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterUndo5 = getAvailableCreditLimit(
					makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			
			double dailyLimitAfterUndo0 = getAvailableCreditLimit(
					takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUndo1 = getAvailableCreditLimit(
					takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUndo2 = getAvailableCreditLimit(
					takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUndo3 = getAvailableCreditLimit(
					makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUndo4 = getAvailableCreditLimit(
					makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterUndo5 = getAvailableCreditLimit(
					makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			
			////////////////////////////////////////////////////////
			// limit value after undo should be same as before take action
			assertEquals("aggregateLimitAfter0=" 
					+ aggregateLimitAfter0
					+ ",aggregateLimitAfterUndo0=" + aggregateLimitAfterUndo0
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(aggregateLimitBefore0 - aggregateLimitAfterUndo0) 
						< CREDIT_CALCULATION_MINIMUM);
			// After undo, each link must be back at its pre-trade value within
			// CREDIT_CALCULATION_MINIMUM. For example, 1,999,000 returns to 2,000,000. The labels
			// print the after-take value, but the comparison is against the before value.
			assertEquals("aggregateLimitAfter1=" 
					+ aggregateLimitAfter1
					+ ",aggregateLimitAfterUndo1=" + aggregateLimitAfterUndo1
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(aggregateLimitBefore1 - aggregateLimitAfterUndo1) 
						< CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitAfter2=" 
					+ aggregateLimitAfter2
					+ ",aggregateLimitAfterUndo2=" + aggregateLimitAfterUndo2
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(aggregateLimitBefore2 - aggregateLimitAfterUndo2) 
						< CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitAfter3=" 
					+ aggregateLimitAfter3
					+ ",aggregateLimitAfterUndo3=" + aggregateLimitAfterUndo3
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(aggregateLimitBefore3 - aggregateLimitAfterUndo3) 
						< CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitAfter4=" 
					+ aggregateLimitAfter4
					+ ",aggregateLimitAfterUndo4=" + aggregateLimitAfterUndo4
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(aggregateLimitBefore4 - aggregateLimitAfterUndo4) 
						< CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitAfter5=" 
					+ aggregateLimitAfter5
					+ ",aggregateLimitAfterUndo5=" + aggregateLimitAfterUndo5
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(aggregateLimitBefore5 - aggregateLimitAfterUndo5) 
						< CREDIT_CALCULATION_MINIMUM);
			
			// Daily limits must likewise return to their pre-trade values once the trade is
			// undone.
			assertEquals("dailyLimitAfter0=" 
					+ dailyLimitAfter0
					+ ",dailyLimitAfterUndo0=" + dailyLimitAfterUndo0
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(dailyLimitBefore0 - dailyLimitAfterUndo0) 
						< CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter1=" 
					+ dailyLimitAfter1
					+ ",dailyLimitAfterUndo1=" + dailyLimitAfterUndo1
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(dailyLimitBefore1 - dailyLimitAfterUndo1) 
						< CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter2=" 
					+ dailyLimitAfter2
					+ ",dailyLimitAfterUndo2=" + dailyLimitAfterUndo2
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(dailyLimitBefore2 - dailyLimitAfterUndo2) 
						< CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter3=" 
					+ dailyLimitAfter3
					+ ",dailyLimitAfterUndo3=" + dailyLimitAfterUndo3
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(dailyLimitBefore3 - dailyLimitAfterUndo3) 
						< CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter4=" 
					+ dailyLimitAfter4
					+ ",dailyLimitAfterUndo4=" + dailyLimitAfterUndo4
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(dailyLimitBefore4 - dailyLimitAfterUndo4) 
						< CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter5=" 
					+ dailyLimitAfter5
					+ ",dailyLimitAfterUndo5=" + dailyLimitAfterUndo5
					+ ",tradeAmt=" + tradeAmt, 
					true, 
					Math.abs(dailyLimitBefore5 - dailyLimitAfterUndo5) 
						< CREDIT_CALCULATION_MINIMUM);
				
		} catch (Exception e) {
			// Any exception, including from setup or the persistence commit, is turned into a test
			// failure with its stack trace logged.
			e.printStackTrace();
			fail();
		} finally {
			// Prime broker settings are restored even when the test fails. This way later tests in
			// the shared setup start from the same configuration.
			setPrimeBrokerSettings();
		} 
	}


}
