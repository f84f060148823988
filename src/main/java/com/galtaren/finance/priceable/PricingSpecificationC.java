/*
 * Stores a pricing classification, model and data map, each inside its own EclipseLink value
 * holder. Getters cast the holder's value to the declared type, and setters replace that value.
 */
package com.galtaren.finance.priceable;

import com.galtaren.finance.pricing.PricingClassification;
import com.galtaren.finance.pricing.PricingDataMap;
import com.galtaren.finance.pricing.PricingModel;
import com.galtaren.persistence.DependentC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class PricingSpecificationC extends DependentC implements PricingSpecification {

    
	private ValueHolderInterface pricingClassification;
	private ValueHolderInterface pricingModel;
	private ValueHolderInterface pricingDataMap;

	public PricingSpecificationC() {
		// All three holders are created empty here, so each getter returns null rather than
		// failing until its setter runs.
		super();
		pricingModel = new ValueHolder();
		pricingClassification = new ValueHolder();
		pricingDataMap = new ValueHolder();
	}
	public PricingClassification getPricingClassification() {
		// The cast succeeds for any value stored through the typed setter, and a null value passes
		// through as null.
		return (PricingClassification) pricingClassification.getValue();
	}

	public PricingDataMap getPricingDataMap() {
		return (PricingDataMap) pricingDataMap.getValue();
	}

	public PricingModel getPricingModel() {
		return (PricingModel) pricingModel.getValue();
	}

	public void setPricingClassification(PricingClassification pricingClassification) {
		this.pricingClassification.setValue(pricingClassification);
	}

	public void setPricingDataMap(PricingDataMap dataMap) {
		this.pricingDataMap.setValue(dataMap);
	}

	public void setPricingModel(PricingModel pricingModel) {
		this.pricingModel.setValue(pricingModel);
	}
	
	
    
}
