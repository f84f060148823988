package com.galtaren.broker.aggregate;

/**
 *
 * SingleTierQuoteAggregatorC is a constituent of {@link QuoteAggregator} family.
 * The purpose of this class is to aggregate LPs quotes into the single best
 * tier quote.
 * 
 */
public abstract class SingleTierQuoteAggregatorC
    extends QuoteAggregatorC
    implements SingleTierQuoteAggregator
{

}
