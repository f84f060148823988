package com.galtaren.finance.quoteSource;

import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.persistence.NamedEntity;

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
public interface QuoteSource extends NamedEntity {

/**
 * Returns this quote source's default {@link ExternalSystemId}.
 * 
 * @return defaultExternalSystemId real quote source's default {@link ExternalSystemId} or null.
 */
public ExternalSystemId getDefaultExternalSystemId();
/**
 * Sets this quote source's default {@link ExternalSystemId}.
 * 
 * @param esid real quote source's default {@link ExternalSystemId} or null.
 */
public void setDefaultExternalSystemId(ExternalSystemId esid);
}
