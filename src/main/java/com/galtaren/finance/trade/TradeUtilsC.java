/*
 * Holds static helpers for the trade model. getFXPayment picks the payment parameters from a
 * single-leg trade, or from the near or far leg of a swap. getDealingReadOnlyClasses builds, on
 * its first call, a list of entity classes that are kept read-only in the view during dealing and
 * workflow processing. Later calls return that same list.
 */
package com.galtaren.finance.trade;

import com.galtaren.businessCenter.BusinessCenterC;
import com.galtaren.finance.counterparty.CounterpartyC;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRuleC;
import com.galtaren.finance.creditLimit.CreditLimitClassificationC;
import com.galtaren.finance.creditLimit.CreditLimitRuleC;
import com.galtaren.finance.creditLimit.CreditLimitRuleSetC;
import com.galtaren.finance.creditLimit.CreditUtilizationC;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculatorC;
import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.finance.dateGeneration.SettlementDateRuleC;
import com.galtaren.finance.dealing.DealingPriceC;
import com.galtaren.finance.dealing.DealingPriceElementC;
import com.galtaren.finance.dealing.QuoteC;
import com.galtaren.finance.dealing.QuoteClassificationC;
import com.galtaren.finance.dealing.RequestC;
import com.galtaren.finance.dealing.RequestClassificationC;
import com.galtaren.finance.fx.FXBusinessCalendarC;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.fx.FXRateBasisC;
import com.galtaren.finance.fx.FXRateConventionC;
import com.galtaren.finance.fx.FXSettlementDateRuleC;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.fx.FXSwap;
import com.galtaren.finance.marketData.fx.FXMarketDataSetC;
import com.galtaren.persistence.ExternalSystemC;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.persistence.NamespaceGroupC;
import com.galtaren.user.DisplayPreferenceC;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.OrganizationRelationshipClassificationC;
import com.galtaren.user.UserC;
import com.galtaren.workflow.ChangeSetC;
import com.galtaren.workflow.StateC;

import java.util.Vector;

/**
 * A collection of static utility methods for the trade data model
 */

public class TradeUtilsC{

    /**
     * Stays null until the first call to getDealingReadOnlyClasses; it has package access, so
     * other classes in this package that read it directly may see null.
     */
    static Vector<Class> dealingReadOnlyClasses;

/**
 * Get the Payment element of an FX leg based on flag identifying near/far leg 
 */
	public static FXPaymentParameters getFXPayment(Trade trade, boolean nearLeg){
	    // Every trade that is not an FXSingleLeg is cast to FXSwap, so any other trade type raises
	    // ClassCastException; for a single leg the nearLeg flag has no effect.
	    if(trade instanceof FXSingleLeg){
	        return ((FXSingleLeg)trade).getFXLeg().getFXPayment();
	    }else{
	        if(nearLeg)
	            return ((FXSwap)trade).getNearLeg().getFXPayment();
	        else
	            return ((FXSwap)trade).getFarLeg().getFXPayment();
	    }
	}

    /**
     * The list of non-workflow Entity classes that are read-only in the view during dealing & workflow processing.
     *
     */
    public static Vector getDealingReadOnlyClasses() {
        // The null check takes no lock, so two threads making the first call together can each
        // build a list; the field keeps whichever assignment happens last, and both lists hold the
        // same classes.
        if(dealingReadOnlyClasses == null){
            // 34 classes are added below, so the Vector grows past its starting capacity of 32
            // when the 33rd class is added.
            dealingReadOnlyClasses = new Vector<>(32);
            dealingReadOnlyClasses.add(DisplayPreferenceC.class);
            dealingReadOnlyClasses.add(UserC.class);
            dealingReadOnlyClasses.add(CounterpartyC.class);
            dealingReadOnlyClasses.add(ChangeSetC.class);
            dealingReadOnlyClasses.add(OrganizationRelationshipClassificationC.class);
            dealingReadOnlyClasses.add(CreditUtilizationCalculatorC.class);
            dealingReadOnlyClasses.add(CreditLimitClassificationC.class);
            dealingReadOnlyClasses.add(CreditLimitRuleSetC.class);
            dealingReadOnlyClasses.add(CreditLimitRuleC.class);
            dealingReadOnlyClasses.add(CreditUtilizationC.class);
            dealingReadOnlyClasses.add(FXMarketDataSetC.class);
            dealingReadOnlyClasses.add(CurrencyC.class);
            dealingReadOnlyClasses.add(TradeClassificationC.class);
            dealingReadOnlyClasses.add(FXRateConventionC.class);
            dealingReadOnlyClasses.add(FXRateBasisC.class);
            dealingReadOnlyClasses.add(SettlementDateRuleC.class);
            dealingReadOnlyClasses.add(BusinessCenterC.class);
            dealingReadOnlyClasses.add(RequestC.class);
            dealingReadOnlyClasses.add(QuoteC.class);
            dealingReadOnlyClasses.add(RequestClassificationC.class);
            dealingReadOnlyClasses.add(QuoteClassificationC.class);
            dealingReadOnlyClasses.add(OrganizationC.class);
            dealingReadOnlyClasses.add(LegalEntityC.class);
            dealingReadOnlyClasses.add(TradingPartyC.class);
            dealingReadOnlyClasses.add(ExternalSystemC.class);
            dealingReadOnlyClasses.add(DealingPriceC.class);
            dealingReadOnlyClasses.add(DealingPriceElementC.class);
            dealingReadOnlyClasses.add(StateC.class);
            dealingReadOnlyClasses.add(TradeLegClassificationC.class);
            dealingReadOnlyClasses.add(NamespaceGroupC.class);
            dealingReadOnlyClasses.add(NamespaceC.class);
            dealingReadOnlyClasses.add(CounterpartyCreditLimitRuleC.class);
            dealingReadOnlyClasses.add(FXSettlementDateRuleC.class);
            dealingReadOnlyClasses.add(FXBusinessCalendarC.class);
        }

        // The same Vector is returned on every call, so anything a caller adds or removes changes
        // what every later caller sees.
        return dealingReadOnlyClasses;
    }

}
