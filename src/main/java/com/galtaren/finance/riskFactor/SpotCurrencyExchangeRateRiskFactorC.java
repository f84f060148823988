package com.galtaren.finance.riskFactor;

import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.marketData.MarketDataElementClassification;
import com.galtaren.finance.marketData.fx.FXMarketDataElement;
import com.galtaren.finance.marketData.fx.FXMarketDataFactory;
import com.galtaren.finance.marketData.fx.FXMask;
import com.galtaren.finance.trade.Tenor;

/**
 * The SpotCurrencyExchangeRateRiskFactor is a {@link CurrencyExchangeRiskFactor} on the spot rate of the currency pair
 * of its settled (base) and dealt (quote) currencies.
 */
public class SpotCurrencyExchangeRateRiskFactorC extends CurrencyExchangeRiskFactorC implements CurrencyExchangeRiskFactor {
public SpotCurrencyExchangeRateRiskFactorC() {
    super();
}
/**
 * Builds the mask that selects the spot FX market data elements of the settled/dealt currency pair, and of this risk
 * factor's market data element classification when one is set. The mask is cached until one of these attributes
 * changes.
 */
public com.galtaren.finance.marketData.MarketDataElementMask getMarketDataElementMask() {
    // The mask is rebuilt only while mdeMask is null; setMarketDataElementMask(null) forces the
    // next call to rebuild it.
    if (mdeMask == null) {
        // The settled currency is the base and the dealt currency the quote of the pair, at the
        // spot tenor only.
        FXMask aMask = FXMarketDataFactory.newFXMask(CurrencyFactory.getCurrencyPair(getSettledCurrency(), getDealtCurrency()), Tenor.SPOT_TENOR, false);
        MarketDataElementClassification clsf = getMarketDataElementClassification();
        if (clsf != null)
            aMask.setMarketDataElementClassification(clsf);
        setMarketDataElementMask(aMask);
    }
    return mdeMask;
}
/**
 * @param object the {@link FXMarketDataElement} to read the spot rate from.
 */
public double getRiskFactorValue(Object object) {
    // The object must be an FXMarketDataElement, or this cast throws ClassCastException; only the
    // spot rate is read.
    return ((FXMarketDataElement) object).getFXRate().getSpotRate();
}
}
