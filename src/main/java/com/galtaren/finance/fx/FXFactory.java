/*
 * Creates the FX domain objects, such as rates, legs, swaps, rate bases, conventions, payment
 * parameters, side rates and event builders. Each public static method hands off to a protected or
 * public instance method on the shared current instance, and that instance method returns the
 * concrete implementation. A subclass assigned to current therefore changes what every static
 * method creates. The composite builders chain these calls: a cross rate built from two side rates
 * first pairs the side rates by their shared currency, and then the rate calculates itself from
 * them.
 */
package com.galtaren.finance.fx;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.trade.TradeLegFinancialEventBuilder;
import com.galtaren.util.Factory;

/**
 *
 * <p>A factory to create objects from the corresponding interface</p>
 */
public class FXFactory extends Factory {
    /**
     * Shared instance that every static method delegates to. It is static but neither final nor
     * private, so code that can reach it can swap in a subclass. All later static calls then
     * create that subclass's implementations.
     */
    protected static FXFactory current = new FXFactory();

    //==================================================================================================================
    //  FXRate
    //==================================================================================================================

    protected FXRate _newFXRate() {
        return new FXRateC();
    }

    public static FXRate newFXRate() {
        // Goes through current rather than creating an object here, so an overriding _newFXRate in
        // a replacement factory takes effect.
        return current._newFXRate();
    }

    //==================================================================================================================
    //  FXMidRate
    //==================================================================================================================

    protected FXRate _newFXMidRate() {
        return new FXMidRateC();
    }

    public static FXRate newFXMidRate() {
        // Typed as FXRate, but the object is an FXMidRateC, so callers must cast to reach
        // FXMidRate.
        return current._newFXMidRate();
    }

    //==================================================================================================================
    //  FXLeg
    //==================================================================================================================

    protected FXLeg _newFXLeg() {
        return new FXLegC();
    }

    protected FXSingleLeg _newFXSingleLeg() {
        return new FXSingleLegC();
    }

    public static FXLeg newFXLeg() {
        return current._newFXLeg();
    }

    public static FXSingleLeg newFXSingleLeg() {
        return current._newFXSingleLeg();
    }

    //==================================================================================================================
    //  FX Swap
    //==================================================================================================================
    protected FXSwap _newFXSwap() {
        return new FXSwapC();
    }

    public static FXSwap newFXSwap() {
        return current._newFXSwap();
    }

    //==================================================================================================================
    //  FX Settlement Date Rule
    //==================================================================================================================
    public static FXSettlementDateRule newFXSettlementDateRule() {
        return current._newFXSettlementDateRule();
    }

    protected FXSettlementDateRule _newFXSettlementDateRule() {
        return new FXSettlementDateRuleC();
    }

    //==================================================================================================================
    //  FXRateBasis
    //==================================================================================================================
    public static FXRateBasis newFXRateBasis() {
        return current._newFXRateBasis();
    }

    protected FXRateBasis _newFXRateBasis() {
        return new FXRateBasisC();
    }

   //==================================================================================================================
    //  CustomFXRateBasis
    //==================================================================================================================
    public static CustomFXRateBasis newCustomFXRateBasis() {
        return current._newCustomFXRateBasis();
    }

    protected CustomFXRateBasis _newCustomFXRateBasis() {
        return new CustomFXRateBasisC();
    }

    //==================================================================================================================
    //  FXRateConvention
    //==================================================================================================================
    public static FXRateConvention newFXRateConvention() {
        return current._newFXRateConvention();
    }

    protected FXRateConvention _newFXRateConvention() {
        return new FXRateConventionC();
    }

    //==================================================================================================================
    //  FXBusinessCalendar
    //==================================================================================================================
    public static FXBusinessCalendar newFXBusinessCalendar() {
        return current._newFXBusinessCalendar();
    }

    protected FXBusinessCalendar _newFXBusinessCalendar() {
        return new FXBusinessCalendarC();
    }

    //==================================================================================================================
    //  FXPaymentParameters
    //==================================================================================================================
    public static FXPaymentParameters newFXPaymentParameters() {
        return current._newFXPaymentParameters();
    }

    protected FXPaymentParameters _newFXPaymentParameters() {
        return new FXPaymentParametersDependentC();
    }


    //==================================================================================================================
    //  FXSideRates
    //==================================================================================================================
    public static FXSideRates newFXSideRates() {
        return current._newFXSideRates();
    }

    protected FXSideRates _newFXSideRates() {
        return new FXSideRatesC();
    }

    public static FXSideRates newFXSideRates(FXRate rate1, FXRate rate2) {
        return current._newFXSideRates(rate1, rate2);
    }

