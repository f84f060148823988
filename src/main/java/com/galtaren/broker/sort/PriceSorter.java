package com.galtaren.broker.sort;

import com.galtaren.broker.model.Configuration;
import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;

import java.util.Comparator;

/**
 * Packet model: A type of Calculator used to sort a List of quotes (FXLegDealingPrice objects). Use this Calculator as
 * a factory to generate Comparators used to sort quotes.
 */
public interface PriceSorter extends Calculator {

    /**
     * Generate a Comparator able to sort a List of quotes using the specified Configuration and the business rules
     * defined by the concrete implementation.
     * @param config Configuration
     * @return Comparator
     */
    Comparator<FXLegDealingPrice> getComparator(Configuration config);

    /**
     * Generate a Comparator able to sort a List of quotes using the specified Configuration and the business rules
     * defined by the concrete implementation.
     * @param config Configuration
     * @param unspreadedMatch whether the match was due to unspreaded pricing
     * @return Comparator
     */
    Comparator<FXLegDealingPrice> getComparator(Configuration config, boolean unspreadedMatch);
}
