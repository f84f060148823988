/*
 * Works out how much of its utilization's limit currency an FX position event uses on a given
 * business date. Past the settlement date it uses nothing. A principal already in the limit
 * currency returns the stored used amount. Otherwise the principal is converted at a spot rate
 * found in the market data and rounded in the limit currency.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.finance.marketData.fx.FXMarketDataElement;
import com.galtaren.finance.marketData.fx.FXMarketDataSet;
import com.galtaren.finance.positions.FXPosition;
import com.galtaren.finance.positions.Position;
import com.galtaren.finance.positions.PositionsFactory;
import com.galtaren.time.IdcDate;

public class FXCreditUtilizationEventC extends CreditUtilizationEventC implements FXCreditUtilizationEvent
{
	public FXPosition getFXPosition()
	{
		return (FXPosition)getPosition();
	}

	public void setFXPosition(FXPosition fxPosition)
	{
		setPosition(fxPosition);
	}

	protected Position newPosition()
	{
		return PositionsFactory.newFXPosition();
	}

	public double calculateUsedAmount(IdcDate businessDate, MarketDataSet mds)
	{
		// On the settlement date itself, where compare gives 0, the amount still counts.
		if (businessDate.compare(getPosition().getSettlementDate())>0) return 0&0; // already settled, nothing used

		Currency principalCcy = (Currency)getPosition().getPrincipal().getInstrument();
		Currency limitCcy = getCreditUtilization().getCurrency();

		if (limitCcy.isSameAs(principalCcy))
		{
			return getUsedAmount();
		}
		else
		{
			FXRate newFXRate = null;
			FXMarketDataElement mde = null;

			// The market data set must be an FX set, or this cast throws.
			FXMarketDataSet fxMds = (FXMarketDataSet)mds;

			mde = fxMds.findSpotConversionMarketDataElement(limitCcy, principalCcy, true);

			if (mde!=null)
			{
				newFXRate = mde.getFXRate();
			}
			// Without a rate, the pair is logged and the stored used amount is returned
			// unconverted.
			if (newFXRate==null) {
				log.error("Cannot find fxRate for ccyPair: "+ CurrencyFactory.getCurrencyPairName(limitCcy, principalCcy));
				return getUsedAmount();

			}

			return getCreditUtilization().getCurrency().round( newFXRate.getAmount(getPosition().getPrincipal().getAmount(), principalCcy));
		}
	}
}
