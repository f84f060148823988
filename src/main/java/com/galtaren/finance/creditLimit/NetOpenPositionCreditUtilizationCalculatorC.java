/*
 * Adapts the base utilization calculator in two ways. Every apply, remove, update, dealing-limit
 * and realtime-refresh call goes to the base overload of the same name, with an added argument
 * fixed at 1. Utilization itself is computed from the utilization's currency positions.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.instrument.AmountOfInstrument;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.finance.marketData.fx.FXMarketDataSet;
import com.galtaren.time.IdcDate;
import com.galtaren.workflow.dealing.DealingLimit;
import com.galtaren.workflow.dealing.DealingLimitCollection;

import java.util.HashMap;
import java.util.Map;

/**
 * Net open position methodology: the utilization is the net amount of the currency positions
 * in the limit currency.
 */
public class NetOpenPositionCreditUtilizationCalculatorC extends CreditUtilizationCalculatorC
{
	public boolean applyAmount(CreditUtilization cu, CreditUtilizationEvent cue, DealingLimitCollection dealingLimits, MarketDataSet marketdataSet, boolean isCredit
		, Map dealLimitRejectMap, boolean checkDealingMapOnly)
	{
		return applyAmount(cu, cue, 1, dealingLimits, marketdataSet, isCredit, dealLimitRejectMap, checkDealingMapOnly);
	}

	public boolean removeAmount(CreditUtilization cu, CreditUtilizationEvent cue, DealingLimitCollection dealingLimits, MarketDataSet marketdataSet
		, Map dealLimitRejectMap, boolean checkDealingMapOnly)
	{
		return removeAmount(cu, cue, 1, dealingLimits, marketdataSet, dealLimitRejectMap, checkDealingMapOnly);
	}

	@Override
	public boolean updateUtilizedAmount(CreditUtilization cu, CreditUtilizationEvent cue, AmountOfInstrument oldPrincipal, AmountOfInstrument oldPrice
		, DealingLimitCollection dealingLimits, MarketDataSet marketdataSet,boolean isCredit, Map dealLimitRejectMap, boolean checkDealingMapOnly)
	{
		return updateUtilizedAmount(cu, cue, 1, oldPrincipal, oldPrice, dealingLimits, marketdataSet, isCredit, dealLimitRejectMap, checkDealingMapOnly);
	}

	public DealingLimit getDealingLimit(CreditUtilization cu, Currency principalCcy, Currency util, IdcDate settlementDate, Map dealLimitRejectMap, boolean isCredit)
	{
		return getDealingLimit(cu, principalCcy, util, settlementDate, 1, dealLimitRejectMap, isCredit);
	}

	/**
	 * Reached from RealtimeCreditUtilizationC.recalculate when this calculator belongs to the
	 * utilization's rule.
	 */
	@Override
	public void updateRealtimeCreditUtilization(RealtimeCreditUtilization rCU)
	{
		updateRealtimeCreditUtilization(rCU, 1);
	}

	/**
	 * Convenience form that supplies a new empty map.
	 */
	protected double getUtilizationAmount(CreditUtilization cu)
	{
		return getUtilizationAmount(cu, new HashMap());
	}

	protected double getUtilizationAmount(CreditUtilization cu, Map posCache)
	{
		// Nets the positions into the utilization's currency using the FX market data for this
		// utilization. Profit and loss are included only when the utilization asks for it. The
		// market data must be an FX set, or the cast throws.
		return cu.getCurrencyPositions().getNetAmount(cu.getCurrency(), 
			(FXMarketDataSet)getMarketDataSet(cu), new HashMap(), true, cu.isApplyPandL());
	}
}
