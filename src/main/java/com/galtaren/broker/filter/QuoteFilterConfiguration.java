package com.galtaren.broker.filter;

import com.galtaren.finance.dealing.Quote;

/**
 * This interface is used during quote filtering process where by quote specific
 * quality checks can be enabled or disabled.
 */
public interface QuoteFilterConfiguration
{

    /**
     * @return RateFilterLoggerInf
     */
    public RateFilterLoggerInf getRateFilterLogger();

    /**
     * @param quote
     * @return whether the quote size filter is enabled for the quote.
     */
    public boolean isQuoteSizeFilterEnabled(Quote quote);

    /**
     * @param quote
     * @return minimum preferred quote size.
     */
    public Double getMinQuoteSize(Quote quote);
}
