/*
 * Repeats the inherited credit workflow tests with daily PL on for the FI and LP orgs and their
 * counterparties, and adds four tests of how trade date and the daily PL flag shape available
 * credit. Each test loops over every supported aggregate netting calculator and clears earlier
 * utilization events. It sets a 10,000,000 limit under that calculator's classification and takes
 * credit for EUR/USD single-leg trades. It then compares spot-date availability with a baseline
 * read at the start of the pass. The last two tests flip the daily PL flag at org or counterparty
 * level partway through and check how the existing trades are recomputed.
 */
package com.galtaren.finance.creditLimit.test;

import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculator;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageStatus;

import java.util.Collection;

/**
 * This class tests the credit limit service workflow with daily PL enabled.
 *
 */
public class CreditLimitDailyPLWorkflowPTestC extends CreditLimitServiceWorkflowPTestC {
    static String name = "Credit Limit DailyPL Service workflow Test";
	
    @Override
    protected void setUp() throws Exception {
        super.setUp();
        creditAdminSvc.setDefaultDailyPL(fiOrg,true);
        creditAdminSvc.setDailyPL(fiOrg, fiTpforCpty, GROSS_NOTIONAL_CLASSIFICATION, true);
        creditAdminSvc.setDailyPL(fiOrg, fiTpForLp, GROSS_NOTIONAL_CLASSIFICATION, true);
        
        creditAdminSvc.setDefaultDailyPL(lpOrg,true);
        creditAdminSvc.setDailyPL(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, true);
        creditAdminSvc.setDailyPL(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, true);
    }
    
    @Override
    protected void tearDown() {
        super.tearDown();
        // Turns the flags off after the parent teardown. The admin-change tests also alter lpOrg's
        // default and lpTpForFi's own setting, and these calls put those back to false as well.
        creditAdminSvc.setDefaultDailyPL(fiOrg,false);
        creditAdminSvc.setDailyPL(fiOrg, fiTpforCpty, GROSS_NOTIONAL_CLASSIFICATION, false);
        creditAdminSvc.setDailyPL(fiOrg, fiTpForLp, GROSS_NOTIONAL_CLASSIFICATION, false);
        
        creditAdminSvc.setDefaultDailyPL(lpOrg,false);
        creditAdminSvc.setDailyPL(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, false);
        creditAdminSvc.setDailyPL(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, false);
    }

    public CreditLimitDailyPLWorkflowPTestC(String name) {
        super(name);
    }
    
