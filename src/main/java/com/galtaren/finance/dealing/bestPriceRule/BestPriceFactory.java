/*
 * Builds the best-price objects: preference and rule entities, the quote comparators and the rule
 * calculators. Each public static method forwards to a private instance method on the one shared
 * instance held in current, and that method constructs the concrete C class and returns it typed
 * as its interface. Comparators take a sub-comparator that they consult when their own criterion
 * ties, so callers chain them by passing one comparator into the next. A null sub-comparator ends
 * the chain with a comparison of organization short names. Every call returns a new object, and
 * nothing is cached.
 */
package com.galtaren.finance.dealing.bestPriceRule;

import com.galtaren.finance.dealing.bestPriceRule.bestRuleCalculator.FastestCurrentPriceCalculator;
import com.galtaren.finance.dealing.bestPriceRule.bestRuleCalculator.FastestCurrentPriceCalculatorC;
import com.galtaren.finance.dealing.bestPriceRule.bestRuleCalculator.FastestInitialPriceCalculator;
import com.galtaren.finance.dealing.bestPriceRule.bestRuleCalculator.FastestInitialPriceCalculatorC;
import com.galtaren.finance.dealing.bestPriceRule.bestRuleCalculator.HighestBidLowestOfferCalculator;
import com.galtaren.finance.dealing.bestPriceRule.bestRuleCalculator.HighestBidLowestOfferCalculatorC;
import com.galtaren.finance.dealing.bestPriceRule.bestRuleCalculator.SpecifiedBankCalculator;
import com.galtaren.finance.dealing.bestPriceRule.bestRuleCalculator.SpecifiedBankCalculatorC;
import com.galtaren.finance.dealing.bestPriceRule.bestRuleCalculator.TightestBidOfferSpreadCalculator;
import com.galtaren.finance.dealing.bestPriceRule.bestRuleCalculator.TightestBidOfferSpreadCalculatorC;
import com.galtaren.util.Factory;

/**
 * Creates implementations of Best Price classes. Also provides accessor methods to create domain specific implementations
 */
public class BestPriceFactory extends Factory  {
    // Shared factory instance
    private static BestPriceFactory current = new BestPriceFactory();

	/**
	 * Construction happens here on the shared instance, and the static methods only forward to it.
	 * The cast widens to an interface the class already implements, so it cannot fail at run time.
	 */
	private BestPricePref _newBestPricePref(){
		return (BestPricePref)new BestPricePrefC();
	}

    private BestPriceRule _newBestPriceRule(){
        return (BestPriceRule)new BestPriceRuleC();
    }

    /**
     * The new preference starts with no specific bank and an empty prioritized rule list, as set
     * by the BestPricePrefC constructor.
     */
    public static BestPricePref newBestPricePref(){
        BestPricePref bestPricePref = current._newBestPricePref();
        return bestPricePref;
    }

    /**
     * A new rule starts at order 1 with no calculator and an empty preference holder.
     */
    public static BestPriceRule newBestPriceRule(){
        return current._newBestPriceRule();
    }

    /**
     * The result puts the higher bid first. Equal bids go to subComparator, or are compared by
     * organization short name when it is null.
     */
    public static HighestBidComparator newHighestBidComparator(java.util.Comparator subComparator){
        return current._newHighestBidComparator(subComparator);
    }
    /**
     * Orders BestPriceRule objects by getOrder, lowest first. BestPricePrefC sorts its prioritized
     * list with this same comparator.
     */
    public static BestRuleListComparator newBestRuleListComparator(){
        return current._newBestRuleListComparator();
    }

    /**
     * Lower offer first. Ties go to subComparator, or to short names when it is null.
     */
    public static LowestOfferComparator newLowestOfferComparator(java.util.Comparator subComparator){
        return current._newLowestOfferComparator(subComparator);
    }

    /**
     * Earlier sent date first, with equal dates passed to subComparator.
     */
    public static FastestCurrentPriceComparator newFastestCurrentPriceComparator(java.util.Comparator subComparator){
        return current._newFastestCurrentPriceComparator(subComparator);
    }

