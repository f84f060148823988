/*
 * Moves quotes from one bank to the front. A quote whose organization short name matches
 * specifiedBankName, ignoring case, sorts before any quote that does not, and the base class
 * decides when both or neither match. With the name "abc", a quote from "ABC" compared with one
 * from "xyz" returns -1. A null name matches nothing, because equalsIgnoreCase(null) is false.
 */
package com.galtaren.finance.dealing.bestPriceRule;

import com.galtaren.finance.dealing.Quote;

public class SpecifiedBankComparator extends BestRuleComparator implements java.util.Comparator
{
    private String specifiedBankName = null;

    public SpecifiedBankComparator(String aSpecifiedBankName, java.util.Comparator  aSubComparator ) {
        super(aSubComparator);
        this.specifiedBankName = aSpecifiedBankName;
    }

    public int compare(Object obj1, Object obj2)
    {
        String bankName1 = ((Quote)obj1).getOrganization().getShortName();
        String bankName2 = ((Quote)obj2).getOrganization().getShortName();
        if (bankName1.equalsIgnoreCase(this.specifiedBankName)) {
            if (bankName2.equalsIgnoreCase(this.specifiedBankName))
                return super.compare(obj1, obj2);
            else {
                return -1;
            }
        }
        else {
            if (bankName2.equalsIgnoreCase(this.specifiedBankName))
                return 1;
            else {
                return super.compare(obj1, obj2);
            }
        }
    }
}