    /**
     * This tests add credit utilization events with value date spot
     * and trade date spot and then registered another event with value date spot+10 and trade date spot.
     * The effect should be same as trade on trade date spot
     * 
     * trade date still determines available credit limit
     */
    public void testTradeDateBasedPositions()
    {
        try  {
            init(lpUser);
            
            double limit=10000000;
            
            Collection<CreditUtilizationCalculator> supportedCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
            
            // The daily settlement limit is set once, before the loop, to limit*100 =
            // 1,000,000,000, far above the 1000-sized trades this test takes.
            setCalcAndLimit(lpOrg,lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, limit*100);
            
            for( CreditUtilizationCalculator calculator : supportedCalcs) {
                log("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$ Test trade date based positions for "+calculator);
                
                // Clearing both orgs' events on every pass keeps one calculator's trades out of
                // the next calculator's measurements.
                removeExistingCreditUtilizationEvents(lpOrg);
                removeExistingCreditUtilizationEvents(fiOrg);
                
                limit=10000000;
                setCalcAndLimit(lpOrg, lpTpForFi, CreditUtilC.getCreditLimitClassification(calculator),calculator,limit);
                creditAdminSvc.setSuspensionPercentage(lpOrg, lpTpForFi, 100.0);
                
                // availableAmt0 is the baseline on the spot date. Every later check is a
                // difference from it, so the test does not rely on the absolute limit a
                // classification produces.
                double availableAmt0 = getAvailableCreditLimit(lpTpForFi, spotDate);
                log("****************** availableAmt0="+availableAmt0+" for calc="+calculator);
                double trade1Amt = 1000;
                Trade trade = prepareSingleLegTrade(trade1Amt, true, false,"EUR/USD", lpOrg,
                    lpTpForFi, bidRates[0], spotDate);
                CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, fiOrg, lpTpForFi);
                double availableAmt1 = getAvailableCreditLimit(lpTpForFi, spotDate);
                log("availableAmt1="+availableAmt1+" for calc="+calculator);
                assertEquals("Message success status="+cwm.getStatus(),cwm.getStatus(), MessageStatus.SUCCESS);
                
                double trade2Amt = 1000;
                // The second trade flips trade1's second flag and settles at spot+10 while keeping
                // the same trade date. The assertions below treat it as offsetting trade1 on that
                // trade date.
                trade = prepareSingleLegTrade(trade2Amt, false, false,"EUR/USD", lpOrg,
                    lpTpForFi, bidRates[0], spotDate.addDays(10));
                cwm = creditMgr.takeCredit(trade, lpLe, fiOrg, lpTpForFi);
                assertEquals("Message success status="+cwm.getStatus(),cwm.getStatus(), MessageStatus.SUCCESS);
                
                double availableAmt2 = getAvailableCreditLimit(lpTpForFi, spotDate);
                log("availableAmt2="+availableAmt2+" for calc="+calculator);
                
                // Worked example: with netting, +1000 and -1000 net to 0, so availableAmt2 equals
                // availableAmt0. Without netting both trades count, so availableAmt0 -
                // availableAmt2 = 1000 + 1000 = 2000. Either result must hold within
                // CREDIT_CALCULATION_MINIMUM.
                if( CreditUtilC.isNettingCalculator(calculator) ) {
                    log("Nettting calculator used is "+calculator);
                    assertTrue(Math.abs(availableAmt0-availableAmt2)<CREDIT_CALCULATION_MINIMUM);
                } else {
                    log("No Nettting calculator used. calc="+calculator);
                    assertTrue(Math.abs(availableAmt0-availableAmt2-trade1Amt-trade2Amt)<CREDIT_CALCULATION_MINIMUM);
                }
            }
        } catch(Exception e) {
            // Exceptions thrown by the setup or credit calls are turned into a failure tagged with
            // the test name.
            fail("testTradeDateBasedPositions",e);
        }
    }
    
    /**
     * This tests add credit utilization events with value date spot
     * and trade dates { trade date-1, trade date }. 
     * Only the trade on the current trade date should count against the available limit.
     */
    public void testDifferentTradeDateBasedPositions()
    {
        try  {
            init(lpUser);
            double limit=10000000;
            
            Collection<CreditUtilizationCalculator> supportedCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
            
            setCalcAndLimit(lpOrg,lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, limit*100);
            
            for( CreditUtilizationCalculator calculator : supportedCalcs) {
                log("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$ Test trade date based positions for "+calculator);
                removeExistingCreditUtilizationEvents(lpOrg);
                removeExistingCreditUtilizationEvents(fiOrg);
                // Unlike the other tests, limit is not reassigned inside this loop. Nothing
                // changes it, so every calculator still gets 10,000,000.
                setCalcAndLimit(lpOrg,lpTpForFi,
                    CreditUtilC.getCreditLimitClassification(calculator),calculator,limit);
                creditAdminSvc.setSuspensionPercentage(lpOrg, lpTpForFi, 100.0);

                double availableAmt0 = getAvailableCreditLimit(lpTpForFi, spotDate);
                log("****************** availableAmt0="+availableAmt0+" for calc="+calculator);
                double trade1Amt = 1000;
                Trade trade = prepareSingleLegTrade(trade1Amt, true, false,"EUR/USD", lpOrg,
                    lpTpForFi, bidRates[0], spotDate);
                // Moving trade1's trade date back one day while its value date stays spot is the
                // point of this test. The final check expects that trade not to reduce today's
                // spot availability.
                trade.setTradeDate(tradeDate.subtractDays(1));
                CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, fiOrg, lpTpForFi);
                double availableAmt1 = getAvailableCreditLimit(lpTpForFi, spotDate);
                log("availableAmt1="+availableAmt1+" for calc="+calculator);
                assertEquals("Message success status="+cwm.getStatus(),cwm.getStatus(), MessageStatus.SUCCESS);
                
                // Resetting and then removing every cached credit utilization between the two
                // trades means the next takeCredit and availability lookup do not reuse the
                // utilizations cached while trade1 was taken.
                CreditUtilizationManagerC.getInstance().
                    getCreditUtilizationCache().resetAllCreditUtilizations();
                CreditUtilizationManagerC.getInstance().
                    getCreditUtilizationCache().removeAllCreditUtilizations();
                // trade2 uses the same direction flag as trade1 but 1300 instead of 1000, so its
                // effect can be told apart from trade1's in the check below.
                double trade2Amt = 1300;
                trade = prepareSingleLegTrade(trade2Amt, true, false,"EUR/USD", lpOrg,
                    lpTpForFi, bidRates[0], spotDate);
                cwm = creditMgr.takeCredit(trade, lpLe, fiOrg, lpTpForFi);
                assertEquals("Message success status="+cwm.getStatus(),cwm.getStatus(), MessageStatus.SUCCESS);
                double availableAmt2 = getAvailableCreditLimit(lpTpForFi, spotDate);
                log("availableAmt0="+availableAmt0+",availableAmt2="+availableAmt2+" for calc="+calculator);
                // Only trade2 should count. For example, with availableAmt0 = 10,000,000 the check
                // passes only when availableAmt2 lies strictly between 9,998,600 and 9,998,800, a
                // drop of 1300 ± 100. A drop of 2300, from counting trade1 as well, fails.
                assertTrue(Math.abs(availableAmt0-availableAmt2-trade2Amt)<100);
            }
        } catch(Exception e) {
            fail("testDifferentTradeDateBasedPositions",e);
        }
    }
    
    /*  
     *  This tests shows effect of administration Change on daily PL flag
     * at org level.
     */  
     public void testDailyPLAdminChangeAtOrgLevel()
     {
          try  {
              init(lpUser);
              
              double limit=10000000;
              
              Collection<CreditUtilizationCalculator> supportedCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
              
              setCalcAndLimit(lpOrg,lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, limit*100);
              
              for( CreditUtilizationCalculator calculator : supportedCalcs) {
                  log("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$ Test trade date based positions for "+calculator);
                  removeExistingCreditUtilizationEvents(lpOrg);
                  removeExistingCreditUtilizationEvents(fiOrg);
                  
                  // Each pass starts with lpOrg's default daily PL off and lpTpForFi's own setting
                  // set to null rather than a boolean. The later change of the org default is
                  // therefore what this test measures.
                  creditAdminSvc.setDefaultDailyPL(lpOrg,false);
                  creditAdminSvc.setDailyPL(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, null);

                  limit=10000000;
                  setCalcAndLimit(lpOrg,lpTpForFi,
                      CreditUtilC.getCreditLimitClassification(calculator),calculator,limit);
                  creditAdminSvc.setSuspensionPercentage(lpOrg, lpTpForFi,100.0);
                  
                  double availableAmt0 = getAvailableCreditLimit(lpTpForFi, spotDate);
                  log("****************** availableAmt0="+availableAmt0+" for calc="+calculator);
                  double trade1Amt = 1000;
                  Trade trade = prepareSingleLegTrade(trade1Amt, true, false,"EUR/USD", lpOrg, lpTpForFi,
                      bidRates[0], spotDate);
                  CreditWorkflowMessage cwm = creditMgr.takeCredit(trade,lpLe, fiOrg, lpTpForFi);
                  double availableAmt1 = getAvailableCreditLimit(lpTpForFi, spotDate);
                  log("availableAmt1="+availableAmt1+" for calc="+calculator);
                  assertEquals("Message success status="+cwm.getStatus(),cwm.getStatus(), MessageStatus.SUCCESS);
                  
                  double trade2Amt = 1000;
                  trade = prepareSingleLegTrade(trade2Amt, false, false,"EUR/USD", lpOrg, lpTpForFi,
                      bidRates[0], spotDate.addDays(10));
                  cwm = creditMgr.takeCredit(trade, lpLe,fiOrg, lpTpForFi);
                  assertEquals("Message success status="+cwm.getStatus(),cwm.getStatus(), MessageStatus.SUCCESS);
                  
                  double availableAmt2 = getAvailableCreditLimit(lpTpForFi, spotDate);
                  log("availableAmt2="+availableAmt2+" for calc="+calculator);
                  
                  if( CreditUtilC.isNettingCalculator(calculator) ) {
                      log("Nettting calculator used is "+calculator);
                      // With daily PL off, AGGREGATE_LIMIT_CALCULATOR is expected to count both
                      // trades as a 2000 drop even though it is a netting calculator. The other
                      // netting calculators net the two trades to no change.
                      if( AGGREGATE_LIMIT_CALCULATOR.isSameAs(calculator) )
                          assertTrue(Math.abs(availableAmt0-availableAmt2-trade1Amt-trade2Amt)<CREDIT_CALCULATION_MINIMUM);
                      else
                          assertTrue(Math.abs(availableAmt0-availableAmt2)<CREDIT_CALCULATION_MINIMUM);
                      
                  } else {
                      log("No Nettting calculator used. calc="+calculator);
                      assertTrue(Math.abs(availableAmt0-availableAmt2-trade1Amt-trade2Amt)<CREDIT_CALCULATION_MINIMUM);
                  }
                  
                  sleepFor(2000);
                  
                  // Switching the org default on is the only change here, and no new trade is
                  // taken. Any shift in availableAmt3 therefore comes from the two existing trades
                  // being recomputed under daily PL.
                  creditAdminSvc.setDefaultDailyPL(lpOrg,true);
                  
                  double availableAmt3 = getAvailableCreditLimit(lpTpForFi, spotDate);
                  // The aggregate utilization's used amount is checked alongside availability,
                  // which tests both the limit view and the stored usage.
                  CreditUtilization aggCu = getAggregateCreditUtilization(lpLe, lpTpForFi, spotDate);
                  log("****************** availableAmt3="+availableAmt3+" for calc="+calculator+",aggCu.usedAmt="+aggCu.getUsedAmount());
                  
                  // After the change, every netting calculator, the aggregate one included, is
                  // expected back at availableAmt0 with a used amount of 0, since +1000 and -1000
                  // net out. Non-netting calculators still show a 2000 drop and 2000 used.
                  if( CreditUtilC.isNettingCalculator(calculator) ) {
                      log("Nettting calculator used is "+calculator);
                      
                      assertTrue(Math.abs(availableAmt0-availableAmt3)<CREDIT_CALCULATION_MINIMUM);
                      assertTrue(Math.abs(aggCu.getUsedAmount())<CREDIT_CALCULATION_MINIMUM);
                  } else {
                      log("No Nettting calculator used. calc="+calculator);
                      assertTrue(Math.abs(availableAmt0-availableAmt3-
                          trade1Amt-trade2Amt)<CREDIT_CALCULATION_MINIMUM);
                      assertTrue(Math.abs(aggCu.getUsedAmount()-trade1Amt-trade2Amt)<CREDIT_CALCULATION_MINIMUM);
                  }
              }
          } catch(Exception e) {
              fail("testDailyPLAdminChangeAtOrgLevel",e);
          }
     }
     
     /*  
      *  This tests shows effect of administration Change on daily PL flag
      * at org cpty level.
      */  
      public void testDailyPLAdminChangeAtCptyLevel()
      {
           try  {
               init(lpUser);
               
               double limit=10000000;
               
               Collection<CreditUtilizationCalculator> supportedCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
               
               setCalcAndLimit(lpOrg,lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, limit*100);
               
               for( CreditUtilizationCalculator calculator : supportedCalcs) {
                   log("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$ Test trade date based positions for "+calculator);
                   removeExistingCreditUtilizationEvents(lpOrg);
                   removeExistingCreditUtilizationEvents(fiOrg);
                   
                   // This mirrors the org-level test in reverse. The org default is on, but
                   // lpTpForFi is set explicitly false, and the first round of assertions matches
                   // the org-off case. The assertions therefore expect the counterparty value to
                   // prevail over the org default.
                   creditAdminSvc.setDefaultDailyPL(lpOrg,true);
                   creditAdminSvc.setDailyPL(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, false);
                   
                   limit=10000000;
                   setCalcAndLimit(lpOrg,lpTpForFi,
                       CreditUtilC.getCreditLimitClassification(calculator),calculator,limit);
                   creditAdminSvc.setSuspensionPercentage(lpOrg, lpTpForFi,100.0);
                   
                   double availableAmt0 = getAvailableCreditLimit(lpTpForFi, spotDate);
                   log("****************** availableAmt0="+availableAmt0+" for calc="+calculator);
                   double trade1Amt = 1000;
                   Trade trade = prepareSingleLegTrade(trade1Amt, true, false,"EUR/USD", lpOrg, lpTpForFi,
                       bidRates[0], spotDate);
                   CreditWorkflowMessage cwm = creditMgr.takeCredit(trade,lpLe, fiOrg, lpTpForFi);
                   double availableAmt1 = getAvailableCreditLimit(lpTpForFi, spotDate);
                   log("availableAmt1="+availableAmt1+" for calc="+calculator);
                   assertEquals("Message success status="+cwm.getStatus(),cwm.getStatus(), MessageStatus.SUCCESS);
                   
                   double trade2Amt = 1000;
                   trade = prepareSingleLegTrade(trade2Amt, false, false,"EUR/USD", lpOrg, lpTpForFi,
                       bidRates[0], spotDate.addDays(10));
                   cwm = creditMgr.takeCredit(trade, lpLe,fiOrg, lpTpForFi);
                   assertEquals("Message success status="+cwm.getStatus(),cwm.getStatus(), MessageStatus.SUCCESS);
                   
                   double availableAmt2 = getAvailableCreditLimit(lpTpForFi, spotDate);
                   log("availableAmt2="+availableAmt2+" for calc="+calculator);
                   
                   if( CreditUtilC.isNettingCalculator(calculator) ) {
                       log("Nettting calculator used is "+calculator);
                       // As in the org-level test, the aggregate calculator counts both trades
                       // while daily PL is off for this counterparty.
                       if( AGGREGATE_LIMIT_CALCULATOR.isSameAs(calculator) )
                           assertTrue(Math.abs(availableAmt0-availableAmt2-trade1Amt-trade2Amt)<CREDIT_CALCULATION_MINIMUM);
                       else
                           assertTrue(Math.abs(availableAmt0-availableAmt2)<CREDIT_CALCULATION_MINIMUM);
                       
                   } else {
                       log("No Nettting calculator used. calc="+calculator);
                       assertTrue(Math.abs(availableAmt0-availableAmt2-trade1Amt-trade2Amt)<CREDIT_CALCULATION_MINIMUM);
                   }
                   
                   sleepFor(2000);
                   
                   // Only the counterparty flag changes, from false to true. The org default has
                   // stayed on since the start of the pass.
                   creditAdminSvc.setDailyPL(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, true);
                   
                   double availableAmt3 = getAvailableCreditLimit(lpTpForFi, spotDate);
                   CreditUtilization aggCu = getAggregateCreditUtilization(lpLe, lpTpForFi, spotDate);
                   log("****************** availableAmt3="+availableAmt3+" for calc="+calculator+",aggCu.usedAmt="+aggCu.getUsedAmount());
                   
                   // The expected results match the org-level test after its change. Netting
                   // calculators return to availableAmt0 with zero aggregate usage, and
                   // non-netting ones keep a 2000 drop and 2000 used.
                   if( CreditUtilC.isNettingCalculator(calculator) ) {
                       log("Nettting calculator used is "+calculator);
                       
                       assertTrue(Math.abs(availableAmt0-availableAmt3)<CREDIT_CALCULATION_MINIMUM);
                       assertTrue(Math.abs(aggCu.getUsedAmount())<CREDIT_CALCULATION_MINIMUM);
                   } else {
                       log("No Nettting calculator used. calc="+calculator);
                       assertTrue(Math.abs(availableAmt0-availableAmt3-trade1Amt-trade2Amt)<CREDIT_CALCULATION_MINIMUM);
                       assertTrue(Math.abs(aggCu.getUsedAmount()-trade1Amt-trade2Amt)<CREDIT_CALCULATION_MINIMUM);
                   }
               }
           } catch(Exception e) {
               // Exceptions from the admin or credit calls are reported as a failure under this
               // test's name.
               fail("testDailyPLAdminChangeAtCptyLevel",e);
           }
      }
}
