/*
 * An aggregate-limit calculator that overrides only how currency positions are built, passing
 * fixed flags alongside the utilization's own netting and P/L settings.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.time.IdcDate;

public class AggregateLimitCreditUtilizationCalculatorC extends CreditUtilizationCalculatorC {
	
	/* (non-Javadoc)
	 * @see com.galtaren.finance.creditLimit.CreditUtilizationCalculator#getCurrencyPositions(com.galtaren.finance.creditLimit.CreditUtilization, com.galtaren.time.IdcDate)
	 */
	public CurrencyPositionCollection getCurrencyPositions(CreditUtilization cu, IdcDate baseDate) {
		// Passes true, false in the two fixed flag positions, where the net settlement calculator
		// passes false, true.
		return getCurrencyPositionCollectionBuilder()
			.buildCurrencyPositions(cu, baseDate,
			cu.getCreditLimitRule().isAllowNetting(), true, false, cu.ignoreCurrentDatePositions(), cu.isApplyPandL(), cu.isDailyPL());
	}
	
	public CurrencyPositionCollection buildCurrencyPositionsFromSnapshot(CreditUtilization cu) {
		// Takes the base date from the market data set's current base date instead of from the
		// caller.
		return getCurrencyPositionCollectionBuilder().buildCurrencyPositionsFromSnapshot(cu, 
			getMarketDataSet(cu).getCurrentBaseDate(),
			cu.getCreditLimitRule().isAllowNetting(), true, false, cu.ignoreCurrentDatePositions(), cu.isApplyPandL(), cu.isDailyPL());
	}	
}
