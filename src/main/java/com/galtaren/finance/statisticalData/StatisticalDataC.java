/*
 * Base for statistical data entities. It keeps the data set reference in an EclipseLink value
 * holder and leaves the effective date and price volatility to subclasses.
 */
package com.galtaren.finance.statisticalData;

import com.galtaren.persistence.EntityC;
import com.galtaren.time.IdcDate;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public abstract class StatisticalDataC extends EntityC implements StatisticalData {

	private ValueHolderInterface statisticalDataSet = new ValueHolder();

	public abstract IdcDate getEffectiveDate();
	public abstract double getPriceVolatility(String seriesName) throws StatisticalDataKeyNotFoundException;

	public StatisticalDataSet getStatisticalDataSet() {
		return((StatisticalDataSet) statisticalDataSet.getValue());
	}
	
	/**
	 * The holder accessors expose and replace the holder itself rather than its value, so a
	 * swapped-in holder decides what getStatisticalDataSet returns.
	 */
	public ValueHolderInterface getStatisticalDataSetHolder() {
		return(statisticalDataSet);
	}
	
	public void setStatisticalDataSet(StatisticalDataSet aStatisticalDataSet) {
		statisticalDataSet.setValue(aStatisticalDataSet);
	}
	
	public void setStatisticalDataSetHolder(ValueHolderInterface aStatisticalDataSet) {
		statisticalDataSet = aStatisticalDataSet;
	}

}
