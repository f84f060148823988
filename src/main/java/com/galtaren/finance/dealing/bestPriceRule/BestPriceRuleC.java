/*
 * Implements a rule entity holding an int order, a calculator and a ValueHolder for its owning
 * preference. The preference accessors go through the holder. Replacing the holder with
 * setBestPricePrefHolder therefore changes what getBestPricePref returns, while setBestPricePref
 * only changes the value inside the current holder.
 */
package com.galtaren.finance.dealing.bestPriceRule;

import com.galtaren.finance.dealing.bestPriceRule.bestRuleCalculator.BestPriceCalculator;
import com.galtaren.persistence.EntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Holds the calculator of a rule and the order of the item in a rule prioritization list (order)
 */
public class BestPriceRuleC extends EntityC implements BestPriceRule {

	private int order =0;

	public int getOrder() {
		return order;
	}

	public void setOrder(int aOrder) {
		order = aOrder;
	}

	private BestPriceCalculator calculator = null;

	private ValueHolderInterface bestPricePref = null;

	/**
	 * The constructor overrides the field default of 0 with order 1. The empty holder makes
	 * getBestPricePref return null, rather than throwing, until a preference is set.
	 */
	public BestPriceRuleC() {
		super();
		order = 1;
		calculator = null;
		bestPricePref = (ValueHolderInterface) new ValueHolder();
	}

	public BestPricePref getBestPricePref() {
		return (BestPricePref) bestPricePref.getValue();
	}

	public ValueHolderInterface getBestPricePrefHolder() {
		return bestPricePref;
	}

	public void setBestPricePref(BestPricePref aBestPricePref) {
		this.bestPricePref.setValue(aBestPricePref);
	}

	public void setBestPricePrefHolder(ValueHolderInterface aBestPricePref) {
		this.bestPricePref = aBestPricePref;
	}

	public BestPriceCalculator getCalculator() {
		return calculator;
	}

	public void setCalculator(BestPriceCalculator aCalculator) {
		this.calculator = aCalculator;
	}

}
