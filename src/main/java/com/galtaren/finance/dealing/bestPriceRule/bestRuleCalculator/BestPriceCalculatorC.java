package com.galtaren.finance.dealing.bestPriceRule.bestRuleCalculator;

import com.galtaren.finance.calculator.CalculatorC;
import com.galtaren.finance.dealing.bestPriceRule.BestPricePref;

import java.util.Comparator;

/**
 * Shared base that holds the BestPricePref each best-price rule may read when building its
 * comparator.
 */
public abstract class BestPriceCalculatorC extends CalculatorC implements BestPriceCalculator {

	/**
	* Impl for defer bean factory....
	*/
	public BestPriceCalculatorC(){}
	
	/**
	 * Stays null when the no-argument constructor is used, until setBestPricePref is called.
	 */
	private BestPricePref bestPricePref = null;

	/*
	* Provide BestPricePref for easy acess to runtime info and other things
	*/
	public BestPriceCalculatorC(BestPricePref aBestPricePref) {
		bestPricePref = aBestPricePref;
	}

	/*
	* No comparator by default; subclasses supply one
	*/
	public Comparator getComparator(Comparator subComparator, boolean isBidRequested) {
		// Callers must handle a null result if a subclass does not override this.
		return null;
	}

	/*
	* return BestPricePref
	*/
	public BestPricePref getBestPricePref() {
		return bestPricePref;
	}

	/*
	* set BestPricePref
	*/
	public void setBestPricePref(BestPricePref aBestPricePref) {
		bestPricePref = aBestPricePref;
	}
}
