/*
 * Abstract base tying QuoteAggregatorC's spread helpers to the multi-tier aggregator type.
 */
package com.galtaren.broker.aggregate;

public abstract class MultiTierQuoteAggregatorC extends QuoteAggregatorC
        implements MultiTierQuoteAggregator {
}
