/*
 * Orders FX leg dealing prices by name, placing prices with a name ahead of those without and
 * comparing two names with String.compareTo.
 */
package com.galtaren.broker.sort;

import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.util.Comparator;

/**
 * Concrete creator Comparator: Compares quotes using its name.
 */
public class PriceNameComparatorC implements Comparator<FXLegDealingPrice> {

    protected Log log = LogFactory.getLog(getClass());

    public PriceNameComparatorC() {
    }

    /**
     * @see Comparator#compare
     */
    public int compare(FXLegDealingPrice price1, FXLegDealingPrice price2) {

        String name1 = price1.getName();
        String name2 = price2.getName();
        int result = 0;

        // Nulls are handled before compareTo so it is never called on a null name; two null names
        // count as equal.
        if (name1 != null && name2 == null) {

            result = -1;
        }
        else if (name1 == null && name2 != null) {

            result = 1;
        }
        else if (name1 == null && name2 == null) {

            result = 0;
        }
        else {

            // Case-sensitive and not limited to -1 or 1: "B" against "a" gives 66 - 97 = -31, so
            // "B" sorts first.
            result = name1.compareTo(name2);
        }

        if (log.isDebugEnabled()) {

            StringBuilder sb = new StringBuilder(100);
            sb.append(this).append(".compare");
            sb.append("{ price1 = ").append(price1);
            sb.append(", price2 = ").append(price2);
            sb.append(", name1 = ").append(name1);
            sb.append(", name2 = ").append(name2);
            sb.append(", result = ").append(result);
            sb.append('}');
            log.debug(sb.toString());
        }

        return result;
    }
}
