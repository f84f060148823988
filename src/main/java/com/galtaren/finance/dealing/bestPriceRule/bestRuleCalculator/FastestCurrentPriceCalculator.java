/*
 * Marker interface implemented by FastestCurrentPriceCalculatorC, which returns a
 * fastest-current-price comparator.
 */
package com.galtaren.finance.dealing.bestPriceRule.bestRuleCalculator;

public interface FastestCurrentPriceCalculator extends BestPriceCalculator{}
