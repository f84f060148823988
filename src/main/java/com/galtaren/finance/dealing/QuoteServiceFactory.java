package com.galtaren.finance.dealing;

public class QuoteServiceFactory {

	/** The singleton instance */
	private static QuoteServiceFactory instance = new QuoteServiceFactory();
	private QuoteService quotService;

	/**
	 * Constructs a new instance of QuoteServiceFactory
	 */
	private QuoteServiceFactory() {
		// Built once at class initialization; constructing QuoteServiceC also initializes
		// OrderServiceFactory if needed.
		quotService = new QuoteServiceC();
	}

	/**
	 * Returns the quote service
	 * @return the QuoteService instance
	 */
	public static QuoteService getQuoteService() {
		return instance.quotService;
	}
}
