package com.galtaren.finance.dealing.facade;

import com.galtaren.facade.EventTimeFacade;

/**
 * The interface defines methods specific to dealing quote
 * which are not covered by the generic EventTimeFacade Interface.
 *
 */
public interface QuoteEventTimeFacade extends EventTimeFacade
{
	/**
	 * This method sets the transaction ID associated with the quote entity.
	 * @param aTransactionId Transaction ID set for the quote entity
	 */
	void setTransactionId(String aTransactionId);
}
