/*
 * Thrown by VcvMatrixC.getCovariance when neither key order is stored. It carries both risk
 * factors as message parameters.
 */
package com.galtaren.finance.statisticalData;

import com.galtaren.exception.IdcObjectNotFoundException;
import com.galtaren.finance.riskFactor.RiskFactor;

public class VcvMatrixKeyNotFoundException extends IdcObjectNotFoundException {
	public VcvMatrixKeyNotFoundException(RiskFactor riskFactorX, RiskFactor riskFactorY){
		Object [] messageParameters = {riskFactorX, riskFactorY};
		setMessageParameters(messageParameters);
	}
}
