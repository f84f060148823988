/*
 * Defines what RiskMetrics data must offer: covariance entries per pair of series, each holding a
 * price and a yield value, plus base currency, horizon and days-per-year settings. Variances,
 * volatilities and correlations are derived from the stored covariances. A lookup for an absent
 * pair throws StatisticalDataKeyNotFoundException.
 */
package com.galtaren.finance.statisticalData;

import com.galtaren.finance.currency.Currency;
import com.galtaren.time.IdcDate;

/**
* A set of RiskMetrics statistical data for a specific effective date and horizon.
*/
public interface RiskMetricsStatisticalData extends StatisticalData {

    /**
     * Joins two series names into one matrix key, so series A with B becomes "A*B".
     */
    public static final String MATRIX_DELIMITER = "*";
    public static final String EffectiveDate = "effectiveDate";

    /**
     * The implementation stores correlation times the product of the two volatilities as the
     * pair's price covariance.
     */
    boolean addCalculatedPriceCovariance(String seriesNameA, String seriesNameB, double correlation,
                                         double seriesNameAVolatility, double seriesNameBVolatility);

    boolean addCalculatedYieldCovariance(String seriesNameA, String seriesNameB, double correlation,
                                         double seriesNameAVolatility, double seriesNameBVolatility);

    /**
     * Sets both the price and the yield covariance of a pair in one call.
     */
    boolean addCovarianceData(String seriesName, String withSeriesName, double priceCovariance, double yieldCovariance);

    Currency getBaseCurrency();

    @Override
    IdcDate getEffectiveDate();

    double getPriceCorrelation(String seriesName, String withSeriesName) throws StatisticalDataKeyNotFoundException;

    double getPriceCovariance(String seriesName, String withSeriesName) throws StatisticalDataKeyNotFoundException;

    /**
     * A series' variance is its covariance with itself.
     */
    double getPriceVariance(String seriesName) throws StatisticalDataKeyNotFoundException;

    @Override
    double getPriceVolatility(String seriesName) throws StatisticalDataKeyNotFoundException;

    String getStatisticalHorizon();

    int getVolatilityDaysPerYear();

    double getYieldCorrelation(String seriesName, String withSeriesName) throws StatisticalDataKeyNotFoundException;

    double getYieldCovariance(String seriesName, String withSeriesName) throws StatisticalDataKeyNotFoundException;

    double getYieldVariance(String seriesName) throws StatisticalDataKeyNotFoundException;

    double getYieldVolatility(String seriesName) throws StatisticalDataKeyNotFoundException;

    void setBaseCurrency(Currency ccy);

    void setEffectiveDate(IdcDate aDate);

    void setStatisticalHorizon(String aStatisticalHorizon);

    void setVolatilityDaysPerYear(int daysPerYear);

}
