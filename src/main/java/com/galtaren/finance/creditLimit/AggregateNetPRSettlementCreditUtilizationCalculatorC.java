/*
 * A credit utilization calculator whose public operations each forward to an inherited overload
 * with the extra integer argument 2, and whose position building uses its own pair of fixed flags.
 * Utilization is measured as the aggregate net amount of the utilization's currency positions, in
 * its currency, using the FX market data set and a rate map.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.instrument.AmountOfInstrument;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.finance.marketData.fx.FXMarketDataSet;
import com.galtaren.finance.price.fx.FXPrice;
import com.galtaren.time.IdcDate;
import com.galtaren.workflow.dealing.DealingLimit;
import com.galtaren.workflow.dealing.DealingLimitCollection;

import java.util.HashMap;
import java.util.Map;

/**
 * AggregateNetPRSettlementCreditUtilizationCalculatorC determines the aggregate net settlement P/R utilization.
 */
public class AggregateNetPRSettlementCreditUtilizationCalculatorC extends CreditUtilizationCalculatorC {
	
	/**
	 * @see CreditUtilizationCalculatorC#applyAmount(CreditUtilization, CreditUtilizationEvent, DealingLimitCollection, MarketDataSet, boolean, Map, boolean)
	 */
	public boolean applyAmount(CreditUtilization cu, CreditUtilizationEvent cue, DealingLimitCollection col,
			MarketDataSet mds, boolean excessUtilizationAllowed, Map rateMap, boolean isMaker) {
		// Applying, removing and updating amounts, getting dealing limits and realtime updates all
		// pass the same literal 2, so changing that argument means changing each forwarding call.
		return applyAmount(cu, cue, 2, col, mds, excessUtilizationAllowed, rateMap, isMaker);
	}

	/**
	 * @see CreditUtilizationCalculatorC#removeAmount(CreditUtilization, CreditUtilizationEvent, DealingLimitCollection, MarketDataSet, Map, boolean)
	 */
	public boolean removeAmount(CreditUtilization cu, CreditUtilizationEvent cue, DealingLimitCollection col, MarketDataSet mds, Map rateMap,
			boolean isMaker) {
		return removeAmount(cu, cue, 2, col, mds, rateMap, isMaker);
	}

	/**
	 * @see CreditUtilizationCalculatorC#updateUtilizedAmount(CreditUtilization, CreditUtilizationEvent, AmountOfInstrument, AmountOfInstrument, DealingLimitCollection, MarketDataSet, boolean, Map, boolean)
	 */
	public boolean updateUtilizedAmount(CreditUtilization cu, CreditUtilizationEvent cue,
			AmountOfInstrument principalAoi, AmountOfInstrument priceAoi, DealingLimitCollection col,
			MarketDataSet mds, boolean excessUtilizationAllowed, Map rateMap, boolean isMaker) {
		return updateUtilizedAmount(cu, cue, 2, 
			principalAoi, priceAoi, col, mds, excessUtilizationAllowed, rateMap, isMaker);
	}

	/**
	 * @see CreditUtilizationCalculator#getDealingLimit(CreditUtilization, Currency, Currency, IdcDate, Map, boolean)
	 */
	public DealingLimit getDealingLimit(CreditUtilization cu, Currency baseCcy, Currency varCcy, IdcDate date,
			Map rateMap, boolean isMaker) {
		return getDealingLimit(cu, baseCcy, varCcy, date, 2, rateMap, isMaker);
	}
	
	/* (non-Javadoc)
	 * @see com.galtaren.finance.creditLimit.CreditUtilizationCalculator#getCurrencyPositions(com.galtaren.finance.creditLimit.CreditUtilization, com.galtaren.time.IdcDate)
	 */
	public CurrencyPositionCollection getCurrencyPositions(CreditUtilization cu, IdcDate baseDate) {
		// Passes false, true here, against true, false in the aggregate limit calculator; the
		// netting, current-date, P/L and daily P/L inputs still come from the utilization.
		return getCurrencyPositionCollectionBuilder()
			.buildCurrencyPositions(cu, baseDate,
			cu.getCreditLimitRule().isAllowNetting(), false, true, cu.ignoreCurrentDatePositions(), cu.isApplyPandL(), cu.isDailyPL());
	}
	
	public CurrencyPositionCollection buildCurrencyPositionsFromSnapshot(CreditUtilization cu) {
		// The snapshot build takes its base date from the market data set's current base date.
		return getCurrencyPositionCollectionBuilder().buildCurrencyPositionsFromSnapshot(cu, 
			getMarketDataSet(cu).getCurrentBaseDate(),
			cu.getCreditLimitRule().isAllowNetting(), false, true, cu.ignoreCurrentDatePositions(), cu.isApplyPandL(), cu.isDailyPL());
	}
	
	/* (non-Javadoc)
	 * @see com.galtaren.finance.creditLimit.CreditUtilizationCalculatorC#updateRealtimeCreditUtilization(com.galtaren.finance.creditLimit.RealtimeCreditUtilization)
	 */
	public void updateRealtimeCreditUtilization(RealtimeCreditUtilization rcu) {
		// Uses the same fixed 2 as the other forwarding methods.
		updateRealtimeCreditUtilization(rcu , 2);
	}
	
	/* (non-Javadoc)
	 * @see com.galtaren.finance.creditLimit.CreditUtilizationCalculatorC#getUtilizationAmount(com.galtaren.finance.creditLimit.CreditUtilization)
	 */
	protected double getUtilizationAmount(CreditUtilization cu) {
		// Each call gets a fresh empty rate map, so no rates carry over between calls made through
		// this overload.
		return getUtilizationAmount(cu, new HashMap());
	}
	
	/* (non-Javadoc)
	 * @see com.galtaren.finance.creditLimit.CreditUtilizationCalculatorC#getUtilizationAmount(com.galtaren.finance.creditLimit.CreditUtilization, java.util.Map)
	 */
	protected double getUtilizationAmount(CreditUtilization cu, Map<String, FXPrice> rateMap) {
		// The market data set must be an FXMarketDataSet or this cast throws; the true argument is
		// fixed, while whether P/L is applied follows the utilization.
		return cu.getCurrencyPositions().getAggregateNetAmount(
				cu.getCurrency(), (FXMarketDataSet) getMarketDataSet(cu), rateMap, true, cu.isApplyPandL());
	}
	
}
