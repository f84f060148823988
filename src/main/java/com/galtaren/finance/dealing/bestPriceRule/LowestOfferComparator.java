package com.galtaren.finance.dealing.bestPriceRule;

import com.galtaren.finance.dealing.Quote;

public class LowestOfferComparator extends BestRuleComparator implements java.util.Comparator

{
    public LowestOfferComparator(java.util.Comparator aSubComparator ) {
            super (aSubComparator);

        }

 /**
     * Method to sort the quotes from different banks on the basis of offer rate
     * in ascending order
     * @param - obj1, obj2
     * @return - int
     *
     */
    public int compare(Object obj1, Object obj2) {
        Quote quote1 = (Quote)obj1;
        Quote quote2 = (Quote)obj2;
        // Through the base class these rates are 0.0, so every pair ties unless a subclass
        // overrides getOfferRate.
        double offerRate1= getOfferRate(quote1);
        double offerRate2= getOfferRate(quote2);
        if (offerRate1 == offerRate2)
            return super.compare(quote1,quote2);
        else
            if (offerRate1 < offerRate2)
                return -1;
        else
                return 1;
    }
}
