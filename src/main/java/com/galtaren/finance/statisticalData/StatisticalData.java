/*
 * Sets out what all statistical data shares: an effective date, a price volatility lookup by
 * series name, and a link to the data set it belongs to.
 */
package com.galtaren.finance.statisticalData;

import com.galtaren.persistence.Entity;
import com.galtaren.time.IdcDate;

public interface StatisticalData extends Entity {

	public static final String StatisticalDataSet = "statisticalDataSet";

	IdcDate getEffectiveDate();
	double getPriceVolatility(String seriesName) throws StatisticalDataKeyNotFoundException;
	StatisticalDataSet getStatisticalDataSet();
	void setStatisticalDataSet(StatisticalDataSet aStatisticalDataSet);

}
