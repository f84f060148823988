/*
 * Computes a forward FX rate by growing the spot rate with the home curve's forward wealth factor
 * over the period and dividing by the foreign curve's.
 */
package com.galtaren.finance.fxVolatility;

import com.galtaren.finance.calculator.CalculatorC;
import com.galtaren.finance.zeroCurve.ZeroCurve;
import com.galtaren.time.IdcDate;

public class ForwardExchangeRateCalculatorC extends CalculatorC implements ForwardExchangeRateCalculator {


	public double computeForwardRate(IdcDate t0, IdcDate t1, double spotRate, 
			ZeroCurve homeCurrencyCurve, ZeroCurve foreignCurrencyCurve) {
		double homeCurrencyGrowth = homeCurrencyCurve.getForwardWealthFactor(t0, t1);
		double foreignCurrencyGrowth = foreignCurrencyCurve.getForwardWealthFactor(t0, t1);
		// Spot 1.5 with home factor 1.02 and foreign factor 1.01 gives 1.5*1.02/1.01 ≈ 1.5149.
		return (spotRate*homeCurrencyGrowth)/foreignCurrencyGrowth;
	}
}
