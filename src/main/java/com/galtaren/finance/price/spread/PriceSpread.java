/*
 * Declares a persistent entity that pairs a price with a spread classification, each readable and
 * replaceable through accessors.
 */
package com.galtaren.finance.price.spread;

import com.galtaren.finance.price.Price;
import com.galtaren.persistence.Entity;

public interface PriceSpread extends Entity {

    public PriceSpreadClassification getClassification ();
    public void setClassification (PriceSpreadClassification classification);
    
    public Price getPrice ();
    public void setPrice (Price price);
}
