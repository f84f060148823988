/*
 * Builds a comparator that orders prices by rate, then RFS rate, then the provider order from the
 * configuration, then name. A new nested comparator is assembled on every call, so the provider
 * list is read from the configuration each time and the config argument must not be null.
 */
package com.galtaren.broker.sort;

import com.galtaren.broker.model.Configuration;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.user.Organization;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Concrete creator PriceSorter: Sorts quotes based on rate, RFS rate, provider preference then name.
 */
public class PriceProviderSorterC extends PriceSorterC implements PriceSorter {

    public PriceProviderSorterC() {
    }

    /**
     * @see PriceSorter#getComparator
     */
    public Comparator<FXLegDealingPrice> getComparator(Configuration config) {

        PriceComparatorFactory factory = PriceComparatorFactory.getInstance();
        List<Comparator<FXLegDealingPrice>> comparators = new ArrayList<Comparator<FXLegDealingPrice>>();

        comparators.add(factory.getRateComparator());
        comparators.add(factory.getRFSRateComparator());

        // The provider comparator only decides when both rate comparators return 0, since the
        // nested comparator stops at the first non-zero result.
        List<Organization> providers = config.getAllOrderProviders();

        comparators.add(factory.newProviderComparator(providers));
        comparators.add(factory.getNameComparator());

        return factory.newNestedComparator(comparators);
    }

    /**
     * @see PriceSorter#getComparator
     */
    public Comparator<FXLegDealingPrice> getComparator(Configuration config, boolean unSpreadedMatch) {

        // Without an unspreaded match the chain is the same as the single-argument form; with one,
        // only the first comparator changes to a rate comparator built from this configuration.
        if (!unSpreadedMatch) {

            return getComparator(config);
        }

        PriceComparatorFactory factory = PriceComparatorFactory.getInstance();
        List<Comparator<FXLegDealingPrice>> comparators = new ArrayList<Comparator<FXLegDealingPrice>>();

        comparators.add(factory.getRateComparator(config, unSpreadedMatch));
        comparators.add(factory.getRFSRateComparator());

        List<Organization> providers = config.getAllOrderProviders();

        comparators.add(factory.newProviderComparator(providers));
        comparators.add(factory.getNameComparator());

        return factory.newNestedComparator(comparators);
    }
}
