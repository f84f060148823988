package com.galtaren.finance.statisticalData;

/**
* This interface extends the StatisticalDataMapElement interface to include
* parameters that are required for RiskMetrics calculations and  models.
*/
public interface RiskMetricsStatisticalDataMapElement extends StatisticalDataMapElement {

    /**
     * Series whose price volatility is looked up in the statistical data.
     */
    String getSeriesName();
    @Override
	double getVolatility(StatisticalData statisticalData) throws StatisticalDataKeyNotFoundException;
    /**
     * Multiplier applied to the series volatility, or the volatility itself when no series is
     * named.
     */
    double getVolatilityAdjustment();
    void setSeriesName(String id);
    void setVolatilityAdjustment(double volatility);
    
}
