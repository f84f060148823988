/*
 * Declares a best-price rule entity with three parts. It holds its position in a preference's
 * prioritized list and the preference it belongs to, reachable directly or through its value
 * holder. It also holds the calculator that BestRuleServiceC turns into a quote comparator.
 */
package com.galtaren.finance.dealing.bestPriceRule;

import com.galtaren.finance.dealing.bestPriceRule.bestRuleCalculator.BestPriceCalculator;
import com.galtaren.persistence.Entity;

import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Determines the level to which falling back to next rule can be applied
 */
public interface BestPriceRule extends Entity {

	public int getOrder();

	public abstract void setOrder(int aOrder);

	public abstract BestPricePref getBestPricePref();

	public abstract ValueHolderInterface getBestPricePrefHolder();

	public abstract void setBestPricePref(BestPricePref aBestPricePref);

	public abstract void setBestPricePrefHolder(
			ValueHolderInterface aBestPricePref);

	public abstract BestPriceCalculator getCalculator();

	public abstract void setCalculator(BestPriceCalculator aCalculator);
}
