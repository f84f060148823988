/*
 * Puts the quote with the earlier sent date first and lets the base class break ties between equal
 * dates. Both quotes need a non-null sent date, since the first is dereferenced and the second is
 * passed to compareTo.
 */
package com.galtaren.finance.dealing.bestPriceRule;

import com.galtaren.finance.dealing.Quote;

import java.util.Date;

public class FastestCurrentPriceComparator extends BestRuleComparator {
    public FastestCurrentPriceComparator(java.util.Comparator aSubComparator ) {
            super (aSubComparator);

        }

    public int compare(Object obj1, Object obj2)
    {
        Quote quote1 = (Quote)obj1;
        Quote quote2 = (Quote)obj2;
        Date dt1 = quote1.getSentDate();
        Date dt2 = quote2.getSentDate();
        if (dt1.equals(dt2))
            return super.compare(quote1,quote2);
        else if (dt1.compareTo(dt2) < 0)
            return -1;
        else
            return 1;
    }
}
