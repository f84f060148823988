package com.galtaren.broker.aggregate;

/**
 *
 * SingleTierQuoteAggregator is a constituent of {@link QuoteAggregator} family.
 * The purpose of this class is to aggregate LPs quotes into the single best
 * tier quote.
 */
public interface SingleTierQuoteAggregator
    extends QuoteAggregator
{
}
