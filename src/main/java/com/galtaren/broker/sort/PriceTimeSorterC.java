package com.galtaren.broker.sort;

import com.galtaren.broker.model.Configuration;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Concrete creator PriceSorter: Sorts quotes based on rate, RFS rate, time then name.
 */
public class PriceTimeSorterC extends PriceSorterC implements PriceSorter {

    /**
     * PriceTime Comparator instance used for comparison.
     */
    private final Comparator<FXLegDealingPrice> comparator;

    /**
     * Constructs an instance of Comparator that compares the prices passed using the inner comparators.
     */
    public PriceTimeSorterC() {

        // Built once and shared, because the plain chain takes no Configuration.
        comparator = createComparator();
    }

    /**
     * Creates a new Comparator using all inner comparators in the following order : RateComparator, RFSRateComparator,
     * TimeComparator, NameComparator
     */
    private Comparator<FXLegDealingPrice> createComparator() {

        PriceComparatorFactory factory = PriceComparatorFactory.getInstance();

        List<Comparator<FXLegDealingPrice>> comparators = new ArrayList<Comparator<FXLegDealingPrice>>();

        // Priority is rate, then RFS rate, then quote time, then name; time ordering applies only
        // among equal rates.
        comparators.add(factory.getRateComparator());
        comparators.add(factory.getRFSRateComparator());
        comparators.add(factory.getTimeComparator());
        comparators.add(factory.getNameComparator());

        return factory.newNestedComparator(comparators);
    }

    /**
     * @see PriceSorter#getComparator
     */
    public Comparator<FXLegDealingPrice> getComparator(Configuration config) {

        // config is ignored; the same comparator is returned every time.
        return comparator;
    }

    /**
     * @see PriceSorter#getComparator
     */
    public Comparator<FXLegDealingPrice> getComparator(Configuration config, boolean unSpreadedMatch) {

        if (!unSpreadedMatch) {

            return getComparator(config);
        }

        PriceComparatorFactory factory = PriceComparatorFactory.getInstance();

        List<Comparator<FXLegDealingPrice>> comparators = new ArrayList<Comparator<FXLegDealingPrice>>();

        // A new chain per unspreaded call, since the rate comparator holds this config's spread
        // provider.
        comparators.add(factory.getRateComparator(config, unSpreadedMatch));
        comparators.add(factory.getRFSRateComparator());
        comparators.add(factory.getTimeComparator());
        comparators.add(factory.getNameComparator());

        return factory.newNestedComparator(comparators);
    }
}
