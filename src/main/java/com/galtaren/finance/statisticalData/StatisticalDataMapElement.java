/*
 * Contract for one entry of a statistical data map, which ties a perturbed risk factor to its
 * owning map. It computes a volatility from StatisticalData, which can fail with a key-not-found
 * exception.
 */
package com.galtaren.finance.statisticalData;

public interface StatisticalDataMapElement 
	extends com.galtaren.persistence.Entity {
	com.galtaren.finance.riskFactor.RiskFactor getPerturbedRiskFactor();
	long getPerturbedRiskFactorObjectId();
	StatisticalDataMap getStatisticalDataMap();

	double getVolatility(StatisticalData statisticalData) throws StatisticalDataKeyNotFoundException;
	
	
	boolean isSameAs(StatisticalDataMapElement anElement);
	void setPerturbedRiskFactor(com.galtaren.finance.riskFactor.RiskFactor aRiskFactor);
	void setStatisticalDataMap(StatisticalDataMap aStatisticalDataMap);
}
