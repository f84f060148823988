package com.galtaren.finance.methodologyConfiguration;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.finance.pricing.PricingModelResolver;
import com.galtaren.finance.riskFactor.RiskFactorSet;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.time.IdcDate;

//****************************************************************************
//                             MethodologyConfiguration
//****************************************************************************
/**
 * Interface objects consisting of the components for a methodology to
 * market data.
 * <p>
 */

public interface MethodologyConfiguration extends NamedEntity {

    /* Identifies the Risk Factor Set property (String) */
    String RiskFactorSet = "riskFactorSet";

    /* Baseline for effective market data set date */
    String PREVIOUS_BUSINESS_DAY_RULE = "Previous";
    /**
     * These strings are compared with equals in MethodologyConfigurationC, so the exact spelling
     * and case matter. A stored rule that matches none of them leaves the date unchanged.
     */
    String CURRENT_BUSINESS_DAY_RULE = "Current";
    /**
     * Selects the last business day of the month before the calculation date.
     */
    String END_OF_PREVIOUS_MONTH_RULE = "End of Previous Month";

    /**
     * Lists the valid values for setMarketDataSetDateRule; the setter itself does not check
     * against this list.
     */
    String[] BUSINESS_DAY_RULES = {PREVIOUS_BUSINESS_DAY_RULE, CURRENT_BUSINESS_DAY_RULE, END_OF_PREVIOUS_MONTH_RULE};


    /**
     * Returns the effective date that corresponds to the specified effective date of
     * the calculation date according to the appropriate business date rule.
     * @return The market data effective date.
     */
    IdcDate getMarketDataEffectiveDate(BusinessCenter aBusinessCenter, IdcDate aDate);


    /**
     * Returns the I{@link MarketDataSet} for this methodology configuration.
     */
    MarketDataSet getMarketDataSet();

    /**
     * Returns the market data set rule effective date that determines the
     * date of the market data set to be used for this methodology configuration.
     * @return The market data set rule effective date.
     */
    String getMarketDataSetDateRule();

    /**
     * Returns the I{@link PricingModelResolver} used by this methodology configuration.
     */
    PricingModelResolver getPricingModelResolver();

    /**
     * Returns the RiskFactorSet for this methodology configuration.
     */
    RiskFactorSet getRiskFactorSet();

    /**
     * Sets the I{@link MarketDataSet} for this methodology configuration.
     */
    void setMarketDataSet(MarketDataSet mds);

    /**
     * Specifies the date of the market data set to be used for this methodology configuration.
     * @param rule One of the BUSINESS_DAY_RULES.
     */
    void setMarketDataSetDateRule(String rule);

    /**
     * Sets the I{@link PricingModelResolver} used by this methodology configuration.
     */
    void setPricingModelResolver(PricingModelResolver pmr);

    /**
     * Sets the RiskFactorSet for this methodology configuration.
     */
    void setRiskFactorSet(RiskFactorSet aSet);

}
