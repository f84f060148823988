package com.galtaren.finance.pricing;

import com.galtaren.classification.HierarchicalClassification;

/**
 * The interface, PricingClassification, is for representing a pricing model.
 * It consists of 2 components: PricingModel and PricingDataMap.
 *
 */
public interface PricingClassification 
extends HierarchicalClassification 
{
	/**
	 * Gets the pricingDataMap of this class.
	 *
	 * @return a pricingDataMap.
	 */

	public PricingDataMap getPricingDataMap(); 
	/**
	 * Gets the pricing model of this class.
	 * @return the pricing model of this class.
	 */

	public PricingModel getPricingModel(); 
	/**
	 * Sets the pricingDataMap of this class.
	 *
         * @param aPricingDataMap the PricingDataMap.
	 */

	public void setPricingDataMap(PricingDataMap aPricingDataMap); 
	/**
	 * Sets the pricing model of this class.
	 *
         * @param aPricingModel the PricingModel.
	 */

	public void setPricingModel(PricingModel aPricingModel);
	
}
