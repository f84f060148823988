/*
 * Orders rules by ascending getOrder. It never returns 0, so two equal orders compare as 1.
 */
package com.galtaren.finance.dealing.bestPriceRule;

public class BestRuleListComparator implements java.util.Comparator
{

	public int compare(Object obj1, Object obj2)
    {
        int order1 = ((BestPriceRule)obj1).getOrder();
        int order2 = ((BestPriceRule)obj2).getOrder();
        return order1<order2?-1:1;
    }
}
