/*
 * Marker interface whose implementation builds its comparator from the preference's specific bank.
 */
package com.galtaren.finance.dealing.bestPriceRule.bestRuleCalculator;

public interface SpecifiedBankCalculator extends BestPriceCalculator{}
