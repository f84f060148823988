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

public class CreditLimitCreditPBWorkflowPTestC extends CreditLimitServicePTestC {

	/**
	 * assert that prime brokerage credit is taken on every leg of the chain while a subscription exists,
	 * and that an opposite trade nets the utilization back.
	 */
	public void testPrimeBrokerageCreditBothSidesEnabledWithNettingAndSubscriptions() {
		try {
			init(this.fiUser);

			// Utilization left over from earlier tests would shift the available limits. The
			// before/after differences below assume a clean start on every organization in the
			// chain.
			removeExistingCreditUtilizationEvents(this.takerOrg);
			removeExistingCreditUtilizationEvents(this.makerOrg);
			removeExistingCreditUtilizationEvents(takerPbOrg);
			removeExistingCreditUtilizationEvents(makerPbOrg);
						
			double dailyLimit = 1.0E6;
			double aggregateLimit = 1.0E6;
			double dailyLimitOffset = 1.0E6;
			double aggregateLimitOffset = 1.0E6;
			
			// Credit has to be enabled both at the organization level and for each trading party
			// relationship. A leg that is left disabled would show no change in utilization and
			// fail its assertion.
			creditAdminSvc.setCreditEnabled(this.takerOrg, true);
			creditAdminSvc.setCreditEnabled(this.makerOrg, true);
			creditAdminSvc.setCreditEnabled(this.takerPbOrg, true);
			creditAdminSvc.setCreditEnabled(this.makerPbOrg, true);
			// enable credit for each trading party relationship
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
	
			// set the taker and maker trading parties to use prime brokerage credit.
			UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
			// TradingPartyC is read-only in the session by default, so it has to be removed from
			// the read-only classes before the registered clones can be changed and committed.
			uow.removeReadOnlyClass(TradingPartyC.class);
			TradingParty registeredTakerTpForMaker = (TradingParty) uow.registerObject(takerTpForMaker);
			// Only the direct taker/maker relationships are flagged. Credit for this pair is then
			// taken through the prime broker legs as well.
			registeredTakerTpForMaker.setPrimeBrokerageCreditUsed(true);
			TradingParty registeredMakerTpForTaker = (TradingParty) uow.registerObject(makerTpForTaker);
			registeredMakerTpForTaker.setPrimeBrokerageCreditUsed(true);
			uow.commit();

			// remove the prime broker settings from test data default... 
			removePrimeBrokerSettings();
			
			Currency usd = CurrencyFactory.getCurrency("USD");
			Currency limitCcy0 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerOrg, takerPbOrg,takerTpForTakerPb);
			// All limits are forced to USD, so a USD/CHF trade of 1000 uses exactly 1000 of each
			// limit. Otherwise the before/after differences would carry a currency conversion.
			// Reinitialize reloads the organization's credit setup after the default currency
			// changes.
			if (!limitCcy0.isSameAs(usd)) {
				creditAdminSvc.setDefaultLimitCurrency(takerOrg, usd);
				creditAdminSvc.reinitialize(takerOrg);
			}
			
			Currency limitCcy1 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, takerOrg, takerPbTpForTaker);
			if (!limitCcy1.isSameAs(usd)) {
				creditAdminSvc.setDefaultLimitCurrency(takerPbOrg, usd);
				creditAdminSvc.reinitialize(takerPbOrg);
			}
			
			Currency limitCcy2 = CreditUtilC.getCounterpartyCreditLimitCurrency(takerPbOrg, makerPbOrg,takerPbTpForMakerPb);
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
		
			//taker/taker_b_takerPb
			setCalcAndLimit(takerOrg, takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, dailyLimit);
			// Each leg gets a different limit, stepping up by the offset: 1,000,000 here, then
			// 2,000,000, 3,000,000, 4,000,000, 5,000,000 and 6,000,000 on the later legs. A
			// utilization booked against the wrong leg then shows up as a wrong absolute value.
			setCalcAndLimit(takerOrg, takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);

