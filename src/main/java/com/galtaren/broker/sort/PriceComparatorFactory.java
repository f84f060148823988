/*
 * Supplies the comparators that the price sorters chain together, from one shared instance created
 * when the class loads. The plain comparators are created lazily on first request, and the same
 * object is then returned on every later call. Nested, provider and configured rate comparators
 * are built fresh on each call because they carry per-call state. Sorters combine these pieces
 * into a nested comparator that applies them in list order.
 */
package com.galtaren.broker.sort;

import com.galtaren.broker.model.Configuration;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.user.Organization;
import com.galtaren.util.Factory;

import java.util.Comparator;
import java.util.List;

/**
 * Factory for all Comparator classes.
 */
public class PriceComparatorFactory extends Factory {

    /**
     * The single instance returned by getInstance; it holds the cached comparators below.
     */
    protected static PriceComparatorFactory current;

    private Comparator<FXLegDealingPrice> amountComparator;

    private Comparator<FXLegDealingPrice> nameComparator;

    private Comparator<FXLegDealingPrice> rateComparator;

    private Comparator<FXLegDealingPrice> rfsRateComparator;

    private Comparator<FXLegDealingPrice> timeComparator;

    private Comparator<FXLegDealingPrice> fxLegDealingPriceTimeComparator;

    static {

        current = new PriceComparatorFactory();
    }

    /**
     * Default constructor.
     */
    private PriceComparatorFactory() {
    }

    /**
     * Returns the current Factory that is storing all Comparators upon creation and reuses them.
     * @return Factory
     */
    public static PriceComparatorFactory getInstance() {

        return current;
    }

    public Comparator<FXLegDealingPrice> getAmountComparator() {

        // Null means not yet created; after the first call every caller receives this same object.
        if (amountComparator == null) {

            amountComparator = new PriceAmountComparatorC();
        }

        return amountComparator;
    }

    public Comparator<FXLegDealingPrice> getNameComparator() {

        if (nameComparator == null) {

            nameComparator = new PriceNameComparatorC();
        }

        return nameComparator;
    }

    public Comparator<FXLegDealingPrice> getRateComparator() {

        if (rateComparator == null) {

            rateComparator = new PriceRateComparatorC();
        }

        return rateComparator;
    }

    public Comparator<FXLegDealingPrice> getRFSRateComparator() {

        if (rfsRateComparator == null) {

            rfsRateComparator = new RFSPriceRateComparatorC();
        }

        return rfsRateComparator;
    }

    public Comparator<FXLegDealingPrice> getTimeComparator() {

        if (timeComparator == null) {

            timeComparator = new PriceTimeComparatorC();
        }

        return timeComparator;
    }

    public Comparator<FXLegDealingPrice> getFxLegDealingPriceTimeComparator() {

        if (fxLegDealingPriceTimeComparator == null) {

            fxLegDealingPriceTimeComparator = new FXLegDealingPriceTimeComparatorC();
        }

        return fxLegDealingPriceTimeComparator;
    }

    public Comparator<FXLegDealingPrice> newNestedComparator(List<Comparator<FXLegDealingPrice>> comparators) {

        return new NestedPriceComparatorC(comparators);
    }

    public Comparator<FXLegDealingPrice> newProviderComparator(List<Organization> providers) {

        return new PriceProviderComparatorC(providers);
    }

    /**
     * With the flag false this returns the cached plain rate comparator, so callers share it. With
     * the flag true a new comparator is built each time because it holds the given configuration
     * and the spread provider name read from it.
     */
    public Comparator<FXLegDealingPrice> getRateComparator(Configuration config, boolean unSpreadedMatch) {

        if (!unSpreadedMatch) {

            return getRateComparator();
        }
        return new PriceRateComparatorC(config, unSpreadedMatch);
    }
}
