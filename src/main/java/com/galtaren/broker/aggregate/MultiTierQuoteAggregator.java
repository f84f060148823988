package com.galtaren.broker.aggregate;

/**
 * MultiTierQuoteAggregator for aggregating a single quote into a Multi-Tiered
 * PriceBook.
 *
 */
public interface MultiTierQuoteAggregator extends QuoteAggregator {
}
