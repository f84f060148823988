package com.galtaren.finance.creditLimit.test;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.marketData.fx.FXMarketDataElement;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageStatus;
import com.galtaren.time.IdcDate;

public class CreditLimitServiceWorkflowPTestC extends CreditLimitServicePTestC {

	static String name = "Credit Limit Service workflow Test";

	public CreditLimitServiceWorkflowPTestC(String name) {
		super(name);
	}

	public void testMinTenorValidationSuccess()
	{
		try
		{
			init(lpUser);

			//remove any prior credit utilization events if already exists for the Organization.
			removeExistingCreditUtilizationEvents(lpOrg);
			removeExistingCreditUtilizationEvents(fiOrg);

			creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, 10000000.00, CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));
			creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION,     20000000.00, CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));
			// Minimum tenor of 5D; the trade below settles 10 days after spot, past that minimum,
			// so the take should pass validation.
			creditAdminSvc.setMinimumTenor(lpOrg, lpTpForFi, new Tenor("5D"));
			
			// Availability is read on the trade's own value date, since daily limits are kept per
			// settlement date.
			double limitBefore = getAvailableCreditLimit(lpTpForFi, spotDate.addDays(10));
			
			//Run Take Credit

			log( "credit limit before take Credit: " + limitBefore );
			
			 
			double tradeAmt = 10000;
			Trade trade = prepareSingleLegTrade( tradeAmt, true, false, "EUR/USD", lpOrg,  lpTpForFi, bidRates[0], spotDate.addDays(10));
			CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(fiLe, lpLe, trade);
			
			double limitAfter = getAvailableCreditLimit(lpTpForFi, spotDate.addDays(10));
			log( "credit limit after take Credit: " + limitAfter );
			
			
			assertEquals(
						"Message success status=" + cwm.getStatus(),
						cwm.getStatus(),
						MessageStatus.SUCCESS
			);
			
			// Success means availability dropped by exactly the trade amount; the tolerance
			// absorbs floating-point error.
			assertEquals("The credit limit should change.",
						true,
						Math.abs(limitBefore - limitAfter - tradeAmt) < 0.00001
			);

		} catch (Exception e)
		{
			fail("testMinTenorValidationSuccess", e);
		} finally
		{
			// The tenor restriction is cleared even on failure so that later tests on the same
			// trading party are not blocked by it.
			creditAdminSvc.setMinimumTenor(lpOrg, lpTpForFi, null);
		}
	}
	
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
			
			Tenor maxTenor = new Tenor("10D");
			creditAdminSvc.setMaximumTenor(lpOrg, lpTpForFi, maxTenor);
			
			// The value date for the 10D tenor from the trade date uses the EUR/USD rate basis, so
			// the trade settles exactly on the maximum allowed date, the boundary case.
			IdcDate maxDate = stdQuoteConv.getFXRateBasis("EUR", "USD").getValueDate(tradeDate, maxTenor);
			
			double limitBefore = getAvailableCreditLimit(lpTpForFi, maxDate);
			
			//Run Take Credit

			log( "credit limit before take Credit: " + limitBefore );
			
			 
			double tradeAmt = 10000;
			Trade trade = prepareSingleLegTrade( tradeAmt, true, false, "EUR/USD", lpOrg,  lpTpForFi, bidRates[0], maxDate );
			
			CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(fiLe, lpLe, trade);
			
			double limitAfter = getAvailableCreditLimit(lpTpForFi, maxDate);
			log( "credit limit after take Credit: " + limitAfter );
			
			
			assertEquals(
						"Message success status=" + cwm.getStatus(),
						cwm.getStatus(),
						MessageStatus.SUCCESS
			);
			
			assertEquals("The credit limit should change.",
						true,
						Math.abs(limitBefore - limitAfter - tradeAmt) < 0.00001
			);

		} catch (Exception e)
		{
			fail("testMaxTenorValidationSuccess", e);
		} finally
		{
			// The maximum tenor is cleared in all cases so other tests sharing this trading party
			// are not affected by it.
			creditAdminSvc.setMaximumTenor(lpOrg, lpTpForFi, null);
		}
	}
	
	public void testMultiCreditRuleTakeCredit()
	{
			try
			{
				init(fiUser);

				//remove any prior credit utilization events if already exists for the Organization.
				removeExistingCreditUtilizationEvents(fiOrg);
				removeExistingCreditUtilizationEvents(cptyOrg);

				double limit0 = getAvailableCreditLimit(fiTpforCpty, spotDate );
				log( "testMultiCreditRuleTakeCredit : credit limit  before take Credit : " + limit0 );
				
				 
				double tradeAmt = 1000;
				Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD",
							fiOrg, fiTpforCpty, bidRates[0], spotDate);
				
				// A single-sided take against the counterparty org, which checks every credit rule
				// of the fi-side trading party.
				CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, fiLe, cptyOrg, fiTpforCpty);
				
				double limit1 = getAvailableCreditLimit(fiTpforCpty, spotDate );
				log( "testMultiCreditRuleTakeCredit : credit limit  after take Credit : " + limit1 +
						" success : " + cwm.getStatus());
				
				assertEquals(
							"success=" + cwm.getStatus(),
							cwm.getStatus(),
							MessageStatus.SUCCESS
				);
				
				assertEquals("testMultiCreditRuleTakeCredit : 1000 was taken :",
							true,
							Math.abs(limit0 - limit1 - tradeAmt) < 0.00001
				);
				
				
				//validate generated utilization events.
				validateCreditUtilizationEvents(cwm);
				
	
			} catch (Exception e)
			{
				log.error("testMultiCreditRuleTakeCredit", e);
				fail();
			}
	}
	
	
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
				
				
				Double suspensionPercent = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(fiOrg, fiTpforCpty).getSuspensionPercentage();
				
				// Defaults suspension to 98% if none is configured; otherwise the buffer
				// arithmetic below would unbox null and throw. The value is read back from the
				// rule so the test uses what was actually stored.
				if ( suspensionPercent == null ) {
					creditAdminSvc.setSuspensionPercentage(fiOrg, fiTpforCpty, 98.0);
					suspensionPercent = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(fiOrg, fiTpforCpty).getSuspensionPercentage();
				}
				
				
				Double totalLimit = getTotalCreditLimit(fiOrg, fiTpforCpty);
				// Suspension lets usage go past the limit by this share. For example, 98% of a
				// 1,000,000 total leaves a buffer of 1,000,000 * 0.02 = 20,000.
				Double bufferLimit = totalLimit * ( 1 - suspensionPercent / 100 );
				
				// Requests the available limit plus the suspension buffer plus 200 more, so the
				// amount exceeds what suspension tolerates. Example: total 1,000,000 and 98% give
				// a buffer of 20,000; with 500,000 available the trade is 520,200.
				double tradeAmt = limit0 + ( bufferLimit + 200 );
				
				Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD",
							fiOrg, fiTpforCpty, bidRates[0], spotDate);
				
				CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, fiLe, cptyOrg, fiTpforCpty);
				
				double limit1 = getAvailableCreditLimit(fiTpforCpty, spotDate );
				log( "testMultiCreditRuleTakeCreditFailure_Insufficient_Credit : credit limit  after take Credit : " + limit1 +
						" success : " + cwm.getStatus());
				
				
				// A rejected take must not consume any credit.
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
				
				
				Double suspensionPercent = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(fiOrg, fiTpforCpty).getSuspensionPercentage();
				
				// Same default as the insufficient-credit case, so the buffer below is never
				// computed from null.
				if ( suspensionPercent == null ) {
					creditAdminSvc.setSuspensionPercentage(fiOrg, fiTpforCpty, 98.0);
					suspensionPercent = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(fiOrg, fiTpforCpty).getSuspensionPercentage();

				}
				double totalLimit = getTotalCreditLimit(fiOrg, fiTpforCpty);
				Double bufferLimit = totalLimit * ( 1 - suspensionPercent / 100 );
				
				// Requests exactly the available limit plus the suspension buffer, which is the
				// most the rule still accepts. Example: total 1,000,000 at 98% gives a 20,000
				// buffer; with 500,000 available the trade is 520,000.
				double tradeAmt = limit0 +  bufferLimit;
						
				Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD",
							fiOrg, fiTpforCpty, bidRates[0], spotDate);
				
				CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, fiLe, cptyOrg, fiTpforCpty);
				
				double limit1 = getAvailableCreditLimit(fiTpforCpty, spotDate );
				log( "testMultiCreditRuleTakeCredit_Exceed_SuspensionPercent : credit limit  after take Credit : " + limit1 +
						" success : " + cwm.getStatus());
				
				
				// Passes only when available credit drops by the full total limit, not by the
				// trade amount, so it depends on how the service reports availability once usage
				// goes past the limit.
				assertEquals("testMultiCreditRuleTakeCredit_Exceed_SuspensionPercent : 1000 was taken :",
							true,
							Math.abs(limit0 - limit1-totalLimit) < 0.00001
				);
				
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
	
	
	public void testMultiCreditRuleTakeCreditFailure_No_FXRate()
	{
		try {
			init(fiUser);
			
			//remove any prior credit utilization events if already exists for the Organization.
			removeExistingCreditUtilizationEvents(fiOrg);
			removeExistingCreditUtilizationEvents(cptyOrg);
			
			// Without a configured pair that lacks an FX rate there is nothing to test, so the
			// test returns and passes.
			if ( noFXRateCurrencyPairs.isEmpty() ) {
				return;
			}
			CurrencyPair ccyPair = (CurrencyPair) noFXRateCurrencyPairs.toArray()[0];
			
			// Run again right before the limit is read, so no utilization from the setup above
			// remains.
			removeExistingCreditUtilizationEvents(fiOrg);

			double limit0 = getAvailableCreditLimit(fiTpforCpty, spotDate );
			log( "testMultiCreditRuleTakeCreditFailure_No_FXRate : credit limit  before take Credit : " + limit0 );
			
			 
			double tradeAmt = 1000;
			Trade trade = prepareSingleLegTrade(tradeAmt, true, false, ccyPair.getName(),
							fiOrg, fiTpforCpty, bidRates[0], spotDate);
			
			CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, fiLe, cptyOrg, fiTpforCpty);
			
			double limit1 = getAvailableCreditLimit(fiTpforCpty, spotDate );
			log( "testMultiCreditRuleTakeCreditFailure_No_FXRate : credit limit  after take Credit : " + limit1 +
					" success : " + cwm.getStatus());
			
			// A conversion rate can still be found for the pair, for example through a cross, and
			// then the take is expected to succeed instead. So the expected status follows the
			// market data rather than the pair list alone.
			FXMarketDataElement fxMde = staticMds.findSpotConversionMarketDataElement(ccyPair.getBaseCurrency(), ccyPair.getVariableCurrency(), true);
			if ( fxMde == null ) {
				assertEquals("testMultiCreditRuleTakeCreditFailure_No_FXRate : 1000 was taken :",
						true,
						Math.abs(limit0 - limit1) < 0.00001
				);
				assertEquals("testMultiCreditRuleTakeCreditFailure_No_FXRate : status :  ",
						cwm.getStatus(),MessageStatus.FAILURE
				);
			} else {					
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
				Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD",
							fiOrg, fiTpforCpty, bidRates[0], spotDate.addDays(740));
				
				CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, fiLe, cptyOrg, fiTpforCpty);
				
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
				setCalcAndLimit(lpOrg, lpTpForFi,  GROSS_NOTIONAL_CLASSIFICATION,    GROSS_AGGREGATE_LIMIT_CALCULATOR,1000000.0);

				setCalcAndLimit(fiOrg, fiTpForLp, DAILY_SETTLEMENT_CLASSIFICATION ,  GROSS_DAILY_LIMIT_CALCULATOR, 1000000.0);
				setCalcAndLimit(fiOrg, fiTpForLp,  GROSS_NOTIONAL_CLASSIFICATION,    GROSS_AGGREGATE_LIMIT_CALCULATOR,1000000.0);
				
				double dailyFILimit0 = getAvailableCreditLimit(lpTpForFi, spotDate, DAILY_SETTLEMENT_CLASSIFICATION );
				double dailyLPLimit0 = getAvailableCreditLimit(fiTpForLp, spotDate, DAILY_SETTLEMENT_CLASSIFICATION );

				double aggregateFILimit0 = getAvailableCreditLimit(lpTpForFi, spotDate, GROSS_NOTIONAL_CLASSIFICATION );
				double aggregateLPLimit0 = getAvailableCreditLimit(fiTpForLp, spotDate, GROSS_NOTIONAL_CLASSIFICATION );
				
				log( "daily FI credit limit  before take Credit : " + dailyFILimit0 );
				log( "daily LP credit limit  before take Credit : " + dailyLPLimit0 );

				log( "aggregate FI credit limit  before take Credit : " + aggregateFILimit0 );
				log( "aggregate LP credit limit  before take Credit : " + aggregateLPLimit0 );
				
				 
				double tradeAmt = 1000;
				// 740 days out, so neither side should find utilization; the trade is booked on
				// the LP side while credit is taken bilaterally.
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
			
				// A failed bilateral take must leave all four limits as they were: daily and
				// aggregate, on each side.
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
				e.printStackTrace();
				fail();
			}
	}
	
	
	
	public void testMultiCreditRuleTakeCreditFailure_DailyInsufficientCredit()
	{
			try
			{
				init(fiUser);

				//remove any prior credit utilization events if already exists for the Organization.
				removeExistingCreditUtilizationEvents(cptyOrg);
				removeExistingCreditUtilizationEvents(fiOrg);

				double dailyLimit = getDailyAvailableCreditLimit(fiTpforCpty, spotDate );
				double grossLimit = getGrossNotionalAvailableCreditLimit(fiTpforCpty, spotDate );

				log( "testMultiCreditRuleTakeCreditFailure_DailyInsufficientCredit :  daily credit limit  before take Credit : " + dailyLimit + " gross limit : " + grossLimit );
				
				Double suspensionPercent = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(fiOrg, fiTpforCpty).getSuspensionPercentage();
				
				// Same 98% default, so the daily buffer below is never computed from null.
				if ( suspensionPercent == null ) {
					creditAdminSvc.setSuspensionPercentage(fiOrg, fiTpforCpty, 98.0);
					suspensionPercent = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(fiOrg, fiTpforCpty).getSuspensionPercentage();
				}
				
				
				Double totalLimit = getTotalDailyCreditLimit(fiTpforCpty, spotDate);
				Double bufferLimit = totalLimit * ( 1 - suspensionPercent / 100 );
				
				// The buffer here comes from the daily total at spot, not the aggregate total, so
				// the trade overshoots only the daily rule. This test therefore checks that a
				// daily failure still leaves the gross notional figure unchanged.
				double tradeAmt = dailyLimit + ( bufferLimit + 200 );
				
				Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD",	fiOrg, fiTpforCpty, bidRates[0], spotDate);
				
				CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, fiLe, cptyOrg, fiTpforCpty);
				
				double dailylimit1 = getDailyAvailableCreditLimit(fiTpforCpty, spotDate );
			    double grossLimit1 = getGrossNotionalAvailableCreditLimit(fiTpforCpty, spotDate );
				
			    log( "testMultiCreditRuleTakeCreditFailure_DailyInsufficientCredit : daily credit limit  after take Credit : " + dailylimit1 + " gross limit : " + grossLimit1 +
						" success : " + cwm.getStatus());
				
			    // Both the gross and daily availability must be unchanged, which shows a failure
			    // on one rule rolls back the other.
			    assertEquals("testMultiCreditRuleTakeCreditFailure_DailyInsufficientCredit : gross limit is unchanged :",
   						true,
   						Math.abs(grossLimit1 - grossLimit) < 0.00001
			    );
			    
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

}
