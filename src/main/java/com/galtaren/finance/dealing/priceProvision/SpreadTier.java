package com.galtaren.finance.dealing.priceProvision;

import com.galtaren.finance.price.SpreadPriceTypeCalculator;
import com.galtaren.persistence.Entity;

/**
 * Spread tier, used to determine the spread values based on tier range.
 *
 */
public interface SpreadTier extends Entity {
    public PriceProvisionRule getPriceProvisionRule();

    public void setPriceProvisionRule(PriceProvisionRule priceProvisionRule);

    public SpreadPriceTypeCalculator getSpreadCalculator();

    public void setSpreadCalculator(SpreadPriceTypeCalculator spreadCalculator);

    /**
     * @return the lower bound of the amount range.
     */
    public double getLowTierAmount();

    public void setLowTierAmount(double lowTierAmount);

    /**
     * @return the upper bound of the amount range.
     */
    public double getHighTierAmount();

    public void setHighTierAmount(double highTierAmount);

    /**
     * @return the bid offer mode flag.
     */
    public int getBidOfferMode();

    /**
     * Sets the bid offer mode flag.
     * @param bidOfferMode
     */
    public void setBidOfferMode(int bidOfferMode);

    /**
     * @return the bid spread value.
     */
    public double getBidSpreadValue();

    public void setBidSpreadValue(double bidSpreadValue);

    /**
     * @return the offer spread value.
     */
    public double getOfferSpreadValue();

    public void setOfferSpreadValue(double offerSpreadValue);
    
    /**
     * @return the mid spread value.
     */
    public double getMidSpreadValue();

    /**
     * Sets the mid spread value.
     * @param midSpreadValue
     */
    public void setMidSpreadValue(double midSpreadValue);
}
