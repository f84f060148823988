/*
 * Declares an FX market data set. It offers lookups of FX market data elements by currency pair
 * with a tenor or value date, amount conversion between two currencies, and settings for
 * auto-interpolation, the interpolator, the cross currency, the rate convention and the
 * calculator. Several lookups come in pairs that take the same arguments in a different order.
 */
package com.galtaren.finance.marketData.fx;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.fx.FXRateInterpolator;
import com.galtaren.finance.marketData.MarketDataElementNotFoundException;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.time.IdcDate;

import java.util.List;

public interface FXMarketDataSet extends MarketDataSet
{

	/**
	 * Keys of the property map read by FXMarketDataSetFunctorC.onCommit, where MDS_ID must map to
	 * a Long and the others to Strings.
	 */
	public static final String MDS_SHORT_NAME = "MDS_SHORT_NAME";
	public static final String MDS_ID = "MDS_ID";
	public static final String MDS_NAME_SPACE = "MDS_NAME_SPACE";
	public static final String MDS_CP = "MDS_CP";

	public FXMarketDataElement getFXRate(CurrencyPair ccyPair, Tenor tenor, boolean inverted);

	public FXMarketDataElement findFXRate(CurrencyPair ccyPair, Tenor tenor, boolean inverted);

	public FXMarketDataElement findFXRate(CurrencyPair ccyPair, IdcDate valueDate, boolean inverted);

	public FXMarketDataElement getFXRate(CurrencyPair ccyPair, boolean inverted, Tenor tenor);

	public FXMarketDataElement getFXRate(CurrencyPair ccyPair, boolean inverted, IdcDate valueDate);

	public FXMarketDataElement findFXRate(CurrencyPair ccyPair, boolean inverted, Tenor tenor);

	public FXMarketDataElement findFXRate(CurrencyPair ccyPair, boolean inverted, IdcDate valueDate);


	/**
	 * List forms return a list of elements for the pair, narrowed by tenor or value date where one
	 * is given.
	 */
	public List<FXMarketDataElement> getFXRates(CurrencyPair ccyPair, boolean inverted);

	public List<FXMarketDataElement> getFXRates(CurrencyPair ccyPair, boolean inverted, Tenor tenor);

	public List<FXMarketDataElement> getFXRates(CurrencyPair ccyPair, boolean inverted, IdcDate valueDate);

	public boolean isAutoInterpolate();

	public void setAutoInterpolate(boolean autoInterpolate);

	public FXRateInterpolator getInterpolator();

	public void setInterpolator(FXRateInterpolator interpolator);

	public Currency getCrossCurrency();

	public void setCrossCurrency(Currency crossCurrency);

	public FXRateConvention getFXRateConvention();

	public void setFXRateConvention(FXRateConvention fxRateConvention);

	public FXMarketDataCalculator getFXMarketDataCalculator();

	public void setFXMarketDataCalculator(FXMarketDataCalculator calculator);

	/**
	 * Both conversions declare MarketDataElementNotFoundException, which callers must handle.
	 */
	public double convert(double amount, Currency fromCurrency, Currency toCurrency, Tenor tenor)
			throws MarketDataElementNotFoundException;

	public double convert(double amount, Currency fromCurrency, Currency toCurrency, IdcDate valueDate)
			throws MarketDataElementNotFoundException;

	public FXMarketDataElement getSpotMarketDataElement(
            Currency ccy1,
            Currency ccy2,
            boolean inverted);

    public FXMarketDataElement findSpotConversionMarketDataElement(
                Currency ccy1,
                Currency ccy2,
                boolean inverted);


}
