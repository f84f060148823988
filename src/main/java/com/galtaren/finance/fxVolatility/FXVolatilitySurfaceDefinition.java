/*
 * Definition contract for an FX volatility surface, adding a dealt and a settled currency plus a
 * market data element classification for each. FXVolatilitySurfaceBuilderC reads the two
 * currencies from it when it builds a surface.
 */
package com.galtaren.finance.fxVolatility;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.marketData.MarketDataElementClassification;
import com.galtaren.finance.volatility.VolatilitySurfaceDefinition;

public interface FXVolatilitySurfaceDefinition extends VolatilitySurfaceDefinition {
Currency getDealtCurrency();
MarketDataElementClassification getDealtMarketDataElementClassification();
Currency getSettledCurrency();
MarketDataElementClassification getSettledMarketDataElementClassification();
void setDealtCurrency(Currency anCurrency);
void setDealtMarketDataElementClassification(MarketDataElementClassification aMarketDataElementClassification);
void setSettledCurrency(Currency anCurrency);
void setSettledMarketDataElementClassification(MarketDataElementClassification aMarketDataElementClassification);
}
