package com.galtaren.finance.price.spread;

import com.galtaren.rule.Rule;

/**
 * Interface definition for price spread rule
 */
public interface PriceSpreadRule extends Rule {

    /**
     * Returns the price spread
     * 
     * @return the price spread
     */
    public PriceSpread getPriceSpread ();

    /**
     * Sets the price spread
     * 
     * @param priceSpread the price spread
     */
    public void setPriceSpread (PriceSpread priceSpread);

}
