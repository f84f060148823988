/*
 * Drives the credit workflow manager and the credit admin service through end-to-end scenarios,
 * judging each result by comparing available limits, realtime used amounts, message status, error
 * codes and dealing-limit counts before and after a call. Most tests follow one order: init with a
 * user, clear earlier utilization events for both organizations, set calculators, limits, tenors
 * or flags, build a trade, run take, undo or update, then read the limits again. All tests work on
 * the same organizations, legal entities and trading parties held by the base class, so tenors,
 * enable flags, templates, exposure levels and subscriptions changed by a test are set back in its
 * finally block. The ExternalTx and OnExternalTxFailure variants run another test inside a
 * transaction opened by initTransaction, then commit or release it.
 */
package com.galtaren.finance.creditLimit.test;
import com.galtaren.finance.creditLimit.CreditDealingLimitSubscriptionInfo;
import com.galtaren.finance.creditLimit.CreditLimitConstants;
import com.galtaren.finance.creditLimit.CreditLimitFactory;
import com.galtaren.finance.creditLimit.CreditLimitRuleSet;
import com.galtaren.finance.creditLimit.CreditLimitSubscriptionManagerC;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.CreditUtilizationCache;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculator;
import com.galtaren.finance.creditLimit.CreditUtilizationEvent;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.creditLimit.CurrencyMargin;
import com.galtaren.finance.creditLimit.CurrencyMarginC;
import com.galtaren.finance.creditLimit.CurrencyPositionCollection;
import com.galtaren.finance.creditLimit.FXCreditUtilizationEvent;
import com.galtaren.finance.creditLimit.Margin;
import com.galtaren.finance.creditLimit.MarginTemplate;
import com.galtaren.finance.creditLimit.MarginTemplateC;
import com.galtaren.finance.creditLimit.functor.CreditUtilizationCacheSynchronizeNotificationFunctorC;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.instrument.AmountOfInstrument;
import com.galtaren.finance.marketData.fx.FXMarketDataElement;
import com.galtaren.finance.marketData.fx.FXMarketDataSet;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.ErrorMessage;
import com.galtaren.message.MessageStatus;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.session.IdcTransaction;
import com.galtaren.startup.WatchPropertyC;
import com.galtaren.time.IdcDate;
import com.galtaren.workflow.dealing.DealingLimitCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Each test reads an amount before and after a workflow call and treats two doubles as equal when
 * they differ by less than 1e-5 or CREDIT_CALCULATION_MINIMUM, so rounding in the credit
 * calculation does not fail an otherwise correct result. Tests that expect no change use the same
 * tolerance, or exact Double equality where they compare AmountOfInstrument values.
 */
public class CreditLimitServiceWorkflowPTestC extends CreditLimitServicePTestC {

	static String name = "Credit Limit Service workflow Test";

	public CreditLimitServiceWorkflowPTestC(String name) {
		super(name);
	}

