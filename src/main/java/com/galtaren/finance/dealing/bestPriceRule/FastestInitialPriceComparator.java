/*
 * Treats every pair of quotes as equal, so a stable sort such as Collections.sort keeps their
 * incoming order.
 */
package com.galtaren.finance.dealing.bestPriceRule;

public class FastestInitialPriceComparator extends BestRuleComparator implements java.util.Comparator

{
    public FastestInitialPriceComparator(java.util.Comparator aSubComparator ) {
            super (aSubComparator);

        }

    public int compare(Object obj1, Object obj2)
    {
        return(0);
    }
}
