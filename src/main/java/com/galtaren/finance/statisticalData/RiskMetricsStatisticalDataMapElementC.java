/*
 * Turns a series name and an optional scale factor into a volatility read from statistical data,
 * or into the bare factor when no series is named.
 */
package com.galtaren.finance.statisticalData;

public class RiskMetricsStatisticalDataMapElementC extends StatisticalDataMapElementC implements RiskMetricsStatisticalDataMapElement
{

    private String seriesName;
	private Double volatilityAdjustment;

    public String getSeriesName()
	{
        return(seriesName);
    }
    @Override
	public double getVolatility(StatisticalData statisticalData) throws StatisticalDataKeyNotFoundException
	{
    	// Without a series name, the adjustment itself is the volatility, or 0.0 if none was set.
    	if(seriesName==null)
    	{
    		if(volatilityAdjustment==null) return(0.0);
    		return(volatilityAdjustment);
    	}
    	if(volatilityAdjustment==null)
    		return(statisticalData.getPriceVolatility(seriesName));
    	// Example: adjustment 1.5 on a price variance of 0.04 gives 1.5 * 0.2 = 0.3. An unknown
    	// series throws StatisticalDataKeyNotFoundException.
    	return(volatilityAdjustment*statisticalData.getPriceVolatility(seriesName));
    }
        public double getVolatilityAdjustment()
	{
		// An unset adjustment reads as zero without being stored, so getVolatility still returns
		// the unscaled volatility for a named series.
		if(volatilityAdjustment==null) return(0.0);
        return(volatilityAdjustment);
    }
    public void setSeriesName(String id)
	{
        seriesName=id;
    }
    public void setVolatilityAdjustment(double volatility)
	{
        // Once set, the adjustment cannot go back to null, so scaling stays on from then on.
        volatilityAdjustment = new Double(volatility);
    }

}
