/*
 * Named persistent set that statistical data can be added to.
 */
package com.galtaren.finance.statisticalData;

public interface StatisticalDataSet 
	extends com.galtaren.persistence.NamedEntity {
	boolean addStatisticalData(StatisticalData data);
}
