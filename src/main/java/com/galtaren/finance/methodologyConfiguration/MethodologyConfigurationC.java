package com.galtaren.finance.methodologyConfiguration;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.finance.pricing.PricingModelResolver;
import com.galtaren.finance.riskFactor.RiskFactorSet;
import com.galtaren.persistence.NamedEntityC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

//****************************************************************************
//                             MethodologyConfigurationC
//****************************************************************************
/**
 * Implementation of the <tt>MethodologyConfiguration</tt> interface.
 * <p>
 */


public class MethodologyConfigurationC extends NamedEntityC implements MethodologyConfiguration {

    //variables
    /**
     * The public market data set being used.
     */
    private ValueHolderInterface marketDataSet;

    /**
     * The market data set effective date rule that determines the date of the
     * market data set to be used for this methodology configuration.
     */
    private String marketDataSetDateRule;

    /**
     *
     * The risk factor set being used.
     */
    private ValueHolderInterface riskFactorSet;

    /**
     * The PricingModelResolver for this methodology configuration.
     * Default: none.
     */
    protected PricingModelResolver pricingModelResolver = null;

    //constructor
    /**
     * Public no-argument constructor for this class.
     * Initializes the value holders for the market data set and the risk factor set.
     */
    public MethodologyConfigurationC() {
        super();
        marketDataSet = new ValueHolder();
        riskFactorSet = new ValueHolder();
    }

    /**
     * Returns the effective date corresponding to the specified date
     * based on the specified calculation rule.
     * @param businessCenter reference business center.
     * @param aDate reference date.
     * @param calcRule calculation rule (one of the BUSINESS_DAY_RULES).
     * @return The calculated effective date
     */
    protected IdcDate getCalculatedEffectiveDate(BusinessCenter businessCenter, IdcDate aDate, String calcRule) {
        // A business center with no calendar would throw here before any rule is checked.
        BusinessCalendar cal = businessCenter.getBusinessCalendar();

        // calcRule must not be null, otherwise equals throws. A configuration whose date rule was
        // never set therefore fails in getMarketDataEffectiveDate.
        if (calcRule.equals(MethodologyConfiguration.CURRENT_BUSINESS_DAY_RULE)) {
            return cal.businessDateFor(aDate);
        } else if (calcRule.equals(MethodologyConfiguration.PREVIOUS_BUSINESS_DAY_RULE)) {
            return businessCenter.getBusinessCalendar().businessDateBefore(aDate);
        } else if (calcRule.equals(MethodologyConfiguration.END_OF_PREVIOUS_MONTH_RULE)) {
            // The date is first moved to a business date, so the month used is the month of that
            // business date, which can differ from the month of aDate.
            return getCalculatedLastBusinessDayOfPreviousMonth(businessCenter, cal.businessDateFor(aDate));
        }

        // An unknown rule falls through here and returns the input date unchanged.
        return aDate;
    }

    /**
     * Returns the last business day of the previous month of the specified date.
     * @param businessCenter reference business center.
     * @param aDate reference date.
     * @return The calculated last business date of the previous month corresponding to the specified date.
     */
    protected IdcDate getCalculatedLastBusinessDayOfPreviousMonth(BusinessCenter businessCenter, IdcDate aDate) {

        int year = aDate.year();
        // The month is treated as 1-based (1 to 12); January gives 0, which the check below
        // handles.
        int previousMonth = aDate.month() - 1;

        // Wraps across the year boundary, e.g. a date in January 2024 gives December 2023.
        if (previousMonth == 0) {
            year--;
            previousMonth = 12;
        }

        // Takes the first day of the target month and moves to its last calendar day, which avoids
        // month-length arithmetic.
        IdcDate targetDate = DateTimeFactory.newDate(previousMonth, 1, year).lastDateOfMonth();

        //if targetDate is a non-business day, move to the prior business day.
        return businessCenter.getBusinessCalendar().isBusinessDate(targetDate) ?
                targetDate : businessCenter.getBusinessCalendar().businessDateBefore(targetDate);
    }

    /**
     * Returns the effective date that corresponds to the specified effective date of
     * the calculation date according to the appropriate business date rule.
     * @return The market data effective date.
     */
    public IdcDate getMarketDataEffectiveDate(BusinessCenter aBusinessCenter, IdcDate aDate) {
        // Uses whatever rule is stored. A null rule makes getCalculatedEffectiveDate throw.
        return getCalculatedEffectiveDate(aBusinessCenter, aDate, getMarketDataSetDateRule());
    }

    /**
     * Returns the public I{@link MarketDataSet} used for this methodology configuration.
     */
    public MarketDataSet getMarketDataSet() {
        return (MarketDataSet)getMarketDataSetHolder().getValue();
    }

    /**
     * Returns the market data set rule effective date that determines the
     * date of the market data set to be used for this methodology configuration.
     * @return The market data set rule effective date.
     */
    public String getMarketDataSetDateRule() {
        return marketDataSetDateRule;
    }

    /**
     * Returns the value holder for the public I{@link MarketDataSet} used for this methodology configuration.
     */
    public ValueHolderInterface getMarketDataSetHolder() {
        return marketDataSet;
    }

    /**
     * Returns the I{@link PricingModelResolver} used by this methodology configuration.
     */
    public PricingModelResolver getPricingModelResolver() {
        return pricingModelResolver;
    }

    /**
     * Returns the risk factor set used for this methodology configuration.
     */
    public RiskFactorSet getRiskFactorSet() {
        return (RiskFactorSet)getRiskFactorSetHolder().getValue();
    }

    /**
     * Returns the value holder for the risk factor set used for this methodology configuration.
     */
    public ValueHolderInterface getRiskFactorSetHolder() {
        return riskFactorSet;
    }


    /**
     * Sets the public I{@link MarketDataSet} to be used for this methodology configuration.
     */
    public void setMarketDataSet(MarketDataSet aMarketDataSet) {
        getMarketDataSetHolder().setValue(aMarketDataSet);
    }

    /**
     * Specifies the date of the market data set to be used for this methodology configuration.
     */
    public void setMarketDataSetDateRule(String aDateRule) {
        marketDataSetDateRule = aDateRule;
    }

    /**
     * Sets the value holder for the public I{@link MarketDataSet} to be used for this methodology configuration.
     */
    public void setMarketDataSetHolder(ValueHolderInterface newValue) {
        marketDataSet = newValue;
    }

    /**
     * Sets the I{@link PricingModelResolver} used by this methodology configuration.
     */
    public void setPricingModelResolver(PricingModelResolver resolver) {
        pricingModelResolver = resolver;
    }

    /**
     * Sets the risk factor set to be used for this methodology configuration.
     */
    public void setRiskFactorSet(RiskFactorSet aSet) {
        getRiskFactorSetHolder().setValue(aSet);
    }

    /**
     * Sets the value holder for the risk factor set to be used for this methodology configuration.
     */
    public void setRiskFactorSetHolder(ValueHolderInterface newValue) {
        riskFactorSet = newValue;
    }

}
