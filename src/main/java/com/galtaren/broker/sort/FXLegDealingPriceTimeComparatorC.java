/*
 * Orders FX leg dealing prices by their effective time, earliest first, returning -1, 0 or 1 from
 * a plain long comparison and logging each decision at debug level. Equal times give 0, so any
 * tie-breaking is left to whatever comparator follows it.
 */
package com.galtaren.broker.sort;

import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.util.Comparator;

/**
 * Concrete creator Comparator : Compares quotes based on effective time, earliest first.
 */
public class FXLegDealingPriceTimeComparatorC implements Comparator<FXLegDealingPrice> {

    protected Log log = LogFactory.getLog(getClass());

    /**
     * @see Comparator#compare
     */
    public int compare(FXLegDealingPrice price1, FXLegDealingPrice price2) {

        long t1 = price1.getEffectiveTime();
        long t2 = price2.getEffectiveTime();
        int result = 0;

        // Example: t1 = 1000 and t2 = 2500 gives -1, so price1 sorts first.
        if (t1 < t2)
            result = -1;
        else if (t1 > t2)
            result = 1;

        if (log.isDebugEnabled()) {

            StringBuilder sb = new StringBuilder(100);
            sb.append(this).append(".compare");
            sb.append("{ price1 = ").append(price1);
            sb.append(", price2 = ").append(price2);
            sb.append(", t1 = ").append(t1);
            sb.append(", t2 = ").append(t2);
            sb.append(", result = ").append(result);
            sb.append('}');
            log.debug(sb.toString());
        }

        return result;
    }
}
