package com.galtaren.finance.marketData.fx;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.currency.Currency;
import com.galtaren.time.IdcDate;

import java.util.Collection;

/**
 * Calculator that derives FX market data elements (cross or interpolated) from a market data set
 * when no direct rate matches.
 */
public interface FXMarketDataCalculator extends Calculator {


    /**
     * Compute fx rate for a market data set, or a set of market data sets, which 
     * includes computing cross rates and safe less common interpolated rates.
     */
    FXMarketDataElement computeFXRate(FXMarketDataSet mds, FXMask fxMask,
            FXMarketDataElement spotMde);

    /**
     * Builds a cross rate element for baseCcy/varCcy from two legs that both go through a common
     * currency.
     */
    FXMarketDataElement getComputedFXMarketDataElement(FXMarketDataSet mds, FXMarketDataElement baseMde,
            FXMarketDataElement varMde, Currency baseCcy, Currency varCcy);

    /**
     * Interpolates among elements of one currency pair to the given value date, using spotMde as
     * the spot reference.
     */
    FXMarketDataElement getInterpolatedFXMarketDataElement(FXMarketDataSet mds, Collection<FXMarketDataElement> mdes,
            FXMarketDataElement spotMde, Currency baseCcy, Currency varCcy, IdcDate valueDate);
}
