/*
 * Adding data only points the data back at this set, and always reports true.
 */
package com.galtaren.finance.statisticalData;

public class StatisticalDataSetC extends com.galtaren.persistence.NamedEntityC implements StatisticalDataSet {
	public boolean addStatisticalData(StatisticalData data)
	{
		data.setStatisticalDataSet(this);
		return(true);
	}
}
