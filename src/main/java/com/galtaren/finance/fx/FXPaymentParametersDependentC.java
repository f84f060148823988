package com.galtaren.finance.fx;

import com.galtaren.finance.financialEvent.FinancialEventClassification;
import com.galtaren.finance.financialEventParameters.FinancialEventParameters;
import com.galtaren.finance.pricing.PricingClassification;
import com.galtaren.finance.pricing.PricingDataMap;
import com.galtaren.finance.pricing.PricingModel;
import com.galtaren.finance.trade.Trade;
import com.galtaren.persistence.Dependent;

/**
 * Dependent implementation of {@link FXPaymentParametersC}.
 */
public class FXPaymentParametersDependentC extends FXPaymentParametersC implements Dependent {

    /**
     * Returns null, as dependent parameters do not contain a link to the FinancialEventParameters.
     */
    public FinancialEventParameters getContainingFinancialEventParameters() {
        return null;
    }

    /**
     * Throws {@link UnsupportedOperationException}. Dependent financialEventParameters cannot be set.
     */
    public void setContainingFinancialEventParameters(final FinancialEventParameters aFinancialEventParameters) {
        throw new UnsupportedOperationException("FinancialEventParameters cannot be set on dependent FXPaymentParameters.");
    }

    /**
     * Returns getContainingTradeLeg().getPricingClassification() if getContainingTradeLeg() is not null;
     * otherwise delegates to super.
     *
     * @return pricing classification
     */
    public PricingClassification getPricingClassification(){
        // These reads fall back to the inherited values when no leg is attached. The matching
        // setters have no such fallback and throw a NullPointerException when there is no
        // containing leg.
        if(null != getContainingTradeLeg()){
            return getContainingTradeLeg().getPricingClassification();
        }else{
            return super.getPricingClassification();
        }
    }

    /**
     * Sets getContainingTradeLeg().setPricingClassification(aPricingClassification).
     *
     * @param aPricingClassification pricing classification
     */
    public void setPricingClassification(final PricingClassification aPricingClassification){
        // The value is written to the shared leg, so it changes what every dependent reading that
        // leg sees.
        getContainingTradeLeg().setPricingClassification(aPricingClassification);
    }

    /**
     * Returns getContainingTradeLeg().getPricingDataMap() if getContainingTradeLeg() is not null;
     * otherwise delegates to super.
     *
     * @return pricing data map
     */
    public PricingDataMap getPricingDataMap(){
        if(null != getContainingTradeLeg()){
            return getContainingTradeLeg().getPricingDataMap();
        }else{
            return super.getPricingDataMap();
        }
    }

    /**
     * Sets getContainingTradeLeg().setPricingDataMap(aPricingDataMap).
     *
     * @param aPricingDataMap pricing data map
     */
    public void setPricingDataMap(final PricingDataMap aPricingDataMap){
        getContainingTradeLeg().setPricingDataMap(aPricingDataMap);
    }

    /**
     * Returns getContainingTradeLeg().getPricingModel() if getContainingTradeLeg() is not null;
     * otherwise delegates to super.
     *
     * @return pricing model
     */
    public PricingModel getPricingModel(){
        if(null != getContainingTradeLeg()){
            return getContainingTradeLeg().getPricingModel();
        }else{
            return super.getPricingModel();
        }
    }

    /**
     * Sets getContainingTradeLeg().setPricingModel(aPricingModel).
     *
     * @param aPricingModel pricing model
     */
    public void setPricingModel(final PricingModel aPricingModel){
        getContainingTradeLeg().setPricingModel(aPricingModel);
    }

    /**
     * Returns getContainingTradeLeg().getTrade() if getContainingTradeLeg() is not null;
     * otherwise delegates to super.
     *
     * @return containing trade
     */
    public Trade getContainingTrade(){
        // All containing-trade lookups in the base class, such as spot date, tenor period and
        // counterparty checks, go through this override, so they resolve through the leg whenever
        // one is attached.
        if(null != getContainingTradeLeg()){
            return getContainingTradeLeg().getTrade();
        }else{
            return super.getContainingTrade();
        }
    }

    /**
     * Sets getContainingTradeLeg().setTrade(aTrade).
     *
     * @param aTrade containing trade
     */
    public void setContainingTrade(final Trade aTrade){
        // The trade is stored on the leg, not on these parameters.
        getContainingTradeLeg().setTrade(aTrade);
    }

    public FinancialEventClassification getFinancialEventClassification() {
        // Dependent parameters carry no event classification; reads return null and writes throw.
        return null;
    }

    public void setFinancialEventClassification(final FinancialEventClassification aFinancialEventClassification) {
        throw new UnsupportedOperationException("FinancialEventClassification cannot be set on dependent FXPaymentParameters.");
    }
}
