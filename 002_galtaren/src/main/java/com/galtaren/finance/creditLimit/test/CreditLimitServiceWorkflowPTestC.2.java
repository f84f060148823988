package com.galtaren.finance.creditLimit.test;

import com.galtaren.finance.creditLimit.CreditLimitConstants;
import com.galtaren.finance.creditLimit.CreditLimitRuleSet;
import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.CreditUtilizationEvent;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.creditLimit.CurrencyMargin;
import com.galtaren.finance.creditLimit.CurrencyMarginC;
import com.galtaren.finance.creditLimit.CurrencyPositionCollection;
import com.galtaren.finance.creditLimit.Margin;
import com.galtaren.finance.creditLimit.MarginTemplate;
import com.galtaren.finance.creditLimit.MarginTemplateC;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.marketData.fx.FXMarketDataSet;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageStatus;
import com.galtaren.session.IdcTransaction;
import com.galtaren.workflow.dealing.DealingLimitCollection;
import java.util.HashMap;

import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Workflow tests for credit limits, run against the persistence session set up by
 * CreditLimitServicePTestC. Each test clears existing utilization for the organizations it touches
 * first, so the limits it reads depend only on the trades it posts.
 */
public class CreditLimitServiceWorkflowPTestC 
	extends CreditLimitServicePTestC
{
    /**
     * Rebuilds the LP-side credit setup for lpTpForDd: clears utilization for lpOrg and fiOrg,
     * sets a gross notional limit of 100,000,000 and a daily settlement limit of 1,000,000, then
     * attaches a new currency margin template to the gross notional rule. The caller has to detach
     * the template afterwards, as testCreditLimits does in its finally block.
     */
    private void setTemplate()
    {
        // Remove existing utilization
        removeExistingCreditUtilizationEvents(lpOrg);

        // remove existing utilization
        removeExistingCreditUtilizationEvents(fiOrg);

        setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000000);

        // A null calculator is passed here, unlike the gross rule above, so the daily settlement
        // rule keeps whatever calculator setCalcAndLimit applies for null.
        setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, null, 1000000);

        // The template and its margins have to be registered and committed through a unit of work
        // before setMarginTemplate is called, so the service is handed a persisted object rather
        // than a new one.
        UnitOfWork uow =
        getPersistenceSession().acquireUnitOfWork();

        MarginTemplate template = new MarginTemplateC();

        // Set name related fields
        template.setShortName("TestCCyMargin-" + System.currentTimeMillis());
        // The short name gets a millisecond suffix so repeated runs do not create templates with
        // the same short name.
        template.setLongName("Test currencies template");

        // register in UOW.
        template = (MarginTemplate) uow.registerObject(template);

        // Margin for EUR
        CurrencyMargin margin = new CurrencyMarginC();

        // Each currency gets its own margin entry with its own leverage factor: EUR 10, USD 15 and
        // GBP 20.
        margin.setLeverageFactor(10);
        margin.addCurrency(CurrencyFactory.getCurrency("EUR"));
        template.addMargin((Margin) margin);

        // Margin for USD
        margin = new CurrencyMarginC();

        margin.setLeverageFactor(15);
        margin.addCurrency(CurrencyFactory.getCurrency("USD"));
        template.addMargin((Margin) margin);

        // Margin for GBP
        margin = new CurrencyMarginC();

        margin.setLeverageFactor(20);
        margin.addCurrency(CurrencyFactory.getCurrency("GBP"));
        template.addMargin((Margin) margin);

        // The commit has to happen after all three margins are added; margins added after this
        // point would not be written by this unit of work.
        uow.commit();

        // set the template.
        creditAdminSvc.setMarginTemplate(lpOrg, lpTpForDd, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION, template);

    }

    /**
     * Posts five trades in sequence against the margin template and logs used amount, utilized
     * percentage, profit and loss and available margin after each one. It only logs, so it fails
     * only on an exception; a change in the numbers does not fail it.
     */
    public void testCreditLimits() 
    {
        try{
            // setTemplate must run before init so the margin template and limits are in place
            // before the first takeCredit.
            setTemplate();
            init(lpUser);
            // Remove existing utilization
            removeExistingCreditUtilizationEvents(lpOrg);

            // remove existing utilization
            removeExistingCreditUtilizationEvents(ddOrg);

            // Read for logging only; no assertion compares later values with it.
            double grossLimit = getGrossNotionalAvailableCreditLimit(lpTpForDd, spotDate);
            log("******** grossLimit before any trade=" + grossLimit);

            double tradeAmt = 2000000.0;
            Trade trade =
            prepareSingleLegTrade(tradeAmt, false, true, "EUR/USD", lpOrg, lpTpForDd, 1.3028, spotDate);
            
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            
            // The first utilization event of the message is taken as the one to inspect; if
            // takeCredit returned no events, next() would throw and the test would fail through
            // the catch block.
            CreditUtilization cu = (CreditUtilization) ((CreditUtilizationEvent)cwm.getCreditUtilizationEvents().iterator().next()).getCreditUtilization();
            CurrencyPositionCollection positions = cu.getCurrencyPositions();
            double pandLNetReceivable, pandLNetPayable, profitAndLoss;
            // The market data set comes from the rule set of the parent rule, so net amounts are
            // converted with the same rates the credit rule uses.
            double netAmounts[] = positions.getNetAmounts(cu.getCurrency(),
                                                                                       (FXMarketDataSet)((CreditLimitRuleSet)cu.getCreditLimitRule().getParentRule().getRuleSet()).getMarketDataSet(),                                                                  new HashMap());
            // Indices 2 and 3 of the net amounts array are passed as the receivable and payable
            // sides of the profit and loss calculation.
            pandLNetReceivable = netAmounts[2];
            pandLNetPayable = netAmounts[3];            
            profitAndLoss = positions.getProfitAndLoss(pandLNetReceivable, pandLNetPayable, true);
            log("************ Used Amount=" + cu.getUsedAmount());
            log("************ Utilized Percentage=" + cu.getUtilizedPercentage());
            log("************ P/L=" + profitAndLoss);
            log("************ Available=" + cu.getAvailableMarginReserveAmount());
            
            // Same pair at 1.3032 against the first trade's 1.3028, which gives the profit and
            // loss a rate difference to reflect.
            tradeAmt = 1000000.0;
            trade = prepareSingleLegTrade(tradeAmt, true, true, "EUR/USD", lpOrg, lpTpForDd, 1.3032, spotDate);
            creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            // This reads the event from cwm, the first trade's message, not from this trade's
            // result. The values logged are whatever that utilization holds after this trade.
            cu = (CreditUtilization) ((CreditUtilizationEvent)cwm.getCreditUtilizationEvents().iterator().next()).getCreditUtilization();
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
            
            tradeAmt = 2000000.0;
            trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, 1.3028, spotDate);
            CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            cu = (CreditUtilization) ((CreditUtilizationEvent)cwm2.getCreditUtilizationEvents().iterator().next()).getCreditUtilization();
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
            
            tradeAmt = 4000000.0;
            // EUR/GBP trades bring in GBP, the third currency in the margin template, so the
            // positions now span three currencies.
            trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/GBP", lpOrg, lpTpForDd, 0.6977, spotDate);
            CreditWorkflowMessage cwm3 = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            cu = (CreditUtilization) ((CreditUtilizationEvent)cwm3.getCreditUtilizationEvents().iterator().next()).getCreditUtilization();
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

            tradeAmt = 4000000.0;
            // Same amount as the previous EUR/GBP trade on the other side at 0.6980 against
            // 0.6977, which evens out the EUR/GBP position.
            trade = prepareSingleLegTrade(tradeAmt, false, false, "EUR/GBP", lpOrg, lpTpForDd, 0.6980, spotDate);
            CreditWorkflowMessage cwm4 = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            cu = (CreditUtilization) ((CreditUtilizationEvent)cwm4.getCreditUtilizationEvents().iterator().next()).getCreditUtilization();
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
            fail("testCreditLimits", e);
        } finally
        {
            // Detaches the template even when a step failed, so later tests on lpTpForDd run
            // without margin.
            creditAdminSvc.setMarginTemplate(lpOrg, lpTpForDd, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION, null);
        }
    }

    /**
     * Uses up the daily limit on spot and on spot+1, 1,000,000 each, which leaves the gross limit
     * of 2,000,000 with nothing left. A third trade on spot+2 still has daily room but has to fail
     * on gross credit. The failed take must leave both the gross and the daily limits unchanged.
     */
    public void testMultiCreditRuleTakeCreditFailure_GrossInsufficientCredit() 
    {
        try 
        {
            init(fiUser);
            removeExistingCreditUtilizationEvents(cptyOrg);
            removeExistingCreditUtilizationEvents(fiOrg);

            // The gross limit is set to exactly twice the daily limit, so two full daily trades
            // use up all of the gross credit.
            setCalcAndLimit(fiOrg, fiTpforCpty, GROSS_NOTIONAL_CLASSIFICATION,
			    GROSS_AGGREGATE_LIMIT_CALCULATOR, 2000000);
	    setCalcAndLimit(fiOrg, fiTpforCpty, DAILY_SETTLEMENT_CLASSIFICATION,
			    DAILY_SETTLEMENT_LIMIT_CALCULATOR, 1000000);
		    
            double dailyLimit =  getDailyAvailableCreditLimit(fiTpforCpty, spotDate);
            double grossLimit =  getGrossNotionalAvailableCreditLimit(fiTpforCpty, spotDate);
            log( "testMultiCreditRuleTakeCreditFailure_GrossInsufficientCredit :  daily credit limit  before take Credit : " + dailyLimit + " gross limit : " + grossLimit);
            
            // The trade amount is the available daily amount itself, so this trade fills the
            // spot-date daily limit and uses half of the gross limit.
            Trade trade1 = prepareSingleLegTrade(dailyLimit, true, false, "EUR/USD", fiOrg, fiTpforCpty, bidRates[0], spotDate);
            CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, fiLe, cptyOrg, fiTpforCpty);
            double dailylimit1 =  getDailyAvailableCreditLimit(fiTpforCpty, spotDate);
            double grossLimit1 =  getGrossNotionalAvailableCreditLimit(fiTpforCpty, spotDate);
            log( "testMultiCreditRuleTakeCreditFailure_GrossInsufficientCredit : daily credit limit after take Credit : " + dailylimit1 + " gross limit : " + grossLimit1 + " success : " + cwm1.getStatus());            



            double spotNextDailyAvailable =  getDailyAvailableCreditLimit(fiTpforCpty, spotDate.addDays(1));
            log( "testMultiCreditRuleTakeCreditFailure_GrossInsufficientCredit :  on spot+1 day daily credit limit  before take Credit : " + spotNextDailyAvailable + " gross limit : " + grossLimit1);
             
            Trade trade2 = prepareSingleLegTrade(spotNextDailyAvailable, true, false, "EUR/USD", fiOrg, fiTpforCpty, bidRates[0], spotDate.addDays(1));
            CreditWorkflowMessage cwm2  = creditMgr.takeCredit(trade2, fiLe, cptyOrg, fiTpforCpty);
            double dailylimit2 =  getDailyAvailableCreditLimit(fiTpforCpty, spotDate.addDays(1));

            double grossLimit2 =  getGrossNotionalAvailableCreditLimit(fiTpforCpty, spotDate.addDays(1));
            log( "testMultiCreditRuleTakeCreditFailure_GrossInsufficientCredit : spot + 1 daily credit limit  after take Credit : " + dailylimit2 + " gross limit : " + grossLimit2 + " success : " + cwm2.getStatus());            
            
            double spot2DailyLimit = getDailyAvailableCreditLimit(fiTpforCpty, spotDate.addDays(2));
            log( "testMultiCreditRuleTakeCreditFailure_GrossInsufficientCredit :  on spot+2 day daily credit limit  before take Credit : " + spot2DailyLimit + " gross limit : " + grossLimit2);
             
            // This trade is prepared with cptyOrg, where the earlier trades used fiOrg, but credit
            // is still taken from fiLe against fiTpforCpty.
            Trade trade3 = prepareSingleLegTrade(spot2DailyLimit, true, false, "EUR/USD", cptyOrg, fiTpforCpty, bidRates[0], spotDate.addDays(2));
            CreditWorkflowMessage cwm3  = creditMgr.takeCredit(trade3, fiLe, cptyOrg, fiTpforCpty);

            double dailylimit3 =  getDailyAvailableCreditLimit(fiTpforCpty, spotDate.addDays(2));
            double grossLimit3 =  getGrossNotionalAvailableCreditLimit(fiTpforCpty, spotDate.addDays(2));
            log( "testMultiCreditRuleTakeCreditFailure_GrossInsufficientCredit : spot + 2 daily credit limit  after take Credit : " + dailylimit3 + " gross limit : " + grossLimit3 + " success : " + cwm3.getStatus());            
            // A tolerance of 0.00001 is used because the limits are doubles.
            assertEquals("testMultiCreditRuleTakeCreditFailure_GrossInsufficientCredit : gross limit is unchanged :",true, Math.abs(grossLimit3 - grossLimit2) < 0.00001);            
            assertEquals("testMultiCreditRuleTakeCreditFailure_GrossInsufficientCredit : daily limit is unchanged :",true, Math.abs(dailylimit3 - spot2DailyLimit) < 0.00001);            
            assertEquals("testMultiCreditRuleTakeCreditFailure_GrossInsufficientCredit : status :  ",cwm3.getStatus(),MessageStatus.FAILURE);
            // Checks the events carried by the failed message.
            validateCreditUtilizationEvents(cwm3);
 
        }
        catch (Exception e) 
        {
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
   * Runs the shared take-credit test inside a transaction opened here, to check that takeCredit
   * also works when a caller's transaction is already open. The wrappers below follow the same
   * pattern; several of them wrap test methods with empty bodies, so they only exercise the open
   * and commit of the transaction.
   */
  public void testMultiCreditRuleTakeCreditExternalTx()
  {
    try
    {
      // Take credit using an external transaction to test that it does not fail.
      init(fiUser);
      IdcTransaction tx = initTransaction(true);
      testMultiCreditRuleTakeCredit();
      // Commit is reached only when the wrapped test returns normally; on an exception the
      // transaction is not committed here.
      commitTransaction(tx);
    }
    catch (Exception e)
    {
      CreditLimitServicePTestC.log.error("testMultiCreditRuleTakeCredit", e);
      fail();
    }
  }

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
        // Two subscriptions for different currency pairs on the same counterparty should each
        // produce one dealing limit when a single trade is posted, giving exactly two limits.
        try{
            init(lpUser);
            CreditUtilizationManagerC.getInstance().subscribe(lpLe, lpTpForDd, ddOrg, 
                                                              CurrencyFactory.getCurrency("EUR"),
                                                              CurrencyFactory.getCurrency("USD"));
            CreditUtilizationManagerC.getInstance().subscribe(lpLe, lpTpForDd, ddOrg, 
                                                              CurrencyFactory.getCurrency("GBP"),
                                                              CurrencyFactory.getCurrency("JPY"));

            // Post a trade, and make sure we get two credit limits.
            double tradeAmt = 1000;
            // A small amount of 1,000 keeps this trade well within the limits, so credit is taken
            // and limits are published.
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);                           
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            DealingLimitCollection col = cwm.getCreditLimitCollection();
            log("col=" + col);

            // Make sure we pick up two limits.
            assertEquals("Should have two limits.", col.getDealingLimits().size() == 2, true);
        } catch(Exception e)
        {
            e.printStackTrace();
            fail();
        } finally{
            // Subscriptions are removed even on failure so they do not add extra limits in later
            // tests.
            removeCreditLimitSubscriptions(lpLe, lpTpForDd);
        }
    }

}
