/*
 * Marker interface whose implementation picks a highest-bid or lowest-offer comparator by the bid
 * flag.
 */
package com.galtaren.finance.dealing.bestPriceRule.bestRuleCalculator;

public interface HighestBidLowestOfferCalculator extends BestPriceCalculator{}
