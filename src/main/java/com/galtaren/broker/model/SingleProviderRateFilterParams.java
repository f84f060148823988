package com.galtaren.broker.model;

import com.galtaren.broker.filter.SingleProviderQuoteFilter;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.persistence.Entity;

import java.util.Collection;
import java.util.List;

/**
 * Interface for parameters common to all rate filters in a broker.
 *
 * @see Entity
 * @see SingleProviderRateFilterCcyPairParams
 */
public interface SingleProviderRateFilterParams extends Entity {

    /**
     * Integer.MIN_VALUE marks a broker-level limit left unset.
     */
    int DEFAULT_VALUE = Integer.MIN_VALUE;

    int DEFAULT_ZERO_VALUE = 0;
    
    /**
     * Number of recent rates averaged when no count is configured.
     */
    int DEFAULT_NUMBER_OF_RATES_FOR_AVERAGE = 5;

    /**
     * Gets the parent rate filter definition.
     *
     * @return the rate filter definition
     */
    public RateFilterDefinition getRateFilterDefinition();

    /**
     * Sets the rate filter definition.
     *
     * @param rateFilterDefinition
     *            the rate filter definition
     */
    public void setRateFilterDefinition(RateFilterDefinition rateFilterDefinition);

    /**
     * Whether the broker should prevent exceeding MaxPipsDeviation pips in
     * variable currency in the current quote.
     *
     * @return true if check is enabled.
     */
    boolean isMaxPipsDeviationCheckEnabled();

    /**
     * @param b
     */
    void setMaxPipsDeviationCheckEnabled(boolean b);

    /**
     * Prevent exceeding MaxPipsDeviation pips in variable currency in the
     * current quote.
     *
     * @return the max pips deviation.
     */
    double getMaxPipsDeviation();

    /**
     * Prevent exceeding maxPipsDeviation pips in variable currency in the
     * current quote.
     *
     * @param maxPipsDeviation
     *            the max pips deviation to set.
     */
    void setMaxPipsDeviation(double maxPipsDeviation);

    /**
     * Whether the broker should prevent the current quote deviating by
     * maxPercentDeviation percent of the last sent quote.
     *
     * @return true if check is enabled.
     */
    boolean isMaxPercentDeviationCheckEnabled();

    /**
     * @param b
     */
    void setMaxPercentDeviationCheckEnabled(boolean b);

    /**
     * Prevent exceeding maxPercentDeviation percent of the last received quote.
     *
     * @return the max percent deviation.
     */
    double getMaxPercentDeviation();

    /**
     * Prevent exceeding maxPercentDeviation percent of the last received quote.
     *
     * @param maxPercentDeviation
     *            maxPercentDeviation to set.
     */
    void setMaxPercentDeviation(double maxPercentDeviation);

    /**
     * Whether the broker should prevent having maxSpread pips in spread in the
     * current quote.
     *
     * @return the maxSpread check is enabled.
     */
    boolean isMaxSpreadCheckEnabled();

    /**
     * @param b
     */
    void setMaxSpreadCheckEnabled(boolean b);

    /**
     * Prevent having maxSpread pips in spread.
     *
     * @return the max spread allowed.
     */
    double getMaxSpread();

    /**
     * Prevent having maxSpread pips in spread.
     *
     * @param maxSpread
     *            the max spread allowed to set.
     */
    void setMaxSpread(double maxSpread);

    /**
     * Return the Currency pair related parameters..
     *
     * @return a collection of SingleProviderRateFilterCcyPairParams.
     */
    Collection<SingleProviderRateFilterCcyPairParams> getSingleProviderRateFilterCcyPairParams();

    /**
     * Sets the SingleProviderRateFilterCcyPairParams.
     *
     * @param ccyPairParams
     */
    void setSingleiProviderRateFilterCcyPairParams(Collection<SingleProviderRateFilterCcyPairParams> ccyPairParams);

    /**
     * Returns a List of RateFilter objects for this filter definition that
     * calculate filter parameters at run-time.
     *
     * @return the list of rate filters.
     */
    List<SingleProviderQuoteFilter<Quote, RateFilterDefinition>> getRateFilters();

    /**
     * Returns the maximum allowed pips deviation for a quote.
     *
     * @param ccyPair
     *            the ccy pair.
     * @return the maximum allowed pips deviation.
     */
    double getMaxPipsDeviation(CurrencyPair ccyPair);

