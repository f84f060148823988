package com.galtaren.finance.creditLimit.test;

import com.galtaren.finance.creditLimit.CreditDealingLimitSubscriptionInfo;
import com.galtaren.finance.creditLimit.CreditLimitSubscriptionManagerC;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.CreditUtilizationEvent;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.creditLimit.functor.CreditUtilizationCacheSynchronizeNotificationFunctorC;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageStatus;
import com.galtaren.session.IdcTransaction;
import com.galtaren.startup.WatchPropertyC;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CreditLimitServiceWorkflowPTestC extends CreditLimitServicePTestC
{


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

            // These limits are set only to give the counterparty rules values before subscribing.
            // The test checks map sizes, not amounts.
            creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, 100000000, CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));
            creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, 200000000, CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));

            //Create the subscription
            CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(lpLe, fiLe, EUR, USD, true, true);
            CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(lpLe, fiLe, USD, CAD, true, true);

            CreditDealingLimitSubscriptionInfo subInfo = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().getCreditDealingLimitSubInfo(lpLe, fiLe, true);
            // The dealing-limit count is read before the end-of-day cleanup. The test expects the
            // cleanup to leave entries for live subscriptions untouched.
            int oldDealingLimitCount = subInfo.getDealingLimitMapSize();
            //Remove the dealing limit at the end of day
            CreditLimitSubscriptionManagerC.getInstance().removeCreditDealingLimitsAtEOD();

            int newDealingLimitCount = subInfo.getDealingLimitMapSize();
            assertEquals("The number of dealing limits should match as previously", oldDealingLimitCount, newDealingLimitCount);
        }
        catch (Exception e) {
            e.printStackTrace();
            fail();
            return;
        }
        finally {
            // Unsubscribing in finally keeps these subscriptions out of later tests even when an
            // assertion fails.
            CreditUtilizationManagerC.getInstance().unsubscribeBilateralCreditLimitUpdate(lpLe, fiLe, EUR, USD, true, true);
            CreditUtilizationManagerC.getInstance().unsubscribeBilateralCreditLimitUpdate(lpLe, fiLe, USD, CAD, true, true);
            removeCreditLimitSubscriptions(lpLe, lpTpForFi);
            removeCreditLimitSubscriptions(fiLe, fiTpForLp);
        }
    }

    public void testRebookWithOrgLevelExposure()
    {
        try {
            init(lpUser);

            // Clear existing utilization events
            removeExistingCreditUtilizationEvents(lpOrg);
            removeExistingCreditUtilizationEvents(fiOrg);

            //Set the rebook exposure level to organization
            creditAdminSvc.setOrganizationExposureLevel(lpOrg, fiOrg);
            creditAdminSvc.setOrganizationExposureLevel(fiOrg, lpOrg);

            // Credit is disabled at both org and counterparty level before the rebook. The finally
            // block sets the same flags again after the test.
            creditAdminSvc.setCreditEnabled(lpOrg, false);
            creditAdminSvc.setCreditEnabled(lpOrg, lpTpForFi, false);
            creditAdminSvc.setCreditEnabled(fiOrg, false);
            creditAdminSvc.setCreditEnabled(fiOrg, fiTpForLp, false);

            // Set calculation rules
            setCalcAndLimit(lpOrg,lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION,GROSS_DAILY_LIMIT_CALCULATOR,1000000);
            setCalcAndLimit(lpOrg,lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION,GROSS_AGGREGATE_LIMIT_CALCULATOR,1000000);
            setCalcAndLimit(fiOrg, fiTpForLp,DAILY_SETTLEMENT_CLASSIFICATION,GROSS_DAILY_LIMIT_CALCULATOR,1000000);
            setCalcAndLimit(fiOrg,fiTpForLp,GROSS_NOTIONAL_CLASSIFICATION,GROSS_AGGREGATE_LIMIT_CALCULATOR,1000000);

            // Create a trade
            double tradeAmt = 10000;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD",
                    lpOrg, lpTpForFi, bidRates[0], spotDate);

            CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(fiLe, lpLe, trade);
            assertEquals("success=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);

            //get available limit
            double dailyFILimit0 = getAvailableCreditLimit(lpTpForFi, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLPLimit0 = getAvailableCreditLimit(fiTpForLp, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double aggregateFILimit0 = getAvailableCreditLimit(lpTpForFi, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLPLimit0 = getAvailableCreditLimit(fiTpForLp, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

            //TAKE TRANSACTION
            IdcTransaction tx = initTransaction(true);

            //undo with trade registered object
            Trade regTrade = (Trade)trade.getRegisteredObject();
            // The undo uses the registered copy of the trade so the change is tracked by the open
            // transaction.
            creditMgr.undoBilateralCredit(fiLe, lpLe, regTrade);

            //switch "LE"
            FXSingleLeg sLeg = (FXSingleLeg)trade;
            // Counterparty B moves to a second legal entity. Exposure is set at organization
            // level, so all four available limits are expected to stay the same within
            // CREDIT_CALCULATION_MINIMUM.
            sLeg.setCounterpartyB(lp2Le);
            cwm = creditMgr.takeBilateralCredit(fiLe, lp2Le, regTrade);

            assertEquals("success=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);

            double dailyFILimit1 = getAvailableCreditLimit(lpTpForFi, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLPLimit1 = getAvailableCreditLimit(fiTpForLp, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double aggregateFILimit1 = getAvailableCreditLimit(lpTpForFi, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLPLimit1 = getAvailableCreditLimit(fiTpForLp, spotDate, GROSS_NOTIONAL_CLASSIFICATION);

            //assert
            assertEquals("dailyFILimit0=" + dailyFILimit0 + ",dailyFILimit1=" + dailyFILimit1 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(dailyFILimit0 - dailyFILimit1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("dailyLPLimit0=" + dailyLPLimit0 + ",dailyLPLimit1=" + dailyLPLimit1 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(dailyLPLimit0 - dailyLPLimit1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateFILimit0=" + aggregateFILimit0 + ",aggregateFILimit1=" + aggregateFILimit1 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(aggregateFILimit0 - aggregateFILimit1) < CREDIT_CALCULATION_MINIMUM);
            assertEquals("aggregateLPLimit0=" + aggregateLPLimit0 + ",aggregateLPLimit1=" + aggregateLPLimit1 + ",tradeAmt=" + tradeAmt, true,
                         Math.abs(aggregateLPLimit0 - aggregateLPLimit1) < CREDIT_CALCULATION_MINIMUM);

            commitTransaction(tx);
        }
        catch (Exception e) {
            log.error("testMultiCreditRuleTakeCredit", e);
            fail();
            return;
        }
        finally {
            // Exposure goes back to legal-entity level for the tests that follow.
            creditAdminSvc.setLegalEntityExposureLevel(lpOrg, fiOrg);
            creditAdminSvc.setLegalEntityExposureLevel(fiOrg, lpOrg);
            creditAdminSvc.setCreditEnabled(lpOrg, false);
            creditAdminSvc.setCreditEnabled(lpOrg,lpTpForFi, false);
            creditAdminSvc.setCreditEnabled(fiOrg, false);
            creditAdminSvc.setCreditEnabled(fiOrg, fiTpForLp, false);

            // The provider's aggregate limit is restored to 2000000. The other three limits are
            // restored to 1000000.
            setCalcAndLimit(lpOrg,lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION,GROSS_AGGREGATE_LIMIT_CALCULATOR,2000000);
            setCalcAndLimit(lpOrg,lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION,GROSS_DAILY_LIMIT_CALCULATOR,1000000);
            setCalcAndLimit(fiOrg, fiTpForLp,GROSS_NOTIONAL_CLASSIFICATION,GROSS_AGGREGATE_LIMIT_CALCULATOR,1000000);
            setCalcAndLimit(fiOrg,fiTpForLp,DAILY_SETTLEMENT_CLASSIFICATION,GROSS_DAILY_LIMIT_CALCULATOR,1000000);
        }
    }

    /**
     * Checks that the cache-sync functor restores currency positions that were removed from the
     * cached utilizations after a successful bilateral take.
     */
    public void testCreditUtilCacheSynchronizeNotificationWithStaleCcy()
    {
        try
        {
            init(lpUser);

            // Clear existing utilization events
            removeExistingCreditUtilizationEvents(lpOrg);
            removeExistingCreditUtilizationEvents(fiOrg);

            // setCalcAndLimit below also sets limit amounts for the same classifications, so those
            // values are the ones in effect when the trade is booked.
            creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, 10000000, CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));
            creditAdminSvc.setCreditLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, 20000000, CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, fiOrg, lpTpForFi));

            // Set calculation rules
            setCalcAndLimit(lpOrg,lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION,GROSS_AGGREGATE_LIMIT_CALCULATOR,2000000);
            setCalcAndLimit(lpOrg,lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION,GROSS_DAILY_LIMIT_CALCULATOR,1000000);
            setCalcAndLimit(fiOrg, fiTpForLp,GROSS_NOTIONAL_CLASSIFICATION,GROSS_AGGREGATE_LIMIT_CALCULATOR,1000000);
            setCalcAndLimit(fiOrg,fiTpForLp,DAILY_SETTLEMENT_CLASSIFICATION,GROSS_DAILY_LIMIT_CALCULATOR,1000000);

            //Credit is enabled
            assertTrue(CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().isCreditEnabled(lpOrg, lpTpForFi));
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
            double[] oldAggregateCcyPositions = null;
            double[] oldDailyCcyPostions = null;
            for (CreditUtilizationEvent cue : cwm.getCreditUtilizationEvents()) {
               CreditUtilization cu = cue.getCreditUtilization();
               utils.add(cu);
               if (cu.getCreditLimitRule().getClassification().isSameAs(GROSS_NOTIONAL_CLASSIFICATION))
               {
                  // A checksum is a two-element array, and both elements are compared separately
                  // at the end. If no event has this classification the variable stays null and
                  // the log line below throws.
                  oldAggregateCcyPositions = cu.getCurrencyPositions().getCurrencyPositionChecksum();
               }
               else if (cu.getCreditLimitRule().getClassification().isSameAs(DAILY_SETTLEMENT_CLASSIFICATION))
               {
                  oldDailyCcyPostions = cu.getCurrencyPositions().getCurrencyPositionChecksum();
               }
            }

            log("oldAggregateCcyPositions="+oldAggregateCcyPositions[0]+' '+oldAggregateCcyPositions[1]+
                    " oldDailyCcyPostions="+oldDailyCcyPostions[0]+' '+oldDailyCcyPostions[1]);

           //Build the properties map to be used by functor.
            HashMap<String, Object> propertiesMap = new HashMap<String, Object>(4);
            // These key names are read by the functor and must match exactly.
            propertiesMap.put("idc_handler_remote_only", "1");
            propertiesMap.put("CreditProviderOrganization", cwm.getOrganization().getShortName());
            propertiesMap.put("CreditCounterparty", cwm.getTradingParty().getShortName());
            propertiesMap.put("event", cwm.getEventName());

            //Set the cue guid in propertiesMap
            setCreditUtilizationEventGuid(cwm, propertiesMap);

            //Now modify the cached position
            for (CreditUtilizationEvent cue : cwm.getCreditUtilizationEvents()) {
               CreditUtilization cu = cue.getCreditUtilization();
               // Removing each event from its cached currency positions makes the cache stale on
               // purpose, so the checks below only pass if the functor rebuilds the positions.
               if (cu.getCreditLimitRule().getClassification().isSameAs(GROSS_NOTIONAL_CLASSIFICATION))
               {
                  cu.getCurrencyPositions().removeCreditUtilizationEvent(cue);
               }
               else if (cu.getCreditLimitRule().getClassification().isSameAs(DAILY_SETTLEMENT_CLASSIFICATION))
               {
                  cu.getCurrencyPositions().removeCreditUtilizationEvent(cue);
               }
            }

            // The remote currency-position sync in the functor runs only while this watch property
            // is true. It is switched on just for this test and set back to false in the finally
            // block, so other tests run with it off.
            WatchPropertyC.update("IDC.CREDIT.CURRENCY.POSITION.SYNC.REMOTE.FUNCTOR.ENABLED", "true", 0);
            // Call the functor to sync them up
            CreditUtilizationCacheSynchronizeNotificationFunctorC functor = new CreditUtilizationCacheSynchronizeNotificationFunctorC();
            // onCommit reads the map built above, using the provider org, the counterparty, the
            // event name and the utilization IDs and event GUIDs. The checksums read afterwards
            // must equal the ones taken before the events were removed from the cache.
            functor.onCommit(propertiesMap);

            double[] newAggregateCcyPositions = null;
            double[] newDailyCcyPostions = null;
            for (CreditUtilization cu : utils) {
               if (cu.getCreditLimitRule().getClassification().isSameAs(GROSS_NOTIONAL_CLASSIFICATION))
               {
                  // getCurrencyPositions(false) may return null after the functor runs. A {0.0,
                  // 0.0} checksum is used in that case, so the comparison is made with zeros
                  // instead of dereferencing null.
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
            assertEquals("After functor is invoked aggergate ccyposition should be null", newAggregateCcyPositions[1], oldAggregateCcyPositions[1]);
            assertEquals("After functor is invoked daily ccyposition should be null", newDailyCcyPostions[0], oldDailyCcyPostions[0]);
            assertEquals("After functor is invoked daily ccyposition should be null", newDailyCcyPostions[1], oldDailyCcyPostions[1]);
        }
        finally
        {
            WatchPropertyC.update("IDC.CREDIT.CURRENCY.POSITION.SYNC.REMOTE.FUNCTOR.ENABLED", "false", 0);
        }
    }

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
            // Calculators are restored so later tests find working credit rules.
            setCalcAndLimit(lpOrg,lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION,GROSS_AGGREGATE_LIMIT_CALCULATOR,1000000);
            setCalcAndLimit(lpOrg,lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION,GROSS_DAILY_LIMIT_CALCULATOR,1000000);
            setCalcAndLimit(fiOrg, fiTpForLp,GROSS_NOTIONAL_CLASSIFICATION,GROSS_AGGREGATE_LIMIT_CALCULATOR,1000000);
            setCalcAndLimit(fiOrg,fiTpForLp,DAILY_SETTLEMENT_CLASSIFICATION,GROSS_DAILY_LIMIT_CALCULATOR,1000000);
        }
    }

    /**
     * Collects the object ID and GUID of every utilization event in the message into the functor's
     * properties map. The arrays are sized to the event count and filled in iteration order, so
     * index i in each array refers to the same event.
     */
    private void setCreditUtilizationEventGuid(CreditWorkflowMessage cwm, Map<String, Object> propertiesMap)
    {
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
      propertiesMap.put("CreditUtilization", cuObjectIds);
      propertiesMap.put("CreditUtilizationEvent", guids);
    }
}