    /**
     * Quotes whose organization short name equals specifiedBank, ignoring case, sort ahead of the
     * rest. A null bank name matches no quote.
     */
    public static SpecifiedBankComparator newSpecifiedBankComparator(String specifiedBank, java.util.Comparator subComparator){
        return current._newSpecifiedBankComparator(specifiedBank,subComparator);
    }

    /**
     * The resulting comparator reports every pair as equal, so subComparator is never reached.
     */
    public static FastestInitialPriceComparator newFastestInitialPriceComparator(java.util.Comparator subComparator){
        return current._newFastestInitialPriceComparator(subComparator);
    }

    /**
     * Smaller absolute bid/offer spread first, with equal spreads passed to subComparator.
     */
    public static TightestBidOfferSpreadComparator newTightestBidOfferSpreadComparator(java.util.Comparator subComparator){
        return current._newTightestBidOfferSpreadComparator(subComparator);
    }

    /**
     * Each calculator call returns a fresh instance carrying whatever defaults its constructor
     * sets.
     */
    public static FastestCurrentPriceCalculator newFastestCurrentPriceCalculator() {
        return current._newFastestCurrentPriceCalculator();
    }

    public static FastestInitialPriceCalculator newFastestInitialPriceCalculator(){
        return current._newFastestInitialPriceCalculator();
    }

    public static HighestBidLowestOfferCalculator newHighestBidLowestOfferCalculator(){
        return current._newHighestBidLowestOfferCalculator();
    }

    public static SpecifiedBankCalculator newSpecifiedBankCalculator(){
        return current._newSpecifiedBankCalculator();
    }

    public static TightestBidOfferSpreadCalculator newTightestBidOfferSpreadCalculator(){
        return current._newTightestBidOfferSpreadCalculator();
    }

    private FastestCurrentPriceCalculator _newFastestCurrentPriceCalculator() {
        return (FastestCurrentPriceCalculator)new FastestCurrentPriceCalculatorC();
    }

    private FastestInitialPriceCalculator _newFastestInitialPriceCalculator(){
        return  (FastestInitialPriceCalculator)new FastestInitialPriceCalculatorC();
    }

  private HighestBidLowestOfferCalculator _newHighestBidLowestOfferCalculator() {
        return (HighestBidLowestOfferCalculator)new HighestBidLowestOfferCalculatorC();
    }

    private SpecifiedBankCalculator  _newSpecifiedBankCalculator(){
        return (SpecifiedBankCalculator)new SpecifiedBankCalculatorC();
    }

    private TightestBidOfferSpreadCalculator _newTightestBidOfferSpreadCalculator() {
        return (TightestBidOfferSpreadCalculator)new TightestBidOfferSpreadCalculatorC();
    }

    /**
     * Comparator creators pass subComparator straight through to the constructor, and it may be
     * null.
     */
    private HighestBidComparator _newHighestBidComparator(java.util.Comparator subComparator){
        return new HighestBidComparator(subComparator);
    }

    private BestRuleListComparator _newBestRuleListComparator(){
        return new BestRuleListComparator();
    }

    private LowestOfferComparator _newLowestOfferComparator(java.util.Comparator subComparator){
        return new LowestOfferComparator(subComparator);
    }

    private FastestCurrentPriceComparator _newFastestCurrentPriceComparator(java.util.Comparator subComparator){
        return new FastestCurrentPriceComparator(subComparator);
    }

    private SpecifiedBankComparator _newSpecifiedBankComparator(String specifiedBank, java.util.Comparator subComparator){
        return new SpecifiedBankComparator(specifiedBank,subComparator);
    }

    private FastestInitialPriceComparator _newFastestInitialPriceComparator(java.util.Comparator subComparator){
        return new FastestInitialPriceComparator(subComparator);
    }

    private TightestBidOfferSpreadComparator _newTightestBidOfferSpreadComparator(java.util.Comparator subComparator){
        return new TightestBidOfferSpreadComparator(subComparator);
    }
}
