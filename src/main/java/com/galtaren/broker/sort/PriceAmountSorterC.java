package com.galtaren.broker.sort;

import com.galtaren.broker.model.Configuration;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Concrete creator PriceSorter: Sorts quotes based on rate, RFS rate, amount (from high to low) then name.
 */
public class PriceAmountSorterC extends PriceSorterC implements PriceSorter {

    /**
     * PriceAmount Comparator instance used for comparison.
     */
    private final Comparator<FXLegDealingPrice> comparator;

    /**
     * Constructs an instance of Comparator that compares the prices passed using the inner comparators.
     */
    public PriceAmountSorterC() {

        // Built once per sorter and shared, because this chain takes no Configuration.
        comparator = createComparator();
    }

    /**
     * Creates a new Comparator using all inner comparators in the following order : RateComparator, RFSRateComparator,
     * AmountComparator, NameComparator
     */
    private Comparator<FXLegDealingPrice> createComparator() {

        PriceComparatorFactory factory = PriceComparatorFactory.getInstance();

        List<Comparator<FXLegDealingPrice>> comparators = new ArrayList<Comparator<FXLegDealingPrice>>();

        // Priority is rate, then RFS rate, then amount, then name; reordering these changes which
        // price wins.
        comparators.add(factory.getRateComparator());
        comparators.add(factory.getRFSRateComparator());
        comparators.add(factory.getAmountComparator());
        comparators.add(factory.getNameComparator());

        return factory.newNestedComparator(comparators);
    }

    /**
     * @see PriceSorter#getComparator
     */
    public Comparator<FXLegDealingPrice> getComparator(Configuration config) {

        // config is ignored; every call returns the same shared comparator.
        return comparator;
    }

    /**
     * @see PriceSorter#getComparator
     */
    public Comparator<FXLegDealingPrice> getComparator(Configuration config, boolean unSpreadedMatch) {

        // Without an unspreaded match the prebuilt comparator is reused; only the unspreaded case
        // needs a config-specific rate comparator.
        if (!unSpreadedMatch) {

            return getComparator(config);
        }

        PriceComparatorFactory factory = PriceComparatorFactory.getInstance();

        List<Comparator<FXLegDealingPrice>> comparators = new ArrayList<Comparator<FXLegDealingPrice>>();

        // A new chain is built on every unspreaded call because the rate comparator depends on
        // this config's spread providers.
        comparators.add(factory.getRateComparator(config, unSpreadedMatch));
        comparators.add(factory.getRFSRateComparator());
        comparators.add(factory.getAmountComparator());
        comparators.add(factory.getNameComparator());

        return factory.newNestedComparator(comparators);
    }
}
