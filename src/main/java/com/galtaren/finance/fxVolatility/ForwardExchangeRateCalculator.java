/*
 * Contract for calculators that derive a forward exchange rate from a spot rate and two zero
 * curves between two dates.
 */
package com.galtaren.finance.fxVolatility;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.zeroCurve.ZeroCurve;
import com.galtaren.time.IdcDate;

public interface ForwardExchangeRateCalculator extends Calculator {

	double computeForwardRate(IdcDate startDate, IdcDate endDate, double spotRate,
			ZeroCurve homeCurrencyCurve, ZeroCurve foreignCurrencyCurve);

}
