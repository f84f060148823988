package com.galtaren.finance.creditLimit.test;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageStatus;

/**
 * Runs the prime brokerage credit workflow against the organisations, trading parties and credit
 * services set up by CreditLimitServicePTestC, so any state changed here carries over unless it is
 * restored.
 */
public class CreditLimitPrimeBrokerageWorkflowPTestC extends CreditLimitServicePTestC
{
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

}