	/**
	 * Checks that a trade dated after the minimum tenor passes: the minimum is 5D and the value
	 * date is spot plus 10 days, so bilateral take credit must succeed and use exactly the trade
	 * amount at that date.
	 */
	public void testMinTenorValidationSuccess()
	{
		try
		{
			// Sets up the LP user context first; the admin and workflow calls below all follow it.
			init(lpUser);

			//remove any prior credit utilization events if already exists for the Organization.
			removeExistingCreditUtilizationEvents(lpOrg);
			// Both organizations are cleared because a bilateral take records utilization on the
			// LP side and the FI side, and leftovers from earlier tests would shift the before
			// figure.
			removeExistingCreditUtilizationEvents(fiOrg);

			// Daily settlement 10,000,000 and gross notional 20,000,000, both in the counterparty
			// limit currency CreditUtilC resolves for this relationship, are far above the 10,000
			// trade, so only the tenor rule could reject it.
			creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, 10000000.00, CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));
			creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION,     20000000.00, CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));
			// The 5D minimum stays on the LP-to-FI rule until the finally block clears it, so it
			// is removed even when an assertion fails.
			creditAdminSvc.setMinimumTenor(lpOrg, lpTpForFi, new Tenor("5D"));
			
			// Read at the trade's own value date rather than at spot, because daily settlement
			// amounts are kept per value date and a read at spot would not show this trade.
			double limitBefore = getAvailableCreditLimit(lpTpForFi, spotDate.addDays(10));
			
			//Run Take Credit

			log( "credit limit before take Credit: " + limitBefore );
			
			 
			double tradeAmt = 10000;
			// Value date spot plus 10 days lies beyond the 5D minimum; the flags and bidRates[0]
			// are the same as in the other single-leg EUR/USD trades here.
			Trade trade = prepareSingleLegTrade( tradeAmt, true, false, "EUR/USD", lpOrg,  lpTpForFi, bidRates[0], spotDate.addDays(10));
			// Bilateral take is given the FI legal entity first and the LP legal entity second;
			// the returned message carries the status and the utilization events.
			CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(fiLe, lpLe, trade);
			
			double limitAfter = getAvailableCreditLimit(lpTpForFi, spotDate.addDays(10));
			log( "credit limit after take Credit: " + limitAfter );
			
			
			assertEquals(
						"Message success status=" + cwm.getStatus(),
						cwm.getStatus(),
						MessageStatus.SUCCESS
			);
			
			// Example: before 9,000,000 and after 8,990,000 give 9,000,000 − 8,990,000 − 10,000 =
			// 0, which passes; a drop of any other size fails.
			assertEquals("The credit limit should change.",
						true,
						Math.abs(limitBefore - limitAfter - tradeAmt) < 0.00001
			);

		} catch (Exception e)
		{
			fail("testMinTenorValidationSuccess", e);
		} finally
		{
			// Setting the tenor to null removes the minimum so later trades at spot on lpTpForFi
			// are not rejected by it.
			creditAdminSvc.setMinimumTenor(lpOrg, lpTpForFi, null);
		}
	}
	
	/**
	 * Checks that a trade dated exactly on the maximum tenor is accepted, which shows the 10D
	 * bound includes its last date.
	 */
	public void testMaxTenorValidationSuccess()
	{
		try
		{
			init(lpUser);

			//remove any prior credit utilization events if already exists for the Organization.
			removeExistingCreditUtilizationEvents(lpOrg);
			removeExistingCreditUtilizationEvents(fiOrg);

			creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, 10000000.00, CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));
			creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION,	   20000000.00, CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));
			
			// The same Tenor object feeds both the rule and the date calculation below, so the
			// trade lands exactly on the configured maximum.
			Tenor maxTenor = new Tenor("10D");
			creditAdminSvc.setMaximumTenor(lpOrg, lpTpForFi, maxTenor);
			
			// The boundary date comes from the EUR/USD rate basis applied to tradeDate with the
			// 10D tenor, so it follows that pair's own value-date rules instead of a plain day
			// offset from spot as in the minimum-tenor test.
			IdcDate maxDate = stdQuoteConv.getFXRateBasis("EUR", "USD").getValueDate(tradeDate, maxTenor);
			
			// Read at maxDate, the date the trade settles on, so the daily settlement change is
			// visible in the after figure.
			double limitBefore = getAvailableCreditLimit(lpTpForFi, maxDate);
			
			//Run Take Credit

			log( "credit limit before take Credit: " + limitBefore );
			
			 
			double tradeAmt = 10000;
			// 10,000 EUR/USD valued on maxDate, the last date the 10D maximum allows.
			Trade trade = prepareSingleLegTrade( tradeAmt, true, false, "EUR/USD", lpOrg,  lpTpForFi, bidRates[0], maxDate );
			
			CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(fiLe, lpLe, trade);
			
			double limitAfter = getAvailableCreditLimit(lpTpForFi, maxDate);
			log( "credit limit after take Credit: " + limitAfter );
			
			
			assertEquals(
						"Message success status=" + cwm.getStatus(),
						cwm.getStatus(),
						MessageStatus.SUCCESS
			);
			
			// Passing requires the available amount at maxDate to fall by exactly 10,000 within
			// 1e-5.
			assertEquals("The credit limit should change.",
						true,
						Math.abs(limitBefore - limitAfter - tradeAmt) < 0.00001
			);

		} catch (Exception e)
		{
			fail("testMaxTenorValidationSuccess", e);
		} finally
		{
			// Null clears the maximum tenor so later trades on lpTpForFi with far value dates are
			// not limited by it.
			creditAdminSvc.setMaximumTenor(lpOrg, lpTpForFi, null);
		}
	}
	
	/**
	 * Unilateral take: the FI provides credit to cptyOrg through fiTpforCpty; the amount available
	 * at spot must drop by the full 1,000 and the message must report success.
	 */
	public void testMultiCreditRuleTakeCredit()
	{
			try
			{
				init(fiUser);

				//remove any prior credit utilization events if already exists for the Organization.
				removeExistingCreditUtilizationEvents(fiOrg);
				removeExistingCreditUtilizationEvents(cptyOrg);

				// Snapshot taken after the clean-up, so it reflects only the configured limits of
				// fiTpforCpty at spot.
				double limit0 = getAvailableCreditLimit(fiTpforCpty, spotDate );
				log( "testMultiCreditRuleTakeCredit : credit limit  before take Credit : " + limit0 );
				
				 
				double tradeAmt = 1000;
				Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD",
							fiOrg, fiTpforCpty, bidRates[0], spotDate);
				
				// takeCredit receives the trade, the provider legal entity, the counterparty
				// organization and the trading party whose limits are charged.
				CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, fiLe, cptyOrg, fiTpforCpty);
				
				double limit1 = getAvailableCreditLimit(fiTpforCpty, spotDate );
				log( "testMultiCreditRuleTakeCredit : credit limit  after take Credit : " + limit1 +
						" success : " + cwm.getStatus());
				
				assertEquals(
							"success=" + cwm.getStatus(),
							cwm.getStatus(),
							MessageStatus.SUCCESS
				);
				
				// Example: limit0 1,500,000 and limit1 1,499,000 leave 1,500,000 − 1,499,000 −
				// 1,000 = 0, inside the 1e-5 tolerance.
				assertEquals("testMultiCreditRuleTakeCredit : 1000 was taken :",
							true,
							Math.abs(limit0 - limit1 - tradeAmt) < 0.00001
				);
				
				
				//validate generated utilization events.
				validateCreditUtilizationEvents(cwm);
				
	
			} catch (Exception e)
			{
				// Exceptions are logged with the test name, then turned into a plain failure, so
				// the cause is kept in the log.
				log.error("testMultiCreditRuleTakeCredit", e);
				fail();
			}
	}
	
	
	/**
	 * Sizes a trade just beyond what the suspension allowance can absorb and expects take credit
	 * to fail without changing the available amount at spot.
	 */
	public void testMultiCreditRuleTakeCreditFailure_Insufficient_Credit()
	{
			try
			{
				init(fiUser);

				//remove any prior credit utilization events if already exists for the Organization.
				removeExistingCreditUtilizationEvents(fiOrg);
				removeExistingCreditUtilizationEvents(cptyOrg);

				double limit0 = getAvailableCreditLimit(fiTpforCpty, spotDate );
				log( "testMultiCreditRuleTakeCreditFailure_Insufficient_Credit : credit limit  before take Credit : " + limit0 );
				
				
				// The suspension percentage is held on the active counterparty credit limit rule
				// of fiTpforCpty; null means none is configured.
				Double suspensionPercent = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(fiOrg, fiTpforCpty).getSuspensionPercentage();
				
				// When none is set, 98 is stored and read back, so the buffer below uses the value
				// the rule actually holds rather than the literal.
				if ( suspensionPercent == null ) {
					creditAdminSvc.setSuspensionPercentage(fiOrg, fiTpforCpty, 98.0);
					suspensionPercent = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(fiOrg, fiTpforCpty).getSuspensionPercentage();
				}
				
				
				// Total configured limit for the FI-to-counterparty relationship, independent of
				// what is already used.
				Double totalLimit = getTotalCreditLimit(fiOrg, fiTpforCpty);
				// Buffer is the share of the total above the suspension point. Example: total
				// 1,000,000 at 98 percent gives 1,000,000 × (1 − 0.98) = 20,000.
				Double bufferLimit = totalLimit * ( 1 - suspensionPercent / 100 );
				
				// Adds 200 past available plus buffer. With limit0 1,000,000 and buffer 20,000 the
				// trade is 1,020,200, which the suspension allowance cannot cover.
				double tradeAmt = limit0 + ( bufferLimit + 200 );
				
				Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD",
							fiOrg, fiTpforCpty, bidRates[0], spotDate);
				
				CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, fiLe, cptyOrg, fiTpforCpty);
				
				double limit1 = getAvailableCreditLimit(fiTpforCpty, spotDate );
				log( "testMultiCreditRuleTakeCreditFailure_Insufficient_Credit : credit limit  after take Credit : " + limit1 +
						" success : " + cwm.getStatus());
				
				
				// A rejected take must leave the available amount at spot untouched, within 1e-5.
				assertEquals("testMultiCreditRuleTakeCreditFailure_Insufficient_Credit : 1000 was taken :",
							true,
							Math.abs(limit0 - limit1) < 0.00001
				);
				
				assertEquals("testMultiCreditRuleTakeCreditFailure_Insufficient_Credit : status :  ",
								cwm.getStatus(),MessageStatus.FAILURE
				);
				
				//validate generated utilization events.
				validateCreditUtilizationEvents(cwm);
	
			} catch (Exception e)
			{
				log.error("testMultiCreditRuleTakeCreditFailure_Insufficient_Credit", e);
				fail();
			}
	}
	
	/**
	 * Sizes the trade to exactly available plus the suspension buffer, without the extra 200, and
	 * expects take credit to succeed at that edge.
	 */
	public void testMultiCreditRuleTakeCredit_Exceed_SuspensionPercent()
	{
			try
			{
				init(fiUser);

				//remove any prior credit utilization events if already exists for the Organization.
				removeExistingCreditUtilizationEvents(fiOrg);
				removeExistingCreditUtilizationEvents(cptyOrg);

				double limit0 = getAvailableCreditLimit(fiTpforCpty, spotDate );
				log( "testMultiCreditRuleTakeCreditFailure_Insufficient_Credit : credit limit  before take Credit : " + limit0 );
				
				
				// Same null handling as the insufficient-credit test: 98 is stored when no
				// percentage is configured and then read back.
				Double suspensionPercent = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(fiOrg, fiTpforCpty).getSuspensionPercentage();
				
				if ( suspensionPercent == null ) {
					creditAdminSvc.setSuspensionPercentage(fiOrg, fiTpforCpty, 98.0);
					suspensionPercent = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(fiOrg, fiTpforCpty).getSuspensionPercentage();

				}
				double totalLimit = getTotalCreditLimit(fiOrg, fiTpforCpty);
				Double bufferLimit = totalLimit * ( 1 - suspensionPercent / 100 );
				
				// Example: limit0 1,000,000 and buffer 20,000 give 1,020,000, which is 200 less
				// than the trade rejected in the insufficient-credit test.
				double tradeAmt = limit0 +  bufferLimit;
						
				Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD",
							fiOrg, fiTpforCpty, bidRates[0], spotDate);
				
				CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, fiLe, cptyOrg, fiTpforCpty);
				
				double limit1 = getAvailableCreditLimit(fiTpforCpty, spotDate );
				log( "testMultiCreditRuleTakeCredit_Exceed_SuspensionPercent : credit limit  after take Credit : " + limit1 +
						" success : " + cwm.getStatus());
				
				
				assertEquals("testMultiCreditRuleTakeCredit_Exceed_SuspensionPercent : 1000 was taken :",
							true,
							Math.abs(limit0 - limit1-totalLimit) < 0.00001
				);
				
				// SUCCESS here, against FAILURE for 200 more in the previous test, places the
				// acceptance edge between available plus buffer and that amount plus 200.
				assertEquals("testMultiCreditRuleTakeCredit_Exceed_SuspensionPercent : status :  ",
						cwm.getStatus(),
						MessageStatus.SUCCESS
				);
				
				//validate generated utilization events.
				validateCreditUtilizationEvents(cwm);
	
			} catch (Exception e)
			{
				log.error("testMultiCreditRuleTakeCredit_Exceed_SuspensionPercent", e);
				fail();
			}
	}
	
	
	/**
	 * Uses a currency pair listed as lacking an FX rate; which outcome is expected depends on
	 * whether a spot conversion element exists for that pair.
	 */
	public void testMultiCreditRuleTakeCreditFailure_No_FXRate()
	{
		try {
			init(fiUser);
			
			//remove any prior credit utilization events if already exists for the Organization.
			removeExistingCreditUtilizationEvents(fiOrg);
			removeExistingCreditUtilizationEvents(cptyOrg);
			
			// With no such pairs configured the test returns without any assertion.
			if ( noFXRateCurrencyPairs.isEmpty() ) {
				return;
			}
			// Takes whichever pair the collection's array view lists first.
			CurrencyPair ccyPair = (CurrencyPair) noFXRateCurrencyPairs.toArray()[0];
			
			removeExistingCreditUtilizationEvents(fiOrg);

			double limit0 = getAvailableCreditLimit(fiTpforCpty, spotDate );
			log( "testMultiCreditRuleTakeCreditFailure_No_FXRate : credit limit  before take Credit : " + limit0 );
			
			 
			double tradeAmt = 1000;
			// The pair's name takes the place of the usual EUR/USD, so the trade is booked in the
			// pair that lacks a rate.
			Trade trade = prepareSingleLegTrade(tradeAmt, true, false, ccyPair.getName(),
							fiOrg, fiTpforCpty, bidRates[0], spotDate);
			
			CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, fiLe, cptyOrg, fiTpforCpty);
			
			double limit1 = getAvailableCreditLimit(fiTpforCpty, spotDate );
			log( "testMultiCreditRuleTakeCreditFailure_No_FXRate : credit limit  after take Credit : " + limit1 +
					" success : " + cwm.getStatus());
			
			// Looks up a spot conversion element for the pair in the static market data set; its
			// presence decides which branch of assertions runs.
			FXMarketDataElement fxMde = staticMds.findSpotConversionMarketDataElement(ccyPair.getBaseCurrency(), ccyPair.getVariableCurrency(), true);
			// No element: the take must fail and the available amount at spot must stay the same.
			if ( fxMde == null ) {
				assertEquals("testMultiCreditRuleTakeCreditFailure_No_FXRate : 1000 was taken :",
						true,
						Math.abs(limit0 - limit1) < 0.00001
				);
				assertEquals("testMultiCreditRuleTakeCreditFailure_No_FXRate : status :  ",
						cwm.getStatus(),MessageStatus.FAILURE
				);
			} else {					
				// An element exists, so the take must succeed; the available amount is not
				// compared in this branch.
				assertEquals("testMultiCreditRuleTakeCreditFailure_No_FXRate : status :  ",
						cwm.getStatus(),MessageStatus.SUCCESS
				);
			}
			//validate generated utilization events.
			validateCreditUtilizationEvents(cwm);

		} catch (Exception e) {
			log.error("testMultiCreditRuleTakeCreditFailure_No_FXRate", e);
			fail();
		}
	}
	
	/**
	 * Books a trade 740 days after spot and expects take credit to fail with the available amount
	 * at spot unchanged.
	 */
	public void testMultiCreditRuleTakeCreditFailure_No_CreditUtilization()
	{
			try
			{
				init(fiUser);

				//remove any prior credit utilization events if already exists for the Organization.
				removeExistingCreditUtilizationEvents(fiOrg);
				removeExistingCreditUtilizationEvents(cptyOrg);

				double limit0 = getAvailableCreditLimit(fiTpforCpty, spotDate );
				log( "testMultiCreditRuleTakeCreditFailure_No_CreditUtilization : credit limit  before take Credit : " + limit0 );
				
				 
				double tradeAmt = 1000;
				// Value date spot plus 740 days; the test expects no credit utilization to exist
				// for that date, so the workflow must reject the trade.
				Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD",
							fiOrg, fiTpforCpty, bidRates[0], spotDate.addDays(740));
				
				CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, fiLe, cptyOrg, fiTpforCpty);
				
				// Read at spot, not at the trade's value date; an unchanged figure shows nothing
				// was charged at spot.
				double limit1 = getAvailableCreditLimit(fiTpforCpty, spotDate );
				log( "testMultiCreditRuleTakeCreditFailure_No_CreditUtilization : credit limit  after take Credit : " + limit1 +
						" success : " + cwm.getStatus());
				
				
				assertEquals("testMultiCreditRuleTakeCreditFailure_No_CreditUtilization : 1000 was taken :",
							true,
							Math.abs(limit0 - limit1) < 0.00001
				);
				
				assertEquals("testMultiCreditRuleTakeCreditFailure_No_CreditUtilization : status :  ",
								cwm.getStatus(),MessageStatus.FAILURE
				);
				
				//validate generated utilization events.
				validateCreditUtilizationEvents(cwm);
	
			} catch (Exception e)
			{
				log.error("testMultiCreditRuleTakeCreditFailure_No_CreditUtilization", e);
				fail();
			}
	}
	

	/**
	 * Bilateral version of the 740-day case: both sides get daily and gross limits of 1,000,000,
	 * and all four available amounts must stay the same after the rejected take.
	 */
	public void testBilateralTakeCreditFailure_No_CreditUtilization()
	{
			try
			{
				init(lpUser);

				//remove any prior credit utilization events if already exists for the Organization.
				removeExistingCreditUtilizationEvents(lpOrg);
				removeExistingCreditUtilizationEvents(fiOrg);

				//create calculators and credit limits for bilateral checks.
				setCalcAndLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION ,  GROSS_DAILY_LIMIT_CALCULATOR, 1000000.0);
				// Each setCalcAndLimit pairs a classification with a calculator and an amount:
				// gross daily for daily settlement, gross aggregate for gross notional, 1,000,000
				// each on the LP side.
				setCalcAndLimit(lpOrg, lpTpForFi,  GROSS_NOTIONAL_CLASSIFICATION,    GROSS_AGGREGATE_LIMIT_CALCULATOR,1000000.0);

				// The FI side gets the same calculators and amounts toward the LP, so either
				// direction is set up to check the trade.
				setCalcAndLimit(fiOrg, fiTpForLp, DAILY_SETTLEMENT_CLASSIFICATION ,  GROSS_DAILY_LIMIT_CALCULATOR, 1000000.0);
				setCalcAndLimit(fiOrg, fiTpForLp,  GROSS_NOTIONAL_CLASSIFICATION,    GROSS_AGGREGATE_LIMIT_CALCULATOR,1000000.0);
				
				// Four snapshots at spot: each of the two trading parties read once per
				// classification.
				double dailyFILimit0 = getAvailableCreditLimit(lpTpForFi, spotDate, DAILY_SETTLEMENT_CLASSIFICATION );
				double dailyLPLimit0 = getAvailableCreditLimit(fiTpForLp, spotDate, DAILY_SETTLEMENT_CLASSIFICATION );

				double aggregateFILimit0 = getAvailableCreditLimit(lpTpForFi, spotDate, GROSS_NOTIONAL_CLASSIFICATION );
				double aggregateLPLimit0 = getAvailableCreditLimit(fiTpForLp, spotDate, GROSS_NOTIONAL_CLASSIFICATION );
				
				log( "daily FI credit limit  before take Credit : " + dailyFILimit0 );
				log( "daily LP credit limit  before take Credit : " + dailyLPLimit0 );

				log( "aggregate FI credit limit  before take Credit : " + aggregateFILimit0 );
				log( "aggregate LP credit limit  before take Credit : " + aggregateLPLimit0 );
				
				 
				double tradeAmt = 1000;
				// Valued 740 days after spot like the unilateral case, on the LP-to-FI
				// relationship.
				Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD",
							lpOrg, lpTpForFi, bidRates[0], spotDate.addDays(740));
				
				CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(fiLe, cptyLe, trade);
				
				double dailyFILimit1 = getAvailableCreditLimit(lpTpForFi, spotDate, DAILY_SETTLEMENT_CLASSIFICATION );
				double dailyLPLimit1 = getAvailableCreditLimit(fiTpForLp, spotDate, DAILY_SETTLEMENT_CLASSIFICATION );

				double aggregateFILimit1 = getAvailableCreditLimit(lpTpForFi, spotDate, GROSS_NOTIONAL_CLASSIFICATION );
				double aggregateLPLimit1 = getAvailableCreditLimit(fiTpForLp, spotDate, GROSS_NOTIONAL_CLASSIFICATION );
				
				log( "daily FI credit limit  after take Credit : " + dailyFILimit1 + " success : " + cwm.getStatus());
				log( "daily LP credit limit  after take Credit : " + dailyLPLimit1 + " success : " + cwm.getStatus());

				log( "aggregate FI credit limit  after take Credit : " + aggregateFILimit1 + " success : " + cwm.getStatus());
				log( "aggregate LP credit limit  after take Credit : " + aggregateLPLimit1 + " success : " + cwm.getStatus());
			
				// Each of the four amounts is compared on its own, so a charge on any single rule
				// or side fails the test.
				assertEquals("Limit should not be different", 
							true,
							Math.abs(dailyFILimit0 - dailyFILimit1) < 0.00001
				);
				assertEquals("Limit should not be different", 
						true,
						Math.abs(dailyLPLimit0 - dailyLPLimit1) < 0.00001
				);

				assertEquals("Limit should not be different", 
						true,
						Math.abs(aggregateFILimit0 - aggregateFILimit1) < 0.00001
				);
				assertEquals("Limit should not be different", 
						true,
						Math.abs(aggregateLPLimit0 - aggregateLPLimit1) < 0.00001
				);
				
				assertEquals("staus should be failure="+cwm.getStatus(),
							cwm.getStatus(),MessageStatus.FAILURE

				);
				
				//validate generated utilization events.
				validateCreditUtilizationEvents(cwm);
	
			} catch (Exception e)
			{
				// The stack trace goes to standard error before fail() marks the test as failed.
				e.printStackTrace();
				fail();
			}
	}
	
	
	
	/**
	 * Pushes a trade past the daily settlement allowance and expects failure with both the daily
	 * and the gross notional amounts unchanged.
	 */
	public void testMultiCreditRuleTakeCreditFailure_DailyInsufficientCredit()
	{
			try
			{
				init(fiUser);

				//remove any prior credit utilization events if already exists for the Organization.
				removeExistingCreditUtilizationEvents(cptyOrg);
				removeExistingCreditUtilizationEvents(fiOrg);

				// Daily and gross available amounts at spot are read separately so the reaction of
				// each rule can be checked on its own.
				double dailyLimit = getDailyAvailableCreditLimit(fiTpforCpty, spotDate );
				double grossLimit = getGrossNotionalAvailableCreditLimit(fiTpforCpty, spotDate );

				log( "testMultiCreditRuleTakeCreditFailure_DailyInsufficientCredit :  daily credit limit  before take Credit : " + dailyLimit + " gross limit : " + grossLimit );
				
				Double suspensionPercent = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(fiOrg, fiTpforCpty).getSuspensionPercentage();
				
				if ( suspensionPercent == null ) {
					creditAdminSvc.setSuspensionPercentage(fiOrg, fiTpforCpty, 98.0);
					suspensionPercent = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(fiOrg, fiTpforCpty).getSuspensionPercentage();
				}
				
				
				// The buffer here comes from the total daily limit at spot, not the overall total,
				// so the trade size targets the daily rule.
				Double totalLimit = getTotalDailyCreditLimit(fiTpforCpty, spotDate);
				Double bufferLimit = totalLimit * ( 1 - suspensionPercent / 100 );
				
				// Example: daily available 1,000,000 and daily total 1,000,000 at 98 percent give
				// a buffer of 20,000 and a trade of 1,020,200.
				double tradeAmt = dailyLimit + ( bufferLimit + 200 );
				
				Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD",	fiOrg, fiTpforCpty, bidRates[0], spotDate);
				
				CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, fiLe, cptyOrg, fiTpforCpty);
				
				double dailylimit1 = getDailyAvailableCreditLimit(fiTpforCpty, spotDate );
			    double grossLimit1 = getGrossNotionalAvailableCreditLimit(fiTpforCpty, spotDate );
				
			    log( "testMultiCreditRuleTakeCreditFailure_DailyInsufficientCredit : daily credit limit  after take Credit : " + dailylimit1 + " gross limit : " + grossLimit1 +
						" success : " + cwm.getStatus());
				
			    // Gross notional must also be unchanged, showing a rejection on one rule leaves no
			    // partial charge on the other.
			    assertEquals("testMultiCreditRuleTakeCreditFailure_DailyInsufficientCredit : gross limit is unchanged :",
   						true,
   						Math.abs(grossLimit1 - grossLimit) < 0.00001
			    );
			    
			    // The daily amount at spot must equal its value before the take, within 1e-5.
			    assertEquals("testMultiCreditRuleTakeCreditFailure_DailyInsufficientCredit : daily limit is unchanged :",
   						true,
   						Math.abs(dailylimit1 - dailyLimit) < 0.00001
			    );


				assertEquals("testMultiCreditRuleTakeCreditFailure_DailyInsufficientCredit : status :  ",
								cwm.getStatus(),
								MessageStatus.FAILURE
				);
				
				//validate generated utilization events.
				validateCreditUtilizationEvents(cwm);
	
			} catch (Exception e)
			{
				log.error("testMultiCreditRuleTakeCreditFailure_DailyInsufficientCredit", e);
				fail();
			}
	}
    /**
     * Prepares a margin template for the LP-to-DD relationship: clears events, sets limits,
     * persists a template with three currency margins in one unit of work, then attaches it to the
     * gross notional rule.
     */
    private void setTemplate()
    {
        // Remove existing utilization
        removeExistingCreditUtilizationEvents(lpOrg);

        // remove existing utilization
        removeExistingCreditUtilizationEvents(fiOrg);

        // Gross notional 100,000,000 with the gross aggregate calculator gives the margin trades
        // in testCreditLimits ample room.
        setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000000);

        // Daily settlement gets 1,000,000 and a null calculator.
        setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, null, 1000000);

        // A fresh unit of work from the persistence session holds the new template until commit.
        UnitOfWork uow =
        getPersistenceSession().acquireUnitOfWork();

        MarginTemplate template = new MarginTemplateC();

        // Set name related fields
        template.setShortName("TestCCyMargin-" + System.currentTimeMillis());
        // The short name set just above carries the current time in milliseconds, so repeated runs
        // create templates with distinct names.
        template.setLongName("Test currencies template");

        // register in UOW.
        template = (MarginTemplate) uow.registerObject(template);

        // Margin for EUR
        CurrencyMargin margin = new CurrencyMarginC();

        // Margins are added to the working copy returned by registerObject, so the commit writes
        // them together with the template. EUR gets leverage factor 10.
        margin.setLeverageFactor(10d);
        margin.addCurrency(CurrencyFactory.getCurrency("EUR"));
        template.addMargin((Margin) margin);

        // Margin for USD
        margin = new CurrencyMarginC();

        // USD margin with leverage factor 15, built on a new CurrencyMarginC instance so the EUR
        // entry already added is left as it is.
        margin.setLeverageFactor(15d);
        margin.addCurrency(CurrencyFactory.getCurrency("USD"));
        template.addMargin((Margin) margin);

        // Margin for GBP
        margin = new CurrencyMarginC();

        // GBP margin with leverage factor 20, the third and last margin on the template.
        margin.setLeverageFactor(20d);
        margin.addCurrency(CurrencyFactory.getCurrency("GBP"));
        template.addMargin((Margin) margin);

        // The commit must come before the admin call that follows, so the template handed to the
        // rule is already persisted.
        uow.commit();

        // set the template.
        creditAdminSvc.setMarginTemplate(lpOrg, lpTpForDd, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION, template);

    }

    /**
     * Runs five margin trades against the LP-to-DD template and logs used amount, utilized
     * percentage, profit and loss and available margin reserve after each; there are no
     * assertions, so only an exception fails it.
     */
    public void testCreditLimits() 
    {
        try{
            // setTemplate runs before init and itself clears LP and FI events and sets the
            // LP-to-DD limits.
            setTemplate();
            init(lpUser);
            // Remove existing utilization
            removeExistingCreditUtilizationEvents(lpOrg);

            // remove existing utilization
            removeExistingCreditUtilizationEvents(ddOrg);

            // Gross notional available before any trade, logged for comparison with the later
            // figures.
            double grossLimit = getGrossNotionalAvailableCreditLimit(lpTpForDd, spotDate);
            log("******** grossLimit before any trade=" + grossLimit);

            double tradeAmt = 2000000.0;
            // First trade: 2,000,000 EUR/USD at 1.3028 on spot, with the first flag false and the
            // second true.
            Trade trade =
            prepareSingleLegTrade(tradeAmt, false, true, "EUR/USD", lpOrg, lpTpForDd, 1.3028, spotDate);
            
            // The LP legal entity provides credit to ddOrg through lpTpForDd, the relationship
            // that carries the template.
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            
            // Takes the utilization of whichever event the message's iterator yields first.
            CreditUtilization cu = cwm.getCreditUtilizationEvents().iterator().next().getCreditUtilization();
            // The currency positions of that utilization feed both the net amounts and the profit
            // and loss computed below.
            CurrencyPositionCollection positions = cu.getCurrencyPositions();
            double pandLNetReceivable, pandLNetPayable, profitAndLoss;
            // Net amounts are computed in the utilization's currency, using the FX market data set
            // found on the rule set of the parent rule of its credit limit rule, with a new empty
            // map as the last argument.
            double netAmounts[] = positions.getNetAmounts(cu.getCurrency(),
                                                                                       (FXMarketDataSet)((CreditLimitRuleSet)cu.getCreditLimitRule().getParentRule().getRuleSet()).getMarketDataSet(),                                                                  new HashMap());
            // Entries 2 and 3 of the returned array are passed on as net receivable and net
            // payable to the profit and loss call.
            pandLNetReceivable = netAmounts[2];
            pandLNetPayable = netAmounts[3];            
            profitAndLoss = positions.getProfitAndLoss(pandLNetReceivable, pandLNetPayable, true);
            // These four log lines are the only output of each step; the same block repeats after
            // every trade.
            log("************ Used Amount=" + cu.getUsedAmount());
            log("************ Utilized Percentage=" + cu.getUtilizedPercentage());
            log("************ P/L=" + profitAndLoss);
            log("************ Available=" + cu.getAvailableMarginReserveAmount());
            
            // Second trade: 1,000,000 EUR/USD at 1.3032 with both flags true; its message is not
            // kept, and the reads that follow go through the first message's event.
            tradeAmt = 1000000.0;
            trade = prepareSingleLegTrade(tradeAmt, true, true, "EUR/USD", lpOrg, lpTpForDd, 1.3032, spotDate);
            creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            cu = cwm.getCreditUtilizationEvents().iterator().next().getCreditUtilization();
            positions = cu.getCurrencyPositions();
            netAmounts = positions.getNetAmounts(cu.getCurrency(),
                                                                                       (FXMarketDataSet)((CreditLimitRuleSet)cu.getCreditLimitRule().getParentRule().getRuleSet()).getMarketDataSet(),                                                                  new HashMap());
            pandLNetReceivable = netAmounts[2];
            pandLNetPayable = netAmounts[3];            
            profitAndLoss = positions.getProfitAndLoss(pandLNetReceivable, pandLNetPayable, true);
            log("************ Used Amount=" + cu.getUsedAmount());
            log("************ Utilized Percentage=" + cu.getUtilizedPercentage());
            log("************ P/L=" + profitAndLoss);
            log("************ Available=" + cu.getAvailableMarginReserveAmount());
            
            // Third trade: 2,000,000 EUR/USD at 1.3028 with the first flag true and the second
            // false; its own message supplies the utilization.
            tradeAmt = 2000000.0;
            trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, 1.3028, spotDate);
            CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            cu = cwm2.getCreditUtilizationEvents().iterator().next().getCreditUtilization();
            positions = cu.getCurrencyPositions();
            netAmounts = positions.getNetAmounts(cu.getCurrency(),
                                                                                       (FXMarketDataSet)((CreditLimitRuleSet)cu.getCreditLimitRule().getParentRule().getRuleSet()).getMarketDataSet(),                                                                  new HashMap());
            pandLNetReceivable = netAmounts[2];
            pandLNetPayable = netAmounts[3];            
            profitAndLoss = positions.getProfitAndLoss(pandLNetReceivable, pandLNetPayable, true);
            log("************ Used Amount=" + cu.getUsedAmount());
            log("************ Utilized Percentage=" + cu.getUtilizedPercentage());
            log("************ P/L=" + profitAndLoss);
            log("************ Available=" + cu.getAvailableMarginReserveAmount());
            
            // Fourth trade switches to EUR/GBP: 4,000,000 at 0.6977, bringing GBP, which has its
            // own margin in the template, into the positions.
            tradeAmt = 4000000.0;
            trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", lpOrg, lpTpForDd, 0.6977, spotDate);
            CreditWorkflowMessage cwm3 = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            cu = cwm3.getCreditUtilizationEvents().iterator().next().getCreditUtilization();
            positions = cu.getCurrencyPositions();
            netAmounts = positions.getNetAmounts(cu.getCurrency(),
                                                                                       (FXMarketDataSet)((CreditLimitRuleSet)cu.getCreditLimitRule().getParentRule().getRuleSet()).getMarketDataSet(),                                                                  new HashMap());
            pandLNetReceivable = netAmounts[2];
            pandLNetPayable = netAmounts[3];            
            profitAndLoss = positions.getProfitAndLoss(pandLNetReceivable, pandLNetPayable, true);
            log("************ Used Amount=" + cu.getUsedAmount());
            log("************ Utilized Percentage=" + cu.getUtilizedPercentage());
            log("************ P/L=" + profitAndLoss);
            log("************ Available=" + cu.getAvailableMarginReserveAmount());

            // Fifth trade: 4,000,000 EUR/GBP at 0.6980 with both flags false.
            tradeAmt = 4000000.0;
            trade = prepareSingleLegTrade(tradeAmt, false, false, "EUR/GBP", lpOrg, lpTpForDd, 0.6980, spotDate);
            CreditWorkflowMessage cwm4 = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            cu = cwm4.getCreditUtilizationEvents().iterator().next().getCreditUtilization();
            positions = cu.getCurrencyPositions();
            netAmounts = positions.getNetAmounts(cu.getCurrency(),
                                                                                       (FXMarketDataSet)((CreditLimitRuleSet)cu.getCreditLimitRule().getParentRule().getRuleSet()).getMarketDataSet(),                                                                  new HashMap());
            pandLNetReceivable = netAmounts[2];
            pandLNetPayable = netAmounts[3];            
            profitAndLoss = positions.getProfitAndLoss(pandLNetReceivable, pandLNetPayable, true);
            log("************ Used Amount=" + cu.getUsedAmount());
            log("************ Utilized Percentage=" + cu.getUtilizedPercentage());
            log("************ P/L=" + profitAndLoss);
            log("************ Available=" + cu.getAvailableMarginReserveAmount());
        } catch(Exception e)
        {
            // Any exception fails the test under its name.
            fail("testCreditLimits", e);
        } finally
        {
            // Detaches the template from the gross notional rule so other LP-to-DD tests run
            // without margins.
            creditAdminSvc.setMarginTemplate(lpOrg, lpTpForDd, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION, null);
        }
    }

    /**
     * Uses the daily allowances of consecutive dates to use up the gross notional limit, then
     * expects a third trade to fail with both amounts unchanged.
     */
    public void testMultiCreditRuleTakeCreditFailure_GrossInsufficientCredit() 
    {
        try 
        {
            init(fiUser);
            removeExistingCreditUtilizationEvents(cptyOrg);
            removeExistingCreditUtilizationEvents(fiOrg);

            // Gross notional 2,000,000 against daily settlement 1,000,000: two full days of
            // trading can consume the whole gross limit.
            setCalcAndLimit(fiOrg, fiTpforCpty, GROSS_NOTIONAL_CLASSIFICATION,
			    GROSS_AGGREGATE_LIMIT_CALCULATOR, 2000000);
	    setCalcAndLimit(fiOrg, fiTpforCpty, DAILY_SETTLEMENT_CLASSIFICATION,
			    DAILY_SETTLEMENT_LIMIT_CALCULATOR, 1000000);
		    
            double dailyLimit =  getDailyAvailableCreditLimit(fiTpforCpty, spotDate);
            double grossLimit =  getGrossNotionalAvailableCreditLimit(fiTpforCpty, spotDate);
            log( "testMultiCreditRuleTakeCreditFailure_GrossInsufficientCredit :  daily credit limit  before take Credit : " + dailyLimit + " gross limit : " + grossLimit);
            
            // Trade sized to the whole daily amount at spot. Example: taking 1,000,000 leaves
            // daily 0 at spot and gross 1,000,000.
            Trade trade1 = prepareSingleLegTrade(dailyLimit, true, false, "EUR/USD", fiOrg, fiTpforCpty, bidRates[0], spotDate);
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, fiLe, cptyOrg, fiTpforCpty);
            double dailylimit1 =  getDailyAvailableCreditLimit(fiTpforCpty, spotDate);
            double grossLimit1 =  getGrossNotionalAvailableCreditLimit(fiTpforCpty, spotDate);
            log( "testMultiCreditRuleTakeCreditFailure_GrossInsufficientCredit : daily credit limit after take Credit : " + dailylimit1 + " gross limit : " + grossLimit1 + " success : " + cwm1.getStatus());            



            // The daily allowance at spot plus 1 is separate from spot's, so it is still full
            // while gross is already half used.
            double spotNextDailyAvailable =  getDailyAvailableCreditLimit(fiTpforCpty, spotDate.addDays(1));
            log( "testMultiCreditRuleTakeCreditFailure_GrossInsufficientCredit :  on spot+1 day daily credit limit  before take Credit : " + spotNextDailyAvailable + " gross limit : " + grossLimit1);
             
            // The second trade takes that whole allowance; in the example gross available now
            // reaches 0.
            Trade trade2 = prepareSingleLegTrade(spotNextDailyAvailable, true, false, "EUR/USD", fiOrg, fiTpforCpty, bidRates[0], spotDate.addDays(1));
            CreditWorkflowMessage cwm2  = creditMgr.takeCredit(trade2, fiLe, cptyOrg, fiTpforCpty);
            double dailylimit2 =  getDailyAvailableCreditLimit(fiTpforCpty, spotDate.addDays(1));

            double grossLimit2 =  getGrossNotionalAvailableCreditLimit(fiTpforCpty, spotDate.addDays(1));
            log( "testMultiCreditRuleTakeCreditFailure_GrossInsufficientCredit : spot + 1 daily credit limit  after take Credit : " + dailylimit2 + " gross limit : " + grossLimit2 + " success : " + cwm2.getStatus());            
            
            // Spot plus 2 still shows its own daily allowance, which the third trade then
            // requests.
            double spot2DailyLimit = getDailyAvailableCreditLimit(fiTpforCpty, spotDate.addDays(2));
            log( "testMultiCreditRuleTakeCreditFailure_GrossInsufficientCredit :  on spot+2 day daily credit limit  before take Credit : " + spot2DailyLimit + " gross limit : " + grossLimit2);
             
            // The third trade asks for that full allowance; with gross at 0 in the example the
            // workflow must reject it.
            Trade trade3 = prepareSingleLegTrade(spot2DailyLimit, true, false, "EUR/USD", cptyOrg, fiTpforCpty, bidRates[0], spotDate.addDays(2));
            CreditWorkflowMessage cwm3  = creditMgr.takeCredit(trade3, fiLe, cptyOrg, fiTpforCpty);

            double dailylimit3 =  getDailyAvailableCreditLimit(fiTpforCpty, spotDate.addDays(2));
            double grossLimit3 =  getGrossNotionalAvailableCreditLimit(fiTpforCpty, spotDate.addDays(2));
            log( "testMultiCreditRuleTakeCreditFailure_GrossInsufficientCredit : spot + 2 daily credit limit  after take Credit : " + dailylimit3 + " gross limit : " + grossLimit3 + " success : " + cwm3.getStatus());            
            // Gross must match the figure after the second trade and the daily amount at spot plus
            // 2 must match its value before the third trade, so nothing of the rejected trade was
            // charged.
            assertEquals("testMultiCreditRuleTakeCreditFailure_GrossInsufficientCredit : gross limit is unchanged :",true, Math.abs(grossLimit3 - grossLimit2) < 0.00001);            
            assertEquals("testMultiCreditRuleTakeCreditFailure_GrossInsufficientCredit : daily limit is unchanged :",true, Math.abs(dailylimit3 - spot2DailyLimit) < 0.00001);            
            assertEquals("testMultiCreditRuleTakeCreditFailure_GrossInsufficientCredit : status :  ",cwm3.getStatus(),MessageStatus.FAILURE);
            validateCreditUtilizationEvents(cwm3);
 
        }
        catch (Exception e) 
        {
            // Logged through the base class logger before the test is failed.
            CreditLimitServicePTestC.log.error("testMultiCreditRuleTakeCreditFailure_GrossInsufficientCredit",e);
            fail();
        }

    }

    public void testMultiCreditUndoCredit()
    {
    }

    public void testMultiCreditUndoCreditFailure()
    {
    }

    public void testMultiCreditUpdateCredit()
    {
    }

    public void testMultiCreditCheckCredit()
    {
    }

    public void testMultiCreditCheckCreditFailure()
    {
    }

    public void testMultiCreditReserve()
    {
    }

    public void testMultiCreditReserveFailure()
    {
    }

    public void testMultiCreditUndoReserve()
    {
    }

  /**
   * Runs testMultiCreditRuleTakeCredit inside a transaction opened here, to show take credit also
   * works when the caller already holds a transaction.
   */
  public void testMultiCreditRuleTakeCreditExternalTx()
  {
    try
    {
      // Take credit using an external transaction to test that it does not fail.
      init(fiUser);
      // initTransaction(true) opens the outer transaction; the wrapped test's own init and
      // workflow calls run inside it.
      IdcTransaction tx = initTransaction(true);
      testMultiCreditRuleTakeCredit();
      // The commit is reached only if the wrapped test returns normally, since its assertion
      // failures pass through the catch of Exception.
      commitTransaction(tx);
    }
    catch (Exception e)
    {
      CreditLimitServicePTestC.log.error("testMultiCreditRuleTakeCredit", e);
      fail();
    }
  }

  /**
   * Same wrapping for the no-FX-rate test; if that test returns early for lack of pairs, the
   * untouched transaction is committed.
   */
  public void testMultiCreditRuleTakeCreditFailure_No_FXRateExternalTx()
  {
    try
    {
      // Take credit using an external transaction to test that it does not fail.
      init(fiUser);
      IdcTransaction tx = initTransaction(true);
      testMultiCreditRuleTakeCreditFailure_No_FXRate();
      commitTransaction(tx);
    }
    catch (Exception e)
    {
      CreditLimitServicePTestC.log.error("testMultiCreditRuleTakeCreditFailure_No_FXRate", e);
      fail();
    }
  }

  /**
   * Same wrapping for the 740-day rejection, so a rejected take is checked inside an outer
   * transaction.
   */
  public void testMultiCreditRuleTakeCreditFailure_No_CreditUtilizationExternalTx()
  {
    try
    {
      // Take credit using an external transaction to test that it does not fail.
      init(fiUser);
      IdcTransaction tx = initTransaction(true);
      testMultiCreditRuleTakeCreditFailure_No_CreditUtilization();
      commitTransaction(tx);
    }
    catch (Exception e)
    {
      CreditLimitServicePTestC.log.error("testMultiCreditRuleTakeCreditFailure_No_CreditUtilization", e);
      fail();
    }
  }

  /**
   * Same wrapping for the daily-insufficient rejection.
   */
  public void testMultiCreditRuleTakeCreditFailure_DailyInsufficientCreditExternalTx()
  {
    try
    {
      // Take credit using an external transaction to test that it does not fail.
      init(fiUser);
      IdcTransaction tx = initTransaction(true);
      testMultiCreditRuleTakeCreditFailure_DailyInsufficientCredit();
      commitTransaction(tx);
    }
    catch (Exception e)
    {
      CreditLimitServicePTestC.log.error("testMultiCreditRuleTakeCreditFailure_DailyInsufficientCredit", e);
      fail();
    }
  }

  public void testMultiCreditUndoCreditExternalTx()
  {
    try
    {
      // Take credit using an external transaction to test that it does not fail.
      init(fiUser);
      IdcTransaction tx = initTransaction(true);
      testMultiCreditUndoCredit();
      commitTransaction(tx);
    }
    catch (Exception e)
    {
      CreditLimitServicePTestC.log.error("testMultiCreditUndoCreditExternalTx", e);
      fail();
    }
  }

  public void testMultiCreditUndoCreditFailureExternalTx()
  {
    try
    {
      // Take credit using an external transaction to test that it does not fail.
      init(fiUser);
      IdcTransaction tx = initTransaction(true);
      testMultiCreditUndoCreditFailure();
      commitTransaction(tx);
    }
    catch (Exception e)
    {
      CreditLimitServicePTestC.log.error("testMultiCreditUndoCreditFailureExternalTx", e);
      fail();
    }
  }

  public void testMultiCreditUpdateCreditExternalTx()
  {
    try
    {
      // Take credit using an external transaction to test that it does not fail.
      init(fiUser);
      IdcTransaction tx = initTransaction(true);
      testMultiCreditUpdateCredit();
      commitTransaction(tx);
    }
    catch (Exception e)
    {
      CreditLimitServicePTestC.log.error("testMultiCreditUpdateCreditExternalTx", e);
      fail();
    }
  }

  public void testMultiCreditCheckCreditExternalTx()
  {
    try
    {
      // Take credit using an external transaction to test that it does not fail.
      init(fiUser);
      IdcTransaction tx = initTransaction(true);
      testMultiCreditCheckCredit();
      commitTransaction(tx);
    }
    catch (Exception e)
    {
      CreditLimitServicePTestC.log.error("testMultiCreditCheckCreditExternalTx", e);
      fail();
    }
  }

  public void testMultiCreditCheckCreditFailureExternalTx()
  {
    try
    {
      // Take credit using an external transaction to test that it does not fail.
      init(fiUser);
      IdcTransaction tx = initTransaction(true);
      testMultiCreditCheckCreditFailure();
      commitTransaction(tx);
    }
    catch (Exception e)
    {
      CreditLimitServicePTestC.log.error("testMultiCreditCheckCreditFailureExternalTx", e);
      fail();
    }
  }

  public void testMultiCreditReserveExternalTx()
  {
    try
    {
      // Take credit using an external transaction to test that it does not fail.
      init(fiUser);
      IdcTransaction tx = initTransaction(true);
      testMultiCreditReserve();
      commitTransaction(tx);
    }
    catch (Exception e)
    {
      CreditLimitServicePTestC.log.error("testMultiCreditReserveExternalTx", e);
      fail();
    }
  }

  public void testMultiCreditReserveFailureExternalTx()
  {
    try
    {
      // Take credit using an external transaction to test that it does not fail.
      init(fiUser);
      IdcTransaction tx = initTransaction(true);
      testMultiCreditReserveFailure();
      commitTransaction(tx);
    }
    catch (Exception e)
    {
      CreditLimitServicePTestC.log.error("testMultiCreditReserveFailureExternalTx", e);
      fail();
    }
  }

  public void testMultiCreditUndoReserveExternalTx()
  {
    try
    {
      // Take credit using an external transaction to test that it does not fail.
      init(fiUser);
      IdcTransaction tx = initTransaction(true);
      testMultiCreditUndoReserve();
      commitTransaction(tx);
    }
    catch (Exception e)
    {
      CreditLimitServicePTestC.log.error("testMultiCreditUndoReserveExternalTx", e);
      fail();
    }
  }

    /**
     * Test for single rule publish. Make two calls to subscribe for two
     * currency pairs, post a trade, and make sure we receive two limits.
     */
    public void testSingleRulePublishCreditLimits() 
    {
        // Checks that one take credit publishes a dealing limit for each subscribed currency pair,
        // not only the traded one.
        try{
            init(lpUser);
            // First subscription: the LP legal entity toward DD for EUR/USD.
            CreditUtilizationManagerC.getInstance().subscribe(lpLe, lpTpForDd, ddOrg, 
                                                              CurrencyFactory.getCurrency("EUR"),
                                                              CurrencyFactory.getCurrency("USD"));
            // Second subscription for GBP/JPY; the trade below never touches this pair, yet its
            // limit must appear.
            CreditUtilizationManagerC.getInstance().subscribe(lpLe, lpTpForDd, ddOrg, 
                                                              CurrencyFactory.getCurrency("GBP"),
                                                              CurrencyFactory.getCurrency("JPY"));

            // Post a trade, and make sure we get two credit limits.
            double tradeAmt = 1000;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);                           
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            // The collection holds the limits published to subscribers after the take.
            DealingLimitCollection col = cwm.getCreditLimitCollection();
            log("col=" + col);

            // Make sure we pick up two limits.
            assertEquals("Should have two limits.", col.getDealingLimits().size() == 2, true);
        } catch(Exception e)
        {
            e.printStackTrace();
            fail();
        } finally{
            // Removes the subscriptions even on failure, since leftovers would change the counts
            // seen by later subscription tests.
            removeCreditLimitSubscriptions(lpLe, lpTpForDd);
        }
    }

    /**
     * Bilateral take with room on both sides must succeed and return one dealing limit per
     * subscribed pair.
     */
    public void testBilateralCreditTakeWithBothSuccess() {
        try {
            init(lpUser);

            removeExistingCreditUtilizationEvents(lpOrg);
            removeExistingCreditUtilizationEvents(fiOrg);

            // Clears subscriptions from earlier tests first, so only the two made below count
            // toward the expected two limits.
            removeCreditLimitSubscriptions(lpLe, lpTpForFi);
            removeCreditLimitSubscriptions(fiLe, fiTpForLp);

            // LP limits of 10,000,000 and 20,000,000 leave ample room for the 1,000 trade.
            creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi,
                    DAILY_SETTLEMENT_CLASSIFICATION, 10000000,
                    CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));
            creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi,
                    GROSS_NOTIONAL_CLASSIFICATION, 20000000,
                    CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));

            // Subscribe to the bilateral limit.
            CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(lpLe, fiLe,
                    CurrencyFactory.getCurrency("EUR"), CurrencyFactory.getCurrency("USD"));
            // Bilateral subscriptions are keyed by the LP and FI legal entities; EUR/USD and
            // GBP/JPY give the two expected limits.
            CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(lpLe, fiLe,
                    CurrencyFactory.getCurrency("GBP"), CurrencyFactory.getCurrency("JPY"));

            double tradeAmt = 1000;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg,
                    lpTpForFi, bidRates[0], spotDate);
            // fiLe comes first and lpLe second, the order also used for the undo and update calls
            // on this pair in the tests below.
            CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(fiLe, lpLe, trade);
            DealingLimitCollection col = cwm.getCreditLimitCollection();
            log("col=" + col);
            assertEquals("Should have two limits.", col.getDealingLimits().size() == 2, true);
            assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(),
                    MessageStatus.SUCCESS);

        } catch (Exception e) {
            e.printStackTrace();
            fail();
        } finally {
            // Clears the subscriptions on both sides whatever the outcome.
            removeCreditLimitSubscriptions(lpLe, lpTpForFi);
            removeCreditLimitSubscriptions(fiLe, fiTpForLp);
        }
    }

    /**
     * Runs the both-success bilateral take inside an outer transaction that is committed
     * afterwards.
     */
    public void testBilateralCreditTakeWitBothSuccessExternalTx() {
        try {
            init(lpUser);
            IdcTransaction tx = initTransaction(true);
            testBilateralCreditTakeWithBothSuccess();
            commitTransaction(tx);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

    /**
     * The LP side gets a higher limit than the FI side, and the trade is sized past the bilateral
     * available amount plus a suspension buffer, so the FI side with the lower limit cannot cover
     * it; all available amounts must be unchanged afterwards.
     */
    public void testBilateralCreditTakeWithSecondFailure() {
        try {
            init(lpUser);

            removeExistingCreditUtilizationEvents(fiOrg);
            removeExistingCreditUtilizationEvents(lpOrg);

            // FI limits are set to 1,000,000 and LP limits to twice that, 2,000,000, for both
            // classifications.
            double lowerLimit = 1000000;
            double higherLimit = 2 * lowerLimit;
            creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION,
                    higherLimit, CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg,
                            lpTpForFi));
            creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION,
                    higherLimit, CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg,
                            lpTpForFi));

            creditAdminSvc.setCreditLimit(fiOrg, fiTpForLp, DAILY_SETTLEMENT_CLASSIFICATION,
                    lowerLimit, CreditUtilC.getCounterpartyCreditLimitCurrency(fiOrg, lpOrg,
                            fiTpForLp));
            creditAdminSvc.setCreditLimit(fiOrg, fiTpForLp, GROSS_NOTIONAL_CLASSIFICATION,
                    lowerLimit, CreditUtilC.getCounterpartyCreditLimitCurrency(fiOrg, lpOrg,
                            fiTpForLp));

            // Subscribe to limit.
            CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(lpLe, fiLe,
                    CurrencyFactory.getCurrency("EUR"), CurrencyFactory.getCurrency("USD"));
            CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(lpLe, fiLe,
                    CurrencyFactory.getCurrency("GBP"), CurrencyFactory.getCurrency("JPY"));

            // Available amounts with their instruments: LP toward FI, FI toward LP, and the
            // combined bilateral figure.
            AmountOfInstrument availableLpLimit = CreditUtilizationManagerC.getInstance()
                    .getAvailableLimitAmountOfInstrument(lpLe, lpTpForFi, fiOrg, spotDate);
            AmountOfInstrument availableFiLimit = CreditUtilizationManagerC.getInstance()
                    .getAvailableLimitAmountOfInstrument(fiLe, fiTpForLp, lpOrg, spotDate);
            AmountOfInstrument availableLimit = CreditUtilizationManagerC.getInstance()
                    .getAvailableBilateralCreditLimitAmountOfInstrument(lpLe, fiLe, spotDate);

            // Both rules must already carry a suspension percentage here; a null value would fail
            // on unboxing in the buffer arithmetic.
            Double suspensionPercent = CreditUtilC
                    .getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTpForFi)
                    .getSuspensionPercentage();
            Double totalLimit = getTotalCreditLimit(lpOrg, lpTpForFi);
            Double bufferLimitForLPCreditProvider = totalLimit * (1 - suspensionPercent / 100);
            suspensionPercent = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(
                    fiOrg, fiTpForLp).getSuspensionPercentage();
            totalLimit = getTotalCreditLimit(fiOrg, fiTpForLp);
            Double bufferLimitForFICreditProvider = totalLimit * (1 - suspensionPercent / 100);

            // The buffer of the side with less available is used. Example: LP 2,000,000 and FI
            // 1,000,000 available pick the FI buffer, 1,000,000 × 0.02 = 20,000 at 98 percent.
            Double bufferLimit = availableLpLimit.getAmount() < availableFiLimit.getAmount() ? bufferLimitForLPCreditProvider
                    : bufferLimitForFICreditProvider;
            // Trade = bilateral available + buffer + 200; with 1,000,000 available and a 20,000
            // buffer that is 1,020,200.
            double tradeAmt = availableLimit.getAmount() + (bufferLimit + 200.0);
            log("availableLpLimit=" + availableLpLimit + ",availableFiLimit=" + availableFiLimit
                    + ",availableLimit=" + availableLimit + ",tradeAmt=" + tradeAmt);

            boolean isBilateralLimitInQuoteCCYofAmount;
            // True when the bilateral available amount is held in EUR; it becomes the third
            // argument of prepareSingleLegTrade.
            isBilateralLimitInQuoteCCYofAmount = CurrencyFactory.getCurrency("EUR").isSameAs(
                    availableLimit.getInstrument());
            Trade trade = prepareSingleLegTrade(tradeAmt, false, isBilateralLimitInQuoteCCYofAmount, "EUR/USD", lpOrg,
                    lpTpForFi, bidRates[0], spotDate);
            // Here lpLe is passed first and fiLe second, the reverse of the other bilateral tests.
            CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(lpLe, fiLe, trade);
            DealingLimitCollection col = cwm.getCreditLimitCollection();
            log("col=" + col);
            // Even a rejected take must publish the two subscribed limits.
            assertEquals("Should have two limits.", col.getDealingLimits().size() == 2, true);
            assertEquals("Message should have failure status=" + cwm.getStatus(), cwm.getStatus(),
                    MessageStatus.FAILURE);

            // Verify available limits are unchanged after message.
            AmountOfInstrument availableLpLimit1 = CreditUtilizationManagerC.getInstance()
                    .getAvailableLimitAmountOfInstrument(lpLe, lpTpForFi, fiOrg, spotDate);
            AmountOfInstrument availableFiLimit1 = CreditUtilizationManagerC.getInstance()
                    .getAvailableLimitAmountOfInstrument(fiLe, fiTpForLp, lpOrg, spotDate);
            AmountOfInstrument availableLimit1 = CreditUtilizationManagerC.getInstance()
                    .getAvailableBilateralCreditLimitAmountOfInstrument(lpLe, fiLe, spotDate);
            log("availableLpLimit1=" + availableLpLimit1 + ",availableFiLimit1="
                    + availableFiLimit1 + ",availableLimit1=" + availableLimit1);
            // Each amount must match exactly as a Double, so the rejected take leaves no charge on
            // either side or in the bilateral figure.
            assertEquals("availableLpLimit should be same.", Double.valueOf(availableLpLimit
                    .getAmount()), Double.valueOf(availableLpLimit1.getAmount()));
            assertEquals("availableFiLimit should be same.", Double.valueOf(availableFiLimit
                    .getAmount()), Double.valueOf(availableFiLimit1.getAmount()));
            assertEquals("availableLimit should be same.", Double.valueOf(availableLimit.getAmount()),
                    Double.valueOf(availableLimit1.getAmount()));

        } catch (Exception e) {
            e.printStackTrace();
            fail();
        } finally {
            removeCreditLimitSubscriptions(lpLe, lpTpForFi);
            removeCreditLimitSubscriptions(fiLe, fiTpForLp);
        }
    }

    /**
     * Runs the rejected bilateral take inside an outer transaction that is committed afterwards.
     */
    public void testBilateralCreditTakeWithSecondFailureExernalTx() {
        try {
            init(lpUser);
            IdcTransaction tx = initTransaction(true);
            testBilateralCreditTakeWithSecondFailure();
            commitTransaction(tx);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

    /**
     * Takes 1,000 bilaterally and undoes it; all three available amounts must return exactly to
     * their values before the take.
     */
    public void testBilateralCreditUndo() {
        try {
            init(lpUser);

            removeExistingCreditUtilizationEvents(lpOrg);
            removeExistingCreditUtilizationEvents(fiOrg);

            creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi,
                    DAILY_SETTLEMENT_CLASSIFICATION, 10000000,
                    CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));
            creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi,
                    GROSS_NOTIONAL_CLASSIFICATION, 20000000,
                    CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));

            // Subscribe to the bilateral limit.
            CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(lpLe, fiLe,
                    CurrencyFactory.getCurrency("EUR"), CurrencyFactory.getCurrency("USD"));
            CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(lpLe, fiLe,
                    CurrencyFactory.getCurrency("GBP"), CurrencyFactory.getCurrency("JPY"));

            // Snapshot before the take, used as the target the undo must restore.
            AmountOfInstrument availableLpLimit = CreditUtilizationManagerC.getInstance()
                    .getAvailableLimitAmountOfInstrument(lpLe, lpTpForFi, fiOrg, spotDate);
            AmountOfInstrument availableFiLimit = CreditUtilizationManagerC.getInstance()
                    .getAvailableLimitAmountOfInstrument(fiLe, fiTpForLp, lpOrg, spotDate);
            AmountOfInstrument availableLimit = CreditUtilizationManagerC.getInstance()
                    .getAvailableBilateralCreditLimitAmountOfInstrument(lpLe, fiLe, spotDate);
            log("availableLpLimit=" + availableLpLimit + ",availableFiLimit=" + availableFiLimit
                    + ",availableLimit=" + availableLimit);

            double tradeAmt = 1000;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg,
                    lpTpForFi, bidRates[0], spotDate);
            CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(fiLe, lpLe, trade);
            DealingLimitCollection col = cwm.getCreditLimitCollection();
            log("col=" + col);
            assertEquals("Should have two limits.", col.getDealingLimits().size() == 2, true);
            assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(),
                    MessageStatus.SUCCESS);

            // Undo uses the same legal entity order and the same trade object as the take.
            CreditWorkflowMessage cwm1 = creditMgr.undoBilateralCredit(fiLe, lpLe, trade);
            assertEquals("Undo Message success status=" + cwm1.getStatus(), cwm1.getStatus(),
                    MessageStatus.SUCCESS);

            // Verify available limits are unchanged after undo.
            AmountOfInstrument availableLpLimit1 = CreditUtilizationManagerC.getInstance()
                    .getAvailableLimitAmountOfInstrument(lpLe, lpTpForFi, fiOrg, spotDate);
            AmountOfInstrument availableFiLimit1 = CreditUtilizationManagerC.getInstance()
                    .getAvailableLimitAmountOfInstrument(fiLe, fiTpForLp, lpOrg, spotDate);
            AmountOfInstrument availableLimit1 = CreditUtilizationManagerC.getInstance()
                    .getAvailableBilateralCreditLimitAmountOfInstrument(lpLe, fiLe, spotDate);
            log("availableLpLimit1=" + availableLpLimit1 + ",availableFiLimit1="
                    + availableFiLimit1 + ",availableLimit1=" + availableLimit1);
            // Exact equality after undo: any leftover utilization on either side or in the
            // bilateral figure fails.
            assertEquals("availableLpLimit should be same.", Double.valueOf(availableLpLimit
                    .getAmount()), Double.valueOf(availableLpLimit1.getAmount()));
            assertEquals("availableFiLimit should be same.", Double.valueOf(availableFiLimit
                    .getAmount()), Double.valueOf(availableFiLimit1.getAmount()));
            assertEquals("availableLimit should be same.", Double.valueOf(availableLimit.getAmount()),
                    Double.valueOf(availableLimit1.getAmount()));

        } catch (Exception e) {
            e.printStackTrace();
            fail();
        } finally {
            removeCreditLimitSubscriptions(lpLe, lpTpForFi);
            removeCreditLimitSubscriptions(fiLe, fiTpForLp);
        }
    }

    /**
     * Runs the take-and-undo test inside an outer transaction that is committed afterwards.
     */
    public void testBilateralCreditUndoExternalTx() {
        try {
            init(lpUser);
            IdcTransaction tx = initTransaction(true);
            testBilateralCreditUndo();
            commitTransaction(tx);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

    /**
     * Takes bilateral credit inside an outer transaction, then releases the transaction instead of
     * committing and expects all four used amounts to return to zero.
     */
    public void testBilateralCreditTakeWithBothSuccessOnExternalTxFailure() {
        try {
            init(lpUser);
            IdcTransaction tx = initTransaction(true);
            // The wrapped test clears earlier events, so any used amount read afterwards comes
            // from its single 1,000 take.
            testBilateralCreditTakeWithBothSuccess();

            // Realtime used amounts for daily and aggregate rules on both sides.
            double fiDailyUsedAmt = getRealtimeDailyUtilizedAmount(fiTpForLp, spotDate);
            double fiAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(fiTpForLp, spotDate);
            double lpDailyUsedAmt = getRealtimeDailyUtilizedAmount(lpTpForFi, spotDate);
            double lpAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(lpTpForFi, spotDate);

            log("After credit workflow. fiDailyUsedAmt=" + fiDailyUsedAmt + ",fiAggregateUsedAmt="
                    + fiAggregateUsedAmt + ",lpDailyUsedAmt=" + lpDailyUsedAmt
                    + ",lpAggregateUsedAmt=" + lpAggregateUsedAmt);
            // Check utilization is nonzero for all.
            assertTrue(fiDailyUsedAmt > 0);
            // All four must be above zero before release, showing the take was recorded on every
            // rule of both sides.
            assertTrue(fiAggregateUsedAmt > 0);
            assertTrue(lpDailyUsedAmt > 0);
            assertTrue(lpAggregateUsedAmt > 0);

            // Releasing without a commit discards the work done in the outer transaction.
            releaseTransaction(tx);

            // Waits 2 seconds so the reversal is in effect before the amounts are read again.
            sleepFor(2000);

            fiDailyUsedAmt = getRealtimeDailyUtilizedAmount(fiTpForLp, spotDate);
            fiAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(fiTpForLp, spotDate);
            lpDailyUsedAmt = getRealtimeDailyUtilizedAmount(lpTpForFi, spotDate);
            lpAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(lpTpForFi, spotDate);

            // Check utilization is zero for all.
            log("After transaction release. fiDailyUsedAmt=" + fiDailyUsedAmt
                    + ",fiAggregateUsedAmt=" + fiAggregateUsedAmt + ",lpDailyUsedAmt="
                    + lpDailyUsedAmt + ",lpAggregateUsedAmt=" + lpAggregateUsedAmt);
            // After release every used amount must be exactly 0.
            assertEquals(Double.valueOf(fiDailyUsedAmt), Double.valueOf(0));
            assertEquals(Double.valueOf(fiAggregateUsedAmt), Double.valueOf(0));
            assertEquals(Double.valueOf(lpDailyUsedAmt), Double.valueOf(0));
            assertEquals(Double.valueOf(lpAggregateUsedAmt), Double.valueOf(0));

        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

    /**
     * A rejected bilateral take inside an outer transaction: the used amounts are 0 both before
     * and after the release.
     */
    public void testBilateralCreditTakeWithSecondFailureOnExternalTxFailure() {
        try {
            init(lpUser);
            IdcTransaction tx = initTransaction(true);
            testBilateralCreditTakeWithSecondFailure();

            // The wrapped test cleared events and its take was rejected, so zero is expected
            // straight away.
            double fiDailyUsedAmt = getRealtimeDailyUtilizedAmount(fiTpForLp, spotDate);
            double fiAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(fiTpForLp, spotDate);
            double lpDailyUsedAmt = getRealtimeDailyUtilizedAmount(lpTpForFi, spotDate);
            double lpAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(lpTpForFi, spotDate);

            log("After credit workflow. fiDailyUsedAmt=" + fiDailyUsedAmt + ",fiAggregateUsedAmt="
                    + fiAggregateUsedAmt + ",lpDailyUsedAmt=" + lpDailyUsedAmt
                    + ",lpAggregateUsedAmt=" + lpAggregateUsedAmt);

            // Check utilization is zero for all.
            assertEquals(Double.valueOf(fiDailyUsedAmt), Double.valueOf(0));
            assertEquals(Double.valueOf(fiAggregateUsedAmt), Double.valueOf(0));
            assertEquals(Double.valueOf(lpDailyUsedAmt), Double.valueOf(0));
            assertEquals(Double.valueOf(lpAggregateUsedAmt), Double.valueOf(0));

            // The release must not bring anything back, since nothing was charged.
            releaseTransaction(tx);

            sleepFor(2000);

            fiDailyUsedAmt = getRealtimeDailyUtilizedAmount(fiTpForLp, spotDate);
            fiAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(fiTpForLp, spotDate);
            lpDailyUsedAmt = getRealtimeDailyUtilizedAmount(lpTpForFi, spotDate);
            lpAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(lpTpForFi, spotDate);

            // Check utilization is still zero for all.
            log("After transaction release. fiDailyUsedAmt=" + fiDailyUsedAmt
                    + ",fiAggregateUsedAmt=" + fiAggregateUsedAmt + ",lpDailyUsedAmt="
                    + lpDailyUsedAmt + ",lpAggregateUsedAmt=" + lpAggregateUsedAmt);
            assertEquals(Double.valueOf(fiDailyUsedAmt), Double.valueOf(0));
            assertEquals(Double.valueOf(fiAggregateUsedAmt), Double.valueOf(0));
            assertEquals(Double.valueOf(lpDailyUsedAmt), Double.valueOf(0));
            assertEquals(Double.valueOf(lpAggregateUsedAmt), Double.valueOf(0));
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

    /**
     * Take and undo inside one outer transaction: used amounts are 0 both before and after the
     * release.
     */
    public void testBilateralCreditUndoOnExternalTxFailure() {
        try {
            init(lpUser);
            IdcTransaction tx = initTransaction(true);
            testBilateralCreditUndo();

            double fiDailyUsedAmt = getRealtimeDailyUtilizedAmount(fiTpForLp, spotDate);
            double fiAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(fiTpForLp, spotDate);
            double lpDailyUsedAmt = getRealtimeDailyUtilizedAmount(lpTpForFi, spotDate);
            double lpAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(lpTpForFi, spotDate);

            log("After credit workflow. fiDailyUsedAmt=" + fiDailyUsedAmt + ",fiAggregateUsedAmt="
                    + fiAggregateUsedAmt + ",lpDailyUsedAmt=" + lpDailyUsedAmt
                    + ",lpAggregateUsedAmt=" + lpAggregateUsedAmt);

            // Check utilization is zero for all.
            assertEquals(Double.valueOf(fiDailyUsedAmt), Double.valueOf(0));
            assertEquals(Double.valueOf(fiAggregateUsedAmt), Double.valueOf(0));
            assertEquals(Double.valueOf(lpDailyUsedAmt), Double.valueOf(0));
            assertEquals(Double.valueOf(lpAggregateUsedAmt), Double.valueOf(0));

            // Release after a take and undo in the same transaction must also leave 0.
            releaseTransaction(tx);

            sleepFor(2000);

            fiDailyUsedAmt = getRealtimeDailyUtilizedAmount(fiTpForLp, spotDate);
            fiAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(fiTpForLp, spotDate);
            lpDailyUsedAmt = getRealtimeDailyUtilizedAmount(lpTpForFi, spotDate);
            lpAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(lpTpForFi, spotDate);

            // Check utilization is still zero for all.
            log("After transaction release. fiDailyUsedAmt=" + fiDailyUsedAmt
                    + ",fiAggregateUsedAmt=" + fiAggregateUsedAmt + ",lpDailyUsedAmt="
                    + lpDailyUsedAmt + ",lpAggregateUsedAmt=" + lpAggregateUsedAmt);
            assertEquals(Double.valueOf(fiDailyUsedAmt), Double.valueOf(0));
            assertEquals(Double.valueOf(fiAggregateUsedAmt), Double.valueOf(0));
            assertEquals(Double.valueOf(lpDailyUsedAmt), Double.valueOf(0));
            assertEquals(Double.valueOf(lpAggregateUsedAmt), Double.valueOf(0));
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

    /**
     * Traces undo across transaction boundaries: take outside any transaction, undo inside one
     * that is released, undo again outside, then a third undo inside a second released
     * transaction.
     */
    public void testBilateralCreditUndoAfterSuccessfulTakeOnExternalTxFailure() {
        try {
            init(lpUser);

            removeExistingCreditUtilizationEvents(lpOrg);
            removeExistingCreditUtilizationEvents(fiOrg);
            // Subscriptions are cleared too, so publication left over from earlier tests plays no
            // part.
            removeCreditLimitSubscriptions(lpLe, lpTpForFi);
            removeCreditLimitSubscriptions(fiLe, fiTpForLp);
            //Arrange
            //Sets credit limits for LP towards FI.
            //Daily settlement limit = 10000000.
            //Gross notional limit = 20000000.
            creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION,
            1e7, CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));
            // Daily 1e7 above and gross 2e7 here give the 1,000 trade ample room.
            creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION,
            2e7, CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));

            //EUR/USD trade with amount 1000.
            double tradeAmt = 1000.0;

            // The same Trade object is reused for every undo below.
            Trade trade = prepareSingleLegTrade(tradeAmt,
                                                true,
                                                false,
                                                "EUR/USD",
                                                lpOrg,
                                                lpTpForFi,
                                                bidRates[0],
                                                spotDate);

            //Act
            //Takes the credit for the particular trade and updates the credit limits and events respectively.
            creditMgr.takeBilateralCredit(fiLe, lpLe, trade);

            // The take ran outside any transaction, so all four used amounts must already be
            // positive.
            double fiDailyUsedAmt = getRealtimeDailyUtilizedAmount(fiTpForLp, spotDate);
            double fiAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(fiTpForLp, spotDate);
            double lpDailyUsedAmt = getRealtimeDailyUtilizedAmount(lpTpForFi, spotDate);
            double lpAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(lpTpForFi, spotDate);

            log("After credit workflow. fiDailyUsedAmt=" + fiDailyUsedAmt +
            ",fiAggregateUsedAmt=" + fiAggregateUsedAmt +
            ",lpDailyUsedAmt=" + lpDailyUsedAmt +
            ",lpAggregateUsedAmt=" + lpAggregateUsedAmt);

            assertTrue(fiDailyUsedAmt > 0);
            assertTrue(fiAggregateUsedAmt > 0);
            assertTrue(lpDailyUsedAmt > 0);
            assertTrue(lpAggregateUsedAmt > 0);

            //now explicitly undo the credilimit event
            init(lpUser);

            //Induce failure of enclosing transaction
            IdcTransaction tx = initTransaction(true);

            // Undo inside tx: the used amounts drop to 0 while the transaction is still open.
            CreditWorkflowMessage cwm1 = creditMgr.undoBilateralCredit(fiLe, lpLe, trade);
            assertEquals("Undo Message success status=" + cwm1.getStatus(), cwm1.getStatus(), MessageStatus.SUCCESS);

            fiDailyUsedAmt = getRealtimeDailyUtilizedAmount(fiTpForLp, spotDate);
            fiAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(fiTpForLp, spotDate);
            lpDailyUsedAmt = getRealtimeDailyUtilizedAmount(lpTpForFi, spotDate);
            lpAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(lpTpForFi, spotDate);

            log("After Undo credit workflow. fiDailyUsedAmt=" +
            fiDailyUsedAmt + ",fiAggregateUsedAmt=" + fiAggregateUsedAmt +
            ",lpDailyUsedAmt=" + lpDailyUsedAmt + ",lpAggregateUsedAmt=" +
            lpAggregateUsedAmt);

            //Assert
            assertEquals(fiDailyUsedAmt, 0.0);
            assertEquals(fiAggregateUsedAmt, 0.0);
            assertEquals(lpDailyUsedAmt, 0.0);
            assertEquals(lpAggregateUsedAmt, 0.0);

            // Releasing tx discards the undo, so after the wait the take's utilization is back and
            // all amounts are positive again.
            releaseTransaction(tx);

            sleepFor(2000);

            fiDailyUsedAmt = getRealtimeDailyUtilizedAmount(fiTpForLp, spotDate);
            fiAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(fiTpForLp, spotDate);
            lpDailyUsedAmt = getRealtimeDailyUtilizedAmount(lpTpForFi, spotDate);
            lpAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(lpTpForFi, spotDate);

            log("After transaction release. fiDailyUsedAmt=" + fiDailyUsedAmt +
            ",fiAggregateUsedAmt=" + fiAggregateUsedAmt +
            ",lpDailyUsedAmt=" + lpDailyUsedAmt +
            ",lpAggregateUsedAmt=" + lpAggregateUsedAmt);

            assertTrue(fiDailyUsedAmt > 0);
            assertTrue(fiAggregateUsedAmt > 0);
            assertTrue(lpDailyUsedAmt > 0);
            assertTrue(lpAggregateUsedAmt > 0);

            // Undo outside any transaction: this one stays, bringing every used amount to 0.
            CreditWorkflowMessage cwm2 = creditMgr.undoBilateralCredit(fiLe, lpLe, trade);
            assertEquals("Undo Message success status=" + cwm2.getStatus(), cwm2.getStatus(), MessageStatus.SUCCESS);

            fiDailyUsedAmt = getRealtimeDailyUtilizedAmount(fiTpForLp, spotDate);
            fiAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(fiTpForLp, spotDate);
            lpDailyUsedAmt = getRealtimeDailyUtilizedAmount(lpTpForFi, spotDate);
            lpAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(lpTpForFi, spotDate);

            log("After proper Undo credit workflow. fiDailyUsedAmt=" +
            fiDailyUsedAmt + ",fiAggregateUsedAmt=" + fiAggregateUsedAmt +
            ",lpDailyUsedAmt=" + lpDailyUsedAmt + ",lpAggregateUsedAmt=" +
            lpAggregateUsedAmt);

            //Assert
            assertEquals(fiDailyUsedAmt, 0.0);
            assertEquals(fiAggregateUsedAmt, 0.0);
            assertEquals(lpDailyUsedAmt, 0.0);
            assertEquals(lpAggregateUsedAmt, 0.0);

            //reinduce failure
            //now explicitly undo the credilimit event
            init(lpUser);

            //Induce failure of enclosing transaction
            IdcTransaction tx1 = initTransaction(true);

            // A further undo of the same trade inside tx1 must report FAILURE, since the previous
            // undo already released its credit.
            CreditWorkflowMessage cwm3 = creditMgr.undoBilateralCredit(fiLe, lpLe, trade);
            assertEquals("Undo Message failure status=" + cwm3.getStatus(), cwm3.getStatus(), MessageStatus.FAILURE);

            fiDailyUsedAmt = getRealtimeDailyUtilizedAmount(fiTpForLp, spotDate);
            fiAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(fiTpForLp, spotDate);
            lpDailyUsedAmt = getRealtimeDailyUtilizedAmount(lpTpForFi, spotDate);
            lpAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(lpTpForFi, spotDate);

            log("After second Undo credit workflow. fiDailyUsedAmt=" +
            fiDailyUsedAmt + ",fiAggregateUsedAmt=" + fiAggregateUsedAmt +
            ",lpDailyUsedAmt=" + lpDailyUsedAmt + ",lpAggregateUsedAmt=" +
            lpAggregateUsedAmt);

            //Assert
            assertEquals(fiDailyUsedAmt, 0.0);
            assertEquals(fiAggregateUsedAmt, 0.0);
            assertEquals(lpDailyUsedAmt, 0.0);
            assertEquals(lpAggregateUsedAmt, 0.0);

            // The amounts must still be 0 after tx1 is released; this read follows directly, with
            // no wait.
            releaseTransaction(tx1);

            fiDailyUsedAmt = getRealtimeDailyUtilizedAmount(fiTpForLp, spotDate);
            fiAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(fiTpForLp, spotDate);
            lpDailyUsedAmt = getRealtimeDailyUtilizedAmount(lpTpForFi, spotDate);
            lpAggregateUsedAmt = getRealtimeAggregateUtilizedAmount(lpTpForFi, spotDate);

            log("After second undo and release tx Undo credit workflow. fiDailyUsedAmt=" +
            fiDailyUsedAmt + ",fiAggregateUsedAmt=" + fiAggregateUsedAmt +
            ",lpDailyUsedAmt=" + lpDailyUsedAmt + ",lpAggregateUsedAmt=" +
            lpAggregateUsedAmt);

            //Assert
            assertEquals(fiDailyUsedAmt, 0.0);
            assertEquals(fiAggregateUsedAmt, 0.0);
            assertEquals(lpDailyUsedAmt, 0.0);
            assertEquals(lpAggregateUsedAmt, 0.0);

        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

    /**
     * Tests the bilateral credit update.
     * Takes bilateral credit for a trade, then updates the credit after
       the trade amount is increased.
     */
    public void testBilateralCreditUpdate() {
        // Takes 1,000 bilaterally, raises the trade to 1,500 and runs update credit; all three
        // available amounts must move by more than CREDIT_CALCULATION_MINIMUM.
        try {
            init(lpUser);

            removeExistingCreditUtilizationEvents(lpOrg);
            removeExistingCreditUtilizationEvents(fiOrg);

            //setup the limit
            //daily settlement limit  = 10 mil
            creditAdminSvc.setCreditLimit(lpOrg,
                                          lpTpForFi,
                                          DAILY_SETTLEMENT_CLASSIFICATION,
                                          10e6,
                                          CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));
            //gross notional limit = 20 mil
            creditAdminSvc.setCreditLimit(lpOrg,
                                          lpTpForDd,
                                          GROSS_NOTIONAL_CLASSIFICATION,
                                          20e6,
                                          CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));

            // Two bilateral subscriptions, EUR/USD and GBP/JPY, give the two limits expected in
            // the take message.
            CreditUtilizationManagerC.getInstance()
                    .subscribeBilateralCreditLimitUpdate(lpLe,
                                                         fiLe,
                                                         CurrencyFactory.getCurrency("EUR"),
                                                         CurrencyFactory.getCurrency("USD"));
            CreditUtilizationManagerC.getInstance()
                    .subscribeBilateralCreditLimitUpdate(lpLe,
                                                         fiLe,
                                                         CurrencyFactory.getCurrency("GBP"),
                                                         CurrencyFactory.getCurrency("JPY"));

            double tradeAmt = 1e3;
            Trade trade = prepareSingleLegTrade(tradeAmt,
                                                true,
                                                false,
                                                "EUR/USD",
                                                lpOrg,
                                                lpTpForFi,
                                                bidRates[0],
                                                spotDate);

            //Act
            CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(fiLe, lpLe, trade);
            //assertions
            //1. lp and fi will get one increase each i.e 2 updates
            DealingLimitCollection col = cwm.getCreditLimitCollection();
            log("col=" + col);
            assertEquals("Should have two limits.", col.getDealingLimits().size() == 2, true);
            assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);

            // Snapshot after the take and before the update.
            AmountOfInstrument availableLpLimit = CreditUtilizationManagerC.getInstance()
                    .getAvailableLimitAmountOfInstrument(lpLe, lpTpForFi, fiOrg, spotDate);
            AmountOfInstrument availableFiLimit = CreditUtilizationManagerC.getInstance()
                    .getAvailableLimitAmountOfInstrument(fiLe, fiTpForLp, lpOrg, spotDate);
            AmountOfInstrument availableLimit = CreditUtilizationManagerC.getInstance()
                    .getAvailableBilateralCreditLimitAmountOfInstrument(lpLe, fiLe, spotDate);

            log("availableLpLimit=" + availableLpLimit +
            ",availableFiLimit=" + availableFiLimit +
            ",availableLimit=" + availableLimit);

            // 1,000 + 500 = 1,500 becomes the new trade amount.
            double offset = 500.0;

            // The trade is changed in place, so update credit sees the new amount on the same
            // trade whose utilization was taken.
            updateTradeAmount(trade, tradeAmt + offset, true, false);
            CreditWorkflowMessage cwm1 = creditMgr.updateBilateralCredit(fiLe, lpLe, trade);

            assertEquals("Undo Message success status=" + cwm1.getStatus(), cwm1.getStatus(), MessageStatus.SUCCESS);

            AmountOfInstrument availableLpLimit1 = CreditUtilizationManagerC.getInstance()
                    .getAvailableLimitAmountOfInstrument(lpLe, lpTpForFi, fiOrg, spotDate);
            AmountOfInstrument availableFiLimit1 = CreditUtilizationManagerC.getInstance()
                    .getAvailableLimitAmountOfInstrument(fiLe, fiTpForLp, lpOrg, spotDate);
            AmountOfInstrument availableLimit1 = CreditUtilizationManagerC.getInstance()
                    .getAvailableBilateralCreditLimitAmountOfInstrument(lpLe, fiLe, spotDate);

            log("availableLpLimit1=" + availableLpLimit1 +
            ",availableFiLimit1=" + availableFiLimit1 +
            ",availableLimit1=" + availableLimit1);

            // Only a change larger than CREDIT_CALCULATION_MINIMUM is required here, not its exact
            // size.
            assertEquals("availableLpLimit should not be same.",
                         Math.abs(availableLpLimit.getAmount() -
                                         availableLpLimit1.getAmount()) > CREDIT_CALCULATION_MINIMUM, true);
            assertEquals("availableFiLimit should not be same.",
                         Math.abs(availableFiLimit.getAmount() -
                                         availableFiLimit1.getAmount()) > CREDIT_CALCULATION_MINIMUM, true);
            assertEquals("availableLimit should not be same.",
                         Math.abs(availableLimit.getAmount() -
                                         availableLimit1.getAmount()) > CREDIT_CALCULATION_MINIMUM, true);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        } finally {
            removeCreditLimitSubscriptions(lpLe, lpTpForFi);
            removeCreditLimitSubscriptions(fiLe, fiTpForLp);
        }
    }

    /**
     * Runs the bilateral credit update test inside an external transaction.
     */

    public void testBilateralCreditUpdateExternalTx() {
        // Runs the bilateral update test inside an outer transaction that is committed afterwards.
        try {
            init(lpUser);
            IdcTransaction tx = initTransaction(true);
            testBilateralCreditUpdate();
            commitTransaction(tx);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
     /**
     * Tests the take bilateral credit.
     * Test bi-lateral credit limit utilized amount update with gross
       notional aggregate method.
     */
    public void testBilateralCreditUtilizationAmountUpdate() {
        // Checks updateBilateralCreditUtilizationAmount: it fails before any take, and after a
        // take a 500 cut in the trade amount releases exactly 500 on each side.
        try {
            init(lpUser);

            removeExistingCreditUtilizationEvents(lpOrg);
            removeExistingCreditUtilizationEvents(fiOrg);

            //setup the limit
            //daily settlement limit  = 10 mil
            creditAdminSvc.setCreditLimit(lpOrg,
                                          lpTpForFi,
                                          DAILY_SETTLEMENT_CLASSIFICATION,
                                          10e6,
                                          CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));

            //gross notional limit = 20 mil with the gross aggregate calculator
            setCalcAndLimit(lpOrg,
                            lpTpForFi,
                            GROSS_NOTIONAL_CLASSIFICATION,
                            GROSS_AGGREGATE_LIMIT_CALCULATOR,
                            20e6);

            CreditUtilizationManagerC.getInstance()
                    .subscribeBilateralCreditLimitUpdate(lpLe,
                                                         fiLe,
                                                         CurrencyFactory.getCurrency("EUR"),
                                                         CurrencyFactory.getCurrency("USD"));
            CreditUtilizationManagerC.getInstance()
                    .subscribeBilateralCreditLimitUpdate(lpLe,
                                                         fiLe,
                                                         CurrencyFactory.getCurrency("GBP"),
                                                         CurrencyFactory.getCurrency("JPY"));

            double tradeAmt = 1e3;
            Trade trade = prepareSingleLegTrade(tradeAmt,
                                                true,
                                                false,
                                                "EUR/USD",
                                                lpOrg,
                                                lpTpForFi,
                                                bidRates[0],
                                                spotDate);

            //Act
            //updating before any credit is taken is expected to fail
            CreditWorkflowMessage cwm1 = creditMgr
                    .updateBilateralCreditUtilizationAmount(fiLe, lpLe, trade);

            assertEquals("Undo Message success status=" + cwm1.getStatus(), cwm1.getStatus(), MessageStatus.FAILURE);

            // The real take of 1,000, after the rejected update left nothing behind.
            CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(fiLe, lpLe, trade);

            //Assert
            //lp and fi will get one update each i.e 2 updates
            DealingLimitCollection col = cwm.getCreditLimitCollection();
            log("col=" + col);
            assertEquals("Should have two limits.", col.getDealingLimits().size() == 2, true);
            assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);

            // Gross notional available on both sides before the update, used for the exact-offset
            // checks.
            double avaliableLpAggLimit = getAvailableCreditLimit(lpTpForFi,
                                                                                spotDate,
                                                                                GROSS_NOTIONAL_CLASSIFICATION);

            double avaliableFiAggLimit = getAvailableCreditLimit(fiTpForLp,
                                                                                spotDate,
                                                                                GROSS_NOTIONAL_CLASSIFICATION);

            AmountOfInstrument availableLpLimit = CreditUtilizationManagerC.getInstance()
                    .getAvailableLimitAmountOfInstrument(lpLe, lpTpForFi, fiOrg, spotDate);
            AmountOfInstrument availableFiLimit = CreditUtilizationManagerC.getInstance()
                    .getAvailableLimitAmountOfInstrument(fiLe, fiTpForLp, lpOrg, spotDate);
            AmountOfInstrument availableLimit = CreditUtilizationManagerC.getInstance()
                    .getAvailableBilateralCreditLimitAmountOfInstrument(lpLe, fiLe, spotDate);

            log("availableLpLimit=" + availableLpLimit +
            ",availableFiLimit=" + availableFiLimit +
            ",availableLimit=" + availableLimit);
            log("avaliableLpAggLimit=" + avaliableLpAggLimit +
            ",avaliableFiAggLimit=" + avaliableFiAggLimit);

            // Negative offset: 1,000 − 500 = 500, which releases utilization.
            double offset = -500.0;

            updateTradeAmount(trade, tradeAmt + offset, true, false);
            CreditWorkflowMessage cwm2 = creditMgr
                    .updateBilateralCreditUtilizationAmount(fiLe, lpLe, trade);

            assertEquals("Undo Message success status=" + cwm2.getStatus(), cwm2.getStatus(), MessageStatus.SUCCESS);

            double avaliableLpAggLimit1 = getAvailableCreditLimit(lpTpForFi,
                                                                                 spotDate,
                                                                                 GROSS_NOTIONAL_CLASSIFICATION);

            double avaliableFiAggLimit1 = getAvailableCreditLimit(fiTpForLp,
                                                                                 spotDate,
                                                                                 GROSS_NOTIONAL_CLASSIFICATION);

            AmountOfInstrument availableLpLimit1 = CreditUtilizationManagerC.getInstance()
                    .getAvailableLimitAmountOfInstrument(lpLe, lpTpForFi, fiOrg, spotDate);
            AmountOfInstrument availableFiLimit1 = CreditUtilizationManagerC.getInstance()
                    .getAvailableLimitAmountOfInstrument(fiLe, fiTpForLp, lpOrg, spotDate);
            AmountOfInstrument availableLimit1 = CreditUtilizationManagerC.getInstance()
                    .getAvailableBilateralCreditLimitAmountOfInstrument(lpLe, fiLe, spotDate);

            log("availableLpLimit1=" + availableLpLimit1 +
            ",availableFiLimit1=" + availableFiLimit1 +
            ",availableLimit1=" + availableLimit1);

            log("avaliableLpAggLimit1=" + avaliableLpAggLimit1 +
            ",avaliableFiAggLimit1=" + avaliableFiAggLimit1);

            // before − after − offset must be near 0. Example: 19,999,000 before and 19,999,500
            // after give −500 − (−500) = 0.
            assertEquals("aggregate LP limits should be sum of offset",
                                    Math.abs(avaliableLpAggLimit - avaliableLpAggLimit1 - offset) <
                                    CREDIT_CALCULATION_MINIMUM, true);
            assertEquals("aggregate FI limits should be sum of offset",
                                    Math.abs(avaliableFiAggLimit - avaliableFiAggLimit1 - offset) <
                                    CREDIT_CALCULATION_MINIMUM, true);

            // The per-side and bilateral amounts must all change by at least
            // CREDIT_CALCULATION_MINIMUM.
            assertEquals("availableLpLimit should not be same.",
                         Math.abs(availableLpLimit.getAmount() -
                                         availableLpLimit1.getAmount()) < CREDIT_CALCULATION_MINIMUM, false);
            assertEquals("availableFiLimit should not be same.",
                         Math.abs(availableFiLimit.getAmount() -
                                         availableFiLimit1.getAmount()) < CREDIT_CALCULATION_MINIMUM, false);
            assertEquals("availableLimit should not be same.",
                         Math.abs(availableLimit.getAmount() -
                                         availableLimit1.getAmount()) < CREDIT_CALCULATION_MINIMUM, false);

            //limits should differ by the offset
            assertEquals("availableLpLimit should not be same.",
                         Math.abs(availableLpLimit.getAmount() -
                                         availableLpLimit1.getAmount() - offset) < CREDIT_CALCULATION_MINIMUM, true);
            // The per-side amounts must differ by exactly the offset within tolerance; the
            // bilateral figure is only required to change.
            assertEquals("availableFiLimit should not be same.",
                         Math.abs(availableFiLimit.getAmount() -
                                         availableFiLimit1.getAmount() - offset) < CREDIT_CALCULATION_MINIMUM, true);

        } catch (Exception e) {
            e.printStackTrace();
            fail();
        } finally {
            removeCreditLimitSubscriptions(lpLe, lpTpForFi);
            removeCreditLimitSubscriptions(fiLe, fiTpForLp);
        }
    }
	/**
	 * With credit disabled at organization and trading-party level on both sides, take must
	 * succeed while undo fails with CREDIT_LIMIT_WORKFLOW_STATE_UNAVAILABLE.
	 */
	public void testUndoBilateralCreditWithBothCreditDisabled()
	{
		try
		{
			init(lpUser);

			// remove test data
			removeExistingCreditUtilizationEvents(lpOrg);
			removeExistingCreditUtilizationEvents(fiOrg);

			// disable all credit
			creditAdminSvc.setCreditEnabled(lpOrg, false);
			// Both the organization flag and the party flag are turned off for each side; the
			// finally block turns all four back on.
			creditAdminSvc.setCreditEnabled(lpOrg, lpTpForFi, false);
			creditAdminSvc.setCreditEnabled(fiOrg, false);
			creditAdminSvc.setCreditEnabled(fiOrg, fiTpForLp, false);

			double tradeAmt = 1000.0d;
			Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate);

			// prebook trade
			CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(lpLe, fiLe, trade);

			// Take must succeed while credit is disabled.
			assertEquals("Undo Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);

			// undo prebook
			CreditWorkflowMessage cwm1 = creditMgr.undoBilateralCredit(lpLe, fiLe, trade);

			assertEquals("Undo Message success status=" + cwm1.getStatus(), cwm1.getStatus(), MessageStatus.FAILURE);

			// The code is read from the first error in the message's error collection.
			assertEquals("Message error.", ((ErrorMessage)cwm1.getErrors().toArray()[0]).getCode(), "CREDIT_LIMIT_WORKFLOW_STATE_UNAVAILABLE");

		}
		catch (Exception e)
		{
			e.printStackTrace();
			fail();
		}
		finally
		{
			// Re-enables all four flags whatever happened, since the other tests expect credit on.
			creditAdminSvc.setCreditEnabled(lpOrg, true);
			creditAdminSvc.setCreditEnabled(lpOrg, lpTpForFi, true);
			creditAdminSvc.setCreditEnabled(fiOrg, true);
			creditAdminSvc.setCreditEnabled(fiOrg, fiTpForLp, true);
		}
	}

	/**
	 * Updates both legs of a swap and checks each date's daily settlement amount moves by that
	 * leg's increase, within a tolerance widened by the EUR/USD spread.
	 */
	public void testCreditUtilizationAmountUpdateOnSwap()
	{
		try
		{
			init(lpUser);

			// remove test data
			removeExistingCreditUtilizationEvents(lpOrg);
			removeExistingCreditUtilizationEvents(fiOrg);

			// enable all credit
			creditAdminSvc.setCreditEnabled(lpOrg, true);
			// Credit is switched on for both sides, at organization and party level, before any
			// limit is set.
			creditAdminSvc.setCreditEnabled(lpOrg, lpTpForFi, true);
			creditAdminSvc.setCreditEnabled(fiOrg, true);
			creditAdminSvc.setCreditEnabled(fiOrg, fiTpForLp, true);

			// define limits
			setCalcAndLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, 1000000.0);
			// All four rules get 1,000,000, with the daily settlement calculator for daily
			// settlement and gross aggregate for gross notional.
			setCalcAndLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 1000000.0);
			setCalcAndLimit(fiOrg, fiTpForLp, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, 1000000.0);
			setCalcAndLimit(fiOrg, fiTpForLp, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 1000000.0);

			CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(
				lpLe, fiLe, CurrencyFactory.getCurrency("EUR"), CurrencyFactory.getCurrency("USD"));

			CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(
				lpLe, fiLe, CurrencyFactory.getCurrency("GBP"), CurrencyFactory.getCurrency("JPY"));

			double nearTradeAmt = 1000.0d;
			double farTradeAmt = 2000.0d;
			// Near leg 1,000 on spot and far leg 2,000 on spot plus 2, both at bidRates[0]; of the
			// four flags only the first is true.
			Trade trade = prepareSwapTrade(nearTradeAmt, farTradeAmt, true, false, false, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], bidRates[0],
				spotDate, spotDate.addDays(2));

			// take bilateral credit
			CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(fiLe, lpLe, trade);

			DealingLimitCollection col = cwm.getCreditLimitCollection();
			log("col=" + col);

			assertEquals("Should have two limits.", col.getDealingLimits().size() == 2, true);

			assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);

			// Near-leg daily amounts are read at spot, far-leg amounts at spot plus 2.
			double availableLpNearLimit = getAvailableCreditLimit(lpTpForFi, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double availableFiNearLimit = getAvailableCreditLimit(fiTpForLp, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

			AmountOfInstrument availableLimit = CreditUtilizationManagerC.getInstance().getAvailableBilateralCreditLimitAmountOfInstrument(
				lpLe, fiLe, spotDate);

			log("availableLpNearLimit=" + availableLpNearLimit + ",availableFiNearLimit=" + availableFiNearLimit + ",availableLimit=" + availableLimit);

			// far
			double availableLpFarLimit = getAvailableCreditLimit(lpTpForFi, spotDate.addDays(2), DAILY_SETTLEMENT_CLASSIFICATION);
			double availableFiFarLimit = getAvailableCreditLimit(fiTpForLp, spotDate.addDays(2), DAILY_SETTLEMENT_CLASSIFICATION);

			log("availableLpFarLimit=" + availableLpFarLimit + ",availableFiFarLimit=" + availableFiFarLimit);

			double nearLegOffset = 1000.0d;
			double farLegOffset = 2000.0d;

			// The near leg becomes 2,000 and the far leg 4,000, increases of 1,000 and 2,000.
			updateSwapTradeAmount(trade, nearTradeAmt + nearLegOffset, farTradeAmt + farLegOffset, true, false);

			// Requires a spot conversion element for EUR/USD; the spread is taken from its offer
			// and bid spot rates.
			FXMarketDataElement fxMde = staticMds.findSpotConversionMarketDataElement(CurrencyFactory.getCurrency("EUR"), CurrencyFactory.getCurrency("USD"),
				true);

			double spread = fxMde.getFXPrice().getOfferFXRate().getSpotRate() - fxMde.getFXPrice().getBidFXRate().getSpotRate();
			// The tolerance grows by the new far amount times the spread. Example: 4,000 × 0.0002
			// = 0.8 added to CREDIT_CALCULATION_MINIMUM.
			double spreadOffset = (farTradeAmt + farLegOffset) * spread;
			log("spreadOffset=" + spreadOffset);

			// update bilateral credit
			CreditWorkflowMessage cwm2 = creditMgr.updateBilateralCreditUtilizationAmount(fiLe, lpLe, trade);

			assertEquals("Undo Message success status=" + cwm2.getStatus(), cwm2.getStatus(), MessageStatus.SUCCESS);

			double availableLpNearLimit1 = getAvailableCreditLimit(lpTpForFi, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double availableFiNearLimit1 = getAvailableCreditLimit(fiTpForLp, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

			AmountOfInstrument availableLimit1 = CreditUtilizationManagerC.getInstance().getAvailableBilateralCreditLimitAmountOfInstrument(
				lpLe, fiLe, spotDate);

			log("availableLpNearLimit1=" + availableLpNearLimit1 + ",availableFiNearLimit1=" + availableFiNearLimit1 + ",availableLimit1=" +
				availableLimit1);

			// Near amounts must fall by about 1,000: before − after − 1,000 within the widened
			// tolerance.
			assertEquals("availableLpNearLimit should not be same.",
				Math.abs(availableLpNearLimit - availableLpNearLimit1 - nearLegOffset) < CREDIT_CALCULATION_MINIMUM + spreadOffset, true);

			assertEquals("availableFiLimit should not be same.", 
				Math.abs(availableFiNearLimit - availableFiNearLimit1 - nearLegOffset) < CREDIT_CALCULATION_MINIMUM + spreadOffset, true);

			// far
			double availableLpFarLimit1 = getAvailableCreditLimit(lpTpForFi, spotDate.addDays(2), DAILY_SETTLEMENT_CLASSIFICATION);
			double availableFiFarLimit1 = getAvailableCreditLimit(fiTpForLp, spotDate.addDays(2), DAILY_SETTLEMENT_CLASSIFICATION);

			log("availableLpFarLimit1=" + availableLpFarLimit1 + ",availableFiFarLimit1=" + availableFiFarLimit1);

			// Far amounts must fall by about 2,000 on spot plus 2.
			assertEquals("availableLpFarLimit should not be same.",
				Math.abs(availableLpFarLimit - availableLpFarLimit1 - farLegOffset) < CREDIT_CALCULATION_MINIMUM + spreadOffset, true);

			assertEquals("availableFiFarLimit should not be same.",
				Math.abs(availableFiFarLimit - availableFiFarLimit1 - farLegOffset) < CREDIT_CALCULATION_MINIMUM + spreadOffset, true);

			// The bilateral amount at spot only has to change.
			assertEquals(
				"availableLimit should not be same.",
				Math.abs(availableLimit.getAmount() - availableLimit1.getAmount()) > CREDIT_CALCULATION_MINIMUM,
				true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			fail();
		}
		finally
		{
			removeCreditLimitSubscriptions(lpLe, lpTpForFi);
			removeCreditLimitSubscriptions(fiLe, fiTpForLp);
		}
	}

	/**
	 * Replaces a 1,000 trade's utilization with two separate 200 fills and expects each side to
	 * regain 600.
	 */
	public void testMultiFillCreditUtilizationExclTradeInDealCollection()
	{
		try
		{
			init(lpUser);

			// remove test data
			removeExistingCreditUtilizationEvents(lpOrg);
			removeExistingCreditUtilizationEvents(fiOrg);

			// define limits
			creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, 10000000.0,
				CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));

			// Gross notional uses the gross aggregate calculator at 20,000,000; daily settlement
			// keeps the 10,000,000 set just above.
			setCalcAndLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 20000000.0);

			CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(
				lpLe, fiLe, CurrencyFactory.getCurrency("EUR"), CurrencyFactory.getCurrency("USD"));

			CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(
				lpLe, fiLe, CurrencyFactory.getCurrency("GBP"), CurrencyFactory.getCurrency("JPY"));

			// the original trade is excluded from the fill trade collection
			double tradeAmt = 1000.0d;
			// originalTrade is taken first and passed to the update, but is not one of the fills.
			Trade originalTrade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate);

			// take bilateral credit
			CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(fiLe, lpLe, originalTrade);

			DealingLimitCollection col = cwm.getCreditLimitCollection();
			log("col=" + col);

			assertEquals("Should have two limits.", col.getDealingLimits().size() == 2, true);

			assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);

			double avaliableLpAggLimit = getAvailableCreditLimit(lpTpForFi, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double avaliableFiAggLimit = getAvailableCreditLimit(fiTpForLp, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

			AmountOfInstrument availableLpLimit = CreditUtilizationManagerC.getInstance().getAvailableLimitAmountOfInstrument(
				lpLe, lpTpForFi, fiOrg, spotDate);

			AmountOfInstrument availableFiLimit = CreditUtilizationManagerC.getInstance().getAvailableLimitAmountOfInstrument(
				fiLe, fiTpForLp, lpOrg, spotDate);

			AmountOfInstrument availableLimit = CreditUtilizationManagerC.getInstance().getAvailableBilateralCreditLimitAmountOfInstrument(
				lpLe, fiLe, spotDate);

			log("availableLpLimit=" + availableLpLimit + ",availableFiLimit=" + availableFiLimit + ",availableLimit=" + availableLimit);
			log("avaliableLpAggLimit=" + avaliableLpAggLimit + ",avaliableFiAggLimit=" + avaliableFiAggLimit);

			double fillAmt1 = 200.0d;
			double fillAmt2 = 200.0d;

			// Two new 200 trades on the same pair, party and date stand for the fills.
			Trade fillTrade1 = prepareSingleLegTrade(fillAmt1, true, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate);
			Trade fillTrade2 = prepareSingleLegTrade(fillAmt2, true, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate);

			Collection<Trade> fillTradeColl = new ArrayList<Trade>();
			fillTradeColl.add(fillTrade1);
			fillTradeColl.add(fillTrade2);

			// update bilateral credit
			CreditWorkflowMessage cwm2 = creditMgr.updateBilateralMultiFillCredit(fiLe, lpLe, originalTrade, fillTradeColl);

			assertEquals("Undo Message success status=" + cwm2.getStatus(), cwm2.getStatus(), MessageStatus.SUCCESS);

			// assert credit utilization
			double avaliableLpAggLimit1 = getAvailableCreditLimit(lpTpForFi, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double avaliableFiAggLimit1 = getAvailableCreditLimit(fiTpForLp, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

			AmountOfInstrument availableLpLimit1 = CreditUtilizationManagerC.getInstance().getAvailableLimitAmountOfInstrument(
				lpLe, lpTpForFi, fiOrg, spotDate);

			AmountOfInstrument availableFiLimit1 = CreditUtilizationManagerC.getInstance().getAvailableLimitAmountOfInstrument(
				fiLe, fiTpForLp, lpOrg, spotDate);

			AmountOfInstrument availableLimit1 = CreditUtilizationManagerC.getInstance().getAvailableBilateralCreditLimitAmountOfInstrument(
				lpLe, fiLe, spotDate);

			log("availableLpLimit1=" + availableLpLimit1 + ",availableFiLimit1=" + availableFiLimit1 + ",availableLimit1=" +
				availableLimit1);

			log("avaliableLpAggLimit1=" + avaliableLpAggLimit1 + ",avaliableFiAggLimit1=" +
				avaliableFiAggLimit1);

			assertEquals("availableLpLimit should not be same.",
				Math.abs(availableLpLimit.getAmount() - availableLpLimit1.getAmount()) > CREDIT_CALCULATION_MINIMUM, true);

			assertEquals("availableFiLimit should not be same.",
				Math.abs(availableFiLimit.getAmount() - availableFiLimit1.getAmount()) > CREDIT_CALCULATION_MINIMUM, true);

			assertEquals(
				"availableLimit should not be same.",
				Math.abs(availableLimit.getAmount() - availableLimit1.getAmount()) > CREDIT_CALCULATION_MINIMUM,
				true);

			// Expected after = before + (1,000 − 200 − 200) = before + 600; for example 9,999,000
			// becomes 9,999,600.
			assertEquals(
				"availableLpLimit should not be same.",
				Math.abs(availableLpLimit.getAmount() + (tradeAmt - fillAmt1 - fillAmt2) - availableLpLimit1.getAmount()) < CREDIT_CALCULATION_MINIMUM,
				true);

			assertEquals(
				"availableFiLimit should not be same.",
				Math.abs(availableFiLimit.getAmount() + (tradeAmt - fillAmt1 - fillAmt2) - availableFiLimit1.getAmount()) < CREDIT_CALCULATION_MINIMUM,
				true);

		}
		catch (Exception e)
		{
			e.printStackTrace();
			fail();
		}
		finally
		{
			removeCreditLimitSubscriptions(lpLe, lpTpForFi);
			removeCreditLimitSubscriptions(fiLe, fiTpForLp);
		}
	}

	/**
	 * Same 600 release, but originalTrade itself is cut to 200 and listed as one of the two fills.
	 */
	public void testMultiFillCreditUtilizationInclTradeInDealCollection()
	{
		try
		{
			init(lpUser);

			// remove test data
			removeExistingCreditUtilizationEvents(lpOrg);
			removeExistingCreditUtilizationEvents(fiOrg);

			// define limits
			creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, 10000000.0,
				CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));

			setCalcAndLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 20000000.0);

			CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(
				lpLe, fiLe, CurrencyFactory.getCurrency("EUR"), CurrencyFactory.getCurrency("USD"));

			CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(
				lpLe, fiLe, CurrencyFactory.getCurrency("GBP"), CurrencyFactory.getCurrency("JPY"));

			double tradeAmt = 1000.0d;
			Trade originalTrade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate);

			// take bilateral credit
			CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(fiLe, lpLe, originalTrade);

			DealingLimitCollection col = cwm.getCreditLimitCollection();
			log("col=" + col);

			assertEquals("Should have two limits.", col.getDealingLimits().size() == 2, true);

			assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);

			double avaliableLpAggLimit = getAvailableCreditLimit(lpTpForFi, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double avaliableFiAggLimit = getAvailableCreditLimit(fiTpForLp, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

			AmountOfInstrument availableLpLimit = CreditUtilizationManagerC.getInstance().getAvailableLimitAmountOfInstrument(
				lpLe, lpTpForFi, fiOrg, spotDate);

			AmountOfInstrument availableFiLimit = CreditUtilizationManagerC.getInstance().getAvailableLimitAmountOfInstrument(
				fiLe, fiTpForLp, lpOrg, spotDate);

			AmountOfInstrument availableLimit = CreditUtilizationManagerC.getInstance().getAvailableBilateralCreditLimitAmountOfInstrument(
				lpLe, fiLe, spotDate);

			log("availableLpLimit=" + availableLpLimit + ",availableFiLimit=" + availableFiLimit + ",availableLimit=" + availableLimit);
			log("avaliableLpAggLimit=" + avaliableLpAggLimit + ",avaliableFiAggLimit=" + avaliableFiAggLimit);

			double fillAmt1 = 200.0d;
			double fillAmt2 = 200.0d;

			// Changes originalTrade in place to 200 so it counts as the first fill.
			updateTradeAmount(originalTrade, fillAmt1, true, false);

			Trade fillTrade1 = prepareSingleLegTrade(fillAmt2, true, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate);

			Collection<Trade> fillTradeColl = new ArrayList<Trade>();
			// The collection holds the resized originalTrade and one new 200 trade.
			fillTradeColl.add(originalTrade);
			fillTradeColl.add(fillTrade1);

			// update bilateral credit
			CreditWorkflowMessage cwm2 = creditMgr.updateBilateralMultiFillCredit(fiLe, lpLe, originalTrade, fillTradeColl);

			assertEquals("Undo Message success status=" + cwm2.getStatus(), cwm2.getStatus(), MessageStatus.SUCCESS);

			// assert credit utilization
			double avaliableLpAggLimit1 = getAvailableCreditLimit(lpTpForFi, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			double avaliableFiAggLimit1 = getAvailableCreditLimit(fiTpForLp, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

			AmountOfInstrument availableLpLimit1 = CreditUtilizationManagerC.getInstance().getAvailableLimitAmountOfInstrument(
				lpLe, lpTpForFi, fiOrg, spotDate);

			AmountOfInstrument availableFiLimit1 = CreditUtilizationManagerC.getInstance().getAvailableLimitAmountOfInstrument(
				fiLe, fiTpForLp, lpOrg, spotDate);

			AmountOfInstrument availableLimit1 = CreditUtilizationManagerC.getInstance().getAvailableBilateralCreditLimitAmountOfInstrument(
				lpLe, fiLe, spotDate);

			log("availableLpLimit1=" + availableLpLimit1 + ",availableFiLimit1=" + availableFiLimit1 + ",availableLimit1=" +
				availableLimit1);

			log("avaliableLpAggLimit1=" + avaliableLpAggLimit1 + ",avaliableFiAggLimit1=" + avaliableFiAggLimit1);

			assertEquals(
				"availableLpLimit should not be same.",
				Math.abs(availableLpLimit.getAmount() - availableLpLimit1.getAmount()) > CREDIT_CALCULATION_MINIMUM,
				true);

			assertEquals(
				"availableFiLimit should not be same.",
				Math.abs(availableFiLimit.getAmount() - availableFiLimit1.getAmount()) > CREDIT_CALCULATION_MINIMUM,
				true);

			assertEquals(
				"availableLimit should not be same.",
				Math.abs(availableLimit.getAmount() - availableLimit1.getAmount()) > CREDIT_CALCULATION_MINIMUM,
				true);

			// Same expectation as the excluding case: before + 600 within
			// CREDIT_CALCULATION_MINIMUM.
			assertEquals(
					"availableLpLimit should not be same.",
					Math.abs(availableLpLimit.getAmount() + (tradeAmt - fillAmt1 - fillAmt2) - availableLpLimit1.getAmount()) < CREDIT_CALCULATION_MINIMUM,
					true);

				assertEquals(
					"availableFiLimit should not be same.",
					Math.abs(availableFiLimit.getAmount() + (tradeAmt - fillAmt1 - fillAmt2) - availableFiLimit1.getAmount()) < CREDIT_CALCULATION_MINIMUM,
					true);

		}
		catch (Exception e)
		{
			e.printStackTrace();
			fail();
		}
		finally
		{
			removeCreditLimitSubscriptions(lpLe, lpTpForFi);
			removeCreditLimitSubscriptions(fiLe, fiTpForLp);
		}
	}
	/**
	 * Check to ensure multifill work flows work as expected when the multifill
	 * update runs inside an external transaction.
	 */
	public void testMultiFillCreditUtilizationInclTradeInDealCollectionExternalTx() {
		// Only the multi-fill update runs inside the outer transaction; the take and the first
		// snapshots happen before it opens.
		try {
			init(lpUser);
			// Remove exisiting events
			removeExistingCreditUtilizationEvents(lpOrg);
			removeExistingCreditUtilizationEvents(fiOrg);
			creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION,
					10000000, CreditUtilC.getCounterpartyCreditLimitCurrency(
							lpOrg, fiOrg, lpTpForFi));
			// Set Gross USD amount limits for EUR/USD and GBP/JPY subscribe with
			// both the pairs
			setCalcAndLimit(lpOrg, lpTpForFi,
					GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR, 20000000);
			CreditUtilizationManagerC.getInstance()
					.subscribeBilateralCreditLimitUpdate(lpLe, fiLe,
							CurrencyFactory.getCurrency("EUR"),
							CurrencyFactory.getCurrency("USD"));
			CreditUtilizationManagerC.getInstance()
					.subscribeBilateralCreditLimitUpdate(lpLe, fiLe,
							CurrencyFactory.getCurrency("GBP"),
							CurrencyFactory.getCurrency("JPY"));
			double tradeAmt = 1000;
			Trade originalTrade = prepareSingleLegTrade(tradeAmt, true, false,
					"EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate);
			CreditWorkflowMessage cwm = creditMgr
					.takeBilateralCredit(fiLe, lpLe, originalTrade);
			DealingLimitCollection col = cwm.getCreditLimitCollection();
			log("col=" + col);
			assertEquals("Should have two limits.", col.getDealingLimits()
					.size() == 2, true);
			assertEquals("Message success status=" + cwm.getStatus(),
					cwm.getStatus(), MessageStatus.SUCCESS);
			double avaliableLpAggLimit = getAvailableCreditLimit(lpTpForFi,
					spotDate,
					GROSS_NOTIONAL_CLASSIFICATION);
			double avaliableFiAggLimit = getAvailableCreditLimit(fiTpForLp,
					spotDate,
					GROSS_NOTIONAL_CLASSIFICATION);
			AmountOfInstrument availableLpLimit = CreditUtilizationManagerC.getInstance()
					.getAvailableLimitAmountOfInstrument(lpLe, lpTpForFi,
							fiOrg, spotDate);
			AmountOfInstrument availableFiLimit = CreditUtilizationManagerC.getInstance()
					.getAvailableLimitAmountOfInstrument(fiLe, fiTpForLp,
							lpOrg, spotDate);
			AmountOfInstrument availableLimit = CreditUtilizationManagerC.getInstance()
					.getAvailableBilateralCreditLimitAmountOfInstrument(lpLe,
							fiLe, spotDate);
			log("availableLpLimit=" + availableLpLimit + ",availableFiLimit="
					+ availableFiLimit + ",availableLimit=" + availableLimit);
			log("avaliableLpAggLimit=" + avaliableLpAggLimit
					+ ",avaliableFiAggLimit=" + avaliableFiAggLimit);

			double fillAmt1 = 200;
			double fillAmt2 = 200;
			// Create multi fill trades
			updateTradeAmount(originalTrade, fillAmt1, true, false);
			// The second fill is a new 200 trade, while originalTrade, already cut to 200, is the
			// first.
			Trade fillTrade1 = prepareSingleLegTrade(fillAmt2, true, false,
					"EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate);
			Collection<Trade> fillTradeColl = new ArrayList<Trade>();
			fillTradeColl.add(originalTrade);
			fillTradeColl.add(fillTrade1);
			// The transaction opens just before the update and is committed straight after it,
			// before any read.
			IdcTransaction tx = initTransaction(true);
			CreditWorkflowMessage cwm2 = creditMgr
					.updateBilateralMultiFillCredit(fiLe, lpLe, originalTrade,
							fillTradeColl);
			// The commit comes before the status check and the reads, so the figures reflect the
			// committed update.
			commitTransaction(tx);
			assertEquals("Undo Message success status=" + cwm2.getStatus(),
					cwm2.getStatus(), MessageStatus.SUCCESS);
			
			double avaliableLpAggLimit1 = getAvailableCreditLimit(lpTpForFi,
					spotDate,
					GROSS_NOTIONAL_CLASSIFICATION);
			double avaliableFiAggLimit1 = getAvailableCreditLimit(fiTpForLp,
					spotDate,
					GROSS_NOTIONAL_CLASSIFICATION);
			AmountOfInstrument availableLpLimit1 = CreditUtilizationManagerC.getInstance()
					.getAvailableLimitAmountOfInstrument(lpLe, lpTpForFi,
							fiOrg, spotDate);
			AmountOfInstrument availableFiLimit1 = CreditUtilizationManagerC.getInstance()
					.getAvailableLimitAmountOfInstrument(fiLe, fiTpForLp,
							lpOrg, spotDate);
			AmountOfInstrument availableLimit1 = CreditUtilizationManagerC.getInstance()
					.getAvailableBilateralCreditLimitAmountOfInstrument(lpLe,
							fiLe, spotDate);
			log("availableLpLimit1=" + availableLpLimit1 + ",availableFiLimit1="
					+ availableFiLimit1 + ",availableLimit1=" + availableLimit1);
			log("avaliableLpAggLimit1=" + avaliableLpAggLimit1
					+ ",avaliableFiAggLimit1=" + avaliableFiAggLimit1);
			assertEquals("availableLpLimit should not be same.",
					Math.abs(availableLpLimit.getAmount()
							- availableLpLimit1.getAmount()) > CREDIT_CALCULATION_MINIMUM,
					true);
			assertEquals("availableFiLimit should not be same.",
					Math.abs(availableFiLimit.getAmount()
							- availableFiLimit1.getAmount()) > CREDIT_CALCULATION_MINIMUM,
					true);
			assertEquals("availableLimit should not be same.",
					Math.abs(availableLimit.getAmount()
							- availableLimit1.getAmount()) > CREDIT_CALCULATION_MINIMUM,
					true);
			// Same before + 600 expectation after the commit.
			assertEquals(
					"availableLpLimit should not be same.",
					Math.abs(availableLpLimit.getAmount()
							+ (tradeAmt - fillAmt1 - fillAmt2)
							- availableLpLimit1.getAmount()) < CREDIT_CALCULATION_MINIMUM,
					true);
			assertEquals(
					"availableFiLimit should not be same.",
					Math.abs(availableFiLimit.getAmount()
							+ (tradeAmt - fillAmt1 - fillAmt2)
							- availableFiLimit1.getAmount()) < CREDIT_CALCULATION_MINIMUM,
					true);
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		} finally {
			// unsubscribe for bilateral limit calculation
			removeCreditLimitSubscriptions(lpLe, lpTpForFi);
			removeCreditLimitSubscriptions(fiLe, fiTpForLp);
		}
	}
	
	/**
	 * Checks credit utilization updates depending on whether memory-only updates
	 * and periodic persistence are enabled in the configMBean.
	 */
	public void testInMemoryCreditUtilizationUpdate() {
		// Two takes of 1,000, then which checks run depends on two switches read from configMBean.
		try {
			init(lpUser);
			removeExistingCreditUtilizationEvents(lpOrg);
			removeExistingCreditUtilizationEvents(fiOrg);
			// Test gross exposure counterparty limit
			setCalcAndLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR, 2000000);
			// Daily 1,000,000 and gross 2,000,000 leave room for both takes.
			setCalcAndLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION,
					DAILY_SETTLEMENT_LIMIT_CALCULATOR, 1000000);
			double tradeAmt = 1000;
			Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD",
					lpOrg, lpTpForFi, bidRates[0], spotDate);

			CreditWorkflowMessage cwm = creditMgr
					.takeCredit(trade, lpLe, fiOrg, lpTpForFi);
			assertEquals("Message success status=" + cwm.getStatus(),
					cwm.getStatus(), MessageStatus.SUCCESS);
			// A second identical trade, so two takes accumulate on the same rules.
			Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD",
					lpOrg, lpTpForFi, bidRates[0], spotDate);
			CreditWorkflowMessage cwm1 = creditMgr
					.takeCredit(trade1, lpLe, fiOrg, lpTpForFi);
			assertEquals("Message success status=" + cwm1.getStatus(),
					cwm1.getStatus(), MessageStatus.SUCCESS);
			// Memory-only updates on: persistence is checked only when periodic persistence is
			// also on, and nothing is checked otherwise. Memory-only off: the events are validated
			// at once.
			if (configMBean.isCreditUtilizationMemoryOnlyUpdateEnabled()) {
				if (configMBean
						.isCreditUtilizationPeriodicPersistenceEnabled()) {
					// Check persistence after twice the persistence period
					sleepFor(configMBean.getCreditUtilizationPersistencePeriod()*2L);
					// Runs after a wait of twice the persistence period. Example: a 1,000 ms
					// period gives a 2,000 ms wait. Only the first message's events are checked.
					for (CreditUtilizationEvent cue : cwm
							.getCreditUtilizationEvents()) {
						checkCreditUtilizationPersistence(cue);
					}
				} 
			} else {
				// Check immediately
				validateCreditUtilizationEvents(cwm);
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
	}

	/**
	 * Logs utilizations and available amounts before a take, right after it, and 5 seconds later;
	 * only the success status is asserted.
	 */
	public void testSimpleCreditWorkflow() {
		try {
			init(lpUser);
			// Remove current credit utilization events
			removeExistingCreditUtilizationEvents(lpOrg);
			removeExistingCreditUtilizationEvents(fiOrg);
			double tradeAmt = 1000;
			Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD",
					lpOrg, lpTpForFi, bidRates[0], spotDate);
			// Utilizations for LP toward FI at spot; the last argument is 1 here and 2 in the
			// later query.
			Collection<CreditUtilization> creditUtils = CreditUtilizationManagerC.getInstance()
			.getCreditUtilizations(lpLe, fiOrg, lpTpForFi, spotDate, 1);
			for (CreditUtilization cu : creditUtils) {
				log("credit util before credit take=" + cu + ",usedAmt=" + cu.getUsedAmount() + ",availableAmt=" + cu.getAvailableMarginReserveAmount());
			}
			double availableAmtBeforeCreditTake = getAvailableCreditLimit(lpTpForFi, spotDate);
			log("creditUtils=" + creditUtils + ",availableAmtBeforeCreditTake=" + availableAmtBeforeCreditTake);
			CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, fiOrg,
					lpTpForFi);
			for (CreditUtilizationEvent cue : cwm.getCreditUtilizationEvents()) {
				log("credit util from the workflow message=" + cue.getCreditUtilization() + ",usedAmt=" + cue.getCreditUtilization().getUsedAmount() + ",availableAmt=" + cue.getCreditUtilization().getAvailableMarginReserveAmount());
			}
			Collection<CreditUtilization> creditUtilsAfter = CreditUtilizationManagerC.getInstance()
			.getCreditUtilizations(lpLe, fiOrg, lpTpForFi, spotDate, 1);
			double availableAmtAfterCreditTake = getAvailableCreditLimit(lpTpForFi, spotDate);
			log("creditUtilsAfter=" + creditUtilsAfter + ",availableAmtAfterCreditTake=" + availableAmtAfterCreditTake);
			for (CreditUtilization cu : creditUtilsAfter) {
				log("credit util after credit take=" + cu + ",usedAmt=" + cu.getUsedAmount() + ",availableAmt=" + cu.getAvailableMarginReserveAmount());
			}
			assertEquals("Message success status=" + cwm.getStatus(),
					cwm.getStatus(), MessageStatus.SUCCESS);
			// Five-second pause before the third snapshot.
			sleepFor(5000);
			Collection<CreditUtilization> creditUtilsAfterPeriodicUpdate = CreditUtilizationManagerC.getInstance()
			.getCreditUtilizations(lpLe, fiOrg, lpTpForFi, spotDate, 2);
			for (CreditUtilization cu : creditUtilsAfterPeriodicUpdate) {
				log("credit util after periodic update=" + cu + ",usedAmt=" + cu.getUsedAmount() + ",availableAmt=" + cu.getAvailableMarginReserveAmount());
			}
			double availableAmtAfterPeriodicUpdate = getAvailableCreditLimit(lpTpForFi, spotDate);
			log("creditUtilsAfterPeriodicUpdate=" + creditUtilsAfterPeriodicUpdate + ",availableAmtAfterPeriodicUpdate=" + availableAmtAfterPeriodicUpdate);
		} catch (Exception e) {
			fail();
			e.printStackTrace();
		}
	}

	/**
	 * Ensure that trading can be suspended with each counterparty
	 */
	public void testTradingSuspension() {
		// With daily 1,000,000, gross 2,000,000 and suspension 90, a trade 200 over the daily
		// limit must fail while one equal to it succeeds and is then undone.
		try {
			init(lpUser);
			// Remove current credit utilization events
			removeExistingCreditUtilizationEvents(lpOrg);
			removeExistingCreditUtilizationEvents(fiOrg);
			// Test gross exposure counterparty limit
			double newDailyLimit = 1000000;
			double newGrossLimit = 2000000;
			setCalcAndLimit(lpOrg, lpTpForFi,
					DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR, newDailyLimit);
			setCalcAndLimit(lpOrg, lpTpForFi,
					GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR, newGrossLimit);

			double newSuspensionPercentage = 90;
			// Suspension 90 is stored on the LP-to-FI rule and stays there after this test.
			creditAdminSvc.setSuspensionPercentage(lpOrg, lpTpForFi,
					newSuspensionPercentage);

			// 1,000,000 + 200 = 1,000,200, just over the daily limit.
			double tradeAmt = newDailyLimit + 200;
			Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD",
					lpOrg, lpTpForFi, bidRates[0], spotDate);

			CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, fiOrg,
					lpTpForFi);
			assertEquals("Message success status=" + cwm.getStatus(),
					cwm.getStatus(), MessageStatus.FAILURE);
			// Exactly the daily limit, 1,000,000.
			double newTradeAmt = newDailyLimit;
			Trade trade1 = prepareSingleLegTrade(newTradeAmt, true, false,
					"EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate);
			CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe,
					fiOrg, lpTpForFi);
			assertEquals("Message success status=" + cwm1.getStatus(),
					cwm1.getStatus(), MessageStatus.SUCCESS);
			// Undo releases the accepted trade so later tests on this relationship start without
			// it.
			creditMgr.undoCredit(trade1, lpLe, fiOrg, lpTpForFi);
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
	}

	/**
	 * Test if the Credit Relationships changes works properly.
	 */
	public void testCreditRelationshipChanges() {
		// Removing the credit relationship must turn credit off in the cache, and establishing it
		// again must turn it back on.
		try {
			init(lpUser);
			// Remove current credit utilization events
			removeExistingCreditUtilizationEvents(lpOrg);
			removeExistingCreditUtilizationEvents(fiOrg);
			creditAdminSvc.setCreditEnabled(lpOrg, true);
			creditAdminSvc.setCreditEnabled(lpOrg, lpTpForFi, true);
			creditAdminSvc.setCreditEnabled(fiOrg, true);
			creditAdminSvc.setCreditEnabled(fiOrg, fiTpForLp, true);
			// Set daily settlement and gross notional limits on both sides
			setCalcAndLimit(lpOrg, lpTpForFi,
					DAILY_SETTLEMENT_CLASSIFICATION,
					DAILY_SETTLEMENT_LIMIT_CALCULATOR, 1000000);
			setCalcAndLimit(lpOrg, lpTpForFi,
					GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR, 1000000);
			setCalcAndLimit(fiOrg, fiTpForLp,
					DAILY_SETTLEMENT_CLASSIFICATION,
					DAILY_SETTLEMENT_LIMIT_CALCULATOR, 1000000);
			setCalcAndLimit(fiOrg, fiTpForLp,
					GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR, 1000000);
			// Both directions are removed, though only LP toward FI is checked.
			creditAdminSvc.removeCreditRelationship(lpOrg, lpTpForFi);
			creditAdminSvc.removeCreditRelationship(fiOrg, fiTpForLp);
			// The check reads the enabled state from the utilization cache held by the manager.
			CreditUtilizationCache creditCache = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache();
			boolean isCreditEnabled = creditCache.isCreditEnabled(lpOrg, lpTpForFi);
			assertEquals("With no trading relation creditEnable should be false.",
					false, isCreditEnabled);
			// Only the LP side is restored here; the finally block establishes both.
			creditAdminSvc.establishCreditRelationship(lpOrg, lpTpForFi);
			boolean isCreditEnabledAfterReinit = creditCache.isCreditEnabled(
							lpOrg, lpTpForFi);
			assertEquals("After trading relation set and reinit creditEnable should be true.",
					true, isCreditEnabledAfterReinit);
		} catch (Exception e) {
			fail("testCreditRelationshipChanges", e);
		} finally {
			// Re-add the relationship
			creditAdminSvc.establishCreditRelationship(lpOrg, lpTpForFi);
			creditAdminSvc.establishCreditRelationship(fiOrg, fiTpForLp);
		}
	}

	/**
	 * Check to ensure a breach of less severe (Gross Aggregate consider) can be succeded
	 * with the Netting calculators.
	 */
	public void testCreditSuccessWIthLessSevereBreach() {

		// For each aggregate netting methodology: use 95 percent of a 10,000,000 limit, cut the
		// limit to 8,000,000 so available turns negative, then send a 1,000,000 trade that only a
		// netting calculator may accept.
		try {
			init(lpUser);
			// Remove current credit utilization events
			removeExistingCreditUtilizationEvents(lpOrg);
			removeExistingCreditUtilizationEvents(fiOrg);
			double limit = 10000000; // 10 million
			// The calculators to loop over come from CreditUtilC.
			Collection<CreditUtilizationCalculator> supportedCalcs = CreditUtilC
					.getSupportedAggregateNettingMethodologies();
			// Daily settlement gets its own calculator and 10,000,000 once, before the loop.
			setCalcAndLimit(
					lpOrg,
					lpTpForFi,
					DAILY_SETTLEMENT_CLASSIFICATION,
					DAILY_SETTLEMENT_LIMIT_CALCULATOR, limit);
			for (CreditUtilizationCalculator calculator : supportedCalcs) {
				log("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$ Test credit limit breach for " + calculator);
				// Each pass clears events so exposure from earlier passes does not carry over.
				removeExistingCreditUtilizationEvents(lpOrg);
				removeExistingCreditUtilizationEvents(fiOrg);
				limit = 10000000; // 10 million
				// The classification comes from the calculator, so each pass sets the limit on the
				// rule that calculator belongs to.
				setCalcAndLimit(
						lpOrg,
						lpTpForFi,
						CreditUtilC.getCreditLimitClassification(calculator),
						calculator, limit);
				// Suspension 100 is set on every pass before its first trade.
				creditAdminSvc.setSuspensionPercentage(lpOrg, lpTpForFi, 100.0);
				double availableAmtBeforeCreditTake = getAvailableCreditLimit(lpTpForFi, spotDate);
				log("****************** availableAmtBeforeCreditTake="
						+ availableAmtBeforeCreditTake);
				double tradeAmt =  limit;
				// 0.95 × 10,000,000 = 9,500,000, which fits under the limit.
				Trade trade = prepareSingleLegTrade(tradeAmt*0.95, true, false,
						"EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate);
				CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe,
						fiOrg, lpTpForFi);
				// Exposure will be 9.5 million
				assertEquals("Message success status=" + cwm.getStatus(),
						cwm.getStatus(), MessageStatus.SUCCESS);
			
				double availableAmtAfterCreditTake = getAvailableCreditLimit(
						lpTpForFi, spotDate);
				log("availableAmtAfterCreditTake="+availableAmtAfterCreditTake);
				// Lowered to 8,000,000 while 9,500,000 is in use.
				limit = 8000000; // 8 million
				setCalcAndLimit(
						lpOrg,
						lpTpForFi,
						CreditUtilC.getCreditLimitClassification(calculator),
						calculator, limit);
				double availableAmtAfterLimitChangeBeforeCredit =  getAvailableCreditLimit(lpTpForFi, spotDate);
				log("availableAmtAfterLimitChangeBeforeCredit="+availableAmtAfterLimitChangeBeforeCredit);
				// Example for a gross calculation: 8,000,000 − 9,500,000 = −1,500,000, below zero
				// as required.
				assertEquals("After the limit change, the available should be negative.",
						availableAmtAfterLimitChangeBeforeCredit < 0,
						true);
				tradeAmt =  1000000;
				// 1,000,000 EUR/USD with the third argument true, unlike the first trade of the
				// pass.
				trade = prepareSingleLegTrade(tradeAmt, true, true,
						"EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate);
				cwm = creditMgr.takeCredit(trade, lpLe,
						fiOrg, lpTpForFi);
				double availableAmtAfterLimitChangeAfterCredit =  getAvailableCreditLimit(lpTpForFi, spotDate);
				log("availableAmtAfterLimitChangeAfterCredit="+availableAmtAfterLimitChangeAfterCredit);
				// Netting calculators: success is expected only if the second trade raised the
				// available amount, otherwise failure.
				if ( CreditUtilC.isNettingCalculator(calculator) ) {
					log("Nettting calculator used.");
					if (availableAmtAfterLimitChangeAfterCredit > availableAmtAfterLimitChangeBeforeCredit) {
						assertEquals("Message success status=" + cwm.getStatus(),
								cwm.getStatus(), MessageStatus.SUCCESS);
					}
					else {
						assertEquals("Message success status=" + cwm.getStatus(),
								cwm.getStatus(), MessageStatus.FAILURE);						
					}
				}
				else {
					log("No Nettting calculator used. The trade should always reject");
					// Other calculators must reject the trade while available is negative.
					assertEquals("Message success status=" + cwm.getStatus(),
							cwm.getStatus(), MessageStatus.FAILURE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
	}
	/**
	 * Disable credit utilization rules. Test if the credit will be not be
	 * calculated.
	 */
	public void testDisabledCreditLimitRules() {
		// The limits are declared outside the try so the finally block can restore the same
		// amounts.
		double newDailyLimit = 1000000;
		double newGrossLimit = 2000000;
		try {
			init(lpUser);
			// Remove current credit utilization events
			removeExistingCreditUtilizationEvents(lpOrg);
			removeExistingCreditUtilizationEvents(fiOrg);
			// Set credit utilization calculator to null
			setCalcAndLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION,
					null, newDailyLimit);
			// With a null calculator on both rules, take credit must fail.
			setCalcAndLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION,
					null, newGrossLimit);
			// Send a trade
			double tradeAmt = 1000;
			Trade trade = prepareSingleLegTrade(tradeAmt, true, false,
					"EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate);
			CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe,
					fiOrg, lpTpForFi);
			assertEquals("Message failure status=" + cwm.getStatus(),
					cwm.getStatus(), MessageStatus.FAILURE);
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		} finally {
			// Restore the calculators
			setCalcAndLimit(lpOrg, lpTpForFi,
					DAILY_SETTLEMENT_CLASSIFICATION,
					GROSS_DAILY_LIMIT_CALCULATOR, newDailyLimit);
			// Restores gross daily and gross aggregate calculators with the same amounts.
			setCalcAndLimit(lpOrg, lpTpForFi,
					GROSS_NOTIONAL_CLASSIFICATION,
					GROSS_AGGREGATE_LIMIT_CALCULATOR, newGrossLimit);
		}
	}

	/**
	 * A trade valued 10 days before spot must be rejected.
	 */
	public void testObsoleteMaturityDates() {
		try {
			init(lpUser);

			removeExistingCreditUtilizationEvents(lpOrg);
			removeExistingCreditUtilizationEvents(fiOrg);

			double newDailyLimit = 1e6;
			double newGrossLimit = 2e6;
			setCalcAndLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, newDailyLimit);
			setCalcAndLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, newGrossLimit);

			double tradeAmt = 1000.0;

			// take credit on obsolete maturity date
			Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate.subtractDays(10));
			CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, fiOrg, lpTpForFi);
			assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.FAILURE);
		}
		catch (Exception e) {
			e.printStackTrace();
			fail();
		}

	}

	/**
	 * Swap with 1,000 on each leg at spot and spot plus 2: each date's available amount drops by
	 * 2,000, four events are produced, and each utilization's used amount matches its calculator
	 * before and after a refresh.
	 */
	public void testMultiCreditRuleTakeCreditOnSwapTrade() {
		try {
			init(lpUser);

			removeExistingCreditUtilizationEvents(lpOrg);
			removeExistingCreditUtilizationEvents(fiOrg);

			setCalcAndLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 1e6);
			setCalcAndLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 1e6);

			// Available amounts at both leg dates before the take.
			double limitOnNearDate = getAvailableCreditLimit(lpTpForFi, spotDate);
			double limitOnFarDate = getAvailableCreditLimit(lpTpForFi, spotDate.addDays(2));
			log("near date credit limit before take Credit: " + limitOnNearDate);
			log("far date credit limit before take Credit : " + limitOnFarDate);

			double tradeAmt = 1000.0;

			// take credit on a swap trade
			Trade trade = prepareSwapTrade(tradeAmt, tradeAmt, true, false, false, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], bidRates[0], spotDate, spotDate.addDays(2));
			CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, fiOrg, lpTpForFi);

			// the credit limit should be changed correctly on near/far date
			// after take Credit
			double limit1OnNearDate = getAvailableCreditLimit(lpTpForFi, spotDate);
			double limit1OnFarDate = getAvailableCreditLimit(lpTpForFi, spotDate.addDays(2));
			log("near date credit limit  after take Credit : " + limit1OnNearDate + " success : " + cwm.getStatus());
			log("far date credit limit  after take Credit : " + limit1OnFarDate + " success : " + cwm.getStatus());

			assertEquals("success=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);
			// before − after − 1,000 − 1,000 within 1e-5, so each date must lose 2,000. Example:
			// 1,000,000 becomes 998,000.
			assertEquals("1000 was taken :", true, Math.abs(limitOnNearDate - limit1OnNearDate - tradeAmt - tradeAmt) < 1E-5);
			assertEquals("1000 was taken :", true, Math.abs(limitOnFarDate - limit1OnFarDate - tradeAmt - tradeAmt) < 1E-5);
			// 4 credit utilization events. 2 for daily settlement, 2 for gross
			// notional
			log("credit utilization events=" + cwm.getCreditUtilizationEvents());
			// Four events: one per leg for each of the two classifications.
			assertEquals("There should be 4 credit utilization events.", cwm.getCreditUtilizationEvents().size(), 4);
			validateCreditUtilizationEvents(cwm);

			// wait to make sure everything is done.
			sleepFor(2000);

			// refresh all credit utilization and verify the used amounts
			// should
			// be
			// equal to calculated value based on the currency positions
			Set<CreditUtilization> utils = new HashSet<CreditUtilization>(4);
			// The set drops repeats when events share a utilization, so each utilization is
			// checked once.
			for (CreditUtilizationEvent cue : cwm.getCreditUtilizationEvents()) {
				utils.add(cue.getCreditUtilization());
			}
			for (CreditUtilization cu : utils) {
				log("before refresh cu=" + cu + ",ccyPos=" + cu.getCurrencyPositions() + ",cu.usedAmt=" + cu.getUsedAmount());
				// Realtime amount recomputed by the rule's calculator, compared with the stored
				// used amount.
				double realtimeUsed = cu.getCreditLimitRule().getCreditUtilizationCalculator().getRealtimeUtilizationAmount(cu);
				log("before refresh, realtime used amt=" + realtimeUsed + ",usedAmt=" + cu.getUsedAmount());
				assertEquals("before refresh, realtime used amt and used amt should be equal.", Math.abs(realtimeUsed - cu.getUsedAmount()) < 1E-5, true);

				// reset the used amount, then refresh it.
				cu.resetCurrencyPositions("Test", true);
				// Replaces cu with the instance refreshed through a new persistence session after
				// its positions were reset.
				cu = (CreditUtilization) PersistenceFactory.newSession().refreshObject(cu);
				log("after refresh cu=" + cu + ",ccyPos=" + cu.getCurrencyPositions() + ",cu.usedAmt=" + cu.getUsedAmount());

				// verify the used amt is equal to recalculated value after
				// refresh
				double realtimeUsed1 = cu.getCreditLimitRule().getCreditUtilizationCalculator().getRealtimeUtilizationAmount(cu);
				// After the refresh the recomputed and stored amounts must again agree within
				// 1e-5.
				log("after refresh, realtime used amt1=" + realtimeUsed1 + ",usedAmt=" + cu.getUsedAmount());
				assertEquals("after refresh, realtime used amt and used amt should be equal.", Math.abs(realtimeUsed1 - cu.getUsedAmount()) < 1E-5, true);

			}

		}
		catch (Exception e) {
			e.printStackTrace();
			fail();
		}

	}

	/**
	 * Persists a new FX credit utilization event, reads it back with CreditUtilC.readObject and
	 * changes the registered copy in a second transaction; there are no assertions, only an
	 * exception fails it.
	 */
	public void testCreditUtilizationEventReadObject() {
		Collection cues = new ArrayList();
		try {
			init(lpUser);
			// create a FXCreditUtilizationEvent and put it into persistence
			// database.
			IdcTransaction tx = initTransaction(true);
			// Created and registered inside the transaction opened just above, so the 1,000 set on
			// it is written by that commit.
			FXCreditUtilizationEvent cue = (FXCreditUtilizationEvent) CreditLimitFactory.newFXCreditUtilizationEvent().getRegisteredObject();
			cue.setUsedAmount(1000);
			cues.add(cue);
			commitTransaction(tx);

			// get the CreditUtilizationEvent from the collection;
			CreditUtilizationEvent cue1 = (CreditUtilizationEvent) cues.toArray()[0];
			log("cue from cache=" + cue1);
			// readObject receives the instance kept in the collection after the commit.
			CreditUtilizationEvent cue2 = (CreditUtilizationEvent) CreditUtilC.readObject(cue1);
			log("cue after read object=" + cue2);

			// now modify the cue from registered cue
			IdcTransaction tx1 = initTransaction(true);
			// The registered copy in the second transaction receives 2,000 and is committed; the
			// log then shows cue2.
			CreditUtilizationEvent registeredCue = (CreditUtilizationEvent) cue2.getRegisteredObject();
			registeredCue.setUsedAmount(2000);
			commitTransaction(tx1);
			log("cue after commit=" + cue2);

		}
		catch (Exception e) {
			e.printStackTrace();
			fail();
		}
	}

	/**
	 * A 30,000,000 trade exceeds both the 10,000,000 daily and 20,000,000 gross limits, yet take
	 * with the two extra true flags must succeed and publish two limits.
	 */
	public void testBilateralCreditTakeWithExcessCreditUtilizationAllowed() {
		try {
			init(lpUser);

			removeExistingCreditUtilizationEvents(lpOrg);
			removeExistingCreditUtilizationEvents(fiOrg);

			creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, 1.0e7, CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));
			creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, 2.0e7, CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));

			// assumes outstandings are zero

			// register for bilateral credit limit updates
			CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(lpLe, fiLe, CurrencyFactory.getCurrency("EUR"), CurrencyFactory.getCurrency("USD"));
			CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(lpLe, fiLe, CurrencyFactory.getCurrency("GBP"), CurrencyFactory.getCurrency("JPY"));

			// prepare a trade larger than the limits
			Trade trade = prepareSingleLegTrade(3.0e7, true, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate);

			// take the credit
			CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(fiLe, lpLe, trade, true, true);

			// get the credit limits from the message
			DealingLimitCollection col = cwm.getCreditLimitCollection();

			log("col=" + col);

			assertEquals("Should have two limits.", col.getDealingLimits().size() == 2, true);

			assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);
		}
		catch (Exception e) {
			e.printStackTrace();
			fail();
		}
		finally {
			// Clears the subscriptions on both sides whatever the outcome.
			removeCreditLimitSubscriptions(lpLe, lpTpForFi);
			removeCreditLimitSubscriptions(fiLe, fiTpForLp);
		}
	}

	/**
	 * The FI user sends a trade built for the LP-to-FI relationship with fiLe and ddLe; take and
	 * update must fail with INVALID_TRADING_PARTY and undo must fail.
	 */
	public void testBilateralCreditTradingPartyValidation() {
		try {
			// login as a user belonging to FI.
			init(fiUser);

			// The trade names lpOrg and lpTpForFi, while the calls below pair fiLe with ddLe.
			Trade trade = prepareSingleLegTrade(3.0e7, true, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate);

			CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(fiLe, ddLe, trade);

			assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.FAILURE);
			// The code is taken from the first error in the collection.
			assertEquals("Message error.", ((ErrorMessage) cwm.getErrors().toArray()[0]).getCode(), "INVALID_TRADING_PARTY");

			CreditWorkflowMessage cwm1 = creditMgr.undoBilateralCredit(fiLe, ddLe, trade);

			// For undo only the status is checked.
			assertEquals("Message success status=" + cwm1.getStatus(), cwm1.getStatus(), MessageStatus.FAILURE);

			CreditWorkflowMessage cwm2 = creditMgr.updateBilateralCredit(fiLe, ddLe, trade);

			assertEquals("Message success status=" + cwm2.getStatus(), cwm2.getStatus(), MessageStatus.FAILURE);
			assertEquals("Message error.", ((ErrorMessage) cwm2.getErrors().toArray()[0]).getCode(), "INVALID_TRADING_PARTY");
		}
		catch (Exception e) {
			fail("testBilateralCreditTradingPartyValidation", e);
		}
	}

	/**
	 * With a 5D maximum, a trade at spot plus 10 must fail and leave the spot amount unchanged.
	 */
	public void testBilateralCreditMaxTenorValidationFailure() {
		try {
			init(lpUser);

			removeExistingCreditUtilizationEvents(lpOrg);
			removeExistingCreditUtilizationEvents(fiOrg);

			creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, 1e7, CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));
			creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, 2e7, CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));
			creditAdminSvc.setMaximumTenor(lpOrg, lpTpForFi, new Tenor("5D"));

			// assumes outstandings are zero
			double limitBefore = getAvailableCreditLimit(lpTpForFi, spotDate);
			log("credit limit before take Credit: " + limitBefore);

			// prepare a trade beyond the maximum tenor
			Trade trade = prepareSingleLegTrade(1.0e4, true, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate.addDays(10));

			// take the credit, which should fail credit checks
			CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(fiLe, lpLe, trade);

			// check credit limit
			double limitAfter = getAvailableCreditLimit(lpTpForFi, spotDate);
			log("credit limit after take Credit: " + limitAfter);

			assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.FAILURE);

			// Compared at spot, not at the trade's value date.
			assertEquals("The credit limit should not be changed.", true, Math.abs(limitBefore - limitAfter) < 1E-5);

		}
		catch (Exception e) {
			fail("testBilateralCreditMaxTenorValidationFailure", e);
		}
		finally {
			// Clears the maximum tenor whether or not the test passed.
			creditAdminSvc.setMaximumTenor(lpOrg, lpTpForFi, null);
		}
	}

	/**
	 * With a 5D minimum, a trade at spot must fail and leave the spot amount unchanged.
	 */
	public void testBilateralCreditMinTenorValidationFailure() {
		try {
			init(lpUser);

			removeExistingCreditUtilizationEvents(lpOrg);
			removeExistingCreditUtilizationEvents(fiOrg);

			creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, 1e7, CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));
			creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, 2e7, CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));
			creditAdminSvc.setMinimumTenor(lpOrg, lpTpForFi, new Tenor("5D"));

			// assumes outstandings are zero
			double limitBefore = getAvailableCreditLimit(lpTpForFi, spotDate);
			log("credit limit before take Credit: " + limitBefore);

			// prepare a trade below the minimum tenor
			Trade trade = prepareSingleLegTrade(1.0e4, true, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate);

			// take the credit, which should fail credit checks
			CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(fiLe, lpLe, trade);

			// check credit limit
			double limitAfter = getAvailableCreditLimit(lpTpForFi, spotDate);
			log("credit limit after take Credit: " + limitAfter);

			assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.FAILURE);

			assertEquals("The credit limit should not be changed.", true, Math.abs(limitBefore - limitAfter) < 1E-5);

		}
		catch (Exception e) {
			fail("testBilateralCreditMaxTenorValidationFailure", e);
		}
		finally {
			// Clears the minimum tenor afterwards.
			creditAdminSvc.setMinimumTenor(lpOrg, lpTpForFi, null);
		}
	}

	/**
	 * Runs the scenario with credit enabled, pauses 5 seconds, then runs it with credit disabled.
	 */
	public void testBilateralCreditTakeSubscriptionsWithOptimization() {
		try {
			testBilateralCreditTakeSubscriptionsWithOptimization(true);
			Thread.sleep(5000);
			testBilateralCreditTakeSubscriptionsWithOptimization(false);
		}
		catch (Exception e) {
		}
	}

	/**
	 * Subscribes bilateral limits for EUR/USD and USD/CAD and queries available base-currency
	 * limits with a small and a large ticket; with credit enabled only the large request must
	 * change, with credit disabled neither may.
	 */
	private void testBilateralCreditTakeSubscriptionsWithOptimization(boolean creditEnabled) {
		Currency EUR = CurrencyFactory.getCurrency("EUR");
		Currency USD = CurrencyFactory.getCurrency("USD");
		Currency CAD = CurrencyFactory.getCurrency("CAD");
		try {
			init(lpUser);

			removeExistingCreditUtilizationEvents(lpOrg);
			removeExistingCreditUtilizationEvents(fiOrg);
			removeCreditLimitSubscriptions(lpLe, lpTpForFi);
			removeCreditLimitSubscriptions(fiLe, fiTpForLp);

			// The four enable flags follow the parameter and are all set back to true in the
			// finally block.
			creditAdminSvc.setCreditEnabled(lpOrg, creditEnabled);
			creditAdminSvc.setCreditEnabled(lpOrg, lpTpForFi, creditEnabled);
			creditAdminSvc.setCreditEnabled(fiOrg, creditEnabled);
			creditAdminSvc.setCreditEnabled(fiOrg, fiTpForLp, creditEnabled);

			// assumes outstandings are zero
			creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, 1.0e8, CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));
			// Daily 1.0e8 and gross 2.0e8 on the LP side.
			creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, 2.0e8, CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));

			// register for bilateral credit limit updates
			// eurusd
			IdcDate eurUSDSpotDate = (CreditUtilC.getSpotDate(EUR, USD) == null) ? spotDate : CreditUtilC.getSpotDate(EUR, USD);
			// Each pair's own spot date is used when CreditUtilC has one, otherwise the shared
			// spotDate.
			IdcDate usdCADSpotDate = (CreditUtilC.getSpotDate(USD, CAD) == null) ? spotDate : CreditUtilC.getSpotDate(USD, CAD);
			
			// Subscription with two extra true flags; the same flags are passed to unsubscribe in
			// the finally block.
			CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(lpLe, fiLe, EUR, USD, true, true);
			// usdcad
			CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(lpLe, fiLe, USD, CAD, true, true);

			// Waits 10 seconds before the first query.
			Thread.sleep(10000);
			// get available bilateral eurusd limit with a small ticket
			double[] bidLimit = new double[] { 1.0e5 };
			// Single-element arrays carry the requested amount in and the available amount out;
			// the starting values are kept for comparison.
			double[] offerLimit = new double[] { 1.0e5 };
			double origBidLimit = bidLimit[0];
			double origOfferLimit = offerLimit[0];
			// The return value is the bilateral credit enabled state, which must equal the
			// parameter.
			boolean enable = CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(lpLe, fiLe, eurUSDSpotDate, EUR, USD, true, bidLimit, offerLimit, true);
			assertEquals("The bilateral credit enabled should match.", enable, creditEnabled);
			// 1.0e5 must come back unchanged in either mode.
			assertEquals("The available bid limit for EUR/USD should be same as quote limits.", origBidLimit == bidLimit[0], true);
			assertEquals("The available offer limit for EUR/USD should be same as quote limits.", origOfferLimit == offerLimit[0], true);

			// get available limit eurusd with a huge ticket

			bidLimit = new double[] { 1.0e7 };
			offerLimit = new double[] { 1.0e7 };
			origBidLimit = bidLimit[0];
			origOfferLimit = offerLimit[0];
			enable = CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(lpLe, fiLe, eurUSDSpotDate, EUR, USD, true, bidLimit, offerLimit, true);
			assertEquals("The bilateral credit enabled should match.", enable, creditEnabled);
			// 1.0e7 must change exactly when credit is enabled: origBidLimit == bidLimit[0] must
			// equal !creditEnabled.
			assertEquals("The available bid limit for EUR/USD should not be same as quote limits.", origBidLimit == bidLimit[0], !creditEnabled);
			assertEquals("The available offer limit for EUR/USD should not be same as quote limits.", origOfferLimit == offerLimit[0], !creditEnabled);

			// and now again for usdcad which we had also subscribed
			bidLimit = new double[] { 1.0e5 };
			offerLimit = new double[] { 1.0e5 };
			origBidLimit = bidLimit[0];
			origOfferLimit = offerLimit[0];
			// USD/CAD gets the same two checks on its own spot date.
			enable = CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(lpLe, fiLe, usdCADSpotDate, USD, CAD, true, bidLimit, offerLimit, true);
			assertEquals("The bilateral credit enabled should match.", enable, creditEnabled);
			assertEquals("The available bid limit for USD/CAD should be same as quote limits.", origBidLimit == bidLimit[0], true);
			assertEquals("The available offer limit for USD/CAD should be same as quote limits.", origOfferLimit == offerLimit[0], true);

			// get available limit usdcad with a huge ticket

			bidLimit = new double[] { 1.0e7 };
			offerLimit = new double[] { 1.0e7 };
			origBidLimit = bidLimit[0];
			origOfferLimit = offerLimit[0];
			enable = CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(lpLe, fiLe, usdCADSpotDate, USD, CAD, true, bidLimit, offerLimit, true);
			assertEquals("The bilateral credit enabled should match.", enable, creditEnabled);
			assertEquals("The available bid limit for USD/CAD should not be same as quote limits.", origBidLimit == bidLimit[0], !creditEnabled);
			assertEquals("The available offer limit for USD/CAD should not be same as quote limits.", origOfferLimit == offerLimit[0], !creditEnabled);
		}
		catch (Exception e) {
			e.printStackTrace();
			fail();
		}
		finally {
			// Unsubscribes with the same flags, removes subscriptions and turns credit back on for
			// all four flags.
			CreditUtilizationManagerC.getInstance().unsubscribeBilateralCreditLimitUpdate(lpLe, fiLe, EUR, USD, true, true);
			CreditUtilizationManagerC.getInstance().unsubscribeBilateralCreditLimitUpdate(lpLe, fiLe, USD, CAD, true, true);

			removeCreditLimitSubscriptions(lpLe, lpTpForFi);
			removeCreditLimitSubscriptions(fiLe, fiTpForLp);
			creditAdminSvc.setCreditEnabled(lpOrg, true);
			creditAdminSvc.setCreditEnabled(lpOrg, lpTpForFi, true);
			creditAdminSvc.setCreditEnabled(fiOrg, true);
			creditAdminSvc.setCreditEnabled(fiOrg, fiTpForLp, true);
		}
	}


    /**
     * The end-of-day removal of credit dealing limits must leave the dealing limit count of an
     * active bilateral subscription unchanged.
     */
    public void testCreditSubscriptionCleanupEOD() {
        Currency EUR = CurrencyFactory.getCurrency("EUR");
        Currency USD = CurrencyFactory.getCurrency("USD");
        Currency CAD = CurrencyFactory.getCurrency("CAD");

        try {
            init(lpUser);

            removeExistingCreditUtilizationEvents(lpOrg);
            removeExistingCreditUtilizationEvents(fiOrg);
            removeCreditLimitSubscriptions(lpLe, lpTpForFi);
            removeCreditLimitSubscriptions(fiLe, fiTpForLp);

            creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, 100000000, CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));
            creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, 200000000, CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));

            //Create the subscription
            CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(lpLe, fiLe, EUR, USD, true, true);
            CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(lpLe, fiLe, USD, CAD, true, true);

            // Subscription info for LP and FI with the flag true; its map size is read before and
            // after the removal.
            CreditDealingLimitSubscriptionInfo subInfo = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().getCreditDealingLimitSubInfo(lpLe, fiLe, true);
            int oldDealingLimitCount = subInfo.getDealingLimitMapSize();
            //Remove the dealing limit at the end of day
            CreditLimitSubscriptionManagerC.getInstance().removeCreditDealingLimitsAtEOD();

            // The same subInfo object is read again after removeCreditDealingLimitsAtEOD.
            int newDealingLimitCount = subInfo.getDealingLimitMapSize();
            assertEquals("The number of dealing limits should match as previously", oldDealingLimitCount, newDealingLimitCount);
        }
        catch (Exception e) {
            e.printStackTrace();
            fail();
            return;
        }
        finally {
            CreditUtilizationManagerC.getInstance().unsubscribeBilateralCreditLimitUpdate(lpLe, fiLe, EUR, USD, true, true);
            CreditUtilizationManagerC.getInstance().unsubscribeBilateralCreditLimitUpdate(lpLe, fiLe, USD, CAD, true, true);
            removeCreditLimitSubscriptions(lpLe, lpTpForFi);
            removeCreditLimitSubscriptions(fiLe, fiTpForLp);
        }
    }

    /**
     * With organization exposure level and credit disabled, moves a booked trade from lpLe to
     * lp2Le by undo and re-take inside a transaction; all four available amounts must be
     * unchanged.
     */
    public void testRebookWithOrgLevelExposure()
    {
        try {
            init(lpUser);

            // Clear existing utilization events
            removeExistingCreditUtilizationEvents(lpOrg);
            removeExistingCreditUtilizationEvents(fiOrg);

            //Set the rebook exposure level to organization
            creditAdminSvc.setOrganizationExposureLevel(lpOrg, fiOrg);
            // Both directions use organization-level exposure; the finally block switches them
            // back to legal entity level.
            creditAdminSvc.setOrganizationExposureLevel(fiOrg, lpOrg);

            // Credit is disabled at both org and counterparty level before the rebook. The finally
            // block enables these flags again after the test.
            creditAdminSvc.setCreditEnabled(lpOrg, false);
            // Credit is disabled on both the organization and party flags before the trade.
            creditAdminSvc.setCreditEnabled(lpOrg, lpTpForFi, false);
            creditAdminSvc.setCreditEnabled(fiOrg, false);
            creditAdminSvc.setCreditEnabled(fiOrg, fiTpForLp, false);

            // Set calculation rules
            setCalcAndLimit(lpOrg,lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION,GROSS_DAILY_LIMIT_CALCULATOR,1000000);
            // All four rules get 1,000,000; the finally block resets them with LP gross at
            // 2,000,000.
            setCalcAndLimit(lpOrg,lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION,GROSS_AGGREGATE_LIMIT_CALCULATOR,1000000);
            setCalcAndLimit(fiOrg, fiTpForLp,DAILY_SETTLEMENT_CLASSIFICATION,GROSS_DAILY_LIMIT_CALCULATOR,1000000);
            setCalcAndLimit(fiOrg,fiTpForLp,GROSS_NOTIONAL_CLASSIFICATION,GROSS_AGGREGATE_LIMIT_CALCULATOR,1000000);

            // Create a trade
            double tradeAmt = 10000;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD",
                    lpOrg, lpTpForFi, bidRates[0], spotDate);

            // The first take, with credit disabled, must succeed.
            CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(fiLe, lpLe, trade);
            assertEquals("success=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);

            //get available limit
            double dailyFILimit0 = getAvailableCreditLimit(lpTpForFi, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            // Snapshot after the first take and before the rebook.
            double dailyLPLimit0 = getAvailableCreditLimit(fiTpForLp, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double aggregateFILimit0 = getAvailableCreditLimit(lpTpForFi, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLPLimit0 = getAvailableCreditLimit(fiTpForLp, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

            //TAKE TRANSACTION
            IdcTransaction tx = initTransaction(true);

            //undo with trade registered object
            Trade regTrade = (Trade)trade.getRegisteredObject();
            // Undo uses the registered copy of the trade obtained inside the transaction.
            creditMgr.undoBilateralCredit(fiLe, lpLe, regTrade);

            //switch "LE"
            FXSingleLeg sLeg = (FXSingleLeg)trade;
            // Counterparty B of the trade becomes lp2Le before the second take.
            sLeg.setCounterpartyB(lp2Le);
            // Re-take with lp2Le in place of lpLe.
            cwm = creditMgr.takeBilateralCredit(fiLe, lp2Le, regTrade);

            assertEquals("success=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);

            double dailyFILimit1 = getAvailableCreditLimit(lpTpForFi, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLPLimit1 = getAvailableCreditLimit(fiTpForLp, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double aggregateFILimit1 = getAvailableCreditLimit(lpTpForFi, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLPLimit1 = getAvailableCreditLimit(fiTpForLp, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

            //assert
            assertEquals("dailyFILimit0=" + dailyFILimit0 + ",dailyFILimit1=" + dailyFILimit1 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(dailyFILimit0 - dailyFILimit1) < CREDIT_CALCULATION_MINIMUM);
            // Every amount must equal its value before the rebook within
            // CREDIT_CALCULATION_MINIMUM.
            assertEquals("dailyLPLimit0=" + dailyLPLimit0 + ",dailyLPLimit1=" + dailyLPLimit1 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(dailyLPLimit0 - dailyLPLimit1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateFILimit0=" + aggregateFILimit0 + ",aggregateFILimit1=" + aggregateFILimit1 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(aggregateFILimit0 - aggregateFILimit1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLPLimit0=" + aggregateLPLimit0 + ",aggregateLPLimit1=" + aggregateLPLimit1 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(aggregateLPLimit0 - aggregateLPLimit1) < CREDIT_CALCULATION_MINIMUM);

            // Committed only after the checks pass.
            commitTransaction(tx);
        }
        catch (Exception e) {
            log.error("testMultiCreditRuleTakeCredit", e);
            fail();
            return;
        }
        finally {
            // Restores legal entity exposure level in both directions.
            creditAdminSvc.setLegalEntityExposureLevel(lpOrg, fiOrg);
            creditAdminSvc.setLegalEntityExposureLevel(fiOrg, lpOrg);
            creditAdminSvc.setCreditEnabled(lpOrg, true);
            creditAdminSvc.setCreditEnabled(lpOrg,lpTpForFi, true);
            creditAdminSvc.setCreditEnabled(fiOrg, true);
            creditAdminSvc.setCreditEnabled(fiOrg, fiTpForLp, true);

            setCalcAndLimit(lpOrg,lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION,GROSS_AGGREGATE_LIMIT_CALCULATOR,2000000);
            setCalcAndLimit(lpOrg,lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION,GROSS_DAILY_LIMIT_CALCULATOR,1000000);
            setCalcAndLimit(fiOrg, fiTpForLp,GROSS_NOTIONAL_CLASSIFICATION,GROSS_AGGREGATE_LIMIT_CALCULATOR,1000000);
            setCalcAndLimit(fiOrg,fiTpForLp,DAILY_SETTLEMENT_CLASSIFICATION,GROSS_DAILY_LIMIT_CALCULATOR,1000000);
        }
    }

    /**
     * Removes a taken trade's event from the cached currency positions and checks that the
     * synchronize functor, given the utilization ids and event guids, brings the position
     * checksums back to their values before the removal.
     */
    public void testCreditUtilCacheSynchronizeNotificationWithStaleCcy()
    {
        try
        {
            init(lpUser);

            // Clear existing utilization events
            removeExistingCreditUtilizationEvents(lpOrg);
            removeExistingCreditUtilizationEvents(fiOrg);

            // The setCalcAndLimit calls that follow set new amounts and calculators on the same LP
            // rules, 2,000,000 gross and 1,000,000 daily.
            creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, 10000000, CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));
            creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, 20000000, CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));

            // Set calculation rules
            setCalcAndLimit(lpOrg,lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION,GROSS_AGGREGATE_LIMIT_CALCULATOR,2000000);
            setCalcAndLimit(lpOrg,lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION,GROSS_DAILY_LIMIT_CALCULATOR,1000000);
            setCalcAndLimit(fiOrg, fiTpForLp,GROSS_NOTIONAL_CLASSIFICATION,GROSS_AGGREGATE_LIMIT_CALCULATOR,1000000);
            setCalcAndLimit(fiOrg,fiTpForLp,DAILY_SETTLEMENT_CLASSIFICATION,GROSS_DAILY_LIMIT_CALCULATOR,1000000);

            //Credit is enabled
            assertTrue(CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().isCreditEnabled(lpOrg, lpTpForFi));
            // Credit must be enabled on both sides before the take.
            assertTrue(CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().isCreditEnabled(fiOrg, fiTpForLp));

            // Create a trade
            double tradeAmt = 10000;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD",
                    lpOrg, lpTpForFi, bidRates[0], spotDate);

            // Take bilateral credit, expect to succeed
            CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(fiLe, lpLe, trade);
            log("cwm.status=" + cwm.getStatus());
            assertEquals(cwm.getStatus(), MessageStatus.SUCCESS);

            //Get current currency position, will be used for reference for comparison.
            Set<CreditUtilization> utils = new HashSet<CreditUtilization>(4);
            // Reference checksums per classification from the take's events; each is a two-element
            // array.
            double[] oldAggregateCcyPositions = null;
            double[] oldDailyCcyPostions = null;
            for (CreditUtilizationEvent cue : cwm.getCreditUtilizationEvents()) {
               CreditUtilization cu = cue.getCreditUtilization();
               utils.add(cu);
               // Gross notional events give the aggregate checksum and daily settlement events the
               // daily one.
               if (cu.getCreditLimitRule().getClassification().isSameAs(GROSS_NOTIONAL_CLASSIFICATION))
               {
                  oldAggregateCcyPositions = cu.getCurrencyPositions().getCurrencyPositionChecksum();
               }
               else if (cu.getCreditLimitRule().getClassification().isSameAs(DAILY_SETTLEMENT_CLASSIFICATION))
               {
                  oldDailyCcyPostions = cu.getCurrencyPositions().getCurrencyPositionChecksum();
               }
            }

            // Indexing [0] and [1] requires events of both classifications; without one the array
            // would still be null here.
            log("oldAggregateCcyPositions="+oldAggregateCcyPositions[0]+' '+oldAggregateCcyPositions[1]+
                    " oldDailyCcyPostions="+oldDailyCcyPostions[0]+' '+oldDailyCcyPostions[1]);

           //Build the properties map to be used by functor.
            HashMap<String, Object> propertiesMap = new HashMap<String, Object>(4);
            // Functor properties: the remote-only flag, provider organization and counterparty
            // short names, and the event name.
            propertiesMap.put("idc_handler_remote_only", "1");
            propertiesMap.put("CreditProviderOrganization", cwm.getOrganization().getShortName());
            propertiesMap.put("CreditCounterparty", cwm.getTradingParty().getShortName());
            propertiesMap.put("event", cwm.getEventName());

            //Set the cue guid in propertiesMap
            setCreditUtilizationEventGuid(cwm, propertiesMap);

            //Now modify the cached position
            for (CreditUtilizationEvent cue : cwm.getCreditUtilizationEvents()) {
               CreditUtilization cu = cue.getCreditUtilization();
               if (cu.getCreditLimitRule().getClassification().isSameAs(GROSS_NOTIONAL_CLASSIFICATION))
               {
                  // Removing the event leaves the cached positions out of step with the recorded
                  // utilization.
                  cu.getCurrencyPositions().removeCreditUtilizationEvent(cue);
               }
               else if (cu.getCreditLimitRule().getClassification().isSameAs(DAILY_SETTLEMENT_CLASSIFICATION))
               {
                  cu.getCurrencyPositions().removeCreditUtilizationEvent(cue);
               }
            }

            // Turns on the watch property for the remote sync functor; the finally block sets it
            // back to false.
            WatchPropertyC.update("IDC.CREDIT.CURRENCY.POSITION.SYNC.REMOTE.FUNCTOR.ENABLED", "true", 0);
            // Call the functor to sync them up
            CreditUtilizationCacheSynchronizeNotificationFunctorC functor = new CreditUtilizationCacheSynchronizeNotificationFunctorC();
            // onCommit receives the map built above, including the ids and guids added by
            // setCreditUtilizationEventGuid.
            functor.onCommit(propertiesMap);

            double[] newAggregateCcyPositions = null;
            double[] newDailyCcyPostions = null;
            for (CreditUtilization cu : utils) {
               if (cu.getCreditLimitRule().getClassification().isSameAs(GROSS_NOTIONAL_CLASSIFICATION))
               {
                  // getCurrencyPositions(false) may return null; then {0, 0} stands in, which
                  // matches only if the old checksum was also zero.
                  newAggregateCcyPositions = cu.getCurrencyPositions(false) != null ?
                                             cu.getCurrencyPositions(false).getCurrencyPositionChecksum() :
                                             new double[] { 0.0, 0.0 } ;
               }
               else if (cu.getCreditLimitRule().getClassification().isSameAs(DAILY_SETTLEMENT_CLASSIFICATION))
               {
                  newDailyCcyPostions = cu.getCurrencyPositions(false) != null ?
                                        cu.getCurrencyPositions(false).getCurrencyPositionChecksum() :
                                        new double[] { 0.0, 0.0 } ;
               }
            }

            log("newAggregateCcyPositions="+newAggregateCcyPositions[0]+' '+newAggregateCcyPositions[1]+
                    " newDailyCcyPostions="+newDailyCcyPostions[0]+' '+newDailyCcyPostions[1]);

            //Check with the current position
            assertEquals("After functor is invoked aggregate ccyposition should be null", newAggregateCcyPositions[0], oldAggregateCcyPositions[0]);
            // Both checksum entries of both classifications must equal the values before removal.
            assertEquals("After functor is invoked aggergate ccyposition should be null", newAggregateCcyPositions[1], oldAggregateCcyPositions[1]);
            assertEquals("After functor is invoked daily ccyposition should be null", newDailyCcyPostions[0], oldDailyCcyPostions[0]);
            assertEquals("After functor is invoked daily ccyposition should be null", newDailyCcyPostions[1], oldDailyCcyPostions[1]);
        }
        finally
        {
            // Runs whether or not the assertions passed; there is no catch, so an exception fails
            // the test by propagating.
            WatchPropertyC.update("IDC.CREDIT.CURRENCY.POSITION.SYNC.REMOTE.FUNCTOR.ENABLED", "false", 0);
        }
    }

    /**
     * With null calculators on all four rules, the bilateral take and both unilateral takes must
     * fail.
     */
    public void testBilateralCreditNoMethodology()
    {
        try
        {
            init(lpUser);
            // Clear existing utilization events
            removeExistingCreditUtilizationEvents(lpOrg);
            removeExistingCreditUtilizationEvents(fiOrg);

            // Set limits without a calculator
            setCalcAndLimit(lpOrg,lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION,null,1000000);
            setCalcAndLimit(lpOrg,lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION,null,1000000);
            setCalcAndLimit(fiOrg, fiTpForLp,GROSS_NOTIONAL_CLASSIFICATION,null,1000000);
            setCalcAndLimit(fiOrg,fiTpForLp,DAILY_SETTLEMENT_CLASSIFICATION,null,1000000);

            // Create a trade
            double tradeAmt = 10000;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD",
                    lpOrg, lpTpForFi, bidRates[0], spotDate);

            // Take bilateral credit, expect to fail
            CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(fiLe, lpLe, trade);
            log("cwm.status=" + cwm.getStatus());
            // The failing bilateral take, the LP-side unilateral take and the FI-side unilateral
            // take are each checked.
            assertEquals("cwm.status should be failure", MessageStatus.FAILURE, cwm.getStatus());
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade, lpLe, fiOrg, lpTpForFi);
            log("cwm1.status=" + cwm1.getStatus());
            assertEquals("cwm1.status should be failure", MessageStatus.FAILURE, cwm1.getStatus());
            CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade, fiLe, lpOrg, fiTpForLp);
            log("cwm2.status=" + cwm2.getStatus());
            assertEquals("cwm2.status should be failure", MessageStatus.FAILURE, cwm2.getStatus());
        }
        catch (Exception e)
        {
            fail("testBilateralCreditNoMethodology",e);
            return;
        }
        finally
        {
            // Restores gross aggregate and gross daily calculators at 1,000,000 on both sides.
            setCalcAndLimit(lpOrg,lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION,GROSS_AGGREGATE_LIMIT_CALCULATOR,1000000);
            setCalcAndLimit(lpOrg,lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION,GROSS_DAILY_LIMIT_CALCULATOR,1000000);
            setCalcAndLimit(fiOrg, fiTpForLp,GROSS_NOTIONAL_CLASSIFICATION,GROSS_AGGREGATE_LIMIT_CALCULATOR,1000000);
            setCalcAndLimit(fiOrg,fiTpForLp,DAILY_SETTLEMENT_CLASSIFICATION,GROSS_DAILY_LIMIT_CALCULATOR,1000000);
        }
    }

    /**
     * Adds the object ids of the utilizations and the guids of the events to the functor
     * properties, in parallel arrays ordered as the message's event iterator returns them.
     */
    private void setCreditUtilizationEventGuid(CreditWorkflowMessage cwm, Map<String, Object> propertiesMap)
    {
      // Array length equals the number of events, one slot per event.
      int size = cwm.getCreditUtilizationEvents().size();
      long[] cuObjectIds = new long[size];
      String[] guids = new String[size];
      double[] ccySums = new double[size];
      double[] ccyAmtSums = new double[size];

      int index = 0;
      for (CreditUtilizationEvent cue : cwm.getCreditUtilizationEvents())
      {
         cuObjectIds[index] = cue.getCreditUtilization().getObjectID();
         guids[index] = cue.getGUID();
         double[] checksum = cue.getCreditUtilization().getCurrencyPositions().getCurrencyPositionChecksum();
         ccySums[index] = checksum[0];
         ccyAmtSums[index] = checksum[1];
         index++;
      }
      // Keys CreditUtilization and CreditUtilizationEvent hold the id and guid arrays; index i in
      // both refers to the same event.
      propertiesMap.put("CreditUtilization", cuObjectIds);
      propertiesMap.put("CreditUtilizationEvent", guids);
    }

}
