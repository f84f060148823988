/*
 * Base of the quote comparators. Subclasses compare on their own criterion and call super.compare
 * on a tie. That call delegates to the sub-comparator or, when none was given, orders by
 * organization short name.
 */
package com.galtaren.finance.dealing.bestPriceRule;

import com.galtaren.finance.dealing.Quote;

import java.util.Comparator;

public class BestRuleComparator implements java.util.Comparator
{

    Comparator subComparator = null;
    public BestRuleComparator(Comparator aSubComparator ) {
        super();
        subComparator =  aSubComparator;
    }

    public int compare(Object obj1, Object obj2)
    {
        Quote quote1 = (Quote)obj1;
        Quote quote2 = (Quote)obj2;
        if ( this.subComparator != null ) {
            return this.subComparator.compare(obj1, obj2);
        }
        else {
            // String.compareTo is case-sensitive, so "Abc" sorts before "abc".
            return ( quote1.getOrganization().getShortName().compareTo(quote2.getOrganization().getShortName()));
        }

    }
    /**
     * Rate hooks return 0.0 unless a subclass overrides them.
     */
    protected double getBidRate(Quote aQuote) { return(0.0); }
    protected double getOfferRate(Quote aQuote) { return(0.0); }
    protected double getBidOfferSpread(Quote aQuote) { return(0.0); }

}
