package com.galtaren.finance.dealing.bestPriceRule.bestRuleCalculator;

import com.galtaren.finance.dealing.bestPriceRule.BestPriceFactory;
import com.galtaren.finance.dealing.bestPriceRule.BestPricePref;

import java.util.Comparator;

public class FastestCurrentPriceCalculatorC extends BestPriceCalculatorC implements FastestCurrentPriceCalculator {

	/**
	* Impl for defer bean factory....
	*/
	public FastestCurrentPriceCalculatorC(){}
	
	/*
	* Provide BestPricePref for easy acess to runtime info and other things
	*/
	public FastestCurrentPriceCalculatorC(BestPricePref aBestPricePref) {
		super(aBestPricePref);
	}

	/*
	* gets the appropriate comparator
	*/
	public Comparator getComparator(Comparator subComparator, boolean isBidRequested) {
		// Same comparator for bid and offer requests, so isBidRequested is ignored here.
		return BestPriceFactory.newFastestCurrentPriceComparator(subComparator);
	}
}
