/*
 * Sorts quotes by bid rate, highest first, with equal bids resolved by the base class. The rates
 * come from the inherited getBidRate. For bids 1.2510 and 1.2490, compare returns -1 and places
 * the first quote ahead.
 */
package com.galtaren.finance.dealing.bestPriceRule;

import com.galtaren.finance.dealing.Quote;

public class HighestBidComparator extends BestRuleComparator implements java.util.Comparator
{

    public HighestBidComparator(java.util.Comparator aSubComparator ) {
        super (aSubComparator);

    }

    public int compare(Object obj1, Object obj2) {
        Quote quote1 = (Quote) obj1;
        Quote quote2 = (Quote) obj2;
        double bidRate1= getBidRate(quote1);
        double bidRate2= getBidRate(quote2);

        if (bidRate1 == bidRate2) {
            return (super.compare(quote1,quote2));
        } else if (bidRate1 > bidRate2) {
            return -1;
        } else {
            return 1;
        }
    }
}
