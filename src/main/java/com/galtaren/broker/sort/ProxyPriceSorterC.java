/*
 * Implements PriceSorter by forwarding each request to the target sorter held by its proxy base
 * class.
 */
package com.galtaren.broker.sort;

import com.galtaren.broker.model.Configuration;
import com.galtaren.broker.util.ProxyCalculatorC;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;

import java.util.Comparator;

/**
 * Concrete proxy Calculator class for PriceSorterC Calculator.
 */
public class ProxyPriceSorterC extends ProxyCalculatorC<PriceSorter> implements PriceSorter {

    public ProxyPriceSorterC() {
    }

    /**
     * @see PriceSorter#getComparator
     */
    public Comparator<FXLegDealingPrice> getComparator(Configuration config) {

        return getTarget().getComparator(config);
    }

    /**
     * @see PriceSorter#getComparator
     */
    public Comparator<FXLegDealingPrice> getComparator(Configuration config, boolean unSpreadedMatch) {

        // A false flag is routed through the single-argument form, so the target receives only the
        // configuration; a true flag passes both values on.
        if (!unSpreadedMatch) {

            return getComparator(config);
        }

        return getTarget().getComparator(config, unSpreadedMatch);
    }
}
