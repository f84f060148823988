/*
 * Extends a hierarchical classification with a pricing model and a pricing data map. Each is kept
 * in its own ValueHolder, so the getters and setters read and write through that holder rather
 * than through a plain field.
 */
package com.galtaren.finance.pricing;

import com.galtaren.classification.HierarchicalClassificationC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class PricingClassificationC extends HierarchicalClassificationC implements PricingClassification {

	protected ValueHolderInterface pricingModel;	//PricingModel
	protected ValueHolderInterface pricingDataMap;	//PricingDataMap


/**
 * Both holders start empty, so each getter returns null until its matching setter has run.
 */
public PricingClassificationC() {
	pricingModel = new ValueHolder();
	pricingDataMap = new ValueHolder();
}
public PricingDataMap getPricingDataMap() {
	return (PricingDataMap)pricingDataMap.getValue();
}
public PricingModel getPricingModel() {
	return (PricingModel)pricingModel.getValue();
}
public void setPricingDataMap(PricingDataMap aPricingDataMap) {
	pricingDataMap.setValue(aPricingDataMap);
}
public void setPricingModel(PricingModel aPricingModel) {
	pricingModel.setValue(aPricingModel);
}
}
