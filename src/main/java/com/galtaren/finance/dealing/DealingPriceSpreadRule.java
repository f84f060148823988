package com.galtaren.finance.dealing;

import com.galtaren.finance.price.spread.PriceSpreadRule;

/**
 * The interface supported by rule instances whose
 * purpose is to apply price spreads to dealing price elements.
 */
public interface DealingPriceSpreadRule extends PriceSpreadRule {

    /**
     * Returns the DealingPriceElement into which this rule must instantiate price 
     * elements when executing.
     */
    DealingPriceElement getDealingPriceElement();

    /**
     * Sets the DealingPriceElement into which this rule must instantiate price 
     * elements when executing.
     */
    void setDealingPriceElement(DealingPriceElement dealingPriceElement);

}
