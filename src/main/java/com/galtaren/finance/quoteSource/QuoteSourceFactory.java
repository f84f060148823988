/*
 * Builds QuoteSourceC and QuoteSourceExternalSystemIdC objects; each public static method forwards
 * to a protected instance method on the shared current instance.
 */
package com.galtaren.finance.quoteSource;

import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.util.Factory;

public class QuoteSourceFactory extends Factory {
	/**
	 * Not final, so assigning a subclass instance here changes what both static methods build.
	 */
	protected static QuoteSourceFactory current = new QuoteSourceFactory();
protected QuoteSource _newQuoteSource() {
    return new QuoteSourceC();
}
public static QuoteSource newQuoteSource() {
    return current._newQuoteSource();
}
protected ExternalSystemId _newQuoteSourceExternalSystemId() {
    return new QuoteSourceExternalSystemIdC();
}
public static ExternalSystemId newQuoteSourceExternalSystemId() {
    return current._newQuoteSourceExternalSystemId();
}
}