			//takerpb/takerpb_b_taker
			setCalcAndLimit(takerPbOrg, takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, dailyLimit+dailyLimitOffset);
			setCalcAndLimit(takerPbOrg, takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, aggregateLimit+aggregateLimitOffset);
			
			//takerpb/takerpb_b_makerpb
			setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, dailyLimit+dailyLimitOffset*2.0);
			setCalcAndLimit(takerPbOrg, takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, aggregateLimit+aggregateLimitOffset*2.0);

			//makerPb/makerPb_b_takerPb
			setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, dailyLimit+dailyLimitOffset*3.0);
			setCalcAndLimit(makerPbOrg, makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, aggregateLimit+aggregateLimitOffset*3.0);
		
			//makerPb/makerPb_b_Maker
			setCalcAndLimit(makerPbOrg, makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, dailyLimit+dailyLimitOffset*4.0);
			setCalcAndLimit(makerPbOrg, makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, aggregateLimit+aggregateLimitOffset*4.0);
		
			//maker/maker_b_makerPb
			setCalcAndLimit(makerOrg, makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, dailyLimit+dailyLimitOffset*5.0);
			setCalcAndLimit(makerOrg, makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, aggregateLimit+aggregateLimitOffset*5.0);
		
			// ccy-pairs 
			Collection<String> ccyPairs = new ArrayList<>();
			ccyPairs.add("EUR/USD");
			ccyPairs.add("EUR/GBP");
			ccyPairs.add("USD/CHF");
			ccyPairs.add("CAD/JPY");
			ccyPairs.add("USD/CHF");
			
			// subscribe 
			CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(this.takerLe, this.makerLe, ccyPairs);
			DealingLimitCollection subscriptions = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().getCreditLimitSubscriptions(this.takerLe, this.makerLe);
			log("subscriptions=" + subscriptions);
            assertEquals("Subscriptions should not be null.", (subscriptions != null), true);
			
			double tradeAmt = 1000;

			// available limits before the trade.
			double aggregateLimitBefore0 = getAvailableCreditLimit(this.takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore1 = getAvailableCreditLimit(this.takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore2 = getAvailableCreditLimit(this.takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore3 = getAvailableCreditLimit(this.makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore4 = getAvailableCreditLimit(this.makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitBefore5 = getAvailableCreditLimit(this.makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double dailyLimitBefore0 = getAvailableCreditLimit(this.takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore1 = getAvailableCreditLimit(this.takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore2 = getAvailableCreditLimit(this.takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore3 = getAvailableCreditLimit(this.makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore4 = getAvailableCreditLimit(this.makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitBefore5 = getAvailableCreditLimit(this.makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			
			// takerLe = taker , makerLe = maker			
			Trade trade = prepareSingleLegTrade(tradeAmt, true, true, "USD/CHF", makerOrg, this.makerTpForTaker  ,this.bidRates[8],spotDate);

			// take credit for the trade
			CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(this.takerLe, this.makerLe, trade);
			log("cwm.status=" + cwm.getStatus() + ",dealingLimitCollection=" + cwm.getCreditLimitCollection());
           assertEquals("Message success status=" + cwm.getStatus(),cwm.getStatus(), MessageStatus.SUCCESS);
         
			// assert that a non-null dealing limit collection is associated with this message.
               assertEquals("Dealing Limit Collection should not be empty.", (cwm.getCreditLimitCollection() != null && cwm.getCreditLimitCollection().getDealingLimits() != null), true);

			// The limit returned with the workflow message must match a fresh bilateral query for
			// the same USD/CHF pair, queried from the maker side, so the limit cached for the
			// subscription agrees with the computed limit.
			FXDealingLimit usdChfLimit = ((FXDealingLimitCollection)cwm.getCreditLimitCollection()).getDealingLimit(CurrencyFactory.getCurrency("USD"), CurrencyFactory.getCurrency("CHF"));
            DealingLimit usdChfQueriedLimit = CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(this.makerLe,this.takerLe, spotDate, CurrencyFactory.getCurrency("USD"), CurrencyFactory.getCurrency("CHF"), true);
			log("USD/CHF limit=" + usdChfLimit + "queriedUsdChfLimit=" + usdChfQueriedLimit);
            assertEquals("USD/CHF limit should be not null", (usdChfLimit != null), true);

            assertEquals("USD/CHF limit should have the same available bid limit. bidLimit=" + usdChfLimit.getBidLimit(), Double.valueOf(usdChfLimit.getBidLimit()), Double.valueOf(usdChfQueriedLimit.getBidLimit()));
            assertEquals("USD/CHF limit should have the same available offer limit. offerLimit=" + usdChfLimit.getOfferLimit(), Double.valueOf(usdChfLimit.getOfferLimit()), Double.valueOf(usdChfQueriedLimit.getOfferLimit()));

			double aggregateLimitAfter0 = getAvailableCreditLimit(this.takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter1 = getAvailableCreditLimit(this.takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter2 = getAvailableCreditLimit(this.takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter3 = getAvailableCreditLimit(this.makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter4 = getAvailableCreditLimit(this.makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfter5 = getAvailableCreditLimit(this.makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			
			double dailyLimitAfter0 = getAvailableCreditLimit(this.takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter1 = getAvailableCreditLimit(this.takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter2 = getAvailableCreditLimit(this.takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter3 = getAvailableCreditLimit(this.makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter4 = getAvailableCreditLimit(this.makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfter5 = getAvailableCreditLimit(this.makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

			// assertions for credit used
			assertEquals("aggregateLimitBefore0=" + aggregateLimitBefore0 + ",aggregateLimitAfter0=" + aggregateLimitAfter0 + ",tradeAmt=" + tradeAmt + ",bidOfferRates=" + this.bidRates[8] + "/" + this.offerRates[8], true, 
													StrictMath.abs(aggregateLimitBefore0 - aggregateLimitAfter0 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);

			assertEquals("aggregateLimitBefore1=" + aggregateLimitBefore1 + ",aggregateLimitAfter1=" + aggregateLimitAfter1 + ",tradeAmt=" + tradeAmt, true, 
					StrictMath.abs(aggregateLimitBefore1 - aggregateLimitAfter1 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore2=" + aggregateLimitBefore2 + ",aggregateLimitAfter2=" + aggregateLimitAfter2 + ",tradeAmt=" + tradeAmt, true, 
					StrictMath.abs(aggregateLimitBefore2 - aggregateLimitAfter2 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore3=" + aggregateLimitBefore3 + ",aggregateLimitAfter3=" + aggregateLimitAfter3 + ",tradeAmt=" + tradeAmt, true, 
					StrictMath.abs(aggregateLimitBefore3 - aggregateLimitAfter3 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore4=" + aggregateLimitBefore4 + ",aggregateLimitAfter4=" + aggregateLimitAfter4 + ",tradeAmt=" + tradeAmt, true, 
					StrictMath.abs(aggregateLimitBefore4 - aggregateLimitAfter4 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitBefore5=" + aggregateLimitBefore5 + ",aggregateLimitAfter5=" + aggregateLimitAfter5 + ",tradeAmt=" + tradeAmt, true, 
					StrictMath.abs(aggregateLimitBefore5 - aggregateLimitAfter5 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			
			assertEquals("dailyLimitBefore0=" + dailyLimitBefore0 + ",dailyLimitAfter0=" + dailyLimitAfter0 + ",tradeAmt=" + tradeAmt, true, 
					StrictMath.abs(dailyLimitBefore0 - dailyLimitAfter0 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore1=" + dailyLimitBefore1 + ",dailyLimitAfter1=" + dailyLimitAfter1 + ",tradeAmt=" + tradeAmt, true, 
					StrictMath.abs(dailyLimitBefore1 - dailyLimitAfter1 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore2=" + dailyLimitBefore2 + ",dailyLimitAfter2=" + dailyLimitAfter2 + ",tradeAmt=" + tradeAmt, true, 
					StrictMath.abs(dailyLimitBefore2 - dailyLimitAfter2 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore3=" + dailyLimitBefore3 + ",dailyLimitAfter3=" + dailyLimitAfter3 + ",tradeAmt=" + tradeAmt, true, 
					StrictMath.abs(dailyLimitBefore3 - dailyLimitAfter3 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore4=" + dailyLimitBefore4 + ",dailyLimitAfter4=" + dailyLimitAfter4 + ",tradeAmt=" + tradeAmt, true, 
					StrictMath.abs(dailyLimitBefore4 - dailyLimitAfter4 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitBefore5=" + dailyLimitBefore5 + ",dailyLimitAfter5=" + dailyLimitAfter5 + ",tradeAmt=" + tradeAmt, true, 
					StrictMath.abs(dailyLimitBefore5 - dailyLimitAfter5 - tradeAmt) < CREDIT_CALCULATION_MINIMUM);
					
			// Same amount, pair, rate and value date as the first trade, but with the direction
			// flag flipped, so it offsets the first trade's utilization.
			Trade trade1 = prepareSingleLegTrade(tradeAmt, false, true, "USD/CHF", makerOrg, this.makerTpForTaker  ,this.bidRates[8],spotDate);

			// take credit for the same trade but in opposite direction
			CreditWorkflowMessage cwm1 = creditMgr.takeBilateralCredit(this.takerLe, this.makerLe, trade1);
			log("cwm1.status=" + cwm1.getStatus() + ",dealingLimitCollection=" + cwm1.getCreditLimitCollection());
          assertEquals("Message success status=" + cwm1.getStatus(), cwm1.getStatus(), MessageStatus.SUCCESS);

			// assert that a non-null dealing limit collection is associated with this message.
           assertEquals("Dealing Limit Collection should not be empty.", (cwm1.getCreditLimitCollection() != null && cwm1.getCreditLimitCollection().getDealingLimits() != null), true)
           ;
                 
			double aggregateLimitAfterOppositeTrade0 = getAvailableCreditLimit(this.takerTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterOppositeTrade1 = getAvailableCreditLimit(this.takerPbTpForTaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterOppositeTrade2 = getAvailableCreditLimit(this.takerPbTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterOppositeTrade3 = getAvailableCreditLimit(this.makerPbTpForTakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterOppositeTrade4 = getAvailableCreditLimit(this.makerPbTpForMaker, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double aggregateLimitAfterOppositeTrade5 = getAvailableCreditLimit(this.makerTpForMakerPb, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			
			double dailyLimitAfterOppositeTrade0 = getAvailableCreditLimit(this.takerTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterOppositeTrade1 = getAvailableCreditLimit(this.takerPbTpForTaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterOppositeTrade2 = getAvailableCreditLimit(this.takerPbTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterOppositeTrade3 = getAvailableCreditLimit(this.makerPbTpForTakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterOppositeTrade4 = getAvailableCreditLimit(this.makerPbTpForMaker, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double dailyLimitAfterOppositeTrade5 = getAvailableCreditLimit(this.makerTpForMakerPb, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

			// netting should bring the available limits back to their initial values
			assertEquals("aggregateLimitAfter0=" + aggregateLimitAfter0 + ",aggregateLimitAfterOppositeTrade0=" + aggregateLimitAfterOppositeTrade0 + ",tradeAmt=" + tradeAmt, true, 
			                        StrictMath.abs(aggregateLimitBefore0 - aggregateLimitAfterOppositeTrade0) < CREDIT_CALCULATION_MINIMUM);
			
			assertEquals("aggregateLimitAfter1=" + aggregateLimitAfter1 + ",aggregateLimitAfterOppositeTrade1=" + aggregateLimitAfterOppositeTrade1 + ",tradeAmt=" + tradeAmt, true, 
					                        StrictMath.abs(aggregateLimitBefore1 - aggregateLimitAfterOppositeTrade1) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitAfter2=" + aggregateLimitAfter2 + ",aggregateLimitAfterOppositeTrade2=" + aggregateLimitAfterOppositeTrade2+ ",tradeAmt=" + tradeAmt, true, 
					                        StrictMath.abs(aggregateLimitBefore2 - aggregateLimitAfterOppositeTrade2) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitAfter3=" + aggregateLimitAfter3 + ",aggregateLimitAfterOppositeTrade3=" + aggregateLimitAfterOppositeTrade3+ ",tradeAmt=" + tradeAmt, true, 
					                        StrictMath.abs(aggregateLimitBefore3 - aggregateLimitAfterOppositeTrade3) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitAfter4=" + aggregateLimitAfter4 + ",aggregateLimitAfterOppositeTrade4=" + aggregateLimitAfterOppositeTrade4+ ",tradeAmt=" + tradeAmt, true, 
					                        StrictMath.abs(aggregateLimitBefore4 - aggregateLimitAfterOppositeTrade4) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("aggregateLimitAfter5=" + aggregateLimitAfter5 + ",aggregateLimitAfterOppositeTrade5=" + aggregateLimitAfterOppositeTrade5+ ",tradeAmt=" + tradeAmt, true, 
					                        StrictMath.abs(aggregateLimitBefore5 - aggregateLimitAfterOppositeTrade5) < CREDIT_CALCULATION_MINIMUM);
			
			
			assertEquals("dailyLimitAfter0=" + dailyLimitAfter0 + ",dailyLimitAfterOppositeTrade0=" + dailyLimitAfterOppositeTrade0 + ",tradeAmt=" + tradeAmt, true, 
					                        StrictMath.abs(dailyLimitBefore0 - dailyLimitAfterOppositeTrade0) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter1=" + dailyLimitAfter1 + ",dailyLimitAfterOppositeTrade1=" + dailyLimitAfterOppositeTrade1 + ",tradeAmt=" + tradeAmt, true, 
					                        StrictMath.abs(dailyLimitBefore1 - dailyLimitAfterOppositeTrade1) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter2=" + dailyLimitAfter2 + ",dailyLimitAfterOppositeTrade2=" + dailyLimitAfterOppositeTrade2+ ",tradeAmt=" + tradeAmt, true, 
					                        StrictMath.abs(dailyLimitBefore2 - dailyLimitAfterOppositeTrade2) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter3=" + dailyLimitAfter3 + ",dailyLimitAfterOppositeTrade3=" + dailyLimitAfterOppositeTrade3+ ",tradeAmt=" + tradeAmt, true, 
					                        StrictMath.abs(dailyLimitBefore3 - dailyLimitAfterOppositeTrade3) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter4=" + dailyLimitAfter4 + ",dailyLimitAfterOppositeTrade4=" + dailyLimitAfterOppositeTrade4+ ",tradeAmt=" + tradeAmt, true, 
					                        StrictMath.abs(dailyLimitBefore4 - dailyLimitAfterOppositeTrade4) < CREDIT_CALCULATION_MINIMUM);
			assertEquals("dailyLimitAfter5=" + dailyLimitAfter5 + ",dailyLimitAfterOppositeTrade5=" + dailyLimitAfterOppositeTrade5+ ",tradeAmt=" + tradeAmt, true, 
					                        StrictMath.abs(dailyLimitBefore5 - dailyLimitAfterOppositeTrade5) < CREDIT_CALCULATION_MINIMUM);		
			
		} catch (Exception e) {
           e.printStackTrace();
           fail();
		} finally {
			// Runs even when an assertion fails, so the prime broker settings removed earlier are
			// always put back for the tests that follow in the shared test data.
			setPrimeBrokerSettings();
		}
	}
	
}
