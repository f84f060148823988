package com.galtaren.finance.dealing.ejb;

import com.galtaren.finance.dealing.DealingPrice;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.message.MessageHandler;

/**
 * The DealingPrice service interface.  This interface defines a set of methods
 * used to work with a dealing price.
 */
public interface DealingPriceService {

	/**
	 * Post quote initialization
	 * 
	 * @param quote
	 */
	public void initializeQuote(Quote quote, MessageHandler handler);

	/**
	 * Compute quote price using dealing prices
	 * 
	 * @param quote
	 */
	public void computePrice(Quote quote, MessageHandler handler);
	
	/**
	 * Compute dealing price using calculators
	 * 
	 * @param dealingPrice
	 */
	public void computePrice(DealingPrice dealingPrice, MessageHandler handler);	
}
