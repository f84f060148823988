package com.galtaren.finance.dealing.priceProvision;

import com.galtaren.finance.trade.TenorParameters;

/**
 * Tenor entry whose first value is the bid spread and second the offer spread.
 */
public interface SpreadTenorParameters extends TenorParameters {
    /**
     * Returns the bid spread value.
     */
    public double getBidSpread();

    /**
     * Sets the bid spread value.
     * @param bidSpread
     */
    public void setBidSpread(double bidSpread);

    /**
     * Returns the offer spread value.
     */
    public double getOfferSpread();

    /**
     * Sets the offer spread value.
     * @param offerSpread
     */
    public void setOfferSpread(double offerSpread);
    
    public String toString();

    /**
     * Text form built from tenor name, bid and offer.
     */
    public String getToString();
}
