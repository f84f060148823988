/*
 * Sorts quotes by the absolute value of their bid/offer spread, smallest first, and sends ties to
 * the base class. Because the sign is dropped, spreads of -0.0004 and 0.0004 tie. The spreads come
 * from the inherited getBidOfferSpread.
 */
package com.galtaren.finance.dealing.bestPriceRule;

import com.galtaren.finance.dealing.Quote;

public class TightestBidOfferSpreadComparator extends BestRuleComparator implements java.util.Comparator
{
    public TightestBidOfferSpreadComparator(java.util.Comparator  aSubComparator ) {
            super (aSubComparator);

        }

    public int compare(Object obj1, Object obj2)
    {
        Quote quote1 = (Quote)obj1;
        Quote quote2 = (Quote)obj2;
        double bidOfferSpread1 = Math.abs(getBidOfferSpread(quote1));
        double bidOfferSpread2 = Math.abs(getBidOfferSpread(quote2));
        if (bidOfferSpread1 == bidOfferSpread2)
            return super.compare(quote1,quote2);
        else if (bidOfferSpread1 < bidOfferSpread2)
            return -1;
        else
            return 1;
    }


}
