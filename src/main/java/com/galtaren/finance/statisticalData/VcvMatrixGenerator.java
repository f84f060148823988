/*
 * Builds covariance matrices from RiskMetrics statistical data, a date and a map of elements. One
 * overload also takes a base currency.
 */
package com.galtaren.finance.statisticalData;

import com.galtaren.finance.currency.Currency;
import com.galtaren.time.IdcDate;

public interface VcvMatrixGenerator extends com.galtaren.finance.calculator.Calculator {
	VcvMatrix generateVcvMatrix(RiskMetricsStatisticalData riskMetricsStatisticalData, IdcDate statDataDate , StatisticalDataMap statisticalDataMap)  throws VcvMatrixGeneratorException;
	VcvMatrix generateVcvMatrix(RiskMetricsStatisticalData riskMetricsStatisticalData, IdcDate statDataDate, StatisticalDataMap statisticalDataMap, Currency baseCurrency) throws VcvMatrixGeneratorException;
}
