/*
 * FX market data element. It carries an FX price and rate with a value date and tenor, links to
 * elements before and after it, an interpolator, and bid and offer notionals. It can copy another
 * element's properties, with one variant named for zeroed rates. The calculator builds cached
 * cross and interpolated elements from it and replaces their price in place.
 */
package com.galtaren.finance.marketData.fx;

import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.instrument.AmountOfInstrument;
import com.galtaren.finance.interpolator.Interpolator;
import com.galtaren.finance.marketData.MarketDataElement;
import com.galtaren.finance.price.fx.FXPrice;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.time.IdcDate;

public interface FXMarketDataElement extends MarketDataElement {



    FXPrice getFXPrice();

    void setFXPrice(FXPrice fxPrice);



    Tenor getTenor();

    void setTenor(Tenor tenor);

    /**
     * The calculator uses this rate's basis and the current base date to roll a tenor to a value
     * date, and uses the price for side rates.
     */
    FXRate getFXRate();

    void setFXRate(FXRate fxRate);

    CurrencyPair getCurrencyPair();

    IdcDate getValueDate();

    void setValueDate(IdcDate valueDate);

    FXMarketDataElement getInterpolateBefore();

    void setInterpolateBefore(FXMarketDataElement interpolateBefore);

    FXMarketDataElement getInterpolateAfter();

    void setInterpolateAfter(FXMarketDataElement interpolateAfter);

    Interpolator getInterpolator();

    void setInterpolator(Interpolator interpolator);

 
    AmountOfInstrument getBidNotional();

    void setBidNotional(AmountOfInstrument bidNotional);

    AmountOfInstrument getOfferNotional();

    void setOfferNotional(AmountOfInstrument offerNotional);

 

    /**
     * Copies the properties of the specified <code>FXMarketDataElement</code>.
     * 
     * @param other the <code>FXMarketDataElement</code> to copy.
     */
    public FXMarketDataElementC copyFromWithZeroedRates(FXMarketDataElement other);
    /**
     * Both copy methods return the concrete FXMarketDataElementC type rather than this interface.
     */
    public FXMarketDataElementC copyFrom(FXMarketDataElement other);

}