    /**
     * Works out which side rate is the base-currency side and which is the variable-currency side
     * of the cross between the two currencies the rates do not share. For example, rate1 EUR/USD
     * and rate2 USD/JPY fail the first two tests. The third test matches on USD, so r is built for
     * EUR and JPY with rate1's convention. r is only set when the two rates share a currency, so
     * the caller must pass rates with one currency in common.
     */
    protected FXSideRates _newFXSideRates(FXRate rate1, FXRate rate2) {
        FXSideRates sr = _newFXSideRates();
        FXRate r = null;

        // Currencies are compared with ==, so the shared currency must be the same Currency
        // instance in both rates, not just an equal one.
        if (rate1.getBaseCurrency() == rate2.getVariableCurrency()) {
            r = _newFXRate(rate1.getVariableCurrency(), rate2.getBaseCurrency(), rate1.getFXRateConvention());

        } else if (rate1.getBaseCurrency() == rate2.getBaseCurrency()) {
            r = _newFXRate(rate1.getVariableCurrency(), rate2.getVariableCurrency(), rate1.getFXRateConvention());

        } else if (rate1.getVariableCurrency() == rate2.getBaseCurrency()) {
            r = _newFXRate(rate1.getBaseCurrency(), rate2.getVariableCurrency(), rate1.getFXRateConvention());

        } else if (rate1.getVariableCurrency() == rate2.getVariableCurrency()) {
            r = _newFXRate(rate1.getBaseCurrency(), rate2.getBaseCurrency(), rate1.getFXRateConvention());
        }

        // Assign side rate
        if (r.isRateInverted()) {
            sr.setBaseCurrencySideRate(rate1);
            sr.setVariableCurrencySideRate(rate2);
        } else {
            sr.setBaseCurrencySideRate(rate2);
            sr.setVariableCurrencySideRate(rate1);
        }

        return sr;
    }




    //==================================================================================================================
    //  FXRate with currency pair and basis
    //==================================================================================================================    
    public static FXRate newFXRate(CurrencyPair cp, FXRateBasis rb) {
        return current._newFXRate(cp, rb);
    }

    /**
     * Calls the static newFXRate rather than this instance's _newFXRate, so the rate's class comes
     * from current even when this method is called on another factory instance. The basis is set
     * before the currency pair.
     */
    public FXRate _newFXRate(CurrencyPair cp, FXRateBasis rb) {
        FXRate r = newFXRate();
        r.setFXRateBasis(rb);
        r.setCurrencyPair(cp);
        return r;
    }

    //==================================================================================================================
    //  FXRate with ccy1, ccy2 and convention
    //==================================================================================================================    
    public static FXRate newFXRate(Currency ccy1, Currency ccy2, FXRateConvention fxRateConvention) {
        return current._newFXRate(ccy1, ccy2, fxRateConvention);
    }

    protected FXRate _newFXRate(Currency ccy1, Currency ccy2, FXRateConvention fxRateConvention) {
        FXRate fxRate = _newFXRate();
        fxRate.setFXRateConvention(fxRateConvention);

        // The base and variable currencies come from the basis the convention returns, not from
        // the order of ccy1 and ccy2. The argument order only serves as the lookup key.
        FXRateBasis rb = fxRateConvention.getFXRateBasis(ccy1, ccy2);
        if (rb == null) {
            log.warn(new StringBuilder(200).append("FXFactory.")
                        .append("_newFXRate").append(".WARN : ")
                        .append("No rate basis found for ccy1=").append(ccy1)
                        .append(",ccy2=").append(ccy2)
                        .append(",conv=").append(fxRateConvention)
                        .toString());
            // When no basis is found, the rate is returned with its convention set but with no
            // base or variable currency, and only a warning is logged. Callers must cope with a
            // rate whose currencies are unset.
            return fxRate;
        }
        fxRate.setBaseCurrency(rb.getBaseCurrency());
        fxRate.setVariableCurrency(rb.getVariableCurrency());

        return fxRate;
    }

    //==================================================================================================================
    //  FXRate with variable and base currency, calculated from 2 side rates
    //==================================================================================================================    
    public static FXRate newFXRate(Currency varCurrency, Currency baseCurrency, FXRate rate1, FXRate rate2) {
        return current._newFXRate(varCurrency, baseCurrency, rate1, rate2);
    }

    /**
     * Builds a cross rate. The convention is copied from rate1 and the currencies are set exactly
     * as given, with no basis lookup. Note that the variable currency is the first currency
     * parameter.
     */
    protected FXRate _newFXRate(Currency varCurrency, Currency baseCurrency, FXRate rate1, FXRate rate2) {
        FXRate fxRate = _newFXRate();
        fxRate.setFXRateConvention(rate1.getFXRateConvention());
        fxRate.setVariableCurrency(varCurrency);
        fxRate.setBaseCurrency(baseCurrency);

        // The side rates are paired and stored on the rate before calculateRate runs.
        // calculateRate receives the same pairing object.
        FXSideRates sideRates = _newFXSideRates(rate1, rate2);
        fxRate.setSideRates(sideRates);
        fxRate.calculateRate(sideRates);

        return fxRate;
    }


    //==================================================================================================================
    //  FXLegFinancialEventBuilder
    //==================================================================================================================
    public static TradeLegFinancialEventBuilder newFXLegFinancialEventBuilder() {
        return current._newFXLegFinancialEventBuilder();
    }
    
    protected TradeLegFinancialEventBuilder _newFXLegFinancialEventBuilder() {
        return new FXLegFinancialEventBuilderC();
    }


    /**
     * Creates a new FXSSPTrade
     * @return FXSSPTrade 
     */
    protected FXSSPTrade _newFXSSPTrade() {
        return new FXSSPTradeC();
    }

    /**
     * Creates a new FXSSPTrade
     * @return FXSSPTrade 
     */
    public static FXSSPTrade newFXSSPTrade() {
        return current._newFXSSPTrade();
    }
}
