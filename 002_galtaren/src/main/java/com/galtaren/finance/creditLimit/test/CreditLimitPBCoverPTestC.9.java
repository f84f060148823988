package com.galtaren.finance.creditLimit.test;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.CreditUtilizationC;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculator;
import com.galtaren.finance.creditLimit.CreditUtilizationEvent;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.creditLimit.CurrencyPositionCollection;
import com.galtaren.finance.creditLimit.handler.CreditUtilizationCacheSynchronizationHandlerC;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.cache.TradeCacheC;
import com.galtaren.time.IdcDate;
import com.galtaren.util.IdcUtilC;
import com.galtaren.util.Tuple;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CreditLimitPBCoverPTestC extends CreditLimitServicePTestC
{

 /**
 * Test scenario on CU updation when Trade first fills(Full fill, different LE) and then updates via a prime broker cover trade.
 */
    public void testCreditUtilizationUpdatesOnPBCoverBilateralTakeMultiFillFullFillWithSameTrade()
    {
        try
        {
            init(fiUser);
            // Utilization updates must be on for the reply message to carry the event snapshot
            // read under key "es".
            creditMgr.setSendCreditUtilizationUpdates(true);
            // With prime brokerage credit used, the XLP and DFI1 trade is taken against both
            // parties' lines with XPB, which is why only the XPB-facing relationships get limits
            // below.
            XLPTpForDFI1.setPrimeBrokerageCreditUsed(true);
            DFI1TpForXLP.setPrimeBrokerageCreditUsed(true);
            DFI1TpForXLP.setPrimeBrokerCoverTradeEnabled(true);

            // Every aggregate methodology is paired with every daily methodology, so each inner
            // pass runs the full scenario for one combination.
            Collection<CreditUtilizationCalculator> aggCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
            Collection<CreditUtilizationCalculator> dailyCalcs = CreditUtilC.getSupportedDailyNettingMethodologies();

            for (CreditUtilizationCalculator aggCalc : aggCalcs)
            {
                for (CreditUtilizationCalculator dailyCalc : dailyCalcs)
                {
                    // Events and credit settings are reset on each pass so the limits and
                    // calculators set below apply only to the current combination.
                    removeExistingCreditUtilizationEvents(DFI1Org);
                    removeExistingCreditUtilizationEvents(XLPOrg);
                    removeExistingCreditUtilizationEvents(XPBOrg);
                    creditAdminSvc.setCreditEnabled(DFI1Org, true);
                    creditAdminSvc.setCreditEnabled(XLPOrg, true);
                    creditAdminSvc.setCreditEnabled(XPBOrg, true);
                    creditAdminSvc.setCreditEnabled(XPBOrg, XPBTpForDFI1, true);
                    creditAdminSvc.setCreditEnabled(XPBOrg, XPBTpForXLP, true);
                    creditAdminSvc.setCreditEnabled(DFI1Org, DFI1TpForXPB, true);
                    creditAdminSvc.setCreditEnabled(XLPOrg, XLPTpForXPB, true);
                    // All limits are 20,000,000, far above the 1000 traded, so no step fails a
                    // limit check.
                    setCalcAndLimit(DFI1Org, DFI1TpForXPB, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 20000000.0);
                    setCalcAndLimit(DFI1Org, DFI1TpForXPB, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 20000000.0);
                    setCalcAndLimit(XPBOrg, XPBTpForDFI1, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 20000000.0);
                    setCalcAndLimit(XPBOrg, XPBTpForDFI1, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 20000000.0);
                    setCalcAndLimit(XLPOrg, XLPTpForXPB, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 20000000.0);
                    setCalcAndLimit(XLPOrg, XLPTpForXPB, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 20000000.0);
                    setCalcAndLimit(XPBOrg, XPBTpForXLP, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 20000000.0);
                    setCalcAndLimit(XPBOrg, XPBTpForXLP, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 20000000.0);

                    double tradeAmt = 1000.0;
                    Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", XLPOrg, XLPTpForDFI1,bidRates[0], spotDate);
                    // The nanosecond suffix gives each iteration a distinct transaction ID, so
                    // trades and cover IDs from earlier passes are not matched.
                    trade1.setTransactionID("FXI"+System.nanoTime());

                    CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(XLPLe, DFI1Le, trade1);
                    Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEventsForNotification();
                    Map<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>> cuCcyPosMap = new HashMap<>();

                    for (CreditUtilizationEvent cue : cues)
                    {
                        CreditUtilization cu = cue.getCreditUtilization();
                        CurrencyPositionCollection cps = (CurrencyPositionCollection)cu.getCurrencyPositions();
                        // The first element is the live collection held by the CU; the second is
                        // an independent copy taken before any cache events are applied.
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> cpcTuple = new Tuple<> (cps, cps.copy(false));
                        cuCcyPosMap.put(cu.getObjectID(), cpcTuple);
                    }

                    sleepFor(1000);

                    // The sleep above gives the reply message time to be populated before it is
                    // read; shortening it can leave the snapshot or event name null.
                    CreditWorkflowMessage replyMsg = (CreditWorkflowMessage)cwm.getReplyMessage();
                    String eventSnapshot = (String)replyMsg.getParameterValue("es");
                    String event = (String)replyMsg.getEventName();
                    IdcDate tradeDate = replyMsg.getTradeDate();
                    
                    //Put the copied positions on each CU before the events are applied
                    for (CreditUtilizationEvent cue : cues)
                    {
                        // Each CU is pointed at its copy so the cache apply writes into the copy,
                        // leaving the original collection untouched as the reference for the match
                        // check below.
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
                    }
                    
                    //Update Cache
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, eventSnapshot, trade1.getTransactionID(), tradeDate);
                                                            

                    for (Long cuId : cuCcyPosMap.keySet())
                    {
                        //first : Original CU positions
                        //second : Copy of the CU positions, updated by the applied events
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first+",tpl.second=" + tpl.second + ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        // Passes only if replaying the take-credit event snapshot through the
                        // cache handler reproduces exactly the positions the credit manager
                        // computed.
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    //Link the bilateral trade to its cover trade and cache both
                    Trade pbCoverTrade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", XLPOrg, XLPTpForXPB,bidRates[0], spotDate);
                    // The cover trade's transaction ID is the fill's ID with a trailing 'C', and
                    // the fill records it as its cover trade ID; both trades are added to the
                    // trade cache so the update can resolve the link.
                    pbCoverTrade1.setTransactionID(trade1.getTransactionID()+'C');
                    trade1.setCoverTradeTxIds(pbCoverTrade1.getTransactionID());
                    TradeCacheC.getInstance().add(trade1);
                    TradeCacheC.getInstance().add(pbCoverTrade1);

                    Collection<Trade> fillTradeColl = new ArrayList<> ();
                    fillTradeColl.add(trade1);
                    // The single fill is the same trade as the original order at the full amount
                    // of 1000.
                    CreditWorkflowMessage cwm1 = creditMgr.updateBilateralMultiFillCredit(XLPLe, DFI1Le, trade1, fillTradeColl);

                    sleepFor(1000);
                    CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage)cwm1.getReplyMessage();
                    String eventSnapshot1 = (String)replyMsg1.getParameterValue("es");
                    String event1 = (String)replyMsg1.getEventName();
                    IdcDate tradeDate1 = replyMsg1.getTradeDate();

                    //Put the original positions back on each CU before the update events are applied
                    for (CreditUtilizationEvent cue : cues)
                    {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).first);
                    }

                    //Update Cache
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event1, eventSnapshot1, trade1.getTransactionID(), tradeDate1);

                    for (Long cuId : cuCcyPosMap.keySet())
                    {
                        //first : Original CU positions, updated by the applied events
                        //second : Copy of the CU positions
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first+",tpl.second=" + tpl.second + ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        // After the multi-fill update the original collections must match the copy
                        // again, meaning the update left positions equal to the take-credit result
                        // for the same full fill.
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    // Clearing the utilization cache keeps positions from one calculator pair from
                    // carrying into the next iteration.
                    CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
                    log.warn("Finished daily calc=" + dailyCalc + ",aggCalc=" + aggCalc);
                    // Waits before the next calculator pair so asynchronous updates from this
                    // iteration settle first.
                    sleepFor(2000);
                }
            }
        }
        catch (Exception e)
        {
            fail("testCreditUtilizationUpdatesOnPBCoverBilateralTakeMultiFillFullFillWithSameTrade", e);
        }
        finally
        {
            // Turns updates off and refreshes the two counterparty objects so the flags set at the
            // start do not carry over to other tests.
            creditMgr.setSendCreditUtilizationUpdates(false);
            IdcUtilC.refreshObject(XLPTpForDFI1);
            IdcUtilC.refreshObject(DFI1TpForXLP);
        }
    }

    /**
     * Test scenario on CU updation when Trade first fills(Partial fill, different LEs) and then updates via prime broker cover trades
     */

    public void testCreditUtilizationUpdatesOnPBCoverBilateralTakeMultiFillPartialFill()
    {
        try
        {
            init(fiUser);
            creditMgr.setSendCreditUtilizationUpdates(true);
            XLPTpForDFI1.setPrimeBrokerageCreditUsed(true);
            DFI1TpForXLP.setPrimeBrokerageCreditUsed(true);
            DFI1TpForXLP.setPrimeBrokerCoverTradeEnabled(true);

            Collection<CreditUtilizationCalculator> aggCalcs = CreditUtilC.getSupportedAggregateNettingMethodologies();
            Collection<CreditUtilizationCalculator> dailyCalcs = CreditUtilC.getSupportedDailyNettingMethodologies();

            for (CreditUtilizationCalculator aggCalc : aggCalcs)
            {
                for (CreditUtilizationCalculator dailyCalc : dailyCalcs)
                {
                    removeExistingCreditUtilizationEvents(DFI1Org);
                    removeExistingCreditUtilizationEvents(XLPOrg);
                    removeExistingCreditUtilizationEvents(XPBOrg);
                    creditAdminSvc.setCreditEnabled(DFI1Org, true);
                    creditAdminSvc.setCreditEnabled(XLPOrg, true);
                    creditAdminSvc.setCreditEnabled(XPBOrg, true);
                    creditAdminSvc.setCreditEnabled(XPBOrg, XPBTpForDFI1, true);
                    creditAdminSvc.setCreditEnabled(XPBOrg, XPBTpForXLP, true);
                    creditAdminSvc.setCreditEnabled(DFI1Org, DFI1TpForXPB, true);
                    creditAdminSvc.setCreditEnabled(XLPOrg, XLPTpForXPB, true);
                    setCalcAndLimit(DFI1Org, DFI1TpForXPB, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 20000000.0);
                    setCalcAndLimit(DFI1Org, DFI1TpForXPB, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 20000000.0);
                    setCalcAndLimit(XPBOrg, XPBTpForDFI1, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 20000000.0);
                    setCalcAndLimit(XPBOrg, XPBTpForDFI1, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 20000000.0);
                    setCalcAndLimit(XLPOrg, XLPTpForXPB, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 20000000.0);
                    setCalcAndLimit(XLPOrg, XLPTpForXPB, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 20000000.0);
                    setCalcAndLimit(XPBOrg, XPBTpForXLP, DAILY_SETTLEMENT_CLASSIFICATION, dailyCalc, 20000000.0);
                    setCalcAndLimit(XPBOrg, XPBTpForXLP, GROSS_NOTIONAL_CLASSIFICATION, aggCalc, 20000000.0);

                    double tradeAmt = 1000.0;
                    Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", XLPOrg, XLPTpForDFI1,bidRates[0], spotDate);
                    trade1.setTransactionID("FXI"+System.nanoTime());

                    CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(XLPLe, DFI1Le, trade1);
                    Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEventsForNotification();
                    Map<Long, Tuple<CurrencyPositionCollection, CurrencyPositionCollection>> cuCcyPosMap = new HashMap<>();

                    for (CreditUtilizationEvent cue : cues)
                    {
                        CreditUtilization cu = cue.getCreditUtilization();
                        CurrencyPositionCollection cps = (CurrencyPositionCollection)cu.getCurrencyPositions();
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> cpcTuple = new Tuple<> (cps, cps.copy(false));
                        cuCcyPosMap.put(cu.getObjectID(), cpcTuple);
                    }

                    sleepFor(1000);

                    CreditWorkflowMessage replyMsg = (CreditWorkflowMessage)cwm.getReplyMessage();
                    String eventSnapshot = (String)replyMsg.getParameterValue("es");
                    String event = (String)replyMsg.getEventName();
                    IdcDate tradeDate = replyMsg.getTradeDate();
                    
                    //Put the copied positions on each CU before the events are applied
                    for (CreditUtilizationEvent cue : cues)
                    {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).second);
                    }
                    
                    //Update Cache
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event, eventSnapshot, trade1.getTransactionID(), tradeDate);

                    for (Long cuId : cuCcyPosMap.keySet())
                    {
                        //first : Original CU positions
                        //second : Copy of the CU positions, updated by the applied events
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first+",tpl.second=" + tpl.second + ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    //Partially fill trade with trdAmt of 100 and 500
                    double fillAmt1 = 100;
                    double fillAmt2 = 500;
                    Trade fillTrade1 = prepareSingleLegTrade(fillAmt1, true, false, "EUR/GBP", XLPOrg, XLPTpForDFI1,bidRates[0], spotDate);
                    Trade fillTrade2 = prepareSingleLegTrade(fillAmt2, true, false, "EUR/GBP", XLPOrg, XLPTpForDFI1,bidRates[0], spotDate);
                    fillTrade1.setTransactionID("FXI"+System.nanoTime());
                    fillTrade2.setTransactionID("FXI"+System.nanoTime());

                    //Link each fill trade to its cover trade and cache both
                    Trade pbCoverTrade1 = prepareSingleLegTrade(fillAmt1, true, false, "EUR/GBP", XLPOrg, XLPTpForXPB,bidRates[0], spotDate);
                    pbCoverTrade1.setTransactionID(fillTrade1.getTransactionID()+'C');
                    fillTrade1.setCoverTradeTxIds(pbCoverTrade1.getTransactionID());
                    TradeCacheC.getInstance().add(fillTrade1);
                    TradeCacheC.getInstance().add(pbCoverTrade1);

                    Trade pbCoverTrade2 = prepareSingleLegTrade(fillAmt2, true, false, "EUR/GBP", XLPOrg, XLPTpForXPB,bidRates[0], spotDate);
                    pbCoverTrade2.setTransactionID(fillTrade2.getTransactionID()+'C');
                    fillTrade2.setCoverTradeTxIds(pbCoverTrade2.getTransactionID());
                    TradeCacheC.getInstance().add(fillTrade2);
                    TradeCacheC.getInstance().add(pbCoverTrade2);

                    Collection<Trade> fillTradeColl = new ArrayList<> ();
                    fillTradeColl.add(fillTrade1);
                    fillTradeColl.add(fillTrade2);
                    // The update names the original trade and both fills, and each fill's cover
                    // trade must already be cached under its ID with 'C' appended.
                    CreditWorkflowMessage cwm1 = creditMgr.updateBilateralMultiFillCredit(XLPLe, DFI1Le, trade1, fillTradeColl);

                    sleepFor(1000);
                    CreditWorkflowMessage replyMsg1 = (CreditWorkflowMessage)cwm1.getReplyMessage();
                    String eventSnapshot1 = (String)replyMsg1.getParameterValue("es");
                    String event1 = (String)replyMsg1.getEventName();
                    IdcDate tradeDate1 = replyMsg1.getTradeDate();

                    //Put the original positions back on each CU before the update events are applied
                    for (CreditUtilizationEvent cue : cues)
                    {
                        CreditUtilization cu = cue.getCreditUtilization();
                        ((CreditUtilizationC)cu).setCurrencyPositions(cuCcyPosMap.get(cu.getObjectID()).first);
                    }

                    //Update Cache
                    CreditUtilizationCacheSynchronizationHandlerC.applyUtilizationEvents(event1, eventSnapshot1, trade1.getTransactionID(), tradeDate1);

                    for (Long cuId : cuCcyPosMap.keySet())
                    {
                        //first : Original CU positions, updated by the applied events
                        //second : Copy of the CU positions
                        Tuple<CurrencyPositionCollection, CurrencyPositionCollection> tpl = cuCcyPosMap.get(cuId);
                        log.warn("tpl.first=" + tpl.first+",tpl.second=" + tpl.second + ",dailyCalc=" + dailyCalc + ",aggCalc=" + aggCalc);
                        assertTrue(tpl.first.isCurrencyPositionsMatch(tpl.second));
                    }

                    CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeAllCreditUtilizations();
                    log.warn("Finished daily calc=" + dailyCalc + ",aggCalc=" + aggCalc);
                    sleepFor(2000);
                }
            }
        }
        catch (Exception e)
        {
            fail("testCreditUtilizationUpdatesOnPBCoverBilateralTakeMultiFillPartialFill", e);
        }
        finally
        {
            creditMgr.setSendCreditUtilizationUpdates(false);
            IdcUtilC.refreshObject(XLPTpForDFI1);
            IdcUtilC.refreshObject(DFI1TpForXLP);
        }
    }

     /**
      * Helper to init prime broker cover trade workflow and masked org
      */

     private void initMaskedOrg()
     {
         // Turns on the cover trade workflow for FICpty12 and masks FI2 under a display name, with
         // lpOrg linked to makerOrg as its real LP.
         tradeConfigMBean.setProperty("Idc.PrimeBroker.EnableCoverTradeWorkflow.FICpty12", "true", 0 , null);
         tradeConfigMBean.setProperty("IDC.LP.FI2.Masked", "true", 0 , null);
         tradeConfigMBean.setProperty("IDC.LP.FI2.Masked.Name", "NORTHBANK", 0 , null);
         lpOrg.setRealLP(makerOrg);
     }

     @Override
    protected void setUp() throws Exception
    {
        super.setUp();
    }

    /**
     * Removes the masked org properties and the real LP link.
     */
    @Override
    protected void tearDown()
    {
        super.tearDown();
        // Properties are removed after the superclass teardown, and the real LP link is cleared so
        // a masked setup does not carry into later tests.
        tradeConfigMBean.removeProperty("Idc.PrimeBroker.EnableCoverTradeWorkflow.FICpty12", 0);
        tradeConfigMBean.removeProperty("IDC.LP.FI2.Masked", 0);
        tradeConfigMBean.removeProperty("IDC.LP.FI2.Masked.Name", 0);
        lpOrg.setRealLP(null);
    }
}
