package com.galtaren.broker.model;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.currency.CurrencyPairGroup;
import com.galtaren.persistence.Entity;

/**
 * Interface for single provider rate filter parameters on Currency pair
 * level.
 *
 * @see Entity
 * @see CurrencyPair
 * @see CurrencyPairGroup
 */
public interface SingleProviderRateFilterCcyPairParams extends Entity {

    /**
     * Integer.MIN_VALUE marks a limit left unset, so any real configured value is distinguishable
     * from it.
     */
    int DEFAULT_VALUE = Integer.MIN_VALUE;

    /**
     * Zero default used where an unset value should simply mean no tolerance.
     */
    int DEFAULT_ZERO_VALUE = 0;

    /**
     * Number of recent rates averaged when no count is configured.
     */
    int DEFAULT_NUMBER_OF_RATES_FOR_AVERAGE=5;

    /**
     * Returns the parent SingleProviderRateFilterParams.
     *
     * @return the single provider rate filter params.
     */
    public SingleProviderRateFilterParams getSingleProviderRateFilterParams();

    /**
     * Sets the SingleProviderRateFilterParams.
     *
     * @param singleProviderRateFilterParams
     */
    void setSingleProviderRateFilterParams(SingleProviderRateFilterParams singleProviderRateFilterParams);

    /**
     * Sets the base currency.
     *
     * @param aCurrency
     */
    void setBaseCurrency(Currency aCurrency);

    /**
     * Gets the base currency.
     *
     * @return the base currency
     */
    Currency getBaseCurrency();

    /**
     * Sets the variable currency.
     *
     * @param aCurrency
     */
    void setVariableCurrency(Currency aCurrency);

    /**
     * Gets the variable currency.
     *
     * @return the variable currency.
     */
    Currency getVariableCurrency();

    /**
     * Returns the derived currency pair.
     *
     * @return the currency pair.
     */
    CurrencyPair getCurrencyPair();

    /**
     * Returns the currency pair group.
     *
     * @return the currency pair group.
     */
    CurrencyPairGroup getCurrencyPairGroup();

    /**
     * Sets the currency pair group.
     *
     * @param ccyPairGroup the currency pair group to set.
     */
    void setCurrencyPairGroup(CurrencyPairGroup ccyPairGroup);

    /**
     * Gets the max pips deviation.
     *
     * @return the max pips deviation.
     */
    double getMaxPipsDeviation();

    /**
     * Prevent from exceeding maxPipsDeviation pips in variable currency in any quote.
     *
     * @param maxPipsDeviation the maxPipsDeviation to set.
     */
    void setMaxPipsDeviation(double maxPipsDeviation);

    /**
     * Gets the max percent deviation.
     *
     * @return the max percent deviation.
     */
    double getMaxPercentDeviation();

    /**
     * Prevent from exceeding maxPercentDeviation percent of the last received quote.
     *
     * @param maxPercentDeviation the maxPercentDeviation to set.
     */
    void setMaxPercentDeviation(double maxPercentDeviation);

    /**
     * Gets the maximum spread.
     *
     * @return the maximum spread.
     */
    double getMaxSpread();

    /**
     * Prevent having maxSpread pips in spread in any quote.
     *
     * @param maxSpread the maxSpread to set.
     */
    void setMaxSpread(double maxSpread);

    /**
     * Returns the sort order.
     *
     * @return the sort order.
     */
    int getSortOrder();

    /**
     * Sets the sort order. This is required if there are two or more
     * SingleProviderRateFilterCcyPairParams for the same ccy pair,
     * in order to identify which one takes precedence.
     *
     * @param sortOrder the sortOrder to set.
     */
    void setSortOrder(int sortOrder);

    /**
     * Returns true if the the one sided rate filter check is enabled.
     *
     * @return TRUE if the the one sided rate filter check is enabled.
     */
    boolean isOneSidedRateFilterCheckEnabled();

    /**
     * Sets the flag that indicates if the the one sided rate filter check is enabled.
     *
     * @param b flag to indicate if the the one sided rate filter check is enabled.
     */
    void setOneSidedRateFilterCheckEnabled(boolean b);

    /**
     * Get the invert rate tolerance percentage.
     *
     * @return Inverted rate warning percentage tolerance
     */
    double getInvertedRateTolerance();

    /**
     * Sets the invert rate tolerance percentage.
     *
     * @param invertedRateTolerance
     */
    void setInvertedRateTolerance(double invertedRateTolerance);

    /**
     * Returns the number of rates used for the weighted average.
     *
     * @return the number of rates for the average.
     */
    int getNumberOfRatesForAverage();

    /**
     * Sets the number of rates used for the weighted average.
     *
     * @param nsAverageNumber the number of rates for the average.
     */
    void setNumberOfRatesForAverage(int nsAverageNumber);

    /**
     * Returns the time limit used for the weighted average.
     *
     * @return the time limit for the average.
     */
    int getTimeLimitForAverage();

    /**
     * Sets the time limit used for the weighted average.
     *
     * @param timeLimitForAverage the time period.
     */
    void setTimeLimitForAverage(int timeLimitForAverage);

    /**
     * Sets whether or not we should enable the check
     * on the average price for the ccy pair.
     *
     * @param isTimeLimitForAverageCheckEnabled 
     */
    public void setTimeLimitForAverageCheckEnabled(boolean isTimeLimitForAverageCheckEnabled);
    
    /**
     * Checks if the check on the average price for the ccy pair is enabled.
     *
     * @return TRUE if the average price check is enabled.
     */
    public boolean isTimeLimitForAverageCheckEnabled();

}
