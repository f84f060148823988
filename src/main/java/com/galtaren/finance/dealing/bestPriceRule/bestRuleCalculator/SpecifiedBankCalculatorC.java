package com.galtaren.finance.dealing.bestPriceRule.bestRuleCalculator;

import com.galtaren.finance.dealing.bestPriceRule.BestPriceFactory;
import com.galtaren.finance.dealing.bestPriceRule.BestPricePref;

import java.util.Comparator;

public class SpecifiedBankCalculatorC extends BestPriceCalculatorC implements SpecifiedBankCalculator {

	/**
	* Impl for defer bean factory....
	*/
	public SpecifiedBankCalculatorC(){}
	
	/*
	* Provide BestPricePref for easy acess to runtime info and other things
	*/
	public SpecifiedBankCalculatorC(BestPricePref aBestPricePref) {
		super(aBestPricePref);
	}

	/*
	* gets the appropriate comparator
	*/
	public Comparator getComparator(Comparator subComparator, boolean isBidRequested) {
		// Needs a BestPricePref to be set first, or this throws a NullPointerException; the bank
		// comes from it.
		return BestPriceFactory.newSpecifiedBankComparator(getBestPricePref().getSpecificBank(), subComparator);
	}
}
