/*
 * Contract for a covariance matrix keyed by pairs of risk factors, with a base currency. Stored
 * keys join the two factors' object ids with MATRIX_DELIMITER.
 */
package com.galtaren.finance.statisticalData;

public interface VcvMatrix 
	extends com.galtaren.persistence.Entity {
	public static final String MATRIX_DELIMITER = "*";
	
	com.galtaren.finance.currency.Currency getBaseCurrency();
	double getCovariance(com.galtaren.finance.riskFactor.RiskFactor riskFactorX, com.galtaren.finance.riskFactor.RiskFactor riskFactorY) throws VcvMatrixKeyNotFoundException;
	void putCovariance(com.galtaren.finance.riskFactor.RiskFactor riskFactorX, com.galtaren.finance.riskFactor.RiskFactor riskFactorY, double value);
	void setBaseCurrency(com.galtaren.finance.currency.Currency currency);
}
