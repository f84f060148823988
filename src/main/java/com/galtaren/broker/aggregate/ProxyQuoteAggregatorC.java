/*
 * Forwards aggregate calls unchanged to the target held by ProxyCalculatorC and reports PQA as its
 * abbreviated name; subclasses override only that name.
 */
package com.galtaren.broker.aggregate;

import com.galtaren.broker.model.Product;
import com.galtaren.broker.price.PriceBook;
import com.galtaren.broker.util.ProxyCalculatorC;
import com.galtaren.finance.dealing.Quote;

import java.util.Collection;

/**
 * ProxyQuoteAggregatorC proxies to the actual QuoteAggregator.
 *
 */
public class ProxyQuoteAggregatorC extends ProxyCalculatorC<QuoteAggregator>
    implements QuoteAggregator {
    
	private static final String abbrName = "PQA";
    
    @Override
	public PriceBook aggregate(Collection<Quote> quotes, Product product, 
        QuoteAggregatorFactory factory) {
        // No filtering or spreading happens here; the target's price book is returned as is.
        return this.getTarget().aggregate(quotes, product, factory);
    }

	@Override
	public String getAbbreviatedName() {
		return abbrName;
	}
}