    /**
     * Returns the maximum allowed percentage deviation for a quote.
     *
     * @param ccyPair
     *            the ccy pair.
     * @return the maximum allowed percentage deviation.
     */
    double getMaxPercentDeviation(CurrencyPair ccyPair);

    /**
     * Returns the maximum allowed spread for a quote.
     *
     * @param ccyPair the ccy pair.
     * @return the maximum allowed spread.
     */
    double getMaxSpread(CurrencyPair ccyPair);

    /**
     * Adds  a SingleiProviderRateFilterCcyPairParams to this entity.
     *
     * @param ccyPairParams
     */
    void addSingleiProviderRateFilterCcyPairParams(SingleProviderRateFilterCcyPairParams ccyPairParams);

    /**
     * Reloads the filter in memory.
     */
    void reloadInMemory();

     /**
     * Whether to reject a quote when a bid is greater than an offer.
     *
     * @return true if the check is enabled.
     */
    boolean isInvertedRateFilterCheckEnabled();

    /**
     * Sets whether to reject a quote when a bid is greater than an offer.
     *
     * @param b true if the check is enabled.
     */
    void setInvertedRateFilterCheckEnabled(boolean b);

    /**
     * Returns true if the the one sided rate filter check is enabled for this
     * currency pair.
     *
     * @param ccyPair
     *            the currency pair.
     * @return TRUE if the one sided rate filter check is enabled.
     */
    boolean isOneSidedRateFilterCheckEnabled(CurrencyPair ccyPair);
    /**
     * Broker-wide flag; the overload above answers for one currency pair.
     */
    boolean isOneSidedRateFilterCheckEnabled();

    /**
     * Sets whether the one sided rate filter check is enabled.
     *
     * @param b sets the flag for one sided filter check.
     */
    void setOneSidedRateFilterCheckEnabled(boolean b);

    /**
     * Get the invert rate tolerance percentage.
     *
     * @return inverted rate warning percentage tolerance
     */
    double getInvertedRateTolerance();

    /**
     * 
     * @param invertedRateTolerance
     */
    void setInvertedRateTolerance(double invertedRateTolerance);

    /**
     * Returns the inverted rate warning % for this currency pair.
     *
     * @param ccyPair the currency pair.
     * @return inverted rate warning % for the currency pair.
     */
    double getInvertedRateTolerance(CurrencyPair ccyPair);

    /**
     * Return the number of rates used for the weighted average.
     *
     * @return the number of rates for the average.
     */
    int getNumberOfRatesForAverage();

    /**
     * Sets the number of rates for the average calculation.
     *
     * @param nsAverageNumber number of rates for average.
     */
    void setNumberOfRatesForAverage(int nsAverageNumber);
    
    /**
     * Return the time limit used for the weighted average.
     *
     * @return the time Limit For the average.
     */
    int getTimeLimitForAverage();

    /**
     * Sets the time limit used for the weighted average.
     *
     * @param timeLimitForAverage the time period.
     */
    void setTimeLimitForAverage(int timeLimitForAverage);

    /**
     * Return the number of rates used for the weighted average for this currency pair.
     *
     * @return the number of rates for the average.
     */
    int getNumberOfRatesForAverage(CurrencyPair ccyPair);

    /**
     * Return the time limit used for the weighted average for this currency pair.
     *
     * @return the time Limit For the average.
     */
    int getTimeLimitForAverage(CurrencyPair ccyPair);

    /**
     * Sets whether or not we should enable the check
     * on the average price for the ccy pair.
     *
     * @param isTimeLimitForAverageCheckEnabled 
     */
    public void setTimeLimitForAverageCheckEnabled(boolean isTimeLimitForAverageCheckEnabled);

    /**
     * Checks if the check on the average price is enabled.
     *
     * @return <code>true</code> if the check on the average price is enabled.
     */
    public boolean isTimeLimitForAverageCheckEnabled();
    
    /**
     * Checks if the check on the average price for the ccy pair is enabled.
     *
     * @param ccyPair the currency pair whose average price check is queried.
     * @return <code>true</code> if the check on the average price is enabled.
     */
    public boolean isTimeLimitForAverageCheckEnabled(CurrencyPair ccyPair);

    
}
