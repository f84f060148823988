/*
 * Marker interface implemented by TightestBidOfferSpreadCalculatorC, which returns a
 * tightest-spread comparator.
 */
package com.galtaren.finance.dealing.bestPriceRule.bestRuleCalculator;

public interface TightestBidOfferSpreadCalculator extends BestPriceCalculator{}
