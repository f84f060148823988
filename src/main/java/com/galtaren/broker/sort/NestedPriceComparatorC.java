package com.galtaren.broker.sort;

import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Concrete creator Comparator: Compares quotes using nested Comparators provided in the list.
 */
public class NestedPriceComparatorC implements Comparator<FXLegDealingPrice> {

    protected Log log = LogFactory.getLog(getClass());

    /**
     * List of Comparators used by this Comparator.
     */
    private final List<Comparator<FXLegDealingPrice>> comparators;

    /**
     * Construct an instance of this Comparator for using the nested comparators that are to get passed in the given
     * list.
     * @param comparators List of Comparator<FXLegDealingPrice>objects.
     */
    public NestedPriceComparatorC(List<Comparator<FXLegDealingPrice>> comparators) {

        // The list is kept, not copied, so later changes to the caller's list change this
        // comparator's ordering.
        this.comparators = comparators;
    }

    /**
     * @see Comparator#compare
     */
    public int compare(FXLegDealingPrice price1, FXLegDealingPrice price2) {

        int result = 0;

        // A null list, an empty list or a list holding only null entries leaves result at 0,
        // making all prices compare equal.
        if (comparators != null) {

            for (Iterator<Comparator<FXLegDealingPrice>> iterator = comparators.iterator(); iterator.hasNext();) {

                Comparator<FXLegDealingPrice> comparator = iterator.next();

                // Null entries are skipped rather than failing, so a missing comparator in the
                // chain has no effect on order.
                if (comparator != null) {

                    result = comparator.compare(price1, price2);

                    if (log.isDebugEnabled()) {

                        StringBuilder sb = new StringBuilder(100);
                        sb.append(this).append(".compare");
                        sb.append("{ price1 = ").append(price1);
                        sb.append(", price2 = ").append(price2);
                        sb.append(", comparator = ").append(comparator);
                        sb.append(", result = ").append(result);
                        sb.append('}');
                        log.debug(sb.toString());
                    }

                    // The first non-zero answer wins; later comparators only break ties, so list
                    // order sets sort priority.
                    if (result != 0) {

                        return result;
                    }
                }
            }
        }

        return result;
    }
}
