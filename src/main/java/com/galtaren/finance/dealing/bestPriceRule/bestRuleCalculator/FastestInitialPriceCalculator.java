/*
 * Marker interface implemented by FastestInitialPriceCalculatorC, which returns a
 * fastest-initial-price comparator.
 */
package com.galtaren.finance.dealing.bestPriceRule.bestRuleCalculator;

public interface FastestInitialPriceCalculator extends BestPriceCalculator{}
