package com.galtaren.finance.volatility;

import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.pricing.PricingMarketDataElement;

import java.util.List;

/**
 * This element pairs a requirement instrument, which is used for matching, with a mask instrument,
 * which is added for identity.
 */
public interface ImpliedVolatilitySurfacePricingDataElement extends PricingMarketDataElement{

    /**
     * Gets the list of fields to compare for isSameAs. isSameAs is an identity compare
     * @return java.util.List
     */
    public abstract java.util.List fieldsToCompareForIsSameAs();

    /**
     * Gets the list of fields to compare for matches. The matches is a looser compare used to find
     * map requirements to mask values
     * @return java.util.List
     */

    public abstract java.util.List fieldsToCompareForMatch();

    /**
     * Getter for the mask Instrument.
     * @return Instrument
     */
    public abstract Instrument getMaskInstrument();

    /**
     * The purpose helps determine if an element is required or optional when pricing a trade.
     * @return int
     */
    public abstract int getPurpose();

    /**
     * Getter for the requirement Instrument.
     * @return Instrument
     */
    public abstract Instrument getRequirementInstrument();

    /**
     * Setter for the mask Instrument.
     * @param aMaskInstrument Instrument
     */
    public abstract void setMaskInstrument(Instrument aMaskInstrument);

    /**
     * The purpose helps determine if an element is required or optional when pricing a trade.
     * @param newPurpose int
     */
    public abstract void setPurpose(int newPurpose);

    /**
     * Setter for the requirement Instrument.
     * @param aRequirementInstrument Instrument
     */
    public abstract void setRequirementInstrument(Instrument aRequirementInstrument);

}
