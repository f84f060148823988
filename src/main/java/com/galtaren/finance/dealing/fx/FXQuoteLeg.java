package com.galtaren.finance.dealing.fx;

import com.galtaren.finance.dealing.QuoteLeg;

/**
 * This interface represents a Quote Leg for an FX Quote
 */
public interface FXQuoteLeg extends QuoteLeg {

    /**
     * Get the quoteLimit.
     *
     * @return quoteLimit
     */
    public double getQuoteLimit();

    /**
     * Set the quoteLimit.
     *
     * @param quoteLimit
     */
    public void setQuoteLimit(double quoteLimit) ;

    /**
     * Gets the base rate in FX Quote Leg.
     */
    public double getBaseRate();

    /**
     * Sets the base rate in FX Quote Leg.
     */
    public void setBaseRate(double baseRate);

    /**
     * Gets the spot half spread
     *
     * @return the spot half spread
     */
    public double getSpotSpread();

    /**
     * sets the spot half spread
     *
     * @param spotSpread the spot half spread
     */
    public void setSpotSpread(double spotSpread);
    
    /**
     * Gets the points half spread
     *
     * @return the points half spread
     */
    public double getPointsSpread();

    /**
     * sets the points half spread
     *
     * @param pointsSpread the points half spread
     */
    public void setPointsSpread(double pointsSpread);

}
