package com.galtaren.finance.priceable;

import com.galtaren.finance.pricing.PricingClassification;
import com.galtaren.finance.pricing.PricingDataMap;
import com.galtaren.finance.pricing.PricingModel;

/**
 * A priceable item can have a pricing model, a classification and a data map
 */
public interface Priceable {

    public PricingModel getPricingModel ();
    public void setPricingModel (PricingModel pricingModel);
    
    public PricingDataMap getPricingDataMap ();
    public void setPricingDataMap (PricingDataMap pricingDataMap);
    
    public PricingClassification getPricingClassification ();
    public void setPricingClassification (PricingClassification classification);
}
