/*
 * Declares a dependent persistent object that groups a pricing classification, data map and model,
 * the same three settings a priceable exposes, each with a getter and setter.
 */
package com.galtaren.finance.priceable;

import com.galtaren.finance.pricing.PricingClassification;
import com.galtaren.finance.pricing.PricingDataMap;
import com.galtaren.finance.pricing.PricingModel;
import com.galtaren.persistence.Dependent;

public interface PricingSpecification extends Dependent {

	public PricingClassification getPricingClassification();
	public PricingDataMap getPricingDataMap();
	public PricingModel getPricingModel();
	
	public void setPricingClassification(PricingClassification pricingClassification);
	public void setPricingDataMap(PricingDataMap dataMap);
	public void setPricingModel(PricingModel pricingModel);
}
