package com.galtaren.finance.dealing.bestPriceRule.bestRuleCalculator;

import com.galtaren.finance.dealing.bestPriceRule.BestPriceFactory;
import com.galtaren.finance.dealing.bestPriceRule.BestPricePref;

import java.util.Comparator;

public class HighestBidLowestOfferCalculatorC extends BestPriceCalculatorC implements HighestBidLowestOfferCalculator {

	/**
	* Impl for defer bean factory....
	*/
	public HighestBidLowestOfferCalculatorC(){}
	
	/*
	* Provide BestPricePref for easy acess to runtime info and other things
	*/
	public HighestBidLowestOfferCalculatorC(BestPricePref aBestPricePref) {
		super(aBestPricePref);
	}

	/*
	* gets the appropriate comparator
	*/
	public Comparator getComparator(Comparator subComparator, boolean isBidRequested) {
		// A bid request ranks by highest bid and any other request ranks by lowest offer, each
		// wrapping subComparator.
		return (isBidRequested) ?
			BestPriceFactory.newHighestBidComparator(subComparator) : 
			BestPriceFactory.newLowestOfferComparator(subComparator);
	}
}
