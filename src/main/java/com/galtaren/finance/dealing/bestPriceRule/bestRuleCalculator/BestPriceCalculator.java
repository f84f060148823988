/*
 * Calculator contract that carries a BestPricePref and builds a comparator wrapping a
 * caller-supplied sub-comparator; some implementations also use the bid/offer flag.
 */
package com.galtaren.finance.dealing.bestPriceRule.bestRuleCalculator;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.dealing.bestPriceRule.BestPricePref;

import java.util.Comparator;

public interface BestPriceCalculator extends Calculator {

	public BestPricePref getBestPricePref();

	public void setBestPricePref(BestPricePref aBestPricePref);

	public Comparator getComparator(Comparator subComparator, boolean isBidRequested);

}
