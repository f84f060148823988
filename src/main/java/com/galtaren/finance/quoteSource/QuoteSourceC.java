package com.galtaren.finance.quoteSource;

import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.persistence.NamedEntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * The QuoteSource is a {@link NamedEntity} that can be used when creating {@link MarketDataComponent Market Data Components}
 * and {@link MarketDataElement Market Data Elements} to identify the {@link MarketDataSource} or {@link QuoteSource} that 
 * provided the data. The MarketDataSource is the master MarketDataSource; however data may be uploaded to the repository 
 * by different component services at different times from multiple QuoteSources. A specific QuoteSource can be referenced 
 * by creating a {@link ExternalSystemId} on the QuoteSource.
 * 
 * <p>A QuoteSource can be used by {@link TradeStartegy TradeStartegies} to identify data sources for {@link Quote Quotes} 
 * or liquidity providers for {@link OrderExecution Executions}.
 */
public class QuoteSourceC extends NamedEntityC implements QuoteSource {
	/**
	 * The default id sits behind a ValueHolder so the persistence layer can load it lazily; it
	 * starts empty, so the getter returns null until set.
	 */
	private ValueHolderInterface defaultExternalSystemId = new ValueHolder();
public QuoteSourceC() {
    super();
}
/** 
 * Returns an empty QuoteSource specific {@link ExternalSystemId}.
 */
public ExternalSystemId newExternalSystemId() {
    // The id is created through the factory, so a replaced factory instance also controls the
    // concrete id type; the new id is not attached to this source.
    return QuoteSourceFactory.newQuoteSourceExternalSystemId();
}
/**
 * Returns this quote source's default {@link ExternalSystemId}.
 * 
 * @return real quote source's default {@link ExternalSystemId} or null.
 */
public ExternalSystemId getDefaultExternalSystemId() {
	// Reading the holder may trigger a lazy load of the stored id.
	return (ExternalSystemId) defaultExternalSystemId.getValue();
}
/**
 * Sets this quote source's default {@link ExternalSystemId}.
 * 
 * @param esid real quote source's default {@link ExternalSystemId} or null.
 */
public void setDefaultExternalSystemId(ExternalSystemId esid) {
    // Passing null clears the default id.
    defaultExternalSystemId.setValue(esid);
}

}
