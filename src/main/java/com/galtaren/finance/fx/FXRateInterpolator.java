package com.galtaren.finance.fx;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.marketData.fx.FXMarketDataElement;
import com.galtaren.time.IdcDate;

import java.util.Map;

/**
 * FXRateInterpolator extends Calculator to interpolate FX rates
 * from broker marked FX rates.
 *
 */
public interface FXRateInterpolator extends Calculator {


     /**
     * Interpolates an FX rate for a currency pair.
     * @param brokerRates broker marked rates for the currency pair.
     * @param aTradeDate the trade date
     * @param adjustSpotDate
     * @param baseCurrency
     * @param variableCurrency
     * @param fxMarketDataElement
     * @return the interpolated rate
     */
    public Object interpolate(Map brokerRates, IdcDate aTradeDate, boolean adjustSpotDate,
                                           Currency baseCurrency, Currency variableCurrency, FXMarketDataElement fxMarketDataElement);
}
