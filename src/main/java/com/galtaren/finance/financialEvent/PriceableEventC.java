/*
 * Base implementation for a financial event that can be priced. It keeps a pricing model, a
 * pricing data map and a pricing classification, each in its own EclipseLink ValueHolder. Getters
 * cast the held value back to its type, and setters replace it.
 */
package com.galtaren.finance.financialEvent;

import com.galtaren.finance.pricing.PricingClassification;
import com.galtaren.finance.pricing.PricingDataMap;
import com.galtaren.finance.pricing.PricingModel;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class PriceableEventC extends FinancialEventC implements PriceableEvent {
	/**
	 * The three holders are created at declaration or in the constructor before any setter can
	 * run, so setValue never meets a null holder; a getter called before its setter returns null.
	 */
	private ValueHolderInterface pricingModel;
	private ValueHolderInterface pricingDataMap = new ValueHolder();
    private ValueHolderInterface pricingClassification ;

	/**
	 * PriceableEventC constructor.
	 */
	public PriceableEventC() {
		pricingModel = new ValueHolder();
        pricingClassification = new ValueHolder();
	}
    
    public PricingClassification getPricingClassification(){
        return (PricingClassification)pricingClassification.getValue();
    }

	/**
	 * @return Returns the pricingDataMap.
	 */
	public PricingDataMap getPricingDataMap() {
		return (PricingDataMap) pricingDataMap.getValue();
	}
	/**
	 * @return Returns the pricingModel.
	 */
	public PricingModel getPricingModel() {
		return (PricingModel)pricingModel.getValue();
	}
    
    public void setPricingClassification(PricingClassification newPricingClassification){
        pricingClassification.setValue(newPricingClassification);
    }
    
	/**
	 * @param data The pricingDataMap to set.
	 */
	public void setPricingDataMap(PricingDataMap data) {
		pricingDataMap.setValue(data);
	}
	/**
	 * @param model The pricingModel to set.
	 */
	public void setPricingModel(PricingModel model) {
		pricingModel.setValue(model);
	}
}
