package com.galtaren.finance.volatility;

import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.marketData.MarketDataElementMask;

/**
 * The mask selects a surface by instrument, so two masks match only if their instruments compare
 * as equal.
 */
public interface ImpliedVolatilitySurfaceMarketDataElementMask extends MarketDataElementMask {

    /**
     * Returns the instrument of the ImpliedVolatilitySurface. To match a ImpliedVolatilitySurface
     * the instruments must format the same to each other.
     * @return finance.instrument.Instrument
     */
    public abstract Instrument getInstrument();

    /**
     * Sets the Instrument of the ImpliedVolatilitySurface. To match a ImpliedVolatilitySurface
     * the instruments must format the same to each other.
     * @param anInstrument Instrument
     */
    public abstract void setInstrument(Instrument anInstrument);

}
